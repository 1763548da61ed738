// Stand-in for Google Play Billing's product details (see BillingClient): the fields of the product's JSON as the
// store sends them.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject obj;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.obj = new JSONObject(json);
    }

    public String getSku() { return obj.optString("productId"); }

    public String getType() { return obj.optString("type"); }

    /** The price as the store words it, e.g. "€4.99". */
    public String getPrice() { return obj.optString("price"); }

    public long getPriceAmountMicros() { return obj.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return obj.optString("price_currency_code"); }

    /** ISO 8601, e.g. "P1M"; empty for one-time products. */
    public String getSubscriptionPeriod() { return obj.optString("subscriptionPeriod"); }

    /** ISO 8601, e.g. "P1W"; empty without a free trial. */
    public String getFreeTrialPeriod() { return obj.optString("freeTrialPeriod"); }

    public String getTitle() { return obj.optString("title"); }

    public String getOriginalJson() { return json; }

    @Override
    public boolean equals(Object other) {
        return other instanceof SkuDetails && json.equals(((SkuDetails) other).json);
    }

    @Override
    public int hashCode() { return json.hashCode(); }

    @Override
    public String toString() { return "SkuDetails: " + json; }
}
