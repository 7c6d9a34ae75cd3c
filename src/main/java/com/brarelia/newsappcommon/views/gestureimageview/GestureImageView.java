/*
 * Shows a drawable through one shared matrix. fitImage resets the matrix to the scale that fits
 * the whole drawable whenever the drawable or the view size changes, and keeps that scale as the
 * zoom floor. Every touch goes to both detectors: a pinch rescales around the fingers within the
 * zoom range, a drag translates, and a fling starts a FlingAnimation that animate drives once per
 * frame. Every change ends in applyMatrix, which shifts the result so the image is centred or
 * covers the view, and a new touch down stops any running fling.
 */
package com.brarelia.newsappcommon.views.gestureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image in the view, zooms it with a pinch (up to MAX_ZOOM times the fitted
 * size), moves a zoomed image with a drag or a fling (FlingAnimation), and counts a single tap as a
 * click.
 */
public class GestureImageView extends ImageView {

  /**
   * Upper zoom bound relative to fitScale; with fitScale 0.5 the largest scale is 2.0.
   */
  private static final float MAX_ZOOM = 4.0f;

  private final Matrix matrix = new Matrix();
  /**
   * Scratch array that getScale fills from the matrix on each call.
   */
  private final float[] values = new float[9];
  /**
   * Scale at which the whole drawable fits; it is the pinch's lower bound and stays 1 until the
   * first successful fit.
   */
  private float fitScale = 1.0f;
  private GestureDetector gestureDetector;
  private ScaleGestureDetector scaleDetector;
  /**
   * The running animation; animate's frame callback stops as soon as this no longer refers to its
   * own animation.
   */
  private Animation animation;
  /**
   * Time of the previous frame, so each update receives the milliseconds elapsed since it.
   */
  private long lastFrame;

  public GestureImageView(Context context) {
    super(context);
    init(context);
  }

  public GestureImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    // Only the MATRIX scale type makes setImageMatrix take effect.
    setScaleType(ScaleType.MATRIX);
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        // Clamps the target scale and divides by the current one, so postScale lands exactly on
        // the bound; with fitScale 0.5, current 1.8 and a gesture factor of 1.25, the target 2.25
        // is clamped to 2.0 and the factor becomes about 1.11.
        float factor = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor())) / scale;
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        applyMatrix();
        return true;
      }
    });
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        // Clearing the field ends a running fling at its next frame; returning true keeps the
        // detector reporting this gesture.
        animation = null;
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        // onTouchEvent consumes every event, so a click has to be raised here.
        return performClick();
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The detector reports the previous minus the current position, so the distances are
        // negated to move the image with the finger.
        matrix.postTranslate(-distanceX, -distanceY);
        applyMatrix();
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        FlingAnimation fling = new FlingAnimation();
        fling.setVelocityX(velocityX);
        fling.setVelocityY(velocityY);
        fling.setListener(new FlingAnimationListener() {
          @Override
          public void onMove(float distanceX, float distanceY) {
            matrix.postTranslate(distanceX, distanceY);
            applyMatrix();
          }

          @Override
          public void onComplete() {
          }
        });
        animate(fling);
        return true;
      }
    });
  }

  /** Runs the animation once a frame until its update returns false or a touch stops it. */
  public void animate(Animation animation) {
    // Replacing the field makes the frame callback of any earlier animation stop, so at most one
    // runs.
    this.animation = animation;
    lastFrame = System.currentTimeMillis();
    postOnAnimation(new Runnable() {
      @Override
      public void run() {
        // Stops when onDown, a later animate call or the animation's own end has changed the
        // field.
        if (GestureImageView.this.animation != animation) {
          return;
        }
        long now = System.currentTimeMillis();
        boolean more = animation.update(GestureImageView.this, now - lastFrame);
        lastFrame = now;
        if (more) {
          postOnAnimation(this);
        } else {
          // Clears the finished animation so the field no longer holds it.
          GestureImageView.this.animation = null;
        }
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    // Returning true keeps this view receiving the rest of each gesture.
    return true;
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    fitImage();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    fitImage();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // fitScale depends on the view size, so a resize refits and discards the current zoom.
    fitImage();
  }

  public float getScale() {
    matrix.getValues(values);
    // The matrix only ever receives uniform scales and translations here, so the X scale is the
    // zoom.
    return values[Matrix.MSCALE_X];
  }

  /** Scales the image to fit the view and centres it. */
  private void fitImage() {
    Drawable d = getDrawable();
    // Without a sized drawable or before layout, nothing is fitted and the matrix and fitScale
    // stay as they were; this also avoids dividing by zero.
    if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
      return;
    }
    // The smaller ratio makes both sides fit: a 1000 by 500 image in a 400 by 400 view gets
    // min(0.4, 0.8) = 0.4, which gives 400 by 200.
    fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    // setScale also drops any translation; the centring comes from applyMatrix.
    matrix.setScale(fitScale, fitScale);
    applyMatrix();
  }

  /** Keeps the image over the view: centred along an axis where it is smaller, edge to edge where larger. */
  private void applyMatrix() {
    Drawable d = getDrawable();
    if (d != null) {
      RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
      matrix.mapRect(r);
      // Maps the drawable bounds to screen coordinates and shifts each axis by clamp's correction.
      matrix.postTranslate(clamp(r.left, r.right, getWidth()), clamp(r.top, r.bottom, getHeight()));
    }
    setImageMatrix(matrix);
  }

  private static float clamp(float start, float end, int size) {
    if (end - start <= size) {
      // Smaller than the view: centre it; a span from 0 to 200 in 400 gives (400 - 200) / 2 - 0 =
      // 100.
      return (size - (end - start)) / 2 - start;
    }
    if (start > 0) {
      // Larger with a gap before the start: pull it back to 0; a span from 50 to 850 in 400 gives
      // -50.
      return -start;
    }
    // A gap after the end pushes the end to the view edge; a span from -500 to 300 in 400 gives
    // 100, otherwise no shift.
    return end < size ? size - end : 0;
  }
}
