package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.responsehandling.parsers.VVOMobileTripParser;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.TripResponse;

import org.apache.http.HttpResponse;

/**
 * Hands the trip reply body to VVOMobileTripParser and tags its routes with the request id. The
 * mobile site keeps no session.
 */
public class VVOMobileTripResponseHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception {
		VVOMobileTripParser parser = new VVOMobileTripParser();
		parser.parse(response.getEntity().getContent());

		TripResponse r = new TripResponse(parser.getRoutes(), null);
		r.setRequestID(requestID);

		return r;
	}

}
