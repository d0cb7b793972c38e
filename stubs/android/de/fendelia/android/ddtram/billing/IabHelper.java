/*
 * Stand-in for the in-app billing helper: there is no store here. Setup and every purchase finish
 * with a failed result, so the user stays unpaid. Only a test's own call to setTestPurchase makes
 * the next purchases finish paid, with the developer payload it gives.
 */
package de.fendelia.android.ddtram.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static String _testPayload;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * For tests only: purchases finish paid with this developer payload; null makes them fail again.
	 */
	public static void setTestPurchase(String developerPayload) {
		_testPayload = developerPayload;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device."));
	}

	/**
	 * extraData is ignored, and a paid purchase carries the payload set by setTestPurchase; the
	 * billing sample's helper returns extraData as the purchase's developer payload.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (_testPayload == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(sku, _testPayload));
		}
	}

	/**
	 * No purchase screen is ever started, so no result is the helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
