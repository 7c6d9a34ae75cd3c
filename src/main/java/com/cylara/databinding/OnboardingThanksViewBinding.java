/*
 * Binds the thanks panel that sits at thanks_view inside the location and text entry steps. The
 * class has no inflate, so it always works on a view that already exists. bind requires a
 * subtitle_text descendant and a LinearLayout root.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of the thanks panel (thanks_view) inside onboarding_location_step and onboarding_text_entry_step (written by hand, as the generated binding would be). */
public final class OnboardingThanksViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView subtitleText;

  private OnboardingThanksViewBinding(@NonNull LinearLayout rootView, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingThanksViewBinding bind(@NonNull View rootView) {
    TextView subtitleText = rootView.findViewById(R.id.subtitle_text);
    if (subtitleText == null) {
      throw new NullPointerException("Missing required view with ID: subtitle_text");
    }
    // A view that is not a LinearLayout fails here with ClassCastException, after the subtitle
    // check has passed.
    return new OnboardingThanksViewBinding((LinearLayout) rootView, subtitleText);
  }
}
