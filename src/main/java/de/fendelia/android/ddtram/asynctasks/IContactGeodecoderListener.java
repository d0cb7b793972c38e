package de.fendelia.android.ddtram.asynctasks;

import de.fendelia.android.ddtram.vvo.models.ContactPoint;

/**
 * This interface represents an listener for the {@link AsyncContactGeoDecoder}
 */
public interface IContactGeodecoderListener {
	/**
	 * This method is called after a contact has successfully been decoded
	 * 
	 * @param decodedContact The decoded {@link ContactPoint}
	 */
	public void onContactDecoded(ContactPoint decodedContact);
	
	/**
	 * This method is called if an error occurred during geodecoding
	 * 
	 * @param exception
	 * @param decodedContact
	 */
	public void onError(Exception exception, ContactPoint decodedContact);
}
