package de.fendelia.vvo.models;

/**
 * One WGS84 coordinate of a ride's path, in degrees.
 */
public class LocationPoint {

	private double _latitude;
	private double _longitude;

	public void setLatitude(double latitude) {
		_latitude = latitude;
	}

	public void setLongitude(double longitude) {
		_longitude = longitude;
	}

	public String toString() {
		return "\t\t" + _latitude + ", " + _longitude;
	}
}
