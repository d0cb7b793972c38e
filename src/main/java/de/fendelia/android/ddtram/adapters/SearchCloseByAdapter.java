/*
 * Adapter for nearby stations. Each row shows a location icon, the station name and its distance
 * followed by " m". It reads the given list directly, and row ids come from each station's
 * getVvoId value rather than from positions.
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
import de.fendelia.vvo.models.CloseStationItem;

import java.util.List;

/**
 * This adapter inflates a list of close stations to a distinct geographic position.
 */
public class SearchCloseByAdapter extends BaseAdapter {

    // MEMBERVAR
    private Context _context;
    private List<CloseStationItem> _stations;

    public SearchCloseByAdapter(Context context, List<CloseStationItem> items) {
        _context = context;
        _stations = items;
    }

    @Override
    public int getCount() {
        return _stations.size();
    }

    @Override
    public CloseStationItem getItem(int position) {
        return _stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id belongs to the station, not its place in the list, so it keeps matching the
        // station when the order changes.
        return getItem(position).getVvoId();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;

        // Only new rows inflate search_item and look up the three views. Recycled rows reuse the
        // holder kept in their tag.
        if (view == null) {
            view = LayoutInflater.from(_context).inflate(R.layout.search_item, parent, false);
            TripStationViewHolder holder = new TripStationViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.imageTripStation);
            holder.title = (TextView) view.findViewById(R.id.textStationTitle);
            holder.description = (TextView) view.findViewById(R.id.textStationDescription);
            view.setTag(holder);
        }

        CloseStationItem item = getItem(position);
        TripStationViewHolder holder = (TripStationViewHolder) view.getTag();

        // The same icon is set on every bind, so a recycled row never shows a different image.
        holder.image.setImageResource(R.drawable.ic_menu_mylocation);
        // The distance is printed as returned, with a space and "m" appended, and is not rounded
        // or converted here.
        holder.description.setText(item.getDistance() + " m");
        holder.title.setText(item.getStationName());

        return view;
    }

    private class TripStationViewHolder {
        TextView title;
        TextView description;
        ImageView image;
    }

}
