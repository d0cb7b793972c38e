package de.fendelia.android.ddtram.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact with the postal addresses read for it.
 */
public class ContactItem {
	private long _id;
	private String _displayName;
	private List<ContactAddress> _addresses = new ArrayList<ContactAddress>();

	public ContactItem(long id, String displayName) {
		_id = id;
		_displayName = displayName;
	}

	public List<ContactAddress> getAddresses() {
		return _addresses;
	}
}
