/*
 * Holds the views of an inflated tile_local_news_module tree, resolved once in the constructor.
 * inflate creates the tree, bind casts its root, and the constructor fetches the header binding
 * and four further views through required. A missing ID throws a NullPointerException that names
 * the resource, so no field of a built binding is null.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;
import com.cylara.image.NBCImageView;

/** View binding of layout tile_local_news_module (written by hand, as the generated binding would be). */
public final class TileLocalNewsModuleBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final ModuleHeaderBinding header;
  @NonNull public final NBCImageView ivLocalNewsPositiveLogo;
  @NonNull public final ImageView ivFallbackPeacockLogo;
  @NonNull public final TextView tvFallbackSubHeaderLabel;
  @NonNull public final LinearLayout localWeatherModule;

  private TileLocalNewsModuleBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    this.header = ModuleHeaderBinding.bind(required(rootView, R.id.header));
    this.ivLocalNewsPositiveLogo = required(rootView, R.id.iv_local_news_positive_logo);
    this.ivFallbackPeacockLogo = required(rootView, R.id.iv_fallback_peacock_logo);
    this.tvFallbackSubHeaderLabel = required(rootView, R.id.tv_fallback_sub_header_label);
    this.localWeatherModule = required(rootView, R.id.local_weather_module);
  }

  /**
   * Unlike the private helper in the fomo binding, this one is package-visible. Its return type
   * comes from the assignment target, so a view of the wrong class fails with ClassCastException
   * in the caller. getResourceName supplies the readable ID in the message.
   */
  @NonNull
  static <T extends View> T required(@NonNull View parent, int id) {
    T view = parent.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + parent.getResources().getResourceName(id));
    }
    return view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLocalNewsModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even though attachToRoot is false. It must be non-null when
    // attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.tile_local_news_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileLocalNewsModuleBinding bind(@NonNull View rootView) {
    return new TileLocalNewsModuleBinding((ConstraintLayout) rootView);
  }
}
