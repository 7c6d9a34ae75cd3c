/*
 * Binds the snack menu item: a divider, a blinking live indicator and a title under a
 * ConstraintLayout root. inflate builds the layout, optionally adds it to a parent and passes the
 * root to bind. bind resolves the three children by ID in order and throws a NullPointerException
 * naming the first one it cannot find, so a returned binding has every field set.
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
import com.cylara.image.BlinkingImageView;

public final class TileSnackMenuItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so any view type with the divider ID satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final BlinkingImageView liveDot;

  @NonNull
  public final AppCompatTextView titleTextView;

  private TileSnackMenuItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull BlinkingImageView liveDot, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.divider = divider;
    this.liveDot = liveDot;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSnackMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the attach decision rests entirely on the flag below.
    View root = inflater.inflate(R.layout.tile_snack_menu_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileSnackMenuItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // All failures jump past the constructor call to the shared error path. For example, if
    // divider and live_dot resolve but title_text_view does not, id is title_text_view when the
    // break happens.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.live_dot;
      // The live dot must be a BlinkingImageView; another view class under this ID fails the
      // assignment rather than being treated as missing.
      BlinkingImageView liveDot = ViewBindings.findChildViewById(rootView, id);
      if (liveDot == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all three children have been found.
      return new TileSnackMenuItemBinding((ConstraintLayout) rootView, divider, liveDot,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
