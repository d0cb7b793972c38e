/*
 * Shows the stations from a list, kept by reference, whose names contain the filter text; nothing
 * is shown until filter is called. addItems merges new stations into that list, skipping ones
 * already present, and re-applies the last filter so the visible rows stay current.
 */
package de.fendelia.android.ddtram.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.fendelia.android.ddtram.R;
import de.fendelia.vvo.models.AutocompleteItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchStationAdapter extends BaseAdapter {

    private List<AutocompleteItem> _stations;
    private Context _context;
    private List<AutocompleteItem> _current;
    /**
     * Starts empty, and an empty filter matches every name, so addItems before any filter shows
     * all stations; resetFilter keeps it, so a later addItems re-applies the last filter.
     */
    String _currentFilter = "";

    public SearchStationAdapter(Context context, List<AutocompleteItem> stations) {
        _context = context;
        // Kept by reference, so addItems also adds to the caller's list.
        _stations = stations;
        _current = new ArrayList<AutocompleteItem>();
    }

    @Override
    public int getCount() {
        return _current.size();
    }

    @Override
    public AutocompleteItem getItem(int position) {
        return _current.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's getVvoId value, so an id stays tied to its station as the filtered list
        // changes.
        return _current.get(position).getVvoId();
    }

    @Override
    public View getView(int idx, View oldView, ViewGroup parent) {
        View view = oldView;
        if (view == null) {
            view = LayoutInflater.from(_context).inflate(R.layout.search_item, parent, false);
            TripStationViewHolder holder = new TripStationViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.imageTripStation);
            holder.title = (TextView) view.findViewById(R.id.textStationTitle);
            holder.description = (TextView) view.findViewById(R.id.textStationDescription);

            view.setTag(holder);
        }

        AutocompleteItem item = getItem(idx);
        TripStationViewHolder holder = (TripStationViewHolder) view.getTag();

        holder.title.setText(item.getStationName());
        holder.description.setText(item.getCity());
        holder.image.setImageResource(R.drawable.ic_menu_mylocation);

        return view;
    }

    public void filter(String filter) {
        _currentFilter = filter;
        Iterator<AutocompleteItem> it = _stations.iterator();
        // Cleared before matching so each call rebuilds the rows instead of appending.
        _current.clear();

        while (it.hasNext()) {
            AutocompleteItem p = it.next();

            // Case-insensitive substring match on the trimmed name; e.g. filter haupt matches
            // Hauptbahnhof.
            if (p.getStationName().trim().toLowerCase().contains(filter.trim().toLowerCase())) {
                _current.add(p);
            }
        }

        notifyDataSetChanged();
    }

    public void resetFilter() {
        _current.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<AutocompleteItem> items) {
        Iterator<AutocompleteItem> it = items.iterator();
        while (it.hasNext()) {
            AutocompleteItem item = it.next();

            // contains relies on AutocompleteItem equality, so items equal to existing ones are
            // not added twice.
            if (!_stations.contains(item)) {
                _stations.add(item);
            }
        }

        filter(_currentFilter);
        notifyDataSetChanged();
    }

    private class TripStationViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;
    }
}
