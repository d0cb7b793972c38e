/*
 * Stand-in for the in-app billing result: a response code and a message.
 */
package de.fendelia.android.ddtram.billing;

public class IabResult {
	private int _response;
	private String _message;

	public IabResult(int response, String message) {
		_response = response;
		// The message is kept as given; the billing sample's IabResult appends a description of
		// the response code to it.
		_message = message;
	}

	public boolean isSuccess() {
		return _response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + _message + " (response: " + _response + ")";
	}
}
