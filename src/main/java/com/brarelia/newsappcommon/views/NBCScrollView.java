/*
 * Creates a ScrollView from XML that turns off overscroll edge effects on Gingerbread and later,
 * and otherwise scrolls exactly like the platform class.
 */
package com.brarelia.newsappcommon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class NBCScrollView extends ScrollView {
  @SuppressLint("NewApi")
  public NBCScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Disable overscroll edge effects
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
  }
}
