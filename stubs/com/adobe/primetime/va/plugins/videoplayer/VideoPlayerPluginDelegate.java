// Stand-in for the Adobe video heartbeat SDK (not served by Maven Central): only what the app calls.
package com.adobe.primetime.va.plugins.videoplayer;

public abstract class VideoPlayerPluginDelegate {
    public abstract VideoInfo getVideoInfo();

    public abstract AdInfo getAdInfo();

    public abstract AdBreakInfo getAdBreakInfo();
}
