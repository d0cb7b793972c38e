/*
 * A station point whose subtitle shows the distance in metres, for example 250 becomes "250 m".
 */
package de.fendelia.android.ddtram.vvo.models;

import android.os.Parcel;

public class CloseStationPoint extends StationPoint {
  private int _distance;

  /**
   * The distance isn't parcelled, so it reads 0 here.
   */
  protected CloseStationPoint(Parcel in) {
    super(in);
  }

  public CloseStationPoint(String title, int distance, long vvoid) {
    super(title, distance + " m", vvoid);
    _distance = distance;
  }

  public int getDistance() {
    return _distance;
  }
}
