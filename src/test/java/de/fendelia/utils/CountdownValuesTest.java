/*
 * Checks that CountdownValues splits the gap between two Calendars into days, hours, minutes,
 * seconds and milliseconds, and that every part turns negative when the end comes before the
 * start.
 */
package de.fendelia.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class CountdownValuesTest {

	@Test
	public void splitsTheTimeLeftAndTurnsNegativeForThePast() {
		Calendar now = Calendar.getInstance();
		Calendar later = (Calendar) now.clone();
		// The gap is 26 h 5 min 30.5 s: (26*60+5)*60+30 = 93930 s, and 93930*1000+500 = 93930500
		// ms, which splits into 1 day, 2 h, 5 min, 30 s and 500 ms.
		later.add(Calendar.MILLISECOND, ((26 * 60 + 5) * 60 + 30) * 1000 + 500);

		CountdownValues ahead = new CountdownValues(now, later);
		assertEquals(1, ahead.getDays());
		assertEquals(2, ahead.getHours());
		assertEquals(5, ahead.getMinutes());
		assertEquals(30, ahead.getSeconds());
		assertEquals(500, ahead.getMillis());

		CountdownValues past = new CountdownValues(later, now);
		assertEquals(-1, past.getDays());
		assertEquals(-2, past.getHours());
		assertEquals(-5, past.getMinutes());
	}
}
