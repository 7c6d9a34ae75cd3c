/*
 * Abstracts the image slot of a tile: callers can swap the backing view, set its visibility and
 * scale type, and supply the image as a drawable, bitmap, resource id or media name loaded with
 * image loader options, or clear it.
 */
package com.brarelia.newsappcommon.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.brarelia.newsappcommon.images.NBCImageLoader;

public interface Thumbnail {
	
	// ImageView boundary that makes view object other than images 
    public View getView();
    public void setView(View view);
    public void setVisibility(int visibility);
    public Drawable getDrawable();
    public void setDrawable(Drawable newDrawable);
    public void setScaleType(ImageView.ScaleType scaleType);
    public ImageView.ScaleType getScaleType();
    public void setImageResource(int resId);
    public void setThumbnailImage(String mediaName, NBCImageLoader.ImageLoaderOptions opts);
    public void clear();

    public void setImageBitmap(Bitmap bmp);

}
