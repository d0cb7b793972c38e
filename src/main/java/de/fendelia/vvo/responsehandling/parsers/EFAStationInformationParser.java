/*
 * Builds one StationInformationResponse from an EFA station XML response through SAX callbacks.
 * startDocument creates the response. startElement reads the session id, the stop id and each
 * serving line from attributes, and it moves a single int state. characters then uses that state
 * to decide whether the next text is the city or the station name. The place and name elements
 * count only while the state is STATE_READ_STATION: itdOdv always sets that state, itdServingLines
 * sets it only from 0, and the end of itdOdv resets it to 0.
 */
package de.fendelia.vvo.responsehandling.parsers;

import de.fendelia.vvo.models.TramInformation;
import de.fendelia.vvo.models.VehicleType;
import de.fendelia.vvo.responses.StationInformationResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EFAStationInformationParser extends DefaultHandler
{
	private static final int STATE_READ_CITY = 2;
	private static final int STATE_READ_LINE = 4;
	private static final int STATE_READ_NAME = 3;
	private static final int STATE_READ_STATION = 1;
	private StationInformationResponse _station;
	/**
	 * 0 means no relevant element is open; only the end of itdOdv returns the state to 0.
	 */
	private int currentState = 0;
	
	@Override
	public void startDocument() throws SAXException
	{
		_station = new StationInformationResponse();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (qName.equals("itdRequest"))
		{
			int idx = atts.getIndex("sessionID");
			if(idx != -1) _station.setSessionId(atts.getValue(idx));
		}
		else if(qName.equals("itdOdv"))
		{
			currentState = STATE_READ_STATION;
		}
		else if(currentState == STATE_READ_STATION && qName.equals("odvPlaceElem"))
		{
			currentState = STATE_READ_CITY;
		}
		else if(currentState == STATE_READ_STATION && qName.equals("odvNameElem"))
		{
			currentState = STATE_READ_NAME;
			// The stop id comes from the stopID attribute of the name element; a missing or
			// non-numeric value makes Integer.parseInt throw, which stops the parse.
			_station.setId(Integer.parseInt(atts.getValue("stopID")));
		}
		else if(currentState == 0 && qName.equals("itdServingLines"))
		{
			currentState = STATE_READ_STATION;
		}
		else if(currentState == STATE_READ_STATION && qName.equals("itdServingLine"))
		{
			TramInformation tram = new TramInformation();
			// motType is used as an index into VehicleType.values(), so a motType of 2 picks the
			// third constant.
			int idx = Integer.parseInt(atts.getValue("motType"));
			if(idx != -1) tram.setType(VehicleType.values()[idx]);
			tram.setDestinationID(Long.parseLong(atts.getValue("destID")));
			
			idx = atts.getIndex("symbol");
			if(idx != -1) tram.setNumber(atts.getValue(idx));
			idx = atts.getIndex("direction");
			if(idx != -1) tram.setTarget(atts.getValue(idx));
			_station.addServingLine(tram);
		}
	}
	
	@Override
	public void characters(char[] string, int start, int lenght) throws SAXException
	{
		if(currentState == STATE_READ_CITY)
		{
			// Only the first text callback is taken, because the state falls back to
			// STATE_READ_STATION right after it.
			_station.setCity(String.copyValueOf(string, start, lenght).trim());
			currentState = STATE_READ_STATION;
		}
		else if(currentState == STATE_READ_NAME)
		{
			_station.setName(String.copyValueOf(string, start, lenght).trim());
			currentState = STATE_READ_STATION;
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if(qName.equals("itdOdv"))
		{
			currentState = 0;
		}
	}
	
	@Override
	public void endDocument() throws SAXException { }
	
	public StationInformationResponse getResult()
	{
		return _station;
	}
}
