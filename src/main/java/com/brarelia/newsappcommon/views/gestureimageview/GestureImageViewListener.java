/*
 * Callback contract for touch coordinates, position values and scale changes.
 */
package com.brarelia.newsappcommon.views.gestureimageview;

// Gesture callbacks
public interface GestureImageViewListener {

  void onTouch(float x, float y);

  void onPosition(float percentX, float percentY);

  void onScale(float scale);
}
