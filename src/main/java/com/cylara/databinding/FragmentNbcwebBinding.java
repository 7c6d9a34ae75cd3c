/*
 * Gives typed access to the views of the fragment_nbcweb layout: a toolbar row with logo, title,
 * search and share controls, a progress bar, a SwipeRefreshLayout and a WebView. Callers either
 * inflate the layout, which then calls bind on the new root, or bind a view inflated elsewhere.
 * bind resolves every required child before it constructs anything, so an instance either has all
 * its references set or is never created. The search area is wrapped by a nested
 * SearchDiscoverBinding rather than held as one view.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;
import com.cylara.views.MainAppBarToolbar;

/** View binding of layout fragment_nbcweb (written by hand, as the generated binding would be). */
public final class FragmentNbcwebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout toolbarContainer;

  @NonNull
  public final MainAppBarToolbar toolbar;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView title;

  /**
   * This is a binding of the included search area rather than a single view, and its own children
   * are reached through this object.
   */
  @NonNull
  public final SearchDiscoverBinding searchDiscover;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout refresher;

  @NonNull
  public final WebView webview;

  private FragmentNbcwebBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout toolbarContainer, @NonNull MainAppBarToolbar toolbar, @NonNull ImageView logo, @NonNull TextView title, @NonNull SearchDiscoverBinding searchDiscover, @NonNull ImageButton share, @NonNull ProgressBar progressBar, @NonNull SwipeRefreshLayout refresher, @NonNull WebView webview) {
    this.rootView = rootView;
    this.toolbarContainer = toolbarContainer;
    this.toolbar = toolbar;
    this.logo = logo;
    this.title = title;
    this.searchDiscover = searchDiscover;
    this.share = share;
    this.progressBar = progressBar;
    this.refresher = refresher;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNbcwebBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the inflater no parent to build LayoutParams from, so layout_ attributes
    // on the layout's root element are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNbcwebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false in every case, so parent is used only to generate
    // LayoutParams. Attaching, when asked, is done by the explicit addView below. This keeps the
    // returned root the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.fragment_nbcweb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNbcwebBinding bind(@NonNull View rootView) {
    // Children are looked up in this sequence, and the first missing id aborts with a
    // NullPointerException carrying that id, so no partly filled binding is ever built.
    // findViewById searches the root and all its descendants and returns the first match when an
    // id repeats.
    LinearLayout toolbarContainer = rootView.findViewById(R.id.toolbar_container);
    if (toolbarContainer == null) {
      throw new NullPointerException("Missing required view with ID: toolbar_container");
    }
    MainAppBarToolbar toolbar = rootView.findViewById(R.id.toolbar);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: toolbar");
    }
    ImageView logo = rootView.findViewById(R.id.logo);
    if (logo == null) {
      throw new NullPointerException("Missing required view with ID: logo");
    }
    TextView title = rootView.findViewById(R.id.title);
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: title");
    }
    // The included search area is first located as a plain View. A missing include therefore gives
    // a message naming search_discover before the view is handed to SearchDiscoverBinding.bind.
    View searchDiscoverView = rootView.findViewById(R.id.search_discover);
    if (searchDiscoverView == null) {
      throw new NullPointerException("Missing required view with ID: search_discover");
    }
    SearchDiscoverBinding searchDiscover = SearchDiscoverBinding.bind(searchDiscoverView);
    ImageButton share = rootView.findViewById(R.id.share);
    if (share == null) {
      throw new NullPointerException("Missing required view with ID: share");
    }
    ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
    if (progressBar == null) {
      throw new NullPointerException("Missing required view with ID: progressBar");
    }
    SwipeRefreshLayout refresher = rootView.findViewById(R.id.refresher);
    if (refresher == null) {
      throw new NullPointerException("Missing required view with ID: refresher");
    }
    WebView webview = rootView.findViewById(R.id.webview);
    if (webview == null) {
      throw new NullPointerException("Missing required view with ID: webview");
    }
    // The root cast throws ClassCastException if the view passed to bind is not a LinearLayout,
    // for example when a child is passed instead of the layout root.
    return new FragmentNbcwebBinding((LinearLayout) rootView, toolbarContainer, toolbar, logo, title, searchDiscover, share, progressBar, refresher, webview);
  }
}
