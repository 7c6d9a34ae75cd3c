/*
 * Gives typed access to the home_fragment layout: a FrameLayout root with a toolbar container, an
 * included custom toolbar and header, a last-updated label, a RecyclerView and an offline section.
 * The two included sections, custom_toolbar and fragment_header, are exposed as nested bindings
 * instead of raw views. bind checks each id in a fixed sequence, throws on the first one missing,
 * and builds the binding only after all are found. inflate only produces the view tree and calls
 * bind.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout home_fragment (written by hand, as the generated binding would be). */
public final class HomeFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout toolbarContainer;

  /**
   * Nested binding of the view with id custom_toolbar, built by CustomToolbarFrontsBinding.bind.
   */
  @NonNull
  public final CustomToolbarFrontsBinding customToolbar;

  /**
   * This is the same header binding type that FragmentWatchBinding uses, and here too the included
   * view's id is fragment_header.
   */
  @NonNull
  public final FragmentHeaderBinding fragmentHeader;

  @NonNull
  public final AppCompatTextView lastUpdated;

  @NonNull
  public final RecyclerView recyclerview;

  /**
   * The offline section is typed only as LinearLayout, and its contents are not bound here.
   */
  @NonNull
  public final LinearLayout offlineLayout;

  private HomeFragmentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout toolbarContainer, @NonNull CustomToolbarFrontsBinding customToolbar, @NonNull FragmentHeaderBinding fragmentHeader, @NonNull AppCompatTextView lastUpdated, @NonNull RecyclerView recyclerview, @NonNull LinearLayout offlineLayout) {
    this.rootView = rootView;
    this.toolbarContainer = toolbarContainer;
    this.customToolbar = customToolbar;
    this.fragmentHeader = fragmentHeader;
    this.lastUpdated = lastUpdated;
    this.recyclerview = recyclerview;
    this.offlineLayout = offlineLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only. addView attaches the root when requested, so the return
    // value is always the inflated FrameLayout.
    View root = inflater.inflate(R.layout.home_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    LinearLayout toolbarContainer = rootView.findViewById(R.id.toolbar_container);
    if (toolbarContainer == null) {
      throw new NullPointerException("Missing required view with ID: toolbar_container");
    }
    View customToolbarView = rootView.findViewById(R.id.custom_toolbar);
    if (customToolbarView == null) {
      throw new NullPointerException("Missing required view with ID: custom_toolbar");
    }
    // Each include is fetched as a generic View and then given to its own binding's bind. A
    // missing include is reported by its include id, and a missing inner view by that inner id.
    CustomToolbarFrontsBinding customToolbar = CustomToolbarFrontsBinding.bind(customToolbarView);
    View fragmentHeaderView = rootView.findViewById(R.id.fragment_header);
    if (fragmentHeaderView == null) {
      throw new NullPointerException("Missing required view with ID: fragment_header");
    }
    FragmentHeaderBinding fragmentHeader = FragmentHeaderBinding.bind(fragmentHeaderView);
    AppCompatTextView lastUpdated = rootView.findViewById(R.id.last_updated);
    if (lastUpdated == null) {
      throw new NullPointerException("Missing required view with ID: last_updated");
    }
    RecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
    if (recyclerview == null) {
      throw new NullPointerException("Missing required view with ID: recyclerview");
    }
    LinearLayout offlineLayout = rootView.findViewById(R.id.offline_layout);
    if (offlineLayout == null) {
      throw new NullPointerException("Missing required view with ID: offline_layout");
    }
    // The cast fails with ClassCastException if bind receives a view other than the FrameLayout
    // root.
    return new HomeFragmentBinding((FrameLayout) rootView, toolbarContainer, customToolbar, fragmentHeader, lastUpdated, recyclerview, offlineLayout);
  }
}
