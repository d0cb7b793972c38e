/*
 * Builds the POST request that searches stops by free-text name on the same endpoint that
 * EFAStationInformationRequest queries by id. The constructor keeps the raw name and
 * getRequestString encodes it only when getHttpRequest is called, so an encoding error surfaces
 * there as an IOException. Replies go to EFAStationSearchResponseHandler.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.responsehandling.EFAStationSearchResponseHandler;
import de.fendelia.vvo.responsehandling.IResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class EFAStationSearchRequest extends IVVORequest {

    private static final String REQUEST_URI = "http://efa.vvo-online.de:8080/standard/XML_DM_REQUEST";
    private static final String SESSION_ID = "sessionID";
    private static final String LANGUAGE = "language";
    private static final String TYPE = "type_dm";
    private static final String NAME = "name_dm";

    private String _sessionId = "0";
    /**
     * Must be non-null, since it is URL-encoded each time the body is built.
     */
    private String _name;

    public EFAStationSearchRequest(String stationName) {
        _name = stationName;
    }

    @Override
    public HttpUriRequest getHttpRequest() throws IOException {
        HttpPost post = new HttpPost(REQUEST_URI);
        post.addHeader("Connection", "keep-alive");
        post.addHeader("Accept-Language", "de-de");
        post.addHeader("Accept","*/*");
        post.addHeader("Accept-Encoding", "gzip, deflate");
        // StringEntity(String) encodes with ISO-8859-1 by default, the charset the station name is
        // URL-encoded in.
        StringEntity content = new StringEntity(getRequestString());
        content.setContentType("application/x-www-form-urlencoded");
        post.setEntity(content);
        return post;
    }

    @Override
    public IResponseHandler getResponseHandler() {
        return new EFAStationSearchResponseHandler();
    }

    /**
     * The name is URL-encoded. Example: "Bahnhof Neustadt" gives
     * "sessionID=0&language=de&name_dm=Bahnhof+Neustadt&type_dm=name".
     */
    private String getRequestString() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(SESSION_ID).append("=" + _sessionId + "&");
        sb.append(LANGUAGE).append("=de&");
        // ISO-8859-1 maps each non-ASCII letter to one byte, e.g. "Straße" becomes "Stra%DFe";
        // this must agree with the charset StringEntity sends the body in.
        sb.append(NAME).append("=").append(URLEncoder.encode(_name, "ISO-8859-1")).append("&");
        // The literal "name" makes the server read name_dm as text to search for rather than as a
        // stop id.
        sb.append(TYPE).append("=").append("name");
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        return "FahrInfoDresden/2.1 CFNetwork/548.0.4 Darwin/11.0.0";
    }

}
