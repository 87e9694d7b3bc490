/*
 * Main screen of a screen flashlight. It shows ads unless the "remote1" setting is true, sells the
 * one-time "remove.ads" item, toggles a full-brightness white screen and starts FlashlightService.
 * onCreate sets up ads and starts the update check on a background thread. onResume asks for the
 * draw-over-other-apps permission, and it runs start() once if MyQSTileService set
 * MyApp.startOnResume. The "settings" preferences are shared state: the billing callbacks write
 * "remote1", which keeps ads hidden across launches, and "count" counts starts for the rating
 * prompt.
 */
package zank.flash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * True while the normal themed screen is shown. fullScreenBright flips it on every call, so it
     * must stay in step with the window flags and view visibility that each branch sets.
     */
    boolean fullScreenOff = true;
    /**
     * A new client is built on every removeAds tap. The purchase listener and the SKU query
     * callback read this field, so they use the client from the latest tap.
     */
    BillingClient billingClient;

    /**
     * The socket work must stay off the main thread; UpdateChecker posts any dialog back with
     * runOnUiThread.
     */
    void checkForUpdate() {
        new Thread(new UpdateChecker(this)).start();
    }

    /**
     * The AdMob banner in adView3 is made visible and loaded only after the SDK reports that
     * initialization is complete. If AdMob has no ad to serve, the banner is hidden and
     * loadFacebookAd fills layoutAd instead.
     */
    void initAdMob() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdView adView = findViewById(R.id.adView3);
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d("xxx", "onAdFailedToLoad: " + loadAdError);
                        // Fall back to the Meta banner when AdMob has nothing to show
                        adView.setVisibility(View.GONE);
                        loadFacebookAd();
                    }
                });
            }
        });
    }

    /**
     * Request code for the overlay permission screen; onActivityResult matches on it.
     */
    final int REQ_OVERLAY = 156;

    /**
     * Adds a new Audience Network rectangle banner to layoutAd on each call and loads it. Load
     * errors are only logged. Each call also logs a Firebase SELECT_CONTENT event with item
     * "MetaAd", so every use of the fallback is counted.
     */
    void loadFacebookAd(){
        String placementID = "FACEBOOK_PLACEMENT_ID";
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView( this, placementID, AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = findViewById(R.id.layoutAd);
        adContainer.addView(adView);

        // Create an ad listener to get ad events
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("xxx","facebook.ads: "+adError.getErrorMessage(),null);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(loadAdConfig);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "001");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MetaAd");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MetaAd");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Toasts must be shown on the UI thread, so this wrapper can be called from background
     * threads.
     */
    public void showToast(final String t){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, t, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void openPlayStore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=zank.flash")));
    }

    /**
     * Vibrates once for 200 ms. API 26 and later need a VibrationEffect; older versions use the
     * millisecond overload.
     */
    public void vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(200);
    }

    /**
     * Click handler that toggles the bright screen. Turning it on keeps the screen awake, sets
     * window brightness to full (1), paints layout1 white and hides the controls and the ad area.
     * Turning it off hands brightness back to the system with BRIGHTNESS_OVERRIDE_NONE and
     * restores the background drawable. It shows layoutAd again only if "remote1" is false, so a
     * bought ad removal is not undone.
     */
    public void fullScreenBright(View v) {
        if (fullScreenOff) {
            fullScreenOff = false;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = 1;
            getWindow().setAttributes(layoutParams);

            findViewById(R.id.layout1).setBackgroundColor(Color.WHITE);
            findViewById(R.id.layout2).setVisibility(View.INVISIBLE);
            findViewById(R.id.btPopup).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutAd).setVisibility(View.INVISIBLE);
        } else {
            fullScreenOff = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(layoutParams);

            findViewById(R.id.layout1).setBackgroundResource(R.drawable.bg);
            findViewById(R.id.layout2).setVisibility(View.VISIBLE);
            findViewById(R.id.btPopup).setVisibility(View.VISIBLE);
            if (!getSharedPreferences("settings", MODE_PRIVATE).getBoolean("remote1", false)) {
                findViewById(R.id.layoutAd).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If the user comes back from the overlay settings without granting the permission, the
     * activity closes. Below API 23 there is no runtime overlay permission, so nothing is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_OVERLAY){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    finish();
                }
            }
        }
    }

    /**
     * Back sends the whole task to the background instead of destroying this activity.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * When "remote1" is set, the remove-ads button is hidden and no AdMob initialization or ad
     * request happens. Otherwise AdMob starts. The Quick Settings guide button appears only on API
     * 24 and later, where TileService exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("tagg", "onCreate: ");
        setTitle("");
        setContentView(R.layout.activity_main);

        if (getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("remote1", false)) {
            findViewById(R.id.btAds).setVisibility(View.GONE);
        } else {
            initAdMob();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            findViewById(R.id.btAddToQS).setVisibility(View.VISIBLE);

        checkForUpdate();
    }

    /**
     * This runs on every resume, so the permission dialog comes back each time until overlay
     * drawing is allowed. The tile sets MyApp.startOnResume before opening this activity, and the
     * flag is cleared before start runs, so one tile tap starts the flashlight once. The new View
     * passed in is only there to fill the parameter, because start never reads it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("Screen Flashlight")
                        .setMessage(getString(R.string.askPermisson))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(i,REQ_OVERLAY);
                            }
                        });
                builder.show();

            }
        }
        if(((MyApp) getApplication()).startOnResume){
            ((MyApp) getApplication()).startOnResume = false;
            start(new View(this));
        }
    }

    public void openGuide(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/V5VmP71UJg8")));
    }

    public void openGuideAddToQS(View v) {
        startActivity(new Intent(this,GuideActivity.class));
    }

    /**
     * Purchase flow for the "remove.ads" in-app item. It builds a new BillingClient with the
     * purchase listener, connects, queries the SKU and launches the Play purchase screen with the
     * first result. Outcomes arrive in two places: the code that launchBillingFlow returns at
     * once, and a later call to onPurchasesUpdated.
     */
    public void removeAds(View v) {
        vibrate();
        SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                Log.d("tagg", "onPurchasesUpdated: " + billingResult.getDebugMessage());
                //if item newly purchased
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    // The PURCHASED check guards only the acknowledgement and Firebase block. The
                    // lines that set "remote1", hide the ads and show the thank-you dialog run for
                    // every purchase in the list.
                    for (Purchase purchase : list) {
                        Log.d("xxx", "onPurchasesUpdated: " + purchase);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.acknowledgePurchase(ack, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult acknowledgeResult) {
                                        Log.d("xxx", "Acknowledge Purchase: done");
                                    }
                                });

                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "002");
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Purchase_RemoveAds");
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Purchase");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                            }
                        sp.edit().putBoolean("remote1", true).apply();
                        findViewById(R.id.layoutAd).setVisibility(View.INVISIBLE);
                        findViewById(R.id.btAds).setVisibility(View.GONE);

                        new AlertDialog.Builder(MainActivity.this)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(getString(R.string.app_name))
                                .setMessage("Thank you!")
                                .show();
                    }

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancelled purchase writes "remote1" as false; the final else does the same
                    // for any other error code.
                    sp.edit().putBoolean("remote1", false).apply();
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // Play reports an earlier purchase of the item, so ads are removed just as for
                    // a new purchase.
                    Log.d("xxx", "onPurchasesUpdated: ITEM_ALREADY_OWNED");
                    sp.edit().putBoolean("remote1", true).apply();
                    findViewById(R.id.layoutAd).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btAds).setVisibility(View.GONE);
                    new AlertDialog.Builder(MainActivity.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("Thank you!")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    Log.d("xxx", "onPurchasesUpdated: other" + billingResult.getResponseCode());
                    sp.edit().putBoolean("remote1", false).apply();
                }
            }
        };

        // The builder of this billing library requires enablePendingPurchases before it will build
        // a client.
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
        // All work after connecting happens in callbacks. BILLING_UNAVAILABLE shows a toast, and
        // any code other than OK stops there. Disconnects are ignored, so the next tap reconnects
        // with a fresh client.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("xxx", "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    Toast.makeText(MainActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("xxx", "onBillingSetupFinished: ok");
                    List<String> skuList = new ArrayList<>();
                    skuList.add("remove.ads");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // set list of SKUs that have been added to Google Play.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    // Retrieve a value for "skuDetailsList" by calling querySkuDetailsAsync().
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                    // An empty list means the item was not returned, and a toast
                                    // is shown. A null list throws inside the try, and the
                                    // exception text is toasted instead.
                                    try{
                                        if (list.size() == 0) {
                                            Toast.makeText(MainActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        BillingFlowParams billingFlowParams = BillingFlowParams
                                                .newBuilder()
                                                .setSkuDetails(list.get(0))
                                                .build();
                                        // launchBillingFlow returns at once. ITEM_ALREADY_OWNED is
                                        // handled here directly, while a completed purchase is
                                        // reported later to onPurchasesUpdated.
                                        BillingResult flowResult = billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                                        Log.d("xxx", "BillingResult: " + flowResult.getResponseCode());
                                        if (flowResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                            sp.edit().putBoolean("remote1", true).apply();
                                            findViewById(R.id.layoutAd).setVisibility(View.INVISIBLE);
                                            findViewById(R.id.btAds).setVisibility(View.GONE);

                                            new AlertDialog.Builder(MainActivity.this)
                                                    .setIcon(R.mipmap.ic_launcher)
                                                    .setTitle(getString(R.string.app_name))
                                                    .setMessage("Thank you!")
                                                    .setPositiveButton("OK",null)
                                                    .show();
                                        }
                                    }catch (Exception e){
                                        showToast(e.toString());
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Sends the store link as plain text to whichever app handles ACTION_SEND.
     */
    public void share(View v) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=zank.flash");
        i.setType("text/plain");
        startActivity(i);
    }

    /**
     * Starts FlashlightService and sends the app to the background. apply updates the in-memory
     * preferences at once, so the read that follows sees the new count. The rating dialog appears
     * only when the count equals exactly 10: the 10th start shows it and the 11th does not.
     */
    public void start(View v) {
        startService(new Intent(MainActivity.this,FlashlightService.class));
        moveTaskToBack(true);

        final SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp.edit().putInt("count", sp.getInt("count", 0) + 1).apply();
        if (sp.getInt("count", 0) == 10) {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Screen flashlight")
                    .setMessage(getString(R.string.rate))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPlayStore();
                        }
                    })
                    .show();
        }
    }


}
