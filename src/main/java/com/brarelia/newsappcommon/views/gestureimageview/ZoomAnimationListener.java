/*
 * Callbacks for zoom scale with focus point, plus a completion notice.
 */
package com.brarelia.newsappcommon.views.gestureimageview;

// Zoom callbacks
public interface ZoomAnimationListener {

  void onZoom(float scale, float focusX, float focusY);

  void onComplete();
}
