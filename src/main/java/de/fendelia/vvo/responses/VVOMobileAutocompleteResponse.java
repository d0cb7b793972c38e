/*
 * Is itself a list of autocomplete items, filled through the ArrayList methods, and also carries a
 * request id.
 */
package de.fendelia.vvo.responses;

import de.fendelia.vvo.models.AutocompleteItem;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class VVOMobileAutocompleteResponse extends ArrayList<AutocompleteItem> implements IVVOResponse
{
	private int _requestID;

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Joins the items' own text with no separator; an empty list gives an empty string.
		for(AutocompleteItem item : this)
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
