/*
 * Wraps the onboarding location step so callers can reach its buttons, its zip code area and its
 * thanks panel through typed fields. inflate builds R.layout.onboarding_location_step and hands
 * the new root to bind. bind looks up each required child by id, throws a NullPointerException
 * naming the first id it cannot find, and stores the results in final fields. The zip code area
 * and the thanks panel are bound as nested OnboardingTextEntryStepBinding and
 * OnboardingThanksViewBinding objects, so their own required children must also exist for this
 * bind to succeed.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout onboarding_location_step (written by hand, as the generated binding would be). */
public final class OnboardingLocationStepBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final Button turnOnLocationButton;

  @NonNull
  public final Button useZipButton;

  @NonNull
  public final FrameLayout zipCodeContainer;

  @NonNull
  public final OnboardingTextEntryStepBinding zipCodeView;

  @NonNull
  public final OnboardingThanksViewBinding thanksView;

  private OnboardingLocationStepBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout itemsContainer, @NonNull Button turnOnLocationButton, @NonNull Button useZipButton, @NonNull FrameLayout zipCodeContainer, @NonNull OnboardingTextEntryStepBinding zipCodeView, @NonNull OnboardingThanksViewBinding thanksView) {
    this.rootView = rootView;
    this.itemsContainer = itemsContainer;
    this.turnOnLocationButton = turnOnLocationButton;
    this.useZipButton = useZipButton;
    this.zipCodeContainer = zipCodeContainer;
    this.zipCodeView = zipCodeView;
    this.thanksView = thanksView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingLocationStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingLocationStepBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the layout's own top view rather than the parent,
    // which bind needs; the parent, when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.onboarding_location_step, parent, false);
    // Attaching is done by hand here, so passing true with a null parent throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingLocationStepBinding bind(@NonNull View rootView) {
    LinearLayout itemsContainer = rootView.findViewById(R.id.items_container);
    if (itemsContainer == null) {
      throw new NullPointerException("Missing required view with ID: items_container");
    }
    Button turnOnLocationButton = rootView.findViewById(R.id.turn_on_location_button);
    if (turnOnLocationButton == null) {
      throw new NullPointerException("Missing required view with ID: turn_on_location_button");
    }
    Button useZipButton = rootView.findViewById(R.id.use_zip_button);
    if (useZipButton == null) {
      throw new NullPointerException("Missing required view with ID: use_zip_button");
    }
    FrameLayout zipCodeContainer = rootView.findViewById(R.id.zip_code_container);
    if (zipCodeContainer == null) {
      throw new NullPointerException("Missing required view with ID: zip_code_container");
    }
    // zip_code_view is bound as a whole text entry step, so its subtree must itself hold
    // items_container and thanks_view. Because findViewById on rootView returns the first match in
    // depth-first child order, which copy of those repeated ids the outer lookups get depends on
    // where zip_code_view sits in the layout.
    View zipCodeViewView = rootView.findViewById(R.id.zip_code_view);
    if (zipCodeViewView == null) {
      throw new NullPointerException("Missing required view with ID: zip_code_view");
    }
    OnboardingTextEntryStepBinding zipCodeView = OnboardingTextEntryStepBinding.bind(zipCodeViewView);
    View thanksViewView = rootView.findViewById(R.id.thanks_view);
    if (thanksViewView == null) {
      throw new NullPointerException("Missing required view with ID: thanks_view");
    }
    OnboardingThanksViewBinding thanksView = OnboardingThanksViewBinding.bind(thanksViewView);
    // The root must be a FrameLayout; any other type fails with ClassCastException, but only after
    // every lookup above has passed.
    return new OnboardingLocationStepBinding((FrameLayout) rootView, itemsContainer, turnOnLocationButton, useZipButton, zipCodeContainer, zipCodeView, thanksView);
  }
}
