/*
 * Is itself the list of station search results, as an ArrayList, and also carries the session id
 * and the request id.
 */
package de.fendelia.vvo.responses;

import de.fendelia.vvo.models.StationSearchItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class StationSearchResponse extends ArrayList<StationSearchItem> implements IVVOResponse
{
	private String _sessionId;
	private int _requestID;

	public StationSearchResponse(List<StationSearchItem> results, String sessionId)
	{
		_sessionId = sessionId;
		// Copies the elements into this list, so later changes to the passed list do not show
		// here; results must not be null.
		this.addAll(results);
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
