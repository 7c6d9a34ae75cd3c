/*
 * Wraps an already inflated header view whose root is a LinearLayout and exposes its itemview_text
 * child. There is no inflate method, only bind. FragmentWatchBinding and HomeFragmentBinding pass
 * their fragment_header view to bind.
 */
package com.cylara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.cylara.R;

/** View binding of layout None (written by hand, as the generated binding would be). */
public final class FragmentHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemviewText;

  private FragmentHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView itemviewText) {
    this.rootView = rootView;
    this.itemviewText = itemviewText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHeaderBinding bind(@NonNull View rootView) {
    // findViewById also checks the root itself, so itemview_text may be the root or any
    // descendant. A miss stops binding with an exception that names the id.
    TextView itemviewText = rootView.findViewById(R.id.itemview_text);
    if (itemviewText == null) {
      throw new NullPointerException("Missing required view with ID: itemview_text");
    }
    // Throws ClassCastException if the root is not a LinearLayout.
    return new FragmentHeaderBinding((LinearLayout) rootView, itemviewText);
  }
}
