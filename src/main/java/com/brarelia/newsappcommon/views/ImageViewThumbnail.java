/*
 * Adapts an ImageView to the Thumbnail interface. setView must be given an ImageView first; after
 * that every getter and setter forwards to that view, and loads by media name go to the shared
 * NBCImageLoader instance with this wrapper as the target.
 */
package com.brarelia.newsappcommon.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;

/**
 * Thumbnail backed by a plain ImageView; images reach it through NBCImageLoader.
 */
public class ImageViewThumbnail implements Thumbnail {

    private ImageView imageView;

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void setView(View view) {
        // The cast throws ClassCastException for a view that is not an ImageView. Until this has
        // run, getView returns null and every other method that touches imageView throws
        // NullPointerException.
        imageView = (ImageView) view;
    }

    @Override
    public void setVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    @Override
    public Drawable getDrawable() {
        return imageView.getDrawable();
    }

    @Override
    public void setDrawable(Drawable newDrawable) {
        imageView.setImageDrawable(newDrawable);
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return imageView.getScaleType();
    }

    @Override
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    @Override
    public void setThumbnailImage(String mediaName, NBCImageLoader.ImageLoaderOptions opts) {
        // Only the request is made here; the loader receives this wrapper rather than the bare
        // ImageView.
        NBCImageLoader.getInstance().displayImage(mediaName, this, opts);
    }

    /** Drops any pending load for this view and shows nothing. */
    @Override
    public void clear() {
        // The pending load is cancelled before the drawable is set to null.
        NBCImageLoader.getInstance().cancelLoading(this);
        imageView.setImageDrawable(null);
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        imageView.setImageBitmap(bmp);
    }
}
