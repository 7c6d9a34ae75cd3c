/*
 * Wraps the offline_layout_light root, a LinearLayout, together with its error text view. inflate
 * builds the tree and passes the root to bind.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cylara.R;

/**
 * Binds R.layout.offline_layout_light, the light "no connection" screen with its message.
 */
public final class OfflineLayoutLightBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final TextView errorTextView;

  private OfflineLayoutLightBinding(@NonNull LinearLayout rootView, @NonNull TextView errorTextView) {
    this.rootView = rootView;
    this.errorTextView = errorTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineLayoutLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching, so the return value is the layout's own LinearLayout.
    // Attachment, when requested, goes through addView.
    View root = inflater.inflate(R.layout.offline_layout_light, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineLayoutLightBinding bind(@NonNull View rootView) {
    // The root cast throws ClassCastException when the view is not a LinearLayout.
    return new OfflineLayoutLightBinding((LinearLayout) rootView, rootView.findViewById(R.id.error_text_view));
  }
}
