/*
 * Restores or periodically rechecks an in-app purchase through the billing library and records the
 * outcome in default shared preferences. Both Init methods build a new BillingClient into the
 * shared mBillingClient field and connect it with the shared clientStateListener. A successful
 * setup runs ValidatePurchase, which queries in-app purchase history asynchronously. A non-empty
 * history sets IS_PREMIUM to "Y", and every history response stamps LAST_PURCHASE_CHECKED_DATE.
 * InitPurchaseRestore always connects, while InitPurchaseValidation connects only when that stamp
 * is at least a week old.
 */
package com.dranevia.divyadesam.donate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class CheckPurchase {

    private Context context;
    private SharedPreferences pref;
    private BillingClient mBillingClient;

    public CheckPurchase(Context context) {
        this.context = context;
        this.pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Setup failures are ignored and a disconnect does nothing, so no retry happens until an Init
     * method runs again.
     */
    BillingClientStateListener clientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //  initiate purchase logic

                if (mBillingClient != null) {
                    ValidatePurchase();
                }

            }
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
    };

    private void ValidatePurchase() {
        if (mBillingClient != null) {
            // The response code is not inspected; a null or empty history leaves IS_PREMIUM
            // unchanged, and nothing here ever sets it back to "N".
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    if (list != null && list.size() != 0) {
                        pref.edit().putString("IS_PREMIUM", "Y").apply();
                    }
                    pref.edit().putLong("LAST_PURCHASE_CHECKED_DATE", System.currentTimeMillis()).apply();
                }
            });


        }
    }

    public void InitPurchaseRestore() {

        // The purchase listener is empty because this class never starts a purchase; it only reads
        // history.
        mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            }
        }).enablePendingPurchases().build();


        mBillingClient.startConnection(clientStateListener);
    }

    public void InitPurchaseValidation() {
        long lastCheckedTime = pref.getLong("LAST_PURCHASE_CHECKED_DATE", 0);
        // On first run the stamp is written but lastCheckedTime stays 0, so diff equals the
        // current epoch time and the check runs at once.
        if (lastCheckedTime == 0) {
            pref.edit().putLong("LAST_PURCHASE_CHECKED_DATE", System.currentTimeMillis()).apply();
        }

        long diff = Math.abs(System.currentTimeMillis() - lastCheckedTime);

        // A week is 604,800,000 ms, inside int range; Math.abs also triggers a check when the
        // clock has moved back by more than a week.
        if (diff >= 7 * 24 * 60 * 60 * 1000) {
            mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
                }
            }).enablePendingPurchases().build();


            mBillingClient.startConnection(clientStateListener);
        }
    }

}
