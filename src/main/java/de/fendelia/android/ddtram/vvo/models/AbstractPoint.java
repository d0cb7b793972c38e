package de.fendelia.android.ddtram.vvo.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a location item which can be announced to the user.
 * 
 */
@SuppressLint("ParcelCreator")
public abstract class AbstractPoint implements Parcelable {

  public static final int TYPE_STATION = 0;
  public static final int TYPE_LOCATION = 1;

  private String _title;
  private String _subtitle;

  public String getTitle() {
    return _title;
  }

  public String getSubtitle() {
    return _subtitle;
  }

  /**
   * Reads in the order writeToParcel writes: title, a 1/0 flag, then the subtitle only when the
   * flag is set. Subclasses read their own fields after this.
   */
  protected AbstractPoint(Parcel in) {
    _title = in.readString();

    // A positive flag marks that a subtitle follows.
    int hasSubtitle = in.readInt();
    if (hasSubtitle > 0)
      _subtitle = in.readString();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(_title);
    // The flag tells the reader whether a subtitle follows. When 0 is written, the subtitle stays
    // null after reading.
    if (_subtitle != null) {
      out.writeInt(1);
      out.writeString(_subtitle);
    } else {
      out.writeInt(0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public void setTitle(String title) {
    _title = title;
  }

  public void setSubtitle(String subtitle) {
    _subtitle = subtitle;
  }

  public AbstractPoint(String title, String subtitle) {
    _title = title;
    _subtitle = subtitle;
  }

  /**
   * Returns a descriptive text of the point.
   * 
   * @return The short description.
   */
  public abstract int getShortDescription();
}
