/*
 * Robolectric tests cover the app's push paths. A Firebase data message is dropped while NOTIFY is
 * off; otherwise it is posted with the theme's colour and a raw sound, and its tap reaches a
 * running MainActivity, which runs the promotion. A OneSignal notification is restyled from its
 * promoData, and its open handler goes through MainActivity to a WebViewActivity. A subscription
 * change stores the ids and sends tags. The first start shows a consent dialog; agreeing enables
 * the messaging and analytics services, and the token reaches the local server, which replaces it
 * after onNewToken and the next start.
 */
package com.dranevia.divyadesam.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranevia.divyadesam.App;
import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.BrowserActivity;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.activity.WebViewActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MessagingTest extends AppTest {

    /**
     * Promotion target used as the value of every action below, compared against the URL each tap
     * opens.
     */
    private static final String URL = "http://temples.example/files/promo.html";
    private SharedPreferences pref;
    private NotificationManager manager;

    @Before
    public void setUp() {
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        manager = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void aPushShowsNothingWhenNotifyIsOffElseItsTapRunsThePromotionThroughMainActivity() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("promoUrl", "");
        data.put("imageUrl", "");
        data.put("iconUrl", "");
        data.put("isAppServer", "Y");
        data.put("title", "Festival");
        data.put("body", "Come to the festival");
        data.put("type", "PROMO");
        // Action type W with its data serialised as a string inside the message.
        data.put("action", new JSONObject().put("actionType", "W").put("data", action(URL)).toString());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // NOTIFY off must post nothing; theme 3 is expected to give the third notify colour once
        // posting is allowed.
        pref.edit().putBoolean("NOTIFY", false).putInt("THEME_INDEX", 3).apply();
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        pref.edit().putBoolean("NOTIFY", true).apply();
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Festival", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come to the festival", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.parseColor(app.getResources().getStringArray(R.array.notify_color)[2]), notification.color);
        // Both the notification's own sound and its channel's sound must be the awe raw resource,
        // whose URI ends in its id.
        assertTrue(notification.sound.toString().endsWith("/" + R.raw.awe));
        assertTrue(manager.getNotificationChannel(notification.getChannelId()).getSound().toString().endsWith("/" + R.raw.awe));

        // The tap reaches the running MainActivity as a new intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the tap to the already resumed activity through onNewIntent rather
        // than starting a new one.
        main.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        // A W action opens the URL as the data of an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
    }

    @Test
    public void aOneSignalNotificationIsStyledItsTapRunsTheItemPromotionAndASubscriptionSendsTheTags() throws Exception {
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        // Temple 12 is marked visited so it can come back later as the FV tag.
        db.setVisitedTemple(12, "V");
        db.closeSqliteDB();
        // Item data for a WA action, whose data string adds page, share and ad fields to the basic
        // action.
        JSONObject item = new JSONObject().put("nTitle", "Vaikunta Ekadasi").put("nDesc", "Read the day's story")
                .put("refId", "7").put("canShowFav", "Y").put("promoData", new JSONObject().put("actionType", "WA")
                        .put("data", new JSONObject(action(URL)).put("textShare", "N").put("pageTitle", "Ekadasi")
                                .put("adBanner", "0").put("adFS", "0").toString()));
        // additionalData carries the item as a JSON string under promoData.
        OSNotification received = new OSNotification(new JSONObject().put("title", "OneSignal").put("alert", "Open")
                .put("additionalData", new JSONObject().put("promoData", item.toString())));
        new OneSignalNotificationExtender().remoteNotificationReceived(app, new OSNotificationReceivedEvent(app, received));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Vaikunta Ekadasi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the day's story", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.dranevia.divyadesam.one", notification.getChannelId());
        // No theme is set in this test, so the first notify colour is expected.
        assertEquals(Color.parseColor(app.getResources().getStringArray(R.array.notify_color)[0]), notification.color);

        new OneSignalNotificationOpenedHandler(app).notificationOpened(new OSNotificationOpenedResult(received,
                new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
        // The open handler starts MainActivity from the application context, and that activity
        // forwards to WebViewActivity.
        MainActivity main = start(shadowOf(app).getNextStartedActivity());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(URL, opened.getStringExtra("url"));
        assertEquals(7, opened.getIntExtra("refId", 0));
        // The whole item JSON is passed on so the opened page can use it.
        assertEquals(item.toString(), opened.getStringExtra("notificationFavData"));

        // A new subscription stores its ids and sends the tags with the last visited temple.
        pref.edit().putBoolean("NOTIFY", false).apply();
        ((App) app).onOSSubscriptionChanged(new OSSubscriptionStateChanges(new OSSubscriptionState(false, null, null),
                new OSSubscriptionState(true, "player-1", "token-abcdefgh")));
        assertEquals("player-1", pref.getString("PLAYER_ID", ""));
        assertEquals("token-abcdefgh", pref.getString("ONESIGNAL_REGID", ""));
        // The tags are read from a static field on OneSignal, so the owner is null.
        JSONObject tags = new JSONObject((String) recorded(OneSignal.class, null, "tags"));
        assertEquals("B", tags.getString("group"));
        assertEquals("12", tags.getString("FV"));
        assertTrue(OneSignal.getDeviceState().isPushDisabled());
    }

    @Test
    public void theReceivedHandlerLetsOneSignalShowTheNotificationAtOnce() throws Exception {
        OSNotification received = new OSNotification(new JSONObject().put("title", "OneSignal").put("alert", "Open"));
        new OneSignalNotificationReceivedHandler().remoteNotificationReceived(app, new OSNotificationReceivedEvent(app, received));
        assertEquals("Open", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aFirstStartAsksForConsentAgreeingEnablesTheServicesAndTheTokenReachesTheServer() throws Exception {
        startServer();
        // Consent and both services start off, so enabling them can only come from the dialog.
        OneSignal.provideUserConsent(false);
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        FirebaseAnalytics.getInstance(app).setAnalyticsCollectionEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.terms_dialog_desc_en), ((TextView) terms.findViewById(R.id.exitview)).getText().toString());
        // The neutral button opens the terms in BrowserActivity without giving consent.
        terms.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The latest dialog is fetched again and must still be showing, since consent is still
        // pending.
        terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertFalse(OneSignal.userProvidedPrivacyConsent());

        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OneSignal.userProvidedPrivacyConsent());
        assertTrue((Boolean) recorded(FirebaseMessaging.class, FirebaseMessaging.getInstance(), "autoInitEnabled"));
        assertTrue((Boolean) recorded(FirebaseAnalytics.class, FirebaseAnalytics.getInstance(app), "collectionEnabled"));
        // Token registration runs in started services, which are run here.
        runStartedServices();
        assertTrue(waitFor(() -> pref.getBoolean("sentTokenToServer", false)));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // TOKEN_OLD keeps the token last sent, and the server's file maps the install id to that
        // token.
        assertEquals(token, pref.getString("TOKEN_OLD", ""));
        assertEquals(token, registered().getProperty(pref.getString("app_InstallId", "")));

        // A new token is stored, and the next start (consent now stored) registers it in place of the old one.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-new");
        assertFalse(pref.getBoolean("sentTokenToServer", true));
        // Consent is already stored, so this start registers the token without asking again.
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        assertTrue(waitFor(() -> pref.getBoolean("sentTokenToServer", false)));
        assertEquals("token-new", registered().getProperty(pref.getString("app_InstallId", "")));
        // The old token must no longer appear under any install id.
        assertFalse(registered().containsValue(token));
    }

    /**
     * Promotion data string with the URL as its value and tracking off.
     */
    private static String action(String url) throws Exception {
        return new JSONObject().put("value", url).put("canTrack", "N").put("analyticsValue", "").toString();
    }

    /** What a stand-in recorded of the app's calls. */
    private static Object recorded(Class<?> cls, Object owner, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Reloads the server's token file on each call, so it shows the latest registration.
     */
    private static Properties registered() throws Exception {
        Properties tokens = new Properties();
        try (Reader in = new FileReader("stubs/server/tokens.properties")) {
            tokens.load(in);
        }
        return tokens;
    }
}
