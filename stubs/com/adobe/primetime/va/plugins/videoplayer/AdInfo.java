// Stand-in for the Adobe video heartbeat SDK (not served by Maven Central): only what the app calls.
package com.adobe.primetime.va.plugins.videoplayer;

public class AdInfo {
    public String id;
    public Double length;
    public Long position;
}
