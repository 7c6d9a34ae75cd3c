package com.brarelia.newsappcommon.views;

import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;

/**
 * Makes an {@link ImageViewThumbnail} for each view that asks.
 */
public class ImageViewThumbnailFactory implements ThumbnailFactory {

    @Override
    public Thumbnail createThumbnail() {
        return new ImageViewThumbnail();
    }
}
