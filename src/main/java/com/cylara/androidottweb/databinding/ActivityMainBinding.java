/*
 * Binds the main activity layout to typed fields. Both inflate overloads build the view tree from
 * R.layout.activity_main and pass its root to bind. bind looks up the debug hint, debug menu,
 * splash image and web view by id, and throws naming the first id it cannot find. The constructor
 * is private, so every instance comes through bind with all four child views present.
 */
package com.cylara.androidottweb.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.cylara.androidottweb.R;
import com.cylara.androidottweb.views.DebugMenu;
import com.cylara.androidottweb.web.NewsWebView;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView debugHint;

  @NonNull
  public final DebugMenu debugMenu;

  @NonNull
  public final ImageView splash;

  @NonNull
  public final NewsWebView webView;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView debugHint,
      @NonNull DebugMenu debugMenu, @NonNull ImageView splash, @NonNull NewsWebView webView) {
    this.rootView = rootView;
    this.debugHint = debugHint;
    this.debugMenu = debugMenu;
    this.splash = splash;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets its layout params, and the attaching is left to
    // the next step. A true attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the throw below.
    missingId: {
      id = R.id.debug_hint;
      TextView debugHint = rootView.findViewById(id);
      if (debugHint == null) {
        break missingId;
      }

      id = R.id.debug_menu;
      DebugMenu debugMenu = rootView.findViewById(id);
      if (debugMenu == null) {
        break missingId;
      }

      id = R.id.splash;
      ImageView splash = rootView.findViewById(id);
      if (splash == null) {
        break missingId;
      }

      id = R.id.web_view;
      NewsWebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root view of another type throws
      // ClassCastException here.
      return new ActivityMainBinding((ConstraintLayout) rootView, debugHint, debugMenu, splash,
          webView);
    }
    // getResourceName turns the last recorded id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
