package de.fendelia.android.ddtram;

import android.content.Context;

import de.fendelia.android.ddtram.asynctasks.AsyncVVORequestTask;
import de.fendelia.android.ddtram.asynctasks.IVVOTaskListener;
import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.requests.VVOMobileAutocompleteRequest;
import de.fendelia.vvo.responses.IVVOResponse;

/**
 * This class starts a new thread if a start method gets invoked and waits
 * {@link #_pauseTimer} ms to start a thread to search for entered query for autocomplete.<br>
 * If the user inputs something new when the timer is waiting for the query process the timer gets interrupted
 * and the timer will wait again for {@link #_pauseTimer} ms.
 */
public class AutocompleteTimer {


    // Member vars
    private String _currentQuery;
    private Thread _thread = null;
    private boolean _isRunning = false;
    /**
     * Wait time in milliseconds, passed straight to Thread.sleep.
     */
    private long _pauseTimer;
    private IVVOTaskListener _listener;
    private Context _context;

    /**
     * @param timeToWait ms to wait after user updates search query to start searching for the new query.
     */
    public AutocompleteTimer(Context context, long timeToWait, IVVOTaskListener listener) {
        _pauseTimer = timeToWait;
        _listener = listener;
        _context = context;
    }

    /**
     * Starts a thread if none is waiting. Otherwise it interrupts the waiting one so the wait
     * starts over. Rapid typing thus sends one request, only after the user pauses for _pauseTimer
     * ms.
     */
    public void updateQuery(String query) {
        _currentQuery = query;
        if (_thread == null || !_thread.isAlive()) {
            start();
        } else {
            _thread.interrupt();
        }
    }

    public void start() {
        _thread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (_isRunning) {
                    try {
                        // An interrupt during this sleep skips the request and loops back into a
                        // fresh full wait. With 500 ms, typing again at 400 ms restarts the 500 ms
                        // count.
                        Thread.sleep(_pauseTimer);

                        // Start a new AsyncVVORequestTask with _currentQuery
                        AsyncVVORequestTask requester = new AsyncVVORequestTask(_context, new IVVOTaskListener() {

                            @Override
                            public void onResult(IVVOResponse result) {
                                // Clearing _thread here makes the next updateQuery create a new
                                // thread instead of interrupting a finished one.
                                _isRunning = false;

                                _listener.onResult(result);

                                // Set thread to null to create a new one next time.
                                _thread = null;

                            }

                            @Override
                            public void onError(VVORequestErrorCode error, String details, Exception e) {
                                _listener.onError(error, details, e);
                                _thread = null;
                            }
                        });

                        // _currentQuery is read only after the sleep, so the request carries the
                        // latest text passed to updateQuery.
                        VVOMobileAutocompleteRequest request = new VVOMobileAutocompleteRequest(_currentQuery);
                        requester.execute(request);

                        // Don't run the next loop.
                        _isRunning = false;
                    } catch (InterruptedException e) {
                        // On interruption leave sleep and start new sleep round.
                    }
                }
            }
        });
        // Mark as running before the thread checks the flag.
        _isRunning = true;
        _thread.start();
    }

    /**
     * Clearing the flag and interrupting the sleep lets the loop end without sending a request.
     */
    public void stop() {
        _isRunning = false;
        if (_thread != null) {
            _thread.interrupt();
        }
    }
}
