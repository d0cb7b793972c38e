package de.fendelia.android.ddtram.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import de.fendelia.android.ddtram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheTripChooser() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentChooseTrip));
        assertTrue(activity.findViewById(R.id.spinnerDeparture) instanceof Spinner);
        assertTrue(activity.findViewById(R.id.spinnerFavorites) instanceof Spinner);
        Button trip = (Button) activity.findViewById(R.id.buttonTripRequest);
        assertEquals(View.VISIBLE, trip.getVisibility());
        TextView time = (TextView) activity.findViewById(R.id.textViewDepartureTime);
        assertTrue(time.getText().toString().endsWith(activity.getString(R.string.route_item_clock)));
        // No favourites yet: the arrival spinner gives way to its hint.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoFavouriteAvaliable).getVisibility());
    }
}
