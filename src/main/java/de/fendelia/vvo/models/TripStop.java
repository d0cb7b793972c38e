/*
 * A stop within a ride: id, name, city, arrival and departure times, and coordinates. toString
 * prints city and times only when they are set.
 */
package de.fendelia.vvo.models;

import java.text.DateFormat;
import java.util.Calendar;

public class TripStop {

	private long _id;
	/**
	 * Coordinates are whole numbers (long), unlike the doubles in TripStation.
	 */
	private long _longitude;
	private long _latitude;
	private Calendar _arrivingTime;
	/**
	 * Read and written through getDepartureTime and setDepartureTime.
	 */
	private Calendar _leavingTime;
	private String _city;
	private String _name;

	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getCity() {
		return _city;
	}

	public void setCity(String city) {
		_city = city;
	}

	public Calendar getArrivingTime() {
		return _arrivingTime;
	}

	public void setArrivingTime(Calendar arrivingTime) {
		_arrivingTime = arrivingTime;
	}

	public Calendar getDepartureTime() {
		return _leavingTime;
	}

	public void setDepartureTime(Calendar leavingTime) {
		_leavingTime = leavingTime;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\t\tStop:\n");
		// Prints longitude before latitude.
		sb.append("\t\t\tID:" + _id + " (" + _longitude + ", " + _latitude
				+ ")\n");
		sb.append("\t\t\tName:" + _name + "\n");
		if (_city != null) {
			sb.append("\t\t\tCity:" + _city + "\n");
		}
		if (_arrivingTime != null)
			sb.append("\t\t\tArriving Date: "
					+ DateFormat.getDateTimeInstance().format(
							_arrivingTime.getTime()) + "\n");
		if (_leavingTime != null)
			sb.append("\t\t\tLeaving Date: "
					+ DateFormat.getDateTimeInstance().format(
							_leavingTime.getTime()) + "\n");
		return sb.toString();
	}

	public long getLatitude() {
		return _latitude;
	}

	public long getLongitude() {
		return _longitude;
	}

	public void setLongitude(long longitude) {
		_longitude = longitude;
	}

	public void setLatitude(long latitude) {
		_latitude = latitude;
	}

}
