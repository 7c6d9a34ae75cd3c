/*
 * Shows a single-line white label on a colored background, rounded only on its left side, that
 * fades out by itself. Each time the view is attached to a window, it bumps a stored appearance
 * counter through TBLSharedPrefUtil and schedules a java.util.Timer task. After 5000 ms that task
 * runs on the Timer's own thread and posts to the main looper, which fades alpha to 0 over 400 ms.
 * Detaching cancels and drops the Timer, so a pending fade never runs on a detached view and the
 * next attach starts a new one. If scheduling or the fade throws, the tooltip is set to GONE
 * instead.
 */
package com.cyratra.android.stories.carousel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyratra.android.R;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSharedPrefUtil;

import java.util.Timer;
import java.util.TimerTask;

public class StoriesToolTip extends FrameLayout {

    private static final String TAG = StoriesToolTip.class.getSimpleName();

    /**
     * Passed straight to setPadding, so these are raw pixels: 30 left and right, 10 top and
     * bottom.
     */
    private static final int TOP_BOTTOM_PADDING = 10;
    private static final int LEFT_RIGHT_PADDING = 30;
    private static final int DEFAULT_VISIBLE_MILLIS = 5000;
    private static final int DEFAULT_FADE_ANIMATION_DURATION_MILLIS = 400;

    private Handler mUIHandler;
    private TextView mTitleView;
    private Timer mTimer;

    public StoriesToolTip(Context context) {
        super(context);
        commonInit(context);
    }

    public StoriesToolTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public StoriesToolTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    private void commonInit(Context context) {
        // The Timer fires on its own thread, so the fade must be posted here to run on the main
        // thread.
        mUIHandler = new Handler(Looper.getMainLooper());
        setToolTipBackgroundDrawable();
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                ));

        mTitleView = new TextView(context);
        mTitleView.setSingleLine();
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mTitleView.setPadding(LEFT_RIGHT_PADDING, TOP_BOTTOM_PADDING, LEFT_RIGHT_PADDING, TOP_BOTTOM_PADDING);
        addView(mTitleView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Counts every attach, so a view that is detached and attached again is counted twice.
        TBLSharedPrefUtil.addStoriesTooltipNumberOfAppearance(getContext());

        // process the tooltip, show for 5 seconds then fade
        if (mTimer == null) {
            // Created lazily because onDetachedFromWindow cancels and clears it, and a cancelled
            // Timer cannot schedule new tasks.
            mTimer = new Timer();
        }

        try {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The fade only brings alpha to 0. The view stays VISIBLE and
                                // keeps its layout space.
                                animate().alpha(0).setDuration(DEFAULT_FADE_ANIMATION_DURATION_MILLIS).start();
                            } catch (Throwable e) {
                                TBLLogger.e(TAG, String.format("Failed to create timer schedule, message - %s. " +
                                                "setting toolbar to visibility gone", e.getLocalizedMessage()));
                                StoriesToolTip.this.setVisibility(GONE);
                            }
                        }
                    });
                }
            }, DEFAULT_VISIBLE_MILLIS);
        } catch (Throwable e) {
            TBLLogger.e(TAG, String.format("Failed to create timer schedule, message - %s. " +
                    "setting toolbar to visibility gone", e.getLocalizedMessage()));
            // Scheduling can throw if the Timer was already cancelled; hiding the tooltip keeps it
            // from staying on screen indefinitely.
            StoriesToolTip.this.setVisibility(GONE);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void setToolTipBackgroundDrawable() {
        GradientDrawable tooltipBackground = new GradientDrawable();
        tooltipBackground.setShape(GradientDrawable.RECTANGLE);

        // setting corner radius only for the top-left and bottom-left corners.
        tooltipBackground.setCornerRadii(new float[]{ 40, 40, 0, 0, 0, 0, 40, 40 });
        tooltipBackground.setColor(ContextCompat.getColor(getContext(), R.color.stories_tool_tip));

        // adding the gradient drawable as the background.
        this.setBackgroundDrawable(tooltipBackground);
    }

    public void setTitle(String title) {
        // Can be called before or after attach; the text view exists from construction.
        mTitleView.setText(title);
    }
}
