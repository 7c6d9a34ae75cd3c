/*
 * Binds marquee_single, a ConstraintLayout with one included text item and one included close
 * button, each exposed as its own nested binding rather than a raw view. bind finds both include
 * ids, then lets MarqueeTextItemBinding and MarqueeCloseBinding check their contents.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/**
 * View binding of R.layout.marquee_single.
 */
public final class MarqueeSingleBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  /**
   * The text is reached through marqueeTextItem.itemviewText.
   */
  @NonNull public final MarqueeTextItemBinding marqueeTextItem;
  @NonNull public final MarqueeCloseBinding close;

  private MarqueeSingleBinding(@NonNull ConstraintLayout rootView, MarqueeTextItemBinding marqueeTextItem, MarqueeCloseBinding close) {
    this.rootView = rootView;
    this.marqueeTextItem = marqueeTextItem;
    this.close = close;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarqueeSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.marquee_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarqueeSingleBinding bind(@NonNull View rootView) {
    View marqueeTextItemView = rootView.findViewById(R.id.marquee_text_item);
    if (marqueeTextItemView == null) throw new NullPointerException("Missing required view with ID: marquee_text_item");
    // The text item is bound before close is looked up. A text item lacking itemview_text
    // therefore fails first, even when close is missing too.
    MarqueeTextItemBinding marqueeTextItem = MarqueeTextItemBinding.bind(marqueeTextItemView);
    View closeView = rootView.findViewById(R.id.close);
    if (closeView == null) throw new NullPointerException("Missing required view with ID: close");
    MarqueeCloseBinding close = MarqueeCloseBinding.bind(closeView);
    // The root cast throws ClassCastException unless the view passed to bind is a
    // ConstraintLayout.
    return new MarqueeSingleBinding((ConstraintLayout) rootView, marqueeTextItem, close);
  }
}
