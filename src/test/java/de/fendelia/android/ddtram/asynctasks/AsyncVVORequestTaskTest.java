package de.fendelia.android.ddtram.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.exceptions.UnexpectedContentException;
import de.fendelia.vvo.exceptions.WrongStatusCodeException;
import de.fendelia.vvo.requests.IVVORequest;
import de.fendelia.vvo.requests.VVOMobileDepartureRequest;
import de.fendelia.vvo.responsehandling.IResponseHandler;
import de.fendelia.vvo.responses.DepartureResponse;
import de.fendelia.vvo.responses.IVVOResponse;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncVVORequestTaskTest {

    private Object _result;
    private VVORequestErrorCode _errorCode;

    private void run(IVVORequest request) throws Exception {
        AsyncVVORequestTask task = new AsyncVVORequestTask(RuntimeEnvironment.getApplication(), new IVVOTaskListener() {
            public void onResult(IVVOResponse result) {
                _result = result;
            }

            public void onError(VVORequestErrorCode errorCode, String message, Exception exception) {
                _errorCode = errorCode;
                _result = exception;
            }
        });
        task.execute(request).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersAndSortedErrors() throws Exception {
        run(new VVOMobileDepartureRequest(33000263));
        assertTrue(_result instanceof DepartureResponse);

        run(new VVOMobileDepartureRequest(1));
        assertEquals(VVORequestErrorCode.UNEXPECTED_CONTENT, _errorCode);
        assertTrue(_result instanceof UnexpectedContentException);

        run(new IVVORequest() {
            public HttpUriRequest getHttpRequest() {
                return new HttpGet("http://www.vvo-mobil.de/de/unbekannt.do");
            }

            public IResponseHandler getResponseHandler() {
                return null;
            }

            public String getUserAgent() {
                return null;
            }
        });
        assertEquals(VVORequestErrorCode.UNKNOWN_ERROR, _errorCode);
        assertTrue(_result instanceof WrongStatusCodeException);
    }
}
