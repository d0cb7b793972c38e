package de.fendelia.vvo.requests;

import de.fendelia.vvo.responsehandling.IResponseHandler;

import java.io.IOException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Abstract superclass for all VVO request implementation. A VVORequest is a
 * blueprint to one of the implemented VVO interfaces located at defined URLs on
 * VVOs servers.
 */
public abstract class IVVORequest {

	/**
	 * Stays 0 until setRequestID is called. This class does not check that ids are unique.
	 */
	private int _requestID;

	/**
	 * Sets the unique request id set by the requester to identify the response
	 * when requested asynchronously
	 * 
	 * @param id
	 *            id of this request
	 */
	public void setRequestID(int id) {
		// Stored as given. Some subclasses return null from getUserAgent, so callers must handle a
		// missing agent.
		_requestID = id;
	}

	/**
	 * Gets the unique request id of this request formerly set by the requester
	 * 
	 * @return id of this request
	 */
	public int getRequestID() {
		return _requestID;
	}

	/**
	 * Gets the assembled HTTP request of this VVO request to be used by e.g. an
	 * HttpClient
	 * 
	 * @return the assembled request
	 * @throws IOException
	 */
	public abstract HttpUriRequest getHttpRequest() throws IOException;

	/**
	 * Gets a response handler for parsing the response after a successful
	 * request.
	 * 
	 * @return response handler implementation to use
	 */
	public abstract IResponseHandler getResponseHandler();

	/**
	 * Gets a user agent for VVO mobile
	 * 
	 * @return the user agent
	 */
	public abstract String getUserAgent();
}
