/*
 * Parses an XML station-search reply with SAX, reading the body as ISO-8859-1, and wraps the
 * parser's results and session id in a StationSearchResponse.
 */
package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.responsehandling.parsers.EFAStationSearchParser;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.StationSearchResponse;

import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.xml.sax.InputSource;

public class EFAStationSearchResponseHandler implements IResponseHandler {

	@Override
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception {

		// Every failure here, from parser setup through reading and parsing, is printed and
		// swallowed. Callers then get null instead of an exception and must check for it.
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Do not resolve external entities from the response
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			EFAStationSearchParser handler = new EFAStationSearchParser();

			sp.parse(new InputSource(new InputStreamReader(response.getEntity().getContent(), "ISO-8859-1")), handler);
			
			return new StationSearchResponse(handler.getResults(), handler.getSessionId());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Return null only if an exception was thrown
		return null;
	}
}
