/*
 * The vehicle of a ride: name, destination, product name, symbol and type, all set through
 * setters.
 */
package de.fendelia.vvo.models;

public class TripVehicle {

	private String _name;
	private String _destination;
	private String _productName;
	private String _symbol;
	private VehicleType _type;
	
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	public String getDestination() {
		return _destination;
	}
	public void setDestination(String destination) {
		_destination = destination;
	}
	public VehicleType getType() {
		return _type;
	}
	public void setType(VehicleType type) {
		_type = type;
	}
	
	/**
	 * Shows only name and destination, indented to nest inside TripRide's output.
	 */
	public String toString() {
		return "\t\tVehicle: " + _name + " (" + _destination + ")\n";
	}
	public void setProductName(String value) {
		_productName = value;
	}
	public String getProductName() {
		return _productName;
	}
	public void setSymbol(String value) {
		_symbol = value;
	}
	public String getSymbol() {
		return _symbol;
	}
	
	
}
