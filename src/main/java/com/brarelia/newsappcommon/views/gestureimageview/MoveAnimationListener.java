/*
 * Single-method callback receiving x and y offsets from a move.
 */
package com.brarelia.newsappcommon.views.gestureimageview;

public interface MoveAnimationListener {

  void onMove(float offsetX, float offsetY);
}
