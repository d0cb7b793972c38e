/*
 * Splits the time between two calendars into years, months, days, hours, minutes, seconds and
 * milliseconds. The constructor takes the absolute difference and breaks it into fields by reading
 * it as a UTC date counted from the epoch. Each field is multiplied by -1 when future lies before
 * present, so all fields share one sign.
 */
package de.fendelia.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class CountdownValues {
  private int _years;
  private int _months;
  private int _days;
  private int _hours;
  private int _minutes;
  private int _seconds;
  private int _millis;

  public CountdownValues(Calendar present, Calendar future) {
    long diff = future.getTimeInMillis() - present.getTimeInMillis();
    int over = 1;

    // When future is earlier, for example by 2,000 ms, diff is recomputed as +2,000 and over
    // becomes -1, so seconds ends up as -2.
    if (diff < 0) {
      diff = present.getTimeInMillis() - future.getTimeInMillis();
      over = -1;
    }

    // The absolute difference is read as a UTC date after 1970, so year and day of month are
    // shifted back, while month and hour are already zero-based. For example, 90,500 ms gives 1
    // minute, 30 seconds and 500 millis.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    calendar.setTimeInMillis(diff);

    // Months follow real month lengths from 1970, so 31 days gives 1 month and 0 days.
    _years = (calendar.get(Calendar.YEAR) - 1970) * over;
    _months = calendar.get(Calendar.MONTH) * over;
    _days = (calendar.get(Calendar.DAY_OF_MONTH) - 1) * over;
    _hours = calendar.get(Calendar.HOUR_OF_DAY) * over;
    _minutes = calendar.get(Calendar.MINUTE) * over;
    _seconds = calendar.get(Calendar.SECOND) * over;
    _millis = calendar.get(Calendar.MILLISECOND) * over;
  }

  public int getYears() {
    return _years;
  }

  public int getMonths() {
    return _months;
  }

  public int getDays() {
    return _days;
  }

  public int getHours() {
    return _hours;
  }

  public int getMinutes() {
    return _minutes;
  }

  public int getSeconds() {
    return _seconds;
  }

  public int getMillis() {
    return _millis;
  }

  @Override
  public String toString() {
    return "CountdownValues [_years=" + _years + ", _months=" + _months + ", _days=" + _days
        + ", _hours=" + _hours + ", _minutes=" + _minutes + ", _seconds=" + _seconds + ", _millis="
        + _millis + "]";
  }
}
