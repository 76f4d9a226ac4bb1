/*
 * Sets up app-wide services when the process starts: analytics, a Play Billing connection, and an
 * interstitial ad. The interstitial is preloaded into static fields when the remove_ads flag is
 * off. Once billing connects, the code scans the in-app purchases already owned. If one includes
 * the remove_ads product, it sets the static flag and saves it to shared preferences.
 */
package gartarix.olmelli.matchchain;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class MyApplication extends Application implements PurchasesUpdatedListener {

    /**
     * Static ad objects shared across the app; they stay null whenever onCreate skips the ad
     * block.
     */
    public static InterstitialAd interstitial;
    public static AdRequest adRequest;
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Starts as false; the billing setup callback sets it to true once an owned purchase lists the
     * remove_ads SKU.
     */
    public static boolean remove_ads;
    BillingClient billingClient;
    public static String ads="";

    @Override
    public void onCreate(
    ) {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpBillingClient();
        // startConnection returns before setup finishes, so this check reads the flag as it stands
        // now, not the result of the purchase scan.
        if (!remove_ads) {
            MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Builds the client with this application as the purchase listener, then connects. Owned
     * in-app purchases are queried only when setup reports OK.
     */
    private void setUpBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (purchasesResult.getPurchasesList() != null) {
                        for (Purchase purchase : purchasesResult.getPurchasesList()) {
                            // Stops at the first purchase whose SKU list contains remove_ads. With
                            // no such purchase, both the flag and the stored value are left as
                            // they were.
                            if (purchase.getSkus().contains("remove_ads")) {
                                remove_ads=true;
                               storeRemoveAds(remove_ads);
                                break;
                            }
                        }
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,List<Purchase> purchases) {
    }
    private void storeRemoveAds(Boolean isRemoved) {
        // saving data in sharedPreferences.
        SharedPreferences sharedPreferences = this.getSharedPreferences("ads", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isRemoved",isRemoved);
        editor.apply();
    }
}
