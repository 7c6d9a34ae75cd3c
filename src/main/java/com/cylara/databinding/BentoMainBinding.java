/*
 * Binds the main screen layout: its FrameLayout root, three ViewStubs for the cast controller and
 * the two video overlays, the main and docked-audio containers, the bottom navigation and the
 * picture-in-picture container. inflate creates the tree and passes its root to bind. bind looks
 * up each child by id, keeping the id being searched in a variable. Any miss jumps out of a
 * labeled block to one shared throw that names that id's resource.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;
import com.cylara.views.NBCBottomNavigationView;

/**
 * Binds the main screen. The root is main_view itself, so mainView and getRoot are the same view.
 */
public final class BentoMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewStub castMiniController;

  @NonNull
  public final FrameLayout dockedAudioPlayerContainer;

  @NonNull
  public final ViewStub liveVideoOverlayStub;

  @NonNull
  public final FrameLayout mainContainer;

  @NonNull
  public final FrameLayout mainView;

  @NonNull
  public final NBCBottomNavigationView navigation;

  @NonNull
  public final ConstraintLayout pipContainer;

  @NonNull
  public final ViewStub playlistVideoOverlayStub;

  /**
   * Private; bind is the only caller, and reaches it after every lookup has returned a non-null
   * view.
   */
  private BentoMainBinding(@NonNull FrameLayout rootView, @NonNull ViewStub castMiniController,
      @NonNull FrameLayout dockedAudioPlayerContainer, @NonNull ViewStub liveVideoOverlayStub,
      @NonNull FrameLayout mainContainer, @NonNull FrameLayout mainView,
      @NonNull NBCBottomNavigationView navigation, @NonNull ConstraintLayout pipContainer,
      @NonNull ViewStub playlistVideoOverlayStub) {
    this.rootView = rootView;
    this.castMiniController = castMiniController;
    this.dockedAudioPlayerContainer = dockedAudioPlayerContainer;
    this.liveVideoOverlayStub = liveVideoOverlayStub;
    this.mainContainer = mainContainer;
    this.mainView = mainView;
    this.navigation = navigation;
    this.pipContainer = pipContainer;
    this.playlistVideoOverlayStub = playlistVideoOverlayStub;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BentoMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BentoMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters; attaching happens in the next step.
    View root = inflater.inflate(R.layout.bento_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BentoMainBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when a lookup fails it still holds the id that was not found.
    int id;
    // Labeled block: break missingId skips the constructor call and falls through to the error
    // path below; the return inside is reached only when every lookup succeeded.
    missingId: {
      id = R.id.cast_mini_controller;
      ViewStub castMiniController = ViewBindings.findChildViewById(rootView, id);
      if (castMiniController == null) {
        break missingId;
      }

      id = R.id.docked_audio_player_container;
      FrameLayout dockedAudioPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (dockedAudioPlayerContainer == null) {
        break missingId;
      }

      id = R.id.live_video_overlay_stub;
      ViewStub liveVideoOverlayStub = ViewBindings.findChildViewById(rootView, id);
      if (liveVideoOverlayStub == null) {
        break missingId;
      }

      id = R.id.main_container;
      FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      // Not looked up: main_view is the root itself, so this is the same object as rootView and
      // getRoot().
      FrameLayout mainView = (FrameLayout) rootView;

      id = R.id.navigation;
      NBCBottomNavigationView navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.pip_container;
      ConstraintLayout pipContainer = ViewBindings.findChildViewById(rootView, id);
      if (pipContainer == null) {
        break missingId;
      }

      id = R.id.playlist_video_overlay_stub;
      ViewStub playlistVideoOverlayStub = ViewBindings.findChildViewById(rootView, id);
      if (playlistVideoOverlayStub == null) {
        break missingId;
      }

      return new BentoMainBinding((FrameLayout) rootView, castMiniController,
          dockedAudioPlayerContainer, liveVideoOverlayStub, mainContainer, mainView, navigation,
          pipContainer, playlistVideoOverlayStub);
    }
    // getResourceName turns the int id into its full name in the form package:id/entry, so the
    // message names the missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
