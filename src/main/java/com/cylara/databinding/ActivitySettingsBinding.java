/*
 * Holds typed references to the views of the settings screen layout: a toolbar include and a
 * content frame under a LinearLayout root. inflate builds the view tree and hands it to bind. bind
 * looks each view up by id once and throws if one is missing, so callers can use the fields
 * without null checks.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout activity_settings (written by hand, as the generated binding would be). */
public final class ActivitySettingsBinding implements ViewBinding {
  /** The included toolbar (custom_toolbar). */
  public static final class CustomToolbar {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Package-private, so bind in this binding builds it from two views it has already checked.
     */
    CustomToolbar(@NonNull FrameLayout root, @NonNull Toolbar toolbar) {
      this.root = root;
      this.toolbar = toolbar;
    }
  }

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomToolbar customToolbar;

  @NonNull
  public final FrameLayout settingsContent;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull CustomToolbar customToolbar, @NonNull FrameLayout settingsContent) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.settingsContent = settingsContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached: the parent, if any, only supplies layout parameters, and attaching is
    // done in the next step.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; the one-argument inflate passes false and
      // never gets here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    FrameLayout toolbarRoot = rootView.findViewById(R.id.custom_toolbar);
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    // Both views are reported under the include's id, so a missing inner toolbar also shows
    // custom_toolbar in the message.
    if (toolbarRoot == null || toolbar == null) {
      throw new NullPointerException("Missing required view with ID: custom_toolbar");
    }
    FrameLayout settingsContent = rootView.findViewById(R.id.settings_content);
    if (settingsContent == null) {
      throw new NullPointerException("Missing required view with ID: settings_content");
    }
    return new ActivitySettingsBinding((LinearLayout) rootView, new CustomToolbar(toolbarRoot, toolbar), settingsContent);
  }
}
