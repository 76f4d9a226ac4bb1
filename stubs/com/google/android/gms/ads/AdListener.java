// Stand-in for the Mobile Ads SDK's AdListener: empty callbacks for the code to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
