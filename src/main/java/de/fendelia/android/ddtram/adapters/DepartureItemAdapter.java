package de.fendelia.android.ddtram.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.fendelia.android.ddtram.R;
import de.fendelia.utils.CountdownValues;
import de.fendelia.vvo.models.DepartureItem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The {@link DepartureItemAdapter} bases on a {@link BaseAdapter} to show a list of incoming vehicles to a
 * specific station.
 */
public class DepartureItemAdapter extends BaseAdapter {

    // Class vars
    private static final int TYPE_MONITOR_DEFAULT = 0;
    /**
     * The last row is a "load later" footer of type TYPE_MONITOR_LATER. Values must stay within
     * 0..getViewTypeCount()-1.
     */
    private static final int TYPE_MONITOR_LATER = 1;

    // Member vars
    private Context _context;
    /**
     * Filter on monitor. Value is used to avoid refreshing it on every data addition.
     */
    private CharSequence _currentFilter = "";
    /**
     * When data got inflated reset the loading item if there is one.
     */
    private boolean _resetLoadingItem = false;
    /**
     * The real elements of this adapter.
     */
    private List<AdapterItemExtender<DepartureItem>> _items;
    /**
     * The filterd elements of this adapter.
     */
    private List<AdapterItemExtender<DepartureItem>> _filteredItems;

    /**
     * @param context Needed to inflate xml into view.
     * @param list    List of arrival times to show.
     */
    public DepartureItemAdapter(Context context, List<DepartureItem> list) {
        // Each departure is wrapped to track its animation state, and the filtered list starts as
        // all items.
        _items = new LinkedList<AdapterItemExtender<DepartureItem>>();
        _filteredItems = new LinkedList<AdapterItemExtender<DepartureItem>>();
        Iterator<DepartureItem> it = list.iterator();
        while (it.hasNext()) {
            _items.add(new AdapterItemExtender<DepartureItem>(it.next()));
        }
        _filteredItems.addAll(_items);

        _context = context;
    }

    @Override
    public int getCount() {
        // One extra row for the footer, so an empty list still shows one row.
        return _filteredItems.size() + 1;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        int type;

        // getItem returns null only for the footer position, position == _filteredItems.size().
        if (getItem(position) == null)
            type = TYPE_MONITOR_LATER;
        else
            type = TYPE_MONITOR_DEFAULT;

        return type;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled footer and departure views from being handed to the wrong
        // row.
        return 2;
    }

    @Override
    public DepartureItem getItem(int position) {
        return position >= _filteredItems.size() ? null : _filteredItems.get(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when filtering shifts rows.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        int viewType = getItemViewType(position);
        if (view == null) {
            if (viewType == TYPE_MONITOR_DEFAULT) {
                view = LayoutInflater.from(_context).inflate(R.layout.monitor_item, parent, false);
                DepartureItemHolder representation = new DepartureItemHolder();
                representation.number = (TextView) view.findViewById(R.id.textNumber);
                representation.target = (TextView) view.findViewById(R.id.textTarget);
                representation.date = (TextView) view.findViewById(R.id.textArrivalTime);
                representation.time = (TextView) view.findViewById(R.id.textArrivalMinutes);
                view.setTag(representation);
            } else {
                view = LayoutInflater.from(_context).inflate(R.layout.monitor_more_item, parent, false);
                // A freshly inflated footer has its text set further down.
                _resetLoadingItem = true;
            }
        }

        DepartureItem item = getItem(position);

        if (item != null) {
            // Show animation
            if (!_filteredItems.get(position).isLoaded() || v == null) {
                view.setAnimation(AnimationUtils.makeInAnimation(_context, true));
                _filteredItems.get(position).setLoaded(true);
            }

            // Build representation
            DepartureItemHolder h = (DepartureItemHolder) view.getTag();
            h.number.setText(item.getVehicleName());
            h.target.setText(item.getVehicleDirection());

            Calendar date = item.getDate();
            String timeString = buildTimeString(date);

            // Shows the departure as a localized short time plus the o'clock suffix.
            // buildTimeString supplies the countdown.
            DateFormat simpleTimeformat = DateFormat.getTimeInstance(DateFormat.SHORT);
            h.date.setText(simpleTimeformat.format(date.getTime()) + " " + _context.getString(R.string.monitorOclock));
            h.time.setText(timeString);

        } else {
            // Footer text is replaced only after a data addition or a fresh inflation. The
            // progress bar is hidden at the same time.
            if (_resetLoadingItem) {
                ((TextView) view.findViewById(R.id.textViewInformation)).setText(R.string.loadMonitorItemsLater);
                view.findViewById(R.id.progressBarLoading).setVisibility(View.GONE);

                // A data addition has been made -> reset the view.
                _resetLoadingItem = false;
            }
        }
        return view;
    }

    /**
     * Countdown from now to date, adding only non-zero parts with nothing between them. One hour
     * and five minutes gives "1 " + hour shortcut + "5 " + minute shortcut. All parts zero or
     * below yields the "now" string.
     */
    private String buildTimeString(Calendar date) {
        CountdownValues values = new CountdownValues(Calendar.getInstance(), date);
        String dayShortCut = _context.getString(R.string.monitorShortCutDay);
        String hourShortCut = _context.getString(R.string.monitorShortCutHour);
        String minuteShortCut = _context.getString(R.string.monitorShortCutMinute);
        String nowString = _context.getString(R.string.monitorNow);

        StringBuilder sb = new StringBuilder();
        if (values.getDays() > 0)
            sb.append(values.getDays()).append(' ').append(dayShortCut);
        if (values.getHours() > 0)
            sb.append(values.getHours()).append(' ').append(hourShortCut);
        if (values.getMinutes() > 0)
            sb.append(values.getMinutes()).append(' ').append(minuteShortCut);
        if (sb.length() <= 0)
            sb.append(nowString);
        return sb.toString();
    }

    /**
     * Filters the entries on vehicle direction. An empty filter keeps all entries.
     *
     * @param filter    Direction to keep.
     * @param refreshUI Whether to notify the list about the change.
     */
    public void filter(CharSequence filter, boolean refreshUI) {
        // Rebuilds from _items. An empty filter keeps everything, otherwise the direction must
        // match exactly, case included. A null filter keeps nothing.
        _filteredItems.clear();
        _currentFilter = filter;
        Iterator<AdapterItemExtender<DepartureItem>> it = _items.iterator();
        while (it.hasNext()) {
            AdapterItemExtender<DepartureItem> item = it.next();
            String vehicleDirection = item.getItem().getVehicleDirection();
            if (filter != null && (filter.length() == 0 || vehicleDirection.contentEquals(filter))) {
                _filteredItems.add(item);
            }
        }

        if (refreshUI)
            notifyDataSetChanged();
    }

    /**
     * Add monitor items to the current list of monitor items (request got divided in different requests to
     * get a better user feedback).
     *
     * @param list List of monitor items to add.
     */
    public void addItems(List<DepartureItem> list) {
        // Marks the footer so the next getView replaces its loading text.
        _resetLoadingItem = true;
        Iterator<DepartureItem> it = list.iterator();
        while (it.hasNext()) {
            DepartureItem item = it.next();
            AdapterItemExtender<DepartureItem> extender = new AdapterItemExtender<DepartureItem>(item);
            // Items equal to an existing one are skipped. New ones are appended in list order.
            if (!_items.contains(extender))
                _items.add(extender);
        }
        // Reapplies the current filter without notifying, so the caller must call
        // notifyDataSetChanged.
        filter(_currentFilter, false);
    }

    /**
     * Same result as filter("", true).
     */
    public void clearFilter() {
        _currentFilter = "";
        _filteredItems.clear();
        _filteredItems.addAll(_items);
        notifyDataSetChanged();
    }

    private class DepartureItemHolder {
        TextView number;
        TextView target;
        TextView time;
        TextView date;
    }
}
