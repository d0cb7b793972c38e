/*
 * Keeps the list of disturbances it is built with, plus a request id. toString prints one
 * disturbance per line.
 */
package de.fendelia.vvo.responses;

import de.fendelia.vvo.models.Disturbance;

import java.util.List;

public class VVODisturbancesResponse implements IVVOResponse
{
	private int _requestID;
	private List<Disturbance> _disturbances;
	
	public VVODisturbancesResponse(List<Disturbance> disturbances)
	{
		// Stores the list as given, without copying, so a null list stays null and the caller's
		// changes show here.
		_disturbances = disturbances;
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
	
	public List<Disturbance> getDisturbances()
	{
		return _disturbances;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Guards against a null list, so toString then gives an empty string.
		if(this._disturbances != null)
		{
			for(Disturbance change : _disturbances)
			{
				sb.append(change.toString()).append("\n");
			}
		}
		
		return sb.toString();
	}
}
