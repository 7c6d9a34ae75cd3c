package com.brarelia.newsappcommon.analyticssupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.comscore.analytics.comScore;
import com.comscore.streaming.StreamSenseEventType;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.NBCModelStore;
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.talmetec.SharedAnalytics;
import com.brarelia.newsappcommon.video.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

/**
 * Every vendor call in this class runs on the caller's thread. Page state is kept in util, so each
 * page method must set the name and type before trackPageBase reads them.
 */
@SuppressLint("UseSparseArrays")
public class EventTracker {

	private final ApplicationVals appVals;
	private final NBCModelStore modelStore;
	private final ApplicationConfiguration appConfig;
	private final Application application;
	private final EventBus eventBus;

	private EventTrackerUtil util;
	private ComscoreComponent comscore;
	private AdobeAnalyticsComponent adobe;
	private GoogleAnalyticsComponent google;
	private HeartbeatComponent heartbeat;

	/**
	 * The heartbeat component is not built here. Until setupHeartbeat runs, every video method
	 * reports to Google only.
	 */
	public EventTracker(final NBCApplication application, final ApplicationVals appVals, final NBCModelStore modelStore, final ApplicationConfiguration appConfig, final EventBus eventBus, final EventTrackerUtil util, final ComscoreComponent comscore, final AdobeAnalyticsComponent adobe, final GoogleAnalyticsComponent google) {
		this.application = application;
		this.appVals = appVals;
		this.appConfig = appConfig;
		this.modelStore = modelStore;
		this.eventBus = eventBus;

		this.util = util;
		this.comscore = comscore;
		this.adobe = adobe;
		this.google = google;
	}

	public void setupHeartbeat(final VideoPlayer player) {
		// Destroy the old component before replacing it, so only one heartbeat stays bound to a
		// player and the event bus at a time.
		if (heartbeat != null) {
			heartbeat.destroy();
		}
		heartbeat = new HeartbeatComponent(player, appConfig, application, adobe, appVals, util, eventBus);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// TRACK PAGES
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Track a Feed page with variables queried from the model store.
	 *
	 * @param id the id of the feed.
	 */
	public void trackPageFront(final String id) {
		trackPageFront(null, id);
	}

	/**
	 * Track a Feed page with a specified type,
	 * Track a Feed page with variables queried from the model store.
	 *
	 * @param id the id of the feed.
	 */
	public void trackPageFront(final PageType pageType, final String id) {
		// The same type is used for both the tab field and the page-name section. Use the
		// four-argument form to set them separately.
		trackPageFront(pageType, pageType, id, null);
	}

	/**
	 * Track a Feed page with a more granular control of the type field.
	 *
	 * @param pageTypeIn The tab of the feed.
	 * @param id         The id of the feed to track.
	 */
	public void trackPageFront(final PageType pageTypeIn, final PageType pageNameType, final String id, final String pageNameExtra) {
		// Tracking happens in onNext once the store emits the feed. Nothing is sent if the lookup
		// never emits, and errors go to ReportErrorObserver under a tag that includes the id.
		modelStore.feedById(id).subscribe(
				new ReportErrorObserver<Feed>("EventTracker:trackPageFront:" + id) {
					@Override
					public void onNext(final Feed feed) {
						// These two ids send fixed page names and types whatever the feed holds.
						// Here pageTypeIn and pageNameExtra are ignored, and the feed may be null.
						switch(id) {
							case "XXXhistory":
								EventTracker.this.trackPageFrontBase(PageType.HISTORY, null, PageName.HISTORY.getValue(), null);
								break;
							case "XXXsaved":
								EventTracker.this.trackPageFrontBase(PageType.SAVED, null, PageName.SAVED.getValue(), null);
								break;
							default:
								// A null feed for any other id sends no page view.
								if(feed != null) {
									// if this is a feed of broadcasts, hardcode the page name type to PageType.PAST_BROADCAST
									if (feed.getPlaylistType() != null  && feed.getPlaylistType().equals(Feed.PlaylistType.Broadcasts)) {
										final String pageName = feed.getTitle();
										EventTracker.this.trackPageFrontBase(pageTypeIn, PageType.PAST_BROADCAST, pageName, pageNameExtra);
									} else if (feed.getPlaylistType() != null && feed.getPlaylistType().equals(Feed.PlaylistType.TopStorylines)) {
										final String pageName = feed.getId();
										EventTracker.this.trackPageFrontBase(pageTypeIn, PageType.STORYLINE, pageName, pageNameExtra);
									} else {
										final String pageName = feed.getId();
										EventTracker.this.trackPageFrontBase(pageTypeIn, pageNameType, pageName, pageNameExtra);
									}
								}
								break;
						}
					}
						}
		);
	}

	/**
	 * Track a page by which tab is selected.
	 * @param tabName the name of tab.
	 */
	public void trackPageTab(final TabName tabName) {
		// A null tab is recorded as an empty name and category rather than skipped.
		util.setCurrentPageName(PageType.TAB, tabName != null ? tabName.getValue() : "");
		util.setCurrentPageType(PageType.TAB);
		final HashMap<AdobeContextData, String> contextData = new HashMap<>();
		contextData.put(AdobeContextData.CONTENT_CATEGORY, tabName != null ? tabName.getValue() : "");
		trackPageBase(contextData);
	}

	/**
	 * Track the search page.
	 * Note: this uses a placeholder id (PageName.SEARCH.getValue())
	 */
	public void trackPageSearch(final String query) {
		util.setCurrentPageName(null, PageName.SEARCH.getValue());
		util.setCurrentPageType(PageType.SEARCH);
		final HashMap<AdobeContextData, String> contextData = new HashMap<>();
		contextData.put(AdobeContextData.SEARCH_TERM, query);
		trackPageBase(contextData);
	}
	
	/**
	 * Track an article page.
	 */
	public void trackPageArticle(final NewsItem currentItem) {
		// Sanitize the data
		final String pageSection = util.normalizeSectionString(currentItem.getSection());
		final String pageSubSection = util.normalizeSectionString(currentItem.getSubSection());
		final String pageTitle = util.normalizeTitleString(currentItem.getTitle());

		// Section, subsection and title are normalized first, so the page name and the Adobe
		// category and subcategory values match exactly.
		util.setCurrentPageName(PageType.ARTICLE, pageSection, pageSubSection, pageTitle);
		util.setCurrentPageType(PageType.ARTICLE);

		final HashMap<AdobeContextData, String> contextData = new HashMap<>();
		contextData.put(AdobeContextData.CONTENT_CATEGORY, pageSection);
		// The byline is passed through unnormalized.
		contextData.put(AdobeContextData.AUTHOR, currentItem.getByline());
		contextData.put(AdobeContextData.SUBCAT_1, pageSubSection);
		contextData.put(AdobeContextData.CONTENT_TYPE, PageType.ARTICLE.getValue());
		trackPageBase(contextData);
	}

	/**
	 * Create the page-friendly string of a FeedScreen ID and track that string to each vendor.
	 *
	 * @param pageType         the PageType to track
	 * @param pageNameType     the section name we want to log
	 * @param pageTitleOrExtra the page title from the feed
	 * @param pageNameExtra    an additional field to include in the page name
	 */
	private void trackPageFrontBase(final PageType pageType, final PageType pageNameType,
	                                final String pageTitleOrExtra, final String pageNameExtra) {
		util.setCurrentPageName(pageNameType, pageTitleOrExtra, pageNameExtra);
		util.setCurrentPageType(pageType);
		// A fresh map is needed because trackPageBase writes page name and type into the map it
		// receives.
		trackPageBase(new HashMap<AdobeContextData, String>());
	}

	/**
	 * Track the current page view to Google and Adobe.
	 */
	private void trackPageBase(final HashMap<AdobeContextData, String> contextData) {
		// This changes the caller's map, adding PAGE_NAME and PAGE_TYPE and overwriting any
		// earlier values. A missing page type is sent as an empty string. Google gets only the
		// page name, while Adobe gets the name plus all context data.
		contextData.put(AdobeContextData.PAGE_NAME, util.getCurrentPageName());
		contextData.put(AdobeContextData.PAGE_TYPE, util.getCurrentPageType() != null ? util.getCurrentPageType().getValue() : "");
		google.trackPage(util.getCurrentPageName());
		adobe.trackPage(util.getCurrentPageName(), contextData);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// TRACK ACTIONS
	// ----------------------------------------------------------------------------------------------------------------

	public void trackActionSlideshowPage(final NewsItem slideShow) {
		final HashMap<AdobeContextData, String> contextData = new HashMap<>();
		// An empty or null title is sent as an empty string, so the key is always present.
		contextData.put(AdobeContextData.SLIDE_SHOW_SWIPE, !TextUtils.isEmpty(slideShow.getTitle()) ? slideShow.getTitle() : "");
		contextData.put(AdobeContextData.CONTENT_TYPE, PageType.SLIDESHOW.getValue());
		trackActionBase(AnalyticsAction.SLIDESHOW_PAGE, contextData);
	}

	public void trackActionLaunchSlideshow(final NewsItem slideShow) {
		final HashMap<AdobeContextData, String> contextData = new HashMap<>();
		contextData.put(AdobeContextData.SLIDE_SHOW_START, !TextUtils.isEmpty(slideShow.getTitle()) ? slideShow.getTitle() : "");
		contextData.put(AdobeContextData.CONTENT_TYPE, PageType.SLIDESHOW.getValue());
		trackActionBase(AnalyticsAction.SLIDE_SHOW_START, contextData);
	}

	public void trackActionShareNewsItem(final String shareDestination, final NewsItem.Type shareContentType) {
		final HashMap<AdobeContextData, String> contextData = new HashMap<>();
		// The share destination goes through Adobe's metadata mapping before it is stored, unlike
		// the content type.
		contextData.put(AdobeContextData.SOCIAL, adobe.getMetadataValue(shareDestination));
		contextData.put(AdobeContextData.CONTENT_TYPE, util.getContentTypeFromNewsItemType(shareContentType).getValue());
		trackActionBase(AnalyticsAction.CLICKED_SHARE_NEWS_ITEM, contextData);
	}

	public void trackActionSaveNewsItem() {
		final HashMap<AdobeContextData, String> contextData = new HashMap<>();
		// Locale.US keeps the lowercase value the same on every device locale. For example, a
		// Turkish locale would otherwise turn "I" into a dotless i.
		contextData.put(AdobeContextData.PAGE_EVENTS, AnalyticsAction.CLICKED_SAVE_NEWS_ITEM.getValue().toLowerCase(Locale.US));
		trackActionBase(AnalyticsAction.CLICKED_SAVE_NEWS_ITEM, contextData);
	}

	/**
	 * Basic track action method that takes in an additional data HashMap.
	 *
	 * @param action      action to track
	 * @param contextData map of the adobe data variables to track.
	 */
	private void trackActionBase(final AnalyticsAction action, final HashMap<AdobeContextData, String> contextData) {
		// No Google label is given for these actions.
		trackActionBase(action, null, contextData);
	}

	/**
	 * Basic track action method that takes in an additional data HashMap.
	 *
	 * @param action      action to track
	 * @param label       an optional label to log to GA
	 * @param contextData map of the adobe data variables to track.
	 */
	private void trackActionBase(final AnalyticsAction action, final String label, final HashMap<AdobeContextData, String> contextData) {
		// Actions are tied to whatever page was last set by a trackPage method, not to a page
		// passed in. Unlike trackPageBase, the name and type pass through adobe.getMetadataValue
		// here. This also changes the caller's map.
		contextData.put(AdobeContextData.PAGE_NAME, adobe.getMetadataValue(util.getCurrentPageName()));
		contextData.put(AdobeContextData.PAGE_TYPE, adobe.getMetadataValue(util.getCurrentPageType() != null ? util.getCurrentPageType().getValue() : ""));
		// Every action in this path goes to Google under KPI_EVENT, whatever the action is.
		google.trackEvent(EventCategory.KPI_EVENT, action, label);
		adobe.trackAction(action, contextData);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// VIDEO PLAYBACK
	// ----------------------------------------------------------------------------------------------------------------

	public void trackActionClipLoad(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_LOAD, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackVideoLoad(videoInfo, videoScreen);
		}
	}

	public void trackActionClipUnload(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_UNLOAD, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackVideoUnload(videoInfo, videoScreen);
		}
	}

	public void trackActionSessionStart(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_SESSION_START, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackSessionStart(videoInfo, videoScreen);
		}
	}

	public void trackActionClipPlay(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_START, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackPlay(videoInfo, videoScreen);
		}
	}

	public void trackActionClipEnd(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_END, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackComplete(videoInfo, videoScreen);
		}
	}

	public void trackActionClipAdPause(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		// Ad pause and ad play reuse the heartbeat's content pause and play calls. Only the Google
		// action tells ad pauses apart from content pauses.
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_PAUSE, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackPause(videoInfo, videoScreen);
		}
	}

	public void trackActionClipAdPlay(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_PLAY, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackPlay(videoInfo, videoScreen);
		}
	}

	public void trackActionClipPause(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_PAUSE, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackPause(videoInfo, videoScreen);
		}
	}

	/**
	 * The ad id, duration and position go to the heartbeat only. Google gets just the action and
	 * the screen.
	 */
	public void trackActionClipAdStart(final NBCVideoInfo videoInfo, final VideoScreen videoScreen, final String adId, final double adDuration, final long adPosition) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_START, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackAdStart(videoInfo, videoScreen, adId, adDuration, adPosition);
		}
	}

	public void trackActionClipAdEnd(final NBCVideoInfo videoInfo, final VideoScreen videoScreen, final String adId, final double adDuration, final long adPosition) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_END, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackAdComplete(videoInfo, videoScreen, adId, adDuration, adPosition);
		}
	}

	public void trackActionClipScrubStart(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_SCRUB, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackSeekStart(videoInfo, videoScreen);
		}
	}

	public void trackActionClipScrubComplete(final NBCVideoInfo videoInfo, final VideoScreen videoScreen) {
		google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_SCRUB_COMPLETE, videoScreen);
		if (heartbeat != null) {
			heartbeat.trackSeekComplete(videoInfo, videoScreen);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// TRACK EVENTS
	// ----------------------------------------------------------------------------------------------------------------

	// The menu, open-from, save, launch and page-change events, the storyline paging and story-open
	// events, the section cell and the no-captions error have one method each: the static ones of
	// the older app generation below (a static and an instance method can't share a signature).

	public void trackEventOpenSettingsFromNotification() {
		// Notification, cast, storyline and error events go to Google only. Adobe and heartbeat
		// are not told about them.
		google.trackEvent(EventCategory.NOTIFICATION_BEHAVIOR, AnalyticsAction.OPEN_SETTINGS_NOTIFICATION);
	}
	
	public void trackEventDisableQuietTime() {
		google.trackEvent(EventCategory.NOTIFICATION_BEHAVIOR, AnalyticsAction.DISABLE_QUIET_TIME);
	}
	
	public void trackEventEnableQuietTime() {
		google.trackEvent(EventCategory.NOTIFICATION_BEHAVIOR, AnalyticsAction.ENABLE_QUIET_TIME);
	}
	
	public void trackEventDisableNotifications() {
		google.trackEvent(EventCategory.NOTIFICATION_BEHAVIOR, AnalyticsAction.DISABLE_NOTIFICATIONS);
	}
	
	public void trackEventEnableNotifications() {
		google.trackEvent(EventCategory.NOTIFICATION_BEHAVIOR, AnalyticsAction.ENABLE_NOTIFICATIONS);
	}
	
	public void trackEventShareNotification() {
		google.trackEvent(EventCategory.NOTIFICATION_BEHAVIOR, AnalyticsAction.SHARE_NOTIFICATION);
	}
	
	public void trackEventCastConnected() {
		google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_CONNECTED);
	}
	
	public void trackEventCastDisconnected() {
		google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_DISCONNECTED);
	}
	
	public void trackEventCastedVideo(final String id) {
		google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_VIDEO, id);
	}

	public void trackEventVideoErrorDuringPlay(final int what, final int extra, final long currentPosition, final String originalId, final String contentSrc) {
		// The label is built by plain concatenation, so null values appear as "null". For example,
		// position 5000 and id "abc" give "...; Vid Error Position: 5000; Video ID: abc; Video
		// Source: ...".
		google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_VIDEO_STOPPED_PLAYING, util.getVideoViewErrorMessage(what, extra) + "; Vid Error Position: " + currentPosition + "; Video ID: " + originalId + "; Video Source: " + contentSrc);
	}
	
	public void trackEventVideoErrorDidNotStart(final int what, final int extra, final String netType, final NetworkInfo.State netState, final String originalId, final String contentSrc) {
		google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_VIDEO_DIDNOT_START, util.getVideoViewErrorMessage(what, extra) + "; Network Type: " + netType + "; Network State: " + netState + "; Video ID: " + originalId + "; Video Source: " + contentSrc);
	}
	
	public void trackEventExoplayerError(final String errorMessage, final String originalId, final String contentSrc) {
		google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_EXOPLAYER, errorMessage + "; Video ID: " + originalId + "; Video Source: " + contentSrc);
	}

	public void trackEventNullNotification(final String title) {
		google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_NULL_NOTIFICATION, title);
	}
	
	public void trackEventStoryLoadTime(final String storyId, final AnalyticsAction storyLoadTime) {
		// The caller picks the action, so one category carries several load-time buckets, with the
		// story id as the label.
		google.trackEvent(EventCategory.ERROR_EVENT, storyLoadTime, storyId);
	}

	public void trackEventStoryLoadError() {
		google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_LOAD_ERROR);
	}
	
	public void trackEventStoryLoad() {
		google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES,  AnalyticsAction.STORY_FINISH);
	}
	
	public void trackEventStoryLoadBlank() {
		google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_FINISH_BLANK);
	}
	
	public void trackEventShareError(final String packageName, final String className, final String originalId) {
		google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_SHARE_FAILED, "PACKAGE: " + packageName + " CLASS: " + className + " ID: " + originalId);
	}

	public void trackEventTabFeature(final TabName tabName) {
		// The tab's value is sent as the action with no label. A null tab sends an empty action.
		google.trackEvent(EventCategory.FEATURE_TABS, tabName != null ? tabName.getValue() : "", null);
	}

	/**
	 * Track the top storylines cell
	 * @param storylineCellEvent the event type
	 * @param storylineName pass the title of the storyline
	 */
	public void trackEventStorylineCell(final AnalyticsAction storylineCellEvent, final String storylineName) {
		google.trackEvent(EventCategory.FEATURE_STORYLINE_CELL, storylineCellEvent, storylineName);
	}

	/**
	 * Track the shows cell
	 * @param showId pass the title of the show
	 */
	public void trackEventShowCell(final String showId) {
		google.trackEvent(EventCategory.FEATURE_SHOW_CELL, AnalyticsAction.OPEN, showId);
	}

	/**
	 * Track the events of the global back button
	 * @param backEvent one of the back button actions
	 */
	public void trackEventBackButton(final AnalyticsAction backEvent) {
		google.trackEvent(EventCategory.FEATURE_BACK_BUTTON, backEvent);
	}

	/**
	 * Track the current database size
	 * @param fileSizeInBytes The database size in bytes
	 */
	public void trackCurrentDBSize(final long fileSizeInBytes) {
		// The 1024^2 is to convert from bytes to Megabytes
		final String dbSizeMb = String.format(Locale.US, "%.2f", (fileSizeInBytes / Math.pow(1024, 2)));
		google.trackEvent(EventCategory.DATABASE_BEHAVIOR, AnalyticsAction.DATABASE_SIZE, dbSizeMb + "mb");
	}

	/**
	 * Send playlist metadata to ComScore
	 */
	public void trackStreamSensePlaylist() {
		comscore.trackStreamSensePlaylist();
	}

	/**
	 * Send clip metadata to ComScore
	 * @param contentType the ComScore media type of the clip
	 * @param videoItem A NewsItem of the given content type
	 */
	public void trackStreamSenseClip(final ComScoreMediaType contentType, final NewsItem videoItem) {
		// Clip metadata must be sent before the PLAY event, so the play is counted against this
		// clip.
		comscore.trackStreamSenseClip(contentType.getValue(), videoItem);
		// Assume that when the clip gets tracked, it isn't paused and so mimic a PLAY event
		trackStreamSenseEvent(StreamSenseEventType.PLAY, 0);
	}

	/**
	 * Send Play/Pause metadata to ComScore
	 * @param event StreamSenseEventType.PLAY or PAUSE
	 * @param currentPosition If a pause event, then the current position should be included otherwise 0
	 */
	public void trackStreamSenseEvent(final StreamSenseEventType event, final long currentPosition) {
		// currentPosition should be 0 for PLAY and the playhead position for PAUSE.
		comscore.trackStreamSenseEvent(event, currentPosition);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// SESSION MONITORING
	// ----------------------------------------------------------------------------------------------------------------

	public void activityStart(final Activity activity) {
		// Google is tied to start and stop, while Adobe and comScore are tied to resume and pause.
		// Callers must forward all four lifecycle callbacks.
		google.start(activity);
	}

	public void activityResume(final Activity activity) {
		adobe.resume(activity);
		// comScore is called through its static API, not through the comscore component field.
		comScore.onEnterForeground();
	}

	public void activityStop(final Activity activity) {
		google.stop(activity);
	}

	public void activityPause() {
		adobe.pause();
		comScore.onExitForeground();
	}

	public void destroy() {
		// Only the heartbeat holds player resources here. The other vendors are left running.
		if (heartbeat != null) {
			heartbeat.destroy();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// STATIC API of the older app generation: page views and events go to the shared Google/Omniture
	// tracker (GlobalVals.analytics), which the first activity starts; before that nothing is sent.
	// The data.NewsItem of that generation is named in full (NewsItem above is the storable one).
	// ----------------------------------------------------------------------------------------------------------------

	/** A page to track: its type ("Cover", "Search", "Storyline", "Show") and its section. */
	public static class EventTrackerProperties {
		public String pageType;
		public String pageSection;
	}

	public static void trackPageView(final EventTrackerProperties opts) {
		sendPage(pageName(opts.pageType, opts.pageSection));
	}

	public static void trackPageView(final com.brarelia.newsappcommon.model.data.NewsItem item) {
		trackPageView(item, false);
	}

	/**
	 * A news item's page: the story readers pass inReader, so the page is typed "Story"; other
	 * viewers (slideshow, video, single story) type it by the item's type.
	 */
	public static void trackPageView(final com.brarelia.newsappcommon.model.data.NewsItem item, final boolean inReader) {
		if (item != null) {
			sendPage(pageName(inReader ? "Story" : String.valueOf(item.getType()), item.getSection(), item.getTitle()));
		}
	}

	/** A tab of the main screen ("in-depth", "sections", "shows", "me"). */
	public static void trackTabPage(final String tab) {
		sendPage(pageName(PageType.TAB.getValue(), tab));
	}

	/** The section a cover shows, as its original id; "" when the section isn't cached. */
	public static String getPageSectionById(final int sectionId) {
		final com.brarelia.newsappcommon.model.data.NewsItem section = new Model().getNewsItemCached(sectionId);
		return section != null ? section.getOriginalId() : "";
	}

	public static void setupPersistedOmnitureProps(final Activity activity) {
		// Kept on every later event and page view: app name, OS and app version.
		GlobalVals.analytics.addPropForOmniture(2, NBCApplication.getInstance().getAppVals().getAnalyticsAppName());
		GlobalVals.analytics.addPropForOmniture(3, "android_os_" + android.os.Build.VERSION.RELEASE);
		GlobalVals.analytics.addPropForOmniture(4, GlobalVals.versionName);
	}

	/** Starts comScore with the app's values (as ComscoreComponent does for the newer generation). */
	public static void trackEventComscoreStart(final Context context) {
		final ApplicationVals vals = NBCApplication.getInstance().getAppVals();
		comScore.setAppContext(context.getApplicationContext());
		comScore.setAppName(vals.getComscoreAppName());
		comScore.setCustomerC2(vals.getComscoreC2());
		comScore.setPublisherSecret(vals.getComscorePublisher());
	}

	public static void trackEventAppLaunch() { sendUX(AnalyticsAction.TABLET_LAUNCH, AnalyticsAction.PHONE_LAUNCH); }
	public static void trackEventPageChange() { sendUX(AnalyticsAction.TABLET_PAGE_CHANGE, AnalyticsAction.PHONE_PAGE_CHANGE); }
	public static void trackEventMenuOpen() { sendUX(AnalyticsAction.TABLET_MENU_OPEN, AnalyticsAction.PHONE_MENU_OPEN); }
	public static void trackEventMenuOpenSaved() { sendUX(AnalyticsAction.TABLET_MENU_OPEN_SAVED, AnalyticsAction.PHONE_MENU_OPEN_SAVED); }
	public static void trackEventMenuOpenHistory() { sendUX(AnalyticsAction.TABLET_MENU_OPEN_HISTORY, AnalyticsAction.PHONE_MENU_OPEN_HISTORY); }
	public static void trackEventMenuOpenSettings() { sendUX(AnalyticsAction.TABLET_MENU_OPEN_SETTINGS, AnalyticsAction.PHONE_MENU_OPEN_SETTINGS); }
	public static void trackEventMenuOpenVideos() { sendUX("Menu - Open Videos"); }
	public static void trackEventMenuOpenSections() { sendUX("Menu - Open Sections"); }
	public static void trackEventMenuOpenSearch() { sendUX("Menu - Open Search"); }
	public static void trackEventOpenFromSaved() { sendUX(AnalyticsAction.TABLET_OPEN_FROM_SAVED, AnalyticsAction.PHONE_OPEN_FROM_SAVED); }
	public static void trackEventOpenFromHistory() { sendUX(AnalyticsAction.TABLET_OPEN_FROM_HISTORY, AnalyticsAction.PHONE_OPEN_FROM_HISTORY); }
	public static void trackEventOpenFromSearch() { sendUX(AnalyticsAction.TABLET_OPEN_FROM_SEARCH, AnalyticsAction.PHONE_OPEN_FROM_SEARCH); }
	public static void trackEventOpenFromList() { sendUX("List - Open Item from List"); }
	public static void trackEventOpenFromMag() { sendUX("Magnifier - Open Item from Magnifier"); }
	public static void trackEventSave() { sendUX(AnalyticsAction.TABLET_SAVE, AnalyticsAction.PHONE_SAVE); }
	public static void trackEventUnSave() { sendUX(AnalyticsAction.TABLET_UNSAVE, AnalyticsAction.PHONE_UNSAVE); }
	public static void trackEventSectionAdd() { sendUX("Sections - Added"); }
	public static void trackEventSectionRemove() { sendUX("Sections - Removed"); }
	public static void trackEventSplit() { sendUX("Split Screen - Half"); }
	public static void trackEventSplitQuarter() { sendUX("Split Screen - Quarter"); }
	public static void trackEventSplitFull() { sendUX("Split Screen - Full"); }
	public static void trackEventSplitClosed() { sendUX("Split Screen - Closed"); }
	public static void trackEventSplitUsedCrystal() { sendUX("Split Screen - Used Crystal"); }
	public static void trackEventSubmitSearch() { sendEvent(EventCategory.UX_EVENT, AnalyticsAction.SEARCH_INITIATE.getValue(), null); }
	public static void trackEventReceivedSearchResults() { sendEvent(EventCategory.UX_EVENT, AnalyticsAction.SEARCH_COMPLETE.getValue(), null); }

	public static void trackEventOrientationChange(final com.brarelia.newsappcommon.model.data.NewsItem shown) {
		sendUX("Orientation Change", shown != null ? shown.getOriginalId() : null);
	}

	public static void trackEventTabFeature(final String tab) {
		sendEvent(EventCategory.FEATURE_TABS, tab, null);
	}

	/** backEvent: "From Front" or "From Story". */
	public static void trackEventBackButton(final String backEvent) {
		sendEvent(EventCategory.FEATURE_BACK_BUTTON, backEvent, null);
	}

	/** cellEvent: "Individual Story" or "Full Coverage". */
	public static void trackEventStorylineCell(final String cellEvent, final String storylineId) {
		sendEvent(EventCategory.FEATURE_STORYLINE_CELL, cellEvent, storylineId);
	}

	public static void trackEventSectionCell(final String sectionId) {
		sendEvent(EventCategory.FEATURE_SECTION_CELL, AnalyticsAction.SECTION.getValue(), sectionId);
	}

	public static void trackEventPageNext(final String storyline) { sendEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.PAGE_NEXT.getValue(), storyline); }
	public static void trackEventPagePrevious(final String storyline) { sendEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.PAGE_PREV.getValue(), storyline); }
	public static void trackEventStorylineNext(final String storyline) { sendEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.STORYLINE_NEXT.getValue(), storyline); }
	public static void trackEventStorylinePrevious(final String storyline) { sendEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.STORYLINE_PREV.getValue(), storyline); }

	public static void trackEventStoryOpen() { sendEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_OPEN.getValue(), null); }
	public static void trackEventStoryOpenError() { sendEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_OPEN_ERROR.getValue(), null); }

	/** A feed that took too long to store: the message names how long, the label is the feed. */
	public static void trackEventFeedUpdateLocked(final String feedId, final String message) {
		sendEvent(EventCategory.ERROR_EVENT, message, feedId);
	}

	/** The video stopped while playing. */
	public static void trackEventVideoError1() {
		sendEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_VIDEO_STOPPED_PLAYING.getValue(), null);
	}

	/** The video did not start; netType names the network (or its absence). */
	public static void trackEventVideoError3(final String netType, final NetworkInfo.State netState) {
		sendEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_VIDEO_DIDNOT_START.getValue(), "Network Type: " + netType + "; Network State: " + netState);
	}

	public static void trackEventVideoNoCaptions(final String videoUrl) {
		sendEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_NO_CAPTIONS.getValue(), videoUrl);
	}

	public static void trackEventVideoStart(final com.brarelia.newsappcommon.model.data.NewsItem video) {
		sendKPI(AnalyticsAction.VIDEO_CLIP_START.getValue(), video.getTitle());
	}

	public static void trackEventVideoComplete(final com.brarelia.newsappcommon.model.data.NewsItem video) {
		if (video != null) {
			sendKPI(AnalyticsAction.VIDEO_CLIP_END.getValue(), video.getTitle());
		}
	}

	/** A video opened on its own landing page (not inline in a story). */
	public static void trackEventLaunchVideoLanding(final com.brarelia.newsappcommon.model.data.NewsItem video) {
		sendUX("Video Landing - Launch", video.getTitle());
	}

	public static void trackEventLaunchSlideshow(final com.brarelia.newsappcommon.model.data.NewsItem slideShow) {
		sendKPI(AnalyticsAction.SLIDE_SHOW_START.getValue(), slideShow.getTitle());
	}

	public static void trackEventSlideshowPage(final com.brarelia.newsappcommon.model.data.NewsItem slideShow, final String slideTitle) {
		sendKPI(AnalyticsAction.SLIDESHOW_PAGE.getValue(), slideShow.getTitle() + ": " + slideTitle);
	}

	public static void trackEventSaveNewsItem(final com.brarelia.newsappcommon.model.data.NewsItem item) {
		sendKPI(AnalyticsAction.CLICKED_SAVE_NEWS_ITEM.getValue(), item.getTitle());
	}

	/** destination: where it was shared to, e.g. "email_share", "twitter_share". */
	public static void trackEventShareNewsItem(final com.brarelia.newsappcommon.model.data.NewsItem item, final String destination) {
		sendKPI(AnalyticsAction.CLICKED_SHARE_NEWS_ITEM.getValue(), destination + ": " + (item != null ? item.getTitle() : ""));
	}

	public static void trackEventShareNewsItem(final NewsItemSwatch swatch, final String destination) {
		sendKPI(AnalyticsAction.CLICKED_SHARE_NEWS_ITEM.getValue(), destination + ": " + (swatch != null ? swatch.title : ""));
	}

	/** A slide of the slideshow hostItem. */
	public static void trackEventShareSlideItem(final NewsItemSwatch slide, final com.brarelia.newsappcommon.model.data.NewsItem hostItem, final String destination) {
		sendKPI(AnalyticsAction.CLICKED_SHARE_NEWS_ITEM.getValue(), destination + ": " + (hostItem != null ? hostItem.getTitle() : "") + ": " + (slide != null ? slide.title : ""));
	}

	/** The parts that are set, joined by ':'. */
	private static String pageName(final String... parts) {
		final StringBuilder name = new StringBuilder();
		for (final String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				name.append(name.length() > 0 ? ":" : "").append(part);
			}
		}
		return name.toString();
	}

	private static void sendPage(final String pageName) {
		if (GlobalVals.analytics != null) {
			GlobalVals.analytics.trackPage(pageName);
		}
	}

	/** To Google only. */
	private static void sendEvent(final EventCategory category, final String action, final String label) {
		if (GlobalVals.analytics != null) {
			GlobalVals.analytics.trackEvent(category.getValue(), action, label, 0, SharedAnalytics.INVALID_OM_EVENT);
		}
	}

	/** KPI actions go to Omniture as well, as a link named by the action. */
	private static void sendKPI(final String action, final String label) {
		if (GlobalVals.analytics != null) {
			GlobalVals.analytics.trackEvent(EventCategory.KPI_EVENT.getValue(), action, label, 0, action);
		}
	}

	private static void sendUX(final AnalyticsAction tabletAction, final AnalyticsAction phoneAction) {
		sendEvent(EventCategory.UX_EVENT, (GlobalVals.isLargeLayout ? tabletAction : phoneAction).getValue(), null);
	}

	/** The action prefixed by the device ("Tablet ..." or "Phone ..."), as the paired actions are. */
	private static void sendUX(final String action) {
		sendUX(action, null);
	}

	private static void sendUX(final String action, final String label) {
		sendEvent(EventCategory.UX_EVENT, (GlobalVals.isLargeLayout ? "Tablet " : "Phone ") + action, label);
	}
}
