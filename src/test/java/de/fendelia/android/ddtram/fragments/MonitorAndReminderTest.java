/*
 * Robolectric tests of the departure monitor, from the main screen's monitor button through
 * MonitorActivity's list. They cover its direction filter, refresh, recreation and load-more row,
 * and reminders set from departures and from trip routes, up to the alarm and the notification the
 * receiver posts. Helpers build MonitorActivity with "id" and "date" extras and drain the main
 * looper, so departures loaded asynchronously are in the list before any assertion. Each paid
 * feature is tried first without donating, expecting the pro-feature alert, then again after the
 * billing singleton's donate flag is set.
 */
package de.fendelia.android.ddtram.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.fendelia.android.ddtram.AppState;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.activities.MainActivity;
import de.fendelia.android.ddtram.activities.MonitorActivity;
import de.fendelia.android.ddtram.activities.TripResultActivity;
import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.ddtram.reminder.ReminderBroadcastReceiver;
import de.fendelia.android.ddtram.vvo.models.StationPoint;
import de.fendelia.vvo.models.DepartureItem;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The departure monitor and reminders as the app joins them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorAndReminderTest {

    /**
     * Station id for every monitor request here and for the station picked on the main screen.
     */
    private static final long ALBERTPLATZ = 33000263;

    private Context _context;

    @Before
    public void setUp() throws Exception {
        // Reset before each test, so no loaded departures or pending tasks carry over from the
        // previous one.
        AppState.reset();
        _context = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds and fully sets up MonitorActivity with the extras the main screen sends: "id" is the
     * station and "date" is in epoch milliseconds. It then idles so that the first departures have
     * arrived.
     */
    private ActivityController<MonitorActivity> monitor(long id, Calendar date) {
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class,
                new Intent(_context, MonitorActivity.class).putExtra("id", id).putExtra("date", date.getTimeInMillis()))
                .setup();
        idle();
        return controller;
    }

    private static ListView list(MonitorActivity activity) {
        return (ListView) activity.findViewById(R.id.listDepartureResult);
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Now plus the given hours, so that departures, and reminders ten minutes before them, lie in
     * the future.
     */
    private static Calendar inHours(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c;
    }

    @Test
    public void theMonitorButtonOpensTheDeparturesOfTheChosenStation() {
        // Location off, so the main screen does not wait for a fix and the departure comes from
        // the search pick.
        PreferenceManager.getDefaultSharedPreferences(_context).edit().putBoolean("use_location", false).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonSearchDeparture).performClick();
        // The search launch is queued both for result and as a plain start. Both are popped so
        // that the later getNextStartedActivity returns the monitor intent.
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(search, android.app.Activity.RESULT_OK, new Intent().putExtra(
                SearchFragment.SEARCH_RESULT, new StationPoint("Albertplatz", "Dresden", ALBERTPLATZ)));
        idle();
        main.findViewById(R.id.buttonDepartureMonitor).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ALBERTPLATZ, intent.getLongExtra("id", 0));

        // Built from the intent the button really started, so the extras it carries are what the
        // monitor is tested with.
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
        idle();
        ListAdapter departures = list(monitor).getAdapter();
        // Eleven rows: ten departures and one trailing row that is not a departure and that the
        // load-more test taps.
        assertEquals(11, departures.getCount());
        DepartureItem first = (DepartureItem) departures.getItem(0);
        // The first departure may lie up to 60000 ms, one minute, before the requested date, but
        // no earlier.
        assertTrue(first.getDate().getTimeInMillis() >= intent.getLongExtra("date", 0) - 60000);
        // A null convertView makes the adapter inflate a fresh row, whose texts are then checked
        // against the item.
        View row = departures.getView(0, null, list(monitor));
        assertEquals(first.getVehicleName(), ((TextView) row.findViewById(R.id.textNumber)).getText().toString());
        assertEquals(first.getVehicleDirection(), ((TextView) row.findViewById(R.id.textTarget)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.textArrivalTime)).getText().toString().endsWith(
                monitor.getString(R.string.monitorOclock)));
        assertTrue(((TextView) row.findViewById(R.id.textArrivalMinutes)).getText().length() > 0);
    }

    @Test
    public void directionsFilterRefreshReloadsAndTheListSurvivesATurn() throws Exception {
        ActivityController<MonitorActivity> controller = monitor(ALBERTPLATZ, inHours(2));
        MonitorActivity monitor = controller.get();
        ActionBar bar = monitor.getSupportActionBar();
        // Directions are offered through the action bar's list navigation, with at least four
        // entries.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertTrue(bar.getNavigationItemCount() >= 4);

        MonitorFragment fragment = (MonitorFragment) monitor.getSupportFragmentManager().getFragments().get(0);
        // Entry 1 keeps one direction only. Every row but the trailing one shares the first row's
        // direction, and there are fewer than eleven rows. Entry 0 brings all eleven back in the
        // same adapter object, so filtering happens in place.
        fragment.onNavigationItemSelected(1, 1);
        ListAdapter departures = list(monitor).getAdapter();
        for (int i = 0; i < departures.getCount() - 1; i++) {
            assertEquals(((DepartureItem) departures.getItem(0)).getVehicleDirection(),
                    ((DepartureItem) departures.getItem(i)).getVehicleDirection());
        }
        assertTrue(departures.getCount() < 11);
        fragment.onNavigationItemSelected(0, 0);
        assertEquals(11, departures.getCount());

        // A refresh installs a new adapter, again with eleven rows.
        shadowOf(monitor).clickMenuItem(R.id.menu_refresh);
        idle();
        assertTrue(list(monitor).getAdapter() != departures);
        assertEquals(11, list(monitor).getAdapter().getCount());

        departures = list(monitor).getAdapter();
        // After recreation the new activity shows the very same adapter instance, not a reload.
        controller.recreate();
        idle();
        assertTrue(list(controller.get()).getAdapter() == departures);

        // Turned while the first departures are loading, the new screen shows them once.
        AppState.reset();
        // The returned Runnable releases the held request. Running it only after recreate makes
        // the answer arrive after the turn, and the new screen must hide its loading layer and
        // show eleven rows, not twice as many.
        Runnable answer = AppState.holdTasks();
        controller = Robolectric.buildActivity(MonitorActivity.class, controller.get().getIntent()).setup();
        controller.recreate();
        answer.run();
        idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.loadingLayer).getVisibility());
        assertEquals(11, list(controller.get()).getAdapter().getCount());

        AppState.reset();
        // Station id 1 is expected to be answered with the unexpected-content alert.
        monitor(1, inHours(0));
        assertEquals(_context.getString(R.string.vvo_request_unexpected_content_title), dialogTitle());
    }

    @Test
    public void loadMoreIsForDonorsAndAppendsTheFollowingDepartures() {
        MonitorActivity monitor = monitor(ALBERTPLATZ, inHours(2)).get();
        ListView list = list(monitor);
        // Measure and layout give the ListView real child views; the 2000-pixel height fits all
        // rows, so getChildAt can reach the last one later.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        // Index of the trailing load-more row, the last one in the adapter.
        int more = list.getAdapter().getCount() - 1;

        // Without donating, the tap only raises the pro-feature alert and the row count stays
        // eleven.
        list.performItemClick(list.getAdapter().getView(more, null, list), more, more);
        assertEquals(monitor.getString(R.string.alertProFeatureOnlyTitle), dialogTitle());
        assertEquals(11, list.getAdapter().getCount());

        GoogleBilling.getInstance(monitor).setDonate(true);
        Calendar last = ((DepartureItem) list.getAdapter().getItem(more - 1)).getDate();
        // As a donor, the same tap appends ten departures (21 rows). The first new one lies
        // strictly after the previous last departure.
        list.performItemClick(list.getChildAt(more), more, more);
        idle();
        assertEquals(21, list.getAdapter().getCount());
        assertTrue(((DepartureItem) list.getAdapter().getItem(more)).getDate().after(last));
    }

    @Test
    public void aDonorsTapOnADepartureSetsAReminderThatPostsTheNotification() {
        // Three hours ahead, so that a reminder ten minutes before the departure is still in the
        // future.
        ListView list = list(monitor(ALBERTPLATZ, inHours(3)).get());
        list.performItemClick(null, 0, 0);
        assertEquals(_context.getString(R.string.alertProFeatureOnlyTitle), dialogTitle());

        GoogleBilling.getInstance(_context).setDonate(true);
        // Vibration off and a ringtone URI, both checked on the posted notification at the end.
        PreferenceManager.getDefaultSharedPreferences(_context).edit().putBoolean("use_vibration", false)
                .putString("ringtone_reminder", "content://media/internal/audio/media/7").commit();
        DepartureItem departure = (DepartureItem) list.getAdapter().getItem(0);

        // Accepting the picker's preset schedules the alarm 10 * 60000 ms, ten minutes, before the
        // departure, and a confirming toast appears.
        list.performItemClick(null, 0, 0);
        TimePickerDialog lead = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(_context.getString(R.string.reminder_setup_time_title), shadowOf(lead).getTitle().toString());
        lead.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Reminder set for \\d.*"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) _context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(departure.getDate().getTimeInMillis() - 10 * 60000, alarm.getTriggerAtMs());

        list.performItemClick(null, 0, 0);
        lead = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A picker time of 23:00 is refused with the setup-error toast, and the earlier alarm
        // stays the only one.
        lead.updateTime(23, 0);
        lead.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(_context.getString(R.string.reminder_toast_setup_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // A reminder for a departure the other way replaces the first one, with its own texts.
        int other = 1;
        // Advances from index 1 to the first row whose direction differs from the first
        // departure's.
        while (departure.getVehicleDirection().equals(((DepartureItem) list.getAdapter().getItem(other)).getVehicleDirection())) {
            other++;
        }
        departure = (DepartureItem) list.getAdapter().getItem(other);
        list.performItemClick(null, other, other);
        ((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Still one alarm: the reminder for the other departure replaced the first instead of
        // adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarm = alarms.peekNextScheduledAlarm();

        // The saved intent of the alarm's PendingIntent is handed directly to a new receiver, as
        // the alarm would deliver it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new ReminderBroadcastReceiver().onReceive(_context, fired);
        // The receiver posts the reminder under notification id 1.
        Notification notification = shadowOf((NotificationManager) _context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(1);
        // A tap on the notification opens the app.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent()
                .getClassName());
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(departure.getVehicleName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(departure.getVehicleDirection(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // No vibration pattern because use_vibration is false; the sound is the stored ringtone
        // URI.
        assertNull(notification.vibrate);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), notification.sound);
    }

    @Test
    public void tripRemindersGoToTheCalendarOrThePicker() {
        // A trip result screen for two stations three hours ahead, built directly from the extras
        // it reads.
        TripResultActivity results = Robolectric.buildActivity(TripResultActivity.class,
                new Intent(_context, TripResultActivity.class)
                        .putExtra("departure", new StationPoint("Albertplatz", "Dresden", ALBERTPLATZ))
                        .putExtra("arrival", new StationPoint("Bühlau Ullersdorfer Platz", "Dresden", 33000845))
                        .putExtra("date", inHours(3).getTimeInMillis())).setup().get();
        idle();
        TripresultFragment fragment = (TripresultFragment) results.getSupportFragmentManager().getFragments().get(0);
        ExpandableListView list = (ExpandableListView) results.findViewById(R.id.listTripResults);
        // A null convertView builds a fresh row for route 0 so its reminder button can be clicked.
        View route = list.getExpandableListAdapter().getGroupView(0, false, null, list);

        route.findViewById(R.id.buttonReminder).performClick();
        assertEquals(results.getString(R.string.alertProFeatureOnlyTitle), dialogTitle());

        GoogleBilling.getInstance(results).setDonate(true);
        // Calls the fragment directly. No app resolves the calendar edit intent yet, so the
        // calendar-not-installed alert appears.
        fragment.onReminderClick(0);
        assertEquals(results.getString(R.string.alert_calendar_not_installed_title), dialogTitle());

        // A ResolveInfo registered for ACTION_EDIT with the event MIME type makes the package
        // manager report a calendar app, so the next tap starts that intent.
        Intent edit = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event");
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "calendar";
        calendar.activityInfo.name = "calendar.Edit";
        shadowOf(results.getPackageManager()).addResolveInfoForIntent(edit, calendar);
        route.findViewById(R.id.buttonReminder).performClick();
        Intent event = shadowOf(results).getNextStartedActivity();
        Calendar start = ((de.fendelia.vvo.models.TripRoute) list.getExpandableListAdapter().getGroup(0)).getRoute()
                .getFirst().getStartStop().getDepartureTime();
        // beginTime is the first leg's departure time. endTime lies (end - begin) / 60000 = 16
        // minutes later for this route.
        assertEquals(start.getTimeInMillis(), event.getLongExtra("beginTime", 0));
        assertEquals(16, (event.getLongExtra("endTime", 0) - start.getTimeInMillis()) / 60000);

        // With use_calendar false the button opens the time picker instead. Accepting it schedules
        // an alarm ten minutes before the route starts.
        PreferenceManager.getDefaultSharedPreferences(results).edit().putBoolean("use_calendar", false).commit();
        route.findViewById(R.id.buttonReminder).performClick();
        TimePickerDialog lead = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        lead.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(start.getTimeInMillis() - 10 * 60000, shadowOf((AlarmManager) results.getSystemService(
                Context.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs());
    }
}
