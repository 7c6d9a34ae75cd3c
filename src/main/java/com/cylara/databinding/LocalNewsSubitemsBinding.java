/*
 * Wraps a view that contains the subitems RecyclerView. The root is kept untyped, so any view type
 * can be passed to bind.
 */
package com.cylara.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of the local news headline list (subitems) inside tile_local_news_module. */
public final class LocalNewsSubitemsBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final RecyclerView subitems;

  private LocalNewsSubitemsBinding(@NonNull View rootView, @NonNull RecyclerView subitems) {
    this.rootView = rootView;
    this.subitems = subitems;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LocalNewsSubitemsBinding bind(@NonNull View rootView) {
    // The subitems lookup is delegated to TileLocalNewsModuleBinding.required with the root and
    // R.id.subitems. No cast is applied to the root.
    return new LocalNewsSubitemsBinding(rootView, TileLocalNewsModuleBinding.required(rootView, R.id.subitems));
  }
}
