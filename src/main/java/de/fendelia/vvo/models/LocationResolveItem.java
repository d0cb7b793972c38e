/*
 * A resolved location's id and name, fixed at construction. Only the distance can be changed
 * later.
 */
package de.fendelia.vvo.models;

public class LocationResolveItem {

	private long _vvoID;
	private String _name;
	private int _distance;

	public LocationResolveItem(long vvoID, String name, int distance) {
		_vvoID = vvoID;
		_name = name;
		_distance = distance;
	}

	public String getName() {
		return _name;
	}

	public int getDistance() {
		return _distance;
	}

	public void setDistance(int distance) {
		_distance = distance;
	}

	public long getVVOID() {
		return _vvoID;
	}

}
