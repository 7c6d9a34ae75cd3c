/*
 * Binds the vertical video compose module: a FrameLayout root with one ComposeView holder. With a
 * single child, bind needs no labeled block. It looks up the holder once and either throws a
 * NullPointerException naming compose_view_holder or returns the binding. There is no inflate, so
 * callers supply a view tree that has already been built.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileVerticalVideoComposeModuleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeViewHolder;

  private TileVerticalVideoComposeModuleBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView composeViewHolder) {
    this.rootView = rootView;
    this.composeViewHolder = composeViewHolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileVerticalVideoComposeModuleBinding bind(@NonNull View rootView) {
    int id = R.id.compose_view_holder;
    ComposeView composeViewHolder = ViewBindings.findChildViewById(rootView, id);
    if (composeViewHolder == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the root to be a FrameLayout.
    return new TileVerticalVideoComposeModuleBinding((FrameLayout) rootView, composeViewHolder);
  }
}
