/*
 * Binds the discover search layout: a LinearLayout root with a text view acting as the search
 * button. inflate creates and optionally attaches the tree, then bind finds the text view by id
 * and throws NullPointerException if it is absent.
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

/** View binding of layout discover_search (written by hand, as the generated binding would be). */
public final class DiscoverSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView searchButton;

  private DiscoverSearchBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView searchButton) {
    this.rootView = rootView;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoverSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the root is added to the parent at most
    // once, in the step below.
    View root = inflater.inflate(R.layout.discover_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoverSearchBinding bind(@NonNull View rootView) {
    AppCompatTextView searchButton = rootView.findViewById(R.id.search_button);
    if (searchButton == null) {
      throw new NullPointerException("Missing required view with ID: search_button");
    }
    // rootView is cast here, so it must be a LinearLayout.
    return new DiscoverSearchBinding((LinearLayout) rootView, searchButton);
  }
}
