/*
 * Binds the live player's layout: a FrameLayout root with a video container, a media controller
 * and two included tiles for the loading and error states. inflate creates the tree and passes the
 * root to bind. bind finds the views by id and builds nested bindings for the included tiles from
 * their own root views.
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
import com.cylara.views.PipMediaController;

/**
 * Binds R.layout.embed_player, the live player's own layout: the player container, the loading
 * and error overlays and the controller.
 */
public final class EmbedPlayerBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final FrameLayout pipVideoContainer;
  @NonNull public final TileLiveVideoLoadingBinding liveVideoLoading;
  @NonNull public final TileLiveVideoErrorBinding liveVideoError;
  @NonNull public final PipMediaController videoController;

  private EmbedPlayerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout pipVideoContainer,
      @NonNull TileLiveVideoLoadingBinding liveVideoLoading, @NonNull TileLiveVideoErrorBinding liveVideoError,
      @NonNull PipMediaController videoController) {
    this.rootView = rootView;
    this.pipVideoContainer = pipVideoContainer;
    this.liveVideoLoading = liveVideoLoading;
    this.liveVideoError = liveVideoError;
    this.videoController = videoController;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmbedPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout parameters; the root is attached in the next step when
    // asked.
    View root = inflater.inflate(R.layout.embed_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmbedPlayerBinding bind(@NonNull View rootView) {
    // The included tiles are handed to their own bind methods with the views found under
    // live_video_loading and live_video_error, so their inner views are looked up inside those
    // subtrees.
    return new EmbedPlayerBinding((FrameLayout) rootView,
        rootView.findViewById(R.id.pip_video_container),
        TileLiveVideoLoadingBinding.bind(rootView.findViewById(R.id.live_video_loading)),
        TileLiveVideoErrorBinding.bind(rootView.findViewById(R.id.live_video_error)),
        rootView.findViewById(R.id.video_controller));
  }
}
