/*
 * Binds the small promo tile variant that has no image: an eyebrow view, four text views and an
 * optional barrier under a ConstraintLayout root. inflate builds the layout, optionally attaches
 * it, and then calls bind. bind resolves the five required children in order, throwing a
 * NullPointerException that names the first missing ID. The barrier is the one field that may be
 * null in a returned binding.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.EyebrowView;

public final class TilePromoSmallNoImageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the bound layout has no eyebrow_barrier, so callers must check it before use.
   */
  @Nullable
  public final Barrier eyebrowBarrier;

  @NonNull
  public final EyebrowView eyebrowView;

  @NonNull
  public final AppCompatTextView labelPromoTextView;

  @NonNull
  public final AppCompatTextView promoHeadlineTextView;

  @NonNull
  public final AppCompatTextView publisherPromoTextView;

  @NonNull
  public final AppCompatTextView summaryTextView;

  private TilePromoSmallNoImageItemBinding(@NonNull ConstraintLayout rootView,
      @Nullable Barrier eyebrowBarrier, @NonNull EyebrowView eyebrowView,
      @NonNull AppCompatTextView labelPromoTextView,
      @NonNull AppCompatTextView promoHeadlineTextView,
      @NonNull AppCompatTextView publisherPromoTextView,
      @NonNull AppCompatTextView summaryTextView) {
    this.rootView = rootView;
    // Stored as found, so a null here is kept rather than rejected.
    this.eyebrowBarrier = eyebrowBarrier;
    this.eyebrowView = eyebrowView;
    this.labelPromoTextView = labelPromoTextView;
    this.promoHeadlineTextView = promoHeadlineTextView;
    this.publisherPromoTextView = publisherPromoTextView;
    this.summaryTextView = summaryTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TilePromoSmallNoImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached, and attachment is left to the explicit step below.
    View root = inflater.inflate(R.layout.tile_promo_small_no_image_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TilePromoSmallNoImageItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The barrier lookup uses its ID directly and does not touch id, so its absence never reaches
    // the error path and cannot change which ID gets reported.
    missingId: {
      // The barrier is optional and may be absent from some layout variants.
      Barrier eyebrowBarrier = ViewBindings.findChildViewById(rootView, R.id.eyebrow_barrier);

      id = R.id.eyebrow_view;
      // From here on each lookup sets id first. A failure at any of the five required views
      // reports that view's resource name.
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      id = R.id.label_promo_text_view;
      AppCompatTextView labelPromoTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelPromoTextView == null) {
        break missingId;
      }

      id = R.id.promo_headline_text_view;
      AppCompatTextView promoHeadlineTextView = ViewBindings.findChildViewById(rootView, id);
      if (promoHeadlineTextView == null) {
        break missingId;
      }

      id = R.id.publisher_promo_text_view;
      AppCompatTextView publisherPromoTextView = ViewBindings.findChildViewById(rootView, id);
      if (publisherPromoTextView == null) {
        break missingId;
      }

      id = R.id.summary_text_view;
      AppCompatTextView summaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (summaryTextView == null) {
        break missingId;
      }

      // eyebrowBarrier may be null at this point, while every other argument has passed its null
      // check.
      return new TilePromoSmallNoImageItemBinding((ConstraintLayout) rootView, eyebrowBarrier,
          eyebrowView, labelPromoTextView, promoHeadlineTextView, publisherPromoTextView,
          summaryTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
