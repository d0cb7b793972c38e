/*
 * A trip endpoint given in one of three forms: a station id, a navigation-coordinate string, or
 * longitude and latitude. The constructor that is used fixes the type, and only that form's field
 * is meaningful. The other fields keep their defaults. isID, isNAVCoord and isLocation each test
 * one type.
 */
package de.fendelia.vvo.models;

public class TripStation {

	public enum TripStationType {
		STATION, VVOLOCATION, LOCATION
	};

	private long _vvoId = 0;
	private double _longitude = 0;
	private double _latitude = 0;
	private TripStationType _type;
	private String _navCoords;

	/**
	 * Takes longitude first, then latitude.
	 */
	public TripStation(double longitude, double latitude) {
		_latitude = latitude;
		_longitude = longitude;
		_type = TripStationType.LOCATION;
	}

	/**
	 * Coordinates stay 0 and navigation coordinates stay null.
	 */
	public TripStation(long vvoId) {
		_vvoId = vvoId;
		_type = TripStationType.STATION;
	}

	public TripStation(String navCoords) {
		_navCoords = navCoords;
		_type = TripStationType.VVOLOCATION;
	}

	public boolean isID() {
		return _type.equals(TripStationType.STATION);
	}

	public boolean isNAVCoord() {
		return _type.equals(TripStationType.VVOLOCATION);
	}

	public boolean isLocation() {
		return _type.equals(TripStationType.LOCATION);
	}

	public double getLongitude() {
		return _longitude;
	}

	public double getLatitude() {
		return _latitude;
	}

	public long getId() {
		return _vvoId;
	}

	public String getNAVCoords() {
		return _navCoords;
	}

}
