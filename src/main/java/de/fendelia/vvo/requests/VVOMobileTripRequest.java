/*
 * Builds a GET request for trips between two stations on the mobile site and names
 * VVOMobileTripResponseHandler as the handler for its reply. The constructor fixes the query
 * string once, so its timestamp is the time of construction, not of sending. getHttpRequest
 * prefixes the base address and prints the full address before returning the GET.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.models.TripStation;
import de.fendelia.vvo.responsehandling.IResponseHandler;
import de.fendelia.vvo.responsehandling.VVOMobileTripResponseHandler;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class VVOMobileTripRequest extends IVVORequest {

	private static final String REQUEST_URI = "http://www.vvo-mobil.de/de/";

	private String _requestString;

	/**
	 * Location stations are rejected before anything is built. An ID station sends its numeric id,
	 * and any other kind sends its NAV coordinates string.
	 */
	public VVOMobileTripRequest(TripStation startStation, TripStation endStation) throws Exception {
		if (startStation.isLocation() || endStation.isLocation()) {
			throw new IllegalArgumentException("Cannot handle TripStationType: LOCATION");
		}

		String startId, endId;
		if (startStation.isID()) {
			startId = "" + startStation.getId();
		} else {
			startId = startStation.getNAVCoords();
		}

		if (endStation.isID()) {
			endId = "" + endStation.getId();
		} else {
			endId = endStation.getNAVCoords();
		}

		// t is whole seconds since the epoch, truncated by integer division: 5,432 ms gives 5.
		_requestString = "verbindungsauskunft/verbindungen.do?t=" + (Calendar.getInstance().getTimeInMillis() / 1000)
				+ "&startid=" + startId + "&zielid=" + endId;
	}

	@Override
	public HttpUriRequest getHttpRequest() throws IOException {
		HttpGet request = new HttpGet(REQUEST_URI + _requestString);
		System.out.println(REQUEST_URI + _requestString);

		return request;
	}

	@Override
	public IResponseHandler getResponseHandler() {
		return new VVOMobileTripResponseHandler();
	}

	@Override
	public String getUserAgent() {
		return "DDTram/1.4.0 alpha";
	}
}
