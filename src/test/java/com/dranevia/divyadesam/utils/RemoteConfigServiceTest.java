/*
 * Checks the remote configuration fetch. The splash screen starts RemoteConfigService, which asks
 * the server and writes the reply's fields to the default SharedPreferences. The expected values
 * are read from the server's settings.properties on disk. A second test counts queued Volley
 * requests tagged REMOTE_CONFIG to check the three-day gate on RM_LAST_UPDATED_TIME. A third
 * serves a settings file without IMG_HOSTNAME to check that such a reply is not taken.
 */
package com.dranevia.divyadesam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class RemoteConfigServiceTest extends AppTest {

    /**
     * Loaded fresh on every call from a path relative to the working directory, so a test can
     * change its copy freely.
     */
    private Properties settings() throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/settings.properties")) {
            settings.load(in);
        }
        return settings;
    }

    @Test
    public void theSplashStoresTheRemoteConfigurationOfTheServer() throws Exception {
        startServer();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash only starts the service; runStartedServices is what runs it here.
        runStartedServices();
        // The fetch is asynchronous, so the test polls until RM_LAST_UPDATED_TIME is written.
        assertTrue(waitFor(() -> pref.getLong("RM_LAST_UPDATED_TIME", 0) != 0));

        Properties settings = settings();
        assertEquals("Y", pref.getString("IS_REMOTE_CONFIG_CALLED", ""));
        assertEquals(settings.getProperty("BASE_URL"), pref.getString("BASE_URL", ""));
        assertEquals(settings.getProperty("URL_REG"), pref.getString("URL_REG", ""));
        assertEquals(settings.getProperty("IMG_HOSTNAME"), pref.getString("IMG_HOSTNAME", ""));
        assertEquals(Integer.parseInt(settings.getProperty("APP_CURRENT_VERSION")), pref.getInt("APP_CURRENT_VERSION", 0));
        assertEquals(Long.parseLong(settings.getProperty("DATA_EXPIRE_DURATION")), pref.getLong("DATA_EXPIRE_DURATION", 0));
        assertEquals(Integer.parseInt(settings.getProperty("APP_OPEN_CNT_SHARE")), pref.getInt("APP_OPEN_CNT_SHARE", 0));
        // The server's clock, in the seconds that its content's dTime uses.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - pref.getLong("SERVER_CURRENT_TIME", 0)) < 60);
    }

    @Test
    public void itAsksAgainOnlyAfterThreeDays() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        // The listener goes on the queue from VolleyNetworkRequest.getInstance, which the
        // service's request is expected to join.
        RequestQueue queue = VolleyNetworkRequest.getInstance(app).getRequestQueue();
        final AtomicInteger queued = new AtomicInteger();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            // Only queue events for requests tagged REMOTE_CONFIG are counted.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && "REMOTE_CONFIG".equals(request.getTag())) {
                queued.incrementAndGet();
            }
        };
        queue.addRequestEventListener(listener);
        Intent intent = new Intent("com.dranevia.divyadesam.ACTION_CALL_REMOTE_CONFIG");
        // onHandleIntent is then called directly, so each check runs at once on the test thread.
        RemoteConfigService service = Robolectric.buildService(RemoteConfigService.class, intent).create().get();

        // Two days since the last fetch: no request may be queued.
        pref.edit().putLong("RM_LAST_UPDATED_TIME", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).apply();
        service.onHandleIntent(intent);
        assertEquals(0, queued.get());

        // Exactly three days: one request is queued; the 1000L keeps the product in long.
        pref.edit().putLong("RM_LAST_UPDATED_TIME", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).apply();
        service.onHandleIntent(intent);
        assertEquals(1, queued.get());
        // The listener is removed and the queued request cancelled, so neither reaches later
        // tests.
        queue.removeRequestEventListener(listener);
        queue.cancelAll("REMOTE_CONFIG");
    }

    @Test
    public void aReplyMissingARequiredFieldIsNotTaken() throws Exception {
        Properties settings = settings();
        // The copy without IMG_HOSTNAME goes to a temp file that a second server serves.
        settings.remove("IMG_HOSTNAME");
        File missing = File.createTempFile("settings", ".properties");
        try (FileOutputStream out = new FileOutputStream(missing)) {
            settings.store(out, null);
        }
        startServer();
        // launchServer returns the port of the new server; setting it as http.proxyPort routes the
        // app's requests there, and the finally block restores the normal server for the other
        // tests.
        System.setProperty("http.proxyPort", launchServer(missing.getPath()));
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
            Intent intent = new Intent("com.dranevia.divyadesam.ACTION_CALL_REMOTE_CONFIG");
            Robolectric.buildService(RemoteConfigService.class, intent).create().get().onHandleIntent(intent);
            // The flag appears even for a refused reply, so waiting on it is enough; then it must
            // be N and RM_LAST_UPDATED_TIME must stay 0.
            assertTrue(waitFor(() -> pref.contains("IS_REMOTE_CONFIG_CALLED")));
            assertEquals("N", pref.getString("IS_REMOTE_CONFIG_CALLED", ""));
            assertEquals(0, pref.getLong("RM_LAST_UPDATED_TIME", 0));
        } finally {
            startServer();
        }
    }
}
