/*
 * A station search hit keyed by an int id. Name and quality are set later, and quality starts at
 * 0.
 */
package de.fendelia.vvo.models;

public class StationSearchItem {

	private int _id;
	private int _quality;
	private String _name;

	public StationSearchItem(int id) {
		_id = id;
		_quality = 0;
	}

	public String getName() {
		return _name;
	}

	public int getId() {
		return _id;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getQuality() {
		return _quality;
	}

	/**
	 * Name "X", id 12 and quality 3 print "X(12) - 3". Before setName the name prints as "null".
	 */
	public String toString() {
		return _name + "(" + _id + ") - " + _quality;
	}

	public void setQuality(int value) {
		_quality = value;
	}
}
