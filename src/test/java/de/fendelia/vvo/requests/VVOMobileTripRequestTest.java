/*
 * Builds a trip from a numeric station id to a NAV4 coordinate station, sends it through
 * VVOClient.request and prints the TripResponse. It has no assertions, so it fails only on
 * exceptions.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.VVOClient;
import de.fendelia.vvo.models.TripStation;
import de.fendelia.vvo.responses.TripResponse;

import org.junit.Test;

public class VVOMobileTripRequestTest {

	@Test
	public void test() throws Exception {
		TripStation end = new TripStation("coord:4623218:501797:NAV4");
		TripStation start = new TripStation(33000263L);

		VVOMobileTripRequest request = new VVOMobileTripRequest(start, end);

		TripResponse response = (TripResponse) VVOClient.request(request);
		System.out.println(response.toString());
	}
}
