/*
 * Mutable holder for a nearby station, with its name, distance and id, all filled through setters.
 */
package de.fendelia.vvo.models;

public class CloseStationItem {

	
	private String _stationName;
	private int _distance;
	private long _vvoId;

	public String getStationName() {
		return _stationName;
	}


	public void setStationName(String stationName) {
		_stationName = stationName;
	}


	public int getDistance() {
		return _distance;
	}


	public void setDistance(int distance) {
		_distance = distance;
	}


	public long getVvoId() {
		return _vvoId;
	}


	public void setVvoId(long vvoId) {
		_vvoId = vvoId;
	}


	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Station: " + _stationName).append("\n");
		// The unit "m" is appended, so a distance of 250 prints as "Distance: 250m".
		sb.append("Distance: " + _distance).append("m\n");
		sb.append("ID: " + _vvoId).append("\n");
		return sb.toString();
	}
}
