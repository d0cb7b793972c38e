/*
 * Robolectric tests of the trip chooser on the main screen. A simulated network-provider fix fills
 * the departure spinner. A missing network, a disabled provider or a failed close-station request
 * each raise their own alert. Stored favourites decide whether the departure-monitor button starts
 * anything. AppState is reset in setUp and again before every further MainActivity is built, so
 * one activity's state does not carry into the next. The helper fix feeds locations through the
 * shadow LocationManager and drains the main looper, so the callbacks have run before anything is
 * asserted.
 */
package de.fendelia.android.ddtram.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import de.fendelia.android.ddtram.AppState;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.activities.MainActivity;
import de.fendelia.android.ddtram.database.FavoritesDatasource;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;
import de.fendelia.android.ddtram.vvo.models.StationPoint;
import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.android.ddtram.asynctasks.IVVOTaskListener;
import de.fendelia.vvo.exceptions.UnexpectedContentException;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseTripFragmentTest {

    /**
     * The Robolectric application's LocationManager. setUp and fix act on it, and so does the
     * provider-disabled case, so the activities built afterwards see the same provider state.
     */
    private LocationManager _locationManager;

    @Before
    public void setUp() throws Exception {
        // Clears the app-wide state before each test, so every activity built here starts without
        // data left by an earlier test.
        AppState.reset();
        _locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.LOCATION_SERVICE);
        // Enabled by default so that setupActivity does not raise the provider-disabled alert; the
        // second test switches it off on purpose.
        shadowOf(_locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Pushes one location through the shadow, then idles the main looper. Without the idle, the
     * listeners posted to the looper would not yet have filled the spinner when the test asserts.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(_locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Title of an alert as its shadow recorded it; the tests compare it with string resources to
     * tell which alert came last.
     */
    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void aLocationFixFillsTheDepartureSpinnerWithCloseStations() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first entry's subtitle is its distance from the fix, expected to be "0 m" here, and
        // the second entry is a different station.
        fix(51.0631, 13.7464);

        Spinner departure = (Spinner) activity.findViewById(R.id.spinnerDeparture);
        assertEquals(View.VISIBLE, departure.getVisibility());
        // The progress layer must be gone again, which shows that loading finished rather than
        // stalled.
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayer).getVisibility());
        AbstractPoint first = (AbstractPoint) departure.getAdapter().getItem(0);
        assertEquals("Albertplatz", first.getTitle());
        assertEquals("0 m", first.getSubtitle());
        assertEquals("Bahnhof Neustadt", ((AbstractPoint) departure.getAdapter().getItem(1)).getTitle());
        // With a station in the spinner the monitor button is enabled.
        assertTrue(activity.findViewById(R.id.buttonDepartureMonitor).isEnabled());
    }

    @Test
    public void withoutNetworkOrProviderOrAnswerADialogTellsWhy() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the fix end in the network-unavailable alert and the
        // no-location text instead of a station request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fix(51.0631, 13.7464);
        assertEquals(activity.getString(R.string.alertBoxNetworkUnavailableTitle), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoLocationAvaliable).getVisibility());

        // Second phase. State is reset and the provider disabled before a fresh activity is built,
        // so its alert appears during setup, without any fix.
        AppState.reset();
        shadowOf(_locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.alertBoxLocationProviderDisabledTitle), title(ShadowAlertDialog.getLatestAlertDialog()));

        // The close station request fails: its listener shows the error and hides the spinner.
        Field listener = ChooseTripFragment.class.getDeclaredField("_closeStationRequestListener");
        // The field is private, so it is made accessible. Calling the listener directly runs the
        // fragment's error path without a request having to fail.
        listener.setAccessible(true);
        ChooseTripFragment fragment = (ChooseTripFragment) activity.getSupportFragmentManager().findFragmentById(
                R.id.fragmentChooseTrip);
        ((IVVOTaskListener) listener.get(fragment)).onError(VVORequestErrorCode.UNEXPECTED_CONTENT, "",
                new UnexpectedContentException("<html/>"));
        // UNEXPECTED_CONTENT maps to the unexpected-content title. The departure spinner is gone
        // and the no-location text is shown instead.
        assertEquals(activity.getString(R.string.vvo_request_unexpected_content_title), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(View.GONE, activity.findViewById(R.id.spinnerDeparture).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoLocationAvaliable).getVisibility());
    }

    /** Selects the departure spinner's entry and taps the monitor button; returns what it started. */
    private static Intent monitorOf(MainActivity activity, int position) {
        Spinner departure = (Spinner) activity.findViewById(R.id.spinnerDeparture);
        // The looper is idled after the selection so the selection listener has run before the
        // click. The result is null when the click started nothing.
        departure.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonDepartureMonitor).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theMonitorButtonFollowsTheChosenDeparture() throws Exception {
        // Location is off and contacts are on, so the spinner is filled from favourites and
        // contacts, not from a fix. commit writes synchronously, before setupActivity reads the
        // settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_location", false).putBoolean("use_contacts", true).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With no favourites stored, a click on the monitor button starts nothing.
        activity.findViewById(R.id.buttonDepartureMonitor).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Stores a contact and a station as favourites, then resets AppState and rebuilds the
        // activity so it reads them from the database.
        FavoritesDatasource favourites = new FavoritesDatasource(activity);
        favourites.open();
        favourites.addFavoritePoint(new ContactPoint(1, "Anna", "Bautzner Straße 100, 01099 Dresden", 13.772, 51.064));
        favourites.addFavoritePoint(new StationPoint("Postplatz", "Dresden", 33000007));
        favourites.close();
        AppState.reset();
        activity = Robolectric.setupActivity(MainActivity.class);
        // Choosing the entry at position 0 starts no monitor and disables the button. Position 1
        // starts the monitor with the station's id in "id" and enables the button again.
        assertNull(monitorOf(activity, 0));
        assertFalse(activity.findViewById(R.id.buttonDepartureMonitor).isEnabled());
        assertEquals(33000007, monitorOf(activity, 1).getLongExtra("id", 0));
        assertTrue(activity.findViewById(R.id.buttonDepartureMonitor).isEnabled());

        // Without contacts the spinner leaves Anna out, and its entries are still the ones chosen.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("use_contacts", false).commit();
        // Opens the search for a result and answers RESULT_OK with a picked station, the way the
        // host returns a search pick.
        activity.findViewById(R.id.buttonSearchDeparture).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(SearchFragment.SEARCH_RESULT, new StationPoint("Albertplatz", "Dresden", 33000263)));
        // The launch is queued both as a plain start and as a start for result. Popping the plain
        // one here makes monitorOf's getNextStartedActivity return the monitor intent.
        shadowOf(activity).getNextStartedActivity();
        // Two entries: the picked station first, the station favourite second, which monitorOf
        // then chooses by its position.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerDeparture)).getAdapter().getCount());
        assertEquals(33000007, monitorOf(activity, 1).getLongExtra("id", 0));
    }
}
