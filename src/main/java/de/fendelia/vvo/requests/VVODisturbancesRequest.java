/*
 * Fetches the timetable-changes RSS feed with a plain GET to a fixed URL, with no parameters, and
 * hands the reply to VVODisturbancesResponseHandler. Each instance builds an identical request.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.responsehandling.IResponseHandler;
import de.fendelia.vvo.responsehandling.VVODisturbancesResponseHandler;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class VVODisturbancesRequest extends IVVORequest {

	private final static String REQUEST_URL = "http://www.vvo-online.de/de/rss/fahrplanaenderungen.xml";

	@Override
	public HttpUriRequest getHttpRequest() throws IOException {
		return new HttpGet(REQUEST_URL);
	}

	@Override
	public IResponseHandler getResponseHandler() {
		return new VVODisturbancesResponseHandler();
	}

	@Override
	public String getUserAgent() {
		return "FahrInfoDresden/2.1 CFNetwork/548.0.4 Darwin/11.0.0";
	}
	
}
