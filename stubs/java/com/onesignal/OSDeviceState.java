// Stand-in for the OneSignal SDK (v4 API): only the members this app calls; records state in memory.
package com.onesignal;

public class OSDeviceState {

    private final boolean pushDisabled;

    OSDeviceState(boolean pushDisabled) {
        this.pushDisabled = pushDisabled;
    }

    public boolean isPushDisabled() {
        return pushDisabled;
    }
}
