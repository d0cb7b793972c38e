package de.fendelia.android.ddtram.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.fendelia.android.ddtram.AdMobHelper;
import de.fendelia.android.ddtram.AutocompleteTimer;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.adapters.SearchPointAdapter;
import de.fendelia.android.ddtram.asynctasks.AsyncContactSearcher;
import de.fendelia.android.ddtram.asynctasks.IVVOTaskListener;
import de.fendelia.android.ddtram.contacts.ContactSearchListener;
import de.fendelia.android.ddtram.database.FavoritesDatasource;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.AutocompleteStationPoint;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;
import de.fendelia.android.debug.Debug;
import de.fendelia.utils.StringUtils;
import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.models.AutocompleteItem;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.VVOMobileAutocompleteResponse;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * {@link Fragment} that will search for all points (favorites, autocomplete and contact objects) and
 * displays them. This fragment will return any point selected by the user in a {@link Intent}
 * object. You can access that Point by using {@link SearchFragment#SEARCH_RESULT} as tag in the {@link Intent}.
 *
 */
public class SearchFragment extends FendeliaFragment implements IVVOTaskListener, AdapterView.OnItemClickListener,
ContactSearchListener {

	// Tags
	public static final String SEARCH_RESULT = "search_result";

	// Timer constants
	/**
	 * Defines, how long to wait for a user input, before an autocomplete request is sent to VVO.
	 */
	private static final long TIME_TO_WAIT_FOR_AUTOCOMPLETE = 500; // value in millis

	// Adapter
	private static SearchPointAdapter _adapter;

	// AutocompleteTimer
	private AutocompleteTimer _timer;

	/**
	 * While this is true, startFilter passes no text to the timer. onResult clears it when an
	 * autocomplete response arrives.
	 */
	private boolean _isRequesting = false;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start from cancelled so that leaving without picking a point hands the caller no result.
		// onItemClick replaces this with RESULT_OK.
		_activity.setResult(Activity.RESULT_CANCELED);

		setHasOptionsMenu(true);

		// Load favorite points
		FavoritesDatasource ds = new FavoritesDatasource(_activity);
		// Favorites are read on every create. They are only used when the adapter does not exist
		// yet.
		ds.open();
		LinkedList<AbstractPoint> favorites = ds.getFavoritePoints();
		ds.close();

		// The adapter is static, so it outlives this fragment across a turn. Favorites and the
		// contact search are loaded into it only once per search screen; a turn reuses the points
		// it already holds.
		if(_adapter == null) {
			// Build adapter
			_adapter = new SearchPointAdapter(_activity, favorites);

			// Load contact points
			AsyncContactSearcher searcher = new AsyncContactSearcher(_activity, this);
			// Contacts arrive one by one through onContactFound and are appended to the shared
			// adapter.
			searcher.execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A finished search screen lets go of the adapter and its activity, so the next one starts
		// with the current favorites.
		if(_activity.isFinishing()) {
			_adapter = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		ListView listResults = (ListView) view.findViewById(R.id.listSearchResults);
		// Every view created by this fragment shows the same static adapter.
		listResults.setAdapter(_adapter);
		listResults.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		AdMobHelper.showCommercials(_activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_search, menu);

		MenuItem item = menu.findItem(R.id.menu_item_search);

		// We always want this icon to be shown:
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		// We need to get the SearchView
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

		// Sets some options, to make the SearchView look and behave like a big EditText
		searchView.setIconifiedByDefault(false);
		searchView.setFocusable(true);
		searchView.setQueryHint(getString(R.string.searchBarHint));

		// SearchView needs to get the focus in order for the user to type something
		searchView.requestFocus();

		// SearchView needs a listener for user input events
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			// Returning false leaves submit handling to the SearchView itself.
			@Override
			public boolean onQueryTextSubmit(String query) {
				// We won't use this
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// When text changes, start the filtering task
				return startFilter(newText);
			}
		});

		// SearchView is now the main view of this fragment, so we always want this to be expanded
		MenuItemCompat.expandActionView(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		Intent data = new Intent();
		// The index refers to the adapter's current, possibly filtered, list.
		data.putExtra(SEARCH_RESULT, _adapter.getItem(index));

		// Set the Result, so that the caller activity can retrieve the search result
		_activity.setResult(Activity.RESULT_OK, data);

		// Close the SearchActivity
		_activity.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch(item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(_activity);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * Runs the filter. This method will also create a new Autocomplete Thread if necessary.
	 *
	 * @param searchText the search text, given by the user.
	 * @return <code>true</code> when success.
	 */
	public boolean startFilter(String searchText) {

		// Empty text shows the unfiltered list. One or two characters filter only the local
		// points. Three or more characters also go to the timer, which sends an autocomplete
		// request after 500 ms.
		if(searchText.length() > 0) {
			if (searchText.length() >= 3 && !_isRequesting) {
				if (_timer == null) {
					// The timer is created on first use and then reused for every later query.
					_timer = new AutocompleteTimer(_activity,TIME_TO_WAIT_FOR_AUTOCOMPLETE,this);
				}
				_timer.updateQuery(searchText);
			}
			_adapter.filter(searchText);
		} else {
			_adapter.resetFilter();
		}

		// Always true, so the SearchView treats every text change as handled.
		return true;
	}

	/**
	 * Called when a ContactPoint was found. The point is added to the {@link SearchPointAdapter}.
	 *
	 * @param contact the ContactPoint.
	 */
	@Override
	public void onContactFound(final ContactPoint contact) {
		_adapter.addPoint(contact);
	}

	@Override
	public void onError(VVORequestErrorCode code, String info, final Exception e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

		switch(code) {
		case CONNECT_TIMEOUT:
			builder.setTitle(R.string.vvo_request_connect_timeout_title);
			builder.setMessage(R.string.vvo_request_connect_timeout_message);
			builder.setNeutralButton(android.R.string.ok, null);
			builder.create().show();
			break;
		case SOCKET_TIMEOUT:
			builder.setTitle(R.string.vvo_request_socket_timeout_title);
			builder.setMessage(R.string.vvo_request_socket_timeout_message);
			builder.setNeutralButton(android.R.string.ok, null);
			builder.create().show();
			break;
		case SERVER_UNAVAILABLE:
			builder.setTitle(R.string.vvo_request_socket_timeout_title);
			builder.setMessage(R.string.vvo_request_socket_timeout_message);
			builder.setNeutralButton(android.R.string.ok, null);
			builder.create().show();
			break;
		default:
			builder.setTitle(R.string.vvo_request_unknown_error_title);
			builder.setMessage(R.string.vvo_request_unknown_error_message);
			// For unexpected errors, the user is offered to send the stack trace by mail.
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String stacktrace = StringUtils.getStacktraceString(e);

					try {
						PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);

						// ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.email_unknown_error_stacktrace_receiver), null));
						// The app's version code is appended to the subject.
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_unknown_error_stacktrace_subject) + pInfo.versionCode);
						intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_unknown_error_stacktrace_content) + stacktrace);

						startActivity(Intent.createChooser(intent, getString(R.string.email_unknown_error_stacktrace_chooser_title)));
					} catch (PackageManager.NameNotFoundException e1) {
						// unlikely to happen anyway
						Debug.e("Could not find own package (unlikely to happen)", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.no, null);
			builder.create().show();
		}
	}

	@Override
	public void onResult(IVVOResponse result) {
		// Other response types are ignored and leave _isRequesting as it is.
		if (result instanceof VVOMobileAutocompleteResponse) {
			VVOMobileAutocompleteResponse response = (VVOMobileAutocompleteResponse) result;

			Iterator<AutocompleteItem> iterator = response.iterator();
			while (iterator.hasNext()) {
				AutocompleteItem item = iterator.next();

				AutocompleteStationPoint point = new AutocompleteStationPoint(item.getStationName(),
						item.getCity(), item.getVvoId());
				// Autocomplete stations are added alongside the favorites and contacts already in
				// the adapter.
				_adapter.addPoint(point);
				Debug.e("DDTram", item.getStationName() + ", " + item.getCity());
			}
			_isRequesting = false;
		}
	}
}
