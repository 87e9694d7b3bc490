/*
 * Starts the Audience Network ad SDK once per process and logs how that went. MyApp.onCreate calls
 * initAudienceNetwork, and the SDK later calls onInitialized on a new instance of this class,
 * which only logs the result message.
 */
package zank.flash;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public class AdsInitializer implements AudienceNetworkAds.InitListener {

    static void initAudienceNetwork(Context context) {
        // Check if the Facebook Ads library has already been initialized
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AdsInitializer())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        Log.d("FBAudienceNetwork", result.getMessage());
    }
}
