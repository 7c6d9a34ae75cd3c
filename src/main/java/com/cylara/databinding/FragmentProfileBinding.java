/*
 * Wraps the fragment_profile layout, whose root is itself a ProfileFragmentView. The binding holds
 * no child references, and getRoot returns that custom view already typed.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;
import com.cylara.fragments.v2.ProfileFragmentView;

/** View binding of layout fragment_profile (written by hand, as the generated binding would be). */
public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final ProfileFragmentView rootView;

  private FragmentProfileBinding(@NonNull ProfileFragmentView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ProfileFragmentView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here. Attaching happens through addView, so the returned
    // root stays the inflated view.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // bind does no lookups and only casts, throwing ClassCastException if the root is another view
    // type.
    return new FragmentProfileBinding((ProfileFragmentView) rootView);
  }
}
