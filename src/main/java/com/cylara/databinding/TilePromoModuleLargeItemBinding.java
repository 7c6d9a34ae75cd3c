/*
 * Holds the six views of one tile_promo_module_large_item tree: eyebrow, label, headline,
 * publisher, summary and tease image. inflate builds the tree without attaching it, optionally
 * adds it to parent, then calls bind. bind resolves and null-checks each view in field order,
 * casts the root to ConstraintLayout and passes everything to the private constructor. Every field
 * is therefore non-null, and a missing ID throws NullPointerException with that ID's name.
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
import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;

/**
 * View binding of R.layout.tile_promo_module_large_item.
 */
public final class TilePromoModuleLargeItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final EyebrowView eyebrowView;
  @NonNull public final AppCompatTextView labelPromoTextView;
  @NonNull public final AppCompatTextView promoHeadlineTextView;
  @NonNull public final AppCompatTextView publisherPromoTextView;
  @NonNull public final AppCompatTextView summaryTextView;
  @NonNull public final NBCImageView teasePromoImageView;

  /**
   * Only bind calls this constructor, after every argument has passed its null check.
   */
  private TilePromoModuleLargeItemBinding(@NonNull ConstraintLayout rootView, EyebrowView eyebrowView, AppCompatTextView labelPromoTextView, AppCompatTextView promoHeadlineTextView, AppCompatTextView publisherPromoTextView, AppCompatTextView summaryTextView, NBCImageView teasePromoImageView) {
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
  public static TilePromoModuleLargeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params are not built during inflation. The container it
    // later joins supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TilePromoModuleLargeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching keeps the returned root as the item layout.
    // parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.tile_promo_module_large_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TilePromoModuleLargeItemBinding bind(@NonNull View rootView) {
    // The first missing view throws, and the rest are not looked up. The message names the ID
    // literally rather than through Resources.
    EyebrowView eyebrowView = rootView.findViewById(R.id.eyebrow_view);
    if (eyebrowView == null) throw new NullPointerException("Missing required view with ID: eyebrow_view");
    AppCompatTextView labelPromoTextView = rootView.findViewById(R.id.label_promo_text_view);
    if (labelPromoTextView == null) throw new NullPointerException("Missing required view with ID: label_promo_text_view");
    AppCompatTextView promoHeadlineTextView = rootView.findViewById(R.id.promo_headline_text_view);
    if (promoHeadlineTextView == null) throw new NullPointerException("Missing required view with ID: promo_headline_text_view");
    AppCompatTextView publisherPromoTextView = rootView.findViewById(R.id.publisher_promo_text_view);
    if (publisherPromoTextView == null) throw new NullPointerException("Missing required view with ID: publisher_promo_text_view");
    AppCompatTextView summaryTextView = rootView.findViewById(R.id.summary_text_view);
    if (summaryTextView == null) throw new NullPointerException("Missing required view with ID: summary_text_view");
    NBCImageView teasePromoImageView = rootView.findViewById(R.id.tease_promo_image_view);
    if (teasePromoImageView == null) throw new NullPointerException("Missing required view with ID: tease_promo_image_view");
    return new TilePromoModuleLargeItemBinding((ConstraintLayout) rootView, eyebrowView, labelPromoTextView, promoHeadlineTextView, publisherPromoTextView, summaryTextView, teasePromoImageView);
  }
}
