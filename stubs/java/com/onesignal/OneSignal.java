// Stand-in for the OneSignal SDK (v4 API): only the members this app calls; records state in memory.
// Nothing is pushed by itself: a test delivers a notification or a subscription change by calling
// the app's handler or observer with the public constructors of the OS* classes.
package com.onesignal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OneSignal {

    public enum LOG_LEVEL { NONE, VERBOSE }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    private static boolean requiresUserPrivacyConsent;
    private static boolean userConsent;
    private static String appId;
    private static boolean initialised;
    private static boolean locationShared;
    private static boolean unsubscribeWhenNotificationsAreDisabled;
    private static OSNotificationOpenedHandler notificationOpenedHandler;
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();
    /** The JSON string of the last sendTags call. */
    private static String tags;
    private static boolean pushDisabled;

    private OneSignal() {
    }

    public static void setRequiresUserPrivacyConsent(boolean required) {
        requiresUserPrivacyConsent = required;
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void initWithContext(Context context) {
        initialised = true;
    }

    public static void setLocationShared(boolean enable) {
        locationShared = enable;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    public static void unsubscribeWhenNotificationsAreDisabled(boolean set) {
        unsubscribeWhenNotificationsAreDisabled = set;
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        synchronized (subscriptionObservers) {
            subscriptionObservers.add(observer);
        }
    }

    public static void sendTags(String jsonString) {
        tags = jsonString;
    }

    public static void disablePush(boolean disable) {
        pushDisabled = disable;
    }

    public static boolean userProvidedPrivacyConsent() {
        return userConsent;
    }

    public static void provideUserConsent(boolean consent) {
        userConsent = consent;
    }

    /** A snapshot of the recorded push state. */
    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(pushDisabled);
    }
}
