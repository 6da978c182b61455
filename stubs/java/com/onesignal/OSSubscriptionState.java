// Stand-in for the OneSignal SDK (v4 API): only the members this app calls; records state in memory.
// Public constructor so a test can describe a subscription as the platform would.
package com.onesignal;

public class OSSubscriptionState {

    private final boolean subscribed;
    private final String userId;
    private final String pushToken;

    public OSSubscriptionState(boolean subscribed, String userId, String pushToken) {
        this.subscribed = subscribed;
        this.userId = userId;
        this.pushToken = pushToken;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getUserId() {
        return userId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
