// Stand-in for the comScore 3.x SDK (not served by Maven Central; 6.x lacks this API): only what the app calls.
package com.comscore.streaming;

public enum StreamSenseEventType {
    PLAY, PAUSE, END;

    public String getName() { return name().toLowerCase(java.util.Locale.US); }
}
