/*
 * Stand-in for an in-app billing purchase: the product and the developer payload sent with it.
 */
package de.fendelia.android.ddtram.billing;

public class Purchase {
	private String _sku;
	private String _developerPayload;

	/**
	 * Takes sku and payload directly; the billing sample's Purchase parses them from the store's
	 * purchase JSON.
	 */
	public Purchase(String sku, String developerPayload) {
		_sku = sku;
		_developerPayload = developerPayload;
	}

	public String getSku() {
		return _sku;
	}

	public String getDeveloperPayload() {
		return _developerPayload;
	}

	public String toString() {
		return "Purchase: " + _sku;
	}
}
