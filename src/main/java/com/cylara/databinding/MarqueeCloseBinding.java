/*
 * Binds marquee_close, a layout whose root is a single ImageView, so the binding carries only that
 * root. MarqueeSingleBinding and MarqueeMultipleBinding call bind on their view with id close, so
 * that view must itself be an ImageView.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/**
 * View binding of R.layout.marquee_close.
 */
public final class MarqueeCloseBinding implements ViewBinding {
  @NonNull private final ImageView rootView;


  private MarqueeCloseBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;

  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeCloseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarqueeCloseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.marquee_close, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarqueeCloseBinding bind(@NonNull View rootView) {

    // There is no child lookup: the cast alone checks the view and throws ClassCastException for
    // any other type.
    return new MarqueeCloseBinding((ImageView) rootView);
  }
}
