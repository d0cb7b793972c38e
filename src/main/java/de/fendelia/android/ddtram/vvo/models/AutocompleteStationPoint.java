/*
 * A station point that keeps its city both as the subtitle and in its own field.
 */
package de.fendelia.android.ddtram.vvo.models;

import android.os.Parcel;

public class AutocompleteStationPoint extends StationPoint {
  private String _city;

  protected AutocompleteStationPoint(Parcel in) {
    super(in);
    // The city is parcelled as the subtitle.
    _city = getSubtitle();
  }

  public AutocompleteStationPoint(String title, String city, long vvoid) {
    super(title, city, vvoid);
    _city = city;
  }

  public String getCity() {
    return _city;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof AutocompleteStationPoint) {
      AutocompleteStationPoint asp = (AutocompleteStationPoint) obj;
      // Cities must match exactly, then the station id comparison decides.
      if (asp._city.equals(_city))
        return super.equals(obj);
    }

    return false;
  }
}
