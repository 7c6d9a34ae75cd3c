/*
 * Binds the small promo tile: an eyebrow view, four text views and an image view under a
 * ConstraintLayout root. inflate creates the layout and optionally attaches it to a parent, then
 * delegates to bind. bind resolves all six children by ID in a fixed order and stops at the first
 * one that is missing. It never returns a partial binding: either every field is set or a
 * NullPointerException names the missing ID.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;

public final class TilePromoSmallItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final NBCImageView teasePromoImageView;

  private TilePromoSmallItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EyebrowView eyebrowView, @NonNull AppCompatTextView labelPromoTextView,
      @NonNull AppCompatTextView promoHeadlineTextView,
      @NonNull AppCompatTextView publisherPromoTextView,
      @NonNull AppCompatTextView summaryTextView, @NonNull NBCImageView teasePromoImageView) {
    this.rootView = rootView;
    this.eyebrowView = eyebrowView;
    this.labelPromoTextView = labelPromoTextView;
    this.promoHeadlineTextView = promoHeadlineTextView;
    this.publisherPromoTextView = publisherPromoTextView;
    this.summaryTextView = summaryTextView;
    this.teasePromoImageView = teasePromoImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TilePromoSmallItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. The view is not attached at this point, so the
    // explicit addView below is the only place where it joins the parent.
    View root = inflater.inflate(R.layout.tile_promo_small_item, parent, false);
    if (attachToParent) {
      // Adding happens before bind, so the caller gets a binding whose root is already in the
      // parent. A null parent fails here only when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TilePromoSmallItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // All six lookups share one exit through this label. Only the first missing view is reported,
    // even if several are absent; for example, if both eyebrow_view and summary_text_view are
    // missing, only eyebrow_view is named.
    missingId: {
      id = R.id.eyebrow_view;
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

      id = R.id.tease_promo_image_view;
      // The found view must really be an NBCImageView. The generic lookup result is assigned to
      // this type, so a different view class with this ID throws ClassCastException rather than
      // returning null.
      NBCImageView teasePromoImageView = ViewBindings.findChildViewById(rootView, id);
      if (teasePromoImageView == null) {
        break missingId;
      }

      // Arguments follow the constructor order; this line is reached only after all six null
      // checks have passed.
      return new TilePromoSmallItemBinding((ConstraintLayout) rootView, eyebrowView,
          labelPromoTextView, promoHeadlineTextView, publisherPromoTextView, summaryTextView,
          teasePromoImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
