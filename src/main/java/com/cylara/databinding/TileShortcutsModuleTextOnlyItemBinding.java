/*
 * Binds one tile_shortcuts_module_text_only_item row, which still requires an icon view next to
 * its title under a LinearLayout root. The inflate overloads create the tree and call bind. bind
 * checks both views for null and builds the binding, so neither field is ever null after
 * construction.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;
import com.cylara.image.NBCImageView;

/**
 * View binding of R.layout.tile_shortcuts_module_text_only_item.
 */
public final class TileShortcutsModuleTextOnlyItemBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final NBCImageView itemviewIcon;
  @NonNull public final AppCompatTextView shortcutTitle;

  /**
   * bind is the only caller and has null-checked both views.
   */
  private TileShortcutsModuleTextOnlyItemBinding(@NonNull LinearLayout rootView, NBCImageView itemviewIcon, AppCompatTextView shortcutTitle) {
    this.rootView = rootView;
    this.itemviewIcon = itemviewIcon;
    this.shortcutTitle = shortcutTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileShortcutsModuleTextOnlyItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root gets no parent-derived layout params during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileShortcutsModuleTextOnlyItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned root is this row's layout. When attachToParent
    // is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.tile_shortcuts_module_text_only_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileShortcutsModuleTextOnlyItemBinding bind(@NonNull View rootView) {
    // The itemview_icon lookup is required even in this text-only layout. If it is absent, a
    // NullPointerException naming it is thrown before the title is checked.
    NBCImageView itemviewIcon = rootView.findViewById(R.id.itemview_icon);
    if (itemviewIcon == null) throw new NullPointerException("Missing required view with ID: itemview_icon");
    AppCompatTextView shortcutTitle = rootView.findViewById(R.id.shortcut_title);
    if (shortcutTitle == null) throw new NullPointerException("Missing required view with ID: shortcut_title");
    return new TileShortcutsModuleTextOnlyItemBinding((LinearLayout) rootView, itemviewIcon, shortcutTitle);
  }
}
