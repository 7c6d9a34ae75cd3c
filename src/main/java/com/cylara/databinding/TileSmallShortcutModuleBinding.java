/*
 * Binds tile_small_shortcut_module, exposing its included child as a
 * TileHorizontalListModuleBinding. inflate builds the tree and calls bind. bind finds the view
 * with ID tile_header_module, binds it as a horizontal list module and casts the root to
 * LinearLayout.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/**
 * View binding of R.layout.tile_small_shortcut_module.
 */
public final class TileSmallShortcutModuleBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final TileHorizontalListModuleBinding tileHeaderModule;

  private TileSmallShortcutModuleBinding(@NonNull LinearLayout rootView, TileHorizontalListModuleBinding tileHeaderModule) {
    this.rootView = rootView;
    this.tileHeaderModule = tileHeaderModule;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileSmallShortcutModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileSmallShortcutModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. It must be non-null when attachToParent is true, because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.tile_small_shortcut_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileSmallShortcutModuleBinding bind(@NonNull View rootView) {
    // The included view is found by ID tile_header_module, yet bound with
    // TileHorizontalListModuleBinding. That nested bind applies its own checks and may throw for
    // views missing inside it.
    View tileHeaderModuleView = rootView.findViewById(R.id.tile_header_module);
    if (tileHeaderModuleView == null) throw new NullPointerException("Missing required view with ID: tile_header_module");
    TileHorizontalListModuleBinding tileHeaderModule = TileHorizontalListModuleBinding.bind(tileHeaderModuleView);
    return new TileSmallShortcutModuleBinding((LinearLayout) rootView, tileHeaderModule);
  }
}
