/*
 * Turns the mobile site's JSON reply for resolving a location into a
 * VVOMobileLocationResolveResponse. The body is read into a string, re-decoded as UTF-8 and parsed
 * as an array of pipe-separated strings. The first entry gives the resolved location and the later
 * ones become items.
 */
package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.models.LocationResolveItem;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.VVOMobileLocationResolveResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;

public class VVOMobileLocationResolveHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse res, int requestID) throws Exception {
		// Read the response body into a string
		StringBuilder sb = new StringBuilder();

		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		reader.close();

		// Try to convert the json into an jsonArray
		JSONArray json = new JSONArray(decodeString(sb.toString()));
		VVOMobileLocationResolveResponse response = new VVOMobileLocationResolveResponse();

		// The strings inside the array can be split by "|" to get the various parts
		for (int i = 0; i < json.length(); ++i) {
			// The try sits inside the loop, so a malformed entry is printed and skipped on its own
			// while the rest are still added.
			try {
				String[] vals = json.getString(i).split("\\|");

				// Entry 0 is taken as the location whatever it holds. A later entry such as
				// "7|Name|300" yields id 7, name Name and integer 300.
				if (i == 0) {
					response.setVVOLocation(vals[0]);
				} else {
					LocationResolveItem item = new LocationResolveItem(
							Long.parseLong(vals[0]), vals[1], Integer.parseInt(vals[2]));

					response.add(item);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		response.setRequestID(requestID);
		return response;
	}

	private String decodeString(String str) {
		try {
			return new String(str.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
