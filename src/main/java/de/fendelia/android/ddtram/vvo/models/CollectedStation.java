package de.fendelia.android.ddtram.vvo.models;

/**
 * A row of the "stations" table: a stop that trip results brought along.
 */
public class CollectedStation {
  private long _vvoid;
  private String _name;
  private String _city;
  private long _longitude;
  private long _latitude;

  public CollectedStation(long vvoid, String name, String city, long longitude, long latitude) {
    _vvoid = vvoid;
    _name = name;
    _city = city;
    _longitude = longitude;
    _latitude = latitude;
  }
}
