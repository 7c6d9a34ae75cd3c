/*
 * Wraps R.layout.tile_ads_compose_module, a FrameLayout whose only bound child is a ComposeView,
 * compose_view_holder, which can host Compose content inside this view layout. inflate builds the
 * layout and passes the root to bind. bind requires that ComposeView and throws a
 * NullPointerException naming its id otherwise.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/**
 * View binding of R.layout.tile_ads_compose_module.
 */
public final class TileAdsComposeModuleBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final ComposeView composeViewHolder;

  private TileAdsComposeModuleBinding(@NonNull FrameLayout rootView, ComposeView composeViewHolder) {
    this.rootView = rootView;
    this.composeViewHolder = composeViewHolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileAdsComposeModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileAdsComposeModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the layout's own FrameLayout, which bind casts; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.tile_ads_compose_module, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileAdsComposeModuleBinding bind(@NonNull View rootView) {
    ComposeView composeViewHolder = rootView.findViewById(R.id.compose_view_holder);
    if (composeViewHolder == null) throw new NullPointerException("Missing required view with ID: compose_view_holder");
    // A root of any type other than FrameLayout fails here with ClassCastException.
    return new TileAdsComposeModuleBinding((FrameLayout) rootView, composeViewHolder);
  }
}
