// Stand-in for the OneSignal SDK (v4 API): only the members this app calls; records state in memory.
// Built from a JSON payload so a test can deliver a notification as the platform would: the
// payload's text is the raw payload, and its "additionalData" object (if any) the additional data.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {

    private final String rawPayload;

    public OSNotification(JSONObject payload) {
        this.rawPayload = payload.toString();
    }

    /** The payload's "additionalData" object (a fresh copy), or null if it has none. */
    public JSONObject getAdditionalData() {
        return payload().optJSONObject("additionalData");
    }

    public String getRawPayload() {
        return rawPayload;
    }

    public OSMutableNotification mutableCopy() {
        return new OSMutableNotification(payload());
    }

    JSONObject payload() {
        try {
            return new JSONObject(rawPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
