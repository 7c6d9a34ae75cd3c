package com.brarelia.newsappcommon.views.gestureimageview;

// Animation based on starting velocity which
// decreases over time
public class FlingAnimation implements Animation {

  private FlingAnimationListener listener;

  private float velocityX;
  private float velocityY;

  private float factor = 0.85f;
  private float threshold = 10.0f;

  public void setVelocityX(float velocityX) {
    this.velocityX = velocityX;
  }

  public void setVelocityY(float velocityY) {
    this.velocityY = velocityY;
  }

  public void setFactor(float factor) {
    this.factor = factor;
  }

  public void setListener(FlingAnimationListener listener) {
    this.listener = listener;
  }

  /**
   * Each frame moves by velocity × elapsed seconds, then multiplies both velocities by factor,
   * which defaults to 0.85.
   */
  @Override
  public boolean update(GestureImageView view, long elapsedTime) {
    float seconds = elapsedTime / 1000.0f;
    float offsetX = velocityX * seconds;
    float offsetY = velocityY * seconds;
    velocityX *= factor;
    velocityY *= factor;

    // Continues while either axis stays above 10, so a fling along one axis coasts until both
    // velocities decay.
    boolean moreFrames = (Math.abs(velocityX) > threshold) ||
            (Math.abs(velocityY) > threshold);

    if (listener != null) {
      listener.onMove(offsetX, offsetY);
      // onComplete fires only when a listener is set. The false return ends the animation either
      // way.
      if (!moreFrames) {
        listener.onComplete();
      }
    }
    return moreFrames;
  }

}
