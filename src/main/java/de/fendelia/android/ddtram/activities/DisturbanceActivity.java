/*
 * Shows the disturbance layout and refreshes the ad layer on every resume.
 */
package de.fendelia.android.ddtram.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.fendelia.android.ddtram.AdMobHelper;
import de.fendelia.android.ddtram.R;

public class DisturbanceActivity extends FragmentActivity {

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Running this on each resume, not only at creation, lets the banner follow a donation
        // made in the meantime.
        AdMobHelper.showCommercials(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disturbance);
    }
}
