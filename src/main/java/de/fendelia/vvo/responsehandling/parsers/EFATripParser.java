/*
 * Turns an EFA trip XML response into a list of TripRoute objects through SAX callbacks, and also
 * keeps the session id and how long the parse took. The counter _parsingLevel rises on
 * itdRouteList, itdRoute, itdPartialRoute, itdStopSeq and itdPoint and falls when they end, so an
 * itdPoint at level 4 is a ride's start or end stop and one at level 5 is an intermediate stop.
 * Fields for the current route, ride, stop, date, coordinate and ticket hold the objects under
 * construction: startElement creates them, characters fills in coordinate and zone text, and
 * endElement attaches each to its parent and clears it.
 */
package de.fendelia.vvo.responsehandling.parsers;

import de.fendelia.vvo.models.LocationPoint;
import de.fendelia.vvo.models.TripRide;
import de.fendelia.vvo.models.TripRoute;
import de.fendelia.vvo.models.TripStop;
import de.fendelia.vvo.models.TripTicket;
import de.fendelia.vvo.models.TripVehicle;
import de.fendelia.vvo.models.VehicleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EFATripParser extends DefaultHandler
{
	
	private Calendar _currentDate;
	private LocationPoint _currentLocationPoint;
	private TripRide _currentRide;
	private TripRoute _currentRoute;
	private TripStop _currentStop;
	private TripTicket _currentTicketInfo;
	private String _sessionId;
	
	/**
	 * 1 inside itdRouteList, 2 inside itdRoute, 3 inside itdPartialRoute, 4 inside itdStopSeq or
	 * on a start or end point, 5 on a point inside itdStopSeq.
	 */
	private int _parsingLevel = 0;
	private List<TripRoute> _routes = new ArrayList<TripRoute>();
	
	/**
	 * Set while an x or y element of a coordinate is open, so that characters knows which axis the
	 * text belongs to.
	 */
	private boolean _latActivated = false;
	private boolean _lonActivated = false;
	
	private long _timer = 0;
	
	/**
	 * Elapsed milliseconds of the last parse; it stays -1 until endDocument runs.
	 */
	private long _finalTime = -1;
	
	private boolean _inZoneElem = false;
	
	@Override
	public void startDocument() throws SAXException
	{
		_timer = new Date().getTime();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String tagName, Attributes atts) throws SAXException
	{
		if (tagName.equals("itdRequest"))
		{
			_sessionId = atts.getValue("sessionID");
		}
		else if (tagName.equals("itdRouteList")) // Liste der Routen
		{
			_parsingLevel++;
		}
		else if (tagName.equals("itdRoute")) // Route
		{
			_parsingLevel++;
			
			_currentRoute = new TripRoute();
			_currentRoute.setDuration(atts.getValue("publicDuration"));
			_currentRoute.setChanges(Integer.parseInt(atts.getValue("changes")));
		}
		else if (tagName.equals("itdPartialRoute")) // Strecke der Route
		{
			_parsingLevel++;
			_currentRide = new TripRide();
			_currentRide.setDuration(Integer.parseInt(atts.getValue("timeMinute")));
		}
		else if (tagName.equals("itdCoordinateBaseElem"))
		{
			_currentLocationPoint = new LocationPoint();
		}
		else if (tagName.equals("x") && _currentLocationPoint != null)
		{
			_lonActivated = true;
		}
		else if (tagName.equals("y") && _currentLocationPoint != null)
		{
			_latActivated = true;
		}
		else if (tagName.equals("itdPoint"))
		{
			_parsingLevel++;
			if (_parsingLevel == 4) // Start- und Endhaltestelle
			{
				_currentStop = new TripStop();
				
				_currentStop.setId(Long.parseLong(atts.getValue("stopID")));
				_currentStop.setName(atts.getValue("nameWO"));
				_currentStop.setCity(atts.getValue("locality"));
				
				// Stop coordinates are cut at the decimal point, without rounding, and kept as
				// whole numbers: "4621345.75" becomes 4621345.
				String number = atts.getValue("x");
				if(number != null)
				{
					if(number.contains("."))
						number = number.substring(0, number.indexOf('.'));
					_currentStop.setLongitude(Long.parseLong(number));
				}
				
				number = atts.getValue("y");
				if(number != null)
				{
					if(number.contains("."))
						number = number.substring(0, number.indexOf('.'));
					_currentStop.setLatitude(Long.parseLong(number));
				}
			}
			else if (_parsingLevel == 5) // Zwischenhaltestellen
			{
				_currentStop = new TripStop();
				
				_currentStop.setId(Long.parseLong(atts.getValue("stopID")));
				
				String name = atts.getValue("name");
				// A name is split at its first space into city and stop name: "Town Market Square"
				// gives city "Town" and name "Market Square", while a one-word name leaves the
				// city unset.
				String[] namePart = name.split(" ");
				if(namePart.length > 1)
				{
					String city = namePart[0];
					name = name.substring(city.length() + 1);
					
					_currentStop.setCity(city);
				}
				
				_currentStop.setName(name);
				
				String number = atts.getValue("x");
				if(number != null)
				{
					if(number.contains("."))
						number = number.substring(0, number.indexOf('.'));
					_currentStop.setLongitude(Long.parseLong(number));
				}
				
				number = atts.getValue("y");
				if(number != null)
				{
					if(number.contains("."))
						number = number.substring(0, number.indexOf('.'));
					_currentStop.setLatitude(Long.parseLong(number));
				}
			}
		}
		else if (tagName.equals("itdDateTime") || tagName.equals("itdDateTimeTarget"))
		{
			// Calendar.getInstance starts at the current time; itdDate and itdTime then overwrite
			// date, hour and minute, so seconds and milliseconds stay those of the moment of
			// parsing.
			_currentDate = Calendar.getInstance();
		}
		else if (_parsingLevel > 1 && _currentDate != null && tagName.equals("itdDate"))
		{
			_currentDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(atts.getValue("day")));
			// Calendar months count from 0, so month 3 in the XML becomes 2.
			_currentDate.set(Calendar.MONTH, Integer.parseInt(atts.getValue("month")) - 1);
			_currentDate.set(Calendar.YEAR, Integer.parseInt(atts.getValue("year")));
		}
		else if (_parsingLevel > 1 && _currentDate != null && tagName.equals("itdTime"))
		{
			_currentDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(atts.getValue("hour")));
			_currentDate.set(Calendar.MINUTE, Integer.parseInt(atts.getValue("minute")));
			
			
			// At stop levels the first time filled in becomes the arrival and the second becomes
			// the departure; nulling _currentDate means later itdDate or itdTime elements are
			// ignored until the next itdDateTime.
			if (_parsingLevel == 4 || _parsingLevel == 5)
			{
				if (_currentStop.getArrivingTime() == null)
				{
					_currentStop.setArrivingTime(_currentDate);
					_currentDate = null;
				}
				else if (_currentStop.getDepartureTime() == null)
				{
					_currentStop.setDepartureTime(_currentDate);
					_currentDate = null;
				}
			}
		}
		else if (tagName.equals("itdMeansOfTransport"))
		{
			TripVehicle vehicle = new TripVehicle();
			vehicle.setName(atts.getValue("name"));
			vehicle.setProductName(atts.getValue("productName"));
			vehicle.setSymbol(atts.getValue("symbol"));
			vehicle.setDestination(atts.getValue("destination"));
			vehicle.setType(VehicleType.getTypeByValue(Integer.parseInt(atts.getValue("type"))));
			
			// itdMeansOfTransport must appear inside an itdPartialRoute, because the vehicle goes
			// straight onto the open ride.
			_currentRide.setVehicle(vehicle);
		}
		else if (tagName.equals("itdStopSeq"))
		{
			_parsingLevel++;
		}
		else if (tagName.equals("itdSingleTicket"))
		{
			_currentTicketInfo = new TripTicket();
			_currentTicketInfo.setFareAdult(Float.parseFloat(atts.getValue("fareAdult")));
			_currentTicketInfo.setFareChild(Float.parseFloat(atts.getValue("fareChild")));
		}
		else if (tagName.equals("zoneElem"))
		{
			_inZoneElem = true;
		}
	}
	
	@Override
	public void characters(char[] string, int start, int lenght) throws SAXException
	{
		String value = String.copyValueOf(string, start, lenght).trim();
		
		if (_inZoneElem && value != null)
		{
			// Blank text between tags is skipped. If no itdSingleTicket has opened a ticket in
			// this route, the NullPointerException is caught and the zone number is dropped.
			try
			{
				if (!value.trim().equalsIgnoreCase(""))
					_currentTicketInfo.getTarifZones().add(Integer.parseInt(value));
			}
			catch (NullPointerException ex) { }
		}
		
		if (_currentLocationPoint != null)
		{
			if(_latActivated)
			{
				// Path coordinate text is divided by one million, so "13737000" becomes 13.737.
				_currentLocationPoint.setLatitude(Double.parseDouble(value) / 1000000);
			}
			else if(_lonActivated)
			{
				_currentLocationPoint.setLongitude(Double.parseDouble(value) / 1000000);
			}
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String tagName) throws SAXException
	{
		if (tagName.equals("itdRouteList"))
		{
			_parsingLevel--;
		}
		else if (tagName.equals("itdRoute"))
		{
			_routes.add(_currentRoute);
			_currentRoute = null;
			// Clearing the ticket together with the route keeps the zones of the next route off
			// this route's ticket.
			_currentTicketInfo = null;
			_parsingLevel--;
		}
		else if (tagName.equals("itdPartialRoute"))
		{
			_currentRoute.addRide(_currentRide);
			_currentRide = null;
			_parsingLevel--;
		}
		else if (tagName.equals("itdPoint"))
		{
			// At level 4 the first point of a ride becomes its start stop and the second becomes
			// its end stop; a third point is dropped.
			if (_parsingLevel == 4)
			{
				if (_currentRide.getStartStop() == null)
				{
					_currentRide.setStartStop(_currentStop);
				}
				else if (_currentRide.getEndStop() == null)
				{
					_currentRide.setEndStop(_currentStop);
				}
			}
			else if (_parsingLevel == 5)
			{
				_currentRide.addStop(_currentStop);
			}
			
			_currentStop = null;
			// The level drops only after the check, so the check sees the level at which the point
			// was opened.
			_parsingLevel--;
		}
		else if (tagName.equals("itdStopSeq"))
		{
			_parsingLevel--;
		}
		else if (tagName.equals("zoneElem"))
		{
			// The ticket is attached when zoneElem closes, so itdSingleTicket must precede it
			// within the same route. It stays open until the route ends, so each further zoneElem
			// adds its zones to the same ticket.
			_currentRoute.setTicket(_currentTicketInfo);
			_inZoneElem = false;
		}
		else if(tagName.equals("x"))
		{
			_lonActivated = false;
		}
		else if(tagName.equals("y"))
		{
			_latActivated = false;
		}
		else if(tagName.equals("itdCoordinateBaseElem"))
		{
			// Coordinates that appear outside a ride are discarded.
			if(_currentRide != null)
				_currentRide.getPathCoordinated().add(_currentLocationPoint);
			
			_currentLocationPoint = null;
		}
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		_finalTime = new Date().getTime() - _timer;
	}
	
	public List<TripRoute> getRoutes()
	{
		return _routes;
	}
	
	public long getTime()
	{
		return _finalTime;
	}
	
	public String getSessionId()
	{
		return _sessionId;
	}
}
