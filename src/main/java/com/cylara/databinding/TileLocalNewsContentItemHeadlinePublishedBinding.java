/*
 * Holds typed references to the two text views of the headline-published tile, under a
 * LinearLayout root. Callers either use inflate, which builds the layout, optionally adds it to a
 * parent and then passes the root to bind, or call bind directly on a view tree built elsewhere.
 * bind looks up each child by ID and throws a named error if one is missing, so any binding it
 * returns holds both views.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cylara.R;

public final class TileLocalNewsContentItemHeadlinePublishedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView itemPublished;

  @NonNull
  public final AppCompatTextView itemviewText;

  private TileLocalNewsContentItemHeadlinePublishedBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView itemPublished, @NonNull AppCompatTextView itemviewText) {
    this.rootView = rootView;
    this.itemPublished = itemPublished;
    this.itemviewText = itemviewText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TileLocalNewsContentItemHeadlinePublishedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params without
    // adding the view, so bind always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.tile_local_news_content_item_headline_published, parent, false);
    if (attachToParent) {
      // parent is only used here, so a null parent is accepted whenever attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileLocalNewsContentItemHeadlinePublishedBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks to one shared error path, where id still holds the failing
    // lookup's ID. For example, if item_published is found but itemview_text is not, the message
    // names itemview_text.
    missingId: {
      id = R.id.item_published;
      AppCompatTextView itemPublished = ViewBindings.findChildViewById(rootView, id);
      if (itemPublished == null) {
        break missingId;
      }

      id = R.id.itemview_text;
      AppCompatTextView itemviewText = ViewBindings.findChildViewById(rootView, id);
      if (itemviewText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new TileLocalNewsContentItemHeadlinePublishedBinding((LinearLayout) rootView,
          itemPublished, itemviewText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
