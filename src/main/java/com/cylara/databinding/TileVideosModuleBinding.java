/*
 * Binds the videos module tile, whose LinearLayout root wraps a horizontal-list module. bind looks
 * up tile_horizontal_list, binds it with that module's binding and keeps both, so the list's views
 * are reached through tileHorizontalList.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/**
 * View binding of R.layout.tile_videos_module.
 */
public final class TileVideosModuleBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final TileHorizontalListModuleBinding tileHorizontalList;

  private TileVideosModuleBinding(@NonNull LinearLayout rootView, TileHorizontalListModuleBinding tileHorizontalList) {
    this.rootView = rootView;
    this.tileHorizontalList = tileHorizontalList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileVideosModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileVideosModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. addView attaches the root afterwards, so bind
    // still receives the inflated root rather than the parent. attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.tile_videos_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileVideosModuleBinding bind(@NonNull View rootView) {
    View tileHorizontalListView = rootView.findViewById(R.id.tile_horizontal_list);
    // A layout lacking the ID stops binding here, before any caller can reach a null list.
    if (tileHorizontalListView == null) throw new NullPointerException("Missing required view with ID: tile_horizontal_list");
    TileHorizontalListModuleBinding tileHorizontalList = TileHorizontalListModuleBinding.bind(tileHorizontalListView);
    return new TileVideosModuleBinding((LinearLayout) rootView, tileHorizontalList);
  }
}
