/*
 * Static helpers that execute a request object over Apache HttpClient, with a new client built on
 * every call. The request object supplies the HTTP request, an optional user agent, a response
 * handler and an id. A status other than 200 becomes a WrongStatusCodeException. One path returns
 * whatever the request's handler parses from the response. The other streams the body into a file.
 */
package de.fendelia.vvo;

import de.fendelia.vvo.exceptions.WrongStatusCodeException;
import de.fendelia.vvo.requests.IVVORequest;
import de.fendelia.vvo.responsehandling.IResponseHandler;
import de.fendelia.vvo.responses.IVVOResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class VVOClient {

	/**
	 * Default connect timeout in milliseconds, used by the two-argument request.
	 */
	private static int TIMEOUT_CONNECTION = 3000;
	/**
	 * Default socket read timeout in milliseconds.
	 */
	private static int TIMEOUT_SOCKET = 10000;

	public static IVVOResponse request(IVVORequest request) throws Exception {
		return VVOClient.request(request, TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
	}

	/**
	 * The long timeouts are cast to int, so values above Integer.MAX_VALUE wrap around.
	 */
	public static IVVOResponse request(IVVORequest request, long connectTimeout,
			long socketTimeout) throws Exception {

		// set Timeouts
		final HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				(int) connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, (int) socketTimeout);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		// set User Agent
		String ua = request.getUserAgent();
		if (ua != null) {
			HttpProtocolParams.setUserAgent(client.getParams(), ua);
		}
		// Turns off Expect: 100-continue, so a request body is sent without first waiting for an
		// interim reply.
		HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
		// execution

		IResponseHandler handler = request.getResponseHandler();
		// The id is read from the request and handed to the handler together with the response.
		int requestID = request.getRequestID();
		HttpUriRequest r = request.getHttpRequest();
		HttpResponse response = client.execute(r);
		// Only exactly 200 passes. Other success codes such as 204 also throw before the handler
		// runs.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new WrongStatusCodeException(response.getStatusLine());
		}

		return handler.handleResponse(response, requestID);

	}

	/**
	 * This variant sets no timeouts, so the client's default parameters apply. The file is created
	 * or overwritten.
	 */
	public static void request(IVVORequest request, File file) throws Exception {
		HttpClient client = new DefaultHttpClient();
		// set User Agent
		String ua = request.getUserAgent();
		if (ua != null) {
			HttpProtocolParams.setUserAgent(client.getParams(), ua);
		}
		HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
		// execution
		long start = new Date().getTime();
		HttpResponse response = client.execute(request.getHttpRequest());
		// Measures only the time until execute returns the response, not the body download below.
		System.out.println("Time to response: " + (new Date().getTime() - start)
				+ "ms");
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new WrongStatusCodeException(response.getStatusLine());
		}
		FileOutputStream out = new FileOutputStream(file);
		InputStream in = response.getEntity().getContent();
		byte[] buf = new byte[1024];
		int len = 0;
		// read returns -1 at end of stream, which ends the loop. Each chunk is at most 1024 bytes.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.close();
		in.close();

	}
}
