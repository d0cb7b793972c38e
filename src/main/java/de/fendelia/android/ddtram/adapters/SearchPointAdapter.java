/*
 * Backs the search list with points merged from three sources: the favorites passed in, and
 * contacts and autocomplete stations added later through addPoint. Without a filter only the
 * favorites are shown. filter rebuilds the shown list from matching favorites, then contacts (only
 * while the use_contacts preference is on, default true), then autocomplete stations. resetFilter
 * goes back to the favorites sorted by title. Both addPoint overloads keep their source list
 * sorted and re-run an active filter so new points appear at once, while getView draws each row
 * with a contact photo or stop icon and highlights the filter in the title.
 */
package de.fendelia.android.ddtram.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import de.fendelia.android.ddtram.vvo.models.AutocompleteStationPoint;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SearchPointAdapter extends BaseAdapter {

    /**
     * Orders points by title; keeps the contact and autocomplete lists sorted and sorts the
     * favorites on reset.
     */
    private final AlphaNumericComparator COMPARATOR = new AlphaNumericComparator();
    /**
     * The list the adapter shows and indexes; filter replaces it with a new list instead of
     * editing it, so positions read earlier refer to the old contents.
     */
    private List<AbstractPoint> _points;
    private Context _context;
    /**
     * Null means no filter is active; otherwise it is the last non-empty text given to filter,
     * which addPoint uses to refresh the list.
     */
    private String _currentFilter;
    private List<AbstractPoint> _favorites;
    private List<AbstractPoint> _contacts;

    public SearchPointAdapter(Context context, List<AbstractPoint> favorites) {
        _favorites = favorites;
        _contacts = new LinkedList<AbstractPoint>();
        _points = new LinkedList<AbstractPoint>();
        // Starts as a copy of the favorites in the given order; they are sorted only when
        // resetFilter ends an active filter.
        _points.addAll(favorites);
        _autocompletes = new LinkedList<AbstractPoint>();
        _context = context;
        _currentFilter = null;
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
            view = LayoutInflater.from(_context).inflate(R.layout.search_item, root, false);
            TripStationViewHolder holder = new TripStationViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.imageTripStation);
            holder.title = (TextView) view.findViewById(R.id.textStationTitle);
            holder.description = (TextView) view.findViewById(R.id.textStationDescription);

            view.setTag(holder);
        }

        AbstractPoint item = getItem(idx);
        TripStationViewHolder holder = (TripStationViewHolder) view.getTag();

        if (item instanceof ContactPoint) {
            ContactPoint p = (ContactPoint) item;
            // When the cache returns no photo the placeholder is drawn, and the listener's
            // notifyDataSetChanged redraws the rows once a photo has loaded.
            Bitmap image = ImageCache.getInstance().getImage(_context, p.getID(), new ContactImageLoadListener() {
                @Override
                public void onImageLoaded(long contactId, Bitmap image) {
                    SearchPointAdapter.this.notifyDataSetChanged();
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
        holder.description.setText(item.getSubtitle());
        // Must follow setText on the title, because highlightText reads the text back from the
        // view to build its spans.
        highlightText(holder.title, _currentFilter);

        return view;
    }

    /**
     * Highlights every case-insensitive occurrence of the filter in the label's text
     *
     * @param textView the label to format
     * @param filter   the text to highlight, or null for no highlighting
     */
    private static void highlightText(TextView textView, String filter) {
        if (filter != null) {
            String textValue = textView.getText().toString();
            Spannable styledSnippet = new SpannableString(textValue);

            int filterLength = filter.length();
            int pos = 0;
            while (true) {
                // Both sides are lowercased so the match ignores case; e.g. title Albertplatz with
                // filter AL gives one blue span over characters 0 to 2.
                pos = textValue.toLowerCase().indexOf(filter.toLowerCase(), pos);
                if (pos < 0) {
                    break;
                }

                styledSnippet.setSpan(new ForegroundColorSpan(Color.BLUE), pos, pos + filterLength, 0);
                // Resuming after the match keeps matches from overlapping and moves the search
                // forward, so the loop ends.
                pos = pos + filterLength;
            }

            textView.setText(styledSnippet);
        }
    }

    public void addPoint(ContactPoint contact) {
        _contacts.add(contact);

        // With no active filter the new contact is only stored; it shows up the next time filter
        // is called.
        if (_currentFilter == null) {
            Collections.sort(_contacts, COMPARATOR);
        } else {
            Collections.sort(_contacts, COMPARATOR);
            filter(_currentFilter);
        }
    }

    public void addPoint(AutocompleteStationPoint acpoint) {
        // Points equal to one already stored are ignored, so repeated autocomplete results do not
        // add rows.
        if (!_autocompletes.contains(acpoint)) {
            _autocompletes.add(acpoint);

            if (_currentFilter == null) {
                Collections.sort(_autocompletes, COMPARATOR);
            } else {
                Collections.sort(_autocompletes, COMPARATOR);
                filter(_currentFilter);
            }
        }
    }

    /**
     * Autocomplete stations gathered through addPoint; filter matches them word by word against
     * title and city.
     */
    private List<AbstractPoint> _autocompletes;

    public void resetFilter() {
        // Does nothing when no filter is active.
        if (_currentFilter != null) {
            _currentFilter = null;
            _points.clear();
            _points.addAll(_favorites);
            Collections.sort(_points, COMPARATOR);
            notifyDataSetChanged();
        }
    }

    public void filter(String searchFilter) {
        // An empty filter returns early and leaves the previous filter and list in place; a filter
        // of only spaces gets past this check and, once trimmed, matches every point.
        if (searchFilter.length() < 1) {
            return;
        }

        _currentFilter = searchFilter;
        List<AbstractPoint> filteredList = new LinkedList<AbstractPoint>();

        for (AbstractPoint item : _favorites) {
            if (item.getTitle().toLowerCase().trim().contains(searchFilter.toLowerCase().trim())) {
                filteredList.add(item);
            }
        }

        // Contacts are always stored, but they only appear in results while this preference is on.
        boolean contacts = PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("use_contacts", true);

        if (contacts) {
            for (AbstractPoint item : _contacts) {
                if (item.getTitle().toLowerCase().trim().contains(searchFilter.trim().toLowerCase())) {
                    filteredList.add(item);
                }
            }
        }

        for (AbstractPoint item : _autocompletes) {
            // Only addPoint(AutocompleteStationPoint) adds to this list, so the cast holds.
            AutocompleteStationPoint acitem = (AutocompleteStationPoint) item;

            if (matches(acitem, _currentFilter)) {
                filteredList.add(item);
            }
        }

        _points = filteredList;
        notifyDataSetChanged();
    }

    private boolean matches(AutocompleteStationPoint item, String filter) {
        // Splitting on runs of spaces makes a point match when any one word is in its title or
        // city; e.g. filter post dresden matches every station whose city contains dresden.
        String[] filters = filter.toLowerCase().trim().split(" +");
        String title = item.getTitle().toLowerCase().trim();
        String city = item.getCity().toLowerCase().trim();

        for (int i = 0; i < filters.length; ++i) {
            if (title.contains(filters[i]) || city.contains(filters[i])) {
                return true;
            }
        }

        return false;
    }

    private class AlphaNumericComparator implements Comparator<AbstractPoint> {

        @Override
        public int compare(AbstractPoint lhs, AbstractPoint rhs) {
            String ltitle = lhs.getTitle();
            String rtitle = rhs.getTitle();

            // A null title on either side ranks the left point as greater instead of letting
            // compareTo throw.
            if (ltitle == null || rtitle == null) {
                return 1;
            }

            // String.compareTo is case-sensitive, so Zoo sorts before albert.
            return ltitle.compareTo(rtitle);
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
