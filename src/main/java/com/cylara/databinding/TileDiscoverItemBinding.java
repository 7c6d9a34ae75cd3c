/*
 * Binds a discover tile: two text views for a channel headline and name, plus an image view, found
 * by ID under a ConstraintLayout root. The inflate overloads inflate tile_discover_item and hand
 * the root to bind, which builds the binding only after all three lookups succeed. No other state
 * is kept.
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

/**
 * View binding of R.layout.tile_discover_item.
 */
public final class TileDiscoverItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final AppCompatTextView discoverChannelHeadlineTextView;
  @NonNull public final AppCompatTextView discoverChannelNameTextView;
  @NonNull public final NBCImageView itemviewIcon;

  /**
   * Private so that instances come only from bind, which guarantees every argument is non-null.
   */
  private TileDiscoverItemBinding(@NonNull ConstraintLayout rootView, AppCompatTextView discoverChannelHeadlineTextView, AppCompatTextView discoverChannelNameTextView, NBCImageView itemviewIcon) {
    this.rootView = rootView;
    this.discoverChannelHeadlineTextView = discoverChannelHeadlineTextView;
    this.discoverChannelNameTextView = discoverChannelNameTextView;
    this.itemviewIcon = itemviewIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileDiscoverItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent: the root is left detached, and no container
    // contributes its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileDiscoverItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, so the same code path serves both attach modes. A
    // null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.tile_discover_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileDiscoverItemBinding bind(@NonNull View rootView) {
    // Order decides the error: with both name and icon missing, only
    // discover_channel_name_text_view is reported.
    AppCompatTextView discoverChannelHeadlineTextView = rootView.findViewById(R.id.discover_channel_headline_text_view);
    if (discoverChannelHeadlineTextView == null) throw new NullPointerException("Missing required view with ID: discover_channel_headline_text_view");
    AppCompatTextView discoverChannelNameTextView = rootView.findViewById(R.id.discover_channel_name_text_view);
    if (discoverChannelNameTextView == null) throw new NullPointerException("Missing required view with ID: discover_channel_name_text_view");
    NBCImageView itemviewIcon = rootView.findViewById(R.id.itemview_icon);
    if (itemviewIcon == null) throw new NullPointerException("Missing required view with ID: itemview_icon");
    // The unchecked cast throws ClassCastException if the root is not a ConstraintLayout.
    return new TileDiscoverItemBinding((ConstraintLayout) rootView, discoverChannelHeadlineTextView, discoverChannelNameTextView, itemviewIcon);
  }
}
