/*
 * Checked exception wrapping the HTTP status line of a rejected response.
 */
package de.fendelia.vvo.exceptions;

import org.apache.http.StatusLine;

public class WrongStatusCodeException extends Exception {

	private StatusLine _status;
	
	public WrongStatusCodeException(StatusLine statusLine) {
		_status = statusLine;
	}
	
	@Override
	public String getMessage() {
		// Builds the message from the code and reason, for example "404 Not Found". A null status
		// gives fixed text instead.
		return _status != null ? _status.getStatusCode() + " " + _status.getReasonPhrase() : "Could not read status!";
	}
	
	public StatusLine getStatus() {
		return _status;
	}
	
}
