/*
 * Binds the search control that the playlist toolbar finds at search_discover: a FrameLayout root
 * holding the ImageButton search_button, which is exposed here as button. Only bind exists, so the
 * control is always bound from a view inflated elsewhere.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout None (written by hand, as the generated binding would be). */
public final class SearchDiscoverBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton button;

  private SearchDiscoverBinding(@NonNull FrameLayout rootView, @NonNull ImageButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchDiscoverBinding bind(@NonNull View rootView) {
    // A missing search_button throws a NullPointerException, which propagates out of
    // OverlayVideoPlaylistToolbarBinding.bind when that method is the caller.
    ImageButton button = rootView.findViewById(R.id.search_button);
    if (button == null) {
      throw new NullPointerException("Missing required view with ID: search_button");
    }
    return new SearchDiscoverBinding((FrameLayout) rootView, button);
  }
}
