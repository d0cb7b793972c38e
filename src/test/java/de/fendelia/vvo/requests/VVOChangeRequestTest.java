/*
 * Fetches the timetable-changes feed through VVOClient and prints it, without any assertion.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.VVOClient;
import de.fendelia.vvo.responses.IVVOResponse;

import org.junit.Test;

public class VVOChangeRequestTest {

	@Test
	public void test() throws Exception {
		IVVOResponse response = VVOClient.request(new VVODisturbancesRequest());
		System.out.println(response);
	}

}
