package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.exceptions.UnexpectedContentException;
import de.fendelia.vvo.models.AutocompleteItem;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.VVOMobileAutocompleteResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;

/**
 * Reads a JSON array of pipe-separated strings and turns each usable entry into an
 * AutocompleteItem.
 */
public class VVOMobileAutocompleteResponseHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse res, int requestID) throws Exception {
		// Read the response body into a string
		StringBuilder sb = new StringBuilder();

		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
		String line;
		while ((line = reader.readLine()) != null) {
			// Lines are rejoined with "\n", which the JSON parser treats as whitespace.
			sb.append(line + "\n");
		}
		reader.close();

		JSONArray json;
		try {
			// Try to convert the JSON into an JSONArray
			json = new JSONArray(decodeString(sb.toString()));
		} catch (Exception ex) {
			// If there is an exception the string isn't valid json anymore/not a array
			throw new UnexpectedContentException(decodeString(sb.toString()));
		}

		VVOMobileAutocompleteResponse response = new VVOMobileAutocompleteResponse();

		// The strings inside the array can be split by "|" to get the various parts
		for (int i = 0; i < json.length(); ++i) {
			String[] vals;
			String city;
			String name;
			try {
				// Field 1 is the id, field 2 the city, field 3 the name; e.g. "a|42|City|Stop"
				// gives id 42, city "City", name "Stop".
				vals = json.getString(i).split("\\|");
				city = vals[2];
				name = vals[3];
			} catch (Exception ex) {
				ex.printStackTrace();
				// An entry with fewer than four fields is skipped, and the rest of the array is
				// still read.
				continue;
			}

			long vvoId;

			try {
				vvoId = Long.parseLong(vals[1]);
				response.add(new AutocompleteItem(name, city, vvoId));
			} catch (Exception ex) {
				// An entry whose id is not a number is dropped without logging.
				continue;
			}

		}

		response.setRequestID(requestID);
		return response;
	}

	/**
	 * Encodes with the platform default charset and decodes the bytes as UTF-8; UTF-8 is always
	 * supported in Java, so the null return is not reached.
	 */
	private String decodeString(String str) {
		try {
			return new String(str.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
