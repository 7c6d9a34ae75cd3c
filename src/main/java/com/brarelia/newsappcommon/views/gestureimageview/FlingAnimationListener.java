/*
 * Receives FlingAnimation's per-frame offsets, then completion once both velocities decay.
 */
package com.brarelia.newsappcommon.views.gestureimageview;

public interface FlingAnimationListener {

    void onMove(float distanceX, float distanceY);

    void onComplete();

}
