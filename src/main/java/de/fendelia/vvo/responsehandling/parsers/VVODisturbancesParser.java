/*
 * Collects disturbances from an XML feed through SAX callbacks. Each item element opens a
 * Disturbance. A title, link or description inside it starts a fresh StringBuilder, characters
 * appends to that builder, and the matching end element copies the text into the disturbance and
 * drops the builder. The disturbance is appended to the list when its item ends, and such elements
 * outside an item are ignored.
 */
package de.fendelia.vvo.responsehandling.parsers;

import de.fendelia.vvo.models.Disturbance;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VVODisturbancesParser extends DefaultHandler
{
	private static final int STATE_DESCRIPTION = 3;
	private static final int STATE_LINK = 2;
	private static final int STATE_TITLE = 1;
	private List<Disturbance> _changes;
	private Disturbance _currentDisturbance;
	private StringBuilder _stringBuilder;
	/**
	 * Not reset when a text element ends; appending stops anyway because the builder is set to
	 * null.
	 */
	private int _currentState = 0;
	
	@Override
	public void startDocument() throws SAXException
	{
		_changes = new ArrayList<Disturbance>();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("item"))
		{
			_currentDisturbance = new Disturbance();
		}
		
		if (_currentDisturbance != null)
		{
			if (qName.equals("title"))
			{
				_currentState = STATE_TITLE;
				_stringBuilder = new StringBuilder();
			}
			else if (qName.equals("link"))
			{
				_currentState = STATE_LINK;
				_stringBuilder = new StringBuilder();
			}
			else if (qName.equals("description"))
			{
				_currentState = STATE_DESCRIPTION;
				_stringBuilder = new StringBuilder();
			}
		}
	}
	
	@Override
	public void characters(char[] string, int start, int lenght) throws SAXException
	{
		if (_stringBuilder != null && (_currentState == STATE_TITLE || _currentState == STATE_DESCRIPTION || _currentState == STATE_LINK))
			_stringBuilder.append(String.copyValueOf(string, start, lenght).trim());
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (_currentDisturbance != null)
		{
			if (qName.equals("title"))
			{
				_currentDisturbance.setTitle(_stringBuilder.toString());
				_stringBuilder = null;
			}
			else if (qName.equals("description"))
			{
				_currentDisturbance.setDescription(_stringBuilder.toString());
				_stringBuilder = null;
			}
			else if (qName.equals("link"))
			{
				_currentDisturbance.setLink(_stringBuilder.toString());
				_stringBuilder = null;
			}
		}
		
		if (qName.equals("item"))
		{
			// The item is added even if some of its text elements never appeared; those fields
			// keep the values a new Disturbance starts with.
			_changes.add(_currentDisturbance);
			_currentDisturbance = null;
		}
	}
	
	@Override
	public void endDocument() throws SAXException
	{
	}
	
	public List<Disturbance> getChanges()
	{
		return _changes;
	}
}
