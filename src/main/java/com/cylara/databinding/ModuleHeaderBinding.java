/*
 * Gives typed access to module_header: a ConstraintLayout with a text label, a logo image, and an
 * included decoration section wrapped in a ModuleHeaderDecorationBinding. bind checks
 * itemview_text, logo and decoration in that order and throws on the first missing id. It then
 * lets the nested binding check its own primary_line. Both inflate overloads end in bind.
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
 * View binding of R.layout.module_header.
 */
public final class ModuleHeaderBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final AppCompatTextView itemviewText;
  @NonNull public final NBCImageView logo;
  /**
   * Nested binding; the decoration's line view is reached as decoration.primaryLine.
   */
  @NonNull public final ModuleHeaderDecorationBinding decoration;

  private ModuleHeaderBinding(@NonNull ConstraintLayout rootView, AppCompatTextView itemviewText, NBCImageView logo, ModuleHeaderDecorationBinding decoration) {
    this.rootView = rootView;
    this.itemviewText = itemviewText;
    this.logo = logo;
    this.decoration = decoration;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModuleHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModuleHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.module_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModuleHeaderBinding bind(@NonNull View rootView) {
    AppCompatTextView itemviewText = rootView.findViewById(R.id.itemview_text);
    if (itemviewText == null) throw new NullPointerException("Missing required view with ID: itemview_text");
    NBCImageView logo = rootView.findViewById(R.id.logo);
    if (logo == null) throw new NullPointerException("Missing required view with ID: logo");
    // The decoration include is first located as a View, so a missing include is reported by its
    // id. Only then does ModuleHeaderDecorationBinding.bind cast it to LinearLayout and look for
    // primary_line.
    View decorationView = rootView.findViewById(R.id.decoration);
    if (decorationView == null) throw new NullPointerException("Missing required view with ID: decoration");
    ModuleHeaderDecorationBinding decoration = ModuleHeaderDecorationBinding.bind(decorationView);
    return new ModuleHeaderBinding((ConstraintLayout) rootView, itemviewText, logo, decoration);
  }
}
