// Stand-in for the Play Billing library (4.x shape): only the members this app calls.
// Only tests build these (to fill BillingClient.history); main code never does.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    public PurchaseHistoryRecord(String originalJson, String signature) {
    }
}
