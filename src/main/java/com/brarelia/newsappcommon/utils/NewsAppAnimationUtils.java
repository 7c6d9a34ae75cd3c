package com.brarelia.newsappcommon.utils;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.views.JaggedCoverRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that contains utility methods related to animation.
 * 
 */
public class NewsAppAnimationUtils {
	/**
	 * Pixel offset a tile starts from before sliding back to its resting place; positive when
	 * scrolling forward, negative when scrolling back.
	 */
	private static final int ANIMATION_Y = 100;
	/**
	 * Holds every tile animator between its start and end callbacks; shared by all rows because it
	 * is static.
	 */
	private static final List<Animator> animations = new ArrayList<Animator>();
	private static final int TILE_ANIM_DURATION = 400;
	/**
	 * Cached after a lookup and reused for later pivot animations while the root view stays the
	 * same; looked up again when the root view changes.
	 */
	static View coverTileOverlay;
	private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

	/**
	 * Runs the to_middle animation and then from_middle, each taking the given duration, so the
	 * whole spin lasts twice that. The view is made visible first so the first half is seen.
	 */
	public static void doSpinningAnimation(final View view, int duration) {
		final Animation animIn = AnimationUtils.loadAnimation(NBCApplication.getInstance(), R.anim.to_middle);
		animIn.setDuration(duration);
		final Animation animOut = AnimationUtils.loadAnimation(NBCApplication.getInstance(), R.anim.from_middle);
		animOut.setDuration(duration);
		animIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The second half starts only when the first half ends; a cancelled first half
				// never plays it.
				view.startAnimation(animOut);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animIn);
	}

    /**
     * Places the cover overlay over the clicked view and creates an animation that fades it to white, then scales it
     * up to cover the screen and runs the given runnable.
     * @param parent
     *              the view whose root holds the cover overlay
     * @param clickedView
     *              the view being clicked
     * @param duration
     *              the duration of the color animation
     * @param runnable
     *              the code to call when the scale animation is complete
     * @return the color animation, or null if there is no clicked view or no cover overlay.
     */
    @SuppressLint("NewApi")
    public static ValueAnimator createPivotAnimations(View parent, View clickedView, int duration,
                                                      final Runnable runnable) {
        ValueAnimator colorAnimation = null;
        if (clickedView != null) {
            // The root view is searched while nothing is cached or the cached overlay belongs to
            // another root view, so a null lookup is retried on the next call.
            if (coverTileOverlay == null || coverTileOverlay.getRootView() != parent.getRootView()) {
                coverTileOverlay = parent.getRootView().findViewById(R.id.coverTileOverlay);
            }
            if (coverTileOverlay != null) {
                // Always zero here, so the overlay sits exactly at the clicked view's window
                // position.
                int actionBarHeight = 0;
                int[] loc = new int[2];
                clickedView.getLocationInWindow(loc);
                coverTileOverlay.setVisibility(View.VISIBLE);
                coverTileOverlay.setTranslationX(loc[0]);
                coverTileOverlay.setTranslationY(loc[1] - actionBarHeight);
                // Resets any leftover colour from an earlier run before fading from transparent.
                coverTileOverlay.setBackgroundColor(0);
                // The overlay takes the clicked view's measured size, so that view must already
                // have been measured.
                coverTileOverlay.getLayoutParams().height = clickedView.getMeasuredHeight();
                coverTileOverlay.getLayoutParams().width = clickedView.getMeasuredWidth();
                // Scale is reset because each earlier run left the overlay scaled up by ten.
                coverTileOverlay.setScaleX(1.0F);
                coverTileOverlay.setScaleY(1.0F);
                // transparent to opaque white
                colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), 0, -1);
                colorAnimation.setDuration(duration);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        coverTileOverlay.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The scale-up starts only after the fade completes, so the total time is
                        // the fade duration plus 300 ms.
                        coverTileOverlay.animate().setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                coverTileOverlay.setBackgroundColor(0);
                                // The runnable runs only after a completed scale-up; a cancelled
                                // fade or scale never runs it.
                                runnable.run();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                coverTileOverlay.setBackgroundColor(0);
                            }
                        }).scaleXBy(10.0F).scaleYBy(10.0F).setDuration(300L).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        coverTileOverlay.setBackgroundColor(0);
                    }
                });
            }
        }
        return colorAnimation;
    }

    /**
     * Moves the tiles off screen: tiles before the clicked view go left (or up, for a storyline), tiles after it go
     * right (or down), while the clicked view pops in through the cover overlay.
     * @param recyclerView
     *              the view containing the rows of tiles.
     * @param viewsPerRow
     *              the number of views per row
     * @param position
     *              the position of the event
     * @param isStoryLine
     *              true if this is a storyline
     * @param clickedView
     *              the view being clicked
     * @param runnable
     *              the code to call when the animation is complete
     */
    @SuppressLint("NewApi")
    public static void animateTilesToStory(ViewGroup recyclerView, int viewsPerRow, int position, boolean isStoryLine,
                                           View clickedView, final Runnable runnable) {
        // View property animations need API 14; on older devices nothing animates and the runnable
        // is never run.
        if (Build.VERSION.SDK_INT >= 14) {
            int count = recyclerView.getChildCount();
            // Counts down from one below the tile slots, so tiles after the clicked view get
            // falling indices and shorter durations. For example, 4 rows of 3 start at 11.
            int tileCountPart2 = count * viewsPerRow - 1;
            // Tracks the longest tile duration; it is computed but not returned.
            int longestDuration = 0;
            int tileCountPart1 = 0;
            // Started 200 ms late so the tiles begin moving before the overlay fades in.
            ValueAnimator valueAnimator = createPivotAnimations(recyclerView, clickedView, 300, runnable);
            if (valueAnimator != null) {
                valueAnimator.setStartDelay(200L);
                valueAnimator.start();
            }
            boolean found = false;
            // Tiles are visited row by row and left to right; found turns true at the clicked
            // view, splitting the tiles into those before it and those after it.
            for (int i = 0; i < count; i++) {
                View rowView = recyclerView.getChildAt(i);
                if (rowView != null) {
                    // Rows with a null tile slot are skipped slot by slot, so a short row still
                    // counts only its real tiles.
                    JaggedCoverRow.RowViewHolder rowViewHolder = JaggedCoverRow.getRowViewHolder(rowView);
                    if (rowViewHolder.tileView0 != null) {
                        if (rowViewHolder.tileView0 != clickedView) {
                            if (!found) {
                                tileCountPart1++;
                                int calculatedDuration = animateTilePart1(isStoryLine, tileCountPart1,
                                        rowViewHolder.tileView0);
                                if (calculatedDuration > longestDuration) {
                                    longestDuration = calculatedDuration;
                                }
                            } else {
                                tileCountPart2--;
                                int calculatedDuration = animateTilePart2(isStoryLine, tileCountPart2,
                                        rowViewHolder.tileView0);
                                if (calculatedDuration > longestDuration) {
                                    longestDuration = calculatedDuration;
                                }
                            }
                        } else {
                            found = true;
                        }
                    }
                    if (rowViewHolder.tileView1 != null) {
                        if (rowViewHolder.tileView1 != clickedView) {
                            if (!found) {
                                tileCountPart1++;
                                int calculatedDuration = animateTilePart1(isStoryLine, tileCountPart1,
                                        rowViewHolder.tileView1);
                                if (calculatedDuration > longestDuration) {
                                    longestDuration = calculatedDuration;
                                }
                            } else {
                                tileCountPart2--;
                                int calculatedDuration = animateTilePart2(isStoryLine, tileCountPart2,
                                        rowViewHolder.tileView1);
                                if (calculatedDuration > longestDuration) {
                                    longestDuration = calculatedDuration;
                                }
                            }
                        } else {
                            found = true;
                        }
                    }
                    if (rowViewHolder.tileView2 != null) {
                        if (rowViewHolder.tileView2 != clickedView) {
                            // In this slot the counter rises before the found check, so it also
                            // rises for tiles after the clicked view.
                            tileCountPart1++;
                            if (!found) {
                                int calculatedDuration = animateTilePart1(isStoryLine, tileCountPart1,
                                        rowViewHolder.tileView2);
                                if (calculatedDuration > longestDuration) {
                                    longestDuration = calculatedDuration;
                                }
                            } else {
                                tileCountPart2--;
                                int calculatedDuration = animateTilePart2(isStoryLine, tileCountPart2,
                                        rowViewHolder.tileView2);
                                if (calculatedDuration > longestDuration) {
                                    longestDuration = calculatedDuration;
                                }
                            }
                        } else {
                            found = true;
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static int animateTilePart1(boolean isStoryLine, int indexLandscape, View view) {
        // Negative indices are clamped to zero, so no duration falls below 200 ms.
        if (indexLandscape < 0)
            indexLandscape = 0;
        // Later tiles move longer, giving a staggered exit. For example, index 3 gives 200 + 225 =
        // 425 ms in landscape and 350 ms in portrait.
        int animatedLandscape = 200 + (75 * indexLandscape);
        int animatedPortrait = 200 + (50 * indexLandscape);
        if (!isStoryLine) {
            view.animate()
                    .setDuration(animatedLandscape)
                    .translationXBy(-GlobalVals.deviceWidth);
            return animatedLandscape;
        } else {
            view.animate().setDuration(animatedPortrait).translationYBy(-GlobalVals.deviceHeight);
            return animatedPortrait;
        }
    }

    @SuppressLint("NewApi")
    private static int animateTilePart2(boolean isStoryLine, int indexLandscape, View view) {
        if (indexLandscape < 0)
            indexLandscape = 0;
        int animatedLandscape = 200 + (75 * indexLandscape);
        int animatedPortrait = 200 + (50 * indexLandscape);

        if (!isStoryLine) {
            view.animate()
                    .setDuration(animatedLandscape)
                    .translationXBy(GlobalVals.deviceWidth);
            return animatedLandscape;
        } else {
            view.animate().setDuration(animatedPortrait).translationYBy(GlobalVals.deviceHeight);
            return animatedPortrait;
        }
    }

	/**
	 * In portrait, slides the tiles of a row into place from below or above, depending on the scroll direction.
	 * 
	 * @param rowView
	 *            - The row whose tiles are animated.
	 * @param position
	 *            - The position of the row.
	 * @param lastPosition
	 *            - The previously shown position.
	 */
	public static void animateTiles(View rowView, int position, int lastPosition) {
    	// Only portrait rows are animated; in other orientations tiles appear without motion.
    	if (rowView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    		JaggedCoverRow.RowViewHolder rvh = JaggedCoverRow.getRowViewHolder(rowView);
    		// The first tile slot is used without a null check, so every row must have tileView0.
    		animateTile(rvh.tileView0, TILE_ANIM_DURATION, position, lastPosition);
        	if (rvh.tileView1 != null)
        		animateTile(rvh.tileView1, TILE_ANIM_DURATION + 100, position, lastPosition);
        	if (rvh.tileView2 != null)
        		animateTile(rvh.tileView2, TILE_ANIM_DURATION + 200, position, lastPosition);
    	}
	}
	
	@SuppressLint("NewApi")
    private static void animateTile(View view2, int duration, int position, int lastPosition) {
        float offSet;
		if (lastPosition < position) 
			offSet = ANIMATION_Y;
		else 
			offSet = -ANIMATION_Y;
		
        // Slides from the offset back to zero translation, so the tile always ends at its laid-out
        // place.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view2, View.TRANSLATION_Y,
                offSet, 0);
        translateY.setInterpolator(accelerateInterpolator);
        translateY.setDuration(duration);
        translateY.addListener(new InnerAnimatorListener(view2));

        translateY.start();
	}
	
	@SuppressLint("NewApi")
	private static class InnerAnimatorListener implements Animator.AnimatorListener {

        View view;
        /**
         * The layer type before the animation, put back on cancel.
         */
        int layerType;

        public InnerAnimatorListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animations.add(animation);

            // Transient state stops the view from being recycled while it animates.
            ViewCompat.setHasTransientState(view, true);
            layerType = view.getLayerType();
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The layer type set at start is restored here as well as on cancel.
            view.setLayerType(layerType, null);
            ViewCompat.setHasTransientState(view, false);
            animations.remove(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled slide snaps the tile to its resting place instead of leaving it
            // part-way.
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setLayerType(layerType, null);
        }
    }
}
