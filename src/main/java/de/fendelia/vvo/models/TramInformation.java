/*
 * A line serving a station: line number, vehicle type, destination name and destination id.
 * StationCollector builds file names from the type and number.
 */
package de.fendelia.vvo.models;

public class TramInformation {
	private String _number;
	private VehicleType _type;
	private String target;
	private long _targetID;


	public String getNumber() {
		return _number;
	}

	public void setNumber(String number) {
		_number = number;
	}

	public VehicleType getType() {
		return _type;
	}

	public void setType(VehicleType type) {
		_type = type;
	}


	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String toString() {
		// The type must be set, and the output ends with a newline.
		return _type.toString() + " " + _number + " to: " + target + "(" + _targetID + ")\n";
	}

	/**
	 * The value written here is the one getTargetID returns.
	 */
	public void setDestinationID(long destID) {
		_targetID = destID;
	}
	
	public long getTargetID() {
		return _targetID;
	}
}
