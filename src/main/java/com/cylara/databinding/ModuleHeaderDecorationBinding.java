/*
 * Binds module_header_decoration, a LinearLayout with one child view named primary_line.
 * ModuleHeaderBinding uses it for its decoration include.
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
 * View binding of R.layout.module_header_decoration.
 */
public final class ModuleHeaderDecorationBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  /**
   * Typed as a plain View, so any widget carrying the primary_line id passes the lookup without a
   * cast error.
   */
  @NonNull public final View primaryLine;

  private ModuleHeaderDecorationBinding(@NonNull LinearLayout rootView, View primaryLine) {
    this.rootView = rootView;
    this.primaryLine = primaryLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModuleHeaderDecorationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout_ attributes on the root LinearLayout are not applied and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModuleHeaderDecorationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.module_header_decoration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModuleHeaderDecorationBinding bind(@NonNull View rootView) {
    View primaryLine = rootView.findViewById(R.id.primary_line);
    if (primaryLine == null) throw new NullPointerException("Missing required view with ID: primary_line");
    // The root cast throws ClassCastException for anything but a LinearLayout, including when the
    // decoration include in module_header is a different type.
    return new ModuleHeaderDecorationBinding((LinearLayout) rootView, primaryLine);
  }
}
