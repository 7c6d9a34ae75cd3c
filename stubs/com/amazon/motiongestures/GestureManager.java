// Stand-in for the Amazon motion gestures SDK's GestureManager (not served by Maven Central): a device service that reports tilts; it exists only where the device offers the feature.
package com.amazon.motiongestures;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GestureManager {
    static final String FEATURE = "com.amazon.software.motiongestures";

    private final Map<GestureListener, Gesture> listeners = new HashMap<>();

    private GestureManager() {
    }

    /** Throws where the device has no motion gestures service. */
    public static GestureManager createInstance(Context context) {
        if (!context.getPackageManager().hasSystemFeature(FEATURE))
            throw new UnsupportedOperationException("no motion gestures on this device");
        return new GestureManager();
    }

    public void registerListener(GestureListener listener, Gesture gesture, int directions) {
        listeners.put(listener, gesture);
    }

    public void unregisterListener(GestureListener listener) {
        listeners.remove(listener);
    }
}
