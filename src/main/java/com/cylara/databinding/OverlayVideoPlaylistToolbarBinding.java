/*
 * Binds the toolbar box of the playlist overlay by looking up the cast button, the toolbar, its
 * title and the search control under a ConstraintLayout root. search_discover is bound as a nested
 * SearchDiscoverBinding. Only bind is offered, so the box is bound from a view that already
 * exists, as OverlayVideoPlaylistBinding.bind does with videos_toolbar.
 */
package com.cylara.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;

import com.cylara.R;

/**
 * Binds the toolbar box of R.layout.overlay_video_playlist (R.id.videos_toolbar): the toolbar with
 * its title and search button, and the cast button.
 */
public final class OverlayVideoPlaylistToolbarBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final MediaRouteButton castButton;
  @NonNull public final Toolbar toolbar;
  @NonNull public final TextView title;
  @NonNull public final SearchDiscoverBinding searchDiscover;

  private OverlayVideoPlaylistToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull MediaRouteButton castButton,
      @NonNull Toolbar toolbar, @NonNull TextView title, @NonNull SearchDiscoverBinding searchDiscover) {
    this.rootView = rootView;
    this.castButton = castButton;
    this.toolbar = toolbar;
    this.title = title;
    this.searchDiscover = searchDiscover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayVideoPlaylistToolbarBinding bind(@NonNull View rootView) {
    // The root is cast to ConstraintLayout first. The search_discover view must then pass
    // SearchDiscoverBinding.bind, which needs a FrameLayout root holding a search_button.
    return new OverlayVideoPlaylistToolbarBinding((ConstraintLayout) rootView,
        rootView.findViewById(R.id.cast_button), rootView.findViewById(R.id.toolbar),
        rootView.findViewById(R.id.title), SearchDiscoverBinding.bind(rootView.findViewById(R.id.search_discover)));
  }
}
