/*
 * Checks that a listener started with 3500 reports 2500, 1500 and 500 as time left on successive
 * ticks, then calls onTimerFinished, and that getTimeout gives 500 afterwards.
 */
package de.fendelia.vvo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class VVORequestListenerTest {

	@Test
	public void ticksEverySecondThenFinishes() throws Exception {
		final List<Long> ticks = new ArrayList<Long>();
		final CountDownLatch finished = new CountDownLatch(1);
		VVORequestListener listener = new VVORequestListener(3500) {
			public void onTimerDecreasing(long timeLeft) {
				ticks.add(timeLeft);
			}

			public void onTimerFinished() {
				finished.countDown();
			}
		};
		listener.start();

		// await gives up after ten seconds without failing the test, so the count check on the
		// next line is what catches a finish that never came.
		finished.await(10, TimeUnit.SECONDS);
		assertEquals(0, finished.getCount());
		assertEquals(List.of(2500L, 1500L, 500L), ticks);
		assertEquals(500, listener.getTimeout());
	}
}
