/*
 * One autocomplete suggestion: either a station with a numeric id or a point of interest with a
 * string id. The constructor that is used fixes the type, and the type decides which id is
 * meaningful.
 */
package de.fendelia.vvo.models;

public class AutocompleteItem {

	public enum ItemType {
		POI, STATION
	}

	private ItemType _type;
	private String _stationName;
	private long _vvoId;
	private String _city;
	private String _poiId;

	/**
	 * The POI form leaves _vvoId at 0.
	 */
	public AutocompleteItem(String name, String city, String poiid) {
		_type = ItemType.POI;
		_stationName = name;
		_city = city;
		_poiId = poiid;
	}

	/**
	 * The station form leaves _poiId null.
	 */
	public AutocompleteItem(String name, String city, long vvoid) {
		_type = ItemType.STATION;
		_vvoId = vvoid;
		_city = city;
		_stationName = name;
	}

	public String getStationName() {
		return _stationName;
	}

	public void setStationName(String stationName) {
		_stationName = stationName;
	}

	public ItemType getType() {
		return _type;
	}

	public String getPOIId() {
		return _poiId;
	}

	public long getVvoId() {
		return _vvoId;
	}

	/**
	 * Changing the id never changes the type.
	 */
	public void setVvoId(long vvoId) {
		_vvoId = vvoId;
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String city) {
		_city = city;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("City: " + _city).append("\n");
		sb.append("Station: " + _stationName).append("\n");
		// Prints only the id that matches the type.
		if (_type.equals(AutocompleteItem.ItemType.STATION)) {
			sb.append("ID: " + _vvoId).append("\n");
		} else {
			sb.append("POI-ID: " + _poiId).append("\n");
		}
		return sb.toString();
	}
}
