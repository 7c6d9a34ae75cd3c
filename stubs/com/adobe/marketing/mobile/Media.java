// Stand-in for the Adobe Experience Platform Mobile SDK (not served by Maven Central): media tracking: trackers and the info maps they take.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;

public final class Media {
    public static final Class<?> EXTENSION = Media.class;

    public enum MediaType { Audio, Video }

    /**
     * Only six events are given here, where the SDK's enum also has skip, chapter, buffer, bitrate
     * and state events.
     */
    public enum Event { AdBreakStart, AdBreakComplete, AdStart, AdComplete, SeekStart, SeekComplete }

    /** A tracker that sends nothing. */
    public static MediaTracker createTracker(Map<String, ?> config) {
        return new MediaTracker() {
            public void trackSessionStart(Map<String, Object> mediaInfo, Map<String, String> contextData) {}
            public void trackPlay() {}
            public void trackPause() {}
            public void trackComplete() {}
            public void trackSessionEnd() {}
            public void trackEvent(Event event, Map<String, Object> info, Map<String, String> contextData) {}
            public void updateCurrentPlayhead(double time) {}
        };
    }

    public static HashMap<String, Object> createMediaObject(String name, String id, double length, String streamType, MediaType mediaType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("media.name", name);
        map.put("media.id", id);
        map.put("media.length", length);
        map.put("media.streamtype", streamType);
        map.put("media.type", mediaType.name().toLowerCase());
        return map;
    }

    public static HashMap<String, Object> createAdBreakObject(String name, long position, double startTime) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adbreak.name", name);
        map.put("adbreak.position", position);
        map.put("adbreak.starttime", startTime);
        return map;
    }

    public static HashMap<String, Object> createAdObject(String name, String id, long position, double length) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ad.name", name);
        map.put("ad.id", id);
        map.put("ad.position", position);
        map.put("ad.length", length);
        return map;
    }
}
