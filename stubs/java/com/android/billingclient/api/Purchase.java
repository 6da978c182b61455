// Stand-in for the Play Billing library (4.x shape): only the members this app calls.
// The stand-in never completes a purchase, so nothing here builds one.
package com.android.billingclient.api;

public class Purchase {

    public Purchase(String originalJson, String signature) {
    }
}
