package de.fendelia.android.ddtram;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.fendelia.android.ddtram.billing.GoogleBilling;
import de.fendelia.android.debug.Debug;

public class AdMobHelper {

    // CLASS VAR
    private static final String TAG = AdMobHelper.class.getSimpleName();

    /**
     * Show {@link AdView} if the user did not make any donations yet and clear current commercialLayer otherwise.
     *
     * @param context Current active {@link android.app.Activity}. Needed to load views and to query purchase information.
     */
    public static void showCommercials(Activity context) {
        // The layer is looked up before the branch because both paths clear it. The current layout
        // must contain R.id.commercialLayer.
        final ViewGroup layout = (ViewGroup) context.findViewById(R.id.commercialLayer);
        if (!GoogleBilling.getInstance(context).isDonate()) {
            Debug.i(TAG, "showCommercial()");

            AdView adView = new AdView(context);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);

            // Old views are removed first so that repeated calls, such as one on every resume,
            // leave only one banner in the layer.
            layout.removeAllViews();
            layout.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        } else {
            // If the user has already donated, hide commercial layer.
            layout.removeAllViews();
        }
    }

}
