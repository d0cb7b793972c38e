package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.responsehandling.parsers.VVOMobileTripParser;
import de.fendelia.vvo.responses.IVVOResponse;

import org.apache.http.HttpResponse;

/**
 * Hands the trip reply body to VVOMobileTripParser.
 */
public class VVOMobileTripResponseHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception {
		VVOMobileTripParser parser = new VVOMobileTripParser();
		parser.parse(response.getEntity().getContent());

		return null;
	}

}
