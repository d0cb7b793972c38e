package de.fendelia.android.ddtram.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import de.fendelia.android.ddtram.R;

public class MonitorActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
    }
}
