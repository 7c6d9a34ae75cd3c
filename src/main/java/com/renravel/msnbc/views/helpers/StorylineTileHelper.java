/*
 * Binds storyline cells: each cell has a title, a lead image and up to three headline rows, each
 * row with its own small thumbnail and a media indicator. populateViewHolder runs once for a new
 * cell view. It finds the subviews, creates the thumbnails, stores them in a StorylineViewHolder
 * as the view's tag and registers the text views for size changes. initializeViewFromStoryline
 * then reads that tag on every bind, so a view that was never populated fails as soon as its
 * missing holder is used. Row clicks go to StorylineClickHandler.storyClicked, and title or
 * full-coverage clicks go to storylineClicked.
 */
package com.renravel.msnbc.views.helpers;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.Storyline;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.brarelia.newsappcommon.views.NBCImageView;
import com.brarelia.newsappcommon.views.NBCTextView;
import com.brarelia.newsappcommon.views.TextSizer;
import com.brarelia.newsappcommon.views.TileView;
import com.brarelia.newsappcommon.views.ViewHolderHelper;
import com.renravel.msnbc.R;

import java.util.Locale;

public class StorylineTileHelper implements ViewHolderHelper {
    /**
     * Used to upper-case storyline titles, so the case mapping follows this locale rather than the
     * device default.
     */
    private final Locale locale;
    private final ThumbnailFactory thumbnailFactory;
    /**
     * Source of the link-out and video indicator drawables.
     */
    private final Resources resources;

    public StorylineTileHelper(Locale l, ThumbnailFactory tf, Resources r) {
        locale = l;
        thumbnailFactory = tf;
        resources = r;
    }

    public interface StorylineClickHandler {
        void storylineClicked(Storyline storyline);
        void storyClicked(Storyline storyline, NewsItemSwatch swatch);
    }

    /**
     * Builds the holder once for a freshly inflated cell. A holder belongs to the view it was
     * built from, because every thumbnail is attached to that view's image views.
     */
    public void populateViewHolder(View convertView) {
        StorylineViewHolder holder = new StorylineViewHolder();
        holder.titleTextView = (NBCTextView) convertView.findViewById(R.id.gridItemTitle);
        holder.titleLayout = (ViewGroup)convertView.findViewById(R.id.storylineTitleLayout);
        holder.fullCoverageButton = convertView.findViewById(R.id.storylineFullCoverageButton);
        holder.imageView = (NBCImageView) convertView.findViewById(R.id.gridItemThumbnail);
        holder.thumbnail = thumbnailFactory.createThumbnail();
        holder.thumbnail.setView(holder.imageView);

        // layouts, headlines and mediaIndicators are parallel arrays: index i is headline row i+1
        // in the layout. Each needs three entries, because binding visits indices 0 to 2.
        holder.layouts = new ViewGroup[] {
                (ViewGroup)convertView.findViewById(R.id.storylineHeadlineLayout1),
                (ViewGroup)convertView.findViewById(R.id.storylineHeadlineLayout2),
                (ViewGroup)convertView.findViewById(R.id.storylineHeadlineLayout3)
        };

        holder.headlines = new NBCTextView[] {
            (NBCTextView) convertView.findViewById(R.id.storylineHeadlineText1),
            (NBCTextView) convertView.findViewById(R.id.storylineHeadlineText2),
            (NBCTextView) convertView.findViewById(R.id.storylineHeadlineText3)
        };

        holder.mediaIndicators = new ImageView[] {
                (ImageView)convertView.findViewById(R.id.storylineHeadlineMediaIndicator1),
                (ImageView)convertView.findViewById(R.id.storylineHeadlineMediaIndicator2),
                (ImageView)convertView.findViewById(R.id.storylineHeadlineMediaIndicator3)
        };

        // Row thumbnail ids are looked up by name with a 1-based suffix; e.g. i = 0 looks up
        // storylineHeadlineThumbnail1 and i = 2 looks up storylineHeadlineThumbnail3.
        holder.headlineIcons = new Thumbnail[3];
        for(int i = 0; i < holder.headlineIcons.length; ++i) {
            Thumbnail thumb = thumbnailFactory.createThumbnail();
            thumb.setView(convertView.findViewById(NBCResourceUtils.getResId("storylineHeadlineThumbnail" + (i+1))));
            holder.headlineIcons[i] = thumb;
        }

        // Storing the holder as the tag lets initializeViewFromStoryline reach every subview later
        // without searching the view tree again.
        convertView.setTag(holder);
        registerForTextSizing(holder);
    }

    /**
     * Holds a cell's subviews and thumbnails so each rebind reuses them; the three arrays and
     * headlineIcons all index the same headline rows.
     */
    private static class StorylineViewHolder {
        public NBCTextView titleTextView;
        public NBCImageView imageView;

        public Thumbnail thumbnail;
        public Thumbnail[] headlineIcons;

        public View fullCoverageButton;
        public ViewGroup titleLayout;

        public ImageView[] mediaIndicators;
        public ViewGroup[] layouts;
        public NBCTextView[] headlines;
    }

    /**
     * Registers the title and all three headlines with TextSizer, passing null as the second
     * argument, as ShowTileHelper does.
     */
    private void registerForTextSizing(StorylineViewHolder holder) {
        TextSizer.registerTitleTextSizeChange(holder.titleTextView, null);
        for(int i = 0; i < holder.headlines.length; ++i) {
            TextSizer.registerTitleTextSizeChange(holder.headlines[i], null);
        }
    }

    public void initializeViewFromStoryline(View convertView, Storyline storyline,
                                            StorylineClickHandler clickHandler) {
        StorylineViewHolder holder = (StorylineViewHolder)convertView.getTag();
        // The title is upper-cased directly, so a null title throws here before anything else is
        // bound.
        holder.titleTextView.setText(storyline.getTitle().toUpperCase(locale));
        // With no URL, the thumbnail is cleared so the cell drops any image from an earlier
        // binding.
        if(storyline.imageUrl() != null) {
            holder.thumbnail.setThumbnailImage(storyline.imageUrl(),
                    makeImageLoaderOptions());
        } else {
            holder.thumbnail.clear();
        }

        // Reset like the rows, so a recycled cell keeps no listener of its previous storyline when
        // this one has no stories to set them.
        holder.fullCoverageButton.setOnClickListener(null);
        holder.titleLayout.setOnClickListener(null);

        // Always visits all three rows, so rows beyond the storyline's story count are hidden
        // rather than left over from an earlier binding.
        for(int i = 0; i < 3; ++i) {
            initializeHolderFromStoryline(holder, i, storyline, clickHandler);
        }
    }

    /**
     * Binds one headline row. It first resets the row to hidden, with its indicator invisible and
     * no listener, then fills it only when the storyline has a story at this index.
     */
    private void initializeHolderFromStoryline(StorylineViewHolder holder,
                                               int index, final Storyline storyline,
                                               final StorylineClickHandler clickHandler) {
        holder.layouts[index].setVisibility(View.GONE);
        holder.mediaIndicators[index].setVisibility(View.INVISIBLE);
        holder.layouts[index].setOnClickListener(null);

        // size() >= index+1 means index is a valid position; e.g. with two stories, rows 0 and 1
        // are filled and row 2 stays GONE.
        if(storyline.getStories().size() >= index+1) {
            final NewsItemSwatch swatch = storyline.getStories().get(index);
            holder.headlines[index].setText(swatch.title);
            holder.layouts[index].setVisibility(View.VISIBLE);

            // A link-out takes precedence over video: a video swatch with a link-out shows the
            // link-out icon. With neither, the indicator becomes GONE, which also frees its layout
            // space, unlike the INVISIBLE reset above.
            if(swatch.getLinkOut() != null) {
                holder.mediaIndicators[index].setImageDrawable(resources.getDrawable(R.drawable.icon_link_out));
                holder.mediaIndicators[index].setVisibility(View.VISIBLE);
            } else if(swatch.type == NewsItemType.video) {
                holder.mediaIndicators[index].setImageDrawable(resources.getDrawable(R.drawable.cover_video_button_overlay));
                holder.mediaIndicators[index].setVisibility(View.VISIBLE);
            } else {
                holder.mediaIndicators[index].setVisibility(View.GONE);
            }

            // Row icons ask for the square tile size, by the enum's name, unlike the lead image's
            // AIMSTileF size.
            NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
            options.setTargetImageSize(new NBCImageLoader.ImageSize(TileView.TileSize.AIMSTileSquare.name()));
            // Both a null and an empty cover URL hide the icon instead of starting a load.
            if (!TextUtils.isEmpty(swatch.coverArtUrl)) {
                holder.headlineIcons[index].setVisibility(View.VISIBLE);
                holder.headlineIcons[index].setThumbnailImage(swatch.coverArtUrl, options);
            } else {
                holder.headlineIcons[index].setVisibility(View.GONE);
            }

            // The listener captures this row's swatch, so each row reports its own story.
            holder.layouts[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickHandler != null) {
                        clickHandler.storyClicked(storyline, swatch);
                    }
                }
            });

            // Set again for each bound row, but every row captures the same storyline, so the last
            // assignment is the same as the first. If there are no stories, these two views are
            // left without a listener.
            View.OnClickListener storyClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickHandler != null) {
                        clickHandler.storylineClicked(storyline);
                    }
                }
            };

            holder.fullCoverageButton.setOnClickListener(storyClickListener);
            holder.titleLayout.setOnClickListener(storyClickListener);
        }
    }

    /**
     * Same target size as the show tile's options, but with no loading placeholder color set.
     */
    private NBCImageLoader.ImageLoaderOptions makeImageLoaderOptions() {
        NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
        final TileView.TileSize imageSize = TileView.TileSize.AIMSTileF;
        if (imageSize != null) {
            options.setTargetImageSize(new NBCImageLoader.ImageSize(imageSize.toString()));
        }
        return options;
    }

    /**
     * Does nothing; the holder and its thumbnails stay on the view's tag for the next bind.
     */
    @Override
    public void cleanUp(View v){
    }
}
