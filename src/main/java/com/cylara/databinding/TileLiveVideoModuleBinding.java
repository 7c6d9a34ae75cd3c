/*
 * Binds the live video tile's views: plain children, four optional guidelines, an optional
 * barrier, and four included sections (embed, sign-in, error, loading), each wrapped in its own
 * binding. inflate always goes through bind, which walks the IDs in a fixed order inside a labeled
 * block. Every required lookup first stores its ID in id, so a break leaves id naming the view
 * that was missing. After the block, that ID is turned into a resource name for the exception
 * message. Each nested binding is built as soon as its include is found, so its own failure
 * surfaces before any later top-level check.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.RelatedContentContainer;

/**
 * Binds the live video tile, whose root must be a ConstraintLayout. The guidelines and barrier are
 * optional: they stay null when the layout has none.
 */
public final class TileLiveVideoModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final Barrier barrier;

  /**
   * Built by TileLiveVideoEmbedBinding.bind, which requires the audio, tease and
   * picture-in-picture images and leaves the play button null when absent.
   */
  @NonNull
  public final TileLiveVideoEmbedBinding embed;

  @Nullable
  public final Guideline guidelineEmbedLeft;

  @Nullable
  public final Guideline guidelineEmbedRight;

  @Nullable
  public final Guideline guidelineInfoLeft;

  @Nullable
  public final Guideline guidelineInfoRight;

  @NonNull
  public final View headlineOverlay;

  @NonNull
  public final TextView labelTextView;

  @NonNull
  public final View liveDot;

  @NonNull
  public final TextView liveVideoHeadlineTextView;

  @NonNull
  public final TileLiveVideoSignInBinding liveVideoSignIn;

  @NonNull
  public final NBCImageView logo;

  @NonNull
  public final RelatedContentContainer relatedContentContainer;

  @NonNull
  public final TextView summaryTextView;

  /**
   * The error and loading bindings wrap only their FrameLayout root and bind no children.
   */
  @NonNull
  public final TileLiveVideoErrorBinding tileLiveVideoError;

  @NonNull
  public final TileLiveVideoLoadingBinding tileLiveVideoLoading;

  private TileLiveVideoModuleBinding(@NonNull ConstraintLayout rootView, @Nullable Barrier barrier,
      @NonNull TileLiveVideoEmbedBinding embed, @Nullable Guideline guidelineEmbedLeft,
      @Nullable Guideline guidelineEmbedRight, @Nullable Guideline guidelineInfoLeft,
      @Nullable Guideline guidelineInfoRight, @NonNull View headlineOverlay,
      @NonNull TextView labelTextView, @NonNull View liveDot,
      @NonNull TextView liveVideoHeadlineTextView, @NonNull TileLiveVideoSignInBinding liveVideoSignIn,
      @NonNull NBCImageView logo, @NonNull RelatedContentContainer relatedContentContainer,
      @NonNull TextView summaryTextView, @NonNull TileLiveVideoErrorBinding tileLiveVideoError,
      @NonNull TileLiveVideoLoadingBinding tileLiveVideoLoading) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.embed = embed;
    this.guidelineEmbedLeft = guidelineEmbedLeft;
    this.guidelineEmbedRight = guidelineEmbedRight;
    this.guidelineInfoLeft = guidelineInfoLeft;
    this.guidelineInfoRight = guidelineInfoRight;
    this.headlineOverlay = headlineOverlay;
    this.labelTextView = labelTextView;
    this.liveDot = liveDot;
    this.liveVideoHeadlineTextView = liveVideoHeadlineTextView;
    this.liveVideoSignIn = liveVideoSignIn;
    this.logo = logo;
    this.relatedContentContainer = relatedContentContainer;
    this.summaryTextView = summaryTextView;
    this.tileLiveVideoError = tileLiveVideoError;
    this.tileLiveVideoLoading = tileLiveVideoLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLiveVideoModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileLiveVideoModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. addView below attaches the root and
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.tile_live_video_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileLiveVideoModuleBinding bind(@NonNull View rootView) {
    // Only required lookups assign this, so the optional barrier and guideline lookups never
    // change which ID an error reports.
    int id;
    missingId: {
      // Optional: no ID is recorded and no break follows, so a layout without a barrier still
      // binds and the field is null.
      Barrier barrier = ViewBindings.findChildViewById(rootView, R.id.barrier);

      id = R.id.embed;
      View embed = ViewBindings.findChildViewById(rootView, id);
      if (embed == null) {
        break missingId;
      }
      // Binding the include here means a missing child inside it, such as tease_image_view, throws
      // from the embed binding with that child's name before headline_overlay or any later view is
      // checked.
      TileLiveVideoEmbedBinding binding_embed = TileLiveVideoEmbedBinding.bind(embed);

      // Each guideline may be null independently, and none of them can end the bind.
      Guideline guidelineEmbedLeft = ViewBindings.findChildViewById(rootView, R.id.guideline_embed_left);
      Guideline guidelineEmbedRight = ViewBindings.findChildViewById(rootView, R.id.guideline_embed_right);
      Guideline guidelineInfoLeft = ViewBindings.findChildViewById(rootView, R.id.guideline_info_left);
      Guideline guidelineInfoRight = ViewBindings.findChildViewById(rootView, R.id.guideline_info_right);

      id = R.id.headline_overlay;
      View headlineOverlay = ViewBindings.findChildViewById(rootView, id);
      if (headlineOverlay == null) {
        break missingId;
      }

      id = R.id.label_text_view;
      TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      id = R.id.live_dot;
      View liveDot = ViewBindings.findChildViewById(rootView, id);
      if (liveDot == null) {
        break missingId;
      }

      id = R.id.live_video_headline_text_view;
      TextView liveVideoHeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (liveVideoHeadlineTextView == null) {
        break missingId;
      }

      id = R.id.live_video_sign_in;
      View liveVideoSignIn = ViewBindings.findChildViewById(rootView, id);
      if (liveVideoSignIn == null) {
        break missingId;
      }
      // The sign-in include is bound right after being found, so its binding's own checks run
      // before logo is looked up.
      TileLiveVideoSignInBinding binding_liveVideoSignIn = TileLiveVideoSignInBinding.bind(liveVideoSignIn);

      id = R.id.logo;
      NBCImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.related_content_container;
      RelatedContentContainer relatedContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (relatedContentContainer == null) {
        break missingId;
      }

      id = R.id.summary_text_view;
      TextView summaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (summaryTextView == null) {
        break missingId;
      }

      id = R.id.tile_live_video_error;
      View tileLiveVideoError = ViewBindings.findChildViewById(rootView, id);
      if (tileLiveVideoError == null) {
        break missingId;
      }
      // The include is cast to FrameLayout inside that bind, so a different root type throws
      // ClassCastException rather than the missing-view error.
      TileLiveVideoErrorBinding binding_tileLiveVideoError = TileLiveVideoErrorBinding.bind(tileLiveVideoError);

      id = R.id.tile_live_video_loading;
      View tileLiveVideoLoading = ViewBindings.findChildViewById(rootView, id);
      if (tileLiveVideoLoading == null) {
        break missingId;
      }
      TileLiveVideoLoadingBinding binding_tileLiveVideoLoading = TileLiveVideoLoadingBinding.bind(tileLiveVideoLoading);

      // Reached only when every required view was found. The root cast requires a
      // ConstraintLayout.
      return new TileLiveVideoModuleBinding((ConstraintLayout) rootView, barrier, binding_embed,
          guidelineEmbedLeft, guidelineEmbedRight, guidelineInfoLeft, guidelineInfoRight,
          headlineOverlay, labelTextView, liveDot, liveVideoHeadlineTextView,
          binding_liveVideoSignIn, logo, relatedContentContainer, summaryTextView,
          binding_tileLiveVideoError, binding_tileLiveVideoLoading);
    }
    // Worked case: if logo is absent, id still holds R.id.logo from the step before the break.
    // getResourceName turns it into the package-qualified name, and the message ends with that
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
