// Stand-in for the OneSignal SDK (v4 API): only the members this app calls; records state in memory.
// Public constructor so a test can hand a notification to an OSRemoteNotificationReceivedHandler as
// the platform would. complete(n) displays n once (through n's extender, if it is a mutable copy
// with one); complete(null) displays nothing.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class OSNotificationReceivedEvent {

    private static final String DEFAULT_CHANNEL = "onesignal_stand_in";
    private static final AtomicInteger nextId = new AtomicInteger();

    private final Context context;
    private final OSNotification notification;
    private boolean completed;

    public OSNotificationReceivedEvent(Context context, OSNotification notification) {
        this.context = context.getApplicationContext();
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public synchronized void complete(OSNotification toDisplay) {
        if (completed) return;
        completed = true;
        if (toDisplay == null) return;

        JSONObject payload = toDisplay.payload();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(payload.optString("title"))
                .setContentText(payload.optString("alert"))
                .setAutoCancel(true);
        if (toDisplay instanceof OSMutableNotification) {
            NotificationCompat.Extender extender = ((OSMutableNotification) toDisplay).getExtender();
            if (extender != null) builder = extender.extend(builder);
        }
        Notification built = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DEFAULT_CHANNEL.equals(built.getChannelId())) {
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(nextId.incrementAndGet(), built);
    }
}
