package de.fendelia.android.ddtram.contacts;

import android.graphics.Bitmap;

/**
 * Hears the photo of a contact once it is loaded; result is null when the contact has none.
 */
public interface ContactImageLoadListener {
	public void onImageLoaded(long id, Bitmap result);
}
