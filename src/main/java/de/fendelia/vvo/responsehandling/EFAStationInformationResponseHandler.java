/*
 * Parses an XML station-information reply with SAX and returns the parser's result tagged with the
 * request id. The body is decoded as ISO-8859-1 through a reader, and any parse or I/O failure
 * propagates to the caller.
 */
package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.responsehandling.parsers.EFAStationInformationParser;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.StationInformationResponse;

import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.xml.sax.InputSource;

public class EFAStationInformationResponseHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities from the response
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();
		EFAStationInformationParser handler = new EFAStationInformationParser();

		// Because a character stream is handed over, the bytes are always read as ISO-8859-1,
		// whatever encoding the XML declaration names.
		sp.parse(new InputSource(new InputStreamReader(response.getEntity().getContent(), "ISO-8859-1")), handler);
		StationInformationResponse r = handler.getResult();
		r.setRequestID(requestID);

		return r;
	}
}
