/*
 * One departure: vehicle type, line name, direction, id and time. setDate drops seconds and
 * milliseconds, so equality compares times to the minute. equals ignores type and id. It matches
 * time, direction and name, with direction and name compared trimmed and case-insensitively.
 */
package de.fendelia.vvo.models;

import java.util.Calendar;

public class DepartureItem {

	private VehicleType vehicleType;
	private String vehicleName;
	private long vvoId;
	private String vehicleDirection;
	private Calendar _date;

	public VehicleType getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(VehicleType vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}

	public long getVvoId() {
		return vvoId;
	}

	public void setVvoId(long vvoId) {
		this.vvoId = vvoId;
	}

	public String getVehicleDirection() {
		return vehicleDirection;
	}

	public void setVehicleDirection(String vehicleDirection) {
		this.vehicleDirection = vehicleDirection;
	}

	public Calendar getDate() {
		return _date;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(vehicleType).append(" ").append(vehicleName).append(" - ")
				.append(vehicleDirection).append("\n");
		// Calendar months start at 0, hence the +1. Day 5 with MONTH 2 prints "5.3.".
		sb.append(_date.get(Calendar.DAY_OF_MONTH)).append(".")
				.append(_date.get(Calendar.MONTH) + 1).append(".")
				.append(_date.get(Calendar.YEAR)).append(" ");
		sb.append(pad(_date.get(Calendar.HOUR_OF_DAY))).append(":")
				.append(pad(_date.get(Calendar.MINUTE)));
		return sb.toString();
	}

	/**
	 * Pads only single digits: 7 gives "07", 12 stays "12".
	 */
	private String pad(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	/**
	 * Mutates the Calendar that is passed in, so the caller's object loses its seconds and
	 * milliseconds as well.
	 */
	public void setDate(Calendar date) {
		_date = date;
		_date.set(Calendar.SECOND, 0);
		_date.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Date, direction and name must be non-null on both items, since each is dereferenced.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof DepartureItem) {
			DepartureItem item = (DepartureItem) o;
			return item.getDate().equals(getDate()) && item.getVehicleDirection().trim().equalsIgnoreCase(getVehicleDirection().trim()) &&
					item.getVehicleName().trim().equalsIgnoreCase(getVehicleName().trim());
		}
		return false;		
	}
}
