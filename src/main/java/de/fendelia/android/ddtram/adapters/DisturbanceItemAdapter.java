/*
 * List adapter that shows each Disturbance by its title only. It keeps the list it was given, not
 * a copy, so changes to that list appear after the view is notified.
 */
package de.fendelia.android.ddtram.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.fendelia.android.ddtram.R;
import de.fendelia.vvo.models.Disturbance;

import java.util.List;

/**
 * This adapter servers to show a {@link Disturbance} in a list.
 */
public class DisturbanceItemAdapter extends BaseAdapter {

    // MEMBERVAR
    private List<Disturbance> _disturbances;
    private Context _context;

    public DisturbanceItemAdapter(Context context, List<Disturbance> disturbances) {
        _context = context;
        _disturbances = disturbances;
    }

    @Override
    public int getCount() {
        return _disturbances.size();
    }

    @Override
    public Disturbance getItem(int position) {
        return _disturbances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View view = v;
        // Only new rows inflate listitem_disturbance. Recycled rows reuse the holder stored in the
        // tag and skip the findViewById lookup.
        if (view == null) {
            view = LayoutInflater.from(_context).inflate(R.layout.listitem_disturbance, parent, false);
            DisturbanceHolder holder = new DisturbanceHolder();
            holder.titleView = (TextView) view.findViewById(R.id.textViewDisturbanceTitle);
            view.setTag(holder);
        }

        Disturbance dist = getItem(position);
        DisturbanceHolder holder = (DisturbanceHolder) view.getTag();
        holder.titleView.setText(dist.getTitle());

        return view;
    }

    private class DisturbanceHolder {
        TextView titleView;
    }
}
