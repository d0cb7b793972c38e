/*
 * Abstract countdown that runs on its own thread. Each second it subtracts 1000 ms from the
 * remaining timeout and passes the rest to onTimerDecreasing, then it calls onTimerFinished. Both
 * callbacks run on the timer thread.
 */
package de.fendelia.vvo;

public abstract class VVORequestListener {

	private static final int TIMER_CLOCK = 1000;
	
	private long _timeout;
	private Thread _thread;
	
	public VVORequestListener(long timeout) {
		_timeout = timeout;
		_thread = createThread();
	}
	
	/**
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException.
	 */
	public void start() {
		_thread.start();
	}
	
	public long getTimeout() {
		return _timeout;
	}
	
	private Thread createThread() {
		return new Thread() {
			public void run() {
				boolean end = false;
				// With a timeout of 3500 the callbacks receive 2500, 1500 and 500. With 3000 they
				// receive 2000 and 1000 before the countdown finishes.
				while(!end && _timeout - TIMER_CLOCK > 0) {
					try {
						Thread.sleep(TIMER_CLOCK);
						_timeout -= TIMER_CLOCK;
						onTimerDecreasing(_timeout);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt ends the countdown early, but onTimerFinished is still
						// called.
						end = true;
					}
				}
				onTimerFinished();
			}
		};
	}
	
	public abstract void onTimerFinished();
	public abstract void onTimerDecreasing(long timeLeft);
	
}
