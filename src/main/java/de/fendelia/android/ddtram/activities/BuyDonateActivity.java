/*
 * Hosts the donation fragment from the activity_buy_donate layout and hands every view click on to
 * it.
 */
package de.fendelia.android.ddtram.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.fragments.BuyDonateFragment;

public class BuyDonateActivity extends ActionBarActivity {

    // Class vars
    private static final String TAG = BuyDonateActivity.class.getSimpleName();

    // Member vars
    private BuyDonateFragment _buyDonateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_donate);

        _buyDonateFragment = (BuyDonateFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentBuyDonate);
    }

    /**
     * Click target for views declared in the layout. It needs onCreate to have found the fragment;
     * otherwise the field is null here.
     */
    public void onClickHandler(View v) {
        _buyDonateFragment.onClickHandler(v);
    }
}
