/*
 * Binds a horizontal list module under a LinearLayout root: a header container, two included
 * headers, a RecyclerView of sub-items and an accessibility overlay view. bind looks the views up
 * in field order. Each included header is wrapped at once in its own ModuleHeaderBinding, using
 * the found view as that binding's root. Both inflate overloads end in bind, and the result holds
 * only final references.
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
 * View binding of R.layout.tile_horizontal_list_module.
 */
public final class TileHorizontalListModuleBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final FrameLayout tileHorizontalHeaderContainer;
  /**
   * Header and headerSecondary are separate ModuleHeaderBinding instances over two distinct
   * included views, so each must be updated on its own.
   */
  @NonNull public final ModuleHeaderBinding header;
  @NonNull public final ModuleHeaderBinding headerSecondary;
  @NonNull public final RecyclerView subitems;
  /**
   * Kept as a plain View because bind only requires that it exists under this ID.
   */
  @NonNull public final View horizontalListModuleAccessibilityOverlay;

  private TileHorizontalListModuleBinding(@NonNull LinearLayout rootView, FrameLayout tileHorizontalHeaderContainer, ModuleHeaderBinding header, ModuleHeaderBinding headerSecondary, RecyclerView subitems, View horizontalListModuleAccessibilityOverlay) {
    this.rootView = rootView;
    this.tileHorizontalHeaderContainer = tileHorizontalHeaderContainer;
    this.header = header;
    this.headerSecondary = headerSecondary;
    this.subitems = subitems;
    this.horizontalListModuleAccessibilityOverlay = horizontalListModuleAccessibilityOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileHorizontalListModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileHorizontalListModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation; attaching happens at addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.tile_horizontal_list_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileHorizontalListModuleBinding bind(@NonNull View rootView) {
    FrameLayout tileHorizontalHeaderContainer = rootView.findViewById(R.id.tile_horizontal_header_container);
    if (tileHorizontalHeaderContainer == null) throw new NullPointerException("Missing required view with ID: tile_horizontal_header_container");
    // The header include is looked up as a plain View and then passed to ModuleHeaderBinding.bind,
    // so its type is checked by that binding, not here.
    View headerView = rootView.findViewById(R.id.header);
    if (headerView == null) throw new NullPointerException("Missing required view with ID: header");
    // The nested bind runs before header_secondary is looked up, so any exception it throws
    // surfaces before the remaining top-level checks.
    ModuleHeaderBinding header = ModuleHeaderBinding.bind(headerView);
    View headerSecondaryView = rootView.findViewById(R.id.header_secondary);
    if (headerSecondaryView == null) throw new NullPointerException("Missing required view with ID: header_secondary");
    ModuleHeaderBinding headerSecondary = ModuleHeaderBinding.bind(headerSecondaryView);
    RecyclerView subitems = rootView.findViewById(R.id.subitems);
    if (subitems == null) throw new NullPointerException("Missing required view with ID: subitems");
    View horizontalListModuleAccessibilityOverlay = rootView.findViewById(R.id.horizontal_list_module_accessibility_overlay);
    if (horizontalListModuleAccessibilityOverlay == null) throw new NullPointerException("Missing required view with ID: horizontal_list_module_accessibility_overlay");
    // The root cast requires a LinearLayout; this binding is also nested by another layout, whose
    // include must therefore have a LinearLayout root.
    return new TileHorizontalListModuleBinding((LinearLayout) rootView, tileHorizontalHeaderContainer, header, headerSecondary, subitems, horizontalListModuleAccessibilityOverlay);
  }
}
