package de.fendelia.android.ddtram.contacts;

/**
 * One postal address of a contact. Any part may be null.
 */
public class ContactAddress {
	private String _street;
	private String _postcode;
	private String _city;
	private String _country;

	public ContactAddress(String street, String postcode, String city, String country) {
		_street = street;
		_postcode = postcode;
		_city = city;
		_country = country;
	}

	/**
	 * The address on one line, e.g. "Postplatz 1, 01067 Dresden, Germany"; missing parts are left
	 * out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		append(sb, _street, ", ");
		append(sb, _postcode, ", ");
		append(sb, _city, _postcode != null && _postcode.trim().length() > 0 ? " " : ", ");
		append(sb, _country, ", ");
		return sb.toString();
	}

	private static void append(StringBuilder sb, String part, String separator) {
		if (part != null && part.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(part.trim());
		}
	}
}
