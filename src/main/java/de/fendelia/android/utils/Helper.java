/*
 * Network helpers. isOnline asks the system connectivity service for the active network and
 * reports true while it is connected or connecting. showInternetConnectionDialog shows an alert
 * with the network-unavailable title and message and a single OK button.
 */
package de.fendelia.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.fendelia.android.ddtram.R;

public class Helper {
  private static final String TAG = Helper.class.getSimpleName();

  public static boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();

    // No active network gives null, which counts as offline.
    return (netInfo != null && netInfo.isConnectedOrConnecting());
  }

  public static void showInternetConnectionDialog(Context context) {
    // Passing null means the OK button only closes the dialog.
    showInternetConnectionDialog(context, null);
  }

  public static void showInternetConnectionDialog(Context context,
      final DialogInterface.OnClickListener listener) {
    AlertDialog.Builder alert = new AlertDialog.Builder(context);

    alert.setTitle(R.string.alertBoxNetworkUnavailableTitle);
    alert.setMessage(R.string.alertBoxNetworkUnavailableMessage);

    alert.setNeutralButton(android.R.string.ok, listener);
    alert.show();
  }
}
