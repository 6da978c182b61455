/*
 * Handles taps on OneSignal notifications. It reads the promoData string from the additional data
 * and parses it as JSON; when that object is non-empty, it starts MainActivity with PROMO set to
 * ONESIGNAL and the JSON in PROMO_DATA. Button actions are only logged.
 */
package com.dranevia.divyadesam.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dranevia.divyadesam.activity.MainActivity;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OneSignalNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    Context context;

    public OneSignalNotificationOpenedHandler(Context context_) {
        // Kept for starting MainActivity when a notification is tapped.
        context = context_;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        OSNotificationAction.ActionType actionType = result.getAction().getType();
        JSONObject data = result.getNotification().getAdditionalData();

        if (data != null) {
            try {
                // getString throws when promoData is absent or not valid JSON. The catch below
                // then swallows it, and no activity is started from here.
                String promoData = data.getString("promoData");
                JSONObject jObject = new JSONObject(promoData);
                // An empty object such as {} returns at once, which also skips the button log
                // below.
                if (jObject.length() == 0) {
                    return;
                }

                // open activity from here
                Intent intent = new Intent(this.context, MainActivity.class);
                // NEW_TASK is required when the stored context is not an Activity; CLEAR_TOP
                // removes any activities above an existing MainActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("PROMO", "ONESIGNAL");
                // The parsed object is sent on as a re-serialised JSON string.
                bundle.putString("PROMO_DATA", jObject.toString());
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            Log.i("OneSignalButtonAction", "Button pressed with id: " + result.getAction().getActionId());
    }
}
