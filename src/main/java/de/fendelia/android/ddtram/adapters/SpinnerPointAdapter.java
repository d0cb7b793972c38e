/*
 * Draws the given points as spinner rows in the order of the list passed in, with positions as
 * ids. Contacts get their photo from ImageCache or a placeholder, other points a stop icon, and
 * each subtitle is shortened to one brief line.
 */
package de.fendelia.android.ddtram.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.fendelia.android.ddtram.ImageCache;
import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.contacts.ContactImageLoadListener;
import de.fendelia.android.ddtram.vvo.models.AbstractPoint;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;

import java.util.List;

public class SpinnerPointAdapter extends BaseAdapter {

    private List<AbstractPoint> _points;
    private Context _context;

    public SpinnerPointAdapter(Context context, List<AbstractPoint> stations) {
        // Kept by reference; the adapter neither copies nor sorts it.
        _points = stations;
        _context = context;
    }

    @Override
    public int getCount() {
        return _points.size();
    }

    @Override
    public AbstractPoint getItem(int idx) {
        return _points.get(idx);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int idx, View oldView, ViewGroup root) {
        View view = oldView;
        if (view == null) {
            view = LayoutInflater.from(_context).inflate(R.layout.main_spinner_item, root, false);
            TripStationViewHolder holder = new TripStationViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.imageTripStation);
            holder.title = (TextView) view.findViewById(R.id.textStationTitle);
            holder.description = (TextView) view.findViewById(R.id.textStationDescription);

            view.setTag(holder);
        }

        AbstractPoint item = getItem(idx);
        TripStationViewHolder holder = (TripStationViewHolder) view.getTag();

        if (item instanceof ContactPoint) {
            ContactPoint contact = (ContactPoint) item;
            // When the cache returns no photo the placeholder is drawn, and the listener redraws
            // the rows once a photo has loaded.
            Bitmap image = ImageCache.getInstance().getImage(_context, contact.getID(), new ContactImageLoadListener() {
                @Override
                public void onImageLoaded(long contactId, Bitmap image) {
                    SpinnerPointAdapter.this.notifyDataSetChanged();
                }
            });

            if (image != null) {
                holder.image.setImageBitmap(image);
            } else {
                holder.image.setImageResource(R.drawable.ic_contact_picture);
            }
        } else {
            holder.image.setImageResource(R.drawable.pikto_haltestelle);
        }

        holder.title.setText(item.getTitle());
        holder.description.setText(shortenString(item.getSubtitle()));

        return view;
    }

    /**
     * Returns the text before the first line break when that break is past position 0, otherwise
     * at most 15 characters. E.g. Albertplatz, a line break and Dresden gives Albertplatz;
     * Hauptbahnhof Dresden (20 characters) gives Hauptbahnhof... (the first 12 plus three dots).
     */
    private String shortenString(String str) {
        if (str == null) {
            return "";
        }

        final int idx = str.indexOf('\n');

        // A break at position 0 would give an empty string, so such text falls to the length rule;
        // a first line is kept whole even when longer than 15 characters.
        if (idx > 0) {
            return str.substring(0, idx);
        } else {
            if (str.length() > 15) {
                return str.subSequence(0, 12) + "...";
            } else {
                return str;
            }
        }
    }

    /**
     * Stores the row's child views in its tag so recycled rows skip findViewById.
     */
    private class TripStationViewHolder {
        public ImageView image;
        public TextView title;
        public TextView description;
    }
}
