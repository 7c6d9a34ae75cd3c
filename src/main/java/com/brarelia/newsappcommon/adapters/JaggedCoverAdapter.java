/*
 * Lays out a flat list of news swatches as list rows of viewsPerRow tiles, with inline ad rows
 * between them. Ad positions are counted in swatch indices: initializeAds copies the keys of the
 * configured ad-size map into adCells, and getView turns a row number into the index of its first
 * swatch, drops one row's worth of swatches for every ad at or below it, and either returns the ad
 * view or binds the swatches to the row's tiles. getCount and getItemViewType use the same ad
 * lookups, so initializeAds and the swatch list must be set before the list asks for rows. Tile
 * view holders are cached in view tags and ad views in adCells, so scrolling reuses them.
 */
package com.brarelia.newsappcommon.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.interfaces.ICoverTileViewFactory;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.data.AdInfo;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NewsAppAnimationUtils;
import com.brarelia.newsappcommon.utils.ViewSizer;
import com.brarelia.newsappcommon.views.CoverTileView;
import com.brarelia.newsappcommon.views.DoubleclickAdViewHelper;
import com.brarelia.newsappcommon.views.JaggedCoverRow;
import com.brarelia.newsappcommon.views.JaggedCoverRow.RowViewHolder;
import com.brarelia.newsappcommon.views.TileView.TileSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter that groups the swatches into rows of viewsPerRow tiles and
 * interleaves inline ad rows at the configured ad positions.
 */
@SuppressLint("NewApi")
public class JaggedCoverAdapter extends ViewHolderBaseAdapter {

    private static final String AIMS_TILE_A = "AIMSTileA";
    private static final String AIMS_TILE_B = "AIMSTileB";
    private static final String AIMS_TILE_C = "AIMSTileC";
    private static final String AIMS_TILE_D = "AIMSTileD";
    private static final String AIMS_TILE_E = "AIMSTileE";
    private static final int TILE_ANIM_DURATION = 400;
    private final int loadingResid = R.drawable.empty_tile;
    /**
     * Normal rows take these layouts in turn, by row number modulo the array length.
     */
    private final int[] rowResIds;
    /**
     * Runs the delayed reset that turns tile animation off after one animation period.
     */
    private final Handler handler = new Handler();
    /**
     * Swatches per row, and the step between the first swatch indices of two rows.
     */
    private final int viewsPerRow;
    // When true, single-tile rows without main art are shrunk to cell_no_mainart_height.
    private boolean adjustHeightForNoArt;
    private boolean animateTiles = false;
    private ViewSizer viewSizer = null;
    private CopyOnWriteArrayList<NewsItemSwatch> swatchCache;
    private ThumbnailFactory thumbnailFactory;
    private ICoverTileViewFactory coverTileViewFactory;
    /**
     * Row number of the previous getView call, passed to the tile animation.
     */
    private int lastPosition = -1;
    // The layout res to use for the zeroth row in this adapter. -1 when no special layout is
    // required.
    private int ledeRowResId = -1;
    // Whether to show the section divider view in the cover tiles.
    private boolean showDivider = true;
    private AdInfo adInfo;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> adSizes;
    private boolean isDarkThemed = false;
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, View> adCells = new HashMap<Integer, View>();
    private String widescreenTile;
    private String aimsTileSquare;
    private DoubleclickAdViewHelper doubleclickAdViewHelper;

    /**
     * Creates a JaggedCoverAdapter.
     * @param context
     *            the context. May be an Activity or the ListView's Context.
     * @param rowResIds
     *            the layout resource IDs of the rows, used in turn.
     * @param viewSizer
     *            the ViewSizer, used to resize the rows to fit the device's
     *            width. May be null.
     * @param viewsPerRow
     *            the number of tiles in each row.
     * @param thumbnailFactory
     *            a source from which thumbnails are provided for the tiles.
     */
    public JaggedCoverAdapter(Context context, int[] rowResIds,
        ViewSizer viewSizer, int viewsPerRow, ThumbnailFactory thumbnailFactory,
        ICoverTileViewFactory coverTileViewFactory,
        CopyOnWriteArrayList<NewsItemSwatch> swatchCache) {
        // Checked only when Java assertions are enabled.
        assert rowResIds != null;
        assert rowResIds.length > 0;

        this.rowResIds = rowResIds;
        this.viewSizer = viewSizer;
        this.viewsPerRow = viewsPerRow;
        this.thumbnailFactory = thumbnailFactory;
        this.coverTileViewFactory = coverTileViewFactory;
        this.swatchCache = swatchCache;

        // Resource strings that, like the AIMSTile constants, name a tile size through a row's
        // tag.
        widescreenTile = context.getResources().getString(R.string.widescreen);
        aimsTileSquare = context.getResources()
            .getString(R.string.AIMSTileSquare);
        this.doubleclickAdViewHelper = new DoubleclickAdViewHelper(
            context.getResources(),
            new ApplicationConfiguration());
    }

    public void initializeAds(ApplicationConfiguration appConf,
        Configuration conf, AdInfo adInfo) {
        this.adInfo = adInfo;

        // Cached ad views are dropped on each call, so getView builds them again from the new
        // adInfo.
        this.adCells.clear();

        // Lazy initialization of adSizes.
        if (adSizes == null) {
            // Get Ad sizes from configuration
            if (GlobalVals.isXLargeLayout) {

                if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.adSizes = appConf
                        .getTabletLandscapeInlineAdLocations();
                } else {
                    this.adSizes = appConf.getTabletPortraitInlineAdLocations();
                }
            } else if (GlobalVals.isLargeLayout) {
                if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.adSizes = appConf
                        .getSmallTabletLandscapeInlineAdLocations();
                } else {
                    this.adSizes = appConf
                        .getSmallTabletPortraitInlineAdLocations();
                }
            } else {
                this.adSizes = appConf.getPhoneInlineAdLocations();
            }
        }

        // Every configured position becomes an ad row; its view is built later in getView.
        Iterator<Integer> positions = adSizes.keySet().iterator();
        int pos = 0;
        while (positions.hasNext()) {
            pos = positions.next();
            adCells.put(pos, null);
        }
    }

    public void setSwatches(CopyOnWriteArrayList<NewsItemSwatch> swatchCache) {
        // The new list is kept by reference, not copied, and the list is redrawn at once.
        this.swatchCache = swatchCache;
        notifyDataSetChanged();
    }

    public void setLedeRowResId(int ledeRowResId) {
        this.ledeRowResId = ledeRowResId;
    }

    public void setAdjustHeightForNoArt(boolean adjustHeightForNoArt) {
        this.adjustHeightForNoArt = adjustHeightForNoArt;
    }

    public void setShowDivider(boolean show) {
        showDivider = show;
    }

    private View createNewRow(ViewGroup parent, int position) {
        View newView;
        // The lede layout is used only for row 0 and only when the first swatch has cover art; it
        // is not passed through viewSizer.
        if ((position == 0) && (ledeRowResId != -1)
            && !TextUtils.isEmpty(swatchCache.get(0).coverArtUrl)) {
            newView = LayoutInflater.from(parent.getContext()).inflate(ledeRowResId,
                parent, false /* attachToRoot */);
        } else {
            // Reached only for rows whose view type is not negative, so the array index is in
            // range.
            int resId = rowResIds[getItemViewType(position)];
            newView = LayoutInflater.from(parent.getContext()).inflate(resId,
                parent, false /* attachToRoot */);
            if (viewSizer != null) {
                viewSizer.resize(newView);
                newView.forceLayout();
            }
        }
        return newView;
    }

    /**
     * Encapsulates setting up attributes for a tile view.
     * @return True if the tile should be rendered with main art.
     */
    private boolean setupTile(View newView, NewsItemSwatch newsItem,
        int pos) {
        boolean displayMainArt = false;
        if (newView != null && newsItem != null) {
            // The row's tag is read as the AIMS name that picks the tile size.
            View parent = (View) newView.getParent();
            String aimsTiles = (String) parent.getTag();

            CoverTileView _holder = (CoverTileView) newView
                .getTag(R.id.tagId_viewHolder);

            // A holder is made once per tile view and kept in its tag, so later binds only swap
            // the news item.
            if (_holder == null) { // create a view holder if one is needed
                if (views.get(pos) != null) {
                    // Whatever view this swatch index held before is cleaned up before the new
                    // holder takes the index.
                    this.cleanUp(views.get(pos));
                }
                TileSize tileSize = TileSize.tabletTileLarge;
                // The large-tablet size is replaced by the result of selectAIMS, which is null
                // when the tag matches no name.
                tileSize = selectAIMS(tileSize, aimsTiles);
                _holder = coverTileViewFactory.createCoverTileView(newView,
                    newsItem, 0, 0, null /* keyView */, tileSize,
                    thumbnailFactory.createThumbnail());
                if (loadingResid != -1) {
                    _holder.setLaodingResId(loadingResid);
                }
                newView.setTag(R.id.tagId_viewHolder, _holder);
                if (isDarkThemed) {
                    _holder.themeTileDark();
                }
            }
            _holder.setNewsItem(newsItem);
            _holder.setup(true, "");
            _holder.setAge();
            // The thumbnail is hidden when the item has no cover art, and shown again when a
            // reused tile gets one that does.
            setMainArtVisibility(newView, (_holder.hasCoverArt()) ? View.VISIBLE : View.GONE);
            views.put(pos, newView);
            displayMainArt = _holder.hasCoverArt();
        }
        return displayMainArt;
    }

    /**
     * Given a tag value, return the enum value representing the AIMS cell
     * @param tileSize - not used
     * @param tileParentTag - tag used to identify the AIMS cell
     * @return the matching tile size, or null if no AIMS cell is found
     */
    private TileSize selectAIMS(TileSize tileSize, String tileParentTag) {
        TileSize newSize = null;
        if (!TextUtils.isEmpty(tileParentTag)) {
            // Tags are matched without regard to case; the first five names are fixed constants
            // and the last two come from resources.
            if (tileParentTag.compareToIgnoreCase(AIMS_TILE_A) == 0) {
                newSize = TileSize.AIMSTileA;
            } else if (tileParentTag.compareToIgnoreCase(AIMS_TILE_B) == 0) {
                newSize = TileSize.AIMSTileB;
            } else if (tileParentTag.compareToIgnoreCase(AIMS_TILE_C) == 0) {
                newSize = TileSize.AIMSTileC;
            } else if (tileParentTag.compareToIgnoreCase(AIMS_TILE_D) == 0) {
                newSize = TileSize.AIMSTileD;
            } else if (tileParentTag.compareToIgnoreCase(AIMS_TILE_E) == 0) {
                newSize = TileSize.AIMSTileE;
            } else if (tileParentTag.equalsIgnoreCase(widescreenTile)) {
                newSize = TileSize.widescreen;
            } else if (tileParentTag.equalsIgnoreCase(aimsTileSquare)) {
                newSize = TileSize.AIMSTileSquare;
            }
        }
        return newSize;
    }

    @Override
    public int getViewTypeCount() {
        return rowResIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // -1 is the list's ignore type, so the lede row and ad rows are never handed back as
        // recycled views.
        if ((position == 0) && (ledeRowResId != -1)
            && !TextUtils.isEmpty(swatchCache.get(0).coverArtUrl)) {
            type = -1;
        } else if (getAdPosition(position * viewsPerRow) != -1) {
            type = -1;
        } else {
            // Ad rows count in the modulo too, so the layout after an ad is the one its row number
            // picks.
            type = position % rowResIds.length;
        }

        return type;
    }

    @Override
    public int getCount() {
        int swatchSize = (swatchCache == null) ? 0 : swatchCache.size();
        // Rows are the swatches rounded up to whole rows plus the ads at or below the list size;
        // for example, 7 swatches, 2 per row and one ad at 4 give 4 + 1 = 5 rows. An empty list
        // gives 0 rows even when ads are set.
        int swatchCount = (int) ((swatchSize == 0) ? swatchSize : Math
            .ceil((0.0 + swatchSize) / viewsPerRow)
            + getAdPositionOffset(swatchCache.size()));

        return swatchCount;
    }

    private void setMainArtVisibility(View tileView, int visibility) {
        // get main art
        View image = tileView.findViewById(R.id.gridItemThumbnail);
        if (image != null) {
            image.setVisibility(visibility);
        }
    }

    public void clearAllViews() {
        // The list cleared here is the same object the caller passed in, so the caller's list is
        // emptied too.
        super.cleanUpViews();
        swatchCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View inView, ViewGroup parent) {
        View convertView = inView;
        // First swatch index of this row when no ads came before it.
        int cursorPosition = position * viewsPerRow;
        int originalCursorPosition = cursorPosition;

        // Exchange cursor position if an ad cell occurs before.
        cursorPosition -= (getAdPositionOffset(cursorPosition) * viewsPerRow);

        int adPosition = getAdPosition(originalCursorPosition);

        if (adPosition != -1) {
            // The recycled view passed in is not used for ad rows; each ad position keeps its own
            // view in adCells.
            convertView = adCells.get(adPosition);

            if (convertView == null) {
                if ((adInfo == null) || (adInfo.getAdUnitId() == null)) {
                    // Without an ad unit, an empty View holds the row so the row count stays the
                    // same.
                    convertView = new View(parent.getContext());
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inline_ad, parent,
                        false /* attachToRoot */);

                    // The ad size comes from the configured map under the same position key.
                    this.doubleclickAdViewHelper.populateAdView(convertView, adInfo,
                        isDarkThemed, adSizes.get(adPosition));
                }
                adCells.put(adPosition, convertView);

            }
        } else {
            if (convertView == null) {
                convertView = createNewRow(parent, position);
            }

            // The tile count tag is set once, when the row view is first bound.
            if (convertView.getTag(R.id.tagId_coverTilesPerRow) == null) {
                bindViewFirstTime(convertView);
            }

            bindTiles(convertView, cursorPosition);
            convertView.setTag(R.id.tagId_coverPosition, position);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Recycled rows may still carry an offset or animation from an earlier pass, so both
            // are cleared before the new animation.
            convertView.setTranslationX(0);
            convertView.setTranslationY(0);
            convertView.clearAnimation();
            setupAnimation(convertView, position);
            lastPosition = position;
        }

        return convertView;
    }

    private void setupAnimation(View convertView, int originalCursorPosition) {
        if (animateTiles) {
            NewsAppAnimationUtils.animateTiles(convertView,
                originalCursorPosition, lastPosition);
            // Each call while animating posts its own reset, so tiles stop animating 400 ms after
            // the last of them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateTiles = false;
                }
            }, TILE_ANIM_DURATION);
        }
    }

    /**
     * @param cursorPosition
     *            the position of the first tile of the row.
     * @return the ad position within cursorPosition - viewsPerRow + 1 up to
     *         cursorPosition, or -1 if no ad is present.
     */
    private int getAdPosition(int cursorPosition) {
        int result = -1;
        // Scans downward from cursorPosition, so with 3 per row and a cursor of 6 it checks 6, 5
        // and 4 and returns the first key found.
        for (int i = 0; i < viewsPerRow; i++) {
            if (adCells.keySet().contains(cursorPosition - i)) {
                return (cursorPosition - i);
            }
        }

        return result;
    }

    /**
     * @param maxIndex
     *            the position to count ad positions up to
     * @return the number of ad positions at or below maxIndex.
     */
    private int getAdPositionOffset(int maxIndex) {
        int adCount = 0;
        ArrayList<Integer> positions = new ArrayList<Integer>(
            adCells.keySet());
        Collections.sort(positions);

        for (int position : positions) {
            // Counts keys less than or equal to maxIndex; with ads at 4 and 10, a maxIndex of 6
            // gives 1.
            if (maxIndex >= position) {
                adCount++;
            }
        }

        return adCount;
    }

    /**
     * Binds the swatches starting at cursorPosition to the tiles of the row.
     */
    private void bindTiles(View convertView, int cursorPosition) {
        boolean coverWithArt = false;
        View tileView;
        RowViewHolder holder = JaggedCoverRow.getRowViewHolder(convertView);
        // The swatch just before the row, or swatch 0 itself for the first row; every tile in the
        // row is compared with this one swatch.
        NewsItemSwatch prevNewsItem = swatchCache.get(Math.max(0,
            cursorPosition - 1));
        int pos = cursorPosition;

        for (int i = 0; i < viewsPerRow; i++) {
            // A slot the layout lacks gives null; it is skipped, but pos still moves on.
            tileView = assignTileView(holder, i);
            if (tileView != null) {
                // Tiles past the end of the list stay in the layout but are hidden, so a short
                // last row keeps its spacing.
                if (pos < this.swatchCache.size()) {
                    tileView.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tileView.setTranslationX(0);
                        tileView.setTranslationY(0);
                    }
                    tileView.clearAnimation();
                    NewsItemSwatch newsItem = this.swatchCache.get(pos);
                    coverWithArt = setupTile(tileView, newsItem, pos);
                    setupClicks(pos, tileView, newsItem);
                    // Runs for each tile, so the last bound tile's art decides the row height.
                    adjustViewDimens(convertView, coverWithArt);
                    setTileTags(convertView, tileView, newsItem);

                    if (showDivider) {
                        // The divider marks the switch from internal stories to link-out stories;
                        // since it belongs to the row, the last tile's result wins.
                        boolean prevIsInternal = TextUtils.isEmpty(prevNewsItem.getLinkOut());
                        boolean isExternal = !TextUtils.isEmpty(newsItem.getLinkOut());
                        showSectionDivider(convertView, prevIsInternal && isExternal);
                    }

                } else {
                    tileView.setVisibility(View.INVISIBLE);
                }
            }
            pos++;
        }
    }

    private void showSectionDivider(View convertView, boolean show) {
        RowViewHolder rowViewHolder = JaggedCoverRow.getRowViewHolder(convertView);
        if (rowViewHolder != null && rowViewHolder.sectionDivider != null) {
            if (show) {
                rowViewHolder.sectionDivider.setVisibility(View.VISIBLE);
            } else {
                rowViewHolder.sectionDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes the swatch list directly, so the argument is a swatch index, not the row number
        // getView gets.
        return swatchCache.get(position);
    }

    private void adjustViewDimens(View convertView, boolean coverWithArt) {

        // Adjust the height of tile if no main art and adjustHeightForNoArt
        if (this.adjustHeightForNoArt && !coverWithArt && (viewsPerRow == 1)) {

            convertView.getLayoutParams().height = (int) convertView
                .getResources().getDimension(R.dimen.cell_no_mainart_height);

        } else if (this.viewSizer != null) {
            this.viewSizer.resize(convertView);
        }
    }

    private void setTileTags(View convertView, View tileView,
        NewsItemSwatch newsItem) {
        // Put the section id for the newsitem as tag on convertView and tileView
        tileView.setTag(R.id.tagId_sectionId, newsItem.collectionId);
        convertView.setTag(R.id.tagId_sectionId, newsItem.collectionId);
    }

    private View assignTileView(RowViewHolder holder, int i) {
        View tileView;

        // Rows hold at most five tiles; higher indices get no view.
        switch (i) {
            case 0:
                tileView = holder.tileView0;
                break;
            case 1:
                tileView = holder.tileView1;
                break;
            case 2:
                tileView = holder.tileView2;
                break;
            case 3:
                tileView = holder.tileView3;
                break;
            case 4:
                tileView = holder.tileView4;
                break;
            default:
                tileView = null;
        }

        return tileView;
    }

    public void setTilesAnimate(boolean animate) {
        animateTiles = animate;
    }

    private void bindViewFirstTime(View convertView) {
        int tileCount = 0;
        // Counts which of the five tile slots this layout holds and stores the count as a tag on
        // the row.
        if (convertView.findViewById(R.id.tile0) != null) {
            tileCount++;
        }
        if (convertView.findViewById(R.id.tile1) != null) {
            tileCount++;
        }
        if (convertView.findViewById(R.id.tile2) != null) {
            tileCount++;
        }
        if (convertView.findViewById(R.id.tile3) != null) {
            tileCount++;
        }
        if (convertView.findViewById(R.id.tile4) != null) {
            tileCount++;
        }
        convertView.setTag(R.id.tagId_coverTilesPerRow, tileCount);
    }

    @Override
    public void notifyDataSetChanged() {
        // An IllegalStateException from the update is printed and the call returns normally.
        try {
            super.notifyDataSetChanged();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    private void setupClicks(final int position, final View newView,
        final NewsItemSwatch newsItemSwatch) {
        if (newView != null) {

            newView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Selection of Cover tile is only available in
                    // MagnifiedListActivity
                    if (newView.getContext() instanceof MagnifiedListActivity) {
                        setItemSwatch(position, newView, newsItemSwatch);
                    }
                }

                private void setItemSwatch(int position, View convertView,
                    NewsItemSwatch newsItemSwatch) {

                    if ((newsItemSwatch != null) && (convertView != null)) {
                        ((MagnifiedListActivity) convertView.getContext())
                            .showDetails(position, newsItemSwatch,
                                swatchCache);
                        setTrackingEvent();
                    }
                }

                private void setTrackingEvent() {
                    // -2: bookmarks, -1: history, -3: search
                    if (GlobalVals.selectedSectionId == -2) {
                        EventTracker.trackEventOpenFromSaved();
                    }
                    else if (GlobalVals.selectedSectionId == -1) {
                        EventTracker.trackEventOpenFromHistory();
                    }
                    else if (GlobalVals.selectedSectionId == -3) {
                        EventTracker.trackEventOpenFromSearch();
                    }
                }
            });
        }

    }

    @Override
    public long getItemId(int position) {
        // The row number itself is used as the id.
        return position;
    }

    public boolean isDarkThemed() {
        return isDarkThemed;
    }

    public void setDarkThemed(boolean isDarkThemed) {
        this.isDarkThemed = isDarkThemed;
    }
}
