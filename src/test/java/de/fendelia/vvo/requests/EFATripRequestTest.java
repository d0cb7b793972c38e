/*
 * Prints the current time, then asks for 3 trips between two stops given by numeric ids, arriving
 * by now. Nothing is asserted; only an exception fails it.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.VVOClient;
import de.fendelia.vvo.models.TripStation;
import de.fendelia.vvo.responses.IVVOResponse;

import java.text.DateFormat;
import java.util.Calendar;

import org.junit.Test;

public class EFATripRequestTest {

	@Test
	public void test() throws Exception {
        Calendar date = Calendar.getInstance();
        System.out.println(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date.getTime()));
		
		TripStation from = new TripStation(33000263);
		TripStation to = new TripStation(33000845);
		
		// A second Calendar.getInstance is used here, so the sent time can differ slightly from
		// the printed one.
		IVVOResponse response = VVOClient.request(new EFATripRequest(from, to, 3, Calendar.getInstance(), EFATripRequest.DateSearchType.ARRIVAL));
		System.out.println(response);
	}

}
