package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.brarelia.newsappcommon.R;

/**
 * Base for popups anchored to a view, showing a shared dim overlay; subclasses build their content
 * in onCreate.
 */
public abstract class AbsAnchoredPopup {
	
	protected final PopupWindow window;
	protected final View anchor;
	protected View root;
	protected Drawable background = null;
	protected int dropDownAnimationStyle;
	protected int slideoutAnimationStyle;
	private PopupWindow.OnDismissListener onDismissListener;
	
	public AbsAnchoredPopup(View anchor, int dropDownAnimationStyle, int slideoutAnimationStyle) {
		this.anchor = anchor;
		Context context = anchor.getContext();
		this.window = new PopupWindow(context);
		this.dropDownAnimationStyle = dropDownAnimationStyle;
		this.slideoutAnimationStyle = slideoutAnimationStyle;
	}
	
	/**
	 * Subclasses must call setContentView here, or onResume throws.
	 */
	public abstract void onCreate();
	
	/**
	 * Reapplies window settings before each show. Overriding subclasses call super first and then
	 * change sizes.
	 */
	protected void onResume() {
		if (root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		if (background != null) {
			window.setBackgroundDrawable(background);
		} else {
			// With no background set, the default background is made fully transparent.
			window.getBackground().setAlpha(0);
		}
		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
		// This runs on every show and forwards dismissal to any listener passed to
		// setOnDismissListener.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Changes the animation style so the popup leaves with the slide-out style.
				window.setAnimationStyle(slideoutAnimationStyle);
				hideOverlay();
				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
            }
        });
	}

	/**
	 * Sets the content view. Calling this or {@link #setContentView(int)} is
	 * required before showing the window.
	 * 
	 * @param root
	 *            the root view of the content view
	 */
	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	/**
	 * Sets the content view. Calling this or {@link #setContentView(View)} is
	 * required before showing the window.
	 * 
	 * @param layoutResId
	 *            Resource id of view to use as content view
	 */
	public void setContentView(int layoutResId) {
		LayoutInflater inflator = (LayoutInflater) LayoutInflater.from(anchor.getContext());
		View root = inflator.inflate(layoutResId, null, false);
		setContentView(root);
	}

	/**
	 * Sets background drawable for the window.
	 * 
	 * @param background
	 *            Drawable to use as window background
	 */
	public void setBackgroundDrawable(Drawable background) {
		this.background = background;
	}

	/**
	 * Sets listener for dismissal.
	 * 
	 * @param onDismissListener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/** Displays popdown window in context of anchor view. */
	public void showPopdown(View parent, int xOffset, int yOffset) {
		onResume();
		window.setAnimationStyle(dropDownAnimationStyle);
		window.showAsDropDown(anchor, xOffset, yOffset);
		showOverlay(parent);
	}

	/** Displays popup window in context of the given parent view. */
	public void showAtLocation(View parent, int gravity, int xOffset, int yOffset) {
		onResume();
		window.setAnimationStyle(slideoutAnimationStyle);
		window.showAtLocation(parent, gravity, xOffset, yOffset);
		showOverlay(parent);
    }

	/** If applicable notifies popups that an orientation change has occurred. */
	public void onConfigurationChanged() {
	}
	
	protected void hideOverlay() {
		// The overlay is looked up from the anchor's root, but showOverlay uses parent's root;
		// both must share the R.id.overlay view.
		View overlay = anchor.getRootView().findViewById(R.id.overlay);
		if (overlay != null) 
			overlay.setVisibility(View.INVISIBLE);
	}
	
	protected void showOverlay(View parent) {
		View overlay = parent.getRootView().findViewById(R.id.overlay);
		if (overlay != null) {
			AlphaAnimation overlayFadeIn = new AlphaAnimation(0, 1);
			overlayFadeIn.setDuration(overlay.getResources().getInteger(android.R.integer.config_mediumAnimTime));
			overlay.setVisibility(View.VISIBLE);
			overlay.startAnimation(overlayFadeIn);
		}
	}

	public void dismiss() {
		hideOverlay();
		window.dismiss();
	}
}
