/*
 * Shows a departure monitor for one stop, taken from the launching intent's stop ID and optional
 * start time, and lets the user filter by direction, load later departures and set reminders.
 * onCreate starts a request through AsyncVVORequestTask, and its listener either builds the list
 * adapter or appends to it, then rebuilds the direction filter in the action bar's list
 * navigation. The results, filter, stop ID and current query time are static fields, so they
 * outlive a recreated fragment. isNewRequest and the "turn" flag decide whether a recreation
 * reloads or reuses them.
 */
package de.fendelia.android.ddtram.fragments;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.fendelia.android.ddtram.AdMobHelper;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.TimePickerDialogHelper;
import de.fendelia.android.ddtram.activities.BuyDonateActivity;
import de.fendelia.android.ddtram.adapters.DepartureItemAdapter;
import de.fendelia.android.ddtram.asynctasks.AsyncVVORequestTask;
import de.fendelia.android.ddtram.asynctasks.IVVOTaskListener;
import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.ddtram.reminder.ReminderBroadcastReceiver;
import de.fendelia.android.debug.Debug;
import de.fendelia.android.utils.Helper;
import de.fendelia.utils.StringUtils;
import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.exceptions.UnexpectedContentException;
import de.fendelia.vvo.models.DepartureItem;
import de.fendelia.vvo.requests.VVOMobileDepartureRequest;
import de.fendelia.vvo.responses.DepartureResponse;
import de.fendelia.vvo.responses.IVVOResponse;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MonitorFragment extends FendeliaFragment implements ActionBar.OnNavigationListener,
																AdapterView.OnItemClickListener
{
	/**
	 * Intent extra holding the stop ID as a long; 0 or absent makes the screen navigate up.
	 */
	public static final String INTENT_EXTRA_ID_LONG = "id";
	/**
	 * Intent extra holding the start time in epoch milliseconds; 0 or absent means now.
	 */
	public static final String INTENT_EXTRA_DATE_LONG = "date";

	private static final String TAG = MonitorFragment.class.getSimpleName();

	/**
	 * Static so the loaded departures survive a new fragment instance; null means nothing is
	 * loaded yet, and several branches use that to decide between building a fresh list and
	 * leaving the screen.
	 */
	private static DepartureItemAdapter _adapter = null;
	/**
	 * Direction entries for the action bar spinner, rebuilt from each response; index 0 is always
	 * the "no filter" label.
	 */
	private static ArrayAdapter<CharSequence> _filterAdapter = null;
	private static long _vvoID = 0;
	/**
	 * Start time of the next request, mutated in place when loading later departures, so a later
	 * refresh also starts from that moved time.
	 */
	private static Calendar _date = null;

	private View _contentView;
	/**
	 * Set just before the mail chooser opens so onResume can react once the user comes back.
	 */
	private boolean SEND_MAIL;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		_contentView = inflater.inflate(R.layout.fragment_monitor, container, false);
		setHasOptionsMenu(true);

		ListView v = (ListView) _contentView.findViewById(R.id.listDepartureResult);
		v.setOnItemClickListener(this);

		// A reused adapter means results already exist, so the loading layer is skipped and the
		// list and filter navigation are reinstalled on the new view.
		if (_adapter != null) {
			_contentView.findViewById(R.id.loadingLayer).setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
			v.setAdapter(_adapter);

			getActionBarActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			getActionBarActivity().getSupportActionBar().setListNavigationCallbacks(_filterAdapter, this);
		}

		return _contentView;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept across a turn, so a request still loading reports to the fragment showing the new view.
		setRetainInstance(true);

		if (isNewRequest(savedInstanceState)) {
			getActionBarActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);

			// Stop ID and time come from the launching intent only on a new request; a recreation
			// keeps the static values.
			_vvoID = _activity.getIntent().getLongExtra(INTENT_EXTRA_ID_LONG, 0);
			final long d = _activity.getIntent().getLongExtra(INTENT_EXTRA_DATE_LONG, 0);
			_date = Calendar.getInstance();
			if (d > 0) {
				_date.setTimeInMillis(d);
			}

			if (0 == _vvoID) {
				NavUtils.navigateUpFromSameTask(_activity);
			}

			startMonitorRequest();
			// Clearing the adapter makes the incoming result build a fresh list rather than
			// appending to departures left in the static field by an earlier screen.
			_adapter = null;
		}
	}

	// A recreation after a configuration change ("turn") keeps the already loaded results
	private boolean isNewRequest(final Bundle bundle) {
		return null == _adapter || null == bundle || !bundle.getBoolean("turn");
	}

	@Override
	public void onResume() {
		super.onResume();
		AdMobHelper.showCommercials(_activity);

		// Returning from the mail chooser with nothing loaded leaves the screen; the flag is reset
		// so this happens only once per mail.
		if (SEND_MAIL && null == _adapter) {
			NavUtils.navigateUpFromSameTask(_activity);
		}
		SEND_MAIL = false;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by isNewRequest so a recreation with results already loaded doesn't start a
		// new request.
		outState.putBoolean("turn", true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_monitor, menu);
	}

	private void startMonitorRequest() {
		// Offline, no task is started and only the connection dialog appears, so the loading layer
		// stays visible.
		if (Helper.isOnline(_activity)) {
			final AsyncVVORequestTask task = new AsyncVVORequestTask(_activity, new IVVOTaskListener() {
				@Override
				public void onResult(final IVVOResponse result) {
					if (result instanceof DepartureResponse) {
						final DepartureResponse r = (DepartureResponse) result;

						// A null adapter means a first load or refresh and swaps the loading layer
						// for the list; otherwise the response is a later page from onItemClick
						// and is appended.
						if (null == _adapter) {
							_contentView.findViewById(R.id.loadingLayer).setVisibility(View.GONE);
							final ListView v = (ListView) _contentView.findViewById(R.id.listDepartureResult);
							v.setVisibility(View.VISIBLE);

							_adapter = new DepartureItemAdapter(_activity, r);
							v.setAdapter(_adapter);
						} else {
							_adapter.addItems(r);
						}

						// Position 0 is the default label that onNavigationItemSelected maps to
						// clearing the filter. Directions are de-duplicated in arrival order, e.g.
						// responses with "A", "B", "A" give [default, A, B]. Only this response's
						// items are scanned, so after appending a page the spinner lists the new
						// page's directions.
						final List<String> directions = new ArrayList<String>();
						directions.add(_activity.getString(R.string.monitorFilterDefault));

						for (final Iterator<DepartureItem> diIt = r.iterator(); diIt.hasNext(); ) {
							final String name = diIt.next().getVehicleDirection();
							if (!directions.contains(name)) {
								directions.add(name);
							}
						}

						_filterAdapter = new ArrayAdapter<CharSequence>(
										_activity,
										R.layout.actionbar_spinner_item,
										directions.toArray(new String[directions.size()])
						);

						getActionBarActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
						getActionBarActivity().getSupportActionBar().setListNavigationCallbacks(_filterAdapter, MonitorFragment.this);
					}
				}

				@Override
				public void onError(final VVORequestErrorCode code, final String message, final Exception e) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
					// Timeouts and the unknown error's "no" leave the screen only when nothing has
					// been loaded, so a failed "load more" keeps the existing list.
					switch(code) {
						case CONNECT_TIMEOUT:
							builder.setTitle(R.string.vvo_request_connect_timeout_title);
							builder.setMessage(R.string.vvo_request_connect_timeout_message);
							builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (null == _adapter) {
										NavUtils.navigateUpFromSameTask(_activity);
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
									if (null == _adapter) {
										NavUtils.navigateUpFromSameTask(_activity);
									}
								}
							});
							builder.create().show();
							break;
						case UNEXPECTED_CONTENT:
							builder.setTitle(R.string.vvo_request_unexpected_content_title);
							builder.setMessage(R.string.vvo_request_unexpected_content_message);
							// "Yes" mails the unexpected response body, with the app's version
							// code appended to the subject.
							builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final String content = ((UnexpectedContentException)e).getContent();
									try {
										SEND_MAIL = true;
										PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
										Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
														getString(R.string.email_unknown_error_stacktrace_receiver),
														null));
										intent.putExtra(Intent.EXTRA_SUBJECT,
														getString(R.string.email_unknown_error_stacktrace_subject) + pInfo.versionCode);
										intent.putExtra(Intent.EXTRA_TEXT,
														getString(R.string.email_unknown_error_stacktrace_content) + content);

										startActivity(Intent.createChooser(intent,
														getString(R.string.email_unknown_error_stacktrace_chooser_title)));
									} catch (PackageManager.NameNotFoundException e1) {
										Debug.e("Could not find own package (unlikely to happen)", e);
									}
								}
							});
							builder.setNeutralButton(android.R.string.no, null);
							builder.create().show();
							break;
						// Reuses the socket timeout texts but, unlike the timeouts, never leaves
						// the screen.
						case SERVER_UNAVAILABLE:
							builder.setTitle(R.string.vvo_request_socket_timeout_title);
							builder.setMessage(R.string.vvo_request_socket_timeout_message);
							builder.setNeutralButton(android.R.string.ok, null);
							builder.create().show();
							break;
						default:
							builder.setTitle(R.string.vvo_request_unknown_error_title);
							builder.setMessage(R.string.vvo_request_unknown_error_message);

							// "Yes" mails the exception's stack trace; "no" leaves the screen if
							// no list exists.
							builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final String stacktrace = StringUtils.getStacktraceString(e);
									try {
										SEND_MAIL = true;
										PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
										Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
														getString(R.string.email_unknown_error_stacktrace_receiver),
														null));
										intent.putExtra(Intent.EXTRA_SUBJECT,
														getString(R.string.email_unknown_error_stacktrace_subject) + pInfo.versionCode);
										intent.putExtra(Intent.EXTRA_TEXT,
														getString(R.string.email_unknown_error_stacktrace_content) + stacktrace);

										startActivity(Intent.createChooser(intent,
														getString(R.string.email_unknown_error_stacktrace_chooser_title)));
									} catch (PackageManager.NameNotFoundException e1) {
										Debug.e("Could not find own package (unlikely to happen)", e);
									}
								}
							});

							builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (null == _adapter) {
										NavUtils.navigateUpFromSameTask(_activity);
									}
								}
							});

							builder.create().show();
							break;
					}
				}
			});

			final VVOMobileDepartureRequest request = new VVOMobileDepartureRequest(_vvoID, _date);
			task.execute(request);
		} else {
			Helper.showInternetConnectionDialog(_activity);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View itemView, final int position, final long id) {
		// A null item is the adapter's extra "load more" row at the end of the list.
		final DepartureItem item = _adapter.getItem(position);

		if (null == item) {
			if (GoogleBilling.getInstance(_activity).isDonate()) {
				((TextView)parent.findViewById(R.id.textViewInformation)).setText(R.string.loadingMoreMonitorItems);
				parent.findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE);
				// The next page starts one minute after the last shown departure, e.g. last at
				// 14:32 gives a request from 14:33. Because the adapter is non-null, the result is
				// appended.
				final Calendar itemDate = _adapter.getItem(position - 1).getDate();
				_date.setTimeInMillis(itemDate.getTimeInMillis());
				_date.add(Calendar.MINUTE, 1);
				startMonitorRequest();
			} else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setTitle(R.string.alertProFeatureOnlyTitle);
				builder.setMessage(R.string.alertEarlierLaterProFeatureOnlyMessage);
				builder.setPositiveButton(R.string.alertBuyDonateNow, donateStartListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
			}
		} else {
			if (GoogleBilling.getInstance(_activity).isDonate()) {
				final Calendar date = item.getDate();

				final AlertDialog d = TimePickerDialogHelper.getTimePickerDialog(
								_activity,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
										Debug.e(TAG, "set alarm " + this.toString());
										// The picked time is the lead time before the departure
										final Calendar d = Calendar.getInstance();
										d.setTimeInMillis(date.getTimeInMillis());
										// Calendar is lenient, so negative fields roll back. For a
										// 14:05 departure and a picked 0:10, hour stays 14, minute
										// becomes -5, and the result normalises to 13:55.
										d.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY) - hourOfDay);
										d.set(Calendar.MINUTE, date.get(Calendar.MINUTE) - minute);

										final DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);

										// Only a reminder time still in the future is scheduled;
										// one already passed just shows the error toast.
										if (Calendar.getInstance().before(d)) {
											final ReminderBroadcastReceiver r = new ReminderBroadcastReceiver();
											r.setReminder(_activity,
															0,
															d,
															item.getVehicleName(),
															item.getVehicleDirection());
											Toast.makeText(_activity,
															getString(R.string.reminder_toast_setup_complete) +
															df.format(d.getTime()),
															Toast.LENGTH_SHORT
											).show();
										} else {
											Toast.makeText(_activity,
															getString(R.string.reminder_toast_setup_error),
															Toast.LENGTH_SHORT
											).show();
										}
									}
								},
								0,
								10,
								true
				);

				d.setTitle(getString(R.string.reminder_setup_time_title));
				d.show();
			} else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setTitle(R.string.alertProFeatureOnlyTitle);
				builder.setMessage(R.string.alertReminderProFeatureOnlyMessage);
				builder.setPositiveButton(R.string.alertBuyDonateNow, donateStartListener);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(_activity);
				break;
			case R.id.menu_refresh:
				// Nulling the adapter makes the result build a new list, and the loading layer is
				// shown meanwhile. The query keeps the current _date, including any minutes added
				// by loading later pages.
				_adapter = null;
				_contentView.findViewById(R.id.listDepartureResult).setVisibility(View.GONE);
				_contentView.findViewById(R.id.loadingLayer).setVisibility(View.VISIBLE);
				startMonitorRequest();
				break;
			default:
				break;
		}

		// Returns true for every item, including ids this menu doesn't handle.
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
		// Index 0 is the default entry that onResult put first, so it removes any direction
		// filter; other indices filter by that direction's text.
		if (itemPosition == 0) {
			_adapter.clearFilter();
		} else {
			final CharSequence filter = _filterAdapter.getItem(itemPosition);
			_adapter.filter(filter, true);
		}

		return true;
	}

	/**
	 * Shared by the reminder and "load more" pro-only dialogs to open BuyDonateActivity.
	 */
	private DialogInterface.OnClickListener donateStartListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			final Intent intent = new Intent(_activity, BuyDonateActivity.class);
			startActivity(intent);
		}
	};
}
