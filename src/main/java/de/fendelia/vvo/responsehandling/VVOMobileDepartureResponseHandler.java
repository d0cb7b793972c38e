/*
 * Hands the raw reply stream to VVOMobileDepartureParser, which does all the decoding and parsing.
 * The departures response it returns is tagged with the request id, and failures propagate to the
 * caller.
 */
package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.responsehandling.parsers.VVOMobileDepartureParser;
import de.fendelia.vvo.responses.IVVOResponse;

import org.apache.http.HttpResponse;

public class VVOMobileDepartureResponseHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception {
		VVOMobileDepartureParser parser = new VVOMobileDepartureParser();
		parser.parse(response.getEntity().getContent());

		IVVOResponse r = parser.getDepartures();
		r.setRequestID(requestID);

		return r;
	}

}
