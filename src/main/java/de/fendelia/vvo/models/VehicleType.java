/*
 * Vehicle kinds, each with a numeric code and an optional search string. getTypeByValue finds a
 * kind by code, and getType by a search string found in text. Anything unmatched maps to UNKNOWN.
 */
package de.fendelia.vvo.models;

public enum VehicleType { 
	
	/**
	 * Several constants share 9999, so getTypeByValue(9999) returns UBAHN, the first one declared.
	 */
	ZUG(6, "zug"), SBAHN(2, "s-bahn"), UBAHN(9999, null), STADTBAHN(9999, null), STRASSENBAHN(4, "tram"), 
	STADTBUS(3, "bus"), REGIONALBUS(9999, null), SCHNELLBUS(9999, null), SCHWEBESEILBAHN(7, "schwebebahn")
	, STANDSEILBAHN(9, "standseilbahn"), SCHIFF(10, "faehre")
	, RUFBUS(9999, null), SONSTIGE(11, null), FUSSWEG(100, null), UNKNOWN(9999, null);
	
	private int _value;
	private String _searchString;
	
	VehicleType(int value, String search) {
		_value = value;
		_searchString = search;
	}
	
	public int getValue() {
		return _value;
	}
	
	public String getSearchString() {
		return _searchString;
	}
	
	public static VehicleType getTypeByValue(int value) {
		
		// Scans in declaration order and returns the first equal code. An unknown code such as 5
		// gives UNKNOWN.
		for(VehicleType type : VehicleType.values()) {
			if(type._value == value) return type;
		}
		return UNKNOWN;
	}
	
	/**
	 * The first constant in declaration order whose search string occurs in text wins. text must be
	 * non-null.
	 */
	public static VehicleType getType(String text) {
		for(VehicleType type : VehicleType.values()) {
			// Constants with a null search string are skipped, so "regionalbus" matches STADTBUS
			// through "bus".
			if(type.getSearchString() != null && text.contains(type.getSearchString())) {
				return type;
			}
		}
		// Stores the unmatched text in the shared UNKNOWN constant, so afterwards
		// UNKNOWN.getSearchString returns the most recent unmatched text for every caller.
		UNKNOWN._searchString = text;
		return UNKNOWN;
	}
}
