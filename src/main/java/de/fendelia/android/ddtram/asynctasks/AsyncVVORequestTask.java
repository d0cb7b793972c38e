/*
 * Runs one VVO request in the background with timeouts taken from user preferences, then reports
 * either the response or a classified error to a listener. Failures are not thrown. doInBackground
 * records an exception, an error code and a message in fields and returns null. onPostExecute
 * treats a null response as an error and passes those fields to onError.
 */
package de.fendelia.android.ddtram.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import de.fendelia.android.ddtram.R;
import de.fendelia.vvo.VVOClient;
import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.exceptions.UnexpectedContentException;
import de.fendelia.vvo.exceptions.WrongStatusCodeException;
import de.fendelia.vvo.requests.IVVORequest;
import de.fendelia.vvo.responses.IVVOResponse;

import java.net.SocketTimeoutException;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;

public class AsyncVVORequestTask extends
		AsyncTask<IVVORequest, Void, IVVOResponse> {

	/* Statics */
	private static final String TAG = AsyncVVORequestTask.class.getSimpleName();

	/* Attributes */
	private IVVOTaskListener _listener;
	private Exception _exception;
	/**
	 * Starts as UNKNOWN_ERROR, so a request that returns null without throwing still reports
	 * UNKNOWN_ERROR, with a null message and a null exception.
	 */
	private VVORequestErrorCode _errorCode = VVORequestErrorCode.UNKNOWN_ERROR;
	private String _message;
	private long _socketTimeout = 10000;
	private long _connectTimeout = 3000;

	public AsyncVVORequestTask(Context context, IVVOTaskListener listener) {
		this._listener = listener;

		//read the connection and socket timeouts from the preferences
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// The preference is stored as a string. A non-numeric value makes parseLong throw
		// NumberFormatException from the constructor. When the key is absent, the value is 3000.
		_connectTimeout = Long.parseLong(settings.getString(context
				.getString(R.string.settings_key_timeout_connection), "3000"));

		_socketTimeout = Long.parseLong(settings.getString(context
				.getString(R.string.settings_key_timeout_socket), "10000"));
	}

	@Override
	protected IVVOResponse doInBackground(IVVORequest... params) {
		IVVOResponse response = null;
		
		// More or fewer than one request throws IllegalArgumentException, which is not caught
		// here.
		if (params.length != 1) {
			throw new IllegalArgumentException(
					"Please request only one request!");
		}
		
		try {
			response = VVOClient.request(params[0], _connectTimeout, _socketTimeout);
		} catch (SocketTimeoutException ste) {
			// Timeout of established connection
			Log.e(TAG, "SocketTimeout", ste);
			
			_exception = ste;
			_errorCode = VVORequestErrorCode.SOCKET_TIMEOUT;
			_message = "SocketTimeout";
		} catch (ConnectTimeoutException cte) {
			// Timeout at building up the connection
			Log.e(TAG, "ConnectTimeout", cte);
			
			_exception = cte;
			_errorCode = VVORequestErrorCode.CONNECT_TIMEOUT;
			_message = "ConnectTimeout";
		} catch (UnexpectedContentException uce) {
			// The server has been reached but the response contains weird
			// content that cannot be handled
			_exception = uce;
			_errorCode = VVORequestErrorCode.UNEXPECTED_CONTENT;
			_message = "The server responded with unexpected content";
		} catch (WrongStatusCodeException wsce) {
			// Only HTTP 503 maps to SERVER_UNAVAILABLE. Any other status, such as 500, is reported
			// as UNKNOWN_ERROR.
			if (wsce.getStatus().getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
				_exception = wsce;
				_errorCode = VVORequestErrorCode.SERVER_UNAVAILABLE;
				_message = "The server is not available at the moment";
			} else {
				_exception = wsce;
				_errorCode = VVORequestErrorCode.UNKNOWN_ERROR;
				_message = "An unexpected error was thrown, check this in the logcat for details";
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while requesting vvo", e);
			
			_exception = e;
			_errorCode = VVORequestErrorCode.UNKNOWN_ERROR;
			_message = "An unexpected error was thrown, check this in the logcat for details";
		}
		
		return response;
	}

	@Override
	protected void onPostExecute(IVVOResponse result) {
		if (result != null) {
			if (this._listener != null) {
				this._listener.onResult(result);
			}
		} else if (_listener != null) {
			this._listener.onError(_errorCode, _message, _exception);
		}
	}

}
