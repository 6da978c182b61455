/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and records refreshed
 * registration tokens. onMessageReceived checks the NOTIFY preference and stores the theme color
 * in the setcolor_theme field. It then reads the title, body and the optional link, image, icon,
 * action and type, either from the data payload or from the notification part, and hands them to
 * generateNotification. That method builds the notification, its tap intent, its channel on
 * Android O and later and its sound, then posts it under an id taken from the clock. onNewToken
 * stores a new token with sentTokenToServer cleared, so that RegistrationIntentService later posts
 * it.
 */
package com.dranevia.divyadesam.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.NetworkUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Written by onMessageReceived before each generateNotification call, which reads it for
     * setColor, so generateNotification must not run before this is set.
     */
    private String setcolor_theme;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showNotification = pref.getBoolean("NOTIFY", true);

        // get notification theme color
        setcolor_theme = getResources().getStringArray(R.array.notify_color)[pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX) - 1];

        // NOTIFY defaults to true; when the user has turned it off, the message is dropped without
        // any notification.
        if (showNotification) {
            // A non-empty data map takes the payload path; an empty map is treated as a
            // notification-only message.
            if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {//Payload Message
                try {
                    // getString throws when any of promoUrl, imageUrl, iconUrl, isAppServer,
                    // action or type is missing, so a payload lacking even one of them ends in the
                    // catch below and shows nothing.
                    JSONObject dataJson = new JSONObject(remoteMessage.getData());
                    // A payload carrying a "custom" key is left alone here and produces no
                    // notification from this service.
                    if (dataJson.has("custom")) return;// Sending custom payload
                    String promoUrl = dataJson.getString("promoUrl");
                    String imageUrl = dataJson.getString("imageUrl");
                    String iconUrl = dataJson.getString("iconUrl");
                    String isAppServer = dataJson.getString("isAppServer");
                    String action = dataJson.getString("action").trim();
                    String type = dataJson.getString("type").trim();

                    String messageTitle;
                    String messageBody;
                    // App server messages carry title and body in the data payload
                    if (isAppServer.equalsIgnoreCase("Y")) {
                        messageBody = dataJson.getString("body");
                        messageTitle = dataJson.getString("title");
                    } else {
                        // For anything other than "Y" (case ignored), the text comes from the
                        // notification part of the message, not from the data map.
                        messageBody = remoteMessage.getNotification().getBody();
                        messageTitle = remoteMessage.getNotification().getTitle();
                    }

                    // A missing title falls back to the app_name_title string, while the
                    // notification-only path below uses app_name.
                    if (messageTitle == null) {
                        messageTitle = getResources().getString(R.string.app_name_title);
                    }
                    // without a body no notification is shown
                    if (messageBody != null) {
                        generateNotification(this, messageTitle, messageBody, promoUrl, imageUrl, iconUrl, action, type);
                    }
                } catch (Exception e) {
                    // Every failure in this branch, including a missing key or bad JSON, is
                    // swallowed, and the message is not shown.
                    e.printStackTrace();
                }
            } else { //Notification message
                // With no data, all extras are empty strings, so generateNotification uses the
                // drawable icon, opens MainActivity and uses the big-text style.
                String messageBody = remoteMessage.getNotification().getBody();
                String messageTitle;
                if (messageBody != null) {
                    messageTitle = remoteMessage.getNotification().getTitle();
                    if (messageTitle == null) {
                        messageTitle = getResources().getString(R.string.app_name);
                    }

                    String promoUrl = "";
                    String imageUrl = "";
                    String iconUrl = "";
                    String action = "";
                    String type = "";
                    generateNotification(this, messageTitle, messageBody, promoUrl, imageUrl, iconUrl, action, type);
                }
            }
        }
    }

    /**
     * Posts one notification. An empty iconUrl uses the drawable icon; otherwise the icon is
     * downloaded, which gives null on an IOException. An empty promoUrl opens MainActivity;
     * otherwise the URL is viewed. Downloads block the calling thread.
     */
    private void generateNotification(Context context, String messageTitle,
                                      String messageBody, String promoUrl, String imageUrl, String iconUrl, String action, String type) {
        Bitmap myBitmapIcon;
        if (iconUrl.isEmpty()) {
            myBitmapIcon = BitmapFactory.decodeResource(context.getResources(), getNotificationIcon());//from drawable
        } else {
            myBitmapIcon = getBitmapFromURL(iconUrl);
        }
        NotificationCompat.Builder mNotifyBuilder;
        Intent intent;
        // Empty link: tapping opens the app's MainActivity. Otherwise ACTION_VIEW hands the URL to
        // whichever app handles it.
        if (promoUrl.equals("")) { // No url send request page
            intent = new Intent(context, MainActivity.class);
        } else {// We got url
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoUrl));
        }
        // No image: the full body is shown through BigTextStyle when the notification is expanded.
        if (imageUrl.equals("")) {
            mNotifyBuilder = new NotificationCompat.Builder(context)
                    // Set required fields, including the small icon, the
                    // notification title, and text.
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(myBitmapIcon)
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setColor(Color.parseColor(setcolor_theme))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageBody))
            ;
        } else {
            // check connection type; the big picture is only loaded for type 1
            if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_WIFI) {
                // An image is downloaded and shown only on Wi-Fi; the big-picture summary repeats
                // the body.
                NotificationCompat.BigPictureStyle bigPictureStyle = new
                        NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(messageTitle);
                bigPictureStyle.setSummaryText(messageBody);
                bigPictureStyle.bigPicture(getBitmapFromURL(imageUrl));

                mNotifyBuilder = new NotificationCompat.Builder(context)
                        // Set required fields, including the small icon, the
                        // notification title, and text.
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(myBitmapIcon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setColor(Color.parseColor(setcolor_theme))
                        .setStyle(bigPictureStyle);
            } else {
                // An image was sent, but the connection is not Wi-Fi: no download happens and no
                // expanded style is set.
                mNotifyBuilder = new NotificationCompat.Builder(context)
                        // Set required fields, including the small icon, the
                        // notification title, and text.
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(myBitmapIcon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setColor(Color.parseColor(setcolor_theme));
            }
        }
        // Also forced again on the built Notification's flags further down.
        mNotifyBuilder.setAutoCancel(true);

        // Set the Notification Priority
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        try {
            // Only type "PROMO" (any case) adds extras: PROMO holds the type and PROMO_DATA holds
            // the action string. On an ACTION_VIEW intent these extras go to the app that handles
            // the URL.
            if (type.equalsIgnoreCase("PROMO")) { // If promotion notification
                intent.putExtra("PROMO", type);
                intent.putExtra("PROMO_DATA", action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity at the top of the task gets the
        // intent through onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in their extras
        // share one PendingIntent. The newest extras replace those of earlier notifications that
        // are still showing.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotifyBuilder.setContentIntent(contentIntent);
        // Get the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a notification needs a channel, and the channel's sound plays: the
            // OneSignal extender's channels and sound setting, one with the sound and one silent.
            boolean isSound = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NOTIFY_SOUND", true);
            // Sound on picks the high-importance channel "one"; sound off picks the low-importance
            // channel "two". After a channel exists, the system keeps its first importance and
            // sound, whatever is set here later.
            NotificationChannel channel = isSound ? new NotificationChannel("com.dranevia.divyadesam.one", "News & Announcements (S)", NotificationManager.IMPORTANCE_HIGH)
                    : new NotificationChannel("com.dranevia.divyadesam.two", "News & Announcements", NotificationManager.IMPORTANCE_LOW);
            // A fresh extender has soundSetCount 0, so its sound setup always runs for this
            // channel before the channel is created.
            new OneSignalNotificationExtender().notificationSoundControlForChannel(channel, channel.getId(), context);
            notificationManager.createNotificationChannel(channel);
            mNotifyBuilder.setChannelId(channel.getId());
        }

        Notification notification = mNotifyBuilder.build();

        // Dismiss notification once the user touches it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Sets the custom sound on the Notification object itself when NOTIFY_SOUND is on; before
        // O this field is what plays it.
        notificationSoundControl(context, notification);

        // Notification id from the last five digits of the current time
        String dateString = String.valueOf(new Date().getTime());
        // Keeps the last five digits of the millisecond time, 0 to 99999. A time ending in 00042
        // gives id 42. Two messages whose times end in the same five digits share an id, so the
        // later one replaces the earlier one.
        String number = dateString.substring(dateString.length() - 5);
        int notificationId = Integer.valueOf(number);

        notificationManager.notify(notificationId, notification);

    }

    private int getNotificationIcon() {
        return R.drawable.notify_icon;
    }

    /**
     * Reads NOTIFY_SOUND (default true) and, only when it is on, points the sound at the bundled
     * raw resource awe through an android.resource URI.
     */
    private void notificationSoundControl(Context context, Notification notification) {
        // Sound test
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isSound = pref.getBoolean("NOTIFY_SOUND", true);
        if (isSound) {
            notification.sound = Uri
                    .parse("android.resource://" + context.getPackageName()
                            + "/" + R.raw.awe);
        }
    }

    /**
     * Returns null on any IOException.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        // A malformed URL throws MalformedURLException, which is an IOException, so it also ends
        // in the null return.
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream gives null when the bytes are not a decodable image, so callers can get
            // null even without an exception.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called by Firebase when the registration token changes.
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Clearing the flag makes RegistrationIntentService post this token on its next run.
        // Because TOKEN_NEW is now non-empty, that service skips its own token fetch.
        pref.edit().putBoolean("sentTokenToServer", false).apply();
        pref.edit().putString("TOKEN_NEW", token).apply();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Keeps the app's versionCode next to the token; a failed lookup leaves any earlier
            // value unchanged.
            pref.edit().putInt("appVersion", pInfo.versionCode).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
