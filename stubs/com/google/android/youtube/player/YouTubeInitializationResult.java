// Stand-in for the YouTube Android Player API (not served by Maven Central): only what the app calls; no YouTube service on the device.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult { SUCCESS, SERVICE_MISSING }
