// Stand-in for the Adobe video heartbeat SDK (not served by Maven Central): only what the app calls.
package com.adobe.primetime.va.plugins.videoplayer;

public class VideoInfo {
    public String id, name, streamType, playerName;
    public Double length, playhead;
    public Boolean resumed;
}
