/*
 * Wraps the playlist overlay. inflate creates R.layout.overlay_video_playlist, and bind splits it
 * into the toolbar box, bound as a nested OverlayVideoPlaylistToolbarBinding, and the RecyclerView
 * of videos. The nested bind runs before the constructor, so a failure inside the toolbar box
 * surfaces from this bind.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.cylara.R;

/**
 * Binds R.layout.overlay_video_playlist: the playlist overlay's toolbar box and its video list.
 */
public final class OverlayVideoPlaylistBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final OverlayVideoPlaylistToolbarBinding videosToolbar;
  @NonNull public final RecyclerView videosList;

  private OverlayVideoPlaylistBinding(@NonNull ConstraintLayout rootView,
      @NonNull OverlayVideoPlaylistToolbarBinding videosToolbar, @NonNull RecyclerView videosList) {
    this.rootView = rootView;
    this.videosToolbar = videosToolbar;
    this.videosList = videosList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayVideoPlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so that root is the layout's own ConstraintLayout; attaching
    // happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.overlay_video_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayVideoPlaylistBinding bind(@NonNull View rootView) {
    // The arguments are evaluated left to right: first the root cast, then the toolbar box bind on
    // videos_toolbar, then the videos_list lookup.
    return new OverlayVideoPlaylistBinding((ConstraintLayout) rootView,
        OverlayVideoPlaylistToolbarBinding.bind(rootView.findViewById(R.id.videos_toolbar)),
        rootView.findViewById(R.id.videos_list));
  }
}
