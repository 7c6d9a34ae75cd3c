/*
 * Binds a toolbar layout holding a logo, a feed-tier label and a search button under a
 * LinearLayout root. It has no inflate method, so callers bind a view inflated elsewhere. bind
 * throws NullPointerException naming the first id it cannot find.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout None (written by hand, as the generated binding would be). */
public final class CustomToolbarFrontsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView feedTier;

  @NonNull
  public final ImageButton search;

  private CustomToolbarFrontsBinding(@NonNull LinearLayout rootView, @NonNull ImageView logo, @NonNull TextView feedTier, @NonNull ImageButton search) {
    this.rootView = rootView;
    this.logo = logo;
    this.feedTier = feedTier;
    this.search = search;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToolbarFrontsBinding bind(@NonNull View rootView) {
    ImageView logo = rootView.findViewById(R.id.logo);
    if (logo == null) {
      throw new NullPointerException("Missing required view with ID: logo");
    }
    TextView feedTier = rootView.findViewById(R.id.feed_tier);
    if (feedTier == null) {
      throw new NullPointerException("Missing required view with ID: feed_tier");
    }
    // The field is named search but the view id is search_button, and the error message uses the
    // id.
    ImageButton search = rootView.findViewById(R.id.search_button);
    if (search == null) {
      throw new NullPointerException("Missing required view with ID: search_button");
    }
    // The root must be a LinearLayout, or this cast throws ClassCastException after the three
    // lookups have passed.
    return new CustomToolbarFrontsBinding((LinearLayout) rootView, logo, feedTier, search);
  }
}
