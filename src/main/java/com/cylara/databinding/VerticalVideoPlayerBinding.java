/*
 * Binds the vertical video player layout: an AspectRatioFrameLayout root that holds one player
 * view. The one-argument inflate delegates to the three-argument form with no parent, which
 * inflates the layout, optionally attaches it, and then calls bind. bind finds the player by ID
 * and throws a NullPointerException naming vertical_video_player if it is absent.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.video.NBCPlayerView;

public final class VerticalVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final AspectRatioFrameLayout rootView;

  @NonNull
  public final NBCPlayerView verticalVideoPlayer;

  private VerticalVideoPlayerBinding(@NonNull AspectRatioFrameLayout rootView,
      @NonNull NBCPlayerView verticalVideoPlayer) {
    this.rootView = rootView;
    this.verticalVideoPlayer = verticalVideoPlayer;
  }

  @Override
  @NonNull
  public AspectRatioFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the view gets no parent layout params and is never added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.vertical_video_player, parent, false);
    if (attachToParent) {
      // A null parent is safe only when attachToParent is false, which holds for the one-argument
      // overload.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalVideoPlayerBinding bind(@NonNull View rootView) {
    int id = R.id.vertical_video_player;
    NBCPlayerView verticalVideoPlayer = ViewBindings.findChildViewById(rootView, id);
    if (verticalVideoPlayer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be an AspectRatioFrameLayout for the cast to succeed.
    return new VerticalVideoPlayerBinding((AspectRatioFrameLayout) rootView, verticalVideoPlayer);
  }
}
