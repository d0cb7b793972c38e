/*
 * Writes a message as the whole content of a file, replacing anything there before, and on any
 * failure prints the message and stack trace to standard error.
 */
package de.fendelia.debug;

import java.io.File;
import java.io.FileOutputStream;

public class LogfileWriter implements ILogWriter {
	
	@Override
	public void write(File logfile, String message) {
		try{
			logfile.createNewFile();
			
			FileOutputStream stream = new FileOutputStream(logfile);
			
			stream.write(message.getBytes());
			stream.close();
		}catch(Exception e){
			System.err.println(message);
			e.printStackTrace();
		}
	}
	
}
