/*
 * Shows the routes returned for a trip search and lets the user page to earlier or later routes,
 * open a walking route in Maps, and set a reminder. onCreate reads both points and the time from
 * the activity intent and starts an async request. onResult either builds the expandable list or
 * appends to it, and stores every stop it saw. The adapter, session id and both points live in
 * static fields, so a new fragment after a turn reuses them instead of asking again. Earlier,
 * later and reminders are only offered to donating users; others get a dialog that leads to
 * BuyDonateActivity.
 */
package de.fendelia.android.ddtram.fragments;

import static de.fendelia.vvo.models.VehicleType.REGIONALBUS;
import static de.fendelia.vvo.models.VehicleType.RUFBUS;
import static de.fendelia.vvo.models.VehicleType.SBAHN;
import static de.fendelia.vvo.models.VehicleType.SCHIFF;
import static de.fendelia.vvo.models.VehicleType.SCHNELLBUS;
import static de.fendelia.vvo.models.VehicleType.SCHWEBESEILBAHN;
import static de.fendelia.vvo.models.VehicleType.SONSTIGE;
import static de.fendelia.vvo.models.VehicleType.STADTBAHN;
import static de.fendelia.vvo.models.VehicleType.STADTBUS;
import static de.fendelia.vvo.models.VehicleType.STANDSEILBAHN;
import static de.fendelia.vvo.models.VehicleType.STRASSENBAHN;
import static de.fendelia.vvo.models.VehicleType.UBAHN;
import static de.fendelia.vvo.models.VehicleType.ZUG;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.fendelia.android.ddtram.AdMobHelper;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.TimePickerDialogHelper;
import de.fendelia.android.ddtram.activities.BuyDonateActivity;
import de.fendelia.android.ddtram.adapters.OnReminderClickListener;
import de.fendelia.android.ddtram.adapters.TripAdapter;
import de.fendelia.android.ddtram.asynctasks.AsyncVVORequestTask;
import de.fendelia.android.ddtram.asynctasks.IVVOTaskListener;
import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.ddtram.database.StationsDatasource;
import de.fendelia.android.ddtram.reminder.ReminderBroadcastReceiver;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;
import de.fendelia.android.ddtram.vvo.models.StationPoint;
import de.fendelia.android.debug.Debug;
import de.fendelia.android.utils.Helper;
import de.fendelia.utils.StringUtils;
import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.exceptions.UnexpectedContentException;
import de.fendelia.vvo.models.TripRide;
import de.fendelia.vvo.models.TripRoute;
import de.fendelia.vvo.models.TripStation;
import de.fendelia.vvo.models.TripStop;
import de.fendelia.vvo.models.VehicleType;
import de.fendelia.vvo.requests.EFATripRequest;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.TripResponse;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Fragment shows the result of a trip request.
 * 
 */
public class TripresultFragment extends FendeliaFragment implements IVVOTaskListener, ExpandableListView.OnChildClickListener, OnReminderClickListener {
	private static final Logger log = LoggerFactory.getLogger(TripresultFragment.class);

	/**
	 * Intent extra keys read by handleIntent; both point extras must be present or no request is
	 * made.
	 */
	public static final String INTENT_EXTRA_ARRIVAL_ABSTRACT_POINT = "arrival";
	public static final String INTENT_EXTRA_DEPARTURE_ABSTRACT_POINT = "departure";
	public static final String INTENT_EXTRA_DEPARTURE_SEARCH_BOOL = "is_departure";
	public static final String INTENT_EXTRA_DATE_LONG = "date";

	/**
	 * Set when the user agrees to mail an error report; the next onResume reads and clears it to
	 * leave the screen if no result was ever shown.
	 */
	private static boolean SEND_MAIL = false;
	/**
	 * Static, so it outlives this fragment instance; null means no trip has been shown yet, and
	 * several dialogs use that to decide whether to navigate up.
	 */
	private static TripAdapter _adapter = null;
	/**
	 * Session id of the last trip response; earlier/later requests need it, and until it is set
	 * every menu item is ignored.
	 */
	private static String _sessionID = null;
	/**
	 * Points from the intent; passed to the adapter and used as the fallback titles when a stop
	 * has a blank name.
	 */
	private static AbstractPoint _arrival, _departure;
	/**
	 * Kept so onResult, which runs after the request finishes, can reach the list and the loading
	 * and empty-result layers.
	 */
	private View _contentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_contentView = inflater.inflate(R.layout.fragment_tripresult, container, false);
		// A result kept in the static adapter from before a turn is bound straight away, skipping
		// the loading layer and without any new request.
		if (_adapter != null) { // Set content directly
			_contentView.findViewById(R.id.loadingLayer).setVisibility(View.GONE);
			ExpandableListView list = (ExpandableListView) _contentView.findViewById(R.id.listTripResults);
			list.setAdapter(_adapter);
			list.setVisibility(View.VISIBLE);
			list.setOnChildClickListener(this);
		}
		return _contentView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the framework never calls onCreateOptionsMenu, so the earlier/later items
		// would not appear.
		setHasOptionsMenu(true);
		// Kept across a turn, so a request still loading and the adapter's reminder callback reach
		// the fragment showing the new view.
		setRetainInstance(true);
		// Only a fresh start or a missing result triggers a request; a rebuild after a turn keeps
		// the existing list and session.
		if (isNewRequest(savedInstanceState)) {
			handleIntent(_activity.getIntent()); // Request trip
			// Nulling the adapter and the session makes the next onResult build a new list instead
			// of appending routes of an older trip to it.
			_adapter = null; // New request
			_sessionID = null;
		}
	}
	
	/**
	 * Checks if the current fragment state has to be replaced by a new request.
	 * This is true iff there is no result yet or if this fragment was not
	 * recreated after a turn.
	 * 
	 * @param savedInstanceState
	 * @return true iff is new request.
	 */
	private boolean isNewRequest(Bundle savedInstanceState) {
		// The "turn" flag comes only from onSaveInstanceState, so a saved state without it still
		// counts as new.
		return (_adapter == null) || (savedInstanceState == null) || (!savedInstanceState.getBoolean("turn"));
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		AdMobHelper.showCommercials(_activity);
		// After returning from the mail app, a screen that never got a result has nothing to show,
		// so it goes up instead.
		if (SEND_MAIL && (_adapter == null)) {
			NavUtils.navigateUpFromSameTask(_activity); // Go one hierachy level up
		}
		SEND_MAIL = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by isNewRequest so a rebuild after a turn reuses the static result.
		outState.putBoolean("turn", true); // Does the current fragment trigger from a turn?
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.trip_result, menu);
	}
	
	/**
	 * Shared by the earlier, later and reminder dialogs shown to non-donating users; opens the
	 * purchase screen.
	 */
	private DialogInterface.OnClickListener premiumStartListener =
			new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(_activity, BuyDonateActivity.class);
			startActivity(intent);
		}

	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Until a first response has set the session id, every item is swallowed, including home;
		// the method returns true either way.
		if (_sessionID != null) {
			switch (item.getItemId()) {
			case R.id.menu_earlier:
				if (GoogleBilling.getInstance(_activity).isDonate())
				{
					// The request built from the session id and the EARLIER type goes back to
					// onResult, which appends its routes to the adapter.
					EFATripRequest request = new EFATripRequest(_sessionID, 3, EFATripRequest.ExtendedTripType.EARLIER);
					AsyncVVORequestTask requester = new AsyncVVORequestTask(_activity, this);
					requester.execute(request);
					showIntermediateBar(true);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setTitle(R.string.alertProFeatureOnlyTitle);
					builder.setMessage(R.string.alertEarlierLaterProFeatureOnlyMessage);
					builder.setPositiveButton(R.string.alertBuyDonateNow, premiumStartListener);
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.create().show();
				}
				break;
			case R.id.menu_later:
				if (GoogleBilling.getInstance(_activity).isDonate())
				{
					// Here the connection is checked before the request; offline users get the
					// connection dialog and nothing is sent.
					if (Helper.isOnline(_activity))
					{
						EFATripRequest request = new EFATripRequest(_sessionID, 3, EFATripRequest.ExtendedTripType.LATER);
						AsyncVVORequestTask requester = new AsyncVVORequestTask(_activity, this);
						requester.execute(request);
						showIntermediateBar(true);
					} else
					{
						Helper.showInternetConnectionDialog(_activity);
					}
				} else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					builder.setTitle(R.string.alertProFeatureOnlyTitle);
					builder.setMessage(R.string.alertEarlierLaterProFeatureOnlyMessage);
					builder.setPositiveButton(R.string.alertBuyDonateNow, premiumStartListener);
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.create().show();
				}
				break;
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(_activity); // Go one hierachy level up
				break;
			}
		}
		return true;
	}
	
	/**
	 * Starts the initial trip request from the intent extras. A date of 0 or a missing date keeps
	 * the current time; a missing search flag means a departure search. Offline, the dialog's
	 * button leaves the screen because there is nothing to show.
	 */
	private void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey(INTENT_EXTRA_ARRIVAL_ABSTRACT_POINT)
					&& bundle.containsKey(INTENT_EXTRA_DEPARTURE_ABSTRACT_POINT)) {
				_arrival = (AbstractPoint) bundle.get(INTENT_EXTRA_ARRIVAL_ABSTRACT_POINT);
				_departure = (AbstractPoint) bundle.get(INTENT_EXTRA_DEPARTURE_ABSTRACT_POINT);
				long d = bundle.getLong(INTENT_EXTRA_DATE_LONG, 0);
				boolean isDeparture = bundle.getBoolean(INTENT_EXTRA_DEPARTURE_SEARCH_BOOL, true);
				Calendar calendar = Calendar.getInstance();
				if (d > 0) {
					calendar.setTimeInMillis(d);
				}
				if (Helper.isOnline(_activity)) {
					TripStation departure = convertPoint(_departure);
					TripStation arrival = convertPoint(_arrival);
					EFATripRequest request = new EFATripRequest(departure, arrival, 3, calendar,
							isDeparture ? EFATripRequest.DateSearchType.DEPARTURE : EFATripRequest.DateSearchType.ARRIVAL);
					AsyncVVORequestTask requester = new AsyncVVORequestTask(_activity, this);
					requester.execute(request);
					showIntermediateBar(true);
				} else {
					Helper.showInternetConnectionDialog(_activity, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NavUtils.navigateUpFromSameTask(_activity); // Go one hierachy level up
                        }
                        
                    });
				}
			}
		}
	}
	
	
	/**
	 * Contact points become a coordinate station (longitude first), every other point is cast to
	 * StationPoint and sent by its id.
	 */
	private TripStation convertPoint(AbstractPoint point) {
		// Return a valid trip station for a contact or station point
		if (point instanceof ContactPoint) {
			return new TripStation(((ContactPoint) point).getLongitude(), ((ContactPoint) point).getLatitude());
		} else {
			return new TripStation(((StationPoint) point).getVVOID());
		}
	}
	
	@Override
	public void onError(VVORequestErrorCode code, String message, final Exception e) {
		log.error(message);
		showIntermediateBar(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		switch (code) {
		case CONNECT_TIMEOUT:
			builder.setTitle(R.string.vvo_request_connect_timeout_title);
			builder.setMessage(R.string.vvo_request_connect_timeout_message);
			builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_adapter == null) {
						NavUtils.navigateUpFromSameTask(_activity); // Go one hierachy level up
					}
				}
			});
			builder.create().show();
			break;
		case SOCKET_TIMEOUT:
			builder.setTitle(R.string.vvo_request_socket_timeout_title);
			builder.setMessage(R.string.vvo_request_socket_timeout_message);
			builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_adapter == null) {
						NavUtils.navigateUpFromSameTask(_activity); // Go one hierachy level up
					}
				}
			});
			builder.create().show();
			break;
		// Reuses the socket-timeout texts, and its button only closes the dialog, without
		// navigating up.
		case SERVER_UNAVAILABLE:
			builder.setTitle(R.string.vvo_request_socket_timeout_title);
			builder.setMessage(R.string.vvo_request_socket_timeout_message);
			builder.setNeutralButton(android.R.string.ok, null);
			builder.create().show();
			break;
		case UNEXPECTED_CONTENT:
			builder.setTitle(R.string.vvo_request_unexpected_content_title);
			builder.setMessage(R.string.vvo_request_unexpected_content_message);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Assumes this error code always comes with an UnexpectedContentException; the
					// raw content it carries is put into the mail body.
					String content = ((UnexpectedContentException) e).getContent();
					try {
						// Set before the chooser starts so that onResume, on return, leaves a
						// screen without results.
						SEND_MAIL = true;
						PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", getString(R.string.email_unknown_error_stacktrace_receiver), null));
						// The app's version code is appended to the subject so reports can be told
						// apart by build.
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_unknown_error_stacktrace_subject) + pInfo.versionCode);
						intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_unknown_error_stacktrace_content) + content);
						startActivity(Intent.createChooser(intent, getString(R.string.email_unknown_error_stacktrace_chooser_title)));
					} catch (PackageManager.NameNotFoundException e1) {
						Debug.e("Could not find own package (unlikely to happen)", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_adapter == null) {
						NavUtils.navigateUpFromSameTask(_activity); // Go one hierachy level up
					}
				}
			});
			builder.create().show();
			break;
		default:
			builder.setTitle(R.string.vvo_request_unknown_error_title);
			builder.setMessage(R.string.vvo_request_unknown_error_message);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// For other error codes the mail body gets the exception's stack trace instead
					// of the response content.
					String stacktrace = StringUtils.getStacktraceString(e);
					try {
						SEND_MAIL = true;
						PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", getString(R.string.email_unknown_error_stacktrace_receiver), null));
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_unknown_error_stacktrace_subject) + pInfo.versionCode);
						intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_unknown_error_stacktrace_content) + stacktrace);
						startActivity(Intent.createChooser(intent, getString(R.string.email_unknown_error_stacktrace_chooser_title)));
					} catch (PackageManager.NameNotFoundException e1) {
						Debug.e("Could not find own package (unlikely to happen)", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_adapter == null) {
						NavUtils.navigateUpFromSameTask(_activity); // Go one hierachy level up
					}
				}
			});
			builder.create().show();
			break;
		}
	}

	@Override
	public void onResult(IVVOResponse result) {
		showIntermediateBar(false);
		if (result instanceof TripResponse) {
			// Each response replaces the session id, so the next earlier/later request continues
			// from the newest one.
			_sessionID = ((TripResponse) result).getSessionId();
			_contentView.findViewById(R.id.loadingLayer).setVisibility(View.GONE);
			ExpandableListView list = (ExpandableListView) _contentView.findViewById(R.id.listTripResults);
			// An empty first response shows the empty-result layer, an empty earlier/later one keeps
			// the list; non-trip responses only hide the progress bar.
			if (((TripResponse) result).size() > 0) { // Exists at least one route
				if (_adapter == null) {
					list.setAnimation(AnimationUtils.makeInAnimation(_activity, true));
					_adapter = new TripAdapter((TripResponse) result, _activity, _departure, _arrival, this);
					list.setAdapter(_adapter);
					list.setVisibility(View.VISIBLE);
					list.setOnChildClickListener(this);
				} else {
					// Earlier or later
					_adapter.addRoutes((TripResponse) result);
				}	
				// Only responses with at least one route are stored.
				storeCatchedStations((TripResponse) result);
			} else if (_adapter == null) {
				_contentView.findViewById(R.id.layerEmptyResult).setAnimation(AnimationUtils.makeInAnimation(_activity, true));
				_contentView.findViewById(R.id.layerEmptyResult).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Stores all trip stops for later reuse in other activities.
	 * @param result the trip response whose stops are stored
	 */
	private void storeCatchedStations(TripResponse result) {
		StationsDatasource ds = new StationsDatasource(_activity);
		ds.open();
		for (TripRoute route : result) {
			for (TripRide ride : route.getRoute()) {
				for (TripStop stop : ride.getStops()) {
					ds.addStation(stop);
				}
			}
		}
		ds.close();
	}
	
	/**
	 * Select more details of a trip ride: open map with route!
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (_adapter != null) {
			TripRide child = _adapter.getChild(groupPosition, childPosition);
			// Coordinates arrive scaled by 1E6, so 51050000 becomes 51.05 degrees for the Maps
			// URL.
			double startLat = child.getStartStop().getLatitude() / 1E6, startLon = child.getStartStop().getLongitude() / 1E6,
					stopLat = child.getEndStop().getLatitude() / 1E6, stopLon = child.getEndStop().getLongitude() / 1E6;
			// Saddr = start address, daddr = destination address, walk
			if ((startLat != 0) && (stopLat != 0) && (stopLon != 0) && (startLon != 0)) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + startLat + "," + startLon + "&daddr=" + stopLat + "," + stopLon + "&dirflg=w"));
				// The explicit component targets the Maps app; isCallable then tells whether it is
				// installed before starting it.
				intent.setComponent(new ComponentName("com.google.android.apps.maps","com.google.android.maps.MapsActivity"));
				if (isCallable(intent)) {
					startActivity(intent);
					return true;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setTitle(R.string.alertMapsNotInstalledTitle);
				builder.setMessage(R.string.alertMapsNotInstalledMessage);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	// Without Maps the user may open its store page instead.
			        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.maps"));
			        	startActivity(intent);
			        }
				});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
			}
		}
		return false;
	}
	
	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY; used before
	 * starting Maps or the calendar so startActivity is not called on an intent nothing can
	 * handle.
	 */
	public boolean isCallable(Intent intent) {
       List<ResolveInfo> list = _activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
       return list.size() > 0;
	}
	
	@Override
    public void onReminderClick(final int idx) {
    	if (GoogleBilling.getInstance(_activity).isDonate())
		{
    		TripRoute route = _adapter.getGroup(idx);
    		// A null route from the adapter means nothing happens.
    		if (route != null) {
    			final TripRide startRide = route.getRoute().getFirst();
    			TripRide endRide = route.getRoute().getLast();
        		// The reminder is based on the first ride's departure; the last ride supplies the
        		// other end of the description.
        		final Calendar startDate = startRide.getStartStop().getDepartureTime();
        		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_activity);
        		boolean useCalendar = pref.getBoolean(getString(R.string.settings_key_use_calendar), true);
        		final String description = generateDescription(startRide, endRide);
        		if (!useCalendar) {
        			AlertDialog d = TimePickerDialogHelper.getTimePickerDialog(_activity, new TimePickerDialog.OnTimeSetListener() {

        				@Override
        				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        					log.error("set alarm {}", toString());
        					Calendar d = Calendar.getInstance();
        					d.setTimeInMillis(startDate.getTimeInMillis());
        					// The picked hours and minutes are subtracted from the departure;
        					// Calendar's lenient fields roll negatives back, so departure 08:05
        					// with 0 h 10 min picked gives minute -5, which becomes 07:55.
        					d.set(Calendar.HOUR_OF_DAY, startDate.get(Calendar.HOUR_OF_DAY) - hourOfDay);
        					d.set(Calendar.MINUTE, startDate.get(Calendar.MINUTE) - minute);
        					DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        					// Only a reminder time still in the future is scheduled; otherwise an
        					// error toast is shown and no alarm is set.
        					if (Calendar.getInstance().before(d)) {
								ReminderBroadcastReceiver r = new ReminderBroadcastReceiver();
								r.setReminder(_activity, 0, d, startRide.getVehicle().getName(), description);
								Toast.makeText(_activity, getString(R.string.reminder_toast_setup_complete) + df.format(d.getTime()), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(_activity, getString(R.string.reminder_toast_setup_error), Toast.LENGTH_SHORT).show();
							}
        				}
        					
        			}, 0, 10, true);
					d.setTitle(getString(R.string.reminder_setup_time_title));
					d.show();
        		} else {
        			// Instead of the alarm switch to calendar app
        			Calendar end = route.getRoute().getLast().getEndStop().getArrivingTime();
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					intent.putExtra("title", description);
					// The event location is the first start stop's coordinates, scaled down from
					// the 1E6 form like the Maps URL.
					intent.putExtra("eventLocation", (startRide.getStartStop().getLatitude() / 1E6) + ","
							+ (startRide.getStartStop().getLongitude() / 1E6));
					intent.putExtra("description", createCalendarDescription(route));
					intent.putExtra("hasAlarm", 1);
					intent.putExtra("beginTime", startDate.getTimeInMillis());
					intent.putExtra("endTime", end.getTimeInMillis());
					// Checked first, because no calendar app may handle the event intent.
					if (isCallable(intent)) {
						startActivity(intent);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
						builder.setTitle(R.string.alert_calendar_not_installed_title);
						builder.setMessage(R.string.alert_calendar_not_installed_message);
						builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_link_google_calendar)));
								startActivity(intent);
							}
							
						});
						builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining the calendar download offers to switch the setting
								// off, so later reminders take the time picker path.
								AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
								builder.setTitle(R.string.alert_switch_off_calendar_feature_title);
								builder.setMessage(R.string.alert_switch_off_calendar_feature_message);
								builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(_activity).edit();
										e.putBoolean(getString(R.string.settings_key_use_calendar), false);
										// commit writes synchronously; the next onReminderClick
										// reads the new value.
										e.commit();
									}
								});
								builder.setNegativeButton(android.R.string.no, null);
								builder.create().show();
							}
						});
						builder.create().show();
					}
        		}
    		}
		} else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setTitle(R.string.alertProFeatureOnlyTitle);
			builder.setMessage(R.string.alertReminderProFeatureOnlyMessage);
			builder.setPositiveButton(R.string.alertBuyDonateNow, premiumStartListener);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.create().show();
		}
    }
	
	/**
	 * Builds "start - end" from the first ride's start stop and the last ride's end stop. For the
	 * listed vehicle types the stop name is used as is; for any other type a null or blank name is
	 * replaced by the departure or arrival point's title, so such a first ride from an unnamed
	 * stop yields the departure point's title before the dash.
	 */
	private String generateDescription(TripRide startRide, TripRide endRide) {
		StringBuilder sb = new StringBuilder();
		// From start station
		VehicleType type = startRide.getVehicle().getType();
		if (!type.equals(REGIONALBUS) && !type.equals(RUFBUS) && !type.equals(SBAHN) &&
				!type.equals(SCHIFF) && !type.equals(SCHNELLBUS) && !type.equals(SCHWEBESEILBAHN) &&
				!type.equals(SONSTIGE) && !type.equals(STADTBAHN) && !type.equals(STADTBUS) &&
				!type.equals(STANDSEILBAHN) && !type.equals(STRASSENBAHN) && !type.equals(UBAHN) && !type.equals(ZUG)) {
			if ((startRide.getStartStop().getName() != null) && (!startRide.getStartStop().getName().trim().equals(""))) {
				sb.append(startRide.getStartStop().getName());
			} else {
				sb.append(_departure.getTitle());
			}
		} else {
			sb.append(startRide.getStartStop().getName());
		}
		sb.append(" - ");
		type = endRide.getVehicle().getType();
		if (!type.equals(REGIONALBUS) && !type.equals(RUFBUS) && !type.equals(SBAHN) &&
				!type.equals(SCHIFF) && !type.equals(SCHNELLBUS) && !type.equals(SCHWEBESEILBAHN) &&
				!type.equals(SONSTIGE) && !type.equals(STADTBAHN) && !type.equals(STADTBUS) &&
				!type.equals(STANDSEILBAHN) && !type.equals(STRASSENBAHN) && !type.equals(UBAHN) && !type.equals(ZUG)) {
			if ((endRide.getEndStop().getName() != null) && (!endRide.getEndStop().getName().trim().equals(""))) {
				sb.append(endRide.getEndStop().getName());
			} else {
				sb.append(_arrival.getTitle());
			}
		} else {
			sb.append(endRide.getEndStop().getName());
		}
		return sb.toString();
	}
	
	/**
	 * Creates the description for a calendar with all stops of the given trip route.
	 * @param route the trip route
	 * @return the description text
	 */
	private String createCalendarDescription(TripRoute route) {
		StringBuilder sb = new StringBuilder();
		DateFormat dateInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		LinkedList<TripRide> rides = route.getRoute();
		for (TripRide ride : rides) {
			TripStop startStop = ride.getStartStop();
			TripStop endStop = ride.getEndStop();
			Calendar departureTime = startStop.getDepartureTime();
			Calendar arrivalTime = endStop.getArrivingTime();
			VehicleType type = ride.getVehicle().getType();
			// Types whose value exceeds 50 get the localized walk text instead of the line name
			// and destination.
			if (ride.getVehicle().getType().getValue() > 50) {
				sb.append(getString(R.string.textWalk)).append('\n');
			} else {
				sb.append(ride.getVehicle().getName()).append(" - ").append(ride.getVehicle().getDestination()).append('\n');
			}
			
			// From start station
			sb.append(dateInstance.format(departureTime.getTime())).append(": ");
			// The null check on type only guards this start-stop branch.
			if ((type != null) && (type.equals(REGIONALBUS) || type.equals(RUFBUS) || type.equals(SBAHN) ||
				type.equals(SCHIFF) || type.equals(SCHNELLBUS) || type.equals(SCHWEBESEILBAHN) ||
				type.equals(SONSTIGE) || type.equals(STADTBAHN) || type.equals(STADTBUS) ||
				type.equals(STANDSEILBAHN) || type.equals(STRASSENBAHN) || type.equals(UBAHN) || type.equals(ZUG))) {
				sb.append(startStop.getName()).append(" (").append(startStop.getCity()).append(')');
			} else {
				if ((startStop.getName() != null) && (!startStop.getName().trim().equals(""))) {
					sb.append(startStop.getName()).append(" (").append(startStop.getCity()).append(')');
				} else {
					sb.append(_departure.getTitle());
				}
			}
			sb.append("\n");
			// To stop station
			sb.append(dateInstance.format(arrivalTime.getTime())).append(": ");
			if (!type.equals(REGIONALBUS) && !type.equals(RUFBUS) && !type.equals(SBAHN) &&
					!type.equals(SCHIFF) && !type.equals(SCHNELLBUS) && !type.equals(SCHWEBESEILBAHN) &&
					!type.equals(SONSTIGE) && !type.equals(STADTBAHN) && !type.equals(STADTBUS) &&
					!type.equals(STANDSEILBAHN) && !type.equals(STRASSENBAHN) && !type.equals(UBAHN) && !type.equals(ZUG)) {
				if ((endStop.getName() != null) && (!endStop.getName().trim().equals(""))) {
					sb.append(endStop.getName()).append(" (").append(endStop.getCity()).append(')');
				} else {
					sb.append(_arrival.getTitle());
				}
			} else {
				sb.append(endStop.getName()).append(" (").append(endStop.getCity()).append(')');
			}
			sb.append("\n\n");
		}
		return sb.toString();
	}
	
	/**
	 * Shows progress bar.
	 * @param show If true shows else not.
	 */
	private void showIntermediateBar(boolean show) {
		ActionBarActivity activity = getActionBarActivity();
		if (activity != null) {
			activity.setSupportProgressBarIndeterminateVisibility(show);
		}
	}

}
