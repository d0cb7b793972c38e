package de.fendelia.android.ddtram.contacts;

import de.fendelia.android.ddtram.vvo.models.ContactPoint;

/**
 * Hears each contact address point as soon as the contact search reads it.
 */
public interface ContactSearchListener {
	public void onContactFound(ContactPoint contact);
}
