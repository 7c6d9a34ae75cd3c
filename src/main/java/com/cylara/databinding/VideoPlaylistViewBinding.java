/*
 * Binds the video playlist layout, where no child lookup is needed because the list is the root
 * itself. inflate optionally attaches the view and then calls bind, which checks the root's type
 * and stores that one RecyclerView as both root and videosList.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.cylara.R;

/**
 * Binds R.layout.video_playlist_view, whose root is the playlist's RecyclerView (videosList).
 */
public final class VideoPlaylistViewBinding implements ViewBinding {
  @NonNull private final RecyclerView rootView;
  @NonNull public final RecyclerView videosList;

  private VideoPlaylistViewBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView videosList) {
    this.rootView = rootView;
    this.videosList = videosList;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlaylistViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlaylistViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_playlist_view, parent, false);
    // Unlike a bare attach flag, this also checks for a null parent, so a null parent with
    // attachToParent true just skips attaching.
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlaylistViewBinding bind(@NonNull View rootView) {
    // A root of any other type is reported as a missing videos_list view, using the same
    // NullPointerException message format as an ID lookup failure.
    if (!(rootView instanceof RecyclerView)) {
      throw new NullPointerException("Missing required view with ID: "
          + rootView.getResources().getResourceName(R.id.videos_list));
    }
    RecyclerView list = (RecyclerView) rootView;
    // Both fields hold the same object.
    return new VideoPlaylistViewBinding(list, list);
  }
}
