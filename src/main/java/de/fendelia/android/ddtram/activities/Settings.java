/*
 * Preference screen built from the settings XML. It shows the app version and resets the
 * favourites statistics when its preference is clicked. It reports RESULT_OK to the caller only if
 * the GPS or location preference changed while the screen was open, and RESULT_CANCELED otherwise.
 */
package de.fendelia.android.ddtram.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.database.FavoritesDatasource;
import de.fendelia.android.debug.Debug;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        try {
            // Show current version code and name, bind reset stat preference to listener.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            EditTextPreference version = (EditTextPreference) findPreference(getString(R.string.settings_key_app_version));
            // The summary reads as the version name followed by the version code in brackets, for
            // example name 2.1 with code 21 gives 2.1(21).
            version.setSummary(pInfo.versionName + "(" + pInfo.versionCode + ")");

            Preference reset = findPreference(getString(R.string.settings_key_reset_stats));
            reset.setOnPreferenceClickListener(this);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the reset preference also gets no click listener, since
            // that binding sits inside the same try block.
            Debug.e("Could not find own package (unlikely to happen)", e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Cancelled is the default result; a later change to a tracked key overrides it through
        // the change listener.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared ignoring case; any other preference change leaves the result as it is.
        if (key.equalsIgnoreCase(getString(R.string.settings_key_use_gps))
            || key.equalsIgnoreCase(getString(R.string.settings_key_use_location))) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.settings_key_reset_stats))) {
            // The datasource is opened only for the reset and closed right after it. The method
            // returns true for every preference, which marks each click as handled.
            FavoritesDatasource ds = new FavoritesDatasource(this);

            ds.open();
            ds.resetFavourites();
            ds.close();
            Toast.makeText(this, R.string.settings_toast_stat_reset, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
