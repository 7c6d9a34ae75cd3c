/*
 * Wraps the ad surface layout: inflate creates it, optionally adds it to a parent, and passes the
 * root to bind, which casts it to a FrameLayout and looks up the container and the two buttons by
 * id.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cylara.R;

/**
 * Binds R.layout.ad_surface: the ad container with the play/pause and visit-ad buttons.
 */
public final class AdSurfaceBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final FrameLayout adContainer;
  @NonNull public final ImageButton playPause;
  @NonNull public final Button visitAdButton;

  private AdSurfaceBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull ImageButton playPause, @NonNull Button visitAdButton) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.playPause = playPause;
    this.visitAdButton = visitAdButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdSurfaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given only for layout parameters; the root is attached in the next step when
    // asked.
    View root = inflater.inflate(R.layout.ad_surface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdSurfaceBinding bind(@NonNull View rootView) {
    // Each lookup searches the whole tree under rootView, and the three results go to the
    // constructor in the order container, play/pause, visit-ad.
    return new AdSurfaceBinding((FrameLayout) rootView, rootView.findViewById(R.id.ad_container),
        rootView.findViewById(R.id.play_pause), rootView.findViewById(R.id.visit_ad_button));
  }
}
