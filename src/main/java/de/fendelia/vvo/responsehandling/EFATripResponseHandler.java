/*
 * Parses an XML trip reply with SAX and wraps the parser's routes and session id in a TripResponse
 * tagged with the request id. Parse and I/O failures propagate to the caller.
 */
package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.responsehandling.parsers.EFATripParser;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.TripResponse;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.xml.sax.InputSource;

public class EFATripResponseHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities from the response
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();
		EFATripParser handler = new EFATripParser();

		// The raw byte stream is handed over with an encoding hint, so the parser itself decodes
		// the bytes as ISO-8859-1.
		InputSource in = new InputSource(response.getEntity().getContent());
		in.setEncoding("ISO-8859-1");

		sp.parse(in, handler);

		TripResponse r = new TripResponse(handler.getRoutes(), handler.getSessionId());
		r.setRequestID(requestID);

		return r;
	}

}
