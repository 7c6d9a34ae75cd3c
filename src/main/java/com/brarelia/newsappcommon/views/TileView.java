/*
 * Binds one news item (a NewsItemSwatch) to an inflated tile layout. The constructor looks up the
 * child views once, gives the thumbnail its image view and applies the stored title text size
 * through TextSizer. setup then fills the tile in a fixed order: title, type icons and colours,
 * either the image layout or the large-text layout, view tags, the favourite checkbox and debug
 * labels. Any child view may be missing from a given layout, so most view accesses are
 * null-guarded. The TileSize picks the requested image size and triggers the AIMSTileD exception
 * for link-out labels.
 */
package com.brarelia.newsappcommon.views;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCDateUtils;
import com.brarelia.newsappcommon.utils.ShareUtils;

import java.util.Locale;

public class TileView extends ViewHolder
{

    static View lastLongPressed = null;
    protected final View view;
    protected final Thumbnail thumbnail;
    protected TextView sectionName;
    protected TextView title;
    protected TextView age;
    protected TextView bigText;
    public boolean isExpanded;
    protected ImageView storyLineTypeIcon;
    protected NewsItemSwatch newsItemSwatch;
    protected View videoTypeIcon;
    protected View linkOutTypeIcon;
    protected View slideshowTypeIcon;
    protected int loadingResId = R.drawable.empty_tile;
    private View gap;
    private CheckBox saveButton;
    private View debugTile;
    private View titlePanel;
    private TextView linkOutTitle;
    /**
     * Assigned by every branch of setTypeIcon before it is read there, so its value never carries
     * over from an earlier binding.
     */
    private boolean isDarkThemed;
    private RelativeLayout gridImageLayout;
    private ViewGroup titleContainer;
    private TextView debug_tile_dimens;
    private TextView debug_tile_entity_id;
    private TextView debug_tile_debug;
    /**
     * Defaults to tabletTileMedium when the three-argument constructor is used.
     */
    private TileSize tileSize = TileSize.tabletTileMedium;


    /**
     * setupImageOptions sends the constant's name as the image size key, so renaming a constant
     * changes the size that is requested.
     */
    public enum TileSize
    {
        tabletTileLarge, tabletTileMedium, tabletTileSmall, tabletTileLargeVideo, tabletTileMediumVideo, tabletTileSmallVideo,

        large, medium, small, xsmall, video_large, video_medium, video_small, video_xsmall, phoneSlideshow, tabletSlideshow, spread_small, spread_medium, spread_large, full_small, full_medium, full_large, widescreen,
        AIMSTileA, AIMSTileB, AIMSTileC, AIMSTileD, AIMSTileE, AIMSTileF, AIMSTileSquare
    }

    ;


    /**
     * findViewMembers must run first, because the thumbnail hookup and the text-size registration
     * both read the fields it fills. Either title view may be null.
     */
    public TileView(final View view, NewsItemSwatch newsItemSwatch, Thumbnail thumbnail)
    {
        this.view = view;
        this.newsItemSwatch = newsItemSwatch;
        this.thumbnail = thumbnail;
        findViewMembers();

        if (thumbnail != null)
        {
            thumbnail.setView(view.findViewById(R.id.gridItemThumbnail));
        }

        // Tags the title views and sizes them at once from the stored title percentage. For
        // example, a stored 120 turns a 20px default into 24px.
        TextSizer.registerTitleTextSizeChange(title, bigText);
    }

    /**
     * The delegated constructor runs with the default size, and tileSize is overwritten
     * afterwards. That order is fine because the constructor never reads tileSize.
     */
    public TileView(final View view, NewsItemSwatch newsItemSwatch, Thumbnail thumbnail, TileSize tileSize)
    {
        this(view, newsItemSwatch, thumbnail);

        this.tileSize = tileSize;
    }

    /**
     * Sets the placeholder that setupImageOptions shows while an image loads. It only affects
     * loads started by a later setup.
     */
    public void setLaodingResId(int loadingResId)
    {
        this.loadingResId = loadingResId;
    }

    /**
     * Does nothing when there is no swatch. setTitle must run before setTypeIcon, because for
     * breaking news without a section label setTypeIcon replaces the title text with a prefixed
     * version. When setupBlockContent is false, the thumbnail is cleared instead of loaded.
     */
    public void setup(boolean setupBlockContent, String... debugStrings)
    {
        if (newsItemSwatch != null)
        {
            setTitle();
            setTypeIcon();
            if (setupBlockContent)
            {
                setBlockContent();
            }
            else if (thumbnail != null)
            {
                thumbnail.clear();
            }
            setTags();
            setupSaveButton();

            setupDebugViews(debugStrings);
        }
    }

    /**
     * Fills the debug labels only when the debug panel exists and is not GONE. The size label
     * reads measured dimensions, which are 0 until the thumbnail view has been measured. Each
     * debug string goes on its own line, so {"a","b"} becomes "a\nb\n".
     */
    public void setupDebugViews(String... debugStrings)
    {
        if (debugTile == null || debugTile.getVisibility() == View.GONE)
        {
            return;
        }


        if (debug_tile_dimens != null && thumbnail != null)
        {
            debug_tile_dimens.setText("W = " + thumbnail.getView().getMeasuredWidth() + " H = " + thumbnail.getView().getMeasuredHeight());
        }

        if (debug_tile_entity_id != null)
        {
            debug_tile_entity_id.setText("entity id = " + newsItemSwatch.id);
        }

        // Returning here leaves any earlier debug text in place.
        if (debugStrings == null || debugStrings.length == 0)
        {
            return;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < debugStrings.length; i++)
        {
            sb.append(debugStrings[i]);
            sb.append("\n");
        }
        debug_tile_debug.setText(sb.toString());
    }

    /**
     * Stores the item id and type on the root view, so code that holds only the View can identify
     * the item.
     */
    private void setTags()
    {
        view.setTag(R.id.tagId_swatchId, newsItemSwatch.id);
        view.setTag(R.id.webView, newsItemSwatch.type);
    }

    /**
     * Cover art counts only when the URL is non-empty, a thumbnail view exists and the item is not
     * a callout. A callout with an image URL is therefore treated as having no cover art.
     */
    public boolean hasCoverArt()
    {
        return !TextUtils.isEmpty(newsItemSwatch.coverArtUrl)
                && thumbnail != null
                && thumbnail.getView() != null
                && !newsItemSwatch.isCallout();
    }


    /**
     * Chooses between two layouts that differ in which of title and bigText is visible.
     */
    protected void setBlockContent()
    {
        String imageUrl = newsItemSwatch.coverArtUrl;

        if (useStandardContent())
        {
            setStandardContent(imageUrl);
        }
        else
        {
            setBigTextContent();
        }
    }

    /**
     * Also returns true when there is no swatch.
     */
    private boolean useStandardContent()
    {
        return newsItemSwatch == null
                || hasCoverArt();
    }

    /**
     * Shows the item title in bigText, clears the title panel background and removes title from
     * the layout with GONE. If bigText is absent, it returns early and leaves all views as they
     * were.
     */
    private void setBigTextContent()
    {
        if (bigText == null)
        {
            return;
        }

        bigText.setVisibility(View.VISIBLE);
        bigText.setText(newsItemSwatch.title);

        if (titlePanel != null)
        {
            titlePanel.setBackgroundResource(android.R.color.transparent);
        }

        if (title != null)
        {
            title.setVisibility(View.GONE);
        }

    }

    /**
     * Undoes setBigTextContent: restores the panel background and shows the image, the grid
     * layout, the title and its container. bigText is hidden with INVISIBLE, so it still takes up
     * space.
     */
    private void setStandardContent(String imageUrl)
    {
        if (titlePanel != null)
        {
            titlePanel.setBackgroundResource(R.color.tileTitleBackground);
        }

        NBCImageLoader.ImageLoaderOptions options = setupImageOptions();

        if (thumbnail != null)
        {
            thumbnail.getView().setVisibility(View.VISIBLE);
            thumbnail.setThumbnailImage(imageUrl, options);
        }

        if (gridImageLayout != null)
        {
            gridImageLayout.setVisibility(View.VISIBLE);
        }

        if (bigText != null)
        {
            bigText.setVisibility(View.INVISIBLE);
        }

        if (title != null)
        {
            title.setVisibility(View.VISIBLE);
        }

        if (titleContainer != null)
        {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from the default options, fades the image in and shows loadingResId while loading.
     * The target size is named after the TileSize constant, so tabletTileLarge requests
     * "tabletTileLarge".
     */
    private NBCImageLoader.ImageLoaderOptions setupImageOptions()
    {
        NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
        Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.tile_fade_in);
        options.setDisplayInAnimation(fadeIn);

        options.setLoadingImageRes(loadingResId);

        TileSize size = tileSize;

        // Video tiles use the matching video image size
        if (newsItemSwatch.type == NewsItemType.video)
        {
            // Only the three tablet sizes have video variants. A video item on tabletTileMedium
            // requests "tabletTileMediumVideo", while a video on a size such as large keeps that
            // size unchanged.
            if (this.tileSize == TileSize.tabletTileLarge)
            {
                size = TileSize.tabletTileLargeVideo;
            }
            else
            {
                if (this.tileSize == TileSize.tabletTileMedium)
                {
                    size = TileSize.tabletTileMediumVideo;
                }
                else
                {
                    if (this.tileSize == TileSize.tabletTileSmall)
                    {
                        size = TileSize.tabletTileSmallVideo;
                    }
                }
            }
        }

        // size is null only when the four-argument constructor was given null. In that case no
        // target size is set.
        if (size != null)
        {
            options.setTargetImageSize(new NBCImageLoader.ImageSize(size.toString()));
        }

        return options;
    }

    /**
     * The caller passes pixel heights for the two aspect ratios. Video gets nineSixteen and shows
     * the gap view; other types get threeFour and hide the gap with INVISIBLE, so it keeps its
     * space. A swatch must be set.
     */
    protected void setImageheight(int threeFour, int nineSixteen)
    {
        if (newsItemSwatch.type == NewsItemType.video)
        {
            if (thumbnail != null)
            {
                thumbnail.getView().getLayoutParams().height = nineSixteen;
            }
            if (gap != null)
            {
                gap.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (thumbnail != null)
            {
                thumbnail.getView().getLayoutParams().height = threeFour;
            }

            if (gap != null)
            {
                gap.setVisibility(View.INVISIBLE);
            }
        }
    }


    protected void setTitle()
    {
        if (title != null)
        {
            title.setText(newsItemSwatch.title);
        }

        if (sectionName != null)
        {
            // String.valueOf turns a null section name into the text "NULL" instead of throwing.
            sectionName.setText(String.valueOf(newsItemSwatch.getSectionName()).toUpperCase(Locale.US));
        }

        if (!TextUtils.isEmpty(newsItemSwatch.getLinkOut()))
        {
            String siteName = "";

            // Keep only the last two labels of the link-out host
            String[] tokens = Uri.parse(newsItemSwatch.getLinkOut()).getHost().split("\\.");

            if (tokens.length > 1)
            {
                siteName = tokens[tokens.length - 2] + "." + tokens[tokens.length - 1];
                siteName = siteName.toUpperCase(Locale.US);
            }
            else if (tokens.length == 1)
            {
                siteName = tokens[0].toUpperCase(Locale.US);
            }

            // The site name normally goes in linkOutTitle. On a small-layout AIMSTileD tile using
            // the large-text layout, or when linkOutTitle is missing, it replaces the section
            // label instead. That branch leaves linkOutTitle's visibility unchanged.
            if (linkOutTitle != null && !(tileSize == TileSize.AIMSTileD && !GlobalVals.isLargeLayout && !useStandardContent()))
            {
                linkOutTitle.setVisibility(View.VISIBLE);
                linkOutTitle.setText(siteName);
            }
            else
            {
                if (sectionName != null)
                {
                    sectionName.setText(siteName);
                }
            }
        }
        else if (linkOutTitle != null)
        {
            linkOutTitle.setVisibility(View.GONE);
        }
    }

    /**
     * setup does not call this, so callers must call it separately. It hides the label, keeping
     * its space, when getDiffFromNow returns null. It changes nothing if the age view, the swatch
     * or the date is missing.
     */
    public void setAge()
    {
        if (age != null && newsItemSwatch != null && newsItemSwatch.published != null)
        {
            String ageText = NBCDateUtils.getDiffFromNow(newsItemSwatch.published);

            if (ageText != null)
            {
                age.setText(ageText.toUpperCase(Locale.US));
                age.setVisibility(View.VISIBLE);
            }
            else
            {
                age.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A three-way background choice (breaking, cover art, plain) sets isDarkThemed, and the
     * storyline icon and text colours then depend on it. For breaking news the section label gets
     * the breaking background. When there is no section label, both title views are prefixed with
     * the breaking string instead.
     */
    private void setTypeIcon()
    {
        if (newsItemSwatch.isBreakingNews())
        {
            if (sectionName != null)
            {
                sectionName.setBackgroundColor(sectionName.getResources().getColor(R.color.tile_section_bg_breaking));
            }
            else
            {
                String breakingLabel = view.getContext().getString(R.string.breaking_text);

                Spannable spannable = new SpannableString(breakingLabel + newsItemSwatch.title);

                // The colour covers only characters 0 to the label's length, so a 10-character
                // label colours exactly those 10 and the title keeps its normal colour.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
                spannable.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.red)), 0, breakingLabel.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (title != null)
                {
                    title.setText(spannable);
                }

                if (bigText != null)
                {
                    bigText.setText(spannable);
                }
            }

            // Requires sectionName because the colour is fetched through its resources. Without a
            // section label, the icon background is left untouched.
            if (storyLineTypeIcon != null && sectionName != null)
            {
                storyLineTypeIcon.setBackgroundColor(sectionName.getResources()
                        .getColor(R.color.tile_section_bg_breaking));
            }

            isDarkThemed = false;
        }
        else if (hasCoverArt())
        {
            // hasCoverArt already guarantees a thumbnail view here. A full-width (MATCH_PARENT)
            // thumbnail gets the solid section background and the light theme. A narrower one gets
            // a transparent background and the dark theme, the same as items without cover art.
            if (thumbnail != null && thumbnail.getView().getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT)
            {
                if (sectionName != null)
                {
                    sectionName.setBackgroundColor(sectionName.getResources().getColor(R.color.tile_section_bg));
                }

                if (storyLineTypeIcon != null)
                {
                    storyLineTypeIcon.setBackgroundColor(storyLineTypeIcon.getResources().getColor(R.color.tile_section_bg));
                }
                isDarkThemed = false;
            }
            else
            {
                if (sectionName != null)
                {
                    sectionName.setBackgroundColor(sectionName.getResources().getColor(R.color.transparent));
                }

                if (storyLineTypeIcon != null)
                {
                    storyLineTypeIcon.setBackgroundColor(storyLineTypeIcon.getResources().getColor(R.color.transparent));
                }
                isDarkThemed = true;
            }
        }
        else
        {
            if (sectionName != null)
            {
                sectionName.setBackgroundColor(sectionName.getResources().getColor(R.color.transparent));
            }

            if (storyLineTypeIcon != null)
            {
                storyLineTypeIcon.setBackgroundColor(storyLineTypeIcon.getResources().getColor(R.color.transparent));
            }

            isDarkThemed = true;
        }

        // StoryLine
        if (newsItemSwatch.getStoryLine() != null)
        {
            if (storyLineTypeIcon != null)
            {
                storyLineTypeIcon.setVisibility(View.VISIBLE);
                storyLineTypeIcon.setImageDrawable(isDarkThemed ? storyLineTypeIcon.getResources().getDrawable(R.drawable.icon_storyline_indicator_dark) : storyLineTypeIcon.getResources().getDrawable(R.drawable.icon_storyline_indicator));

            }

            if (sectionName != null)
            {
                // The dark theme uses the dark orange variants. Items without a storyline reset
                // the label colour to white.
                sectionName.setTextColor(isDarkThemed ? sectionName.getResources().getColor(R.color.storyLineOrangeDark) : sectionName.getResources().getColor(R.color.storyLineOrange));
            }
        }
        else
        {
            if (storyLineTypeIcon != null)
            {
                storyLineTypeIcon.setVisibility(View.GONE);
            }

            if (sectionName != null)
            {
                sectionName.setTextColor(sectionName.getResources().getColor(android.R.color.white));
            }
        }

        // Link-out wins over video, and video wins over slideshow, so at most one type icon is
        // visible. This check uses non-null, while setTitle uses non-empty, so an empty link-out
        // string still hides the video and slideshow icons.
        if (newsItemSwatch.getLinkOut() != null)
        {
            if (linkOutTypeIcon != null)
            {
                if (tileSize == TileSize.AIMSTileD && !GlobalVals.isLargeLayout && !useStandardContent())
                {
                    linkOutTypeIcon.setVisibility(View.GONE);
                }
                else
                {
                    linkOutTypeIcon.setVisibility(View.VISIBLE);
                }
            }

            // Overrides the choice just made: without cover art the link-out icon is always
            // hidden.
            if (!hasCoverArt() && linkOutTypeIcon != null)
            {
                linkOutTypeIcon.setVisibility(View.GONE);
            }
            if (videoTypeIcon != null)
            {
                videoTypeIcon.setVisibility(View.GONE);
            }
            if (slideshowTypeIcon != null)
            {
                slideshowTypeIcon.setVisibility(View.GONE);
            }
        }
        else if (newsItemSwatch.type == NewsItemType.video)
        {
            if (linkOutTypeIcon != null)
            {
                linkOutTypeIcon.setVisibility(View.GONE);
            }
            if (videoTypeIcon != null)
            {
                videoTypeIcon.setVisibility(View.VISIBLE);
            }

            if (slideshowTypeIcon != null)
            {
                slideshowTypeIcon.setVisibility(View.GONE);
            }
        }
        else if (newsItemSwatch.type == NewsItemType.slideshow)
        {
            if (linkOutTypeIcon != null)
            {
                linkOutTypeIcon.setVisibility(View.GONE);
            }
            if (videoTypeIcon != null)
            {
                videoTypeIcon.setVisibility(View.GONE);
            }
            if (slideshowTypeIcon != null)
            {
                slideshowTypeIcon.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (linkOutTypeIcon != null)
            {
                linkOutTypeIcon.setVisibility(View.GONE);
            }
            if (videoTypeIcon != null)
            {
                videoTypeIcon.setVisibility(View.GONE);
            }

            if (slideshowTypeIcon != null)
            {
                slideshowTypeIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A new Model is created on each binding and captured by the listener. The listener is
     * detached before setChecked, so restoring the saved state does not add or remove a favourite
     * or show the toast, and it is reattached afterwards. The listener reads the id back from the
     * button's tag as an Integer.
     */
    private void setupSaveButton()
    {
        // setup save button
        final Model model = new Model();
        if (saveButton != null)
        {
            saveButton.setOnCheckedChangeListener(null);
            // set initial state
            saveButton.setChecked(model.getFavourites().isFavourite(newsItemSwatch.id));
            // set save state change listener here
            saveButton.setTag(newsItemSwatch.id);
            saveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked)
                    {
                        model.getFavourites().addFavorite((Integer) buttonView.getTag());
                    }
                    else
                    {
                        model.getFavourites().removeFavorite((Integer) buttonView.getTag());
                    }
                    // Anchors the saved toast to the tile's top-left corner.
                    ShareUtils.showSavedToast(isChecked, view, Gravity.LEFT | Gravity.TOP);
                }
            });
        }
    }

    public View getView()
    {
        return view;
    }

    public NewsItemSwatch getSwatchData()
    {
        return newsItemSwatch;
    }


    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void cleanUp()
    {

    }

    /**
     * Looks up each child by id once, and any id missing from the inflated layout leaves its field
     * null. The bigText cast means the gridItemBigText view, if present, must be an NBCTextView.
     */
    private void findViewMembers()
    {
        slideshowTypeIcon = view.findViewById(R.id.slideshowTypeIcon);
        titleContainer = (ViewGroup) view.findViewById(R.id.titleContainer);
        videoTypeIcon = view.findViewById(R.id.videoTypeIcon);
        linkOutTypeIcon = view.findViewById(R.id.linkOutTypeIcon);
        storyLineTypeIcon = (ImageView) view.findViewById(R.id.storyLineTypeIcon);
        bigText = (NBCTextView) view.findViewById(R.id.gridItemBigText);
        sectionName = (TextView) view.findViewById(R.id.sectionName);
        title = (TextView) view.findViewById(R.id.gridItemTitle);
        gap = view.findViewById(R.id.gap);
        titlePanel = view.findViewById(R.id.relativeLayout11);
        linkOutTitle = (TextView) view.findViewById(R.id.linkOutTitle);
        age = (TextView) view.findViewById(R.id.age);
        debug_tile_dimens = (TextView) view.findViewById(R.id.debug_tile_dimens);
        debug_tile_entity_id = (TextView) view.findViewById(R.id.debug_tile_entity_id);
        debug_tile_debug = (TextView) view.findViewById(R.id.debug_tile_debug);
        debugTile = view.findViewById(R.id.debug_tile);
    }
}
