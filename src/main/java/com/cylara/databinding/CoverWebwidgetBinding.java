/*
 * Binds the cover web widget layout: a ConstraintLayout root holding a LinearLayout, a WebView, a
 * progress bar and a related-content container. inflate creates the tree and hands its root to
 * bind. bind finds each view by id and throws NullPointerException naming the id of the first one
 * that is missing, so every field of a returned binding is set.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;
import com.cylara.views.RelatedContentContainer;

/**
 * View binding of R.layout.cover_webwidget.
 */
public final class CoverWebwidgetBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final LinearLayout main;
  @NonNull public final WebView webView;
  @NonNull public final ProgressBar progressHeader;
  @NonNull public final RelatedContentContainer relatedContentContainer;

  private CoverWebwidgetBinding(@NonNull ConstraintLayout rootView, LinearLayout main, WebView webView, ProgressBar progressHeader, RelatedContentContainer relatedContentContainer) {
    this.rootView = rootView;
    this.main = main;
    this.webView = webView;
    this.progressHeader = progressHeader;
    this.relatedContentContainer = relatedContentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverWebwidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoverWebwidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout parameters only; attachToParent true adds the root in
    // the next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.cover_webwidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoverWebwidgetBinding bind(@NonNull View rootView) {
    // Checked in the order main, web_view, progress_header, related_content_container; the first
    // missing one stops binding.
    LinearLayout main = rootView.findViewById(R.id.main);
    if (main == null) throw new NullPointerException("Missing required view with ID: main");
    WebView webView = rootView.findViewById(R.id.web_view);
    if (webView == null) throw new NullPointerException("Missing required view with ID: web_view");
    ProgressBar progressHeader = rootView.findViewById(R.id.progress_header);
    if (progressHeader == null) throw new NullPointerException("Missing required view with ID: progress_header");
    RelatedContentContainer relatedContentContainer = rootView.findViewById(R.id.related_content_container);
    if (relatedContentContainer == null) throw new NullPointerException("Missing required view with ID: related_content_container");
    return new CoverWebwidgetBinding((ConstraintLayout) rootView, main, webView, progressHeader, relatedContentContainer);
  }
}
