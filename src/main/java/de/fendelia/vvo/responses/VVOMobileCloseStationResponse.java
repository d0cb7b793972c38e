/*
 * Is itself a list of close stations, filled through the ArrayList methods, and also carries a
 * coordinate string and a request id.
 */
package de.fendelia.vvo.responses;

import de.fendelia.vvo.models.CloseStationItem;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class VVOMobileCloseStationResponse extends ArrayList<CloseStationItem> implements IVVOResponse
{
	/**
	 * Set apart from the list and null until setNavCoords is called.
	 */
	private String _nav4Coords;
	private int _requestID;

	public void setNavCoords(String coords)
	{
		this._nav4Coords = coords;
	}

	public String getNavCoords()
	{
		return _nav4Coords;
	}

	@Override
	public String toString()
	{
		// Prints only the items, not the coordinates or the request id.
		StringBuilder sb = new StringBuilder();
		for (CloseStationItem item : this)
		{
			sb.append(item.toString());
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
