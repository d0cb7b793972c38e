/*
 * Sends a live departure request for stop 33000263 through VVOClient and expects at least one
 * departure, so the result depends on the server at run time.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.VVOClient;
import de.fendelia.vvo.responses.DepartureResponse;
import de.fendelia.vvo.responses.IVVOResponse;

import org.junit.Assert;
import org.junit.Test;

public class DepartureRequestTest {

	@Test
	public void test() throws Exception {
		IVVOResponse response = VVOClient.request(new VVOMobileDepartureRequest(33000263));
		// The cast throws ClassCastException if the client returns another response type.
		DepartureResponse r = (DepartureResponse)response;
		Assert.assertTrue(r.size() > 0);
	}

}
