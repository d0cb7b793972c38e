/*
 * Requests suggestions for the text "nie" through VVOClient and prints the reply, without any
 * assertion.
 */
package de.fendelia.vvo.requests;

import de.fendelia.vvo.VVOClient;
import de.fendelia.vvo.responses.VVOMobileAutocompleteResponse;

import org.junit.Test;

public class VVOMobilAutocompleteRequestTest {

	@Test
	public void test() throws Exception {
		VVOMobileAutocompleteRequest request = new VVOMobileAutocompleteRequest("nie");
		VVOMobileAutocompleteResponse response = (VVOMobileAutocompleteResponse)VVOClient.request(request);
		System.out.println(response.toString());
	}

}
