package de.fendelia.vvo.responses;

import de.fendelia.vvo.models.DepartureItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The response is itself the list of departures; the fields below hold only metadata about it.
 */
@SuppressWarnings("serial")
public class DepartureResponse extends ArrayList<DepartureItem> implements IVVOResponse
{
	/** The source the departure data came from */
	public enum DepartureItemType { EFA, VVOMOBILE };
	
	private int _requestID;
	private DepartureItemType _type;
	
	/** The following variables are only used when type == DepartureItemType.VVOMOBILE */
	private String _sessionID;
	
	/** Create a DepartureResponse with VVO mobile data */
	public DepartureResponse(List<DepartureItem> departures, String session)
	{
		_sessionID = session;
		_type = DepartureItemType.VVOMOBILE;
		// A null list gives an empty response instead of an error.
		if(departures != null)
		{
			this.addAll(departures);
		}
	}
	
	/** Create a DepartureResponse with EFA's own data */
	public DepartureResponse(List<DepartureItem> departures)
	{
		// Departures must not be null here because addAll rejects null. The session id stays null
		// for this type.
		_type = DepartureItemType.EFA;
		this.addAll(departures);
	}

	public void setType(DepartureItemType type)
	{
		_type = type;
	}
	
	public DepartureItemType getType()
	{
		return _type;
	}
	
	public String getSessionID()
	{
		return _sessionID;
	}
	
	@Override
	public int getRequestID()
	{
		return _requestID;
	}

	@Override
	public void setRequestID(int id)
	{
		_requestID = id;
	}
}
