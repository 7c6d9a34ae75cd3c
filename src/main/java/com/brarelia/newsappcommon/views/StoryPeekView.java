/*
 * Fills a peek view, the preview of a neighbouring story or of a section. `setSwatch` and
 * `setSection` only store data: `setup` binds whichever was set, and `showStory` or `showSection`
 * then switches between the two layouts. The same class serves several peek layouts and picks its
 * branches by which child views the layout actually has. `isNext` decides whether the title
 * carries a "next" or a "previous" prefix when the layout has no story-line title.
 */
package com.brarelia.newsappcommon.views;

import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.NBCDateUtils;

import java.util.Locale;

public class StoryPeekView {
    private View view;
    private TextView title;
    private TextView bigText;
    private TextView sectionTitle;
    /**
     * Chooses the prefix word in `setTitle`; it can be changed later through `setIsNext` before
     * the next `setup`.
     */
    private boolean isNext;
    public ViewGroup drawerButtons;
    private RelativeLayout gridImageLayout;
    private NewsItemSwatch newsItemSwatch;
    private NewsItemSwatch sectionSwatch;
    private Thumbnail image;
    public boolean isExpanded = false;
    private ImageView typeIcon;
    private View sectionPeekLayout;
    private View storyPeekLayout;
    private TextView storyLineTitle;
    private View storyLineTypeIcon;
    private TextView sectionName;
    private View slideshowTypeIcon;
    private View videoTypeIcon;
    private TextView age;

    public StoryPeekView(View view, boolean isNext) {
        this.view = view;
        this.isNext = isNext;
        image = new ImageViewThumbnail();
        findViewMembers();
    }

    /**
     * Stores only; call `setup` afterwards for the views to reflect the new swatch.
     */
    public void setSwatch(NewsItemSwatch newsItemSwatch) {
        this.newsItemSwatch = newsItemSwatch;
    }

    public void setSection(NewsItemSwatch newsItemSwatch) {
        this.sectionSwatch = newsItemSwatch;
    }

    public void setIsNext(boolean isNext) {
        this.isNext = isNext;
    }

    /**
     * The story layout is required; the section layout is optional and is only hidden when
     * present.
     */
    public void showStory() {
        storyPeekLayout.setVisibility(View.VISIBLE);

        if (null != sectionPeekLayout) {
            sectionPeekLayout.setVisibility(View.GONE);
        }
    }

    public void showSection() {
        storyPeekLayout.setVisibility(View.GONE);

        if (null != sectionPeekLayout) {
            sectionPeekLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setup() {
        Resources res = view.getContext().getResources();

        // The story and section halves are bound independently, so a view given both swatches
        // fills both.
        if (null != newsItemSwatch) {
            setTitle(res);
            setTypeIcon();
            setBlockContent(res);
            setTags();
            setAge();

        }

        if (null != sectionSwatch) {
            setSectionView();
        }
    }

    private void setAge() {

        if ((age != null) && (newsItemSwatch != null)) {
            // The relative age is uppercased with `Locale.US` so the case mapping does not depend
            // on the device locale. A null result hides the label with `INVISIBLE`, which keeps
            // its space.
            String niceDate = NBCDateUtils.getDiffFromNow(newsItemSwatch.published);

            if (niceDate != null) {
                age.setText(niceDate.toUpperCase(Locale.US));
                age.setVisibility(View.VISIBLE);
            } else {
                age.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setSectionView() {

        if (null != sectionTitle) {
            sectionTitle.setText(sectionSwatch.title);
        }
    }

    private void setTags() {
        // Same tag keys as the grid cell, so code reading the id and type works on either view.
        view.setTag(R.id.videoView,
                Integer.valueOf(newsItemSwatch.id));
        view.setTag(R.id.webView, newsItemSwatch.type);
    }

    private void setBlockContent(Resources res) {
        if (null != image) {
            String imageUrl = newsItemSwatch.mainArtUrl;

            // Unlike the grid cell there is no callout case: only a non-empty art URL shows the
            // image block, and `bigText` is collapsed with `GONE`.
            if (!TextUtils.isEmpty(imageUrl)) {
                if (null != image.getView()) {
                    image.getView().setVisibility(View.VISIBLE);
                }

                if (null != gridImageLayout) {
                    gridImageLayout.setVisibility(View.VISIBLE);
                }

                if (null != bigText) {
                    bigText.setVisibility(View.GONE);
                }

                if (null != title) {
                    title.setVisibility(View.VISIBLE);
                }

                // Loads with the loader's plain call, without the size or animation options the
                // grid cell passes.
                NBCImageLoader.getInstance().displayImage(imageUrl, image);
            } else {
                image.getView().setVisibility(View.GONE);

                if (null != gridImageLayout) {
                    gridImageLayout.setVisibility(View.GONE);
                }

                if (null != bigText) {
                    bigText.setVisibility(View.VISIBLE);
                    bigText.setText(newsItemSwatch.title);

                    if (null != title) {
                        title.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setTitle(Resources res) {

        // A layout with a story-line title view is the story-line style: the label shows only when
        // the swatch has a story line, and the title is plain. Otherwise the title is prefixed
        // with the next or previous word.
        if (null != storyLineTitle) {
            if (null != newsItemSwatch.getStoryLine()) {
                storyLineTitle.setVisibility(View.VISIBLE);
            } else {
                storyLineTitle.setVisibility(View.GONE);
            }

            title.setText(newsItemSwatch.title);
        } else if (null != title) {
            if (this.isNext) {
                // The prefix is the resource word wrapped in a font tag coloured by the
                // `todayOrangePlainText` string, then a space, then the title. The whole string,
                // title included, goes through `Html.fromHtml`.
                String nextTag =
                        "<font color=" + res.getString(R.string.todayOrangePlainText) + ">"
                                + res.getString(R.string.next) + "</font> ";
                title.setText(Html.fromHtml(nextTag + newsItemSwatch.title));
            } else {
                String previousTag =
                        "<font color=" + res.getString(R.string.todayOrangePlainText) + ">"
                                + res.getString(R.string.previous) + "</font> ";
                title.setText(Html.fromHtml(previousTag + newsItemSwatch.title));
            }
        }

        if (null != sectionName) {
            // The section name is converted with `String.valueOf` and uppercased in `Locale.US`,
            // like the age label.
            sectionName.setText(String.valueOf(newsItemSwatch.getSectionName())
                    .toUpperCase(Locale.US));
        }
    }

    private void setTypeIcon() {
        // Only breaking news changes the section background here; other items leave it as it is.
        if ((newsItemSwatch.isBreakingNews()) && (null != sectionName)) {
            sectionName
                    .setBackgroundColor(sectionName.getResources().getColor(
                            R.color.tile_section_bg_breaking));
        }

        // Two icon styles: a single `typeIcon` image whose drawable is swapped by type or, when
        // the layout has no such view, separate video and slideshow views that are shown or
        // hidden.
        if (null != typeIcon) {
            if (newsItemSwatch.type == NewsItemType.video) {
                typeIcon.setImageResource(R.drawable.icon_video);
            } else if (newsItemSwatch.type == NewsItemType.slideshow) {
                typeIcon.setImageResource(R.drawable.icon_slideshow_medium);
            } else {
                typeIcon.setImageDrawable(null);
            }
        } else {
            if (newsItemSwatch.type == NewsItemType.video) {
                if (null != videoTypeIcon) {
                    videoTypeIcon.setVisibility(View.VISIBLE);
                }

                if (null != slideshowTypeIcon) {
                    slideshowTypeIcon.setVisibility(View.GONE);
                }
            } else if (newsItemSwatch.type == NewsItemType.slideshow) {
                if (null != videoTypeIcon) {
                    videoTypeIcon.setVisibility(View.GONE);
                }

                if (null != slideshowTypeIcon) {
                    slideshowTypeIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != videoTypeIcon) {
                    videoTypeIcon.setVisibility(View.GONE);
                }

                if (null != slideshowTypeIcon) {
                    slideshowTypeIcon.setVisibility(View.GONE);
                }
            }
        }

        // Story-line membership shows the story-line icon and colours the section name dark
        // orange; otherwise the icon is hidden and the name is grey.
        if (null != newsItemSwatch.getStoryLine()) {
            if (null != storyLineTypeIcon) {
                storyLineTypeIcon.setVisibility(View.VISIBLE);
            }

            if (null != sectionName) {
                sectionName.setTextColor(sectionName.getResources().getColor(
                        R.color.storyLineOrangeDark));
            }
        } else {
            if (null != storyLineTypeIcon) {
                storyLineTypeIcon.setVisibility(View.GONE);
            }

            if (null != sectionName) {
                sectionName.setTextColor(sectionName.getResources().getColor(
                        R.color.gray));
            }
        }
    }

    public View getView() {
        return view;
    }

    /**
     * Any of these may be null in a given peek layout; the binding steps choose their branches by
     * which ones were found.
     */
    private void findViewMembers() {
        title = (TextView) view.findViewById(R.id.gridItemTitle);
        sectionTitle = (TextView) view.findViewById(R.id.sectionTitle);
        typeIcon = (ImageView) view.findViewById(R.id.gridItemTypeIcon);
        // The thumbnail view is handed to the wrapper rather than stored in a field; the code
        // reaches it later through `image.getView()`.
        image.setView((ImageView) view.findViewById(R.id.gridItemThumbnail));
        bigText = (TextView) view.findViewById(R.id.gridItemBigText);
        drawerButtons = (ViewGroup) view.findViewById(R.id.content);
        storyPeekLayout = view.findViewById(R.id.storyPeekLayout);
        sectionPeekLayout = view.findViewById(R.id.sectionPeekLayout);
        storyLineTitle = (TextView) view.findViewById(R.id.storyLineTitle);
        storyLineTypeIcon = view.findViewById(R.id.storyLineTypeIcon);
        slideshowTypeIcon = view.findViewById(R.id.slideshowTypeIcon);
        videoTypeIcon = view.findViewById(R.id.videoTypeIcon);
        sectionName = (TextView) view.findViewById(R.id.sectionName);
        age = (TextView) view.findViewById(R.id.age);
    }
}
