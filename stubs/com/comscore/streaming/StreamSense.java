// Stand-in for the comScore 3.x SDK (not served by Maven Central; 6.x lacks this API): only what the app calls.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

public class StreamSense {
    private Map<String, String> playlist, clip;
    private StreamSenseEventType lastEvent;
    private long lastPosition;

    public void setPlaylist(Map<String, String> labels) { playlist = labels; }

    public void setClip(Map<String, String> labels) { clip = labels == null ? null : new HashMap<>(labels); }

    public void notify(StreamSenseEventType event, long position) {
        lastEvent = event;
        lastPosition = position;
    }
}
