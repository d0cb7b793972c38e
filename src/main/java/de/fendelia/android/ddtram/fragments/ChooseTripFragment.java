/*
 * Lets the user pick a departure point, an arrival point and a date and time, then starts a trip
 * search or a departure monitor for that choice. Departure options come from nearby stations,
 * found through a one-shot location fix and a close-station request. They can also come from
 * favourites when location use is off, or from search results. Arrival options come from
 * favourites, from search results and from favourite trips matched to the current departure point.
 * Option lists, selected indexes, the date, the arrival flag and the view holder are static, so
 * they outlive one view and carry over into later instances. Contact points that still need
 * geodecoding disable the trip button until onContactDecoded or the geodecoding error dialog
 * enables it again.
 */
package de.fendelia.android.ddtram.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import de.fendelia.android.ddtram.AdMobHelper;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.TimePickerDialogHelper;
import de.fendelia.android.ddtram.activities.BuyDonateActivity;
import de.fendelia.android.ddtram.activities.MonitorActivity;
import de.fendelia.android.ddtram.activities.SearchActivity;
import de.fendelia.android.ddtram.activities.Settings;
import de.fendelia.android.ddtram.activities.TripResultActivity;
import de.fendelia.android.ddtram.adapters.SpinnerPointAdapter;
import de.fendelia.android.ddtram.asynctasks.AsyncContactGeoDecoder;
import de.fendelia.android.ddtram.asynctasks.AsyncFavouriteTripSearcher;
import de.fendelia.android.ddtram.asynctasks.AsyncUsageSaver;
import de.fendelia.android.ddtram.asynctasks.AsyncVVORequestTask;
import de.fendelia.android.ddtram.asynctasks.IContactGeodecoderListener;
import de.fendelia.android.ddtram.asynctasks.IFavouriteTripSearchListener;
import de.fendelia.android.ddtram.asynctasks.IVVOTaskListener;
import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.ddtram.database.FavoritesDatasource;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.CloseStationPoint;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;
import de.fendelia.android.ddtram.vvo.models.StationPoint;
import de.fendelia.android.debug.Debug;
import de.fendelia.android.utils.Helper;
import de.fendelia.utils.StringUtils;
import de.fendelia.vvo.VVORequestErrorCode;
import de.fendelia.vvo.exceptions.UnexpectedContentException;
import de.fendelia.vvo.models.CloseStationItem;
import de.fendelia.vvo.requests.VVOMobileCloseStationRequest;
import de.fendelia.vvo.responses.IVVOResponse;
import de.fendelia.vvo.responses.VVOMobileCloseStationResponse;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment showing spinners to choose the start and target point and the departure/arrival time
 * 
 */
public class ChooseTripFragment extends FendeliaFragment implements IContactGeodecoderListener,
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, IFavouriteTripSearchListener
{

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. The system
     * location settings screen is started with code 0, which matches none of these three, so its
     * return falls through the switch without effect.
     */
    private static final int RESULT_CODE_SETTINGS = 3;
    private static final int RESULT_CODE_ARRIVAL = 2;
    private static final int RESULT_CODE_DEPARTURE = 1;
    private static final Logger log = LoggerFactory.getLogger(ChooseTripFragment.class);
    /**
     * Static and replaced on every fillViewHolder call, so listeners and async callbacks always
     * work on the views of the latest onCreateView.
     */
    private static ViewHolder _holder;

    /**
     * Set just before a mail chooser is launched from an error dialog. The next onResume reads it
     * once, skips restarting location listening when the user comes back from the mail app, and
     * then clears it.
     */
    private static boolean SEND_MAIL = false;

    /**
     * When true, the chosen time is an arrival time. The trip request sends the inverted value as
     * is_departure. Only donate users can toggle it.
     */
    private static boolean _isArrivalTime = false;
    /**
     * Full departure list. _departureItem indexes into this list even when the spinner shows a
     * copy without contacts.
     */
    private static LinkedList<AbstractPoint> _departureOptions = new LinkedList<AbstractPoint>();
    private static int _departureItem = 0;
    /**
     * Arrival list. Its adapter is always built directly on this list, so a spinner position
     * equals a list index.
     */
    private static LinkedList<AbstractPoint> _arrivalOptions = new LinkedList<AbstractPoint>();
    private static int _arrivalItem = 0;
    /**
     * Search time sent with trip and monitor requests. It is created in onCreateView if null and
     * reset to now in onResume unless a manual choice is still within its expiry.
     */
    private static Calendar _date = null;
    /**
     * Expiry of a manual date or time choice, set to 15 minutes after the moment the user picked
     * it. It is null when no manual choice is active.
     */
    private static Calendar _manuelTime = null;

    /**
     * GPS Location Updates
     */
    LocationManager _locationManager;
    /**
     * Shared preferences
     */
    SharedPreferences _preferences;
    /**
     * The departure adapter stays null until a departure list is first shown, so callers check it
     * before notifying.
     */
    private SpinnerPointAdapter _arrivalAdapter;
    private SpinnerPointAdapter _departureAdapter;

    /**
     * Show a menu item allowing the user to change the date/time of the search.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        // Called because onCreateView sets setHasOptionsMenu(true).
        inflater.inflate(R.menu.fragment_choose_trip, menu);
    }

    /**
     * Set the title of the menu.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu( Menu menu )
    {
        // Both formatters use the default locale's short style.
        final DateFormat dateFormater = DateFormat.getDateInstance(DateFormat.SHORT);
        final DateFormat timeFormater = DateFormat.getTimeInstance(DateFormat.SHORT);
        try
        {
            // Uses the menu items at positions 1 and 2 as date and time titles from _date. Any
            // exception here, for example from a menu with fewer items, is swallowed so the menu
            // is still shown.
            menu.getItem(1).setTitle(dateFormater.format(_date.getTime()));
            menu.getItem(2).setTitle(timeFormater.format(_date.getTime()));
        }
        catch( final Exception e )
        {
            // ignored
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the click on an action bar item.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // A fresh calendar for now presets both pickers. So the date dialog opens on today and the
        // time dialog on the current time, not on _date.
        final Calendar calendar = Calendar.getInstance();
        switch( item.getItemId() )
        {
            case R.id.menu_switch_time:
            {
                // Switching between departure and arrival time needs the donate state. Other users
                // get a dialog whose positive button opens the buy screen.
                if( GoogleBilling.getInstance(_activity).isDonate() )
                {
                    _isArrivalTime = !_isArrivalTime;
                    // Refreshes the label right away, because the flag decides which of the two
                    // time labels is visible.
                    updateArrivalTimeText();
                }
                else
                {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                    builder.setTitle(R.string.alertProFeatureOnlyTitle);
                    builder.setMessage(R.string.alertDepartureArrivalProFeatureOnlyMessage);
                    builder.setPositiveButton(R.string.alertBuyDonateNow, _buyDonateStartListener);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.create().show();
                }
            }
                break;
            case R.id.menu_date:
            {
                // The chosen date comes back through onDateSet, since this fragment is the
                // listener.
                final DatePickerDialog dialog = new DatePickerDialog(_activity, this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
                break;
            case R.id.menu_time:
            {
                // The true flag asks for the 24-hour form. The chosen time comes back through
                // onTimeSet.
                final AlertDialog dialog = TimePickerDialogHelper.getTimePickerDialog(_activity, this,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                dialog.show();
            }
                break;
            case R.id.menu_settings:
            {
                Intent settings = new Intent(_activity, Settings.class);
                // The return is handled in the RESULT_CODE_SETTINGS branch of onActivityResult.
                startActivityForResult(settings, RESULT_CODE_SETTINGS);
            }
                break;
        }
        // Returns the superclass result for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        final View rootView = inflater.inflate(R.layout.fragment_choose_trip, container, false);
        // The holder must be filled before anything below touches _holder.
        fillViewHolder(rootView);
        setHasOptionsMenu(true);
        GoogleBilling.getInstance(_activity);
        if( _date == null )
        {
            // Only done for the first view. Later views reuse the static date, which onResume may
            // reset.
            _date = Calendar.getInstance();
        }
        _locationManager = (LocationManager)_activity.getSystemService(Context.LOCATION_SERVICE);
        _preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
        // Departure options kept from an earlier view are shown again at once, with contacts
        // filtered out per settings. The progress layer is hidden because no location lookup is
        // needed.
        if( _departureOptions.size() > 0 )
        {
            // Textviews
            _holder.viewProgressLayer.setVisibility(View.GONE);
            // Spinners
            _departureAdapter = new SpinnerPointAdapter(_activity, removeContactsIfNessessary(_departureOptions));
            _holder.spinnerDeparture.setAdapter(_departureAdapter);
            _holder.spinnerDeparture.setVisibility(View.VISIBLE);
            _holder.spinnerDeparture.setOnItemSelectedListener(_departureSelectListener);
        }
        else if( !_preferences.getBoolean("use_location", true) )
        {
            // Location use is off and there are no departures yet, so the favourites fill the
            // departure list. This adapter gets the unfiltered list.
            _holder.viewProgressLayer.setVisibility(View.GONE);
            final FavoritesDatasource ds = new FavoritesDatasource(_activity);
            ds.open();
            _departureOptions = ds.getFavoritePoints();
            ds.close();
            // Spinners
            _departureAdapter = new SpinnerPointAdapter(_activity, _departureOptions);
            _holder.spinnerDeparture.setAdapter(_departureAdapter);
            _holder.spinnerDeparture.setAnimation(AnimationUtils.makeInAnimation(_activity, true));
            _holder.spinnerDeparture.setOnItemSelectedListener(_departureSelectListener);
            // The spinner is shown only when there are favourites. Otherwise
            // enableDepartureSpinner(false) shows the no-location text.
            if( _departureOptions.size() > 0 )
            {
                enableDepartureSpinner(true);
            }
            else
            {
                enableDepartureSpinner(false);
            }
        }
        // Favourites are loaded only into an empty arrival list, so points added earlier by search
        // or favourite trips stay.
        if( _arrivalOptions.size() == 0 )
        {
            final FavoritesDatasource ds = new FavoritesDatasource(_activity);
            ds.open();
            _arrivalOptions = ds.getFavoritePoints();
            ds.close();
        }
        // Spinners
        if( _arrivalOptions.size() == 0 )
        {
            // An empty arrival list shows the no-favourite text in place of the spinner.
            _holder.textNoFavouriteAvaliable.setVisibility(View.VISIBLE);
            _holder.spinnerArrival.setVisibility(View.GONE);
        }
        else
        {
            _holder.textNoFavouriteAvaliable.setVisibility(View.GONE);
            _holder.spinnerArrival.setVisibility(View.VISIBLE);
        }
        // Each new view gets a new adapter over the same static list.
        _arrivalAdapter = new SpinnerPointAdapter(_activity, _arrivalOptions);
        _holder.spinnerArrival.setAdapter(_arrivalAdapter);
        _holder.spinnerArrival.setOnItemSelectedListener(_arrivalSelectListener);
        // Needs _date, which is set above.
        updateArrivalTimeText();
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Location updates stop while the fragment is paused. onResume restarts them only when
        // there are still no departures.
        stopLocationListening();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        super.onResume();
        AdMobHelper.showCommercials(_activity);
        // do only register the location listener, if there are no departure
        // points and we do not currently send an error mail
        if( _departureOptions.size() == 0 && !SEND_MAIL )
        {
            // Departures from any source, such as search results or favourites, suppress the
            // location lookup here.
            startLocationListening();
        }
        // Cleared every time, so only the first resume after launching the mail chooser is
        // skipped.
        SEND_MAIL = false;

        // Reset the date & time to the current time unless a manual time is still valid
        if( _manuelTime == null || _manuelTime != null && _manuelTime.before(Calendar.getInstance()) )
        {
            // Example: a time picked at 10:00 sets _manuelTime to 10:15. A resume at 10:10 keeps
            // the chosen time, while one at 10:20 resets _date to now and clears the expiry.
            _date = Calendar.getInstance();
            _manuelTime = null;
        }
        // Re-titles the menu and refreshes the time label after _date may have changed.
        _activity.runOnUiThread(_updateOptionsMenu);
    }

    /**
     * supportInvalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which
     * re-reads _date for the menu titles.
     */
    private Runnable _updateOptionsMenu = new Runnable()
    {

        @Override
        public void run()
        {
            _activity.supportInvalidateOptionsMenu();
            updateArrivalTimeText();
        }
    };

    /**
     * Gets called if the favourite trip search is finished
     */
    @Override
    public void onTargetFound( List<AbstractPoint> results )
    {
        // Contacts are filtered out when the contacts setting is off. A null result list leaves
        // the arrival list unchanged.
        final List<AbstractPoint> points = removeContactsIfNessessary(results);
        if( points != null )
        {
            // Walks the results back to front and moves each one to the front, so the results end
            // up at the head in their original order. Example: results [A, B] and arrival list [C,
            // B]. B is moved to give [B, C], then A is added to give [A, B, C].
            final ListIterator<AbstractPoint> iterator = points.listIterator(points.size());
            int selectedItem = 0;
            while( iterator.hasPrevious() )
            {
                final AbstractPoint next = iterator.previous();
                if( _arrivalOptions.contains(next) )
                {
                    _arrivalOptions.remove(next);
                    _arrivalOptions.addFirst(next);
                    // Every path leaves selectedItem at 0, so the first result is selected
                    // afterwards.
                    selectedItem = 0;
                }
                else
                {
                    _arrivalOptions.addFirst(next);
                }
            }
            _arrivalAdapter.notifyDataSetChanged();
            _holder.spinnerArrival.setSelection(selectedItem);
            // Kept in step by hand because setSelection may not fire the listener when the
            // position is unchanged.
            _arrivalItem = selectedItem;
        }
    }

    /**
     * If there was an error doing the geocoding
     */
    @Override
    public void onError( Exception ex, final ContactPoint contact )
    {
        // Called when a contact address could not be geodecoded. The user is told, and the contact
        // is dropped once the dialog is confirmed.
        log.error("Error while geodecoding contact", ex);
        final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(R.string.alertCouldNotDecodeContactAddressTitle);
        builder.setMessage(R.string.alertCouldNotDecodeContactAddressMessage);
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // Dropped from both lists because the same contact may have been picked as
                // departure and as arrival.
                _departureOptions.remove(contact);
                _arrivalOptions.remove(contact);
                // There is no departure adapter while the location lookup has shown no spinner.
                if( _departureAdapter != null )
                {
                    _departureAdapter.notifyDataSetChanged();
                }
                // The arrival adapter always exists here, since onCreateView builds it before any
                // geodecoding can start.
                _arrivalAdapter.notifyDataSetChanged();

                // Same check as in onContactDecoded. The trip button comes back only when the
                // shared RUNNING_INSTANCES counter is 0 and both lists still hold points.
                if( !_holder.buttonTripRequester.isEnabled() && AsyncContactGeoDecoder.RUNNING_INSTANCES == 0
                    && _arrivalOptions != null && _departureOptions != null && _arrivalOptions.size() > 0
                    && _departureOptions.size() > 0 )
                {
                    _holder.buttonTripRequester.setEnabled(true);
                }

                // The bound check matters because removing the contact can shorten the list below
                // the stored index.
                if( _departureItem < _departureOptions.size()
                    && !(_departureOptions.get(_departureItem) instanceof ContactPoint) )
                {
                    _holder.buttonDepartureMonitor.setEnabled(true);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Handles click events on every clickable object in this fragment
     * 
     */
    public void onClickHandler( View target )
    {
        switch( target.getId() )
        {
            case R.id.buttonTripRequest:
            {
                // Every request needs a connection. Offline users get the connection dialog and
                // nothing else happens.
                if( Helper.isOnline(_activity) )
                {
                    // An empty departure or arrival list cannot form a trip, so the user is told
                    // to pick both.
                    if( _departureOptions == null || _departureOptions.size() <= 0 || _arrivalOptions == null
                        || _arrivalOptions.size() <= 0 )
                    {
                        final AlertDialog.Builder errorBuilder = new AlertDialog.Builder(_activity);
                        errorBuilder.setTitle(R.string.alertMissingStartOrEndTitle);
                        errorBuilder.setMessage(R.string.alertMissingStartOrEndMessage);
                        errorBuilder.setNeutralButton(android.R.string.ok, null);
                        errorBuilder.create().show();
                    }
                    else
                    {
                        // The indexes come from the spinner listeners and onActivityResult. The
                        // departure index is mapped back to the full list.
                        final AbstractPoint departure = _departureOptions.get(_departureItem);
                        final AbstractPoint arrival = _arrivalOptions.get(_arrivalItem);
                        // Contacts as departure or arrival need the donate state. Stations and
                        // other point types are allowed for everyone.
                        if( GoogleBilling.getInstance(_activity).isDonate()
                            || !(departure instanceof ContactPoint || arrival instanceof ContactPoint) )
                        {
                            // Points are compared with equals, so picking the same point twice
                            // shows an error in place of a search.
                            if( !_departureOptions.get(_departureItem).equals(_arrivalOptions.get(_arrivalItem)) )
                            {
                                // The result screen gets both points, the time in milliseconds and
                                // whether that time is a departure time.
                                final Intent intent = new Intent(_activity, TripResultActivity.class);
                                intent.putExtra("arrival", arrival);
                                intent.putExtra("departure", departure);
                                intent.putExtra("date", _date.getTimeInMillis());
                                intent.putExtra("is_departure", !_isArrivalTime);
                                // The usage is recorded in the background before the result screen
                                // starts.
                                usage(departure, arrival);
                                startActivity(intent);
                            }
                            else
                            {
                                final AlertDialog.Builder errorBuilder = new AlertDialog.Builder(_activity);
                                errorBuilder.setTitle(R.string.alertStartAndEndPointEqualTitle);
                                errorBuilder.setMessage(R.string.alertStartAndEndPointEqualMessage);
                                errorBuilder.setNeutralButton(android.R.string.ok, null);
                                errorBuilder.create().show();
                            }
                        }
                        else
                        {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                            builder.setTitle(R.string.alertProFeatureOnlyTitle);
                            builder.setMessage(R.string.alertContactsProFeatureOnlyMessage);
                            builder.setPositiveButton(R.string.alertBuyDonateNow, _buyDonateStartListener);
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.create().show();
                        }
                    }
                }
                else
                {
                    Helper.showInternetConnectionDialog(_activity);
                }
            }
                break;
            case R.id.buttonRefreshLocation:
            {
                // Restarts the location lookup, or offers the settings screen when location use is
                // off.
                refreshLocation();
            }
                break;
            case R.id.buttonDepartureMonitor:
            {
                if( Helper.isOnline(_activity) )
                {
                    // Yields null when the index is out of range, for example while no departure
                    // list exists.
                    final AbstractPoint description = _departureItem < _departureOptions.size()
                        ? _departureOptions.get(_departureItem) : null;
                    // The monitor opens only for StationPoint entries. Other point types, or no
                    // departure point at all, do nothing here.
                    if( description instanceof StationPoint )
                    {
                        final StationPoint stationDescription = (StationPoint)description;
                        final Intent intent = new Intent(_activity, MonitorActivity.class);
                        // The monitor is keyed by the station's VVO id and the chosen time.
                        intent.putExtra("id", stationDescription.getVVOID());
                        intent.putExtra("date", _date.getTimeInMillis());
                        // Only this single departure point is recorded as used.
                        usage(description);
                        startActivity(intent);
                    }
                }
                else
                {
                    Helper.showInternetConnectionDialog(_activity);
                }
            }
                break;
            case R.id.buttonSearchDeparture:
            {
                final Intent intent = new Intent(_activity, SearchActivity.class);
                // Both searches open the same screen. The request code tells onActivityResult
                // which list receives the result.
                startActivityForResult(intent, RESULT_CODE_DEPARTURE);
            }
                break;
            case R.id.buttonArrivalSearch:
            {
                final Intent intent = new Intent(_activity, SearchActivity.class);
                startActivityForResult(intent, RESULT_CODE_ARRIVAL);
            }
                break;
        }

    }

    /**
     * Records a departure and arrival pair through an async task, so the click handler returns at
     * once.
     */
    private void usage( AbstractPoint start, AbstractPoint arrival )
    {
        final AsyncUsageSaver saver = new AsyncUsageSaver(_activity);
        saver.execute(start, arrival);
    }

    /**
     * Records one point, used when the departure monitor is opened.
     */
    private void usage( AbstractPoint description )
    {
        final AsyncUsageSaver saver = new AsyncUsageSaver(_activity);
        saver.execute(description);
    }

    /**
     * Gets called if the ContactGeodecoderTask is finished
     */
    @Override
    public void onContactDecoded( ContactPoint result )
    {
        // Enables the trip button only when the shared RUNNING_INSTANCES counter is 0 and both
        // lists hold points. A callback that arrives while the counter is still above 0 leaves the
        // button disabled.
        if( !_holder.buttonTripRequester.isEnabled() && AsyncContactGeoDecoder.RUNNING_INSTANCES == 0
            && _arrivalOptions != null && _departureOptions != null && _arrivalOptions.size() > 0
            && _departureOptions.size() > 0 )
        {
            _holder.buttonTripRequester.setEnabled(true);
        }
    }

    /**
     * Handle the results of the child activities
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Canceled or failed child screens are ignored, so their intent data is never read.
        if( resultCode == Activity.RESULT_OK )
        {
            switch( requestCode )
            {
                case RESULT_CODE_DEPARTURE:
                {
                    // Both searches return the chosen point in the search_result extra.
                    final AbstractPoint desc = data.getParcelableExtra("search_result");
                    // An existing point, by equals, is moved to the front and a new one is
                    // inserted there. The latest choice is always index 0 and never appears twice.
                    if( _departureOptions.contains(desc) )
                    {
                        _departureOptions.remove(desc);
                        _departureOptions.addFirst(desc);
                        _departureItem = 0;
                    }
                    else
                    {
                        _departureOptions.addFirst(desc);
                        _departureItem = 0;
                    }
                    // The adapter can still be null if no departure list was shown before.
                    // showDepartureSpinner rebuilds it in any case.
                    if( _departureAdapter != null )
                    {
                        _departureAdapter.notifyDataSetChanged();
                    }
                    _holder.spinnerDeparture.setSelection(0);
                    _departureItem = 0;
                    // Hides progress and no-location views and sets the monitor button for the new
                    // first point.
                    showDepartureSpinner();
                    // Favourite trips for the new departure may add arrival options through
                    // onTargetFound.
                    checkForTripFavourites();
                    // An undecoded contact starts geodecoding. The trip button stays disabled
                    // until onContactDecoded or the error dialog enables it.
                    if( desc instanceof ContactPoint && !((ContactPoint)desc).isGeodecoded() )
                    {
                        final AsyncContactGeoDecoder geodecoder = new AsyncContactGeoDecoder(_activity, this);
                        geodecoder.execute((ContactPoint)desc);
                        _holder.buttonTripRequester.setEnabled(false);
                    }
                }
                    break;
                case RESULT_CODE_ARRIVAL:
                {
                    // Same move-to-front rule as for departures, applied to the arrival list.
                    final AbstractPoint desc = data.getParcelableExtra("search_result");
                    if( _arrivalOptions.contains(desc) )
                    {
                        _arrivalOptions.remove(desc);
                        _arrivalOptions.addFirst(desc);
                        _arrivalItem = 0;
                    }
                    else
                    {
                        _arrivalOptions.addFirst(desc);
                        _arrivalItem = 0;
                    }
                    _arrivalAdapter.notifyDataSetChanged();
                    _holder.spinnerArrival.setSelection(0);
                    _arrivalItem = 0;
                    // After the insert above the list is never empty, so the first arrival point
                    // hides the no-favourite text.
                    if( _arrivalOptions.size() > 0 )
                    {
                        _holder.textNoFavouriteAvaliable.setVisibility(View.GONE);
                        _holder.spinnerArrival.setVisibility(View.VISIBLE);
                    }
                    // An arrival contact also blocks the trip button while it is being geodecoded.
                    if( desc instanceof ContactPoint && !((ContactPoint)desc).isGeodecoded() )
                    {
                        final AsyncContactGeoDecoder geodecoder = new AsyncContactGeoDecoder(_activity, this);
                        geodecoder.execute((ContactPoint)desc);
                        _holder.buttonTripRequester.setEnabled(false);
                    }
                }
                    break;
                case RESULT_CODE_SETTINGS:
                {
                    // Here the location setting defaults to false when unset, while
                    // refreshLocation and startLocationListening default to true.
                    if( _preferences.getBoolean(getString(R.string.settings_key_use_location), false) )
                    {
                        refreshLocation();
                    }
                    else
                    {
                        // With location off, existing departures stay visible. An empty list shows
                        // the no-location text.
                        if( _departureOptions.size() > 0 )
                        {
                            _holder.textNoLocationAvaliable.setVisibility(View.GONE);
                            _holder.viewProgressLayer.setVisibility(View.GONE);
                            _holder.spinnerDeparture.setAnimation(AnimationUtils.makeInAnimation(_activity, true));
                            _holder.spinnerDeparture.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            _holder.spinnerDeparture.setVisibility(View.GONE);
                            _holder.viewProgressLayer.setVisibility(View.GONE);
                            _holder.textNoLocationAvaliable.setAnimation(AnimationUtils.makeInAnimation(_activity, true));
                            _holder.textNoLocationAvaliable.setVisibility(View.VISIBLE);
                        }
                    }
                }
                    break;
            }
        }
    }

    /**
     * Needs a non-empty departure list and a valid _departureItem, or the get call below throws.
     * The adapter is built from the list without contacts when that setting is off.
     */
    private void showDepartureSpinner()
    {
        _holder.viewProgressLayer.setVisibility(View.GONE);
        _holder.textNoLocationAvaliable.setVisibility(View.GONE);
        _departureAdapter = new SpinnerPointAdapter(_activity, removeContactsIfNessessary(_departureOptions));
        _holder.spinnerDeparture.setAdapter(_departureAdapter);
        _holder.spinnerDeparture.setAnimation(AnimationUtils.makeInAnimation(_activity, true));
        _holder.spinnerDeparture.setVisibility(View.VISIBLE);
        _holder.spinnerDeparture.setOnItemSelectedListener(_departureSelectListener);
        // The monitor button follows the point at _departureItem. Contacts have no monitor.
        if( !(_departureOptions.get(_departureItem) instanceof ContactPoint) )
        {
            _holder.buttonDepartureMonitor.setEnabled(true);
        }
        else
        {
            _holder.buttonDepartureMonitor.setEnabled(false);
        }
    }

    /**
     * With location use on, the departure spinner is swapped for the progress layer until the
     * close-station request answers. With it off, a dialog offers the settings screen.
     */
    private void refreshLocation()
    {
        if( _preferences.getBoolean(getString(R.string.settings_key_use_location), true) )
        {
            _holder.spinnerDeparture.setVisibility(View.GONE);
            _holder.textNoLocationAvaliable.setVisibility(View.GONE);
            _holder.viewProgressLayer.setAnimation(AnimationUtils.makeInAnimation(_activity, true));
            _holder.viewProgressLayer.setVisibility(View.VISIBLE);
            // Does nothing if a listener is already registered, so repeated taps do not stack
            // listeners.
            startLocationListening();
        }
        else
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setTitle(R.string.alertLocationFeaturesDisabledTitle);
            builder.setMessage(R.string.alertLocationFeaturesDisabledMessage);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    final Intent settings = new Intent(_activity, Settings.class);
                    // The return goes through the RESULT_CODE_SETTINGS branch, which retries the
                    // lookup if location was switched on.
                    startActivityForResult(settings, RESULT_CODE_SETTINGS);

                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Tracks the chosen departure and refreshes the monitor button and arrival suggestions for it.
     */
    private final AdapterView.OnItemSelectedListener _departureSelectListener = new AdapterView.OnItemSelectedListener()
    {

        @Override
        public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
        {
            // The monitor button is enabled for stations only. The spinner may show the list
            // without contacts, so the position is mapped back to the full list.
            _departureItem = _departureOptions.indexOf(parent.getItemAtPosition(position));
            // Uses the mapped index into the full list, not the spinner position.
            final AbstractPoint description = _departureOptions.get(_departureItem);
            // Unlike showDepartureSpinner, which tests for ContactPoint, this test allows only
            // StationPoint.
            if( !(description instanceof StationPoint) )
            {
                _holder.buttonDepartureMonitor.setEnabled(false);
            }
            else
            {
                _holder.buttonDepartureMonitor.setEnabled(true);
            }
            // Each new departure starts a favourite-trip search that may reorder the arrival list.
            checkForTripFavourites();
        }

        @Override
        public void onNothingSelected( AdapterView<?> parent )
        {

        }

    };

    private final AdapterView.OnItemSelectedListener _arrivalSelectListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
        {
            // The position is used as is, because the arrival spinner shows the full arrival list.
            _arrivalItem = position;
        }

        @Override
        public void onNothingSelected( AdapterView<?> parent )
        {

        }
    };

    /**
     * The listener for the close station request
     */
    private IVVOTaskListener _closeStationRequestListener = new IVVOTaskListener()
    {

        /**
         * Success
         */
        @Override
        public void onResult( IVVOResponse response )
        {
            // A null response is handled like an empty one.
            final VVOMobileCloseStationResponse stationResponse = (VVOMobileCloseStationResponse)response;
            // Old departures are dropped first, so the list holds only stations near the latest
            // location.
            _departureOptions.clear();
            if( stationResponse == null || stationResponse.size() <= 0 )
            {
                // With no stations, enableDepartureSpinner(false) hides the spinner and progress
                // and shows the no-location text.
                enableDepartureSpinner(false);
            }
            else
            {
                for( final CloseStationItem item : stationResponse )
                {
                    // Each close station becomes a point with its name, distance and VVO id, in
                    // response order.
                    _departureOptions.add(new CloseStationPoint(item.getStationName(), item.getDistance(), item
                        .getVvoId()));
                }
                // Selects and shows the stations, then looks up favourite trips for the selected
                // one.
                showDepartureSpinner();
                checkForTripFavourites();
            }
        }

        /**
         * Error. Hide the progress bar and the spinner. Show what happened to
         * the user.
         */
        @Override
        public void onError( VVORequestErrorCode errorCode, String errorMessage, final Exception e )
        {
            // Each case below shows a dialog, and all cases hide the spinner and progress layer
            // and show the no-location text.
            final AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            switch( errorCode )
            {
                case CONNECT_TIMEOUT:
                {
                    builder.setTitle(R.string.vvo_request_connect_timeout_title);
                    builder.setMessage(R.string.vvo_request_connect_timeout_message);
                    builder.setNeutralButton(android.R.string.ok, null);
                    builder.create().show();
                    enableDepartureSpinner(false);
                }
                    break;
                case SOCKET_TIMEOUT:
                {
                    builder.setTitle(R.string.vvo_request_socket_timeout_title);
                    builder.setMessage(R.string.vvo_request_socket_timeout_message);
                    builder.setNeutralButton(android.R.string.ok, null);
                    builder.create().show();
                    enableDepartureSpinner(false);
                }
                    break;
                case UNEXPECTED_CONTENT:
                {
                    builder.setTitle(R.string.vvo_request_unexpected_content_title);
                    builder.setMessage(R.string.vvo_request_unexpected_content_message);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            // The cast relies on this error code coming with an
                            // UnexpectedContentException.
                            final UnexpectedContentException unexpectedException = (UnexpectedContentException)e;
                            final String content = unexpectedException.getContent();
                            try
                            {
                                // Set before the chooser starts, so the onResume after the mail
                                // app skips restarting location listening.
                                SEND_MAIL = true;
                                final PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(
                                    _activity.getPackageName(), 0);
                                // Builds a mailto intent to the receiver from resources. The
                                // subject ends with the app's versionCode and the body ends with
                                // the raw response content.
                                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto",
                                    getString(R.string.email_unknown_error_stacktrace_receiver),
                                    null));
                                intent.putExtra(Intent.EXTRA_SUBJECT,
                                    getString(R.string.email_unknown_error_stacktrace_subject) + pInfo.versionCode);
                                intent.putExtra(Intent.EXTRA_TEXT,
                                    getString(R.string.email_unknown_error_stacktrace_content) + content);
                                startActivity(Intent.createChooser(intent,
                                    getString(R.string.email_unknown_error_stacktrace_chooser_title)));
                            }
                            catch( final PackageManager.NameNotFoundException e1 )
                            {
                                // A missing own package only logs, and no mail is started.
                                Debug.e("Could not find own package (unlikely to happen)", e);
                            }
                        }
                    });
                    builder.setNeutralButton(android.R.string.no, null);
                    builder.create().show();
                    enableDepartureSpinner(false);
                }
                    break;
                case SERVER_UNAVAILABLE:
                {
                    // This case reuses the socket-timeout title and message.
                    builder.setTitle(R.string.vvo_request_socket_timeout_title);
                    builder.setMessage(R.string.vvo_request_socket_timeout_message);
                    builder.setNeutralButton(android.R.string.ok, null);
                    builder.create().show();
                    enableDepartureSpinner(false);
                }
                    break;
                default:
                {
                    // Unknown errors offer to mail the full stack trace of the exception.
                    enableDepartureSpinner(false);
                    builder.setTitle(R.string.vvo_request_unknown_error_title);
                    builder.setMessage(R.string.vvo_request_unknown_error_message);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            // The stack trace is turned into text only when the user agrees to
                            // send it.
                            final String stacktraceString = StringUtils.getStacktraceString(e);
                            try
                            {
                                SEND_MAIL = true;
                                final PackageInfo pInfo = _activity.getPackageManager().getPackageInfo(
                                    _activity.getPackageName(), 0);
                                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto",
                                    getString(R.string.email_unknown_error_stacktrace_receiver),
                                    null));
                                intent.putExtra(Intent.EXTRA_SUBJECT,
                                    getString(R.string.email_unknown_error_stacktrace_subject) + pInfo.versionCode);
                                intent.putExtra(Intent.EXTRA_TEXT,
                                    getString(R.string.email_unknown_error_stacktrace_content) + stacktraceString);
                                startActivity(Intent.createChooser(intent,
                                    getString(R.string.email_unknown_error_stacktrace_chooser_title)));
                            }
                            catch( final PackageManager.NameNotFoundException e1 )
                            {
                                Debug.e("Could not find own package (unlikely to happen)", e);
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, null);
                    builder.create().show();
                }
                    break;
            }
        }
    };

    /**
     * The listener, which gets called, if the location has been changed. It
     * requests the close stations and removes itself as listener
     */
    LocationListener _locationListener = new LocationListener()
    {

        // Provider and status changes are ignored. Only a new location matters here.
        @Override
        public void onStatusChanged( String provider, int status, Bundle extras )
        {
        }

        @Override
        public void onProviderEnabled( String provider )
        {
        }

        @Override
        public void onProviderDisabled( String provider )
        {
        }

        @Override
        public void onLocationChanged( Location location )
        {
            // The close-station request needs a connection. Offline, the dialog shows, the spinner
            // is hidden and listening stops.
            if( Helper.isOnline(_activity) )
            {
                try
                {
                    // Sends the fix's latitude and longitude as a close-station request. The
                    // answer arrives in _closeStationRequestListener.
                    final AsyncVVORequestTask requester = new AsyncVVORequestTask(_activity, _closeStationRequestListener);
                    final VVOMobileCloseStationRequest request = new VVOMobileCloseStationRequest(location.getLatitude(),
                        location.getLongitude());
                    requester.execute(request);
                    // Stops after the first usable fix, so each listening round sends at most one
                    // request.
                    stopLocationListening();
                }
                catch( final Exception e )
                {
                    // An exception before the stop call leaves the listener registered, so a later
                    // fix tries again.
                    log.error("", e);
                }
            }
            else
            {
                Helper.showInternetConnectionDialog(_activity);
                enableDepartureSpinner(false);
                stopLocationListening();
            }
        }
    };

    /**
     * If true, it indicates that the location listener has registed
     */
    private boolean _isListening = false;

    /**
     * The listener gets called when the buy button is hit
     */
    private DialogInterface.OnClickListener _buyDonateStartListener = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick( DialogInterface dialog, int which )
        {
            // Opens the buy screen from any pro-feature dialog that uses this listener.
            final Intent intent = new Intent(_activity, BuyDonateActivity.class);
            startActivity(intent);
        }
    };

    /**
     * When the contacts setting is off (default true), this returns a new list without
     * ContactPoint entries. Otherwise, or for null input, it returns the given list unchanged.
     */
    private List<AbstractPoint> removeContactsIfNessessary( List<AbstractPoint> points )
    {
        // The preference is read again on each call, so a change in settings applies to the next
        // list built.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
        final boolean contactsEnabled = preferences.getBoolean(
            _activity.getString(R.string.settings_key_use_contacts),
            true);
        if( !contactsEnabled )
        {
            final List<AbstractPoint> list = new ArrayList<AbstractPoint>();
            if( points != null )
            {
                for( final AbstractPoint point : points )
                {
                    if( !(point instanceof ContactPoint) )
                    {
                        list.add(point);
                    }
                }
                // The result is a new ArrayList, so later edits to the source list do not show up
                // in it.
                points = list;
            }
        }
        return points;
    }

    private void checkForTripFavourites()
    {
        // An empty departure list starts no search. Results arrive in onTargetFound.
        if( _departureOptions != null && _departureOptions.size() > 0 )
        {
            final AsyncFavouriteTripSearcher searcher = new AsyncFavouriteTripSearcher(_activity, this);
            // Searches for the departure currently selected by _departureItem.
            searcher.execute(_departureOptions.get(_departureItem));
        }
    }

    private void startLocationListening()
    {
        log.trace("startLocationListening()");
        // Reads the literal use_location key, with true when unset.
        if( _preferences.getBoolean("use_location", true) )
        {
            if( _locationManager != null )
            {
                // The _isListening guard keeps one registration at most at any time.
                if( !_isListening )
                {
                    String provider;
                    // The use_gps setting picks GPS. Otherwise, including when unset, the network
                    // provider is used.
                    final boolean useGps = _preferences.getBoolean("use_gps", false);
                    if( useGps )
                    {
                        provider = LocationManager.GPS_PROVIDER;
                    }
                    else
                    {
                        provider = LocationManager.NETWORK_PROVIDER;
                    }
                    if( _locationManager.isProviderEnabled(provider) )
                    {
                        log.debug("Register LocationListener");
                        // No minimum time and a minimum distance of 10 metres between updates. The
                        // listener stops itself after its first handled fix.
                        _locationManager.requestLocationUpdates(provider, 0, 10f, _locationListener);
                        _isListening = true;
                        // The monitor button stays off while no departure from this lookup exists.
                        _holder.buttonDepartureMonitor.setEnabled(false);
                    }
                    else
                    {
                        log.warn("chosen location provider is not active");
                        // A disabled provider leads to a dialog. Yes opens the system location
                        // settings and no leads to a second dialog.
                        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(_activity);
                        dlgAlert.setMessage(R.string.alertBoxLocationProviderDisabledMessage);
                        dlgAlert.setTitle(R.string.alertBoxLocationProviderDisabledTitle);
                        dlgAlert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                final Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Request code 0 matches none of the handled codes, so the return
                                // from the system settings is ignored.
                                startActivityForResult(i, 0);
                            }
                        });
                        dlgAlert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                final AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
                                alert.setTitle(R.string.alertBoxLocationProviderChooseNothingTitle);
                                alert.setMessage(R.string.alertBoxLocationProviderChooseNothingMessage);
                                alert.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which )
                                    {
                                        // The preferences are fetched again before writing
                                        // use_location false, which also stops later lookups in
                                        // onResume.
                                        _preferences = PreferenceManager.getDefaultSharedPreferences(_activity);
                                        final SharedPreferences.Editor edit = _preferences.edit();
                                        edit.putBoolean("use_location", false);
                                        edit.commit();

                                        _activity.runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Shows the no-location text in place of the
                                                // departure spinner.
                                                enableDepartureSpinner(false);
                                            }
                                        });
                                    }

                                });
                                alert.show();
                            }
                        });
                        dlgAlert.show();
                    }
                }
            }
        }
    }

    /**
     * Disabling hides the spinner and progress and shows the no-location text. Enabling only shows
     * the spinner and leaves the other two views as they are.
     */
    private void enableDepartureSpinner( boolean enable )
    {
        if( !enable )
        {
            _holder.spinnerDeparture.setVisibility(View.GONE);
            _holder.viewProgressLayer.setVisibility(View.GONE);
            _holder.textNoLocationAvaliable.setVisibility(View.VISIBLE);
        }
        else
        {
            _holder.spinnerDeparture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call when nothing is registered. A failing removal is only logged.
     */
    private void stopLocationListening()
    {
        log.trace("stopLocationListening()");
        if( _locationManager != null )
        {
            log.debug("Removing LocationListener");
            try
            {
                _locationManager.removeUpdates(_locationListener);
            }
            catch( final Exception e )
            {
                log.debug("Error while removing location listener. Removed already?");
            }
            // Reset even when removal failed, so the next start registers again.
            _isListening = false;
        }
    }

    /**
     * Needs _date and _holder to be set. The hidden label uses INVISIBLE, so both labels keep
     * their layout space.
     */
    private void updateArrivalTimeText()
    {
        final String timeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(_date.getTime());
        // The time is followed by a space and the clock word from resources.
        final String clockString = " " + getString(R.string.route_item_clock);
        if( _isArrivalTime )
        {
            _holder.textViewArrivalTime.setText(timeString + clockString);
            _holder.textViewArrivalTime.setVisibility(View.VISIBLE);
            _holder.textViewDepartureTime.setVisibility(View.INVISIBLE);
        }
        else
        {
            _holder.textViewDepartureTime.setText(timeString + clockString);
            _holder.textViewArrivalTime.setVisibility(View.INVISIBLE);
            _holder.textViewDepartureTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handle the manual time set.
     */
    @Override
    public void onTimeSet( TimePicker view, int hourOfDay, int minute )
    {
        // The expiry counts from when the user picked, not from the chosen time. Picking at 10:00
        // keeps any chosen time through resumes until 10:15.
        _manuelTime = Calendar.getInstance();
        _manuelTime.add(Calendar.MINUTE, 15);

        // Keeps the day of _date and replaces hour and minute. Seconds and milliseconds stay from
        // the previous _date value.
        _date.set(_date.get(Calendar.YEAR), _date.get(Calendar.MONTH), _date.get(Calendar.DAY_OF_MONTH), hourOfDay,
            minute);
        // Refreshes the menu titles and the time label with the new value.
        _activity.runOnUiThread(_updateOptionsMenu);
    }

    /**
     * Handle the manual date set.
     */
    @Override
    public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth )
    {

        // Uses the same 15-minute expiry as a manual time.
        _manuelTime = Calendar.getInstance();
        _manuelTime.add(Calendar.MINUTE, 15);

        // Keeps the hour and minute of _date and replaces only year, month and day.
        _date.set(year, monthOfYear, dayOfMonth, _date.get(Calendar.HOUR_OF_DAY), _date.get(Calendar.MINUTE));
        _activity.runOnUiThread(_updateOptionsMenu);
    }

    /**
     * Runs on every onCreateView and replaces the static holder, so older views are no longer
     * updated.
     */
    private void fillViewHolder( View rootView )
    {
        _holder = new ViewHolder();
        _holder.buttonDepartureMonitor = (Button)rootView.findViewById(R.id.buttonDepartureMonitor);
        _holder.viewProgressLayer = rootView.findViewById(R.id.progressLayer);
        _holder.spinnerDeparture = (Spinner)rootView.findViewById(R.id.spinnerDeparture);
        _holder.spinnerArrival = (Spinner)rootView.findViewById(R.id.spinnerFavorites);
        _holder.textNoFavouriteAvaliable = (TextView)rootView.findViewById(R.id.textNoFavouriteAvaliable);
        _holder.textNoLocationAvaliable = (TextView)rootView.findViewById(R.id.textNoLocationAvaliable);
        _holder.buttonTripRequester = (Button)rootView.findViewById(R.id.buttonTripRequest);
        _holder.textViewDepartureTime = (TextView)rootView.findViewById(R.id.textViewDepartureTime);
        _holder.textViewArrivalTime = (TextView)rootView.findViewById(R.id.textViewArrivalTime);
    }

    /**
     * Inner class holding the views looked up once in fillViewHolder, so handlers need no further
     * findViewById calls.
     */
    private class ViewHolder
    {
        public Button buttonDepartureMonitor;
        public Spinner spinnerArrival;
        public Spinner spinnerDeparture;
        public TextView textNoFavouriteAvaliable;
        public View viewProgressLayer;
        public Button buttonTripRequester;
        public TextView textViewArrivalTime;
        public TextView textViewDepartureTime;
        public TextView textNoLocationAvaliable;
    }
}
