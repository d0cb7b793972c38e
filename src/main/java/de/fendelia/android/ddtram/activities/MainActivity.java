/*
 * Main screen. It inflates activity_main, keeps the fragment for choosing a trip, and forwards
 * view clicks to it.
 */
package de.fendelia.android.ddtram.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.fragments.ChooseTripFragment;

public class MainActivity extends ActionBarActivity {

    // CLASS VAR
    private static final String TAG = MainActivity.class.getSimpleName();

    // MEMBER VAR
    private ChooseTripFragment _chooseTripFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        _chooseTripFragment = (ChooseTripFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentChooseTrip);

    }

    /**
     * Receives clicks declared on views in the layout. The fragment decides what each click does,
     * so new buttons need handling there.
     */
    public void onClickHandler(View v) {
        _chooseTripFragment.onClickHandler(v);
    }
}
