// Stand-in for Google Play Billing's purchase record (see BillingClient).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final String purchaseToken;
    private final List<String> skus;
    private final long purchaseTime;
    private final String orderId;
    private final int purchaseState;
    private final boolean acknowledged;
    private final boolean autoRenewing;

    public Purchase(String purchaseToken, List<String> skus, long purchaseTime, String orderId, int purchaseState,
                    boolean acknowledged, boolean autoRenewing) {
        this.purchaseToken = purchaseToken;
        this.skus = Collections.unmodifiableList(new ArrayList<>(skus));
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.autoRenewing = autoRenewing;
    }

    public String getPurchaseToken() { return purchaseToken; }

    public ArrayList<String> getSkus() { return new ArrayList<>(skus); }

    public long getPurchaseTime() { return purchaseTime; }

    public String getOrderId() { return orderId; }

    public int getPurchaseState() { return purchaseState; }

    public boolean isAcknowledged() { return acknowledged; }

    public boolean isAutoRenewing() { return autoRenewing; }
}
