package de.fendelia.android.ddtram.adapters;

/**
 * This class servers to get aware when an item got loaded via an animation.<br>
 * The base adapter has to check if an item which needs to be loaded is already inflated.
 * This can be done by remembering the loading state of an item.
 */
public class AdapterItemExtender<T> {

    // MEMBERVAR
    private T _content;
    /**
     * Starts false so an item's first display plays the in-animation.
     */
    private boolean _loaded = false;

    public AdapterItemExtender(T item) {
        _content = item;
    }

    public T getItem() {
        return _content;
    }

    public boolean isLoaded() {
        return _loaded;
    }

    public void setLoaded(boolean loaded) {
        _loaded = loaded;
    }

    /**
     * Equality looks only at the wrapped item and ignores the loaded flag, so contains() in
     * addItems finds duplicates. The wrapped item of the other object must not be null.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof AdapterItemExtender<?>) {
            AdapterItemExtender<?> r = (AdapterItemExtender<?>) o;
            isEqual = r.getItem().equals(getItem());
        }
        return isEqual;
    }
}
