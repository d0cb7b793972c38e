package de.fendelia.vvo.responsehandling.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Prints every element of the parsed page to standard output and records the parse duration.
 */
public class VVOMobileTripParser
{
	private long _time;
	
	public void parse(InputStream in) throws IOException
	{
		_time = new Date().getTime();
		
		// The stream is decoded as UTF-8 whatever charset the page declares.
		Document doc = Jsoup.parse(in, "UTF-8", "");
		
		new Locale("en", "GB");
		TimeZone.getTimeZone("Europe/London");
		
		Elements es = doc.getAllElements();
		
		for (Element e : es)
		{
			System.out.println(e.toString());
		}
		
		_time = new Date().getTime() - _time;
	}
}
