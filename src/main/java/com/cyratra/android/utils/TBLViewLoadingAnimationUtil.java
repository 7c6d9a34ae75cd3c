/*
 * Shows a loading placeholder on a view. If the view has no background it gets one of two shared
 * gradient drawables, and an alpha animation pulses the view until removeLoadingAnimation is
 * called. Removal cancels and clears the animation, and clears the background only when it is one
 * of those two gradients, so a background the caller set is left in place. Both methods need a
 * non-null view.
 */
package com.cyratra.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class TBLViewLoadingAnimationUtil {

    private static final float FULL_VISIBILITY_ALPHA = 1f;
    private static final float SEMI_VISIBILITY_ALPHA = 0.7f;
    private static final int ANIMATION_DURATION_MILLIS = 1000;
    private static final int ANIMATION_START_OFFSET = 500;

    /**
     * One static instance is set as the background of every view that receives it; its
     * ConstantState is what removeLoadingAnimation compares against.
     */
    private static final GradientDrawable
            sDarkGradientDrawable =
            new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                 new int[]{0xFF45433F,
                                           0xFF525151});
    private static final GradientDrawable
            sLightGradientDrawable =
            new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF999999, 0xFF999999});

    public static void startLoadingAnimationOnView(final View view) {
        // Set background in case it was not set from outside
        if (view.getBackground() == null) {
            // In dark mode the light gradient is used, otherwise the dark one.
            view.setBackgroundDrawable(TBLDarkModeUtil.isDarkMode(view.getContext()) ? sLightGradientDrawable : sDarkGradientDrawable);
        }
        // Start animation
        view.startAnimation(buildLoadingAnimation());
    }

    private static Animation buildLoadingAnimation() {
        // Fades from fully opaque to 70% and back (REVERSE), 1000 ms each way, forever, after an
        // initial 500 ms delay.
        Animation animation = new AlphaAnimation(FULL_VISIBILITY_ALPHA, SEMI_VISIBILITY_ALPHA);
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setStartOffset(ANIMATION_START_OFFSET);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    public static void removeLoadingAnimation(final View view) {
        final Animation animation = view.getAnimation();
        if (animation != null) {
            animation.cancel();
            view.clearAnimation();
        }

        // In case we set our background, we need to remove it
        if (view.getBackground() != null && isContainTaboolaLoadingBackground(view.getBackground())) {
            view.setBackgroundDrawable(null);
        }
    }

    private static boolean isContainTaboolaLoadingBackground(Drawable drawable) {
        Drawable.ConstantState d = drawable.getConstantState();
        // Compares constant states rather than drawable instances; a background with no constant
        // state never counts as one of ours.
        return d != null && (d.equals(sDarkGradientDrawable.getConstantState()) ||
                d.equals(sLightGradientDrawable.getConstantState()));
    }
}
