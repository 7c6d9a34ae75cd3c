/*
 * Binds the video list tile, which exposes nothing but its FrameLayout root. inflate builds
 * R.layout.tile_watch_video_list, and bind wraps the root without looking up any child.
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

/** View binding of layout tile_watch_video_list (written by hand, as the generated binding would be). */
public final class TileWatchVideoListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private TileWatchVideoListBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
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
    // attach false keeps the inflated root as the return value. addView attaches it afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.tile_watch_video_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileWatchVideoListBinding bind(@NonNull View rootView) {
    // No child is required, so the only failure is a root that is not a FrameLayout.
    return new TileWatchVideoListBinding((FrameLayout) rootView);
  }
}
