/*
 * Creates CoverTileView instances for the ICoverTileViewFactory interface and keeps no state of
 * its own. Each overload passes all of its arguments straight to the matching CoverTileView
 * constructor, so callers can swap in another factory without changing how tiles are requested.
 */
package com.brarelia.newsappcommon.utils;

import android.view.View;

import com.brarelia.newsappcommon.interfaces.ICoverTileViewFactory;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.listeners.CategorySelectorListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.views.CoverTileView;
import com.brarelia.newsappcommon.views.TileView;

public class CoverTileViewFactory implements ICoverTileViewFactory {


    /**
     * This overload gives the tile size as explicit width and height values.
     */
    @Override
    public CoverTileView createCoverTileView(View view, NewsItemSwatch swatch, int position,
                                             int sectionId, CategorySelectorListener categorySelectorListener,
                                             int tileWidth, int tileHeight, Thumbnail thumbNail) {

        return new CoverTileView(view, swatch, position, sectionId, categorySelectorListener, tileWidth,
            tileHeight, thumbNail);
    }

    /**
     * This overload gives the tile size as a TileView.TileSize instead of a width and height.
     */
    @Override
    public CoverTileView createCoverTileView(View view, NewsItemSwatch swatch, int position,
                                             int sectionId, CategorySelectorListener categorySelectorListener,
                                             TileView.TileSize tileSize, Thumbnail thumbNail) {

        return new CoverTileView(view, swatch, position, sectionId, categorySelectorListener, tileSize, thumbNail);
    }
}
