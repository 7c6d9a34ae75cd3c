/*
 * Holds weak references to the four views built for one recommendation item, so the item does not
 * keep them alive. Each getter returns null when its view was never set or has been collected. A
 * null result makes TBLRecommendationItem build a fresh view on its next request.
 */
package com.cyratra.android.tblnative;

import java.lang.ref.WeakReference;

public class TBLRecommendationItemViews {
    /**
     * Transient, so these references are not serialized with the holder.
     */
    private transient WeakReference<TBLImageView> mThumbnailView;
    private transient WeakReference<TBLTextView> mTitleView;
    private transient WeakReference<TBLTextView> mBrandingView;
    private transient WeakReference<TBLTextView> mDescriptionView;

    public void setThumbnailView(TBLImageView thumbImageView) {
        mThumbnailView = new WeakReference<>(thumbImageView);
    }

    public void setTitleView(TBLTextView titleStringView) {
        mTitleView = new WeakReference<>(titleStringView);
    }

    public void setBrandingView(TBLTextView brandingStringView) {
        mBrandingView = new WeakReference<>(brandingStringView);
    }

    public void setDescriptionView(TBLTextView descriptionStringView) {
        mDescriptionView = new WeakReference<>(descriptionStringView);
    }

    public TBLImageView getThumbnailView() {
        return isImageViewAlreadySet() ?  mThumbnailView.get() : null;
    }

    public TBLTextView getTitleView() {
        return mTitleView != null && mTitleView.get() != null ? mTitleView.get() : null;
    }

    public TBLTextView getBrandingView() {
        return mBrandingView != null && mBrandingView.get() != null ? mBrandingView.get() : null;
    }

    public TBLTextView getDescriptionView() {
        return mDescriptionView != null && mDescriptionView.get() != null ? mDescriptionView.get() : null;
    }

    private boolean isImageViewAlreadySet() {
        return mThumbnailView != null && mThumbnailView.get() != null;
    }
}
