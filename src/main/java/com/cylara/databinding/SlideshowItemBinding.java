/*
 * Wraps R.layout.slideshow_item, a ConstraintLayout holding the slideshow image, a header row and
 * an expand button. inflate builds the layout and hands the root to bind. bind looks up the three
 * children in that order, throws a NullPointerException naming the first missing id, and only then
 * casts the root and builds the binding.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout slideshow_item (written by hand, as the generated binding would be). */
public final class SlideshowItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView slideshowImageView;

  @NonNull
  public final LinearLayout slideshowHeader;

  @NonNull
  public final ImageButton expandButton;

  private SlideshowItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView slideshowImageView, @NonNull LinearLayout slideshowHeader, @NonNull ImageButton expandButton) {
    this.rootView = rootView;
    this.slideshowImageView = slideshowImageView;
    this.slideshowHeader = slideshowHeader;
    this.expandButton = expandButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlideshowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlideshowItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the item's own ConstraintLayout rather than the
    // parent; the parent only supplies layout params.
    View root = inflater.inflate(R.layout.slideshow_item, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlideshowItemBinding bind(@NonNull View rootView) {
    // findViewById casts to the declared type at assignment, so a view of another type under this
    // id fails with ClassCastException.
    ImageView slideshowImageView = rootView.findViewById(R.id.slideshow_image_view);
    if (slideshowImageView == null) {
      throw new NullPointerException("Missing required view with ID: slideshow_image_view");
    }
    LinearLayout slideshowHeader = rootView.findViewById(R.id.slideshow_header);
    if (slideshowHeader == null) {
      throw new NullPointerException("Missing required view with ID: slideshow_header");
    }
    ImageButton expandButton = rootView.findViewById(R.id.expand_button);
    if (expandButton == null) {
      throw new NullPointerException("Missing required view with ID: expand_button");
    }
    // A root that is not a ConstraintLayout fails here with ClassCastException.
    return new SlideshowItemBinding((ConstraintLayout) rootView, slideshowImageView, slideshowHeader, expandButton);
  }
}
