/*
 * Creates a new ImageViewThumbnail on each call; both branches of the system feature check
 * construct the same type, so the check does not change the result.
 */
package com.renravel.msnbc.views;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.views.ImageViewThumbnail;

public class NewsAppThumbnailFactory implements ThumbnailFactory {
    @Override
    public Thumbnail createThumbnail() {
        if(NBCApplication.getInstance().getPackageManager().hasSystemFeature("com.amazon.software.euclid")) {
            return new ImageViewThumbnail();
        } else {
            return new ImageViewThumbnail();
        }
    }
}
