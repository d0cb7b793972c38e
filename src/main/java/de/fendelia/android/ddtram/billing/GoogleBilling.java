package de.fendelia.android.ddtram.billing;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import de.fendelia.android.ddtram.DDTramBackupAgent;

/**
 * Keeps whether the user has donated, in the preferences that DDTramBackupAgent backs up. It is
 * false until a finished purchase sets it.
 */
public class GoogleBilling {

    private static final String KEY_DONATE = "donate";

    private static GoogleBilling _me;

    private SharedPreferences _preferences;
    private BackupManager _backupManager;

    private GoogleBilling() {
    }

    public static GoogleBilling getInstance(Context context) {
        if (_me == null) {
            _me = new GoogleBilling();
        }
        _me._preferences = context.getSharedPreferences(DDTramBackupAgent.PREFS, Context.MODE_PRIVATE);
        _me._backupManager = new BackupManager(context);
        return _me;
    }

    public boolean isDonate() {
        return _preferences.getBoolean(KEY_DONATE, false);
    }

    public void setDonate(boolean donate) {
        _preferences.edit().putBoolean(KEY_DONATE, donate).commit();
        _backupManager.dataChanged();
    }
}
