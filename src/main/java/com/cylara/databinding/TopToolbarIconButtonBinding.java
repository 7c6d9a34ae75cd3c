/*
 * Binds a toolbar button layout whose root view is the ImageButton itself. bind looks up no
 * children: it casts the given view and stores the same object as both root and button.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class TopToolbarIconButtonBinding implements ViewBinding {
  @NonNull
  private final ImageButton rootView;

  @NonNull
  public final ImageButton button;

  private TopToolbarIconButtonBinding(@NonNull ImageButton rootView,
      @NonNull ImageButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public ImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static TopToolbarIconButtonBinding bind(@NonNull View rootView) {
    // Gives a null root a NullPointerException that names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageButton button = (ImageButton) rootView;

    // rootView and button refer to the same instance, so changes made through either field affect
    // the one view.
    return new TopToolbarIconButtonBinding((ImageButton) rootView, button);
  }
}
