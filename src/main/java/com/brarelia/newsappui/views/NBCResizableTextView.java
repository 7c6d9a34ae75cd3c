/*
 * Text view that follows the app-wide TextSizer, scaling from the size it had at construction and
 * capping each setTextSize at an optional maximum from the maximumTextSize attribute. It
 * subscribes to the TextSizer when attached or made visible and unsubscribes on detach or when
 * hidden, so sizeChanged reaches views that are on screen. In edit mode it never subscribes.
 */
package com.brarelia.newsappui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brarelia.newsappcommon.views.NBCTextView;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;

/**
 * This class has its own internal maximum ui text size: the text size defined by TextSizer is used if it is smaller
 * than or equal to the maximum ui text size, otherwise the maximum ui text size is used.
 */
public class NBCResizableTextView extends NBCTextView implements TextSizer.Listener {

  /**
   * In pixels; -1 when the attribute is absent, which turns the cap off.
   */
  private float maxTextSizePx;
  private float initTextSize;

  @SuppressLint("UseSparseArrays")
  public NBCResizableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NBCResizableTextView, 0, 0);
    maxTextSizePx = ta.getDimension(R.styleable.NBCResizableTextView_maximumTextSize, -1);
    ta.recycle();
    // Baseline for every later scaling, so repeated size changes do not compound.
    initTextSize = getTextSize();
  }

  public NBCResizableTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NBCResizableTextView(Context context) {
    this(context, null, 0);
  }

  /**
   * Called on attach and on each change to VISIBLE, and skipped in edit mode, where the injected
   * TextSizer is not fetched.
   */
  private void registerForTextSizing() {
    if (!isInEditMode()) {
      TextSizer sizer = D.I().getTextSizer();
      sizer.addListener(this);
    }
  }

  private void unregisterFromTextSizing() {
    if (!isInEditMode()) {
      TextSizer sizer = D.I().getTextSizer();
      sizer.removeListener(this);
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    registerForTextSizing();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    unregisterFromTextSizing();
  }

  @Override protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    if (visibility == View.VISIBLE) {
      registerForTextSizing();
    } else {
      unregisterFromTextSizing();
    }
  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    super.onWindowVisibilityChanged(visibility);
    if (visibility == VISIBLE) {
      registerForTextSizing();
    } else {
      unregisterFromTextSizing();
    }
  }

  @Override
  public void setTextSize(int unit, float size) {
    if (maxTextSizePx == -1) {
      super.setTextSize(unit, size);
    } else {
      // Converts any unit to pixels first: 20 sp at a scaled density of 2 gives 40 px, and with a
      // 36 px maximum the view uses 36 px.
      float sizePx = unit == TypedValue.COMPLEX_UNIT_PX ? size
          : TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
      float clipToMax = Math.min(sizePx, maxTextSizePx);
      super.setTextSize(TypedValue.COMPLEX_UNIT_PX, clipToMax);
    }
  }

  @Override public void sizeChanged(int percent) {

    // Scales from the initial size, not the current one: 125 percent of 16 px gives 20 px; an
    // equal size skips the setTextSize call.
    float scaled = initTextSize * ((float) percent / (float) 100);
    if (getTextSize() != scaled) {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled);
    }
  }
}
