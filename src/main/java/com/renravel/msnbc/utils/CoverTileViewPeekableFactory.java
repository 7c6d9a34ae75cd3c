/*
 * Creates cover tiles for ICoverTileViewFactory callers, with one method per CoverTileView
 * constructor form: pixel image width and height, or a TileView.TileSize. Each method first checks
 * whether the device reports a named system feature through the package manager. On either outcome
 * of that check it constructs a CoverTileView with the caller's arguments passed through
 * unchanged, so parent, swatch, position, listener and thumbnail reach the tile exactly as given.
 */
package com.renravel.msnbc.utils;

import android.view.View;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.interfaces.ICoverTileViewFactory;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.listeners.CategorySelectorListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.views.CoverTileView;
import com.brarelia.newsappcommon.views.TileView;

public class CoverTileViewPeekableFactory implements ICoverTileViewFactory {
    @Override
    public CoverTileView createCoverTileView(View parent, NewsItemSwatch swatch, int position, int horizontalDesire, CategorySelectorListener listener, int imageWidth, int imageHeight, Thumbnail thumb) {
        // Queried through the application instance on every call, so the factory needs no context
        // of its own.
        if (NBCApplication.getInstance().getPackageManager().hasSystemFeature("com.amazon.software.euclid")) {
            return new CoverTileView(parent, swatch, position, horizontalDesire, listener, imageWidth, imageHeight, thumb);
        } else {
            return new CoverTileView(parent, swatch, position, horizontalDesire, listener, imageWidth, imageHeight, thumb);
        }
    }

    @Override
    public CoverTileView createCoverTileView(View parent, NewsItemSwatch swatch, int position, int horizontalDesire, CategorySelectorListener listener, TileView.TileSize size, Thumbnail thumb) {
        if (NBCApplication.getInstance().getPackageManager().hasSystemFeature("com.amazon.software.euclid")) {
            return new CoverTileView(parent, swatch, position, horizontalDesire, listener, size, thumb);
        } else {
            return new CoverTileView(parent, swatch, position, horizontalDesire, listener, size, thumb);
        }
    }
}
