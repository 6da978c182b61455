package com.android.billingclient.api;

import java.util.List;

/**
 * Test-only access to the billing stand-in: a paid purchase history, and the products whose
 * billing flow the app launched.
 */
public final class TestBilling {

    public static void setPaid(boolean paid) {
        BillingClient.history.clear();
        if (paid) {
            BillingClient.history.add(new PurchaseHistoryRecord("{\"productId\":\"donate_100\"}", "test"));
        }
    }

    public static List<String> launchedSkus() {
        return BillingClient.launchedSkus;
    }
}
