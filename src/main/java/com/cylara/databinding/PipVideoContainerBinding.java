/*
 * Wraps R.layout.pip_video_container, a FrameLayout with an inner pip_video_container frame and a
 * click_overlay view. These are the same two ids that PipPlayerExoplayerBinding requires alongside
 * its player controls. bind checks both ids in order and throws a NullPointerException naming the
 * first one missing.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout pip_video_container (written by hand, as the generated binding would be). */
public final class PipVideoContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout pipVideoContainer;

  @NonNull
  public final View clickOverlay;

  private PipVideoContainerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout pipVideoContainer, @NonNull View clickOverlay) {
    this.rootView = rootView;
    this.pipVideoContainer = pipVideoContainer;
    this.clickOverlay = clickOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PipVideoContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PipVideoContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is this layout's top view, not the parent; the parent
    // only sets layout params.
    View root = inflater.inflate(R.layout.pip_video_container, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PipVideoContainerBinding bind(@NonNull View rootView) {
    // findViewById checks the view it is called on before its children, so if the root itself
    // carried this id, the root would be returned as the inner frame.
    FrameLayout pipVideoContainer = rootView.findViewById(R.id.pip_video_container);
    if (pipVideoContainer == null) {
      throw new NullPointerException("Missing required view with ID: pip_video_container");
    }
    View clickOverlay = rootView.findViewById(R.id.click_overlay);
    if (clickOverlay == null) {
      throw new NullPointerException("Missing required view with ID: click_overlay");
    }
    // A root of any type other than FrameLayout fails here with ClassCastException.
    return new PipVideoContainerBinding((FrameLayout) rootView, pipVideoContainer, clickOverlay);
  }
}
