/*
 * Checks the background music service under Robolectric. Each service is created by hand and
 * registered as what the app's next bind to AppBackgroundMusic returns. The test then sets what
 * ActivityManager reports about running services and the app's foreground importance, so the app
 * sees the states it checks. The first test goes through the main screen, settings and a count
 * dialog. The second opens an audio page and expects the service to be stopped. The third counts
 * one-second ticks of the main looper to see how many plays each stored BG_MUSIC_COUNT gives.
 */
package com.dranevia.divyadesam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;


import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

public class AppBackgroundMusicTest extends AppTest {

    /**
     * Default preferences, where created() writes BG_MUSIC_COUNT before a service is created.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() {
        pref = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void musicPausesInTheBackgroundRestartsWhenSettingsCloseAndStopsWithMain() throws Exception {
        // Registered before MainActivity is built, so the bind in its setup resolves to this
        // instance.
        AppBackgroundMusic music = bound();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main looper, such as the bind connection, before the player
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(music.mediaPlayer.isPlaying());
        running(true);

        // The app must report as cached before main stops; the pause below depends on the app
        // seeming to be in the background.
        foreground(false);
        main.pause().stop();
        assertFalse(music.mediaPlayer.isPlaying());
        // Back in the foreground before settings opens, so the music plays again there.
        foreground(true);
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // Settings is built from the intent that the menu tap made main start, as Android would.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        assertTrue(music.mediaPlayer.isPlaying());

        settings.get().findViewById(R.id.app_bg_sound).performClick();
        // Picks chk_intro_count3 in the dialog that app_bg_sound opens; the old service is
        // expected to give up its player, and running(false) reflects that.
        ShadowDialog.getLatestDialog().findViewById(R.id.chk_intro_count3).performClick();
        assertNull(music.mediaPlayer);
        running(false);
        // A fresh instance for the next bind, created with whatever count the dialog stored; the
        // looping checks below show which choice took effect.
        AppBackgroundMusic looping = bound();
        settings.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        running(true);
        // Restarting main after settings is destroyed binds again, this time to the fresh
        // instance.
        main.restart().start().resume();
        assertTrue(looping.mediaPlayer.isLooping());
        assertTrue(looping.mediaPlayer.isPlaying());

        main.pause().stop().destroy();
        // Destroying main ends the bound service's player.
        assertNull(looping.mediaPlayer);
    }

    @Test
    public void anAudioPageStopsTheMusic() throws Exception {
        startServer();
        bound();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        running(true);
        // Each tapFirst result is the screen opened by tapping the first row of the given list:
        // dashboard, then article list, then index, then a page.
        Activity page = tapFirst(tapFirst(tapFirst(main, R.id.dashboard_recylerview), R.id.article_recylerview), R.id.index_recylerview);
        // The audio button appears only after the page content loads, so this polls instead of
        // asserting at once.
        assertTrue(waitFor(() -> page.findViewById(R.id.audio_btn) != null));
        // ShadowMediaPlayer rejects data sources it was not told about; this registers the page's
        // audio with a 1000 ms duration and no preparation delay, so the page's player can
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://temples.example/files/audio/tone.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        page.findViewById(R.id.audio_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first stopService the app made must name the music service.
        assertEquals(AppBackgroundMusic.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void countPlaysThreeTimesOneHundredAndEightTimesOrLoops() {
        // Expected ticks for counts 1 and 2, taken in order by count - 1.
        int[] plays = {3, 108};
        for (int count = 1; count <= 2; count++) {
            AppBackgroundMusic music = created(count).get();
            int played = 0;
            // Each pass checks the player still plays and then lets one second pass; the loop ends
            // when the service drops its player, and 200 guards against a player that never stops.
            while (music.mediaPlayer != null && played < 200) {
                assertTrue(music.mediaPlayer.isPlaying());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                played++;
            }
            assertEquals(plays[count - 1], played);
            // The service must have ended itself with stopSelf after its last play, not been
            // stopped from outside.
            assertTrue(shadowOf(music).isStoppedBySelf());
        }
        // Count 3 must still be looping after 4 seconds, longer than the 3 ticks count 1 lasts;
        // destroying it releases the player before the test ends.
        ServiceController<AppBackgroundMusic> looping = created(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(looping.get().mediaPlayer.isLooping());
        assertTrue(looping.get().mediaPlayer.isPlaying());
        looping.destroy();
    }

    private ServiceController<AppBackgroundMusic> created(int count) {
        // apply() updates the in-memory preferences at once, so create() below already sees the
        // new count.
        pref.edit().putInt("BG_MUSIC_COUNT", count).apply();
        return Robolectric.buildService(AppBackgroundMusic.class).create();
    }

    /** A music service as Android creates it for the app's next bind. */
    private AppBackgroundMusic bound() {
        // Created but not bound, so onBind can be called directly with a null intent to get the
        // binder to register.
        AppBackgroundMusic music = Robolectric.buildService(AppBackgroundMusic.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppBackgroundMusic.class), music.onBind(null));
        return music;
    }

    /** Whether Android reports the music service running, as it does while it is bound. */
    private void running(boolean on) {
        // Only the component name is set; that is enough for a service to be listed as running.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, AppBackgroundMusic.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(on ? Collections.singletonList(service) : Collections.emptyList());
    }

    /** Whether Android reports the app in the foreground. */
    private void foreground(boolean on) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        // FOREGROUND stands for a visible app and CACHED for one fully in the background.
        process.importance = on ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }
}
