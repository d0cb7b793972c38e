/*
 * Is itself a list of resolved locations and also carries a location string and a request id.
 */
package de.fendelia.vvo.responses;

import de.fendelia.vvo.models.LocationResolveItem;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class VVOMobileLocationResolveResponse extends ArrayList<LocationResolveItem> implements IVVOResponse
{
	private String _vvoLocation;
	private int _requestID;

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
	
	public void setVVOLocation(String loc)
	{
		_vvoLocation = loc;
	}
	
	public String getVVOLocation()
	{
		return _vvoLocation;
	}

	@Override
	public String toString()
	{
		// Reports the location and the request id, but none of the resolved items held in the
		// list.
		return "VVOMobileLocationResolveResponse [_vvoLocation=" + _vvoLocation + ", _requestID=" + _requestID + "]";
	}
}
