/*
 * Gives typed access to the debug menu layout: the exit and refresh labels, the URL text field and
 * the spinner of URL presets. inflate creates the view tree from R.layout.debug_menu and passes
 * its root to bind. bind checks the four ids in order and throws on the first one that is absent,
 * so a built instance never holds a null child.
 */
package com.cylara.androidottweb.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cylara.androidottweb.R;

public final class DebugMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView debugExit;

  @NonNull
  public final TextView debugRefresh;

  @NonNull
  public final EditText debugWebUrl;

  @NonNull
  public final Spinner debugWebUrlPresets;

  private DebugMenuBinding(@NonNull LinearLayout rootView, @NonNull TextView debugExit,
      @NonNull TextView debugRefresh, @NonNull EditText debugWebUrl,
      @NonNull Spinner debugWebUrlPresets) {
    this.rootView = rootView;
    this.debugExit = debugExit;
    this.debugRefresh = debugRefresh;
    this.debugWebUrl = debugWebUrl;
    this.debugWebUrlPresets = debugWebUrlPresets;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate: with no parent, no layout params are applied from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching is requested. The parent only supplies layout
    // params, and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.debug_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Breaking out of this block on a null lookup jumps past the return to the exception, with id
    // still holding the view that failed.
    missingId: {
      id = R.id.debug_exit;
      TextView debugExit = rootView.findViewById(id);
      if (debugExit == null) {
        break missingId;
      }

      id = R.id.debug_refresh;
      TextView debugRefresh = rootView.findViewById(id);
      if (debugRefresh == null) {
        break missingId;
      }

      id = R.id.debug_web_url;
      EditText debugWebUrl = rootView.findViewById(id);
      if (debugWebUrl == null) {
        break missingId;
      }

      id = R.id.debug_web_url_presets;
      Spinner debugWebUrlPresets = rootView.findViewById(id);
      if (debugWebUrlPresets == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new DebugMenuBinding((LinearLayout) rootView, debugExit, debugRefresh, debugWebUrl,
          debugWebUrlPresets);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
