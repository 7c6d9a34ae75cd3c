/*
 * Binds the discover fragment layout: a LinearLayout root with a header layout, a text view, a
 * close button and a RecyclerView. inflate creates the tree, adds it to a parent if asked, and
 * passes the root to bind. bind finds each view by id and throws NullPointerException naming the
 * first missing id.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout fragment_discover (written by hand, as the generated binding would be). */
public final class FragmentDiscoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView itemviewText;

  @NonNull
  public final ImageButton closeDiscover;

  @NonNull
  public final RecyclerView recyclerview;

  private FragmentDiscoverBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout, @NonNull TextView itemviewText, @NonNull ImageButton closeDiscover, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.itemviewText = itemviewText;
    this.closeDiscover = closeDiscover;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build layout parameters for the root, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_discover, parent, false);
    // True requires a non-null parent; the root was inflated detached, so it is added here exactly
    // once.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverBinding bind(@NonNull View rootView) {
    // All four lookups run before the constructor call, in this order, and the first null ends
    // binding with its id in the message.
    LinearLayout headerLayout = rootView.findViewById(R.id.header_layout);
    if (headerLayout == null) {
      throw new NullPointerException("Missing required view with ID: header_layout");
    }
    TextView itemviewText = rootView.findViewById(R.id.itemview_text);
    if (itemviewText == null) {
      throw new NullPointerException("Missing required view with ID: itemview_text");
    }
    ImageButton closeDiscover = rootView.findViewById(R.id.close_discover);
    if (closeDiscover == null) {
      throw new NullPointerException("Missing required view with ID: close_discover");
    }
    RecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
    if (recyclerview == null) {
      throw new NullPointerException("Missing required view with ID: recyclerview");
    }
    // The cast requires the layout root to be a LinearLayout.
    return new FragmentDiscoverBinding((LinearLayout) rootView, headerLayout, itemviewText, closeDiscover, recyclerview);
  }
}
