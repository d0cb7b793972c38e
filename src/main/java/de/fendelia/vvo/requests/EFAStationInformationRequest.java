/*
 * Builds the POST request that asks the departure-monitor endpoint for one stop, selected by its
 * numeric stop id, and names EFAStationInformationResponseHandler to parse the reply. The
 * constructor stores the id, getHttpRequest turns it into a form-encoded body, and the request has
 * no other state.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.responsehandling.EFAStationInformationResponseHandler;
import de.fendelia.vvo.responsehandling.IResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class EFAStationInformationRequest extends IVVORequest {

    private static final String REQUEST_URI = "http://efa.vvo-online.de:8080/standard/XML_DM_REQUEST";
    private static final String SESSION_ID = "sessionID";
    private static final String LANGUAGE = "language";
    private static final String TYPE = "type_dm";
    private static final String STOP_TYPE = "stopID";
    private static final String NAME = "name_dm";

    /**
     * Stop id sent as the name_dm value; the session id stays "0" because nothing in the class
     * changes it.
     */
    private long _vvoId = 0;
    private String _sessionId = "0";

    public EFAStationInformationRequest(long vvoId) {
        _vvoId = vvoId;
    }

    /**
     * Example: id 33000263 gives "sessionID=0&language=de&name_dm=33000263&type_dm=stopID"; the id
     * is a long, so it needs no URL encoding.
     */
    private String getRequestString() {
        StringBuilder sb = new StringBuilder();
        sb.append(SESSION_ID).append("=" + _sessionId + "&");
        sb.append(LANGUAGE).append("=de&");
        sb.append(NAME).append("=").append(_vvoId).append("&");
        // STOP_TYPE is used as a value here, not as a parameter name, and tells the server that
        // name_dm holds a stop id.
        sb.append(TYPE).append("=").append(STOP_TYPE);
        return sb.toString();
    }

    @Override
    public HttpUriRequest getHttpRequest() throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(REQUEST_URI);
        post.addHeader("Connection", "keep-alive");
        post.addHeader("Accept-Language", "de-de");
        post.addHeader("Accept","*/*");
        post.addHeader("Accept-Encoding", "gzip, deflate");
        // StringEntity(String) encodes the body as ISO-8859-1, which is enough because the body
        // holds only ASCII.
        StringEntity content = new StringEntity(getRequestString());
        content.setContentType("application/x-www-form-urlencoded");
        post.setEntity(content);
        return post;
    }

    @Override
    public IResponseHandler getResponseHandler() {
        return new EFAStationInformationResponseHandler();
    }

    @Override
    public String getUserAgent() {
        return "FahrInfoDresden/2.1 CFNetwork/548.0.4 Darwin/11.0.0";
    }

}
