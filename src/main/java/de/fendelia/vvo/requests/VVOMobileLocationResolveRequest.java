/*
 * Builds a GET request that resolves a coordinate to nearby locations, with the URL fixed in the
 * constructor and the reply parsed by VVOMobileLocationResolveHandler.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.responsehandling.IResponseHandler;
import de.fendelia.vvo.responsehandling.VVOMobileLocationResolveHandler;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class VVOMobileLocationResolveRequest extends IVVORequest {

	private String _requestString;

	public VVOMobileLocationResolveRequest(double longitude, double latitude) {
		// Doubles are joined by "-" in Double.toString form: 13.755602 and 51.045772 give
		// id=13.755602-51.045772&speed=0.
		_requestString = "http://www.vvo-mobil.de/de/autocomplete/geolocation.do?id=" + longitude + "-" + latitude +"&speed=0";
	}

	@Override
	public HttpUriRequest getHttpRequest() throws IOException {
		return new HttpGet(_requestString);
	}

	@Override
	public IResponseHandler getResponseHandler() {
		return new VVOMobileLocationResolveHandler();
	}

	@Override
	public String getUserAgent() {
		return null;
	}

}
