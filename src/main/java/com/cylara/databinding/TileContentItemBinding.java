/*
 * Wraps an inflated tile_content_item tree and holds direct references to its five child views,
 * each found once by ID. Both inflate overloads end in bind, which checks every child in turn and
 * stops at the first one that is absent. Callers then reach the children through the public fields
 * and the root through getRoot. The binding holds no state beyond these final references.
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
 * View binding of R.layout.tile_content_item.
 */
public final class TileContentItemBinding implements ViewBinding {
  /**
   * bind casts the given view to this type, so a tree whose root is not a ConstraintLayout fails
   * with ClassCastException after all five children were found.
   */
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final NBCImageView itemviewIcon;
  @NonNull public final EyebrowView eyebrowView;
  @NonNull public final AppCompatTextView itemLabel;
  @NonNull public final AppCompatTextView itemviewText;
  @NonNull public final AppCompatTextView itemPublished;

  private TileContentItemBinding(@NonNull ConstraintLayout rootView, NBCImageView itemviewIcon, EyebrowView eyebrowView, AppCompatTextView itemLabel, AppCompatTextView itemviewText, AppCompatTextView itemPublished) {
    this.rootView = rootView;
    this.itemviewIcon = itemviewIcon;
    this.eyebrowView = eyebrowView;
    this.itemLabel = itemLabel;
    this.itemviewText = itemviewText;
    this.itemPublished = itemPublished;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileContentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated detached and without layout params from a container; the
    // caller attaches it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileContentItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, so the parent only supplies layout params. Attaching happens
    // through addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.tile_content_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileContentItemBinding bind(@NonNull View rootView) {
    // Lookups run in field order. For example, a layout lacking both item_label and item_published
    // reports item_label, since the first failed check throws.
    NBCImageView itemviewIcon = rootView.findViewById(R.id.itemview_icon);
    if (itemviewIcon == null) throw new NullPointerException("Missing required view with ID: itemview_icon");
    EyebrowView eyebrowView = rootView.findViewById(R.id.eyebrow_view);
    if (eyebrowView == null) throw new NullPointerException("Missing required view with ID: eyebrow_view");
    AppCompatTextView itemLabel = rootView.findViewById(R.id.item_label);
    if (itemLabel == null) throw new NullPointerException("Missing required view with ID: item_label");
    AppCompatTextView itemviewText = rootView.findViewById(R.id.itemview_text);
    if (itemviewText == null) throw new NullPointerException("Missing required view with ID: itemview_text");
    AppCompatTextView itemPublished = rootView.findViewById(R.id.item_published);
    if (itemPublished == null) throw new NullPointerException("Missing required view with ID: item_published");
    return new TileContentItemBinding((ConstraintLayout) rootView, itemviewIcon, eyebrowView, itemLabel, itemviewText, itemPublished);
  }
}
