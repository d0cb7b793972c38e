/*
 * A full connection: ordered rides, number of changes, duration as text, and a ticket. addRide
 * appends, so the order of calls becomes the order of the route.
 */
package de.fendelia.vvo.models;

import java.util.LinkedList;

public class TripRoute {

	private LinkedList<TripRide> _route = new LinkedList<TripRide>();
	private String _duration;
	private int _changes;
	private TripTicket _tripTicket;

	public String getDuration() {
		return _duration;
	}

	public void setDuration(String duration) {
		_duration = duration;
	}

	public int getChanges() {
		return _changes;
	}

	public void setChanges(int changes) {
		_changes = changes;
	}

	/**
	 * Returns the field itself, so changes through it alter this route.
	 */
	public LinkedList<TripRide> getRoute() {
		return _route;
	}

	public void addRide(TripRide ride) {
		_route.add(ride);
	}

	public void setTicket(TripTicket ticket) {
		_tripTicket = ticket;
	}

	public TripTicket getTicket() {
		return _tripTicket;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Route:\n");
		sb.append("Changes: " + _changes + "\n");
		sb.append("Duration: " + _duration + "\n");
		sb.append("Rides: \n");
		// Delegates to each ride, and each ride needs its vehicle, start and end set.
		for(TripRide ride : _route) {
			sb.append(ride.toString());
		}
		return sb.toString();
	}
}
