package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;

/**
 * Binds the embed area included in the live video tile. It has no inflate method, so callers must
 * already hold an inflated view. The play button is optional.
 */
public final class TileLiveVideoEmbedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView embedVideoAudio;

  @Nullable
  public final ImageView embedVideoPlay;

  @NonNull
  public final NBCImageView teaseImageView;

  @NonNull
  public final ImageView videoInPipImageView;

  /** The tile's root (id pip_container), which the live player is attached into. */
  @NonNull
  public final FrameLayout pipContainer;

  private TileLiveVideoEmbedBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView embedVideoAudio, @Nullable ImageView embedVideoPlay,
      @NonNull NBCImageView teaseImageView, @NonNull ImageView videoInPipImageView) {
    this.rootView = rootView;
    this.embedVideoAudio = embedVideoAudio;
    this.embedVideoPlay = embedVideoPlay;
    this.teaseImageView = teaseImageView;
    this.videoInPipImageView = videoInPipImageView;
    this.pipContainer = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLiveVideoEmbedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.embed_video_audio;
      ImageView embedVideoAudio = ViewBindings.findChildViewById(rootView, id);
      if (embedVideoAudio == null) {
        break missingId;
      }

      // Optional: a missing play button stays null instead of failing the bind.
      ImageView embedVideoPlay = ViewBindings.findChildViewById(rootView, R.id.embed_video_play);

      id = R.id.tease_image_view;
      NBCImageView teaseImageView = ViewBindings.findChildViewById(rootView, id);
      if (teaseImageView == null) {
        break missingId;
      }

      id = R.id.video_in_pip_image_view;
      ImageView videoInPipImageView = ViewBindings.findChildViewById(rootView, id);
      if (videoInPipImageView == null) {
        break missingId;
      }

      return new TileLiveVideoEmbedBinding((FrameLayout) rootView, embedVideoAudio, embedVideoPlay,
          teaseImageView, videoInPipImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
