/*
 * Checks the share, rate and update prompts. Each test walks MainActivity's lists with tapFirst
 * after writing counters and timestamps to the default SharedPreferences. openMain builds a fresh
 * MainActivity for every test. The dialog that is latest right after that setup serves as the
 * baseline for showing that no new prompt appeared. answer() checks the latest AlertDialog's
 * message, presses its positive button and returns the intent the screen started.
 */
package com.dranevia.divyadesam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.ForceUpdateActivity;
import com.dranevia.divyadesam.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The share, rate and update prompts on the temple screens opened from MainActivity's first tab. */
public class PromptsTest extends AppTest {

    /**
     * One minute in milliseconds; as a long it keeps sums like 3 * 24 * 60 * MINUTE (259,200,000)
     * in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000;
    private SharedPreferences pref;
    private MainActivity main;

    @Before
    public void openMain() {
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void shareDialogShowsOnATempleIndexWhenOpensFiveMinutesApartReachTheCount() throws Exception {
        Dialog terms = ShadowDialog.getLatestDialog();
        // Count already at 5 but last counted 4 minutes ago: opening an index must neither reset
        // the count nor show a dialog.
        pref.edit().putInt("SHARE_APP_LAUNCH_COUNT", 5).putLong("SHARE_LAST_UPDATED_TIME", System.currentTimeMillis() - 4 * MINUTE).apply();
        Activity list = tapFirst(main, R.id.dashboard_recylerview);
        tapFirst(list, R.id.article_recylerview);
        assertEquals(5, pref.getInt("SHARE_APP_LAUNCH_COUNT", 0));
        assertSame(terms, ShadowDialog.getLatestDialog());

        // At 5 minutes the gap is long enough: opening an index resets the count to 0 and shows
        // the share dialog.
        pref.edit().putLong("SHARE_LAST_UPDATED_TIME", System.currentTimeMillis() - 5 * MINUTE).apply();
        Activity index = tapFirst(list, R.id.article_recylerview);
        assertEquals(0, pref.getInt("SHARE_APP_LAUNCH_COUNT", -1));
        Intent share = answer(R.string.share_dialog_desc, index);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the app_promo_url string.
        assertEquals(app.getString(R.string.app_promo_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateDialogShowsOnADescriptionAtTheCountUnlessOptedOut() throws Exception {
        startServer();
        // The server announces a newer version; the installed one is the stored VERSION_CODE.
        pref.edit().putInt("APP_CURRENT_VERSION", 10).putLong("LAST_UPDATED_DATE", System.currentTimeMillis())
                .putInt("VERSION_CODE", 8).putInt("APP_LAUNCH_COUNT", 5).apply();
        // Only the page opened from an index runs the rate check; the index itself is just the
        // route there.
        Activity index = tapFirst(tapFirst(main, R.id.dashboard_recylerview), R.id.article_recylerview);
        Activity page = tapFirst(index, R.id.index_recylerview);
        // Opening the page raises the count from 5 to 6 and shows the rate dialog.
        assertEquals(6, pref.getInt("APP_LAUNCH_COUNT", 0));
        Dialog rate = ShadowDialog.getLatestDialog();
        // The positive button opens the store page for this app's own package and records the
        // opt-out.
        assertEquals("market://details?id=" + app.getPackageName(), answer(R.string.rate_dialog_desc, page).getDataString());
        assertTrue(pref.getBoolean("rta_opt_out", false));

        // With the opt-out set, another page shows no new dialog.
        tapFirst(index, R.id.index_recylerview);
        assertSame(rate, ShadowDialog.getLatestDialog());

        // After an update the count and the opt-out start again.
        pref.edit().putInt("VERSION_CODE", 7).apply();
        tapFirst(index, R.id.index_recylerview);
        assertFalse(pref.getBoolean("rta_opt_out", true));
        assertEquals(0, pref.getInt("APP_LAUNCH_COUNT", -1));
    }

    @Test
    public void updateScreenOpensFromATempleListAtMostEveryThreeDaysAndOffersTheStore() throws Exception {
        // Announcing version 9 makes the temple list open ForceUpdateActivity with openFrom
        // NORMAL_UPDATE.
        pref.edit().putInt("APP_CURRENT_VERSION", 9).apply();
        Intent opened = shadowOf(tapFirst(main, R.id.dashboard_recylerview)).getNextStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("NORMAL_UPDATE", opened.getStringExtra("openFrom"));
        ForceUpdateActivity update = start(opened);
        // update_now opens the app's store page and finishes the screen.
        update.findViewById(R.id.update_now).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(update).getNextStartedActivity().getDataString());
        assertTrue(update.isFinishing());

        // A second open right afterwards starts nothing; moving LAST_UPDATED_DATE exactly three
        // days back lets the screen open again.
        assertNull(shadowOf(tapFirst(main, R.id.dashboard_recylerview)).getNextStartedActivity());
        pref.edit().putLong("LAST_UPDATED_DATE", System.currentTimeMillis() - 3 * 24 * 60 * MINUTE).apply();
        update = start(shadowOf(tapFirst(main, R.id.dashboard_recylerview)).getNextStartedActivity());
        // update_close only finishes the screen.
        update.findViewById(R.id.update_close).performClick();
        assertTrue(update.isFinishing());
    }

    /** Checks the latest dialog tells the given text, taps its positive button and returns what that started. */
    private Intent answer(int text, Activity screen) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message sits in the dialog's exitview TextView, so it is read from there and not
        // from a dialog message.
        assertEquals(app.getString(text), ((TextView) dialog.findViewById(R.id.exitview)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }
}
