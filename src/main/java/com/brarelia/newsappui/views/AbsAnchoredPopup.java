/*
 * Wraps a PopupWindow that subclasses fill through setContentView and show with showAtLocation,
 * dimming the screen behind it with an overlay view found by R.id.overlay in the root view.
 * showAtLocation first runs onResume, which sizes the window, makes it touchable and focusable,
 * and installs a dismiss hook. It then applies the slide-out animation style, shows the window and
 * fades the overlay in. dismiss or that hook hides the overlay again, and the hook also forwards
 * to the listener stored by setOnDismissListener. setContentView must come before any show, or
 * onResume throws.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.brarelia.newsappui.R;

public abstract class AbsAnchoredPopup {

  /**
   * Created once with the anchor's context and reused for every show.
   */
  private final PopupWindow window;
  protected View root;
  /**
   * Used here only to reach the root view holding the overlay when hiding it.
   */
  final ViewGroup anchor;
  /**
   * Left null, onResume makes the window's existing background fully transparent instead of
   * replacing it.
   */
  protected Drawable background = null;
  private int slideoutAnimationStyle;
  private PopupWindow.OnDismissListener onDismissListener;

  AbsAnchoredPopup(ViewGroup anchorView, int slideoutAnimationStyle) {
    anchor = anchorView;
    final Context context = anchor.getContext();
    window = new PopupWindow(context);
    this.slideoutAnimationStyle = slideoutAnimationStyle;
  }

  /**
   * Configures the popup window before it is shown.
   */
  protected void onResume() {
    if (root != null) {
      if (background != null) window.setBackgroundDrawable(background);
      else window.getBackground().setAlpha(0);

      window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      window.setTouchable(true);
      window.setFocusable(true);
      window.setOutsideTouchable(true);

      window.setContentView(root);
    } else {
      // Reached while root is still null, so showing without content fails before the window is
      // configured.
      throw new IllegalStateException("setContentView was not called with a view to display.");
    }
    // Runs on every show, so dismissal by outside touch or back still hides the overlay; it then
    // calls any listener set through setOnDismissListener.
    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        window.setAnimationStyle(slideoutAnimationStyle);
        hideOverlay();
        if (onDismissListener != null) {
          onDismissListener.onDismiss();
        }
      }
    });
  }

  /**
   * Sets the content view.
   *
   * @param root the top most root View in the hierarchy
   */
  void setContentView(View root) {
    this.root = root;
    window.setContentView(root);
  }

  /**
   * Set listener on window dismissed.
   */
  void setOnDismissListener(PopupWindow.OnDismissListener listener) {
    onDismissListener = listener;
  }

  public void showAtLocation(View parent, int gravity, int x, int y) {
    onResume();
    // Set before showAtLocation so the style applies to this show.
    window.setAnimationStyle(slideoutAnimationStyle);
    window.showAtLocation(parent, gravity, x, y);
    showOverlay(parent);
  }

  void hideOverlay() {
    // Looks up through the anchor's root view, while showOverlay uses the parent's root; a layout
    // without the overlay is skipped.
    View overlay = anchor.getRootView().findViewById(R.id.overlay);
    if (overlay != null) {
      overlay.setVisibility(View.INVISIBLE);
    }
  }

  private void showOverlay(View parent) {

    View overlay = parent.getRootView().findViewById(R.id.overlay);
    if (overlay != null) {

      AlphaAnimation fade = new AlphaAnimation(0f, 1f);
      // The fade lasts the platform's medium animation time.
      fade.setDuration(overlay.getResources().getInteger(android.R.integer.config_mediumAnimTime));
      overlay.setVisibility(View.VISIBLE);

      overlay.startAnimation(fade);
    }
  }

  public void dismiss() {
    // Dismissing the window also runs the hook installed in onResume, which hides the overlay a
    // second time with no further effect.
    hideOverlay();
    window.dismiss();
  }
}
