/*
 * Wraps the pip player layout: a frame for the video, a caption line, the MobileFreewheelAdView, a
 * PipMediaController and a click overlay. inflate builds R.layout.pip_player_exoplayer and passes
 * its root to bind. bind looks up the five children in order and throws a NullPointerException
 * naming the first missing id before any object is built.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;
import com.cylara.views.MobileFreewheelAdView;
import com.cylara.views.PipMediaController;

/** View binding of layout pip_player_exoplayer (written by hand, as the generated binding would be). */
public final class PipPlayerExoplayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout pipVideoContainer;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final MobileFreewheelAdView ad;

  @NonNull
  public final PipMediaController videoController;

  /**
   * Typed as a plain View, so any view type with the click_overlay id is accepted.
   */
  @NonNull
  public final View clickOverlay;

  private PipPlayerExoplayerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout pipVideoContainer, @NonNull TextView captionText, @NonNull MobileFreewheelAdView ad, @NonNull PipMediaController videoController, @NonNull View clickOverlay) {
    this.rootView = rootView;
    this.pipVideoContainer = pipVideoContainer;
    this.captionText = captionText;
    this.ad = ad;
    this.videoController = videoController;
    this.clickOverlay = clickOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PipPlayerExoplayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PipPlayerExoplayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the layout's own FrameLayout rather than the
    // parent; the parent only supplies layout params.
    View root = inflater.inflate(R.layout.pip_player_exoplayer, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PipPlayerExoplayerBinding bind(@NonNull View rootView) {
    FrameLayout pipVideoContainer = rootView.findViewById(R.id.pip_video_container);
    if (pipVideoContainer == null) {
      throw new NullPointerException("Missing required view with ID: pip_video_container");
    }
    TextView captionText = rootView.findViewById(R.id.caption_text);
    if (captionText == null) {
      throw new NullPointerException("Missing required view with ID: caption_text");
    }
    // findViewById is generic, so the assignment casts to the declared type; a view of another
    // type under this id fails here with ClassCastException, and the same holds for each lookup.
    MobileFreewheelAdView ad = rootView.findViewById(R.id.ad);
    if (ad == null) {
      throw new NullPointerException("Missing required view with ID: ad");
    }
    PipMediaController videoController = rootView.findViewById(R.id.video_controller);
    if (videoController == null) {
      throw new NullPointerException("Missing required view with ID: video_controller");
    }
    View clickOverlay = rootView.findViewById(R.id.click_overlay);
    if (clickOverlay == null) {
      throw new NullPointerException("Missing required view with ID: click_overlay");
    }
    // A root that is not a FrameLayout fails with ClassCastException once all five lookups have
    // passed.
    return new PipPlayerExoplayerBinding((FrameLayout) rootView, pipVideoContainer, captionText, ad, videoController, clickOverlay);
  }
}
