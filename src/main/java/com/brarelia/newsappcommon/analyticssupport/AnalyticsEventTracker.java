/*
 * Sends the app's analytics calls to up to three reporting components (google, adobe, comscore)
 * and, for video, to an optional heartbeat component bound to one player. Page calls first write
 * the current page name and type into the shared util and then report the page. Action and
 * notification calls later read those same values back, so the page tracked most recently sets the
 * context for the actions that follow. Some calls first resolve data through a store or API
 * observable and report only inside the subscriber callback, so their report, and any page state
 * they set, can arrive after the method returns. Lifecycle methods pass activity start, resume,
 * pause and stop on to the components that use them.
 */
package com.brarelia.newsappcommon.analyticssupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSenseEventType;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.api.ApiManager;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.NBCModelStore;
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappcommon.video.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Holds one instance of each reporting component, injected through the constructor and never
 * replaced; only the heartbeat is created here and can change.
 */
@SuppressLint("UseSparseArrays")
public class AnalyticsEventTracker {

    /**
     * Null until setupHeartbeat runs; every video method checks it, so video events sent before
     * setup reach only google.
     */
    private HeartbeatComponent heartbeat;

    private final Application application;
    private final ApplicationVals appVals;
    private final ApplicationConfiguration appConfig;
    private final NBCModelStore modelStore;
    private final EventBus eventBus;

    private ApiManager apiManager;

    /**
     * Holds the page context: its current page name and type are written by page tracking and by
     * push-notification tracking, and read by every action and notification report. It is public,
     * so code outside this class can also change that state.
     */
    public EventTrackerUtil util;
    private ComscoreComponent comscore;
    private AdobeAnalyticsComponent adobe;
    private GoogleAnalyticsComponent google;

    /**
     * Only stores the collaborators; no tracking happens and no heartbeat exists until
     * setupHeartbeat is called.
     */
    public AnalyticsEventTracker(NBCApplication application, ApplicationVals appVals, NBCModelStore modelStore,
                                 ApplicationConfiguration appConfig, EventBus eventBus, EventTrackerUtil util,
                                 ApiManager apiManager, ComscoreComponent comscore, AdobeAnalyticsComponent adobe,
                                 GoogleAnalyticsComponent google) {
        this.application = application;
        this.appVals = appVals;
        this.appConfig = appConfig;
        this.modelStore = modelStore;
        this.eventBus = eventBus;

        this.apiManager = apiManager;

        this.util = util;
        this.comscore = comscore;
        this.adobe = adobe;
        this.google = google;
    }

    /**
     * Destroys any earlier heartbeat before building one for the given player, so at most one
     * heartbeat stays live and later video events go to the new player's heartbeat.
     */
    public void setupHeartbeat(VideoPlayer player) {
        if(heartbeat != null) heartbeat.destroy();
        heartbeat = new HeartbeatComponent(player, appConfig, application, adobe, appVals, util, eventBus);
    }

    /* Pages */

    public void trackPageFront(String id) {
        // Passes null as the page type, so a regular feed front is tracked with a null page type
        // and a null name type; broadcast and storyline feeds still get a non-null name type, and
        // history and saved get their own types.
        trackPageFront(null, id);
    }

    public void trackPageFront(PageType pageType, final String id) {
        // Uses the same value as page type and as page-name type; broadcast and storyline feeds
        // later override only the name type.
        trackPageFront(pageType, pageType, id, null);
    }

    /**
     * Looks up the feed by id and reports from the subscriber callback, so the current page in
     * util changes only once the store emits. The id is switched on as a string, so it must not be
     * null.
     */
    public void trackPageFront(final PageType pageTypeIn, final PageType pageNameType, final String id, final String pageNameExtra) {
        modelStore.feedById(id)
                .subscribe(new ReportErrorObserver<Feed>("AnalyticsEventTracker:trackPageFront:" + id) {
                    @Override
                    public void onNext(Feed feed) {
                        // The history and saved ids are matched before the feed null check, so
                        // they are tracked even when the store emits no feed for them, and they
                        // ignore the caller's page types and extra.
                        switch (id) {
                            case "XXXhistory":
                                trackPageFrontBase(PageType.HISTORY, null, PageName.HISTORY.getValue(), null);
                                break;
                            case "XXXsaved":
                                trackPageFrontBase(PageType.SAVED, null, PageName.SAVED.getValue(), null);
                                break;
                            default:
                                // nothing is tracked when the feed is not found
                                if (feed != null) {
                                    String pageName;
                                    // Example: a Broadcasts feed titled 'Evening News' is named by
                                    // its title with name type PAST_BROADCAST, while a
                                    // TopStorylines feed with id 'election' is named by its id
                                    // with name type STORYLINE; in both cases the page type stays
                                    // pageTypeIn.
                                    if (feed.getPlaylistType().equals(Feed.PlaylistType.Broadcasts)) {
                                        pageName = feed.getTitle();
                                        trackPageFrontBase(pageTypeIn, PageType.PAST_BROADCAST, pageName, pageNameExtra);
                                    } else if (feed.getPlaylistType().equals(Feed.PlaylistType.TopStorylines)) {
                                        pageName = feed.getId();
                                        trackPageFrontBase(pageTypeIn, PageType.STORYLINE, pageName, pageNameExtra);
                                    } else {
                                        // Any other playlist type is named by its feed id and
                                        // keeps the caller's name type.
                                        pageName = feed.getId();
                                        trackPageFrontBase(pageTypeIn, pageNameType, pageName, pageNameExtra);
                                    }
                                }
                        }
                    }
                });
    }

    public void trackPageTab(TabName tabName) {
        // A null tab gives an empty page name and an empty content category, but the page type is
        // still TAB.
        util.setCurrentPageName(PageType.TAB, tabName != null ? tabName.getValue() : "");
        util.setCurrentPageType(PageType.TAB);

        HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();
        contextData.put(AdobeContextData.CONTENT_CATEGORY, tabName != null ? tabName.getValue() : "");

        trackPageBase(contextData);
    }

    public void trackPageSearch(String query) {
        // Search pages pass a null name type, unlike tab and article pages; the query goes only
        // into the adobe context, not into the page name.
        util.setCurrentPageName(null, PageName.SEARCH.getValue());
        util.setCurrentPageType(PageType.SEARCH);

        HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();
        contextData.put(AdobeContextData.SEARCH_TERM, query);

        trackPageBase(contextData);
    }

    public void trackPageArticle(NewsItem currentItem) {
        // Section, subsection and title are normalized once, and the same strings feed both the
        // page name and the context data, so the two match; the byline is sent unchanged.
        String pageSection = util.normalizeSectionString(currentItem.getSection());
        String pageSubSection = util.normalizeSectionString(currentItem.getSubSection());
        String pageTitle = util.normalizeTitleString(currentItem.getTitle());

        util.setCurrentPageName(PageType.ARTICLE, pageSection, pageSubSection, pageTitle);
        util.setCurrentPageType(PageType.ARTICLE);

        HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();
        contextData.put(AdobeContextData.CONTENT_CATEGORY, pageSection);
        contextData.put(AdobeContextData.AUTHOR, currentItem.getByline());
        contextData.put(AdobeContextData.SUBCAT_1, pageSubSection);
        contextData.put(AdobeContextData.CONTENT_TYPE, PageType.ARTICLE.getValue());

        trackPageBase(contextData);
    }

    /**
     * Sets util state first because trackPageBase reads the page name and type back from util;
     * reversing the order would report the previous page.
     */
    private void trackPageFrontBase(PageType pageType, PageType pageNameType, String pageTitle, String pageNameExtra) {
        util.setCurrentPageName(pageNameType, pageTitle, pageNameExtra);
        util.setCurrentPageType(pageType);

        // An empty map means front pages send adobe only the page name and type.
        trackPageBase(new HashMap<AdobeContextData, String>());
    }

    /**
     * Adds page name and type to the caller's map, overwriting any such keys it set, and sends the
     * page name unchanged to both components; unlike the action path, these values do not go
     * through getMetadataValue. A null page type becomes an empty string.
     */
    private void trackPageBase(HashMap<AdobeContextData, String> contextData) {
        contextData.put(AdobeContextData.PAGE_NAME, util.getCurrentPageName());
        contextData.put(AdobeContextData.PAGE_TYPE, util.getCurrentPageType() != null ? util.getCurrentPageType().getValue() : "");

        google.trackPage(util.getCurrentPageName());
        adobe.trackPage(util.getCurrentPageName(), contextData);
    }

    /* Requests of the JSON fetcher */

    public void trackRequestEvent(String name, String url) {
        // Request events use the KPI category and put the request name in the action text, e.g.
        // name 'home' gives 'Request home', with the URL as label.
        google.trackEvent(EventCategory.KPI_EVENT, "Request " + name, url);
    }

    public void trackRequestSuccessEvent(String name, String etag, String responseCode) {
        // The label joins response code and etag with a space, e.g. '200' and 'abc123' give '200
        // abc123'; a null part appears as 'null' through string concatenation.
        google.trackEvent(EventCategory.KPI_EVENT, "Request Success " + name, responseCode + " " + etag);
    }

    public void trackRequestErrorEvent(String name, String message, String responseCode) {
        // Same label shape as the success event, but filed under the error category with the
        // message in place of the etag.
        google.trackEvent(EventCategory.ERROR_EVENT, "Request Error " + name, responseCode + " " + message);
    }

    /* Actions */

    public void trackBasicAction(AnalyticsAction action) {
        HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();
        // The event value is lowercased with Locale.US so the result does not depend on the device
        // locale, for example the Turkish dotted and dotless i.
        contextData.put(AdobeContextData.PAGE_EVENTS, action.getValue().toLowerCase(Locale.US));

        trackActionBase(action, contextData);
    }

    public void trackActionSearchComplete(String query) {

        HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();
        // Sends the same lowercased event value as trackBasicAction, plus the search term.
        contextData.put(AdobeContextData.PAGE_EVENTS, AnalyticsAction.SEARCH_COMPLETE.getValue().toLowerCase(Locale.US));
        contextData.put(AdobeContextData.SEARCH_TERM, query);

        trackActionBase(AnalyticsAction.SEARCH_COMPLETE, contextData);
    }

    public void trackActionSlideshowPage(NewsItem slideShow) {
        HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();
        // An empty or null title is sent as an empty string rather than null.
        contextData.put(AdobeContextData.SLIDE_SHOW_SWIPE, !TextUtils.isEmpty(slideShow.getTitle()) ? slideShow.getTitle() : "");
        contextData.put(AdobeContextData.CONTENT_TYPE, PageType.SLIDESHOW.getValue());

        trackActionBase(AnalyticsAction.SLIDESHOW_PAGE, contextData);
    }

    public void trackActionLaunchSlideshow(NewsItem slideShow) {
        HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();
        // Same title handling as the slideshow swipe, but under the start key and the start
        // action.
        contextData.put(AdobeContextData.SLIDE_SHOW_START, !TextUtils.isEmpty(slideShow.getTitle()) ? slideShow.getTitle() : "");
        contextData.put(AdobeContextData.CONTENT_TYPE, PageType.SLIDESHOW.getValue());

        trackActionBase(AnalyticsAction.SLIDE_SHOW_START, contextData);
    }

    public void trackActionShareNewsItem(String shareDestination, NewsItem.Type shareContentType) {
        HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();
        // The share destination goes through getMetadataValue, and util maps the news item type to
        // a page type for the content type.
        contextData.put(AdobeContextData.SOCIAL, adobe.getMetadataValue(shareDestination));
        contextData.put(AdobeContextData.CONTENT_TYPE, util.getContentTypeFromNewsItemType(shareContentType).getValue());

        trackActionBase(AnalyticsAction.CLICKED_SHARE_NEWS_ITEM, contextData);
    }

    private void trackActionBase(AnalyticsAction action, HashMap<AdobeContextData, String> contextData) {
        // Sends no google label.
        trackActionBase(action, null, contextData);
    }

    /**
     * Runs after the caller has filled its own keys, so PAGE_NAME and PAGE_TYPE set here replace
     * any the caller put in. Both go through getMetadataValue, unlike page tracking, and a null
     * page type becomes an empty string before that call. The google event is sent in the KPI
     * category before the adobe action.
     */
    private void trackActionBase(AnalyticsAction action, String label, HashMap<AdobeContextData, String> contextData) {
        contextData.put(AdobeContextData.PAGE_NAME, adobe.getMetadataValue(util.getCurrentPageName()));
        contextData.put(AdobeContextData.PAGE_TYPE, adobe.getMetadataValue(util.getCurrentPageType() != null ? util.getCurrentPageType().getValue() : ""));

        google.trackEvent(EventCategory.KPI_EVENT, action, label);
        adobe.trackAction(action, contextData);
    }

    /* Video Actions */

    public void trackActionClipLoad(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        // Each video action reports to google first and then to the heartbeat only if
        // setupHeartbeat has run; google gets the event either way.
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_LOAD, videoScreen);
        if(heartbeat != null) heartbeat.trackVideoLoad(videoInfo, videoScreen);
    }

    public void trackActionClipUnload(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_UNLOAD, videoScreen);
        if(heartbeat != null) heartbeat.trackVideoUnload(videoInfo, videoScreen);
    }

    public void trackActionSessionStart(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_SESSION_START, videoScreen);
        if(heartbeat != null) heartbeat.trackSessionStart(videoInfo, videoScreen);
    }

    public void trackActionClipPlay(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_START, videoScreen);
        if(heartbeat != null) heartbeat.trackPlay(videoInfo, videoScreen);
    }

    public void trackActionClipEnd(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_END, videoScreen);
        if(heartbeat != null) heartbeat.trackComplete(videoInfo, videoScreen);
    }

    public void trackActionClipAdPause(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        // Ad pause and ad play reuse the heartbeat's plain pause and play calls, so the heartbeat
        // gets no separate ad pause or ad play call.
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_PAUSE, videoScreen);
        if(heartbeat != null) heartbeat.trackPause(videoInfo, videoScreen);
    }

    public void trackActionClipAdPlay(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_PLAY, videoScreen);
        if(heartbeat != null) heartbeat.trackPlay(videoInfo, videoScreen);
    }

    public void trackActionClipPause(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_PAUSE, videoScreen);
        if(heartbeat != null) heartbeat.trackPause(videoInfo, videoScreen);
    }

    public void trackActionClipAdStart(NBCVideoInfo videoInfo, VideoScreen videoScreen, String adId, double adDuration, long adPosition) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_START, videoScreen);
        // Ad id, duration and position go only to the heartbeat; google receives just the video
        // info and the screen.
        if(heartbeat != null) heartbeat.trackAdStart(videoInfo, videoScreen, adId, adDuration, adPosition);
    }

    public void trackActionClipAdEnd(NBCVideoInfo videoInfo, VideoScreen videoScreen, String adId, double adDuration, long adPosition) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_END, videoScreen);
        if(heartbeat != null) heartbeat.trackAdComplete(videoInfo, videoScreen, adId, adDuration, adPosition);
    }

    /**
     * A pick in a playlist row: the playlist (id, title, group) and the row and item positions.
     */
    public void trackActionLink(String playlistId, String playlistTitle, String playlistGroup, int row, int position) {
        // Fields are joined with '|' in a fixed order, e.g. id 'p1', title 'Top', group 'news',
        // row 2, position 5 give 'p1|Top|news|2|5'; a null field appears as 'null'.
        google.trackEvent(EventCategory.KPI_EVENT, AnalyticsAction.LINK_TRACKING, playlistId + "|" + playlistTitle + "|" + playlistGroup + "|" + row + "|" + position);
    }

    public void trackActionTVOff(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        // Only google is told about TV off; the heartbeat gets no call for it.
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_TV_OFF, videoScreen);
    }

    public void trackActionClipScrubStart(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_SCRUB, videoScreen);
        // Scrub start and scrub complete map to the heartbeat's seek start and seek complete.
        if(heartbeat != null) heartbeat.trackSeekStart(videoInfo, videoScreen);
    }

    public void trackActionClipScrubComplete(NBCVideoInfo videoInfo, VideoScreen videoScreen) {
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_SCRUB_COMPLETE, videoScreen);
        if(heartbeat != null) heartbeat.trackSeekComplete(videoInfo, videoScreen);
    }

    /* Specific Track Type functions */
    // Note - phone and tablet refer to break points for layout
    // Also note that often the action will differ depending on the specific type of device you are on (Phone vs Tablet)
    // Also note that sometimes we just dont care and want to cast a large net for events.

    /* UX */

    // Drawer Interactions

    public void trackEventMenuOpen() {
        // Both the tablet and the phone variant are passed to trackUXEvent with no other input, so
        // choosing between them is left to the google component.
        google.trackUXEvent(AnalyticsAction.TABLET_MENU_OPEN, AnalyticsAction.PHONE_MENU_OPEN);
    }

    public void trackEventMenuOpenSaved() {
        google.trackUXEvent(AnalyticsAction.TABLET_MENU_OPEN_SAVED, AnalyticsAction.PHONE_MENU_OPEN_SAVED);
    }

    public void trackEventMenuOpenHistory() {
        google.trackUXEvent(AnalyticsAction.TABLET_MENU_OPEN_HISTORY, AnalyticsAction.PHONE_MENU_OPEN_HISTORY);
    }

    public void trackEventMenuOpenSettings() {
        google.trackUXEvent(AnalyticsAction.TABLET_MENU_OPEN_SETTINGS, AnalyticsAction.PHONE_MENU_OPEN_SETTINGS);
    }

    // Article Interactions - tablet only when is Saved, History, and Search are phone only

    public void trackEventOpenFromSaved() {
        google.trackUXEvent(AnalyticsAction.TABLET_OPEN_FROM_SAVED, AnalyticsAction.PHONE_OPEN_FROM_SAVED);
    }

    public void trackEventOpenFromHistory() {
        google.trackUXEvent(AnalyticsAction.TABLET_OPEN_FROM_HISTORY, AnalyticsAction.PHONE_OPEN_FROM_HISTORY);
    }

    public void trackEventOpenFromSearch() {
        google.trackUXEvent(AnalyticsAction.TABLET_OPEN_FROM_SEARCH, AnalyticsAction.PHONE_OPEN_FROM_SEARCH);
    }

    public void trackEventSave() {
        google.trackUXEvent(AnalyticsAction.TABLET_SAVE, AnalyticsAction.PHONE_SAVE);
    }

    public void trackEventUnSave() {
        google.trackUXEvent(AnalyticsAction.TABLET_UNSAVE, AnalyticsAction.PHONE_UNSAVE);
    }

    public void trackEventAppLaunch() {
        google.trackUXEvent(AnalyticsAction.TABLET_LAUNCH, AnalyticsAction.PHONE_LAUNCH);
    }

    public void trackEventPageChange() {
        google.trackUXEvent(AnalyticsAction.TABLET_PAGE_CHANGE, AnalyticsAction.PHONE_PAGE_CHANGE);
    }

    /* Notifications */

    public void trackEventOpenNotificationSettingsFromMenu() {
        // Settings and toggle events take the plain path, which sends no label and reads whatever
        // page context util already holds.
        trackNotificationAction(AnalyticsAction.PUSH_SETTINGS_MENU);
    }

    public void trackEventOpenNotificationSettingsFromBell() {
        trackNotificationAction(AnalyticsAction.PUSH_SETTINGS_BELL);
    }

    public void trackEventOpenNotificationSettingsFromOnboarding() {
        trackNotificationAction(AnalyticsAction.PUSH_SETTINGS_ONBOARDING);
    }

    public void trackEventOpenNotificationSettingsFromFrontPromo(String pushTag) {
        // Promo openings carry a push tag and take the tag path, which adds a notification tag
        // title when one can be found.
        trackNotificationActionTag(AnalyticsAction.PUSH_SETTINGS_FRONT_PROMO, pushTag);
    }

    public void trackEventOpenNotificationSettingsFromArticlePromo(String pushTag) {
        trackNotificationActionTag(AnalyticsAction.PUSH_SETTINGS_ARTICLE_PROMO, pushTag);
    }

    public void trackEventOpenNotificationSettingsFromNotification(String url) {
        // Events tied to a pushed URL take the push path, which first resolves the URL to content
        // and resets the current page.
        trackNotificationActionPush(AnalyticsAction.PUSH_SETTINGS_NOTIFICATION, url);
    }

    public void trackEventDisableQuietTime() {
        trackNotificationAction(AnalyticsAction.DISABLE_QUIET_TIME);
    }

    public void trackEventEnableQuietTime() {
        trackNotificationAction(AnalyticsAction.ENABLE_QUIET_TIME);
    }

    public void trackEventDisableNotifications() {
        trackNotificationAction(AnalyticsAction.DISABLE_NOTIFICATIONS);
    }

    public void trackEventEnableNotifications() {
        trackNotificationAction(AnalyticsAction.ENABLE_NOTIFICATIONS);
    }

    public void trackEventSystemNotifications() {
        trackNotificationAction(AnalyticsAction.SYSTEM_NOTIFICATIONS);
    }

    public void trackEventOpenNotification(String url) {
        trackNotificationActionPush(AnalyticsAction.OPEN_NOTIFICATION, url);
    }

    public void trackEventShareNotification(String url) {
        trackNotificationActionPush(AnalyticsAction.SHARE_NOTIFICATION, url);
    }

    public void trackEventPushTagSubscribed(String pushTag) {
        trackNotificationActionTag(AnalyticsAction.PUSH_TAG_SUBSCRIBED, pushTag);
    }

    public void trackEventPushTagUnsubscribed(String pushTag) {
        trackNotificationActionTag(AnalyticsAction.PUSH_TAG_UNSUBSCRIBED, pushTag);
    }

    private void trackNotificationAction(AnalyticsAction action) {
        // Starts from a fresh context map and no label.
        trackNotificationAction(action, null, null);
    }

    /**
     * Unlike trackBasicAction, this path does not lowercase the event value. Page name and type
     * are read from util at the moment this runs, which is why the push and tag paths call it only
     * after their lookups finish.
     */
    private void trackNotificationAction(AnalyticsAction action, String label, HashMap<AdobeContextData, String> contextData) {
        if (contextData == null) {
            // A null map is replaced, so callers with no extra data can pass null.
            contextData = new HashMap<AdobeContextData, String>();
        }
        contextData.put(AdobeContextData.PAGE_EVENTS, action.getValue());
        contextData.put(AdobeContextData.PAGE_NAME, adobe.getMetadataValue(util.getCurrentPageName()));
        contextData.put(AdobeContextData.PAGE_TYPE, adobe.getMetadataValue(util.getCurrentPageType() != null ? util.getCurrentPageType().getValue() : ""));

        // Notification events use their own google category and carry the label, the push URL or
        // the tag, through to google.
        google.trackEvent(EventCategory.NOTIFICATION_BEHAVIOR, action, label);
        adobe.trackAction(action, contextData);
    }

    private void trackNotificationActionPush(final AnalyticsAction action, final String url) {
        // Resolves the URL to a news item through the API manager and handles the result on the
        // main thread, where the shared page state is changed.
        apiManager.getNewsItemIfNotLocal(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<NewsItem>("AnalyticsEventTracker:trackNotificationActionPush") {
                    @Override
                    public void onNext(NewsItem newsItem) {

                        // use the push link when actual content isn't found
                        if (newsItem != null) {
                            String pageSection = util.normalizeSectionString(newsItem.getSection());
                            String pageSubSection = util.normalizeSectionString(newsItem.getSubSection());
                            String pageTitle = util.normalizeTitleString(newsItem.getTitle());
                            PageType pageType = util.getContentTypeFromNewsItemType(newsItem.getType());

                            // The item's content type serves as both name type and page type and
                            // replaces whatever page was current, so later actions also report
                            // this page.
                            util.setCurrentPageName(pageType, pageSection, pageSubSection, pageTitle);
                            util.setCurrentPageType(pageType);
                        } else {
                            // by setting the pagename to the push link,
                            // bug shows that clicks originate from the same place - by setting the pagetype to external,
                            // we should exclude these pages from pagename clicks reporting.
                            util.setCurrentPageName(url);
                            util.setCurrentPageType(PageType.EXTERNAL);
                        }

                        // The URL is the google label on every outcome.
                        trackNotificationAction(action, url, null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed lookup takes the same fallback as a null item, so the event is
                        // still reported.
                        super.onError(t);
                        // by setting the pagename to the push link,
                        // bug shows that clicks originate from the same place - by setting the pagetype to external,
                        // we should exclude these pages from pagename clicks reporting.
                        util.setCurrentPageName(url);
                        util.setCurrentPageType(PageType.EXTERNAL);

                        trackNotificationAction(action, url, null);
                    }
                });
    }

    private void trackNotificationActionTag(final AnalyticsAction action, final String label) {
        // Final so the subscriber callback can fill it in later.
        final HashMap<AdobeContextData, String> contextData = new HashMap<AdobeContextData, String>();

        // get app config tags first - they are already local and custom developed tag names
        ApplicationConfiguration.Config.PushConfig pushNotifications = appConfig.getConfig().getPushNotifications();
        // Tags from the app configuration are matched synchronously; their title becomes the
        // notification tag and the event is sent at once.
        if (pushNotifications.getDefaultTags().containsKey(label)) {
            contextData.put(AdobeContextData.NOTIFICATION_TAG, pushNotifications.getDefaultTags().get(label).getTitle());
            trackNotificationAction(action, label, contextData);
        } else {
            // otherwise use the push title of the feed with this tag, if any
            modelStore.feedByPushTag(label)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<Feed>("AnalyticsEventTracker:trackNotificationActionTag") {
                        @Override
                        public void onNext(Feed feed) {
                            // A feed with an empty push title is handled like a missing feed: the
                            // event goes out without a notification tag.
                            if (feed != null && !TextUtils.isEmpty(feed.getPushTitle())) {
                                contextData.put(AdobeContextData.NOTIFICATION_TAG, feed.getPushTitle());
                            }

                            trackNotificationAction(action, label, contextData);
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            // Errors still send the event, with no tag title.
                            trackNotificationAction(action, label, contextData);
                        }
                    });
        }
    }

    public void trackEventCastConnected() {
        // Cast events go only to google, in their own category.
        google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_CONNECTED);
    }

    public void trackEventCastDisconnected() {
        google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_DISCONNECTED);
    }

    public void trackEventCastedVideo(String id) {
        // The cast video id is the label.
        google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_VIDEO, id);
    }

    /* storyline events */

    public void trackEventPageNext(String storyLine) {
        // Storyline navigation events use the storyline name as label.
        google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.PAGE_NEXT, storyLine);
    }

    public void trackEventPagePrevious(String storyLine) {
        google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.PAGE_PREV, storyLine);
    }

    public void trackEventStorylinePrevious(String storyLine) {
        google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.STORYLINE_PREV, storyLine);
    }

    public void trackEventStorylineNext(String storyLine) {
        google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.STORYLINE_NEXT, storyLine);
    }

    /* errors */

    public void trackEventVideoErrorDuringPlay(int errorType, int extra, long currentPosition, String originalId, String contentSrc) {
        // The label is util's message for the error codes followed by position, id and source,
        // e.g. '<message>; Vid Error Position: 1200; Video ID: v1; Video Source: src'.
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_VIDEO_STOPPED_PLAYING,
                util.getVideoViewErrorMessage(errorType, extra)
                        + "; Vid Error Position: " + currentPosition
                        + "; Video ID: " + originalId
                        + "; Video Source: " + contentSrc);
    }

    public void trackEventVideoErrorDidNotStart(int errorType, int extra, String netType, NetworkInfo.State netState, String originalId, String contentSrc) {
        // Same shape as the during-play error, but with the network type and state in place of the
        // position; the state prints through its enum toString.
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_VIDEO_DIDNOT_START,
                util.getVideoViewErrorMessage(errorType, extra)
                        + "; Network Type: " + netType
                        + "; Network State: " + netState
                        + "; Video ID: " + originalId
                        + "; Video Source: " + contentSrc);
    }

    public void trackEventExoplayerError(String error, String originalId, String contentSrc) {
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_EXOPLAYER, error + "; Video ID: " + originalId + "; Video Source: " + contentSrc);
    }

    public void trackEventVideoNoCaptions(String videoUrl) {
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_NO_CAPTIONS, videoUrl);
    }

    public void trackEventStoryLoadTime(String storyId, AnalyticsAction storyLoadTime) {
        // The caller supplies the action, so this one method serves whichever load-time action it
        // is given.
        google.trackEvent(EventCategory.ERROR_EVENT, storyLoadTime, storyId);
    }

    public void trackEventStoryOpen(String id) {
        // Story open, open error, load error, finish and blank-finish events share a separate
        // category for missing stories.
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_OPEN, id);
    }

    public void trackEventStoryOpenError(String id) {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_OPEN_ERROR, id);
    }

    public void trackEventStoryLoadError() {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_LOAD_ERROR);
    }

    public void trackEventStoryLoad() {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_FINISH);
    }

    public void trackEventStoryLoadBlank() {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_FINISH_BLANK);
    }

    public void trackEventShareError(String packageName, String className, String originalId) {
        // Package, class and id go into one label so a failed share can be traced to the target
        // component.
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_SHARE_FAILED, "PACKAGE: " + packageName + " CLASS: " + className + " ID: " + originalId);
    }


    /* FEATURES */

    public void trackEventTabFeature(TabName tabName) {
        // The tab value is passed as a plain string action with a null label; a null tab sends an
        // empty action string.
        google.trackEvent(EventCategory.FEATURE_TABS, tabName != null ? tabName.getValue() : "", null);
    }

    public void trackEventStorylineCell(AnalyticsAction storylineCellEvent, String storylineName) {
        google.trackEvent(EventCategory.FEATURE_STORYLINE_CELL, storylineCellEvent, storylineName);
    }

    public void trackEventShowCell(String showId) {
        // Opening a show cell sends the OPEN action with the show id as label.
        google.trackEvent(EventCategory.FEATURE_SHOW_CELL, AnalyticsAction.OPEN, showId);
    }

    public void trackEventSectionCell(String sectionName) {
        google.trackEvent(EventCategory.FEATURE_SECTION_CELL, AnalyticsAction.SECTION, sectionName);
    }

    public void trackEventBackButton(AnalyticsAction backEvent) {
        // The caller picks the back action; no label is sent.
        google.trackEvent(EventCategory.FEATURE_BACK_BUTTON, backEvent);
    }

    /* System */

    public void trackCurrentDBSize(long dbSizeBytes) {
        // Bytes become mebibytes by dividing by 1024 squared, and are formatted to two decimals
        // with Locale.US so the decimal mark is always a dot, e.g. 1,572,864 bytes give '1.50mb'
        // and 0 gives '0.00mb'.
        String dbSizeMb = String.format(Locale.US, "%.2f", (dbSizeBytes / Math.pow(1024, 2)));
        google.trackEvent(EventCategory.DATABASE_BEHAVIOR, AnalyticsAction.DATABASE_SIZE, dbSizeMb + "mb");
    }

    /* Comscore */

    public void trackStreamSensePlaylist() {
        // The comscore calls here only delegate to the comscore component.
        comscore.trackStreamSensePlaylist();
    }

    public void trackStreamSenseClip(ComScoreMediaType contentType, NewsItem videoItem) {
        comscore.trackStreamSenseClip(contentType.getValue(),videoItem);
        // Setting a clip is followed at once by a PLAY event at position 0, so each clip starts
        // with a play without a separate call.
        trackStreamSenseEvent(StreamSenseEventType.PLAY, 0);
    }

    public void trackStreamSenseEvent(StreamSenseEventType event, long position) {
        comscore.trackStreamSenseEvent(event, position);
    }

    /* ACTIVITY LIFECYCLE TO MANAGE TRACKING*/

    public void activityStart(Activity activity)
    {
        // Activity start and stop go only to google, while resume and pause go to adobe and to
        // comScore's static foreground calls rather than to the comscore component.
        google.start(activity);
    }

    public void activityResume(Activity activity) {
        adobe.resume(activity);
        comScore.onEnterForeground();
    }

    public void activityStop(Activity activity) {
        google.stop(activity);
    }

    public void activityPause() {
        adobe.pause();
        // Mirrors activityResume: adobe pauses and comScore leaves the foreground.
        comScore.onExitForeground();
    }

    public void destroy() {
        // Tears down the heartbeat if one was set up; the other components and util are left as
        // they are.
        if(heartbeat != null) heartbeat.destroy();
    }
}
