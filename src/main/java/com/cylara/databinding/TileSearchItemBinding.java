/*
 * Binds the search result tile: a barrier, an eyebrow view, three text views, an icon and a
 * subscriber badge image under a ConstraintLayout root. inflate builds the layout, optionally adds
 * it to a parent and then calls bind. bind requires all seven children, the barrier included. It
 * checks them in field order and throws a NullPointerException naming the first ID it cannot find,
 * so a returned binding has no null fields.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;

public final class TileSearchItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Required here: a layout without the barrier ID fails to bind instead of leaving this field
   * null.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final EyebrowView eyebrowView;

  @NonNull
  public final AppCompatTextView itemLabel;

  @NonNull
  public final AppCompatTextView itemPublished;

  @NonNull
  public final NBCImageView itemviewIcon;

  @NonNull
  public final AppCompatTextView itemviewText;

  @NonNull
  public final ImageView subscriberBadge;

  private TileSearchItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull EyebrowView eyebrowView, @NonNull AppCompatTextView itemLabel,
      @NonNull AppCompatTextView itemPublished, @NonNull NBCImageView itemviewIcon,
      @NonNull AppCompatTextView itemviewText, @NonNull ImageView subscriberBadge) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.eyebrowView = eyebrowView;
    this.itemLabel = itemLabel;
    this.itemPublished = itemPublished;
    this.itemviewIcon = itemviewIcon;
    this.itemviewText = itemviewText;
    this.subscriberBadge = subscriberBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent used only for layout params; adding to the parent happens
    // below.
    View root = inflater.inflate(R.layout.tile_search_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileSearchItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The seven lookups share one error exit. id always holds the ID of the lookup just attempted,
    // so a tile missing only subscriber_badge reports subscriber_badge after all six earlier views
    // were found.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.eyebrow_view;
      EyebrowView eyebrowView = ViewBindings.findChildViewById(rootView, id);
      if (eyebrowView == null) {
        break missingId;
      }

      id = R.id.item_label;
      AppCompatTextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      id = R.id.item_published;
      AppCompatTextView itemPublished = ViewBindings.findChildViewById(rootView, id);
      if (itemPublished == null) {
        break missingId;
      }

      id = R.id.itemview_icon;
      // The icon must be an NBCImageView, while the badge below is looked up as a plain ImageView.
      NBCImageView itemviewIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemviewIcon == null) {
        break missingId;
      }

      id = R.id.itemview_text;
      AppCompatTextView itemviewText = ViewBindings.findChildViewById(rootView, id);
      if (itemviewText == null) {
        break missingId;
      }

      id = R.id.subscriber_badge;
      ImageView subscriberBadge = ViewBindings.findChildViewById(rootView, id);
      if (subscriberBadge == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the root cast needs a ConstraintLayout.
      return new TileSearchItemBinding((ConstraintLayout) rootView, barrier,
          eyebrowView, itemLabel, itemPublished, itemviewIcon, itemviewText, subscriberBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
