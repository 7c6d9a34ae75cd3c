// Stand-in for Google Analytics (play-services-analytics; its only served build, 8.4.0, fails at run time beside Play services 18): hit builders as parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder collects Measurement Protocol keys in a map, dropping null values, and build
 * returns a copy.
 */
public class HitBuilders {
    public static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected T put(String key, Object value) {
            if (value != null) params.put(key, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() { return new HashMap<>(params); }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { put("&t", "event"); }

        public EventBuilder setCategory(String category) { return put("&ec", category); }

        public EventBuilder setAction(String action) { return put("&ea", action); }

        public EventBuilder setLabel(String label) { return put("&el", label); }

        public EventBuilder setValue(long value) { return put("&ev", value); }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() { put("&t", "screenview"); }
    }
}
