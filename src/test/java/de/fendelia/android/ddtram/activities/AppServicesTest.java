package de.fendelia.android.ddtram.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import de.fendelia.android.ddtram.AdMobHelper;
import de.fendelia.android.ddtram.AppState;
import de.fendelia.android.ddtram.DDTramBackupAgent;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.asynctasks.AsyncVVORequestTask;
import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.ddtram.billing.IabHelper;
import de.fendelia.android.ddtram.database.FavoritesDatasource;
import de.fendelia.android.ddtram.search.DDTramSearchService;
import de.fendelia.android.ddtram.vvo.models.StationPoint;

import java.lang.reflect.Field;
import java.net.ProxySelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Disturbances, settings, donation and ads, backup agent and search service, as the app and its
 * manifest join them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    private Context _context;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        _context = RuntimeEnvironment.getApplication();
    }

    @After
    public void unpaid() {
        IabHelper.setTestPurchase(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void disturbancesListTheFeedAndATapOpensTheLink() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(_context,
                DisturbanceActivity.class);
        DisturbanceActivity activity = Robolectric.buildActivity(DisturbanceActivity.class, launcher).setup().get();
        idle();

        ListView list = (ListView) activity.findViewById(R.id.listViewDisturbances);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Fähre Pillnitz: Hochwasser",
                ((TextView) row.findViewById(R.id.textViewDisturbanceTitle)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.vvo-online.de/de/fahrplan/aktuelle-meldungen/faehre-pillnitz"), view.getData());

        // Offline the user is told why and the screen is left.
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(AppState.OFFLINE);
        try {
            activity = Robolectric.buildActivity(DisturbanceActivity.class, launcher).setup().get();
            idle();
        } finally {
            ProxySelector.setDefault(online);
        }
        assertEquals(activity.getString(R.string.vvo_request_connect_timeout_title), dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowTheVersionResetStatsAndReportLocationChanges() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(_context).edit().putBoolean("use_location", false).commit();
        FavoritesDatasource favourites = new FavoritesDatasource(_context);
        favourites.open();
        favourites.addFavoritePoint(new StationPoint("Postplatz", "Dresden", 33000007));
        favourites.close();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();

        assertEquals("1.4.0(14)", settings.findPreference("app_version").getSummary().toString());

        Preference reset = settings.findPreference("reset_stats");
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        assertEquals(settings.getString(R.string.settings_toast_stat_reset), ShadowToast.getTextOfLatestToast());
        favourites.open();
        assertTrue(favourites.getFavoritePoints().isEmpty());
        favourites.close();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("use_location", true).commit();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        // Location on: the chooser looks for the location again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressLayer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.spinnerDeparture).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("use_location", false).commit();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.findViewById(R.id.progressLayer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.spinnerDeparture).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("timeout_connection", "1500")
                .putString("timeout_socket", "2500").commit();
        AsyncVVORequestTask task = new AsyncVVORequestTask(settings, null);
        assertEquals(1500L, field(task, "_connectTimeout"));
        assertEquals(2500L, field(task, "_socketTimeout"));
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static int ads(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.commercialLayer)).getChildCount();
    }

    @Test
    public void aPaidDonationWithTheRightPayloadMakesADonorWithoutAds() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, ads(main));
        BuyDonateActivity buy = Robolectric.setupActivity(BuyDonateActivity.class);

        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        buy.findViewById(R.id.buttonBuyDonate).performClick();
        assertEquals(buy.getString(R.string.alertBoxNetworkUnavailableTitle), dialogTitle());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        buy.findViewById(R.id.buttonBuyDonate).performClick();
        assertFalse(GoogleBilling.getInstance(buy).isDonate());

        IabHelper.setTestPurchase("another payload");
        buy.findViewById(R.id.buttonBuyDonate).performClick();
        assertFalse(GoogleBilling.getInstance(buy).isDonate());
        BackupManager backup = new BackupManager(_context);
        assertFalse(shadowOf(backup).isDataChanged());
        AdMobHelper.showCommercials(main);
        assertEquals(1, ads(main));

        IabHelper.setTestPurchase("YOUR_DEVELOPER_PAYLOAD");
        buy.findViewById(R.id.buttonBuyDonate).performClick();
        assertTrue(GoogleBilling.getInstance(buy).isDonate());
        AdMobHelper.showCommercials(main);
        assertEquals(0, ads(main));
        // The flag lives in the preferences that the backup agent backs up, and a backup is asked for.
        assertTrue(_context.getSharedPreferences(DDTramBackupAgent.PREFS, Context.MODE_PRIVATE).getAll()
                .containsValue(Boolean.TRUE));
        assertTrue(shadowOf(backup).isDataChanged());
    }

    @Test
    public void theManifestRegistersTheBackupAgentAndTheSearchService() throws Exception {
        ApplicationInfo application = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), 0);
        assertEquals(DDTramBackupAgent.class.getName(), application.backupAgentName);
        ServiceInfo service = _context.getPackageManager().getServiceInfo(new android.content.ComponentName(_context,
                DDTramSearchService.class), 0);
        assertEquals(DDTramSearchService.class.getName(), service.name);

        DDTramSearchService search = Robolectric.buildService(DDTramSearchService.class).create().startCommand(0, 1)
                .get();
        assertTrue(search.onBind(new Intent(_context, DDTramSearchService.class)) instanceof
                DDTramSearchService.DDTramSearchBinder);
        assertTrue(search.getSuggestions("Post").isEmpty());
    }
}
