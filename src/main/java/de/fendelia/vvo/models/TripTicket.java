/*
 * Adult and child fares plus the tariff zones a trip covers.
 */
package de.fendelia.vvo.models;

import java.util.ArrayList;
import java.util.List;

public class TripTicket {

	private float fareAdult;
	private float fareChild;
	private List<Integer> tarifZones;

	/**
	 * Created lazily, so the getter never returns null. After setTarifZones(null), the next call
	 * starts a fresh empty list.
	 */
	public List<Integer> getTarifZones() {
		if (tarifZones == null) {
			tarifZones = new ArrayList<Integer>();
		}
		return this.tarifZones;
	}

	public void setTarifZones(List<Integer> tarifZones) {
		this.tarifZones = tarifZones;
	}

	public float getFareAdult() {
		return fareAdult;
	}

	public void setFareAdult(float fareAdult) {
		this.fareAdult = fareAdult;
	}

	public float getFareChild() {
		return fareChild;
	}

	public void setFareChild(float fareChild) {
		this.fareChild = fareChild;
	}
}
