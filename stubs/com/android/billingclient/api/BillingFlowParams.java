// Stand-in for Google Play Billing's purchase-flow request (see BillingClient).
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;

    public SkuDetails getSkuDetails() { return skuDetails; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) { params.skuDetails = skuDetails; return this; }

        public BillingFlowParams build() { return params; }
    }
}
