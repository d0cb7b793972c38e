/*
 * Lets the user make a donation purchase through in-app billing and records it once confirmed.
 * onCreate builds the billing helper and starts its setup. A click on the donate button launches
 * the purchase flow, whose result comes back through onActivityResult and is handed to the helper,
 * which then calls _purchaseFinishedListener. A successful purchase with the expected payload and
 * SKU sets the donate flag and leaves the screen. onDestroy disposes the helper.
 */
package de.fendelia.android.ddtram.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.fendelia.android.ddtram.R;
import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.ddtram.billing.IabHelper;
import de.fendelia.android.ddtram.billing.IabResult;
import de.fendelia.android.ddtram.billing.Purchase;
import de.fendelia.android.debug.Debug;
import de.fendelia.android.utils.Helper;

public class BuyDonateFragment extends FendeliaFragment
{
	/**
	 * Request code for the purchase flow; the helper uses it to recognise its own result in
	 * onActivityResult.
	 */
	private static final int RC_REQUEST = 265762;

	private static final String TAG = BuyDonateFragment.class.getSimpleName();

	private static final String SKU_DONATE01 = "de.fendelia.android.ddtram.premium01";

	private static final String BASE64PUBLICKEY = "YOUR_BASE64_PUBLIC_KEY";

	private static final String PAYLOAD = "YOUR_DEVELOPER_PAYLOAD";

	private IabHelper _helper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_buy_donate, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_helper = new IabHelper(_activity, BASE64PUBLICKEY);
		// Setup runs asynchronously. Its outcome is only logged and no state is kept about it.
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess())
				{
					Log.e(TAG, "Problem setting up in-app billing: " + result);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// If the helper was never created, the result is dropped.
		if (_helper == null)
			return;

		// The helper returns true when the result belongs to its purchase flow; any other result
		// goes to the default handling.
		if (!_helper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		_helper.dispose();

	}

	boolean verifyDeveloperPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();

		// the payload must match the one sent with the purchase request
		return payload.equals(PAYLOAD);
	}

	/**
	 * Called by the helper when the flow started in onClickHandler ends. A failure or a payload
	 * mismatch returns without changing anything. Purchases of other SKUs are logged as successful
	 * but not recorded.
	 */
	IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure())
			{
				Debug.e(TAG, "Error purchasing: " + result);
				return;
			}

			else if (!verifyDeveloperPayload(purchase))
			{
				return;
			}

			else
			{
				Log.d(TAG, "Purchase successful.");

				if (purchase.getSku().equals(SKU_DONATE01))
				{
					Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
					GoogleBilling.getInstance(_activity).setDonate(true);
					NavUtils.navigateUpFromSameTask(_activity);
				}

			}

		}
	};

	public void onClickHandler(View view)
	{
		switch (view.getId())
		{
		case R.id.buttonBuyDonate:
			// Without a connection the flow is not started and a dialog asks for one.
			if (Helper.isOnline(_activity))
				_helper.launchPurchaseFlow(_activity, SKU_DONATE01, RC_REQUEST,
						_purchaseFinishedListener, PAYLOAD);
			else
				Helper.showInternetConnectionDialog(_activity);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(_activity);
			break;

		}
		// Returns true for every item, so no selection is passed on further.
		return true;
	}

}
