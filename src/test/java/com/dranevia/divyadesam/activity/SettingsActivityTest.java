/*
 * Opens Settings from the main screen's menu before each test, keeping main's controller so a test
 * can stop and restart it. The tests tap rows and check the intents those rows start and the
 * preferences they write. They also check that the push state follows the notify switch, and that
 * a theme choice restyles Settings and reaches main when main restarts. Rows without ids are
 * reached by their label through tap, which returns the intent the tap started.
 */
package com.dranevia.divyadesam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsActivityTest extends AppTest {

    private SharedPreferences pref;
    private ActivityController<MainActivity> main;
    private SettingsActivity settings;

    @Before
    public void openSettingsFromMainMenu() throws Exception {
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The settings menu item starts SettingsActivity from main, and startNext brings up that
        // screen.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        settings = startNext(main.get());
    }

    @Test
    public void rowsAndMusicDialogDoWhatTheyNameAndBackReturns() throws Exception {
        settings.findViewById(R.id.app_bg_sound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing the second intro count stores BG_MUSIC_COUNT 2 and unticks the first box, so
        // the count boxes behave as a single choice.
        dialog.findViewById(R.id.chk_intro_count2).performClick();
        assertEquals(2, pref.getInt("BG_MUSIC_COUNT", 1));
        assertFalse(((CheckBox) dialog.findViewById(R.id.chk_intro_count1)).isChecked());
        // Tapping the intro music row turns BG_SOUND off. With music off, the third count box is
        // disabled.
        dialog.findViewById(R.id.intro_music_container).performClick();
        assertFalse(pref.getBoolean("BG_SOUND", true));
        assertFalse(dialog.findViewById(R.id.chk_intro_count3).isEnabled());

        // The test accepts any entry of share_text_array as the shared text.
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.share_text_array))
                .contains(tap("Share app").getStringExtra(Intent.EXTRA_TEXT)));
        assertEquals("market://details?id=" + app.getPackageName(), tap("Rate us").getDataString());
        // Feedback starts an intent whose EXTRA_INTENT holds the mail. That mail has the feedback
        // address as its recipient and "App Version Code: 8" in its body.
        Intent mail = tap("Feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version Code: 8"));
        assertTrue(tap("More apps").getDataString().startsWith("market://search?q=pub:"));
        tap("Facebook page");
        // The page link is started only some time after the tap, so the test waits for it. peek
        // leaves the intent queued for the next line to take.
        assertTrue(waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null));
        assertEquals("https://www.facebook.com/examplepage", shadowOf(settings).getNextStartedActivity().getDataString());

        // The date is removed first, so the waitFor below can only pass once the restore writes it
        // again.
        pref.edit().remove("LAST_PURCHASE_CHECKED_DATE").apply();
        tap("Restore purchase");
        assertEquals("Restored", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> pref.contains("LAST_PURCHASE_CHECKED_DATE")));
        assertNotEquals("Y", pref.getString("IS_PREMIUM", "N"));

        // Back must finish Settings with RESULT_OK.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void pushFollowsNotifyBothWays() {
        CheckBox notify = settings.findViewById(R.id.chk_notify);
        // Notify starts out on, so the first tap turns it off and the second turns it back on.
        // Each time, the checkbox, the NOTIFY preference and the push-disabled state must agree.
        // The default !on makes a missing preference fail.
        for (boolean on : new boolean[]{false, true}) {
            settings.findViewById(R.id.notification_container).performClick();
            assertEquals(on, notify.isChecked());
            assertEquals(on, pref.getBoolean("NOTIFY", !on));
            assertEquals(!on, OneSignal.getDeviceState().isPushDisabled());
        }
        // From their on state, one tap on the sound row turns off both NOTIFY_SOUND and its
        // checkbox.
        settings.findViewById(R.id.notification_sound_container).performClick();
        assertFalse(pref.getBoolean("NOTIFY_SOUND", true));
        assertFalse(((CheckBox) settings.findViewById(R.id.chk_sound)).isChecked());
    }

    @Test
    public void themeChoiceMarksItsSwatchAndReachesMainOnReturn() throws Exception {
        // main is paused and stopped, as it would be behind Settings, so that restart below runs
        // its return path.
        main.pause().stop();
        settings.findViewById(R.id.color_7).performClick();
        // THEME_INDEX stores the swatch number, 7 for color_7.
        assertEquals(7, pref.getInt("THEME_INDEX", 1));
        // Picking a theme starts a new Settings screen. That screen marks the chosen swatch with
        // color_selection and colours its status bar theme7_dark.
        SettingsActivity themed = startNext(settings);
        assertEquals(R.drawable.color_selection, shadowOf(((ImageView) themed.findViewById(R.id.color_7)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getColor(R.color.theme7_dark), themed.getWindow().getStatusBarColor());
        themed.onBackPressed();
        // restart brings main back, and idling the looper runs any work it posted before its
        // status bar colour is read.
        main.restart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getColor(R.color.theme7_dark), main.get().getWindow().getStatusBarColor());
    }

    /** Taps the Settings row showing the text and returns what it started. */
    private Intent tap(String text) {
        // If no view shows the text, rows.get(0) throws. If the tap starts nothing, the returned
        // intent is null.
        ArrayList<View> rows = new ArrayList<>();
        settings.getWindow().getDecorView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }
}
