package com.dranevia.divyadesam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.utils.AppBackgroundMusic;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android does for the app and Robolectric leaves to the test: the raw sounds
 * known to the media player, the music service handed to the app's binding, started services and
 * activities run, the main looper turned while replies come, and the content server stand-in
 * (stubs/server) reached through Java's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static String serverPort;
    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // The language SplashScreen sets.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("APP_LANG", "tm").apply();
        for (int raw : new int[]{R.raw.app_bg_music, R.raw.awe, R.raw.notify_tone}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        AppBackgroundMusic music = Robolectric.setupService(AppBackgroundMusic.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppBackgroundMusic.class), music.onBind(null));
    }

    /** Starts the content server stand-in once and points the app's http requests at it. */
    public static synchronized void startServer() throws Exception {
        if (serverPort == null) {
            serverPort = launchServer();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", serverPort);
    }

    /** Starts a content server stand-in with the given arguments after its port; gives its port. */
    public static String launchServer(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/server/ContentServer.java", "0"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening on ")) {
            System.out.println(line);
        }
        return line.substring("listening on ".length()).trim();
    }

    /** Turns the main looper until the condition holds, for replies that come from other threads. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the services the app started, as Android would. */
    @SuppressWarnings("unchecked")
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected <T extends Activity> T startNext(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The row of a list at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the first row of the list, once shown, and returns the screen it opens. */
    protected Activity tapFirst(Activity screen, int list) throws Exception {
        RecyclerView rows = screen.findViewById(list);
        assertTrue(waitFor(() -> rows.getChildCount() > 0));
        rows.getChildAt(0).performClick();
        return startNext(screen);
    }

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
