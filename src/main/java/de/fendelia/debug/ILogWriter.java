package de.fendelia.debug;

import java.io.File;

/**
 * The target file comes with every call, so one writer can serve several files.
 */
public interface ILogWriter {
	/**
	 * Schreibt den Text in die Logdatei.
	 * 
	 * @param logfile	Logdatei
	 * @param message	Auszuschreibender Text
	 */
	public void write(File logfile, String message);
}
