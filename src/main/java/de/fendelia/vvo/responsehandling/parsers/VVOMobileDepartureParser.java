/*
 * Reads departures from a mobile departure HTML page with Jsoup. parse loads the stream into one
 * string and takes the base date from the second list-divider header. It then builds one
 * DepartureItem per link inside a list item, finding pictogram, line, direction and time by CSS
 * selectors. Items accumulate in _itemList across calls to parse, and getDepartures wraps that
 * list in a new DepartureResponse each time.
 */
package de.fendelia.vvo.responsehandling.parsers;

import de.fendelia.utils.StringUtils;
import de.fendelia.vvo.exceptions.UnexpectedContentException;
import de.fendelia.vvo.models.DepartureItem;
import de.fendelia.vvo.models.VehicleType;
import de.fendelia.vvo.responses.DepartureResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VVOMobileDepartureParser
{
	private long _time;
	private List<DepartureItem> _itemList = new ArrayList<DepartureItem>();
	
	public void parse(InputStream in) throws IOException, UnexpectedContentException
	{
		_time = new Date().getTime();
		
		String content = StringUtils.toString(in);
		
		Document doc = Jsoup.parse(content);
		
		Elements attributeValue = doc.getElementsByAttributeValue("data-role", "list-divider");
		
		// The date header is the second divider, so fewer than two dividers rejects the page, and
		// the raw content is passed into the exception.
		if(attributeValue.size() <= 1)
		{
			throw new UnexpectedContentException(content);
		}
		
		// After splitting on spaces, word 1 is the day with a trailing dot, word 2 the German
		// month name and word 3 the year; word 0 is not used.
		String[] dateHeader = attributeValue.get(1).getElementsByTag("p").get(0).ownText().split(" ");
		
		for (Element e : doc.select("li > a"))
		{
			try
			{
				Calendar date = Calendar.getInstance();
				date.set(Calendar.YEAR, Integer.parseInt(dateHeader[3]));
				date.set(Calendar.MONTH, getMonthFromString(dateHeader[2]) - 1);
				date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateHeader[1].replace(".", "")));
				
				String tmp = e.select("img[src*=pikto]").get(0).attr("src");
				
				DepartureItem item = new DepartureItem();
				item.setVehicleType(VehicleType.getType(tmp));
				item.setVehicleName(e.select("div > div[class=ui-block-a] > p > strong").get(0).ownText());
				item.setVehicleDirection(e.select("div > div[class=ui-block-a] > p").get(1).ownText());
				
				// The first word of the time text is HH:MM, which is split at the colon into hour
				// and minute.
				tmp = e.select("div > div[class=ui-block-b] > p > strong").get(0).ownText().split(" ")[0];
				date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tmp.split(":")[0]));
				date.set(Calendar.MINUTE, Integer.parseInt(tmp.split(":")[1]));
				
				tmp = e.select("div > div[class=ui-block-b] > p").get(1).ownText();
				
				if(tmp.trim().split(" ").length >= 1)
				{
					try
					{
						// A DD.MM.YYYY text here replaces the header date; if its day part is not
						// a number, the exception is swallowed and the header date stays.
						String[] dateParts = tmp.split("\\.", 3);
						
						date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[0]));
						date.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
						date.set(Calendar.YEAR, Integer.parseInt(dateParts[2]));
					}
					catch (NumberFormatException ex)
					{
					}
				}
				
				// Zeroing seconds and milliseconds removes what Calendar.getInstance took from the
				// current moment.
				date.set(Calendar.SECOND, 0);
				date.set(Calendar.MILLISECOND, 0);
				
				item.setDate(date);
				
				_itemList.add(item);
			}
			catch (IndexOutOfBoundsException ex)
			{
				continue;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		_time = new Date().getTime() - _time;
	}
	
	private int getMonthFromString(String string)
	{
		return string.equalsIgnoreCase("januar") ? 1 : string.equalsIgnoreCase("februar") ? 2 : string.equalsIgnoreCase("märz") ? 3 : string.equalsIgnoreCase("april") ? 4 : string.equalsIgnoreCase("mai") ? 5 : string.equalsIgnoreCase("juni") ? 6 : string
				.equalsIgnoreCase("juli") ? 7 : string.equalsIgnoreCase("august") ? 8 : string.equalsIgnoreCase("september") ? 9 : string.equalsIgnoreCase("oktober") ? 10 : string.equalsIgnoreCase("november") ? 11 : string
				.equalsIgnoreCase("dezember") ? 12 : -1;
	}
	
	public long getTime()
	{
		return _time;
	}
	
	public DepartureResponse getDepartures()
	{
		return new DepartureResponse(_itemList);
	}
}
