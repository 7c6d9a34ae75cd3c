/*
 * Wraps an already inflated tile_local_news_fomo_module tree and resolves every exposed view once,
 * in the constructor, so callers read fields instead of calling findViewById. inflate builds the
 * tree and hands it to bind. bind casts the root and runs the constructor. The constructor fetches
 * the header binding and four panels through required, and each panel class then resolves its own
 * children inside its own subtree. A missing ID stops construction with a NullPointerException, so
 * a binding that exists has every field filled.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout tile_local_news_fomo_module (written by hand, as the generated binding would be). */
public final class TileLocalNewsFomoModuleBinding implements ViewBinding {
  /** The location panel (local_news_fomo_location_view). */
  public static final class LocationView {
    @NonNull public final View root;
    @NonNull public final View localNewsFomoLocationContainer;
    @NonNull public final Button useDeviceLocationButton;
    @NonNull public final Button useZipcodeButton;

    /**
     * Lookups here search only this panel's subtree, so both buttons must sit inside
     * local_news_fomo_location_view. The container field is the same object as root, not a
     * separate child.
     */
    LocationView(@NonNull View root) {
      this.root = root;
      this.localNewsFomoLocationContainer = root;
      this.useDeviceLocationButton = required(root, R.id.use_device_location_button);
      this.useZipcodeButton = required(root, R.id.use_zipcode_button);
    }
  }

  /** The ZIP code panel (local_news_fomo_zip_code_view). */
  public static final class ZipCodeView {
    @NonNull public final View root;
    @NonNull public final EditText localNewsFomoZipEditText;
    @NonNull public final TextView errorTextLabel;
    @NonNull public final Button okButton;
    @NonNull public final Button zipUseDeviceLocationButton;

    /**
     * All four children must live inside the ZIP code panel itself; one missing view throws, and
     * the panel is never built.
     */
    ZipCodeView(@NonNull View root) {
      this.root = root;
      this.localNewsFomoZipEditText = required(root, R.id.local_news_fomo_zip_edit_text);
      this.errorTextLabel = required(root, R.id.error_text_label);
      this.okButton = required(root, R.id.ok_button);
      this.zipUseDeviceLocationButton = required(root, R.id.zip_use_device_location_button);
    }
  }

  /** The confirmation panel (all_set_view). */
  public static final class AllSetView {
    @NonNull public final View root;
    @NonNull public final View allSetContainer;

    /**
     * root and allSetContainer are one object. No children are resolved, so once required has
     * found the panel, building it cannot throw.
     */
    AllSetView(@NonNull View root) {
      this.root = root;
      this.allSetContainer = root;
    }
  }

  /** The collapsed banner (local_fomo_collapsed). */
  public static final class Collapsed {
    @NonNull public final View root;
    @NonNull public final View tileLocalNewsCollapsedContainer;
    @NonNull public final Button gotoSettingsButton;

    /**
     * gotoSettingsButton is searched only under the collapsed banner, and the container is the
     * banner root itself.
     */
    Collapsed(@NonNull View root) {
      this.root = root;
      this.tileLocalNewsCollapsedContainer = root;
      this.gotoSettingsButton = required(root, R.id.goto_settings_button);
    }
  }

  @NonNull private final ConstraintLayout rootView;
  @NonNull public final ModuleHeaderBinding header;
  @NonNull public final ImageView localNewsFomoBackgroundImageView;
  @NonNull public final LocationView localNewsFomoLocationView;
  @NonNull public final View localNewsFomoZipCodeContainer;
  @NonNull public final ZipCodeView localNewsFomoZipCodeView;
  @NonNull public final AllSetView allSetView;
  @NonNull public final Collapsed localFomoCollapsed;

  private TileLocalNewsFomoModuleBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    this.header = ModuleHeaderBinding.bind(required(rootView, R.id.header));
    this.localNewsFomoBackgroundImageView = required(rootView, R.id.local_news_fomo_background_image_view);
    // Each panel is found in the whole tree first, then its constructor resolves children within
    // that panel. A failure at either step aborts the whole binding.
    this.localNewsFomoLocationView = new LocationView(required(rootView, R.id.local_news_fomo_location_view));
    this.localNewsFomoZipCodeContainer = required(rootView, R.id.local_news_fomo_zip_code_container);
    this.localNewsFomoZipCodeView = new ZipCodeView(required(rootView, R.id.local_news_fomo_zip_code_view));
    this.allSetView = new AllSetView(required(rootView, R.id.all_set_view));
    this.localFomoCollapsed = new Collapsed(required(rootView, R.id.local_fomo_collapsed));
  }

  /**
   * Searches parent and its descendants for id. The result is cast to whatever type the caller
   * assigns it to, so a view of the wrong class throws ClassCastException at the call site rather
   * than here. For the error message, getResourceName turns the int id back into its resource
   * name.
   */
  @NonNull
  private static <T extends View> T required(@NonNull View parent, int id) {
    T view = parent.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + parent.getResources().getResourceName(id));
    }
    return view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLocalNewsFomoModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, yet the root still gets layout params built from parent. parent must
    // be non-null when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.tile_local_news_fomo_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileLocalNewsFomoModuleBinding bind(@NonNull View rootView) {
    // There is no null check. The cast throws ClassCastException if the root is not a
    // ConstraintLayout.
    return new TileLocalNewsFomoModuleBinding((ConstraintLayout) rootView);
  }
}
