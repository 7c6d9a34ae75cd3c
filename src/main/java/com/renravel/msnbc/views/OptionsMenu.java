/*
 * Fills four tiles of a menu layout, each with an image, a label and a click action: home,
 * settings, history and saved. Home, history and saved post an OptionsMenuEvent on the app's event
 * bus, and settings starts SettingsActivity. The history and saved tiles show the first cover art
 * found among history or saved items, or fall back to a drawable. setupSavedAndHistory is public,
 * so these two tiles can be rebuilt alone when their data changes. Nothing is wired until setup is
 * called after construction.
 */
package com.renravel.msnbc.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarelia.newsappcommon.activities.SettingsActivity;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.OptionsMenuEvent;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.HistoryItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.views.TileView;
import com.renravel.msnbc.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class OptionsMenu {
    private View root;
    private ThumbnailFactory thumbnailFactory;
    private Model model;

    public OptionsMenu(View root) {
        thumbnailFactory = new NewsAppThumbnailFactory();
        model = new Model();

        this.root = root;
    }

    public void setup() {
        setupItems();
    }

    private void setupItems() {
        // Home and settings pass no cover art, so they always show their drawable icons.
        setupItem(root.findViewById(R.id.home_item), null, R.drawable.caticon_home, "HOME", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBCApplication.getEventBus().post(new OptionsMenuEvent(OptionsMenuEvent.OptionsMenuItem.HOME));
            }
        });
        setupItem(root.findViewById(R.id.settings_item), null, R.drawable.caticon_settings, "SETTINGS", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStarter.startNewActivity(root.getContext(), SettingsActivity.class, -1, 0);
            }
        });

        setupSavedAndHistory();
    }

    /**
     * Each call looks up history and favourites again and replaces these two tiles' images and
     * click listeners.
     */
    public void setupSavedAndHistory() {
        // Get the history

        CopyOnWriteArrayList<HistoryItem> historyItems = model.getHistory().getAllHistory();
        String historyImageUrl = null;

        // Goes through history in the order getAllHistory returns it and stops at the first entry
        // whose cached news item has a non-empty cover URL. Entries missing from the cache are
        // skipped, and with no match the history drawable is used.
        for(HistoryItem item : historyItems) {
            final NewsItem newsItem = model.getNewsItemCached(item.data.id);

            if(newsItem != null && newsItem.getCoverArt() != null && !TextUtils.isEmpty(newsItem.getCoverArt().getUrl())) {
                historyImageUrl = newsItem.getCoverArt().getUrl();
                break;
            }
        }

        setupItem(root.findViewById(R.id.history_item), historyImageUrl, R.drawable.caticon_history, "HISTORY", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBCApplication.getEventBus().post(new OptionsMenuEvent(OptionsMenuEvent.OptionsMenuItem.HISTORY));
            }
        });

        // Get saved items
        CopyOnWriteArrayList<NewsItem> favItems = model.getFavourites().getAllFavourites();
        String favImageUrl = null;

        // Uses the first saved item with a non-empty cover URL, or the saved drawable when none
        // has one.
        for(NewsItem item : favItems) {
            if(item.getCoverArt() != null && !TextUtils.isEmpty(item.getCoverArt().getUrl())) {
                favImageUrl = item.getCoverArt().getUrl();
                break;
            }
        }

        setupItem(root.findViewById(R.id.saved_item), favImageUrl, R.drawable.caticon_saved, "SAVED", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBCApplication.getEventBus().post(new OptionsMenuEvent(OptionsMenuEvent.OptionsMenuItem.SAVED));
            }
        });
    }

    /**
     * The tile view must contain sectionIcon and sectionText. A new Thumbnail is made on every
     * call, remote art is requested at the AIMSTileSquare tile size, and the click listener
     * replaces any earlier one.
     */
    private void setupItem(View view, String coverArt, int drawableRes, String text, View.OnClickListener listener) {
        Thumbnail thumb = thumbnailFactory.createThumbnail();
        thumb.setView(view.findViewById(R.id.sectionIcon));
        if (!TextUtils.isEmpty(coverArt)) {
            NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
            options.setTargetImageSize(new NBCImageLoader.ImageSize(TileView.TileSize.AIMSTileSquare.toString()));
            thumb.setThumbnailImage(coverArt, options);
        }
        else {
            thumb.setImageResource(drawableRes);
        }
        ((TextView) view.findViewById(R.id.sectionText)).setText(text);
        view.setOnClickListener(listener);
    }
}
