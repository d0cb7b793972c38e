/*
 * Walks every contact on the device and streams its postal addresses to a listener as they are
 * found. doInBackground iterates the contacts cursor. For each contact it runs a second Data
 * query, via detailsCursor, restricted to postal-address rows. Each address row is wrapped in a
 * ContactPoint and sent through publishProgress, so onProgressUpdate delivers results one by one
 * on the main thread instead of as one final list. The task's result is always null.
 */
package de.fendelia.android.ddtram.asynctasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import de.fendelia.android.ddtram.contacts.ContactAddress;
import de.fendelia.android.ddtram.contacts.ContactItem;
import de.fendelia.android.ddtram.contacts.ContactSearchListener;
import de.fendelia.android.ddtram.vvo.models.ContactPoint;

public class AsyncContactSearcher extends AsyncTask<Void, ContactPoint, Void> {

	/* Attributes */
	private Context _context;
	private ContactSearchListener _listener;

	/**
	 * Create a new {@link AsyncContactSearcher}
	 * 
	 * @param context
	 *            The {@link Context} for accessing the {@link ContentResolver}
	 * 
	 * @param listener
	 *            A listener for listening on the progress of the query process
	 */
	public AsyncContactSearcher(final Context context,
			ContactSearchListener listener) {
		this._context = context;
		this._listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ContentResolver resolver = this._context.getContentResolver();
		// A null projection, selection and sort order return all columns of every contact, in the
		// provider's default order.
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				long contactId = cursor.getLong(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String displayName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				ContactItem item = new ContactItem(contactId, displayName);
				
				Cursor detailsCursor = detailsCursor(contactId);
				
				if(detailsCursor != null) {
				
					// A contact with no postal address returns an empty cursor, so nothing is
					// published for it.
					while(detailsCursor.moveToNext()) {
						
						// The arguments are street, postcode, city and country. REGION is queried
						// but not passed on.
						ContactAddress address = new ContactAddress(
								detailsCursor.getString(detailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)),
								detailsCursor.getString(detailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)),
								detailsCursor.getString(detailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)),
								detailsCursor.getString(detailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY))
						);
						
						item.getAddresses().add(address);
						
						// Each address is published separately, so a contact with two addresses
						// reaches the listener as two ContactPoints that share the same id and
						// name.
						this.publishProgress(new ContactPoint(contactId, displayName, address.toString()));

					}
					
					// Each per-contact cursor is closed inside the loop, so at most one details
					// cursor is open at a time.
					detailsCursor.close();
				}
				
			}
			
			cursor.close();
		}

		return null;
	}
	
	@Override
	protected void onProgressUpdate(ContactPoint... values) {
		// publishProgress is always called with exactly one value, so this check matches every
		// update.
		if(values.length == 1 && this._listener != null) {
			this._listener.onContactFound(values[0]);
		}
	}
	
	/**
	 * Returns a cursor over the postal-address data rows of one contact, or null if the resolver
	 * returns none. The caller must close it.
	 */
	private Cursor detailsCursor(long contactId) {
		// Get all postal addresses of the contact
		String where = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		// Bound in order to the two placeholders: the contact id as a string, then the
		// postal-address MIME type.
		String[] whereParameters = new String[] {
				contactId + "",
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };

		// Query for the city, the postcode, the street, the region and the country

		String columns[] = new String[] {
				ContactsContract.CommonDataKinds.StructuredPostal.CITY,
				ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
				ContactsContract.CommonDataKinds.StructuredPostal.STREET,
				ContactsContract.CommonDataKinds.StructuredPostal.REGION,
				ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY };

		ContentResolver resolver = this._context.getContentResolver();
		
		return resolver.query(ContactsContract.Data.CONTENT_URI,
				columns, where, whereParameters, null);
	}

}
