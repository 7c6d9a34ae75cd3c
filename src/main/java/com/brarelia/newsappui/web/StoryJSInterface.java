package com.brarelia.newsappui.web;

import android.webkit.JavascriptInterface;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.instrumentation.CrashManager;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappui.busevents.ShowMediaItemEvent;
import com.brarelia.newsappui.busevents.ShowPushSettingsEvent;
import com.brarelia.newsappui.injection.D;

import de.greenrobot.event.EventBus;

/**
 * This class provides an interface between JavaScript and Android.
 * The use case is to allow the story in a WebView to send events to the app.
 */
public class StoryJSInterface
{
    public String newsItemId;

    /**
     * This exception exists in order to send along the unknown String widget that is sent to the Object
     * in order to be sent to the exception handler.
     */
    public static final class WebviewUnknownWidgetException extends RuntimeException {
        public WebviewUnknownWidgetException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * This exception exists in order to send along the unknown String message that is sent to the Object
     * in order to be sent to the exception handler.
     */
    public static final class WebviewJavascriptException extends RuntimeException {
        public WebviewJavascriptException (String detailMessage) {
            super(detailMessage);
        }
    }

    private EventBus eventBus = D.I().getEventBus();
    private CrashManager crashManager = D.I().getCrashManager();
    private AnalyticsEventTracker eventTracker = D.I().getEventTracker();

    /**
     * Called from JavaScript when the story has loaded. Does nothing.
     */
    @JavascriptInterface public void storyLoaded () {}

    /**
     * Should be called from a WebView along the lines of "StoryJSInterface.viewSlideshow(id)" so that the ShowMediaItemEvent
     * can be posted on the Event Bus so that the slideshow can be shown.
     *
     * @param id
     *          The id of the slideshow WebWidget defined by '<widget type="slideshow" ...></widget>'
     */
    @JavascriptInterface public void viewSlideshow (String id) {
        NBCLog.i("STORY_JS_INTERFACE", String.format("slideshow id=%s", id));
        eventBus.post(new ShowMediaItemEvent(newsItemId, id));
    }

    /**
     * Should be called from a WebView along the lines of "StoryJSInterface.viewImage(id)" so that the ShowMediaItemEvent
     * can be posted on the Event Bus so that the image can be shown.
     *
     * @param id
     *          The id of the image WebWidget defined by '<widget type="image" ...></widget>'
     */
    @JavascriptInterface public void viewImage (String id) {
        NBCLog.i("STORY_JS_INTERFACE", String.format("image id=%s", id));
        eventBus.post(new ShowMediaItemEvent(newsItemId, id));
    }

    /**
     * Should be called from a WebView along the lines of "StoryJSInterface.viewVideo(id)" so that the ShowMediaItemEvent
     * can be posted on the Event Bus so that the video can be shown.
     *
     * @param id
     *          The id of the video WebWidget defined by '<widget type="video" ...></widget>'
     */
    @JavascriptInterface public void viewVideo (String id) {
        NBCLog.i("STORY_JS_INTERFACE", String.format("view video id=%s", id));
        eventBus.post(new ShowMediaItemEvent(newsItemId, id));
    }

    /**
     * Should be called from a WebView along the lines of "StoryJSInterface.pushPromo(tag)" so that the UI can
     * show the push notification settings.
     *
     * @param topic
     *          The push tag the promo is for.
     */
    @JavascriptInterface
    public void pushPromo (String topic) {
        NBCLog.i("STORY_JS_INTERFACE", String.format("push promo tag=%s", topic));
        eventBus.post(new ShowPushSettingsEvent(topic,  true));
        eventTracker.trackEventOpenNotificationSettingsFromArticlePromo(topic);
    }

    /**
     * Should be called from a WebView so that a JavaScript issue is reported to the {@link CrashManager}.
     *
     * @param message
     *          The issue description.
     */
    @JavascriptInterface public void reportIssue (String message) {
        crashManager.reportNonfatal(new WebviewJavascriptException(message), "storyJsInterface");
    }

    /**
     * Should be called from a WebView so that an unknown widget is reported to the {@link CrashManager}.
     */
    @JavascriptInterface public void reportUnknownWidget (String message) {
        crashManager.reportNonfatal(new WebviewUnknownWidgetException(message), "storyJsInterface");
    }

}
