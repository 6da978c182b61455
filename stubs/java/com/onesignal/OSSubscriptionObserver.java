// Stand-in for the OneSignal SDK (v4 API): only the members this app calls; records state in memory.
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
