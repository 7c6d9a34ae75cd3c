package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds an overlay included in the live video tile. It has no inflate method, so callers must
 * already hold an inflated view.
 */
public final class TileLiveVideoErrorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private TileLiveVideoErrorBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLiveVideoErrorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TileLiveVideoErrorBinding((FrameLayout) rootView);
  }
}
