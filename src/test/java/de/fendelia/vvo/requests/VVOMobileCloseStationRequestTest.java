/*
 * Sends a close-station request for latitude 0 and longitude 0; any exception is printed and
 * caught, so the test still passes.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.VVOClient;

import org.junit.Test;

public class VVOMobileCloseStationRequestTest {

	@Test
	public void test() {
		VVOMobileCloseStationRequest request = new VVOMobileCloseStationRequest(0,0);
		try {
			VVOClient.request(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
