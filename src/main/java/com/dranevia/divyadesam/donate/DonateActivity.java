package com.dranevia.divyadesam.donate;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.BaseActivity;
import com.dranevia.divyadesam.interfaces.DonateListener;
import com.dranevia.divyadesam.utils.ChangeAppTheme;

import java.util.Collections;
import java.util.List;

/**
 * Offers the donation amounts; the chosen one is bought through Play Billing as the in-app
 * product "donate_<amount>". A completed purchase makes the user premium (IS_PREMIUM "Y").
 */
public class DonateActivity extends BaseActivity implements DonateListener, PurchasesUpdatedListener {

    private BillingClient mBillingClient;
    private SharedPreferences pref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        ChangeAppTheme.ChangeTheme(pref.getInt("THEME_INDEX", 1), this);
        setContentView(R.layout.donate_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.donate));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The amount buttons of donate_layout carry their amount as tag.
     */
    public void SelectAmount(View view) {
        PayAmount(Integer.parseInt(view.getTag().toString()));
    }

    @Override
    public void PayAmount(int amount) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList("donate_" + amount))
                .setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                    mBillingClient.launchBillingFlow(DonateActivity.this, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
            pref.edit().putString("IS_PREMIUM", "Y").apply();
            Toast.makeText(this, getResources().getString(R.string.donate_thanks), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        mBillingClient.endConnection();
        super.onDestroy();
    }
}
