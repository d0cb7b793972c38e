package de.fendelia.android.ddtram.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;

/**
 * Base {@link Fragment} implementation to be able to use it with {@link ActionBarActivity}.
 *
 */
public abstract class FendeliaFragment extends Fragment {

	/**
	 * The attached {@link FragmentActivity}.
	 */
	protected FragmentActivity _activity;

	/**
	 * Retrieves the ActionBarActivity for optimized ActionBar handling.
	 */
	public ActionBarActivity getActionBarActivity() {
		// Throws ClassCastException if the host activity is not an ActionBarActivity.
		return (ActionBarActivity) _activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stays null until the fragment is attached. Throws ClassCastException if the host is not
		// a FragmentActivity.
		_activity = (FragmentActivity) activity;
	}

}
