package de.fendelia.vvo.requests;

import de.fendelia.vvo.responsehandling.IResponseHandler;
import de.fendelia.vvo.responsehandling.VVOMobileCloseStationResponseHandler;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class VVOMobileCloseStationRequest extends IVVORequest {

	private double _longitude;
	private double _latitude;

	/**
	 * request stations close to a gps location
	 * @param latitude latitude part of gps coordinate
	 * @param longitude longitude part of gps coordinate
	 */
	public VVOMobileCloseStationRequest(double latitude, double longitude) {
		// The constructor takes latitude first, but the URL sends longitude first.
		_longitude = longitude;
		_latitude = latitude;
	}

	@Override
	public HttpUriRequest getHttpRequest() throws IOException {
		// Doubles are written with Double.toString. Example: 0,0 gives "id=0.0-0.0", and 0.0001
		// would appear as "1.0E-4".
		return new HttpGet(
				"http://www.vvo-mobil.de/de/autocomplete/geolocation.do?id=" +
						_longitude + "-" + _latitude + "&speed=5");
	}

	@Override
	public IResponseHandler getResponseHandler() {
		return new VVOMobileCloseStationResponseHandler();
	}

	@Override
	public String getUserAgent() {
		return null;
	}

}
