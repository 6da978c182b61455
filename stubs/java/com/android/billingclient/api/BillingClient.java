// Stand-in for the Play Billing library (4.x shape): only the members this app calls. It is a
// billing service that answers unpaid: it connects, reports the purchase history kept in
// `history` (empty; only a test in this package may fill it), and completes every billing flow
// with USER_CANCELED and no purchase. Callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** INAPP purchase history reported by queryPurchaseHistoryAsync. Filled only by tests. */
    static final List<PurchaseHistoryRecord> history = Collections.synchronizedList(new ArrayList<PurchaseHistoryRecord>());
    /** The SKU of every launchBillingFlow call, in order, for tests to read. */
    static final List<String> launchedSkus = Collections.synchronizedList(new ArrayList<String>());

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onPurchaseHistoryResponse(disconnected(), null);
                    return;
                }
                List<PurchaseHistoryRecord> records = new ArrayList<>();
                if (SkuType.INAPP.equals(skuType)) {
                    synchronized (history) {
                        records.addAll(history);
                    }
                }
                listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
            }
        });
    }

    /** Answers with one SkuDetails per requested SKU (no price list is kept). */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(disconnected(), null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : params.skus) {
                    details.add(new SkuDetails(sku));
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /** Records the SKU; the flow completes with no purchase, also reported to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        launchedSkus.add(params.skuDetails == null ? null : params.skuDetails.getSku());
        final BillingResult canceled = result(BillingResponseCode.USER_CANCELED);
        if (purchasesUpdatedListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(canceled, null);
                }
            });
        }
        return canceled;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
