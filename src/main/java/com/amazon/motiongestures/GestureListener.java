/*
 * Callback type with one method, which takes a GestureEvent from whatever code notifies the
 * listener.
 */
package com.amazon.motiongestures;

public interface GestureListener {
    void onGestureEvent(GestureEvent gestureEvent);
}
