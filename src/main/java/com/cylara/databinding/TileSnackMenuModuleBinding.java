/*
 * Binds tile_snack_menu_module: a header container frame, a secondary module header and a
 * RecyclerView of subitems under a LinearLayout root. inflate creates the tree and calls bind.
 * bind resolves the three views in order, wrapping the header view in its own ModuleHeaderBinding,
 * and then builds the binding. Any missing ID throws NullPointerException, so every field of a
 * built binding is non-null.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/**
 * View binding of R.layout.tile_snack_menu_module.
 */
public final class TileSnackMenuModuleBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final FrameLayout tileHorizontalHeaderContainer;
  @NonNull public final ModuleHeaderBinding headerSecondary;
  @NonNull public final RecyclerView subitems;

  private TileSnackMenuModuleBinding(@NonNull LinearLayout rootView, FrameLayout tileHorizontalHeaderContainer, ModuleHeaderBinding headerSecondary, RecyclerView subitems) {
    this.rootView = rootView;
    this.tileHorizontalHeaderContainer = tileHorizontalHeaderContainer;
    this.headerSecondary = headerSecondary;
    this.subitems = subitems;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSnackMenuModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileSnackMenuModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent only for layout params. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.tile_snack_menu_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileSnackMenuModuleBinding bind(@NonNull View rootView) {
    // Lookups run container, header, list. The first missing ID throws, and later views are not
    // searched.
    FrameLayout tileHorizontalHeaderContainer = rootView.findViewById(R.id.tile_horizontal_header_container);
    if (tileHorizontalHeaderContainer == null) throw new NullPointerException("Missing required view with ID: tile_horizontal_header_container");
    View headerSecondaryView = rootView.findViewById(R.id.header_secondary);
    if (headerSecondaryView == null) throw new NullPointerException("Missing required view with ID: header_secondary");
    // The header view is bound before subitems is checked. So a header layout problem surfaces
    // from ModuleHeaderBinding.bind even when the list is also missing.
    ModuleHeaderBinding headerSecondary = ModuleHeaderBinding.bind(headerSecondaryView);
    // The result is assigned as a RecyclerView, so a view of another class with this ID throws
    // ClassCastException here.
    RecyclerView subitems = rootView.findViewById(R.id.subitems);
    if (subitems == null) throw new NullPointerException("Missing required view with ID: subitems");
    return new TileSnackMenuModuleBinding((LinearLayout) rootView, tileHorizontalHeaderContainer, headerSecondary, subitems);
  }
}
