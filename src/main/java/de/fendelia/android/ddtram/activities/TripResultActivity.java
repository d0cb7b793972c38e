/*
 * Shows the trip result layout. The indeterminate progress feature is requested before
 * setContentView, because window features must be set before content is added.
 */
package de.fendelia.android.ddtram.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import de.fendelia.android.ddtram.R;

public class TripResultActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable indeterminate progress indicator on top
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_trip_result);
    }
}
