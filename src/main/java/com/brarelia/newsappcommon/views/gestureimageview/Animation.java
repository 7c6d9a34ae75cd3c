package com.brarelia.newsappcommon.views.gestureimageview;

// Interface for view transform animations
public interface Animation {
  /**
   * Returns true while more frames are needed. elapsedTime is in milliseconds.
   */
  boolean update(GestureImageView view, long elapsedTime);
}
