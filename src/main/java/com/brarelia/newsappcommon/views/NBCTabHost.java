/*
 * Moves the tab bar between a light and a dark look by running TransitionDrawable transitions on
 * the tab widget background and each tab's own background, and by recoloring the tab labels.
 * darkThemeShowing lets each method act only when the theme actually changes, so forward and
 * reverse transitions always alternate.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;

/**
 * Tab host that can transition its tab backgrounds and labels between a light and a dark theme.
 */
public class NBCTabHost extends TabHost {
    /**
     * Starts false, so the transition drawables must be in their light state when the view is
     * created.
     */
    private boolean darkThemeShowing = false;

    public NBCTabHost(Context context) {
        super(context);
    }

    public NBCTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDarkTheme() {
        if (!darkThemeShowing) {
            TabWidget tw = this.getTabWidget();
            // The cast requires the tab widget background to be a TransitionDrawable, while each
            // tab's background is checked with instanceof first.
            TransitionDrawable td = (TransitionDrawable) tw.getBackground();

            for (int i = 0; i < this.getTabWidget().getChildCount(); i++) {
                View v = tw.getChildAt(i);

                if (v.getBackground() instanceof TransitionDrawable) {
                    ((TransitionDrawable) v.getBackground()).startTransition(125);
                }

                // Labels are found by R.id.tabText; a tab without one keeps its text color.
                TextView tv = ((TextView) v.findViewById(R.id.tabText));

                if (tv != null) {
                    tv.setTextColor(this.getResources().getColor(android.R.color.white));
                }
            }

            td.startTransition(125);
            darkThemeShowing = true;
        }
    }

    public void showLightTheme() {
        if (darkThemeShowing) {
            TabWidget tw = this.getTabWidget();
            TransitionDrawable td = (TransitionDrawable) tw.getBackground();

            for (int i = 0; i < this.getTabWidget().getChildCount(); i++) {

                View v = tw.getChildAt(i);

                // Reverses the 125 ms transition, going back from the dark layer to the light one.
                if (v.getBackground() instanceof TransitionDrawable) {
                    ((TransitionDrawable) v.getBackground()).reverseTransition(125);
                }

                TextView tv = ((TextView) v.findViewById(R.id.tabText));
                if (tv != null) {
                    tv.setTextColor(this.getResources().getColor(android.R.color.black));
                }

            }
            td.reverseTransition(125);
            darkThemeShowing = false;
        }
    }

}
