/*
 * Writes twice to one file with separate LogfileWriter instances and expects only the second text,
 * so write replaces the content instead of appending.
 */
package de.fendelia.debug;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LogfileWriterTest {

	@Test
	public void theFileHoldsTheLatestMessage() throws Exception {
		File log = new File(Files.createTempDirectory("log").toFile(), "ddtram.log");
		try {
			new LogfileWriter().write(log, "first");
			new LogfileWriter().write(log, "second");
			assertEquals("second", new String(Files.readAllBytes(log.toPath())));
		} finally {
			log.delete();
			// The file goes first, because a directory that still has entries cannot be deleted.
			log.getParentFile().delete();
		}
	}
}
