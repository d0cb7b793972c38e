/*
 * A transit station identified by a numeric id, with its city as the subtitle. It parcels the base
 * title and subtitle and then the id, and the CREATOR reads them back in the same order. Equality
 * uses only the id, so two stations with different titles but the same id are equal.
 */
package de.fendelia.android.ddtram.vvo.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.fendelia.android.ddtram.R;

public class StationPoint extends AbstractPoint {

  public static final Parcelable.Creator<StationPoint> CREATOR = new Parcelable.Creator<StationPoint>() {

      @Override
      public StationPoint createFromParcel(Parcel in) {
        return new StationPoint(in);
      }

      @Override
      public StationPoint[] newArray(int size) {
        return new StationPoint[size];
      }
    };

  private long _vvoid;

  protected StationPoint(Parcel in) {
    super(in);
    // Must come after the base reads to match writeToParcel.
    _vvoid = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeLong(_vvoid);
  }

  public StationPoint(String title, String city, long vvoid) {
    super(title, city);
    _vvoid = vvoid;
  }

  @Override
  public int getShortDescription() {
    return R.string.pointDefaultStation;
  }

  public long getVVOID() {
    return _vvoid;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof StationPoint) {
      StationPoint sp = (StationPoint) obj;
      if (sp._vvoid == _vvoid)
        return true;
    }

    return false;
  }
}
