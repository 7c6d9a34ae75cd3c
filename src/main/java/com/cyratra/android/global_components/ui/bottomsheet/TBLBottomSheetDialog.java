/*
 * A dialog whose three setContentView overloads first place the given view inside a freshly
 * inflated container layout, so callers supply only the inner content. onCreate then sizes the
 * window to match its parent in both directions and lets it draw behind a transparent status bar.
 */
package com.cyratra.android.global_components.ui.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.cyratra.android.R;

/**
 * Full-screen dialog that wraps its content in the R.layout.dialog_bottom_sheet container,
 * without bottom-sheet behavior.
 */

@SuppressWarnings("unused")
public class TBLBottomSheetDialog
        extends AppCompatDialog {


    public TBLBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public TBLBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
        // Hide the title bar for any style configuration.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        if (window != null) {
            // The transparent color only takes effect together with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, added next, which makes the window draw the
            // system bar backgrounds itself.
            window.setStatusBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Runs after super.onCreate, so the match-parent size replaces the default dialog
            // window size.
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout is inflated with a null parent, so its root's own layout params are dropped
        // before it goes into the container.
        super.setContentView(wrapContent(getLayoutInflater().inflate(layoutResId, null)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapContent(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The params apply to the container handed to the window, not to the wrapped content view.
        super.setContentView(wrapContent(view), params);
    }

    /**
     * Inflates a new container on every call. A null content view yields just the empty container.
     */
    private View wrapContent(View contentView) {
        final View container =
                getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);

        final LinearLayout bottomSheet =  container.findViewById(R.id.bottom_sheet_content);
        // Throws at once if the container layout lacks the slot that the content goes into.
        if (bottomSheet == null) {
            throw new IllegalStateException("The layout R.layout.dialog_bottom_sheet must " +
                    "contain a view with id R.id.bottom_sheet_content");
        }

        if (contentView != null) {
            bottomSheet.addView(contentView);
        }
        return container;
    }
}
