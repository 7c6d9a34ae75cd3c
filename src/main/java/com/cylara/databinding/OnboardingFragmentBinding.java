/*
 * Gives typed access to the onboarding_fragment layout: a ConstraintLayout with a VideoView, a
 * welcome logo, a guideline, three Lottie animation views, an arrow indicator, a custom onboarding
 * recycler container and a skip button. bind looks up each child in a fixed sequence and throws a
 * NullPointerException naming the first missing id. It constructs the binding only when every
 * child has been found. inflate creates the view tree and then calls bind on its root.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.cylara.R;
import com.cylara.views.onboarding.OnboardingRecyclerViewContainer;

/** View binding of layout onboarding_fragment (written by hand, as the generated binding would be). */
public final class OnboardingFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final ImageView welcomeLogo;

  /**
   * A ConstraintLayout Guideline is a view in the hierarchy, so it is found and held like any
   * other child.
   */
  @NonNull
  public final Guideline topGuideline;

  /**
   * The three animation views are separate fields mapped to ids icon_0, icon_1 and icon_2. There
   * is no array, so code that handles all of them must name each one.
   */
  @NonNull
  public final LottieAnimationView icon0;

  @NonNull
  public final LottieAnimationView icon1;

  @NonNull
  public final LottieAnimationView icon2;

  @NonNull
  public final ImageView arrowIndicator;

  /**
   * The result of findViewById is cast to this custom container at assignment. A view of another
   * class under onboarding_recycler throws ClassCastException.
   */
  @NonNull
  public final OnboardingRecyclerViewContainer onboardingRecycler;

  @NonNull
  public final Button skipButton;

  private OnboardingFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull VideoView videoView, @NonNull ImageView welcomeLogo, @NonNull Guideline topGuideline, @NonNull LottieAnimationView icon0, @NonNull LottieAnimationView icon1, @NonNull LottieAnimationView icon2, @NonNull ImageView arrowIndicator, @NonNull OnboardingRecyclerViewContainer onboardingRecycler, @NonNull Button skipButton) {
    this.rootView = rootView;
    this.videoView = videoView;
    this.welcomeLogo = welcomeLogo;
    this.topGuideline = topGuideline;
    this.icon0 = icon0;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.arrowIndicator = arrowIndicator;
    this.onboardingRecycler = onboardingRecycler;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no LayoutParams come from a parent, so the root's layout_ attributes are
    // not applied, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the ConstraintLayout itself. When
    // attachToParent is true, the root is added with addView and is still the value returned.
    View root = inflater.inflate(R.layout.onboarding_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingFragmentBinding bind(@NonNull View rootView) {
    VideoView videoView = rootView.findViewById(R.id.video_view);
    if (videoView == null) {
      throw new NullPointerException("Missing required view with ID: video_view");
    }
    ImageView welcomeLogo = rootView.findViewById(R.id.welcome_logo);
    if (welcomeLogo == null) {
      throw new NullPointerException("Missing required view with ID: welcome_logo");
    }
    Guideline topGuideline = rootView.findViewById(R.id.top_guideline);
    if (topGuideline == null) {
      throw new NullPointerException("Missing required view with ID: top_guideline");
    }
    // The three icon lookups share one pattern: ids use an underscore (icon_0) while the fields
    // use camel case (icon0).
    LottieAnimationView icon0 = rootView.findViewById(R.id.icon_0);
    if (icon0 == null) {
      throw new NullPointerException("Missing required view with ID: icon_0");
    }
    LottieAnimationView icon1 = rootView.findViewById(R.id.icon_1);
    if (icon1 == null) {
      throw new NullPointerException("Missing required view with ID: icon_1");
    }
    LottieAnimationView icon2 = rootView.findViewById(R.id.icon_2);
    if (icon2 == null) {
      throw new NullPointerException("Missing required view with ID: icon_2");
    }
    ImageView arrowIndicator = rootView.findViewById(R.id.arrow_indicator);
    if (arrowIndicator == null) {
      throw new NullPointerException("Missing required view with ID: arrow_indicator");
    }
    OnboardingRecyclerViewContainer onboardingRecycler = rootView.findViewById(R.id.onboarding_recycler);
    if (onboardingRecycler == null) {
      throw new NullPointerException("Missing required view with ID: onboarding_recycler");
    }
    Button skipButton = rootView.findViewById(R.id.skip_button);
    if (skipButton == null) {
      throw new NullPointerException("Missing required view with ID: skip_button");
    }
    // Every local is non-null by this point, which is what keeps the @NonNull fields valid. The
    // root cast throws if the root is not a ConstraintLayout.
    return new OnboardingFragmentBinding((ConstraintLayout) rootView, videoView, welcomeLogo, topGuideline, icon0, icon1, icon2, arrowIndicator, onboardingRecycler, skipButton);
  }
}
