/*
 * Binds the weather error module's header and message labels under a ConstraintLayout root. There
 * is no inflate here, so callers must pass an already built view tree to bind, which finds both
 * labels by ID and throws a NullPointerException naming the first missing one.
 */
package com.cylara.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileLocalWeatherErrorModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvWeatherErrorHeaderLabel;

  @NonNull
  public final AppCompatTextView tvWeatherErrorMessageLabel;

  private TileLocalWeatherErrorModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvWeatherErrorHeaderLabel,
      @NonNull AppCompatTextView tvWeatherErrorMessageLabel) {
    this.rootView = rootView;
    this.tvWeatherErrorHeaderLabel = tvWeatherErrorHeaderLabel;
    this.tvWeatherErrorMessageLabel = tvWeatherErrorMessageLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLocalWeatherErrorModuleBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // The lookups run in field order, and id is updated before each one. If the header label
    // exists but the message label does not, the break leaves id at
    // tv_weather_error_message_label, and that name goes into the error message.
    missingId: {
      id = R.id.tv_weather_error_header_label;
      AppCompatTextView tvWeatherErrorHeaderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherErrorHeaderLabel == null) {
        break missingId;
      }

      id = R.id.tv_weather_error_message_label;
      AppCompatTextView tvWeatherErrorMessageLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherErrorMessageLabel == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout.
      return new TileLocalWeatherErrorModuleBinding((ConstraintLayout) rootView,
          tvWeatherErrorHeaderLabel, tvWeatherErrorMessageLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
