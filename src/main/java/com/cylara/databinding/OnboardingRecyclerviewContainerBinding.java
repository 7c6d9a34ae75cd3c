/*
 * Wraps R.layout.onboarding_recyclerview_container, whose FrameLayout root holds one RecyclerView,
 * step_list. inflate creates the tree and passes its root to bind. bind requires step_list and
 * throws a NullPointerException naming that id when it is absent.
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

/** View binding of layout onboarding_recyclerview_container (written by hand, as the generated binding would be). */
public final class OnboardingRecyclerviewContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView stepList;

  private OnboardingRecyclerviewContainerBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView stepList) {
    this.rootView = rootView;
    this.stepList = stepList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingRecyclerviewContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingRecyclerviewContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the inflated layout itself, not the parent; the
    // parent only sets layout params.
    View root = inflater.inflate(R.layout.onboarding_recyclerview_container, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingRecyclerviewContainerBinding bind(@NonNull View rootView) {
    RecyclerView stepList = rootView.findViewById(R.id.step_list);
    if (stepList == null) {
      throw new NullPointerException("Missing required view with ID: step_list");
    }
    // A root that is not a FrameLayout fails here with ClassCastException.
    return new OnboardingRecyclerviewContainerBinding((FrameLayout) rootView, stepList);
  }
}
