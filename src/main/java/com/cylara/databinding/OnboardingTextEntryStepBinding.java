/*
 * Wraps the text entry onboarding step: a title, an edit field with an error label, submit and
 * use-location buttons, and a nested thanks panel. bind checks the required ids in a fixed order
 * and throws a NullPointerException for the first one missing. It then binds thanks_view through
 * OnboardingThanksViewBinding, which needs its own subtitle_text. OnboardingLocationStepBinding
 * calls the same bind on its zip_code_view, so the views may come from a standalone inflate or
 * from a subtree of the location step.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout onboarding_text_entry_step (written by hand, as the generated binding would be). */
public final class OnboardingTextEntryStepBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText mainEditText;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Button useLocationButton;

  @NonNull
  public final OnboardingThanksViewBinding thanksView;

  private OnboardingTextEntryStepBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout itemsContainer, @NonNull TextView titleText, @NonNull EditText mainEditText, @NonNull TextView errorTextView, @NonNull Button submitButton, @NonNull Button useLocationButton, @NonNull OnboardingThanksViewBinding thanksView) {
    this.rootView = rootView;
    this.itemsContainer = itemsContainer;
    this.titleText = titleText;
    this.mainEditText = mainEditText;
    this.errorTextView = errorTextView;
    this.submitButton = submitButton;
    this.useLocationButton = useLocationButton;
    this.thanksView = thanksView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingTextEntryStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingTextEntryStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is this layout's own top view, which bind needs; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.onboarding_text_entry_step, parent, false);
    if (attachToParent) {
      // Passing true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingTextEntryStepBinding bind(@NonNull View rootView) {
    // The lookups search only rootView and its descendants, so when rootView is the location
    // step's zip_code_view, ids elsewhere in the location layout are never seen.
    LinearLayout itemsContainer = rootView.findViewById(R.id.items_container);
    if (itemsContainer == null) {
      throw new NullPointerException("Missing required view with ID: items_container");
    }
    TextView titleText = rootView.findViewById(R.id.title_text);
    if (titleText == null) {
      throw new NullPointerException("Missing required view with ID: title_text");
    }
    EditText mainEditText = rootView.findViewById(R.id.main_edit_text);
    if (mainEditText == null) {
      throw new NullPointerException("Missing required view with ID: main_edit_text");
    }
    TextView errorTextView = rootView.findViewById(R.id.error_text_view);
    if (errorTextView == null) {
      throw new NullPointerException("Missing required view with ID: error_text_view");
    }
    Button submitButton = rootView.findViewById(R.id.submit_button);
    if (submitButton == null) {
      throw new NullPointerException("Missing required view with ID: submit_button");
    }
    Button useLocationButton = rootView.findViewById(R.id.use_location_button);
    if (useLocationButton == null) {
      throw new NullPointerException("Missing required view with ID: use_location_button");
    }
    View thanksViewView = rootView.findViewById(R.id.thanks_view);
    if (thanksViewView == null) {
      throw new NullPointerException("Missing required view with ID: thanks_view");
    }
    // The thanks panel's root must be a LinearLayout, or this nested bind fails with
    // ClassCastException.
    OnboardingThanksViewBinding thanksView = OnboardingThanksViewBinding.bind(thanksViewView);
    // rootView must be a FrameLayout; this also applies when the view is the zip_code_view of the
    // location step.
    return new OnboardingTextEntryStepBinding((FrameLayout) rootView, itemsContainer, titleText, mainEditText, errorTextView, submitButton, useLocationButton, thanksView);
  }
}
