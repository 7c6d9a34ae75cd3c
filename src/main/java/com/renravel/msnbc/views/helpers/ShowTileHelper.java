/*
 * Binds a show's tiles: one showplate tile showing the show's bundled image, and story tiles that
 * each show one of the show's stories with a title and a remotely loaded thumbnail. Callers
 * inflate the layouts named by the two resource getters. initTile only hooks a tile's title into
 * text sizing and sets no content, while initShowplate and initStory fill a tile with data. Clicks
 * on either kind go to the ShowClickHandler given at construction; with a null handler the tiles
 * still bind, but clicks do nothing.
 */
package com.renravel.msnbc.views.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.Show;
import com.brarelia.newsappcommon.views.TextSizer;
import com.brarelia.newsappcommon.views.TileView;
import com.brarelia.newsappcommon.views.ViewHolderHelper;
import com.renravel.msnbc.R;

public class ShowTileHelper implements ViewHolderHelper {

    private static final int SHOW_SHOWPLATE_RESOURCE = R.layout.show_showplate_tile;
    private static final int SHOW_STORY_RESOURCE = R.layout.show_story_tile;

    /**
     * A new Thumbnail is created from this factory on every initStory call that has art, rather
     * than one kept per tile.
     */
    private final ThumbnailFactory thumbnailFactory;
    /**
     * May be null; every click listener checks it before forwarding.
     */
    private final ShowClickHandler clickHandler;

    public interface ShowClickHandler {
        void showClicked(Show show);
        void storyClicked(NewsItemSwatch swatch, Show show);
    }

    public ShowTileHelper(ThumbnailFactory tf, ShowClickHandler handler) {
        thumbnailFactory = tf;
        clickHandler = handler;
    }

    /**
     * Looks up showTileText, so the view must come from a layout with that id.
     */
    public void initTile(View storyTile) {
        TextView titleView = (TextView)storyTile.findViewById(R.id.showTileText);
        TextSizer.registerTitleTextSizeChange(titleView, null);
    }

    @Override
    public void cleanUp(View v){}

    public void initShowplate(View showplate, final Show show) {
        ImageView view = (ImageView)showplate.findViewById(R.id.showTileImage);
        // The showplate image is a local resource taken from the Show, not a URL, so no thumbnail
        // loader is involved.
        view.setImageResource(show.getImageResource());

        // The listener captures this show, so rebinding the same view replaces it with a listener
        // for the new show.
        showplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    clickHandler.showClicked(show);
                }
            }
        });
    }

    public void initStory(View storyTile, int storyIndex, final Show show) {
        // storyIndex selects from the show's story list, so it must be within that list's bounds;
        // this lookup runs before any view is changed.
        final NewsItemSwatch swatch = show.getStories().get(storyIndex);

        TextView titleView = (TextView)storyTile.findViewById(R.id.showTileText);
        titleView.setText(swatch.title);

        // With no art URL the image view is cleared, so a recycled tile does not keep a previous
        // story's image.
        if (swatch.mainArtUrl != null) {
            // The fresh thumbnail is pointed at the tile's image view before the load starts, so
            // the image lands in this tile.
            Thumbnail thumbnail = thumbnailFactory.createThumbnail();
            thumbnail.setView(storyTile.findViewById(R.id.showTileImage));
            thumbnail.setThumbnailImage(swatch.mainArtUrl, makeImageLoaderOptions());
        } else {
            ((ImageView)storyTile.findViewById(R.id.showTileImage)).setImageDrawable(null);
        }

        storyTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    clickHandler.storyClicked(swatch, show);
                }
            }
        });
    }

    /**
     * Starts from the default options, asks for an image sized by the AIMSTileF tile-size name,
     * and shows the dark gray color resource while loading. The size is an enum constant, so its
     * branch always runs.
     */
    private NBCImageLoader.ImageLoaderOptions makeImageLoaderOptions() {
        NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
        final TileView.TileSize imageSize = TileView.TileSize.AIMSTileF;
        if (imageSize != null) {
            options.setTargetImageSize(new NBCImageLoader.ImageSize(imageSize.toString()));
        }
        options.setLoadingImageRes(R.color.darkerGray222222);
        return options;
    }


    /**
     * Layout ids for callers to inflate; the helper itself never inflates them.
     */
    public int getShowplateTileResource() {
        return SHOW_SHOWPLATE_RESOURCE;
    }

    public int getShowStoryTileResource() {
        return SHOW_STORY_RESOURCE;
    }
}
