/*
 * Parses an XML disturbances reply with SAX and wraps the changes the parser collected in a
 * VVODisturbancesResponse tagged with the request id. Parse and I/O failures propagate to the
 * caller.
 */
package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.responsehandling.parsers.VVODisturbancesParser;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.VVODisturbancesResponse;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.xml.sax.InputSource;

public class VVODisturbancesResponseHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities from the response
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();
		VVODisturbancesParser handler = new VVODisturbancesParser();

		// No encoding is given, so the parser works it out from the bytes and the XML declaration,
		// falling back to UTF-8.
		InputSource in = new InputSource(response.getEntity().getContent());

		sp.parse(in, handler);

		VVODisturbancesResponse r = new VVODisturbancesResponse(handler.getChanges());
		r.setRequestID(requestID);

		return r;
	}
}
