/*
 * Caches contact bitmaps by lookup id in a single shared instance. A miss starts an
 * AsyncContactImageLoader with this cache as its listener. When the load ends, onImageLoaded
 * stores the bitmap and forwards it to the caller that asked first. cleanCache empties the map and
 * frees the stored bitmaps.
 */
package de.fendelia.android.ddtram;

import android.content.Context;
import android.graphics.Bitmap;

import de.fendelia.android.ddtram.asynctasks.AsyncContactImageLoader;
import de.fendelia.android.ddtram.contacts.ContactImageLoadListener;

import java.util.HashMap;
import java.util.Iterator;

public class ImageCache implements ContactImageLoadListener {

    // CLASSVAR
    private static ImageCache _me;

    // MEMBERVAR
    private HashMap<Long, Bitmap> _map;
    private HashMap<Long, ContactImageLoadListener> _listenerMap;

    private ImageCache() {
        super();
        _map = new HashMap<Long, Bitmap>();
        _listenerMap = new HashMap<Long, ContactImageLoadListener>();
    }

    public static ImageCache getInstance() {
        if (_me == null) {
            _me = new ImageCache();
        }
        return _me;
    }

    /**
     * Returns null for a miss and while a load is still running. A miss stores a null placeholder
     * so later calls for the same id start no second loader, but only the listener of that first
     * call is kept and told when the load ends.
     */
    public Bitmap getImage(Context context, long lookupId, ContactImageLoadListener listener) {
        Bitmap image = null;
        if (_map.containsKey(lookupId)) {
            image = _map.get(lookupId);
        } else {
            _map.put(lookupId, null);
            _listenerMap.put(lookupId, listener);

            AsyncContactImageLoader loader = new AsyncContactImageLoader(context, this);
            loader.execute(lookupId);
        }
        return image;
    }

    @Override
    public void onImageLoaded(long id, Bitmap result) {
        _map.put(id, result);
        // The listener is told once, so the map lets go of it.
        ContactImageLoadListener l = _listenerMap.remove(id);
        if (l != null) {
            l.onImageLoaded(id, result);
        }
    }

    /**
     * Each entry is removed through the iterator before its bitmap is recycled, which leaves the
     * map empty. Placeholders that are still null and bitmaps already recycled are skipped.
     */
    public void cleanCache() {
        Iterator<Long> keyIt = _map.keySet().iterator();
        while (keyIt.hasNext()) {
            Bitmap current = _map.get(keyIt.next());
            keyIt.remove();
            if (current != null && !current.isRecycled()) {
                current.recycle();
            }
        }
    }
}
