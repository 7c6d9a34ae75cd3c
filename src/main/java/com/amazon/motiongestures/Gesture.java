/*
 * Holds gesture type ids and the public fields of a gesture; its constructor and lookup method
 * both throw RuntimeException when run.
 */
package com.amazon.motiongestures;

public class Gesture {
    public static final int CONTINUOUS_PEEK = 16;

    public static final int PEEK = 1;

    public static final int TILT = 0;

    public int directionMask;

    public int id;

    public String name;

    Gesture() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Any gestureId, valid or not, ends in a thrown RuntimeException, so no Gesture is returned.
     */
    public static Gesture getGestureFromId(int gestureId) {
        throw new RuntimeException("Stub! You are bundling a stubbed jar in the apk! Please move it to the classpath instead.");
    }
}
