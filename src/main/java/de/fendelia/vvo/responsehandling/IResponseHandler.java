/*
 * Turns an HTTP reply and the caller's request id into a parsed response.
 */
package de.fendelia.vvo.responsehandling;

import de.fendelia.vvo.responses.IVVOResponse;

import org.apache.http.HttpResponse;

public interface IResponseHandler {
	public IVVOResponse handleResponse(HttpResponse response, int requestID) throws Exception;
}
