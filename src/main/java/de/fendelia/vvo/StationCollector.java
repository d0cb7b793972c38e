/*
 * Asks the service for the lines serving one station and creates an empty text file in the working
 * directory for each line, named from its vehicle type and line number. Each path is printed
 * first.
 */
package de.fendelia.vvo;

import de.fendelia.vvo.models.TramInformation;
import de.fendelia.vvo.requests.EFAStationInformationRequest;
import de.fendelia.vvo.responses.StationInformationResponse;

import java.io.File;

public class StationCollector {

	private long _vvoid = 0;

	public StationCollector(long station) {
		_vvoid = station;
	}

	public void collect() throws Exception {
		EFAStationInformationRequest request = new EFAStationInformationRequest(
				_vvoid);
		StationInformationResponse response = (StationInformationResponse) VVOClient
				.request(request);
		String filePath;
		for (TramInformation info : response.getServingLines()) {
			// For a line of type STRASSENBAHN with number "11" this yields "STRASSENBAHN-11.txt".
			filePath = info.getType().toString() + "-" + info.getNumber()
					+ ".txt";
			System.out.println(filePath);
			File file = new File(filePath);
			// A file that already exists is left as it is, so repeated runs never truncate
			// content.
			if (!file.exists()) {
				file.createNewFile();
			}
		}

	}

}
