/*
 * A named place with an id, an address kept as the subtitle, and coordinates. It parcels the base
 * fields first, then id, longitude and latitude, and the CREATOR reads them back in that same
 * order. Equality ignores the id and coordinates and compares title and address
 * case-insensitively.
 */
package de.fendelia.android.ddtram.vvo.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.fendelia.android.ddtram.R;

public class ContactPoint extends AbstractPoint {

  public static final Parcelable.Creator<ContactPoint> CREATOR = new Parcelable.Creator<ContactPoint>() {

      @Override
      public ContactPoint createFromParcel(Parcel in) {
        return new ContactPoint(in);
      }

      @Override
      public ContactPoint[] newArray(int size) {
        return new ContactPoint[size];
      }
    };

  private long _id;
  private double _longitude;
  private double _latitude;

  /**
   * These reads must follow writeToParcel's order exactly: base title and subtitle, then id,
   * longitude, latitude.
   */
  protected ContactPoint(Parcel in) {
    super(in);
    _id = in.readLong();
    _longitude = in.readDouble();
    _latitude = in.readDouble();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeLong(_id);
    out.writeDouble(_longitude);
    out.writeDouble(_latitude);
  }

  public ContactPoint(long id, String title, String address, double longitude, double latitude) {
    super(title, address);
    _id = id;
    _longitude = longitude;
    _latitude = latitude;
  }

  /**
   * Coordinates stay 0.0 here, so isGeodecoded reports false until both setters assign non-zero
   * values.
   */
  public ContactPoint(long id, String title, String address) {
    super(title, address);
    _id = id;
  }

  public String getAddress() {
    return getSubtitle();
  }

  public long getID() {
    return _id;
  }

  @Override
  public int getShortDescription() {
    return R.string.pointDefaultContact;
  }

  public double getLongitude() {
    return _longitude;
  }

  public void setLongitude(double longitude) {
    _longitude = longitude;
  }

  public double getLatitude() {
    return _latitude;
  }

  public void setLatitude(double latitude) {
    _latitude = latitude;
  }

  /**
   * A coordinate of exactly 0 on either axis counts as not geocoded, for example latitude 51.05
   * with longitude 0 gives false.
   */
  public boolean isGeodecoded(){
    return _latitude != 0 && _longitude != 0;
  }

  @Override
  public boolean equals(Object o){
    if(o instanceof ContactPoint){
      ContactPoint contact = (ContactPoint) o;
      if(contact.getTitle().equalsIgnoreCase(getTitle()) && contact.getAddress().equalsIgnoreCase(getAddress()))
        return true;
    }
    return false;
  }
}
