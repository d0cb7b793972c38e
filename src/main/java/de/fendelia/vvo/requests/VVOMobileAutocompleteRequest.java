/*
 * Builds a GET request for stop-name suggestions, with the typed text UTF-8-encoded as the term
 * and stopsonly=1 in the query. The URL is built once in the constructor and getHttpRequest only
 * wraps it.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.responsehandling.IResponseHandler;
import de.fendelia.vvo.responsehandling.VVOMobileAutocompleteResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class VVOMobileAutocompleteRequest extends IVVORequest {

    private String _requestString;

    public VVOMobileAutocompleteRequest(String toComplete) {
        // UTF-8 is a charset every Java platform must support.
        try {
            // Example: "nie" gives term=nie, and "Straße" gives term=Stra%C3%9Fe.
            _requestString = "http://www.vvo-mobil.de/de/autocomplete/index.do?term="
                    + URLEncoder.encode(toComplete, "UTF-8") + "&stopsonly=1";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpUriRequest getHttpRequest() throws IOException {
        return new HttpGet(_requestString);
    }

    @Override
    public IResponseHandler getResponseHandler() {
        return new VVOMobileAutocompleteResponseHandler();
    }

    @Override
    public String getUserAgent() {
        return null;
    }

}
