package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout tile_watch_video_list (written by hand, as the generated binding would be). */
public final class TileWatchVideoListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView videosList;

  private TileWatchVideoListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView videosList) {
    this.rootView = rootView;
    this.videosList = videosList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileWatchVideoListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileWatchVideoListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tile_watch_video_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileWatchVideoListBinding bind(@NonNull View rootView) {
    RecyclerView videosList = rootView.findViewById(R.id.videos_list);
    if (videosList == null) {
      throw new NullPointerException("Missing required view with ID: videos_list");
    }
    return new TileWatchVideoListBinding((FrameLayout) rootView, videosList);
  }
}
