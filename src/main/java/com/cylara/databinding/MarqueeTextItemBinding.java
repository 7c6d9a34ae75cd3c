/*
 * Binds marquee_text_item, a LinearLayout wrapping one AppCompatTextView. It is used on its own or
 * as the nested binding inside MarqueeSingleBinding.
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

/**
 * View binding of R.layout.marquee_text_item.
 */
public final class MarqueeTextItemBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  /**
   * FragmentHeaderBinding and ModuleHeaderBinding also use the id itemview_text, but here it is
   * typed AppCompatTextView. A plain TextView under this id would make the assignment in bind
   * throw ClassCastException.
   */
  @NonNull public final AppCompatTextView itemviewText;

  private MarqueeTextItemBinding(@NonNull LinearLayout rootView, AppCompatTextView itemviewText) {
    this.rootView = rootView;
    this.itemviewText = itemviewText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarqueeTextItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for LayoutParams only. The explicit addView keeps the returned root the
    // LinearLayout.
    View root = inflater.inflate(R.layout.marquee_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarqueeTextItemBinding bind(@NonNull View rootView) {
    AppCompatTextView itemviewText = rootView.findViewById(R.id.itemview_text);
    if (itemviewText == null) throw new NullPointerException("Missing required view with ID: itemview_text");
    // Throws ClassCastException if the root is not a LinearLayout.
    return new MarqueeTextItemBinding((LinearLayout) rootView, itemviewText);
  }
}
