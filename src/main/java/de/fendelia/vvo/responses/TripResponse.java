/*
 * Is itself a linked list of trip routes and also carries the session id and the request id.
 * toString prints a header, the route count and then each route.
 */
package de.fendelia.vvo.responses;

import de.fendelia.vvo.models.TripRoute;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("serial")
public class TripResponse extends LinkedList<TripRoute> implements IVVOResponse
{
	private String _sessionId;
	private int _requestID;
	
	public TripResponse(List<TripRoute> routes, String sessionId)
	{
		// Copies the routes into this list, so the passed list must not be null and its later
		// changes are not seen.
		this.addAll(routes);
		_sessionId = sessionId;
	}
	
	/**
	 *  Gets the session id.
	 * @return the session id
	 */
	public String getSessionId()
	{
		return _sessionId;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("TripResponse:\n");
		// Taken from size(), so the count matches the routes printed below it.
		sb.append("Routes: ").append(this.size()).append("\n");
		for(TripRoute route : this)
		{
			sb.append(route.toString());
		}
		
		return sb.toString();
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
