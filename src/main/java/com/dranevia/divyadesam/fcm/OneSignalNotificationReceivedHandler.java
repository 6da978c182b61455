/*
 * Logs the customkey value from a OneSignal notification's additional data, if present, and passes
 * the notification on unchanged.
 */
package com.dranevia.divyadesam.fcm;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalNotificationReceivedHandler implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        JSONObject data = notificationReceivedEvent.getNotification().getAdditionalData();
        if (data != null) {
            // With a null fallback, a missing key yields null, so nothing is logged.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.e("OneSignalExample", "customkey set with value: " + customKey);
        }
        // complete must be called, or OneSignal waits for its timeout before it shows the notification.
        notificationReceivedEvent.complete(notificationReceivedEvent.getNotification());
    }
}
