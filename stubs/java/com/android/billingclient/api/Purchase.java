// Stand-in for the Play Billing library (4.x shape): only the members this app calls.
// The stand-in never completes a purchase, so nothing here builds one.
package com.android.billingclient.api;

public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
