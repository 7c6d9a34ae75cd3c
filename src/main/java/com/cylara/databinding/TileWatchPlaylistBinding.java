/*
 * Binds the playlist tile, a FrameLayout root holding a text view and a shadow image. inflate
 * builds R.layout.tile_watch_playlist and passes the root to bind. bind requires both children by
 * ID and wraps them together with the root.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout tile_watch_playlist (written by hand, as the generated binding would be). */
public final class TileWatchPlaylistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemviewText;

  @NonNull
  public final ImageView videoPlaylistShadowIcon;

  private TileWatchPlaylistBinding(@NonNull FrameLayout rootView, @NonNull TextView itemviewText, @NonNull ImageView videoPlaylistShadowIcon) {
    this.rootView = rootView;
    this.itemviewText = itemviewText;
    this.videoPlaylistShadowIcon = videoPlaylistShadowIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileWatchPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileWatchPlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the tile's root rather than the parent, while the
    // parent's layout params still apply. addView attaches it afterwards and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.tile_watch_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileWatchPlaylistBinding bind(@NonNull View rootView) {
    // The text view is checked first, so a layout missing both children reports itemview_text.
    TextView itemviewText = rootView.findViewById(R.id.itemview_text);
    if (itemviewText == null) {
      throw new NullPointerException("Missing required view with ID: itemview_text");
    }
    ImageView videoPlaylistShadowIcon = rootView.findViewById(R.id.video_playlist_shadow_icon);
    if (videoPlaylistShadowIcon == null) {
      throw new NullPointerException("Missing required view with ID: video_playlist_shadow_icon");
    }
    // A root of any class other than FrameLayout fails this cast.
    return new TileWatchPlaylistBinding((FrameLayout) rootView, itemviewText, videoPlaylistShadowIcon);
  }
}
