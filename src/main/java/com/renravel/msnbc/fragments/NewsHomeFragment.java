/*
 * Cover front that can add two optional full-width items above the standard feed: a live ticker of
 * items from a configured feed and a web widget marquee. Remote feature config switches both on
 * and off and is checked again on every resume; the web widget is also rechecked on pull to
 * refresh. The ticker's items load asynchronously and are rebuilt when its feed changes. Every
 * change to either component goes through relayoutMarqueeItems, which rebuilds the marquee list
 * handed to the item collector, and the web widget is paused and resumed with the fragment.
 */
package com.renravel.msnbc.fragments;

import android.view.View;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.structures.FeedCollection;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.adapters.component.ClickActionComponent;
import com.brarelia.newsappui.adapters.component.Component;
import com.brarelia.newsappui.adapters.component.ComponentAdapter;
import com.brarelia.newsappui.adapters.component.ComponentItem;
import com.brarelia.newsappui.adapters.component.FrontItemCollector;
import com.brarelia.newsappui.adapters.component.StandardComponentItemsKt;
import com.brarelia.newsappui.adapters.component.TextComponent;
import com.brarelia.newsappui.adapters.component.TickerComponent;
import com.brarelia.newsappui.adapters.component.WebWidgetComponent;
import com.brarelia.newsappui.adapters.core.BasicListCollector;
import com.brarelia.newsappui.fragments.StandardFrontCollector;
import com.brarelia.newsappui.fragments.StandardFrontFragment;
import com.renravel.msnbc.R;
import com.renravel.msnbc.injection.D;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewsHomeFragment extends StandardFrontFragment {
    /**
     * Null until the first call to getItemCollector, which creates it, so use that method rather
     * than this field.
     */
    FrontItemCollector collector;
    /**
     * Read once in a field initializer, so it depends on appConfig being set by the superclass
     * constructor, and an existing fragment keeps the id it started with.
     */
    private final String tickerFeedId = appConfig.getConfig().getFeatureConfigAndroid().getLiveTicker().getFeedId();

    public NewsHomeFragment() {
        super("cover", R.drawable.nav_bar_logo);
    }

    @Override
    protected FrontItemCollector getItemCollector() {
        if (collector == null) {
            Function1<String, Unit> onClick = new Function1<String, Unit>() {
                @Override
                public Unit invoke(String itemId) {
                    // Cover items open inside the cover's primary section, unlike ticker items,
                    // which open in the ticker feed.
                    getNbcActivity().showItemInSection(getPrimarySectionId(), itemId);
                    return null;
                }
            };
            collector = new StandardFrontCollector(onClick) {
                @Override
                public int getSpanSize(int position, int maxSpan) {
                    // Ticker and push-onboarding rows take the whole row. For example, with
                    // maxSpan 2 they get 2, while other rows keep the standard span.
                    int layout = collector.getItem(position).getViewType();
                    if (layout == R.layout.live_ticker_cover_item || layout == R.layout.cover_push_onboarding)
                        return maxSpan;
                    else
                        return super.getSpanSize(position, maxSpan);
                }
            };
        }
        return collector;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both updates run before the widget is resumed, so a widget just created by
        // updateWebMarqueeView is resumed in the same pass.
        updateTickerView();
        updateWebMarqueeView();
        if (webMarqueeComponent != null) {
            webMarqueeComponent.resume();
        }
    }

    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        // Only the marquee is rechecked here; the ticker is refreshed through onResume and
        // section-change events.
        updateWebMarqueeView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webMarqueeComponent != null) {
            webMarqueeComponent.pause();
        }
    }

    private void relayoutMarqueeItems() {
        // Rebuilt from scratch on each call, this list replaces the previous one. The ticker row
        // (second id 0) comes before the web widget row (second id 1), and either row is left out
        // when its component is null.
        List<ComponentItem> marqueeItems = new ArrayList<>();
        List<Component<?>> liveTickerCoverComponents = new ArrayList<>();
        liveTickerCoverComponents.add(liveTickerComponent);
        // The click component exists only when the live button is enabled, so it is added
        // conditionally.
        if (liveTickerButtonClickComponent != null) {
            liveTickerCoverComponents.add(liveTickerButtonClickComponent);
        }
        liveTickerCoverComponents.add(liveTickerButtonTextComponent);


        if (liveTickerComponent != null) {
            marqueeItems.add(new ComponentItem(0L, 0L, R.layout.live_ticker_cover_item,
                    liveTickerCoverComponents));
        }

        if (webMarqueeComponent != null) {
            marqueeItems.add(new ComponentItem(0L, 1L, R.layout.cover_webwidget,
                    webMarqueeComponent));
        }

        getItemCollector().setMarqueeItems(marqueeItems);
    }

    private void updateWebMarqueeView() {
        // Config is re-read on each call, so remote changes apply on the next resume or pull to
        // refresh.
        ApplicationConfiguration.Config.WebMarquee resultsConfig = D.I().getAppConfig().getConfig()
                .getFeatureConfigAndroid().getWebMarquee();

        if (resultsConfig.getEnabled()) {
            // Relayout happens only on a state change: an existing widget is kept as is, and a
            // disabled widget is destroyed before being dropped.
            if (webMarqueeComponent == null) {
                webMarqueeComponent = new WebWidgetComponent(getContext(), resultsConfig.getWidgetUrl());
                relayoutMarqueeItems();
            }
        } else {
            if (webMarqueeComponent != null) {
                webMarqueeComponent.destroy();
                webMarqueeComponent = null;
                relayoutMarqueeItems();
            }
        }
    }

    private void updateTickerView() {
        // When the ticker is turned off, the row is removed, and relayout runs only if a ticker
        // existed.
        if (!D.I().getAppConfig().getConfig().getFeatureConfigAndroid().getLiveTicker().getEnabled()) {
            if (liveTickerComponent != null) {
                liveTickerComponent = null;
                relayoutMarqueeItems();
            }
        } else {
            // async query live stories feed/story mapping
            untilPauseOrSaveInstance(modelStore.feedById(tickerFeedId)
                    .observeOn(Schedulers.computation())
                    .flatMap(new Func1<Feed, Observable<FeedCollection>>() {
                        @Override
                        public Observable<FeedCollection> call(Feed liveVideoFeed) {
                            // A missing ticker feed becomes a null collection, which the map step
                            // below turns into a null list.
                            if (liveVideoFeed != null) {
                                return modelStore.playlistWithItemsForFeed(liveVideoFeed, null);
                            } else {
                                return Observable.just(null);
                            }
                        }
                    })
                    .map(new Func1<FeedCollection, List<ComponentItem>>() {
                        @Override
                        public List<ComponentItem> call(final FeedCollection feedCollection) {
                            List<ComponentItem> newsItemList = null;
                            // An empty playlist is treated like a missing one: the list stays
                            // null, and the subscriber then removes the ticker.
                            if (feedCollection != null && !feedCollection.getItems().isEmpty()) {
                                newsItemList = new ArrayList<>();
                                boolean showLiveButton = appConfig.getConfig().getFeatureConfigAndroid().getLiveTicker().getShowLiveButton();

                                // The button components are rebuilt on each load so the click
                                // target matches the latest collection. With the live button off,
                                // the text is null and no click component exists.
                                liveTickerButtonTextComponent = new TextComponent(
                                        showLiveButton ? getString(R.string.live_ticker_button_text)
                                                : null,
                                        true, R.id.live_ticker_button);

                                liveTickerButtonClickComponent = showLiveButton ?
                                        new ClickActionComponent(R.id.live_ticker_button, new Function1<View, Unit>() {
                                            @Override
                                            public Unit invoke(View v) {
                                                // The live button opens the first item of the
                                                // collection captured for this emission, in that
                                                // feed's section.
                                                String firstId = feedCollection.getItems().get(0).getId();
                                                getNbcActivity().showItemInSection(feedCollection.getFeed().getId(), firstId);
                                                return Unit.INSTANCE;
                                            }
                                        }) : null;

                                for (final NewsItem newsItem : feedCollection.getItems()) {
                                    // Each news item becomes one ticker row whose taps go through
                                    // tickerItemClick.
                                    newsItemList.add(StandardComponentItemsKt.tickerNewsItemComponentItem(newsItem, R.layout.ticker_item, tickerItemClick));
                                }
                            }
                            return newsItemList;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<List<ComponentItem>>("NewsHomeFragment:updateTickerView") {
                        @Override
                        public void onNext(final List<ComponentItem> liveStoriesItems) {

                            // First data creates the ticker and relays out; later data swaps the
                            // adapter and relays out to place the new button components, and null
                            // data removes it.
                            if (liveTickerComponent == null && liveStoriesItems != null) {
                                liveTickerComponent = new TickerComponent(new ComponentAdapter(new BasicListCollector<>(liveStoriesItems, true)), R.id.live_ticker);
                                relayoutMarqueeItems();
                            } else if (liveTickerComponent != null) {
                                if (liveStoriesItems == null) {
                                    liveTickerComponent = null;
                                    relayoutMarqueeItems();
                                } else {
                                    liveTickerComponent.setAdapter(new ComponentAdapter(new BasicListCollector<>(liveStoriesItems, true)));
                                    relayoutMarqueeItems();
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    public void onEventMainThread(FeedsService.Event.OnSectionChanged event) {
        super.onEventMainThread(event);
        // Only changes to the ticker's own feed trigger a reload; other section updates are left
        // to the superclass handling above.
        if (event.getFeedResult().getFeed().getId().equals(tickerFeedId)) {
            updateTickerView();
        }
    }

    /**
     * Opens the tapped ticker item in the ticker feed's section.
     */
    Function1<String, Unit> tickerItemClick = new Function1<String, Unit>() {
        @Override
        public Unit invoke(String itemId) {
            getNbcActivity().showItemInSection(tickerFeedId, itemId);
            return null;
        }
    };
    private TextComponent liveTickerButtonTextComponent;
    private ClickActionComponent liveTickerButtonClickComponent;
    /**
     * Null while the ticker is off or has no items, and its presence decides whether
     * relayoutMarqueeItems includes the ticker row.
     */
    private TickerComponent liveTickerComponent;
    /**
     * Null while the marquee is disabled; this fragment destroys it when the config turns it off.
     */
    private WebWidgetComponent webMarqueeComponent;
}
