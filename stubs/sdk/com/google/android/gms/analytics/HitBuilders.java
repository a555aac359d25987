/*
 * Stand-in for Google Analytics v4's HitBuilders (not served): only EventBuilder with the members
 * the app calls. build() gives the hit's parameters by their measurement-protocol names.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            mParams.put("&cd" + index, dimension);
            return this;
        }

        public EventBuilder setCustomMetric(int index, float metric) {
            mParams.put("&cm" + index, Float.toString(metric));
            return this;
        }

        public EventBuilder setNewSession() {
            mParams.put("&sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }
}
