/*
 * Gives typed access to the slideshow screen's views: a ViewPager under a FrameLayout root, a
 * toolbar container with its toolbar, a progress text and a share button. inflate creates the tree
 * from the slideshow layout and passes its root to bind. bind looks each view up by id in a fixed
 * order and throws NullPointerException naming the first missing id, so a built binding never
 * holds a null field.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.cylara.R;

/** View binding of layout activity_slideshow (written by hand, as the generated binding would be). */
public final class ActivitySlideshowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager slideshowViewPager;

  @NonNull
  public final LinearLayout toolbarContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView slideshowProgress;

  @NonNull
  public final ImageButton share;

  private ActivitySlideshowBinding(@NonNull FrameLayout rootView, @NonNull ViewPager slideshowViewPager, @NonNull LinearLayout toolbarContainer, @NonNull Toolbar toolbar, @NonNull TextView slideshowProgress, @NonNull ImageButton share) {
    this.rootView = rootView;
    this.slideshowViewPager = slideshowViewPager;
    this.toolbarContainer = toolbarContainer;
    this.toolbar = toolbar;
    this.slideshowProgress = slideshowProgress;
    this.share = share;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySlideshowBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree; the caller adds getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySlideshowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here; adding to it happens in the next
    // step, so the root is attached at most once.
    View root = inflater.inflate(R.layout.activity_slideshow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySlideshowBinding bind(@NonNull View rootView) {
    // findViewById searches the whole tree, so these views may sit at any depth, not just as
    // direct children of the root.
    ViewPager slideshowViewPager = rootView.findViewById(R.id.slideshow_view_pager);
    if (slideshowViewPager == null) {
      throw new NullPointerException("Missing required view with ID: slideshow_view_pager");
    }
    LinearLayout toolbarContainer = rootView.findViewById(R.id.toolbar_container);
    if (toolbarContainer == null) {
      throw new NullPointerException("Missing required view with ID: toolbar_container");
    }
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: toolbar");
    }
    TextView slideshowProgress = rootView.findViewById(R.id.slideshow_progress);
    if (slideshowProgress == null) {
      throw new NullPointerException("Missing required view with ID: slideshow_progress");
    }
    ImageButton share = rootView.findViewById(R.id.share);
    if (share == null) {
      throw new NullPointerException("Missing required view with ID: share");
    }
    // The cast requires the root to be a FrameLayout; any other root type fails here with
    // ClassCastException after all five lookups have passed.
    return new ActivitySlideshowBinding((FrameLayout) rootView, slideshowViewPager, toolbarContainer, toolbar, slideshowProgress, share);
  }
}
