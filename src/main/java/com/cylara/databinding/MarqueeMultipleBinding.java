/*
 * Gives typed access to marquee_multiple, a ConstraintLayout with a gallery ViewPager, a TabLayout
 * held as pageDots, and an included close button. bind resolves the pager, the dots and the close
 * view in that order, throwing on the first missing id. It then wraps the close view in a
 * MarqueeCloseBinding. inflate produces the tree and calls bind, so both entry points end in the
 * same checks.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.cylara.R;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of R.layout.marquee_multiple.
 */
public final class MarqueeMultipleBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final ViewPager itemviewGalleryPager;
  /**
   * No link between this TabLayout and itemviewGalleryPager is made in this binding.
   */
  @NonNull public final TabLayout pageDots;
  @NonNull public final MarqueeCloseBinding close;

  private MarqueeMultipleBinding(@NonNull ConstraintLayout rootView, ViewPager itemviewGalleryPager, TabLayout pageDots, MarqueeCloseBinding close) {
    this.rootView = rootView;
    this.itemviewGalleryPager = itemviewGalleryPager;
    this.pageDots = pageDots;
    this.close = close;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeMultipleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarqueeMultipleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.marquee_multiple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarqueeMultipleBinding bind(@NonNull View rootView) {
    ViewPager itemviewGalleryPager = rootView.findViewById(R.id.itemview_gallery_pager);
    if (itemviewGalleryPager == null) throw new NullPointerException("Missing required view with ID: itemview_gallery_pager");
    TabLayout pageDots = rootView.findViewById(R.id.page_dots);
    if (pageDots == null) throw new NullPointerException("Missing required view with ID: page_dots");
    View closeView = rootView.findViewById(R.id.close);
    if (closeView == null) throw new NullPointerException("Missing required view with ID: close");
    // MarqueeCloseBinding.bind casts the close view to ImageView, so a close view of another type
    // throws ClassCastException here.
    MarqueeCloseBinding close = MarqueeCloseBinding.bind(closeView);
    return new MarqueeMultipleBinding((ConstraintLayout) rootView, itemviewGalleryPager, pageDots, close);
  }
}
