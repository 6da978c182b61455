/*
 * Rewrites each OneSignal remote notification before it is displayed, and provides the
 * channel-sound helper that the Firebase service also uses. remoteNotificationReceived picks a
 * sound or silent channel from the NOTIFY_SOUND preference and the ringer mode. It resolves the
 * title, description and big-picture URL from promoData, then the raw payload, then fixed
 * defaults. It attaches an extender that OneSignal runs while building the notification.
 * notificationSoundControlForChannel sets the bundled sound only for channel "one" with sound on,
 * and the soundSetCount field makes it act only until the first sound setup on an instance.
 */
package com.dranevia.divyadesam.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OneSignalNotificationExtender implements OneSignal.OSRemoteNotificationReceivedHandler {
    /**
     * Starts at 0 and rises only when a sound is applied. Once it is non-zero, later calls on the
     * same instance change no channel, silent ones included.
     */
    int soundSetCount;

    /**
     * importantCh is the channel id. Sound on with id "one" gets the bundled sound; every other
     * combination clears the sound. For example, sound on with id "two" still gives silence.
     */
    void notificationSoundControlForChannel(NotificationChannel mChannel, String importantCh, Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean isSound = pref.getBoolean("NOTIFY_SOUND", true);
        if (soundSetCount == 0) {// Avoid repeat sound settings
            if (isSound && importantCh.equalsIgnoreCase("com.dranevia.divyadesam.one")) {
                Uri soundUri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + R.raw.awe);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mChannel.setSound(soundUri, new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                // Only the sound branch counts, so silent setups can repeat any number of times on
                // the same instance.
                soundSetCount++;
            } else {// no sound
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mChannel.setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                } else {//less 26
                    mChannel.setSound(null, null);
                }
            }
        }
    }

    /**
     * Same download as in the Firebase service: it blocks the caller and gives null on an
     * IOException or undecodable data.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        // Title, description and image start empty, so an exception before they are filled leaves
        // them empty.
        String promoData, nTitle = "", nDesc = "", bImage = "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isSound = pref.getBoolean("NOTIFY_SOUND", true);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        String importantChannelId;
        CharSequence channelName;
        int importance;

        // The sound channel needs both the preference and a normal ringer; silent or vibrate mode
        // picks the silent channel.
        if (isSound && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            importantChannelId = "com.dranevia.divyadesam.one"; // The id with which an importantChannelId is created
            channelName = "News & Announcements (S)"; // The user-visible name of the importantChannelId.
            importance = NotificationManager.IMPORTANCE_HIGH;
        } else {//Silent
            importantChannelId = "com.dranevia.divyadesam.two"; // The id with which an importantChannelId is created
            channelName = "News & Announcements"; // The user-visible name of the importantChannelId.
            importance = NotificationManager.IMPORTANCE_LOW;
        }

        try {// Promotion Notification
            JSONObject dataJson = notificationReceivedEvent.getNotification().getAdditionalData();
            // optString gives an empty string for a missing key, so a notification without
            // promoData takes the general branch.
            promoData = dataJson.optString("promoData");
            if (promoData == null || promoData.isEmpty()) {//Public General Notification
                nTitle = "";
            } else {//Promotion Notification
                // promoData is itself a JSON string; only its nTitle and nDesc are read.
                JSONObject promoJson = new JSONObject(promoData);
                nTitle = promoJson.optString("nTitle");
                nDesc = promoJson.optString("nDesc");
            }
            // The raw payload supplies bicon (the big-picture URL) and the fallback title and
            // alert text.
            JSONObject iconJson = new JSONObject(notificationReceivedEvent.getNotification().getRawPayload());
            bImage = iconJson.optString("bicon");
            // Title order: promo nTitle, then payload title, then app_name. The description below
            // follows the same pattern with nDesc, alert and a fixed line.
            if (nTitle.isEmpty()) {
                nTitle = iconJson.optString("title");
                if (nTitle.isEmpty()) {
                    nTitle = context.getResources().getString(R.string.app_name);
                }
            }
            if (nDesc.isEmpty()) {
                nDesc = iconJson.optString("alert");
                if (nDesc.isEmpty()) {
                    nDesc = "Tap to open 108 Divya Desam";
                }
            }
        } catch (Exception e) {
            // A failure here keeps whatever values were assigned before it, so the title can stay
            // empty.
            e.printStackTrace();
        }

        // THEME_INDEX is 1-based: stored index 1 reads element 0 of notify_color.
        String setcolor_theme = context.getResources().getStringArray(R.array.notify_color)[pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX) - 1];

        OSMutableNotification mutableNotification = notificationReceivedEvent.getNotification().mutableCopy();

        // Effectively final copies so that the anonymous extender can capture them.
        String finalImportantChannelId = importantChannelId;
        CharSequence finalChannelName = channelName;
        int finalImportance = importance;
        String finalBImage = bImage;
        String finalNTitle = nTitle;
        String notificationDesc = nDesc;
        // OneSignal calls extend while building the notification, so the work below runs at
        // display time, not now.
        mutableNotification.setExtender(new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Only the last setColor call counts: the theme color applied in the return
                    // statements replaces both this one and the primary-dark color.
                    builder.setColor(Color.WHITE);
                    NotificationChannel mChannel = new NotificationChannel(finalImportantChannelId, finalChannelName, finalImportance);
                    builder.setChannelId(finalImportantChannelId);
                    // Goes through this instance's soundSetCount, so the sound is set at most once
                    // per extender instance.
                    notificationSoundControlForChannel(mChannel, finalImportantChannelId, context);
                    notificationManager.createNotificationChannel(mChannel);
                } else if (!isSound) {
                    builder.setSound(null);
                    builder.setVibrate(null);
                }
                builder.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                builder.setSmallIcon(R.drawable.notify_icon);
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);//from drawable
                builder.setLargeIcon(largeIcon);
                // Only a non-blank bicon triggers a blocking download and the big-picture style.
                if (!finalBImage.trim().isEmpty()) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new
                            NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(finalNTitle);
                    bigPictureStyle.setSummaryText(notificationDesc);
                    bigPictureStyle.bigPicture(getBitmapFromURL(finalBImage));
                    return builder.setContentTitle(finalNTitle).setColor(Color.parseColor(setcolor_theme)).setContentText(notificationDesc).setTicker(finalNTitle).setStyle(bigPictureStyle);

                } else {
                    // setStyle(null) removes any style OneSignal may have set, leaving plain title
                    // and text.
                    return builder.setContentTitle(finalNTitle).setColor(Color.parseColor(setcolor_theme)).setContentText(notificationDesc).setTicker(finalNTitle).setStyle(null);
                }
            }
        });

        // Hands the modified copy to OneSignal for display.
        notificationReceivedEvent.complete(mutableNotification);
    }
}
