// Stand-in for Google Play Billing's product query (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    private final List<String> skus = new ArrayList<>();
    private String type = BillingClient.SkuType.SUBS;

    public List<String> getSkusList() { return skus; }

    public String getSkuType() { return type; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) { params.skus.clear(); params.skus.addAll(skus); return this; }

        public Builder setType(String type) { params.type = type; return this; }

        public SkuDetailsParams build() { return params; }
    }
}
