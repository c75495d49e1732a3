// Stand-in for the Google Play Billing library (not rebuilt): a client talking to an in-process
// store that holds nothing until a test's own markPaid call puts a purchase in it. Results are
// delivered on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    // The store: product id -> its owned, unconsumed purchase.
    private static final Map<String, Owned> STORE = new LinkedHashMap<>();

    private static class Owned {
        final String productId;
        final String token = UUID.randomUUID().toString();
        final String orderId = "GPA." + UUID.randomUUID();
        final long time = System.currentTimeMillis();
        boolean acknowledged;

        Owned(String productId) {
            this.productId = productId;
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener, and enablePendingPurchases does nothing, though Play
         * Billing's build() requires both.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    // Test hook: the store now holds an owned, unconsumed, PURCHASED purchase of productId.
    public static void markPaid(String productId) {
        synchronized (STORE) {
            if (!STORE.containsKey(productId)) {
                STORE.put(productId, new Owned(productId));
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Like the other calls, this answers even before startConnection, where Play Billing gives
     * SERVICE_DISCONNECTED; it ignores the product type and lists every stored purchase.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (STORE) {
            for (Owned owned : STORE.values()) {
                purchases.add(toPurchase(owned));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    /**
     * Answers details for every asked id, with no price or offers; Play Billing returns only
     * products the app has set up.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Owned owned;
        synchronized (STORE) {
            owned = STORE.get(productId);
        }
        final BillingResult result;
        final List<Purchase> purchases;
        // An owned product comes back as a fresh OK purchase, where Play Billing answers
        // ITEM_ALREADY_OWNED.
        if (owned != null) {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(toPurchase(owned));
        } else {
            // Nobody pays in the stand-in store: the buyer leaves the flow.
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
            purchases = null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult result = new BillingResult(remove(params.purchaseToken) ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED, "");
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (STORE) {
            for (Owned owned : STORE.values()) {
                if (owned.token.equals(params.purchaseToken)) {
                    owned.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = new BillingResult(code, "");
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static boolean remove(String token) {
        synchronized (STORE) {
            for (Owned owned : STORE.values()) {
                if (owned.token.equals(token)) {
                    STORE.remove(owned.productId);
                    return true;
                }
            }
        }
        return false;
    }

    private Purchase toPurchase(Owned owned) {
        return new Purchase(owned.productId, owned.token, owned.orderId, context.getPackageName(),
                owned.time, owned.acknowledged);
    }
}
