package com.brarelia.newsappcommon.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Dims the screen except for a round hole over the view a hint is about, and shows a finger
 * (a round touch mark) acting out the gesture the hint asks for.
 */
public class HelpHintOverlay extends RelativeLayout {

	private static final int DIM_COLOR = 0xB0000000;

	private int holeCenterX, holeCenterY;
	private int holeRadius;

	private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path dimPath = new Path();

	// finger mark: position, size factor and opacity; hidden while fingerAlpha is 0
	private float fingerX, fingerY, fingerScale = 1f;
	private int fingerAlpha;
	private ValueAnimator fingerAnimator;

	public HelpHintOverlay(Context context) {
		this(context, null);
	}

	public HelpHintOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		dimPaint.setColor(DIM_COLOR);
		fingerPaint.setColor(Color.WHITE);
		holeRadius = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setHoleCenter(int x, int y) {
		holeCenterX = x;
		holeCenterY = y;
		invalidate();
	}

	public void setHoleRadius(int radius) {
		holeRadius = radius;
		invalidate();
	}

	/** The finger rests on the hole and presses for a while. */
	public void animateFingerLongPress(Context context) {
		animateFinger(1500, 0, new FingerStep() {
			public void at(float t) {
				fingerX = holeCenterX;
				fingerY = holeCenterY;
				fingerScale = t < 0.2f ? 1f - t : 0.8f;
			}
		});
	}

	/** The finger taps the hole once. */
	public void animateFingerSinglePress(Context context) {
		animateFinger(600, 0, tapStep());
	}

	/** The finger taps the hole twice. */
	public void animateFingerDoubleTap(Context context) {
		animateFinger(600, 1, tapStep());
	}

	/** The finger drags from the right edge to the left, through the hole's height. */
	public void animateFingerDragRightToLeft(Context context) {
		animateFinger(1200, 0, new FingerStep() {
			public void at(float t) {
				fingerX = getWidth() - t * getWidth();
				fingerY = holeCenterY;
				fingerScale = 0.8f;
			}
		});
	}

	private FingerStep tapStep() {
		return new FingerStep() {
			public void at(float t) {
				fingerX = holeCenterX;
				fingerY = holeCenterY;
				// down in the first half, up in the second
				fingerScale = 1f - 0.2f * (t < 0.5f ? t * 2 : (1 - t) * 2);
			}
		};
	}

	private interface FingerStep {
		void at(float t);
	}

	private void animateFinger(long duration, int repeats, final FingerStep step) {
		if (fingerAnimator != null) fingerAnimator.cancel();
		fingerAnimator = ValueAnimator.ofFloat(0f, 1f);
		fingerAnimator.setDuration(duration);
		fingerAnimator.setRepeatCount(repeats);
		fingerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				step.at((Float) animation.getAnimatedValue());
				fingerAlpha = 200;
				invalidate();
			}
		});
		fingerAnimator.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				fingerAlpha = 0;
				invalidate();
			}
		});
		fingerAnimator.start();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != VISIBLE && fingerAnimator != null) fingerAnimator.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		dimPath.reset();
		dimPath.addCircle(holeCenterX, holeCenterY, holeRadius, Path.Direction.CW);
		dimPath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(dimPath, dimPaint);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (fingerAlpha > 0) {
			fingerPaint.setAlpha(fingerAlpha);
			canvas.drawCircle(fingerX, fingerY, holeRadius * 0.5f * fingerScale, fingerPaint);
		}
	}
}
