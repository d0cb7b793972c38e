/*
 * Drives trip planning end to end through Robolectric. Each test starts from a MainActivity whose
 * position is simulated at Albertplatz, so that stop is expected as the departure end. A test then
 * picks an arrival by feeding a result back from the search screen, presses the request button,
 * and builds TripResultActivity from the intent that was captured. Helpers share the _main field
 * and the main looper. idle() has to follow every click or result so that posted work has run
 * before anything is asserted.
 */
package de.fendelia.android.ddtram.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.fendelia.android.ddtram.AppState;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.activities.MainActivity;
import de.fendelia.android.ddtram.activities.SearchActivity;
import de.fendelia.android.ddtram.activities.TripResultActivity;
import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.ddtram.database.StationsDatasource;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.CollectedStation;
import de.fendelia.android.ddtram.vvo.models.StationPoint;
import de.fendelia.vvo.models.TripRoute;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Trip planning as the app joins it: the chooser, its results screen and the favourites, against
 * the operator's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TripPlanningTest {

    /**
     * Stops the tests compare with intent extras and spinner items through equals; their ids have
     * to match the stops the trip server answers with.
     */
    private static final StationPoint ALBERTPLATZ = new StationPoint("Albertplatz", "Dresden", 33000263);
    private static final StationPoint BUEHLAU = new StationPoint("Bühlau Ullersdorfer Platz", "Dresden", 33000845);

    /**
     * The main screen is built fresh in setUp, and chooseArrival and requestTrip act on it.
     */
    private MainActivity _main;

    @Before
    public void setUp() throws Exception {
        // The reset runs before setupActivity, so the activity is created after the app state has
        // been cleared.
        AppState.reset();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.LOCATION_SERVICE);
        // The network provider is switched on before setupActivity, so it is already on when the
        // activity starts and the simulated position below has a provider to come from.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        _main = Robolectric.setupActivity(MainActivity.class);
        // At Albertplatz
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.0631);
        location.setLongitude(13.7464);
        // The position is simulated only after the activity exists, and idle() lets the resulting
        // lookup finish; tripResultsShowTheRoutesAndStoreTheirStops later expects Albertplatz as
        // the departure.
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    /**
     * Runs everything queued on the paused main looper; without it, callbacks posted by clicks,
     * results and replies would not yet have run when a test checks the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an arrival point through the search screen, as SearchFragment hands it back. */
    private void chooseArrival(AbstractPoint point) {
        _main.findViewById(R.id.buttonArrivalSearch).performClick();
        // The search screen is started for a result, and its intent is kept so that the reply can
        // be routed back to it.
        Intent search = shadowOf(_main).getNextStartedActivityForResult().intent;
        // This also takes the same start off the plain started-activity queue; otherwise
        // requestTrip's getNextStartedActivity would return the search intent instead of the trip
        // intent.
        shadowOf(_main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Hands the point back under SearchFragment.SEARCH_RESULT as a Parcelable extra, as if the
        // user had picked it.
        shadowOf(_main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(SearchFragment.SEARCH_RESULT,
                point));
        idle();
    }

    private Intent requestTrip() {
        _main.findViewById(R.id.buttonTripRequest).performClick();
        idle();
        // The value is null when the main screen refuses the request and starts nothing, which is
        // what missingOrSameEndsAreRefused relies on.
        return shadowOf(_main).getNextStartedActivity();
    }

    private static TripResultActivity showResults(Intent intent) {
        // Builds and sets up a new result screen from the trip intent, then idles so its route
        // request has answered before the list is read.
        TripResultActivity results = Robolectric.buildActivity(TripResultActivity.class, intent).setup().get();
        idle();
        return results;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String dialogTitle() {
        // Title of the most recent alert dialog; tests compare it with string resources to tell
        // which refusal or hint appeared.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void tripResultsShowTheRoutesAndStoreTheirStops() {
        chooseArrival(BUEHLAU);
        Intent intent = requestTrip();

        // The request carries departure, arrival, is_departure (true unless switched) and a
        // positive date in milliseconds.
        assertEquals(TripResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ALBERTPLATZ, intent.getParcelableExtra("departure"));
        assertEquals(BUEHLAU, intent.getParcelableExtra("arrival"));
        assertTrue(intent.getBooleanExtra("is_departure", false));
        assertTrue(intent.getLongExtra("date", 0) > 0);

        TripResultActivity results = showResults(intent);
        ExpandableListView list = (ExpandableListView) results.findViewById(R.id.listTripResults);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        View route = adapter.getGroupView(0, false, null, list);
        assertEquals("11", text(route, R.id.textNumber));
        assertEquals("Bühlau Ullersdorfer Platz", text(route, R.id.textDestination));
        assertEquals("Albertplatz", text(route, R.id.textStationName));
        assertEquals("0", text(route, R.id.textChanges));
        assertEquals("00:16", text(route, R.id.textDuration));
        assertEquals(1, adapter.getChildrenCount(0));
        View ride = adapter.getChildView(0, 0, true, null, list);
        assertEquals("Albertplatz", text(ride, R.id.textDepartureStation));
        assertEquals("Bühlau Ullersdorfer Platz", text(ride, R.id.textArrivalStation));
        // With routes present, the empty-result layer stays hidden.
        assertEquals(View.GONE, results.findViewById(R.id.layerEmptyResult).getVisibility());

        // Turned while the routes are loading, and once more when they are shown, the screen lists
        // them, and a tap on a ride asks for the map, one on a reminder for the calendar.
        Runnable answer = AppState.holdTasks();
        ActivityController<TripResultActivity> turned = Robolectric.buildActivity(TripResultActivity.class, intent)
                .setup();
        turned.recreate();
        answer.run();
        idle();
        list = (ExpandableListView) turned.get().findViewById(R.id.listTripResults);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // The second recreation happens with routes already shown; only idle() follows, and the
        // list must still be usable.
        turned.recreate();
        idle();
        list = (ExpandableListView) turned.get().findViewById(R.id.listTripResults);
        list.expandGroup(0);
        // After group 0 is expanded, flat position 1 is that group's first child, the ride; with
        // no maps app installed, the maps alert appears instead.
        list.performItemClick(null, 1, 0);
        assertEquals(turned.get().getString(R.string.alertMapsNotInstalledTitle), dialogTitle());
        // The reminder button is pressed only after the donor flag is set, so the calendar alert
        // is reached rather than a pro-feature refusal.
        GoogleBilling.getInstance(_main).setDonate(true);
        list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.buttonReminder).performClick();
        assertEquals(turned.get().getString(R.string.alert_calendar_not_installed_title), dialogTitle());

        // The stations database is opened through the first result screen's context and must be
        // closed after reading.
        StationsDatasource stations = new StationsDatasource(results);
        stations.open();
        // The stop searched for is neither end of the trip, so it can only have been collected
        // from the route's stops.
        List<CollectedStation> stored = stations.getSuggestions("Waldschlößchen");
        // The new stops are collected once.
        assertFalse(stations.getCollectedStations(true).isEmpty());
        assertTrue(stations.getCollectedStations(false).isEmpty());
        stations.close();
        // Exactly one suggestion, although routes were loaded by the first result screen and again
        // by the recreated one.
        assertEquals(1, stored.size());
    }

    @Test
    public void aTripWithoutRouteShowsTheEmptyResult() {
        // No route links Pillnitz Fähre with Albertplatz, so the empty layer shows; the intent
        // sets only the two ends, with no date or is_departure extra.
        TripResultActivity results = showResults(new Intent(RuntimeEnvironment.getApplication(),
                TripResultActivity.class).putExtra("departure", new StationPoint("Pillnitz Fähre", "Dresden", 33000401))
                .putExtra("arrival", ALBERTPLATZ));

        assertEquals(View.VISIBLE, results.findViewById(R.id.layerEmptyResult).getVisibility());
    }

    @Test
    public void missingOrSameEndsAreRefused() {
        // With no arrival chosen, nothing starts and the missing-end alert shows.
        assertEquals(null, requestTrip());
        assertEquals(_main.getString(R.string.alertMissingStartOrEndTitle), dialogTitle());

        // Albertplatz is also the located departure, so the equal-ends alert shows instead.
        chooseArrival(ALBERTPLATZ);
        assertEquals(null, requestTrip());
        assertEquals(_main.getString(R.string.alertStartAndEndPointEqualTitle), dialogTitle());
    }

    @Test
    public void earlierAndLaterTripsAreForDonors() {
        chooseArrival(BUEHLAU);
        TripResultActivity results = showResults(requestTrip());
        ExpandableListView list = (ExpandableListView) results.findViewById(R.id.listTripResults);

        // Without the donor flag, the later menu item only shows the pro-feature alert, and the
        // three routes stay.
        shadowOf(results).clickMenuItem(R.id.menu_later);
        assertEquals(results.getString(R.string.alertProFeatureOnlyTitle), dialogTitle());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        GoogleBilling.getInstance(results).setDonate(true);
        // The last route's departure is read before asking, so the new page can be compared with
        // it.
        Calendar lastShown = departure(list, 2);
        shadowOf(results).clickMenuItem(R.id.menu_later);
        idle();
        // The answer replaces the routes shown.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // The later page starts after the last departure shown before it.
        assertTrue(departure(list, 0).after(lastShown));

        // Read from the later page, so the earlier page is compared with that page, not with the
        // first answer.
        Calendar firstShown = departure(list, 0);
        shadowOf(results).clickMenuItem(R.id.menu_earlier);
        idle();
        assertTrue(departure(list, 2).before(firstShown));
    }

    private static Calendar departure(ExpandableListView list, int group) {
        // The adapter's groups are TripRoute objects; this reads the first ride's start departure.
        return ((TripRoute) list.getExpandableListAdapter().getGroup(group)).getRoute().getFirst().getStartStop()
                .getDepartureTime();
    }

    @Test
    public void aTripSearchMakesFavouritesThatComeFirstNextTime() throws Exception {
        chooseArrival(BUEHLAU);
        // A trip request stores both ends as favourites; the intent itself is not needed here.
        requestTrip();

        AppState.reset();
        // With the state reset and the location preference off, the new main screen fills the ends
        // from favourites rather than from the position.
        PreferenceManager.getDefaultSharedPreferences(_main).edit().putBoolean("use_location", false).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();

        Spinner departure = (Spinner) main.findViewById(R.id.spinnerDeparture);
        Spinner arrival = (Spinner) main.findViewById(R.id.spinnerFavorites);
        assertEquals(View.VISIBLE, departure.getVisibility());
        assertEquals(ALBERTPLATZ, departure.getAdapter().getItem(0));
        // Albertplatz heads the departure spinner's two entries, and the arrival spinner
        // preselects Bühlau.
        assertEquals(2, departure.getAdapter().getCount());
        assertEquals(View.VISIBLE, arrival.getVisibility());
        assertEquals(BUEHLAU, arrival.getSelectedItem());
    }

    @Test
    public void dateTimeAndArrivalSearchGoIntoTheRequest() {
        chooseArrival(BUEHLAU);

        shadowOf(_main).clickMenuItem(R.id.menu_time);
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(7, 45);
        // Confirming through the positive button applies 7:45 as the request time.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(_main).clickMenuItem(R.id.menu_date);
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The month is passed as the zero-based Calendar constant.
        date.updateDate(2030, Calendar.MARCH, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // startsWith leaves room for whatever the label shows after the time.
        assertTrue(((TextView) _main.findViewById(R.id.textViewDepartureTime)).getText().toString().startsWith("7:45"));

        // The arrival-time switch is a donor feature: it is first refused with the alert and the
        // arrival label stays invisible, then allowed once the flag is set.
        shadowOf(_main).clickMenuItem(R.id.menu_switch_time);
        assertEquals(_main.getString(R.string.alertProFeatureOnlyTitle), dialogTitle());
        assertEquals(View.INVISIBLE, _main.findViewById(R.id.textViewArrivalTime).getVisibility());
        GoogleBilling.getInstance(_main).setDonate(true);
        shadowOf(_main).clickMenuItem(R.id.menu_switch_time);
        assertEquals(View.VISIBLE, _main.findViewById(R.id.textViewArrivalTime).getVisibility());

        Intent intent = requestTrip();
        // The switch makes it an arrival search, and the date extra carries the chosen day and
        // time, read back in the default time zone.
        assertFalse(intent.getBooleanExtra("is_departure", true));
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(intent.getLongExtra("date", 0));
        assertEquals(2030, sent.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, sent.get(Calendar.MONTH));
        assertEquals(4, sent.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, sent.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, sent.get(Calendar.MINUTE));
    }
}
