/*
 * Android bound service that filters a list of points by a text hint. onStartCommand creates an
 * empty searchable list, onBind hands out a binder whose getService returns this instance, and
 * getSuggestions refills one shared result list while holding the instance lock. getSuggestions
 * needs onStartCommand to have run first, because the searchable list is only created there.
 */
package de.fendelia.android.ddtram.search;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.fendelia.android.ddtram.vvo.models.AbstractPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DDTramSearchService extends Service {
  private static final String TAG = DDTramSearchService.class.getSimpleName();

  private final IBinder _binder = new DDTramSearchBinder();

  private List<AbstractPoint> _searchablePoints;
  private List<AbstractPoint> _currentChoice = new ArrayList<AbstractPoint>();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.e(TAG, "start service");

    _searchablePoints = new ArrayList<AbstractPoint>();

    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return _binder;
  }

  /**
   * Matches by case-sensitive contains on each title, so an empty hint matches every point. The
   * same list object is returned on every call, and the next call clears and refills it.
   */
  public synchronized List<AbstractPoint> getSuggestions(String hint) {
    Iterator<AbstractPoint> itAllPoints = _searchablePoints.iterator();
    _currentChoice.clear();

    while (itAllPoints.hasNext()) {
      AbstractPoint point = itAllPoints.next();

      if (point.getTitle().contains(hint))
        _currentChoice.add(point);
    }

    return _currentChoice;
  }

  public class DDTramSearchBinder extends Binder {
    DDTramSearchService getService() {
      return DDTramSearchService.this;
    }
  }
}
