// Stand-in for the Mobile Ads SDK's RewardedVideoAd (an ad service): loadAd makes it loaded and
// posts onRewardedVideoAdLoaded; show() plays it once, posting opened, started, completed,
// onRewarded and closed on the main looper. Callbacks go to the listener current when they run.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean paused;

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        post(() -> listener.onRewardedVideoAdLoaded());
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || paused) return;
        loaded = false;
        post(() -> listener.onRewardedVideoAdOpened());
        post(() -> listener.onRewardedVideoStarted());
        post(() -> listener.onRewardedVideoCompleted());
        post(() -> listener.onRewarded(new RewardItem("coins", 10)));
        post(() -> listener.onRewardedVideoAdClosed());
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
    }

    public void destroy(Context context) {
        loaded = false;
        listener = null;
    }

    private void post(Runnable call) {
        main.post(() -> {
            if (listener != null) call.run();
        });
    }
}
