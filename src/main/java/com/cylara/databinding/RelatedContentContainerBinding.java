/*
 * Wraps R.layout.related_content_container, a FrameLayout around one RecyclerView,
 * related_content_table. inflate builds the layout and passes the root to bind. bind requires that
 * RecyclerView and throws a NullPointerException naming the id when it is missing.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/**
 * View binding of R.layout.related_content_container.
 */
public final class RelatedContentContainerBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final RecyclerView relatedContentTable;

  private RelatedContentContainerBinding(@NonNull FrameLayout rootView, RecyclerView relatedContentTable) {
    this.rootView = rootView;
    this.relatedContentTable = relatedContentTable;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelatedContentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelatedContentContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the layout's own FrameLayout, which bind casts; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.related_content_container, parent, false);
    if (attachToParent) {
      // Passing true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelatedContentContainerBinding bind(@NonNull View rootView) {
    RecyclerView relatedContentTable = rootView.findViewById(R.id.related_content_table);
    if (relatedContentTable == null) throw new NullPointerException("Missing required view with ID: related_content_table");
    // A root of any other type fails here with ClassCastException.
    return new RelatedContentContainerBinding((FrameLayout) rootView, relatedContentTable);
  }
}
