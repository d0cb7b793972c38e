/*
 * Callback for a VVO request task: it receives either the response or an error code with its
 * message and cause.
 */
package de.fendelia.android.ddtram.asynctasks;

import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.responses.IVVOResponse;

public interface IVVOTaskListener {
	public void onResult(IVVOResponse result);
	
	/**
	 * The message and exception are null when the request returned no response without throwing.
	 */
	public void onError(VVORequestErrorCode errorCode, String message, Exception exception);
}
