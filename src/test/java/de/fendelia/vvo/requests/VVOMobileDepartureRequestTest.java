/*
 * Asks for departures at stop 33000263 from 15:00 today and prints the reply, without any
 * assertion.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.VVOClient;
import de.fendelia.vvo.responses.DepartureResponse;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class VVOMobileDepartureRequestTest {

	@Test
	public void test() throws Exception {
		Calendar c = new GregorianCalendar();
		// Only hour and minute are set, so seconds and milliseconds keep the current values: run
		// at 09:12:34, the calendar reads 15:00:34 today.
		c.set(Calendar.HOUR_OF_DAY, 15);
		c.set(Calendar.MINUTE, 0);

		System.out.println(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(c.getTime()));
		
		VVOMobileDepartureRequest request = new VVOMobileDepartureRequest(33000263, c);
		DepartureResponse response = (DepartureResponse)VVOClient.request(request);
		System.out.println(response.toString());
	}

}
