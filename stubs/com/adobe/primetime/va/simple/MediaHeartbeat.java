// Stand-in for Adobe's Media SDK 2.x heartbeat (not served by Maven Central): only what the app uses.
package com.adobe.primetime.va.simple;

public class MediaHeartbeat {
    /** The player's side: where the playhead is (seconds) and its quality of service, if known. */
    public interface MediaHeartbeatDelegate {
        Double getCurrentPlaybackTime();

        MediaObject getQoSObject();
    }
}
