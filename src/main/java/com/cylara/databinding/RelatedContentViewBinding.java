/*
 * Wraps R.layout.related_content_view, whose root is a RelatedContentItemView. bind looks up
 * related_content_view from that root and keeps the root as well. findViewById checks the view it
 * is called on first, so if the root itself carries that id, both fields refer to the same view.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;
import com.cylara.views.RelatedContentItemView;

/**
 * View binding of R.layout.related_content_view.
 */
public final class RelatedContentViewBinding implements ViewBinding {
  @NonNull private final RelatedContentItemView rootView;
  @NonNull public final RelatedContentItemView relatedContentView;

  private RelatedContentViewBinding(@NonNull RelatedContentItemView rootView, RelatedContentItemView relatedContentView) {
    this.rootView = rootView;
    this.relatedContentView = relatedContentView;
  }

  @Override
  @NonNull
  public RelatedContentItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static RelatedContentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelatedContentViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the layout's own view, which bind casts; the parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.related_content_view, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelatedContentViewBinding bind(@NonNull View rootView) {
    RelatedContentItemView relatedContentView = rootView.findViewById(R.id.related_content_view);
    if (relatedContentView == null) throw new NullPointerException("Missing required view with ID: related_content_view");
    // The cast fails with ClassCastException when the root is not a RelatedContentItemView.
    return new RelatedContentViewBinding((RelatedContentItemView) rootView, relatedContentView);
  }
}
