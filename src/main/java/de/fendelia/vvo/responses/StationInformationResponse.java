/*
 * Holds the details of one station: its name, city, numeric id, session id and a list of serving
 * lines that only grows through addServingLine. The list is read by toString, which prints a city
 * and name header followed by each line, and by hasVehicleType.
 */
package de.fendelia.vvo.responses;

import de.fendelia.vvo.models.TramInformation;
import de.fendelia.vvo.models.VehicleType;

import java.util.ArrayList;
import java.util.List;

public class StationInformationResponse implements IVVOResponse
{
	private String _sessionId;
	private String _name;
	private String _city;
	private int _id;
	/**
	 * Starts empty rather than null, so toString and hasVehicleType work before any line is added;
	 * getServingLines returns this same list, so callers' changes show here.
	 */
	private List<TramInformation> _servingLines = new ArrayList<TramInformation>();
	private int _requestID;
	
	public StationInformationResponse()
	{
		
	}
	
	public void setSessionId(String sessionId)
	{
		_sessionId = sessionId;
	}
	
	public String getSessionId()
	{
		return _sessionId;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public String getCity()
	{
		return _city;
	}
	
	public void setCity(String city)
	{
		_city = city;
	}
	
	public int getId()
	{
		return _id;
	}
	
	public void setId(int id)
	{
		_id = id;
	}
	
	public List<TramInformation> getServingLines()
	{
		return _servingLines;
	}
	
	public void addServingLine(TramInformation tram)
	{
		_servingLines.add(tram);
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// A null city or name is printed as the text "null" by StringBuilder, and each serving
		// line is appended with no separator.
		sb.append(_city).append(", ").append(_name).append("\n");
		for(TramInformation info : _servingLines)
		{
			sb.append(info.toString());
		}
		return sb.toString();
	}
	
	public boolean hasVehicleType(VehicleType type)
	{
		// Stops at the first line whose type equals the argument; an empty list gives false.
		for(TramInformation info : this._servingLines)
		{
			if(info.getType().equals(type))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int getRequestID()
	{
		return _requestID;
	}

	@Override
	public void setRequestID(int id)
	{
		this._requestID = id;
	}
	
}
