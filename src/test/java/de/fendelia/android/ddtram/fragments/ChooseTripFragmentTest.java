package de.fendelia.android.ddtram.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import de.fendelia.android.ddtram.AppState;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.activities.MainActivity;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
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

    private LocationManager _locationManager;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        _locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                Context.LOCATION_SERVICE);
        shadowOf(_locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(_locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void aLocationFixFillsTheDepartureSpinnerWithCloseStations() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        fix(51.0631, 13.7464);

        Spinner departure = (Spinner) activity.findViewById(R.id.spinnerDeparture);
        assertEquals(View.VISIBLE, departure.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayer).getVisibility());
        AbstractPoint first = (AbstractPoint) departure.getAdapter().getItem(0);
        assertEquals("Albertplatz", first.getTitle());
        assertEquals("0 m", first.getSubtitle());
        assertEquals("Bahnhof Neustadt", ((AbstractPoint) departure.getAdapter().getItem(1)).getTitle());
        assertTrue(activity.findViewById(R.id.buttonDepartureMonitor).isEnabled());
    }

    @Test
    public void withoutNetworkOrProviderOrAnswerADialogTellsWhy() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fix(51.0631, 13.7464);
        assertEquals(activity.getString(R.string.alertBoxNetworkUnavailableTitle), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoLocationAvaliable).getVisibility());

        AppState.reset();
        shadowOf(_locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.alertBoxLocationProviderDisabledTitle), title(ShadowAlertDialog.getLatestAlertDialog()));

        // The close station request fails: its listener shows the error and hides the spinner.
        Field listener = ChooseTripFragment.class.getDeclaredField("_closeStationRequestListener");
        listener.setAccessible(true);
        ChooseTripFragment fragment = (ChooseTripFragment) activity.getSupportFragmentManager().findFragmentById(
                R.id.fragmentChooseTrip);
        ((IVVOTaskListener) listener.get(fragment)).onError(VVORequestErrorCode.UNEXPECTED_CONTENT, "",
                new UnexpectedContentException("<html/>"));
        assertEquals(activity.getString(R.string.vvo_request_unexpected_content_title), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(View.GONE, activity.findViewById(R.id.spinnerDeparture).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoLocationAvaliable).getVisibility());
    }
}
