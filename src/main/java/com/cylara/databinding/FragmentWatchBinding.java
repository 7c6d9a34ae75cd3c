/*
 * Binds the fragment_watch layout: a FrameLayout root with an included header section and two
 * ViewPagers. The header is found by its include id and wrapped in a FragmentHeaderBinding, so its
 * text view is reached as header.itemviewText. inflate builds the tree and hands the root to bind,
 * which fails on the first missing id.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.cylara.R;

/** View binding of layout fragment_watch (written by hand, as the generated binding would be). */
public final class FragmentWatchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Nested binding for the view with id fragment_header. FragmentHeaderBinding.bind requires that
   * view to be a LinearLayout containing itemview_text.
   */
  @NonNull
  public final FragmentHeaderBinding header;

  @NonNull
  public final ViewPager playlistsPager;

  @NonNull
  public final ViewPager videoLists;

  private FragmentWatchBinding(@NonNull FrameLayout rootView, @NonNull FragmentHeaderBinding header, @NonNull ViewPager playlistsPager, @NonNull ViewPager videoLists) {
    this.rootView = rootView;
    this.header = header;
    this.playlistsPager = playlistsPager;
    this.videoLists = videoLists;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWatchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned root is the layout's own FrameLayout; attachment
    // is done explicitly below when requested.
    View root = inflater.inflate(R.layout.fragment_watch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWatchBinding bind(@NonNull View rootView) {
    View headerView = rootView.findViewById(R.id.fragment_header);
    if (headerView == null) {
      throw new NullPointerException("Missing required view with ID: fragment_header");
    }
    // The nested bind runs before the pagers are looked up. A header without itemview_text
    // therefore fails here even if both pagers exist.
    FragmentHeaderBinding header = FragmentHeaderBinding.bind(headerView);
    ViewPager playlistsPager = rootView.findViewById(R.id.playlists_pager);
    if (playlistsPager == null) {
      throw new NullPointerException("Missing required view with ID: playlists_pager");
    }
    ViewPager videoLists = rootView.findViewById(R.id.video_lists);
    if (videoLists == null) {
      throw new NullPointerException("Missing required view with ID: video_lists");
    }
    // Throws ClassCastException if the view given to bind is not a FrameLayout.
    return new FragmentWatchBinding((FrameLayout) rootView, header, playlistsPager, videoLists);
  }
}
