/*
 * Robolectric tests cover donations and the premium state they grant. Donate opens from the main
 * menu and from a DONATE promotion, and a donation button hands its product to the billing client.
 * Only a completed purchase update makes CheckPremium report premium. CheckPurchase's weekly
 * validation and its restore read the paid flag set through TestBilling, and the temple list locks
 * temples from number 12 on until premium. That paid flag outlives a single test, so it is reset
 * after each test.
 */
package com.dranevia.divyadesam.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBilling;
import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.temples.ArticleIndexActivity;
import com.dranevia.divyadesam.temples.ArticleListActivity;
import com.dranevia.divyadesam.utils.PromoFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

public class DonateTest extends AppTest {

    private SharedPreferences pref;

    @Before
    public void setUp() {
        pref = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void unpaid() {
        // The paid flag is static, so a test that sets it would otherwise leak it into the next
        // one.
        TestBilling.setPaid(false);
    }

    @Test
    public void donateOpensFromItsCallersAndAnAmountReachesBillingUnpaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_donate));
        assertEquals(DonateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A DONATE promotion run from MainActivity starts DonateActivity, which startNext then
        // launches.
        new PromoFunction().setPromotion("DONATE", "{\"value\":\"\",\"canTrack\":\"N\",\"analyticsValue\":\"\"}", main);
        DonateActivity donate = startNext(main);
        // The third caller, the premium gate, is in theGateLocksTemplesFrom12UntilPremium.

        donate.findViewById(R.id.donate_100).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // launchedSkus accumulates launches, so only the last one is compared.
        assertEquals(Collections.singletonList("donate_100"), TestBilling.launchedSkus().subList(TestBilling.launchedSkus().size() - 1, TestBilling.launchedSkus().size()));
        // Starting the billing flow alone does not grant premium.
        assertFalse(CheckPremium.isPremium(app));

        // A completed purchase, as Play Billing reports it, makes the user premium.
        donate.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"donate_100\"}", "test")));
        assertTrue(CheckPremium.isPremium(app));
    }

    @Test
    public void aPaidHistoryMakesRestoreAndTheWeeklyCheckPremium() {
        TestBilling.setPaid(true);
        // A check one day ago is within the week, so validation is skipped and premium stays off
        // even though billing reports a purchase.
        pref.edit().putLong("LAST_PURCHASE_CHECKED_DATE", System.currentTimeMillis() - 24 * 3600 * 1000L).apply();
        new CheckPurchase(app).InitPurchaseValidation();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("checked again within the week", CheckPremium.isPremium(app));

        // Eight days since the last check, so validation runs, sees the purchase and grants
        // premium.
        pref.edit().putLong("LAST_PURCHASE_CHECKED_DATE", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).apply();
        new CheckPurchase(app).InitPurchaseValidation();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CheckPremium.isPremium(app));

        // With the flag reset to N, restore grants premium again whatever the last check date.
        pref.edit().putString("IS_PREMIUM", "N").apply();
        new CheckPurchase(app).InitPurchaseRestore();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CheckPremium.isPremium(app));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theGateLocksTemplesFrom12UntilPremium() throws Exception {
        Intent nadu = new Intent(app, ArticleListActivity.class).putExtra("listType", "NL").putExtra("sectionId", 1).putExtra("title", "Nadu One");
        for (boolean paid : new boolean[]{false, true}) {
            TestBilling.setPaid(paid);
            // Restore sets the premium state to match the paid flag before the list is built.
            new CheckPurchase(app).InitPurchaseRestore();
            ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, nadu).setup().get();
            final RecyclerView rows = list.findViewById(R.id.article_recylerview);
            assertTrue(waitFor(() -> rows.getChildCount() >= 10));
            for (int i = 0; i < 10; i++) {
                String number = ((TextView) rows.getChildAt(i).findViewById(R.id.article_no)).getText().toString();
                // The first word of the number text is the temple number; for example "12 ..." is
                // locked while unpaid and "11 ..." is not.
                boolean locked = !paid && Integer.parseInt(number.split(" ")[0]) >= 12;
                ImageView lock = rows.getChildAt(i).findViewById(R.id.lock_unlock);
                // The lock icon is compared by the drawable resource it was created from.
                assertEquals(number, locked ? R.drawable.lock : R.drawable.unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
                rows.getChildAt(i).performClick();
                Intent opened = shadowOf(list).getNextStartedActivity();
                // A locked row opens DonateActivity, and an unlocked one opens the temple's index.
                assertEquals(number, (locked ? DonateActivity.class : ArticleIndexActivity.class).getName(), opened.getComponent().getClassName());
            }
        }
    }
}
