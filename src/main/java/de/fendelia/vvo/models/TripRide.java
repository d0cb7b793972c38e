/*
 * One leg of a trip: vehicle, start and end stops, intermediate stops, path coordinates and
 * duration. Both lists start empty and their getters return the fields themselves, so callers can
 * add to them directly. Path points can only be added that way. toString needs vehicle, start and
 * end to be set.
 */
package de.fendelia.vvo.models;

import java.util.LinkedList;

public class TripRide {

	private int duration;
	private TripStop start;
	private TripStop end;
	/**
	 * Created here so neither list is ever null.
	 */
	private LinkedList<TripStop> stops = new LinkedList<TripStop>();
	private LinkedList<LocationPoint> _pathCoordinates = new LinkedList<LocationPoint>();
	private TripVehicle vehicle;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public TripStop getStartStop() {
		return start;
	}

	public void setStartStop(TripStop start) {
		this.start = start;
	}

	public TripStop getEndStop() {
		return end;
	}

	public void setEndStop(TripStop end) {
		this.end = end;
	}

	public TripVehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(TripVehicle vehicle) {
		this.vehicle = vehicle;
	}

	public LinkedList<TripStop> getStops() {
		return stops;
	}

	public void addStop(TripStop stop) {
		this.stops.add(stop);
	}

	public LinkedList<LocationPoint> getPathCoordinated() {
		return _pathCoordinates;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\tRide:\n");
		sb.append(vehicle.toString());
		sb.append("\tStartstation:\n");
		sb.append(start.toString());
		sb.append("\tEndstation:\n");
		sb.append(end.toString());
		sb.append("\tStop List:\n");
		// Stops are printed in insertion order.
		for (TripStop stop : stops) {
			sb.append(stop.toString());
		}
		// Path points follow after all stops, one per line.
		for (LocationPoint point : _pathCoordinates) {
			sb.append(point.toString()).append("\n");
		}

		return sb.toString();
	}

}
