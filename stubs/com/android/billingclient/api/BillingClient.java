// Stand-in for Google Play Billing (com.android.billingclient:billing, class BillingClient and its companions in this
// package): the Play Store's billing service is not on this machine. Only the members the launcher calls
// (app.purchase.BillingConnection, PurchaseModel, ProductPriceView, LauncherUtils).
// It answers as a store with nothing bought: it connects, sells nothing (no products) and holds no purchases, and a
// purchase flow ends without a purchase. Only a test's own call to Store.offer / Store.own gives products or
// purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {}
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {}
    }

    /** What the store sells and what the user owns here: nothing, unless a test's own call puts it in. */
    public static final class Store {
        private static final List<SkuDetails> products = new ArrayList<>();
        private static final List<Purchase> purchases = new ArrayList<>();
        private static final List<SkuDetails> flows = new ArrayList<>();

        private Store() {}

        /** The store sells [details] from now on (tests). */
        public static synchronized void offer(SkuDetails... details) {
            Collections.addAll(products, details);
        }

        /** The user owns [purchase] from now on (tests). */
        public static synchronized void own(Purchase purchase) {
            purchases.add(purchase);
        }

        /** The products of the purchase flows launched so far, oldest first. */
        public static synchronized List<SkuDetails> launchedFlows() {
            return new ArrayList<>(flows);
        }

        static synchronized List<SkuDetails> find(List<String> skus, String type) {
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails details : products) {
                if (skus.contains(details.getSku()) && type.equals(details.getType())) found.add(details);
            }
            return found;
        }

        static synchronized List<Purchase> owned(String type) {
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : purchases) {
                for (SkuDetails details : products) {
                    if (purchase.getSkus().contains(details.getSku()) && type.equals(details.getType())) {
                        found.add(purchase);
                        break;
                    }
                }
            }
            return found;
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    public boolean isReady() { return ready; }

    /** Connects at once. */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
    }

    public void endConnection() { ready = false; }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
            return;
        }
        responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""),
                Store.find(params.getSkusList(), params.getSkuType()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        if (!ready) {
            responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), Collections.emptyList());
            return;
        }
        responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), Store.owned(skuType));
    }

    /** Records the flow; no purchase is made here: the listener hears that the user left the flow. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        synchronized (Store.class) {
            Store.flows.add(params.getSkuDetails());
        }
        listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "No store here"), null);
        return BillingResult.of(BillingResponseCode.OK, "");
    }
}
