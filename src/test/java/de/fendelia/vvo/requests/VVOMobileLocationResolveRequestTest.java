/*
 * Resolves a fixed coordinate through VVOClient and prints the reply, without any assertion.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.VVOClient;
import de.fendelia.vvo.responses.VVOMobileLocationResolveResponse;

import org.junit.Test;

public class VVOMobileLocationResolveRequestTest {

	@Test
	public void test() throws Exception {
		// Longitude comes first and latitude second, matching the constructor's parameter order.
		VVOMobileLocationResolveRequest request = new VVOMobileLocationResolveRequest(13.755602, 51.045772);
        VVOMobileLocationResolveResponse response = (VVOMobileLocationResolveResponse)VVOClient.request(request);
		System.out.println(response.toString());
	}

}
