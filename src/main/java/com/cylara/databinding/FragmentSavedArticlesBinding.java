/*
 * Gives typed access to the ComposeView inside the fragment_saved_articles layout, whose root is a
 * FrameLayout. inflate creates the view tree and delegates to bind. bind looks up the one child
 * and fails at once if it is absent, so a binding never holds a null composeView.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout fragment_saved_articles (written by hand, as the generated binding would be). */
public final class FragmentSavedArticlesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView composeView;

  private FragmentSavedArticlesBinding(@NonNull FrameLayout rootView, @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.composeView = composeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSavedArticlesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so layout_ attributes on the root are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSavedArticlesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the return value is the FrameLayout itself; the addView
    // below attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_saved_articles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSavedArticlesBinding bind(@NonNull View rootView) {
    // A missing compose_view stops binding with an exception naming the id rather than returning a
    // binding with a null field.
    ComposeView composeView = rootView.findViewById(R.id.compose_view);
    if (composeView == null) {
      throw new NullPointerException("Missing required view with ID: compose_view");
    }
    return new FragmentSavedArticlesBinding((FrameLayout) rootView, composeView);
  }
}
