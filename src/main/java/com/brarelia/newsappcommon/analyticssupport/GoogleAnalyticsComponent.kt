/*
 * Wraps one Google Analytics tracker that sends event and screen-view hits, and mirrors each
 * successful hit to the event bus as a debug message and to the log. All event overloads and
 * helpers lead into the string-action trackEvent, which attaches a value derived from a
 * per-category/action flag persisted in shared preferences. The video and UX helpers only choose
 * the label or action before delegating. start and stop pass activity lifecycle to the library,
 * and stop also flushes queued hits at once.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.DebugHelper

import de.greenrobot.event.EventBus

class GoogleAnalyticsComponent(gaID: String,
  private val application: Application,
  private val prefs: SharedPreferences,
  private val eventBus: EventBus,
  private val util: EventTrackerUtil) {

  private val googleAnalytics = GoogleAnalytics.getInstance(application)
  private var gatracker: Tracker

  init {
    gatracker =  googleAnalytics.newTracker(gaID)
    // Queued hits are dispatched every 60 seconds; stop forces an earlier flush.
    googleAnalytics.setLocalDispatchPeriod(60)
    eventBus.post(DebugHelper.MessageEvent("GAInit - $gaID"))
    NBCLog.i("Analytics", "GA init $gaID")
  }

  @JvmOverloads
  fun trackEvent(category: EventCategory, action: AnalyticsAction, label: String? = null) {
    trackEvent(category, action.value, label)
  }

  fun trackEvent(category: EventCategory, action: String, label: String?) {
    val categoryString = category.value
    // The value is worked out before sending, so the first-seen flag is stored even if the send
    // below throws; a first call for a pair yields 1 and every later call yields 0.
    val value = getEventValue(categoryString, action)
    try {
      gatracker.send(HitBuilders.EventBuilder()
          .setCategory(categoryString)
            .setAction(action)
            .setLabel(label)
            .setValue(value)
            .build());
      eventBus.post(DebugHelper.MessageEvent("GA trackEvent - $categoryString - $action"))
      NBCLog.i("Analytics", "GA trackEvent $categoryString $action $label $value")
    } catch (exception: Exception) {
      NBCLog.i("Analytics", "GA failed trackEvent $categoryString $action $label $value", exception)
    }
  }

  fun trackVideoEvent(videoInfo: NBCVideoInfo?, action: AnalyticsAction,
      videoScreen: VideoScreen) {
    // With no video info, nothing is sent and only an error is logged.
    if (videoInfo == null) {
      NBCLog.e("Analytics", "Tried to track $action but videoInfo was null!")
    } else {
      val videoNewsItem = videoInfo.videoItem
      // Only the full-screen player builds a video-player page name from the title; other screens
      // reuse the current page, and the label becomes pageName + ":" + title.
      val pageName = if (videoScreen == VideoScreen.FULL) {
        util.getPageName(PageType.VIDEO_PLAYER, videoNewsItem.title)
      } else {
        util.getCurrentPageName()
      }
      trackEvent(EventCategory.KPI_EVENT, action, pageName + ":" + videoNewsItem.title)
    }
  }

  fun trackUXEvent(tabletEvent: AnalyticsAction, phoneEvent: AnalyticsAction) {
    // The resource boolean chooses between the tablet and phone action.
    val action = if (application.resources.getBoolean(R.bool.isLargeLayout)) {
      tabletEvent
    } else {
      phoneEvent
    }
    trackEvent(EventCategory.UX_EVENT, action, null)
  }

  fun trackPage(currPage: String) {
    try {
      // The screen name stays set on the tracker, so later event hits carry it too.
      gatracker.setScreenName(currPage)
      gatracker.send(HitBuilders.ScreenViewBuilder()
          .build());
      eventBus.post(DebugHelper.MessageEvent("GA trackPage - $currPage"))
      NBCLog.i("Analytics", "GA trackPage $currPage")
    } catch (exception: Exception) {
      NBCLog.i("Analytics", "GA failed trackPage $currPage", exception)
    }
  }

  fun start(activity: Activity) {
    googleAnalytics.reportActivityStart(activity)
    eventBus.post(DebugHelper.MessageEvent("GA start ${activity.javaClass.simpleName}"))
    NBCLog.i("Analytics", "GA start ${activity.javaClass.simpleName}")
  }

  fun stop(activity: Activity) {
    googleAnalytics.reportActivityStop(activity)
    googleAnalytics.dispatchLocalHits()
    eventBus.post(DebugHelper.MessageEvent("GA stop ${activity.javaClass.simpleName}"))
    NBCLog.i("Analytics", "GA stop ${activity.javaClass.simpleName}")
  }

  // Returns 1 the first time a category/action pair is seen, 0 afterwards.
  private fun getEventValue(eventCategory: String, eventAction: String): Long {
    val value: Long
    // Only key presence is checked, and apply updates the in-memory preferences at once, so a
    // repeat call in the same run already returns 0.
    if (prefs.contains(eventCategory + eventAction)) {
      value = 0L
    } else {
      val editor = prefs.edit()
      editor.putBoolean(eventCategory + eventAction, true)
      editor.apply()
      value = 1L
    }

    return value
  }
}
