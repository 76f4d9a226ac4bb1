// Stand-in for the Play Billing Library's SkuDetails: a product's id and price. The billing
// stand-in finds none: the store can't be reached.
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;
    private String price;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
