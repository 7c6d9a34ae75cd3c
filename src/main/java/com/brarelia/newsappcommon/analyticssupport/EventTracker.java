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
import com.brarelia.newsappcommon.neomodel.model.Feed;
import com.brarelia.newsappcommon.neomodel.model.NewsItem;
import com.brarelia.newsappcommon.neomodel.store.NBCModelStore;
import com.brarelia.newsappcommon.neomodel.structures.NBCVideoInfo;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.utils.IApplicationVals;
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

	private final IApplicationVals appVals;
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
	public EventTracker(final NBCApplication application, final IApplicationVals appVals, final NBCModelStore modelStore, final ApplicationConfiguration appConfig, final EventBus eventBus, final EventTrackerUtil util, final ComscoreComponent comscore, final AdobeAnalyticsComponent adobe, final GoogleAnalyticsComponent google) {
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

	public void trackEventMenuOpen() {
        // The tablet action comes first and the phone action second. google picks between them.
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

	public void trackEventPageNext(final String storyLine) {
		google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.PAGE_NEXT, storyLine);
	}
	
	public void trackEventPagePrevious(final String storyLine) {
		google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.PAGE_PREV, storyLine);
	}
	
	public void trackEventStorylinePrevious(final String storyLine) {
		google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.STORYLINE_PREV, storyLine);
	}
	
	public void trackEventStorylineNext(final String storyLine) {
		google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.STORYLINE_NEXT, storyLine);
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
	
	public void trackEventVideoNoCaptions(final String videoUrl) {
		google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_NO_CAPTIONS, videoUrl);
	}
	
	public void trackEventNullNotification(final String title) {
		google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_NULL_NOTIFICATION, title);
	}
	
	public void trackEventStoryLoadTime(final String storyId, final AnalyticsAction storyLoadTime) {
		// The caller picks the action, so one category carries several load-time buckets, with the
		// story id as the label.
		google.trackEvent(EventCategory.ERROR_EVENT, storyLoadTime, storyId);
	}
	
	public void trackEventStoryOpen() {
		google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_OPEN);
	}
	
	public void trackEventStoryOpenError() {
		google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_OPEN_ERROR);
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
	 * Track the sections cell
	 * @param sectionName pass the title of the section
	 */
	public void trackEventSectionCell(final String sectionName) {
		google.trackEvent(EventCategory.FEATURE_SECTION_CELL, AnalyticsAction.SECTION, sectionName);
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
}
