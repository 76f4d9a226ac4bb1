// Stand-in for the Mobile Ads SDK's RewardItem: the reward a watched rewarded video gives.
package com.google.android.gms.ads.reward;

public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
