/*
 * Carries one gesture report as plain public fields, with nested classes of int constants for its
 * action and direction; the constructors and toString throw RuntimeException when run.
 */
package com.amazon.motiongestures;

public final class GestureEvent {
    public int action;

    public int direction;

    public int gestureId;

    public float magnitude;

    public int rotation;

    public long timestamp_nsecs;

    GestureEvent() {
        throw new RuntimeException("Stub!");
    }

    public String toString() {
        throw new RuntimeException("Stub! You are bundling a stubbed jar in the apk! Please move it to the classpath instead.");
    }

    public static final class Action {
        public static final int ON = 1;

        public static final int OFF = 2;

        public static final int UPDATE = 4;

        public static final int DEFAULT = 0;

        Action() {
            throw new RuntimeException("Stub!");
        }
    }

    /**
     * LEFT, RIGHT, BACK and FORWARD are distinct single bits (1, 2, 4, 8) and NONE is 0, so they
     * can be OR-ed together, e.g. LEFT|BACK gives 5.
     */
    public static final class Direction {
        public static final int LEFT = 1;

        public static final int RIGHT = 2;

        public static final int BACK = 4;

        public static final int FORWARD = 8;

        public static final int NONE = 0;

        Direction() {
            throw new RuntimeException("Stub!");
        }
    }
}
