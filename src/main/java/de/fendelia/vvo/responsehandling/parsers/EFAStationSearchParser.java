/*
 * Collects station search results from an EFA XML response through SAX callbacks. Each odvNameElem
 * with a stopID opens a StationSearchItem and sets the reading flag. characters appends the text
 * inside it to the item's name, and endElement trims the name and inserts the item into a list
 * kept in descending matchQuality order. The session id comes from the itdRequest element.
 */
package de.fendelia.vvo.responsehandling.parsers;

import de.fendelia.vvo.models.StationSearchItem;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EFAStationSearchParser extends DefaultHandler
{
	
	private List<StationSearchItem> _results;
	private String _sessionId;
	
	private StationSearchItem currentResult;
	
	/**
	 * True between the start and end of an odvNameElem that carried a stopID; characters and
	 * endElement act only while it is set.
	 */
	private boolean reading = false;
	
	@Override
	public void startDocument() throws SAXException
	{
		_results = new LinkedList<StationSearchItem>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("itdRequest"))
		{
			int idx = atts.getIndex("sessionID");
			if(idx != -1) _sessionId = atts.getValue(idx);
		}
		else if(qName.equals("odvNameElem"))
		{
			int idx = atts.getIndex("stopID");
			if(idx != -1)
			{
				currentResult = new StationSearchItem(Integer.parseInt(atts.getValue(idx)));
				reading = true;
			}
			
			idx = atts.getIndex("matchQuality");
			if(idx != -1 && reading) currentResult.setQuality(Integer.parseInt(atts.getValue(idx)));
		}
	}
	
	@Override
	public void characters(char[] string, int start, int lenght) throws SAXException
	{
		if(reading)
		{
			// The parser may hand the text over in several chunks; they are joined and trimmed when
			// the element closes.
			String name = String.copyValueOf(string, start, lenght);
			currentResult.setName(currentResult.getName() == null ? name : currentResult.getName() + name);
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		// A name element without stopID started no item, so there is nothing to add.
		if(qName.equals("odvNameElem") && reading)
		{
			reading = false;
			if(currentResult.getName() != null) currentResult.setName(currentResult.getName().trim());
			
			// keep the results ordered by descending match quality
			boolean added = false;
			// The item goes before the first stored item of strictly lower quality, so equal
			// qualities keep their arrival order: with 900 and 700 stored, a new 700 lands after
			// the existing 700.
			for(int i = 0; i < _results.size(); i++)
			{
				StationSearchItem r = _results.get(i);
				
				if(r.getQuality() < currentResult.getQuality())
				{
					_results.add(i, currentResult);
					added = true;
					break;
				}
			}
			
			if(!added)
			{
				_results.add(currentResult);
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException { }
	
	public List<StationSearchItem> getResults()
	{
		// The list object itself is returned, and the next startDocument replaces it.
		return _results;
	}
	
	public String getSessionId()
	{
		return _sessionId;
	}
}
