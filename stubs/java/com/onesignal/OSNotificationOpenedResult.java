// Stand-in for the OneSignal SDK (v4 API): only the members this app calls; records state in memory.
// Public constructor so a test can deliver a tap to an OSNotificationOpenedHandler as the platform would.
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;
    private final OSNotificationAction action;

    public OSNotificationOpenedResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public OSNotificationAction getAction() {
        return action;
    }
}
