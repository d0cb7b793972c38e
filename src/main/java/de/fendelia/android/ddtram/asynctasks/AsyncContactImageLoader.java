/*
 * Loads a contact's photo as a Bitmap in the background, using the contact id passed to execute().
 * It hands the id and the image back to the listener on the main thread.
 */
package de.fendelia.android.ddtram.asynctasks;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import de.fendelia.android.ddtram.contacts.ContactImageLoadListener;

import java.io.InputStream;

public class AsyncContactImageLoader extends AsyncTask<Long, Void, Bitmap> {
	/* Statics */
	@SuppressWarnings("unused")
	private static final String TAG = AsyncContactImageLoader.class.getSimpleName();
	
	/* Attributes */
	private Context _context;
	private ContactImageLoadListener _listener;
	private long _id;
	
	public AsyncContactImageLoader(final Context context, ContactImageLoadListener listener) {
		this._context = context;
		this._listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Long... params) {
		// The id is kept in a field because onPostExecute receives only the bitmap, and the
		// listener needs the id to match the image to its contact.
		this._id = params[0];
		
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, this._id);
		
		InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(_context.getContentResolver(), uri);
		
		if(is != null) {
			// A contact without a photo yields a null stream, and then null is returned.
			return BitmapFactory.decodeStream(is);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if(this._listener != null) {
			// Called even when the bitmap is null, so listeners must handle a contact that has no
			// photo.
			this._listener.onImageLoaded(this._id, result);
		}
	}

}
