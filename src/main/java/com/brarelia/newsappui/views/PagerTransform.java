package com.brarelia.newsappui.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Slideshow page change as a cross-fade: the pages stay in place and the leaving page fades out
 * while the coming one fades in.
 */
public class PagerTransform implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0);
        } else {
            page.setTranslationX(-position * page.getWidth());
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
