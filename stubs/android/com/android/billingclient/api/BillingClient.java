// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, not served here).
// A billing service that connects, answers SKU queries from its small store catalogue and answers unpaid:
// every purchase flow ends USER_CANCELED with no purchase, unless a test itself has called
// approveNextPurchaseForTest(). Callbacks arrive on the main thread, as from the real service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** The store's catalogue: subscription SKU id -> price text. */
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("test_product_one_subs", "$4.99");
        CATALOGUE.put("one_month_subs", "$9.99");
        CATALOGUE.put("2_subs", "$1.99");
        CATALOGUE.put("3_subs", "$2.99");
        CATALOGUE.put("4_subs", "$3.99");
        CATALOGUE.put("5_subs", "$4.99");
    }

    private static volatile boolean approveNextPurchase;

    /**
     * TEST ONLY. Makes the next launchBillingFlow of any client complete as paid: its listener gets OK and
     * one Purchase for the SKU of that flow. Nothing in the app or in this stand-in calls it.
     */
    public static void approveNextPurchaseForTest() {
        approveNextPurchase = true;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> unconsumedTokens = new HashSet<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the context, whereas the library's builder uses it to bind to the Play billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        if (SkuType.SUBS.equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                String price = CATALOGUE.get(sku);
                if (price != null) {
                    found.add(new SkuDetails(sku, price));
                }
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** Opens the purchase flow; how it ends reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final boolean paid = approveNextPurchase;
        approveNextPurchase = false;
        if (paid) {
            String token = UUID.randomUUID().toString();
            String orderId = "GPA." + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            unconsumedTokens.add(token);
            final List<Purchase> purchases = Collections.singletonList(
                    new Purchase(params.getSkuDetails().getSku(), orderId, token));
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        // Returns OK without showing any screen and ignores the activity, whereas the library
        // opens Play's purchase screen over it.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        final int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : unconsumedTokens.remove(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(new BillingResult(code), token));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener and without enablePendingPurchases(), whereas the library
         * throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
