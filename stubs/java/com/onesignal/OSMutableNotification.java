// Stand-in for the OneSignal SDK (v4 API): only the members this app calls; records state in memory.
package com.onesignal;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

public class OSMutableNotification extends OSNotification {

    private NotificationCompat.Extender extender;

    OSMutableNotification(JSONObject payload) {
        super(payload);
    }

    public void setExtender(NotificationCompat.Extender extender) {
        this.extender = extender;
    }

    NotificationCompat.Extender getExtender() {
        return extender;
    }
}
