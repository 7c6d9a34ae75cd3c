/*
 * Pushes the stories of the "cover" section to a home-screen hero widget, but only on devices and
 * app builds that pass the checks in onCreate. The class is a singleton, and onCreate must run
 * before onUpdate: it sets up the shared homeManager and widget fields, and onUpdate does nothing
 * while either is null. Each update subscribes to the model store, keeps only Entry-type items and
 * moves breaking items to the front. It then turns each item into a list entry with two text
 * lines, a click intent carrying the item id and an optional icon. Last, it swaps in a fresh
 * single-group widget and hands it to the home manager.
 */
package com.brarelia.newsappui.widget;

import android.net.Uri;
import android.text.TextUtils;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidgetIntent;
import com.amazon.device.home.HomeManager;
import com.brarelia.newsappcommon.image.AIMSDataModel;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.NBCModelStore;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.utils.AppPlatformIdentity;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.receivers.BronzeWidgetBroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

public class BronzeWidgetManager {

    private static BronzeWidgetManager instance;

    private final NBCModelStore modelStore = D.I().getNbcModelStore();
    private HomeManager homeManager;
    private GroupedListHeroWidget widget;

    /**
     * Puts breaking items before non-breaking ones and treats all other pairs as equal.
     * Collections.sort is stable, so items keep their store order within each group, e.g. [A, B*,
     * C, D*] becomes [B*, D*, A, C].
     */
    private final Comparator<NewsItem> breakingSort = new Comparator<NewsItem>() {
        @Override
        public int compare(NewsItem lhs, NewsItem rhs) {
            if (rhs.isBreaking() && !lhs.isBreaking()) return 1;
            if (!rhs.isBreaking() && lhs.isBreaking()) return -1;
            return 0;
        }
    };

    //Singleton
    private BronzeWidgetManager() {
    }

    public static BronzeWidgetManager getInstance() {
        if (instance == null) instance = new BronzeWidgetManager();
        return instance;
    }

    //Only instantiate if we're on a bronze device.
    public void onCreate() {
        // All three checks must pass: the home software system feature, the "brarelia" app
        // identity and the Android platform identity. If any one fails, both fields stay null and
        // onUpdate returns at once.
        if (D.I().getContext().getPackageManager().hasSystemFeature("com.amazon.software.home")
                && "brarelia".equals(D.I().getAppVals().getAppIdentity())
                && AppPlatformIdentity.ANDROID.getStringName().equals(D.I().getAppVals().getAppPlatformIdentity())) {
            // A missing widget library shows up as NoClassDefFoundError when its classes are first
            // used. It is reported as nonfatal, and at least the widget field is left null, so
            // updates are skipped.
            try {//Guard against library not being present/included
                homeManager = HomeManager.getInstance(D.I().getContext());
                widget = new GroupedListHeroWidget();
            } catch (NoClassDefFoundError e) {
                D.I().getCrashManager().reportNonfatal(e, "BronzeWidgetManager:onCreate");
            }

        }
    }

    void onUpdate() {
        // Skips the update when onCreate was never called, its checks failed or the library was
        // missing.
        if (homeManager == null || widget == null) return;
        //Provide the widget with an updated list of items
        modelStore.storiesForSectionid("cover")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<List<? extends NewsItem>>("BronzeWidget:onUpdate") {
                    @Override
                    public void onNext(List<? extends NewsItem> newsItems) {
                        GroupedListHeroWidget.Group group = new GroupedListHeroWidget.Group();
                        List<GroupedListHeroWidget.ListEntry> listEntries = new ArrayList<>();
                        // A null or empty list still pushes a widget with one empty group, which
                        // clears the entries shown before.
                        if (newsItems != null && !newsItems.isEmpty()) {
                            List<NewsItem> latest = filterEntries(newsItems);
                            Collections.sort(latest, breakingSort);
                            for (NewsItem item : latest) {
                                listEntries.add(createNewListEntry(item));
                            }
                        }
                        group.setListEntries(listEntries);
                        try {
                            // Building a new widget each time means addGroup always inserts at
                            // index 0 of an empty widget. If it throws anyway, the exception is
                            // only logged and the widget is still pushed, possibly without the
                            // group.
                            widget = new GroupedListHeroWidget();
                            widget.addGroup(0, group);
                        } catch (GroupedListHeroWidget.IllegalIncrementalChangeException e) {
                            NBCLog.w("DEBUG", "", e);
                        }
                        homeManager.updateWidget(widget);
                    }
                });
    }

    private List<NewsItem> filterEntries(List<? extends NewsItem> newsItems) {
        List<NewsItem> filteredEntries = new ArrayList<>();
        if (newsItems != null) {
            for (NewsItem newsItem : newsItems) {
                if (newsItem.getType() == NewsItem.Type.Entry) {
                    filteredEntries.add(newsItem);
                }
            }
        }
        return filteredEntries;
    }

    private GroupedListHeroWidget.ListEntry createNewListEntry(NewsItem newsItem) {
        GroupedListHeroWidget.ListEntry listEntry = new GroupedListHeroWidget.ListEntry(D.I().getContext());

        //Set on click action for intent
        HeroWidgetIntent heroWidgetIntent = new HeroWidgetIntent(BronzeWidgetBroadcastReceiver.class.getName());
        heroWidgetIntent.setData(newsItem.getId() + "");//string
        listEntry.setContentIntent(heroWidgetIntent);

        listEntry.setVisualStyle(GroupedListHeroWidget.VisualStyle.PEEKABLE);

        //Breaking news is prefixed with its upper-cased headline
        String primaryText = "";
        if (newsItem.isBreaking()) {
            primaryText = newsItem.getBreakingNewsHeadline().toUpperCase(Locale.US) + ": ";
        }
        primaryText += newsItem.getTitle();
        //Split the text into words on spaces
        String[] words = primaryText.split(" ");
        String firstLine = "";
        String secondLine = "";
        //Stays past the end when everything fits on the first line
        int wordIdx = Integer.MAX_VALUE;
        // Character budget for the first line: 31 when a cover image will take up room, otherwise
        // 40.
        int charLimit = newsItem.getCoverArtUrl() != null ? 31 : 40;//shorter if thumbnail present
        // Each word is added with a trailing space while the current length plus the word stays
        // under the limit. For example, with a limit of 40, a 35-character first line and a
        // 6-letter word give 41 ≥ 40, so that word starts the second line. If the very first word
        // alone reaches the limit, the first line stays empty and all the text goes to the second
        // line.
        for (int i = 0; i < words.length; i++) {
            if (firstLine.length() + words[i].length() >= charLimit) {
                firstLine = firstLine.trim();
                wordIdx = i;
                break;
            } else {
                firstLine += words[i] + " ";
            }
        }
        //Fill up second row
        for (int i = wordIdx; i < words.length; i++) {
            secondLine += words[i] + " ";
        }
        listEntry.setSecondaryText(firstLine);
        // Tertiary text is set only when some words spilled past the first line.
        if (!TextUtils.isEmpty(secondLine)) {
            listEntry.setTertiaryText(secondLine);
        }
        //Add image if present via AIMS
        if (newsItem.getCoverArtUrl() != null) {
            // The icon is requested from the image service as a square of the widget icon size,
            // using the SMART_T_CROP mode.
            int dimenPx = D.I().getResources().getDimensionPixelSize(R.dimen.amzn_home_widget_icon_size);
            String aimsUrl = new AIMSDataModel(newsItem.getCoverArtUrl()).buildUrl(dimenPx, dimenPx, AIMSDataModel.AIMSMode.SMART_T_CROP);
            Uri uri = Uri.parse(aimsUrl);
            listEntry.setPrimaryIcon(uri);
        }

        return listEntry;
    }
}
