package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.util.Locale;

/**
 * ViewHolder for Section items
 */
public class SectionItemView extends ViewHolder {

    // instances
    private final NewsItemSwatch newsItem;
    private final CheckBox fave;
    private final Model model = new Model();
    private final Context context;
    private final TextView sectionText;
    protected final Thumbnail thumbnail;

    // preferences
    private static boolean forceSectionLabelsToUpper =
            new ApplicationConfiguration().getAppPrefs().getBoolean("forceSectionLabelsToUpper", true);

    // listeners
    private MenuSelectionListener menuSelectionListener;
    private CompoundButton.OnCheckedChangeListener faveListener;

    // attributes
    private int defTextColor;
    private int defTextBGColor;

    /**
     * Constructor
     * @param view
     * @param newsItem
     * @param context
     */
    public SectionItemView(final View view, final NewsItemSwatch newsItem,
                           final Context context, final Thumbnail thumbnail) {

        this.newsItem = newsItem;
        this.context = context;
        this.thumbnail = thumbnail;

        sectionText = (TextView) view.findViewById(R.id.sectionText);
        fave = (CheckBox) view.findViewById(R.id.favourite);

        if (thumbnail != null) {
            thumbnail.setView(view.findViewById(R.id.sectionIcon));
        }

        // The second argument is passed as null.
        TextSizer.registerTitleTextSizeChange(sectionText, null);
    }

    public NewsItemSwatch getSectionSwatch() {
        return this.newsItem;
    }

    public void setup() {
        if (sectionText != null) {
            final String title = forceSectionLabelsToUpper ?
                                    newsItem.title.toUpperCase(Locale.US) : newsItem.title;
            sectionText.setText(title);
        }

        // If the coverage item is selected the background color color of the sidemenu
        // content should be the same as the color of the section background
        if (newsItem.id == -2 || newsItem.id == -1 ||
                newsItem.originalId.toLowerCase(Locale.US).contains("cover")) {

            // A background of 0 means none was set through setTextBGColor, so the resource default
            // is used; an explicit 0 cannot be chosen.
            sectionText.setBackgroundColor((defTextBGColor == 0) ?
                    context.getResources().getColor(R.color.sidemenu_content_bg) : defTextBGColor);
            sectionText.setPadding(
                    (int) context.getResources().getDimension(R.dimen.sidemenu_text_left_padding_large),
                    0, 0, 0);

            if (fave != null) {
                fave.setVisibility(View.GONE);
            }

        } else if (newsItem.type == NewsItemType.playlist) {
            sectionText.setBackgroundColor(context.getResources().getColor(R.color.sidemenu_content_text_bg));
            sectionText.setPadding(
                    (int) context.getResources().getDimension(R.dimen.sidemenu_text_left_padding_large),
                    0, 0, 0);

            if (fave != null) {
                fave.setVisibility(View.GONE);
            }
        } else {
            // Only plain sections get a live favourite box.
            setupFavourite();

            sectionText.setBackgroundColor(context.getResources().getColor(R.color.sidemenu_content_text_bg));
            sectionText.setPadding(
                    (int) context.getResources().getDimension(R.dimen.sidemenu_text_left_padding_small),
                    0, 0, 0);

            if (fave != null) {
                fave.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTextColor(final int colorResId) {
        defTextColor = colorResId;
    }


    public void setTextBGColor(int colorRedId) {
        defTextBGColor = colorRedId;
    }

    /**
     * Set default icon
     * @param iconRedId
     */
    public void setIcon(final Drawable iconRedId) {
        if (thumbnail != null) {
            thumbnail.setDrawable(iconRedId);
        }
    }

    /**
     * Set thumbnail image
     * @param imageUrl
     */
    public void setIcon(final String imageUrl) {
        if (thumbnail != null) {
            final NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
            options.setTargetImageSize(new NBCImageLoader.ImageSize(TileView.TileSize.AIMSTileSquare.toString()));

            thumbnail.setThumbnailImage(imageUrl, options);
        }
    }

    public void registerMenuSelectionListener(final MenuSelectionListener menuSelectionListener) {
        this.menuSelectionListener = menuSelectionListener;
    }

    /**
     * Change the color of the text to indicate that the section (or playlist) 
     * associated to the item has been selected
     * @param selected the section selection state of the item
     */
    public void setSelected(final boolean selected) {
        if (selected) {
                sectionText.setTextColor(this.context.getResources().
                        getColor(R.color.sidemenu_content_text_selected));

        } else {
            // As with the background, 0 stands for "no custom colour" and falls back to the
            // resource.
            sectionText.setTextColor((defTextColor == 0) ?
                    this.context.getResources().getColor(R.color.sidemenu_content_text) : defTextColor);
        }
    }

    /**
     * method to set favorites
     */
    private void setupFavourite() {
        if (fave != null) {
            // Each cell changes figure out if it's a fave or not and
            // sets its fav button state
            fave.setOnCheckedChangeListener(null);
            // The listener was cleared first so that setting the stored state here does not fire a
            // spurious add or remove.
            fave.setChecked(model.getFavourites().isFavourite(newsItem.id));
            // The id goes in the tag so the listener reads the id bound when setup last ran, even
            // if this holder is rebound.
            fave.setTag(newsItem.id);
            faveListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Favourite storage and tracking run off the UI thread; only the section
                    // change and listener call happen back on it in onPostExecute.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            if (isChecked) {
                                EventTracker.trackEventSectionAdd();
                                // The cast assumes the tag set in setupFavourite is still the
                                // Integer item id.
                                model.getFavourites().addFavorite((Integer) buttonView.getTag());
                            } else {
                                EventTracker.trackEventSectionRemove();
                                model.getFavourites().removeFavorite((Integer) buttonView.getTag());
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);

                            // activate coverage section after a favorite is checked or unchecked
                            GlobalVals.selectedSectionId = DataHelpers.toNewsItemId("cover");

                            // activate the coverage section after a favorite is checked or
                            // unchecked
                            if (menuSelectionListener != null) {
                                menuSelectionListener.onMenuSectionChecked();
                            }
                        }
                    }.execute();
                }
            };
            fave.setOnCheckedChangeListener(faveListener);

        }
    }

    /**
     * Checks or unchecks the favorite button to make it reflect changes in the favorites model
     * after a favorite has been added or removed.
     * @param favorited - the favorite state of the item: false means unchecked, true is checked.
     */
    public void setFavorited(final boolean favorited) {
        if (fave != null) {
            fave.setOnCheckedChangeListener(null);
        }
        if (favorited) {
            if (fave != null) {
                fave.setChecked(true);
            }
            // This writes to the model directly; the listener is detached while setChecked runs,
            // so the change is stored once.
            model.getFavourites().addFavorite(newsItem.id);
        }
        else {
            if (fave != null) {
                fave.setChecked(false);
            }
            model.getFavourites().removeFavorite(newsItem.id);
        }
        if (fave != null) {
            fave.setOnCheckedChangeListener(faveListener);
        }
    }

    @Override
    public void cleanUp() {
        // NOOP
    }

}
