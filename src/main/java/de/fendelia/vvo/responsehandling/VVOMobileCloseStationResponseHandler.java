/*
 * Turns the mobile site's JSON reply for nearby stations into a VVOMobileCloseStationResponse. The
 * body is read into a string, re-decoded and parsed as an array of pipe-separated strings. Each
 * string becomes either the NAV coordinates or a station item.
 */
package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.models.CloseStationItem;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.VVOMobileCloseStationResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;

public class VVOMobileCloseStationResponseHandler implements IResponseHandler {

	/**
	 * Re-encodes the string with the platform default charset and decodes those bytes as UTF-8.
	 */
	private String decodeString(String str) {
		try {
			return new String(str.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception {
		VVOMobileCloseStationResponse vvoResponse = new VVOMobileCloseStationResponse();

		StringBuilder sb = new StringBuilder();

		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		reader.close();

		try {
			JSONArray json = new JSONArray(decodeString(sb.toString()));

			// This try spans the whole loop, so the first malformed entry ends it and the stations
			// added before it are kept.
			try {
				for (int i = 0; i < json.length(); ++i) {
					String[] vals = json.getString(i).split("\\|");
					// Only the first entry can supply coordinates. Any other entry is read as a
					// station, so "42|Name|150" gives id 42, name Name and distance 150.
					if (i == 0 && vals[0].contains("NAV4")) {
						vvoResponse.setNavCoords(vals[0]);
					} else {
						CloseStationItem station = new CloseStationItem();
						station.setVvoId(Long.parseLong(vals[0]));
						station.setStationName(vals[1]);
						station.setDistance(Integer.parseInt(vals[2]));

						vvoResponse.add(station);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			// Entry errors are caught inside, so this only rethrows failures to build the array,
			// with the raw body attached.
			Exception ex2 = new Exception(ex.getMessage() + "(Content: " + sb.toString() + ")");
			ex2.setStackTrace(ex.getStackTrace());
			throw ex2;
		}

		vvoResponse.setRequestID(requestID);
		return vvoResponse;
	}

}
