/*
 * Runs StationCollector for Albertplatz and expects one empty text file per tram line in the
 * working directory, named by vehicle type and line number.
 */
package de.fendelia.vvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StationCollectorTest {

	@Test
	public void oneEmptyFilePerServingLine() throws Exception {
		// These names are relative, so the files sit in the working directory and are looked up
		// there.
		String[] expected = { "STRASSENBAHN-3.txt", "STRASSENBAHN-6.txt", "STRASSENBAHN-11.txt" };
		try {
			// Albertplatz: lines 3, 6 and 11, each both ways
			new StationCollector(33000263).collect();
			for (String name : expected) {
				assertTrue(name, new File(name).isFile());
				assertEquals(0, new File(name).length());
			}
		} finally {
			for (String name : expected) {
				new File(name).delete();
			}
		}
	}
}
