/*
 * Binds one video item of the videos module. inflate builds R.layout.tile_videos_module_item, and
 * bind looks up by ID the title and published text views, the icon image and the eyebrow view. If
 * any of the four is missing, binding stops with a NullPointerException naming that ID. So every
 * constructed binding has all four fields set.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;
import com.cylara.image.NBCImageView;
import com.cylara.views.EyebrowView;

/**
 * View binding of R.layout.tile_videos_module_item.
 */
public final class TileVideosModuleItemBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final AppCompatTextView videoTitle;
  @NonNull public final AppCompatTextView itemPublished;
  @NonNull public final NBCImageView itemviewIcon;
  @NonNull public final EyebrowView eyebrowView;

  private TileVideosModuleItemBinding(@NonNull LinearLayout rootView, AppCompatTextView videoTitle, AppCompatTextView itemPublished, NBCImageView itemviewIcon, EyebrowView eyebrowView) {
    this.rootView = rootView;
    this.videoTitle = videoTitle;
    this.itemPublished = itemPublished;
    this.itemviewIcon = itemviewIcon;
    this.eyebrowView = eyebrowView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileVideosModuleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileVideosModuleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root the parent's layout params while the
    // inflater still returns the root itself. addView then attaches it when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.tile_videos_module_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileVideosModuleItemBinding bind(@NonNull View rootView) {
    // Lookups run in field order, so a layout missing several views reports video_title first. A
    // view of another class under one of these IDs fails the assignment with ClassCastException.
    AppCompatTextView videoTitle = rootView.findViewById(R.id.video_title);
    if (videoTitle == null) throw new NullPointerException("Missing required view with ID: video_title");
    AppCompatTextView itemPublished = rootView.findViewById(R.id.item_published);
    if (itemPublished == null) throw new NullPointerException("Missing required view with ID: item_published");
    NBCImageView itemviewIcon = rootView.findViewById(R.id.itemview_icon);
    if (itemviewIcon == null) throw new NullPointerException("Missing required view with ID: itemview_icon");
    EyebrowView eyebrowView = rootView.findViewById(R.id.eyebrow_view);
    if (eyebrowView == null) throw new NullPointerException("Missing required view with ID: eyebrow_view");
    // The root must be a LinearLayout or this cast throws.
    return new TileVideosModuleItemBinding((LinearLayout) rootView, videoTitle, itemPublished, itemviewIcon, eyebrowView);
  }
}
