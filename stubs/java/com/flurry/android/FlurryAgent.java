// Stand-in for the Flurry Analytics SDK: only the members this app calls; records the events in memory.
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** Every logEvent call, in order: the event name with a copy of its parameters. */
    private static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        synchronized (events) {
            events.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(
                    eventId, parameters == null ? null : new HashMap<>(parameters)));
        }
    }

    /** The options and the key are accepted and have no effect here. */
    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public void build(Context context, String key) {
        }
    }
}
