/*
 * Holds the placeholder bitmap shown while an image loads, starting with a platform icon decoded
 * at construction and replaceable by a Drawable the caller supplies.
 */
package com.cyratra.android.global_components.blicasso;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyratra.android.global_components.TBLTaboolaContextManager;

class FallbackImage {

    // Placeholder can be set as a default, therefore Bitmap can't be final.
    @SuppressWarnings("FieldCanBeLocal")
    private Bitmap mPlaceHolderDrawable;

    /**
     * A built-in platform drawable, so it exists on every device.
     */
    private static final int DEFAULT_PLACEHOLDER_RESOURCE = android.R.drawable.ic_menu_report_image;

    FallbackImage() {
        Resources resources = TBLTaboolaContextManager.getInstance().getApplicationContext().getResources();

        if (resources != null) {
            mPlaceHolderDrawable = BitmapFactory.decodeResource(resources, DEFAULT_PLACEHOLDER_RESOURCE);
        }
    }

    /**
     * Does nothing when no placeholder is held, such as after setDefaultPlaceHolder(null) or a
     * failed conversion.
     */
    void setPlaceHolderInImageView(ImageView imageView) {
        if (mPlaceHolderDrawable != null && imageView != null) {
            imageView.setImageBitmap(mPlaceHolderDrawable);
        }
    }

    public void setDefaultPlaceHolder(Drawable drawable) {
        if (drawable == null) {
            mPlaceHolderDrawable = null;
            return;
        }

        // A Drawable with no intrinsic size converts to null, which also turns the placeholder
        // off.
        mPlaceHolderDrawable = BlicassoUtils.drawableToBitmap(drawable);
    }
}
