/*
 * Shows a full-screen dialog that first displays a loading spinner and later swaps in the given
 * classic unit. Callers construct it with an Activity context and call show or show(boolean),
 * which inflates the layout in onCreate, then call cancelLoading to reveal the unit. An optional
 * listener takes over the hardware back key, and dismiss drops both the context and the listener.
 */
package com.cyratra.android.stories.fullscreen_view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyratra.android.R;
import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.utils.TBLLogger;

/**
 * Full screen dialog hosting a {@link TBLClassicUnit} for stories.
 */
public class StoriesDialog extends AlertDialog {
    private static final String TAG = StoriesDialog.class.getSimpleName();
    private TBLClassicUnit mTBLClassicUnit;
    private ProgressBar mProgressBar;
    private FrameLayout mContentFrameLayout;
    private Context mContext;

    private OnBackKeyPressedListener mOnBackKeyPressedListener;

    public StoriesDialog(Context context, TBLClassicUnit TBLClassicUnit) {
        // The black, no-title, full-screen theme is what makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mTBLClassicUnit = TBLClassicUnit;
        mContext = context;
    }

    public void show(boolean forceLockPortrait) {
        try {
            // The cast throws if the context is not an Activity; the catch below logs it and the
            // dialog still shows, only without the orientation lock. After dismiss the context is
            // null, the cast yields null and the lock is skipped.
            Activity activity = (Activity) mContext;
            if (forceLockPortrait && activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception exception) {
            TBLLogger.e(TAG, exception.getMessage());
        }

        show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        mContext = null;
        mOnBackKeyPressedListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.full_screen_stories);

        mContentFrameLayout = (FrameLayout) findViewById(R.id.dialog_content_view);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
    }

    public void cancelLoading() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        // Both views are only looked up in onCreate, so calling this before the dialog is first
        // shown does nothing; afterwards it hides the spinner and adds the unit to fill the frame.
        if (mContentFrameLayout != null) {
            mContentFrameLayout.addView(mTBLClassicUnit, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed only while a listener is set, and dismiss clears it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnBackKeyPressedListener != null) {
            // when backKey is pressed call listener implementation
            mOnBackKeyPressedListener.onBackKeyPressed();
            TBLLogger.d(TAG,"Physical back button was pressed");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnBackKeyPressedListener(OnBackKeyPressedListener onBackKeyPressedListener) {
        mOnBackKeyPressedListener = onBackKeyPressedListener;
    }

    public interface OnBackKeyPressedListener {
        void onBackKeyPressed();
    }
}
