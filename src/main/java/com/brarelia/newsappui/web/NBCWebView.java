package com.brarelia.newsappui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.template.TemplateExpander;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;

import rx.android.schedulers.AndroidSchedulers;

/**
 * A subclass of WebView for displaying NBC Stories.
 * How to use this class:
 * <ol>
     <li>To load an NewsItem, call {@link #loadNewsItem(NewsItem)}.</li>
     <li>When the view is on screen, call {@link #setVisibleHint(boolean)} with true.
     Alternatively, if a Fragment is holding the view, call {@link #onResume()} instead.</li>
     <li>If there is a JavaScript interface that the loaded html content should call, call
     {@link #useJSInterface(StoryJSInterface)}.</li>
 * </ol>
 */
public class NBCWebView extends NestedScrollWebView {
    private final AnalyticsEventTracker eventTracker;
    private final TemplateExpander storyExpander;
    private NewsItem newsItem;
    private ActionMode mActionMode;
    private StoryJSInterface storyJsInterface;
    private int progress;

    public NBCWebView (Context context) {
        super(context);
        eventTracker = D.I().getEventTracker();
        storyExpander = D.I().getTemplateExpander();
        init();
    }

    public NBCWebView (Context context, AttributeSet attrs) {
        super(context, attrs);
        eventTracker = D.I().getEventTracker();
        storyExpander = D.I().getTemplateExpander();
        init();
    }

    public NBCWebView (Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        eventTracker = D.I().getEventTracker();
        storyExpander = D.I().getTemplateExpander();
        init();
    }

    /**
     * Pauses the WebView and removes the JavaScript interface.
     * Call this method from the hosting Fragment's onPause().
     *
     * @see android.webkit.WebView#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        removeJSInterface();
        destroyDrawingCache();
    }

    /**
     * Resumes the WebView and adds the JavaScript interface again.
     * Call this method from the hosting Fragment's onResume().
     *
     * @see android.webkit.WebView#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        addJSInterface();
    }

    /**
     * Resumes or pauses the webview based on visibleHint, without touching the JavaScript interface.
     * Call this method from the hosting Fragment's setUserVisibleHint() to pause webviews that are
     * swiped off screen in a view pager.
     *
     * @see android.webkit.WebView#onResume()
     * @see android.webkit.WebView#onPause()
     * @param visibleHint whether the fragment hosting the webview is visible or not
     */
    public void setVisibleHint(boolean visibleHint) {
        if (visibleHint) {
            super.onResume();
        } else {
            super.onPause();
        }
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ActionMode.Callback actionCallbackWrapper = new ActionModeStateCallback(callback);

        return super.startActionMode(actionCallbackWrapper);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return super.startActionMode(new ActionModeStateCallback(callback), type);
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        if (isInEditMode()) {
            return;
        }
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setTextZoom(D.I().getTextSizer().getTextSize());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        this.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                NBCWebView.this.progress = progress;
            }

            /**
             * Forwards JavaScript console messages to NBCLog at the matching level.
             *
             * @param cm A ConsoleMessage object that contains the console message
             * @return True to opt out of letting webview handle the message
             */
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                String msg = cm.message() + " -- From line " +
                        cm.lineNumber() + " of " +
                        cm.sourceId();

                ConsoleMessage.MessageLevel level = cm.messageLevel();

                if(level == ConsoleMessage.MessageLevel.ERROR) {
                    NBCLog.e("NBCWEB", msg);
                }
                else if(level == ConsoleMessage.MessageLevel.WARNING) {
                    NBCLog.w("NBCWEB", msg);
                }
                else if(level == ConsoleMessage.MessageLevel.LOG) {
                    NBCLog.i("NBCWEB", msg);
                }
                else if(level == ConsoleMessage.MessageLevel.DEBUG) {
                    NBCLog.d("NBCWEB", msg);
                }
                else if(level == ConsoleMessage.MessageLevel.TIP) {
                    NBCLog.v("NBCWEB", msg);
                }
                return true;
            }
        });
        this.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }

    /**
     * @param textZoom
     *          Sets the text zoom of the page in percent.
     */
    public void setTextZoom (int textZoom) {
        if (this.getSettings() != null && this.getSettings().getTextZoom() != textZoom) {
            this.getSettings().setTextZoom(textZoom);
        }
    }

    /**
     * Call in order to have this WebView use the JS interface that is passed in, replacing any previous one.
     *
     * @param storyJsInterface
     *          The StoryJSInterface that the html content of the WebView can call.
     */
    public void useJSInterface(StoryJSInterface storyJsInterface) {
        removeJSInterface();
        this.storyJsInterface = storyJsInterface;
        addJSInterface();
    }

    @SuppressLint("AddJavascriptInterface")
    private void addJSInterface() {
        if (storyJsInterface != null) {
            addJavascriptInterface(storyJsInterface, "StoryJSInterface");
        }
    }

    private void removeJSInterface() {
        try {
            removeJavascriptInterface("StoryJSInterface");
        } catch (Exception e) {
            NBCLog.w("DEBUG", "", e);
        }
    }

    public void onStoryDisplayed() {
        this.loadUrl("javascript:storyIsDisplayed()");

        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Loads the given NewsItem in this UI.
     *
     * @param newNewsItem
     *          The NewsItem being loaded
     */
    public void loadNewsItem(final NewsItem newNewsItem) {
        if (newNewsItem != null && (newsItem == null || !newsItem.getId().equals(newNewsItem.getId()))) {
            this.newsItem = newNewsItem;
            NBCLog.d("NBCWebView", "Expanding Story: " + newNewsItem.getUrl());
            eventTracker.trackEventStoryOpen(newsItem.getId());
            storyExpander.expandStory(newsItem.getId(), getContext().getString(R.string.template_asset_path))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<String>("NBCWebView:loadNewsItem") {
                        @Override
                        public void onNext(String resultContent) {
                            if (!TextUtils.isEmpty(resultContent)) {
                                try {
                                    NBCWebView.this.loadDataWithBaseURL(newNewsItem.getUrl(), resultContent, "text/html", "utf-8", newNewsItem.getUrl());
                                } catch(NullPointerException n) {
                                    D.I().getCrashManager().reportNonfatal(n, "expandStory");
                                    eventTracker.trackEventStoryLoadError();
                                }
                            } else {
                                if (newsItem == newNewsItem) newsItem = null;
                                eventTracker.trackEventStoryOpenError(newNewsItem.getId());
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            if (newsItem == newNewsItem) newsItem = null;
                            eventTracker.trackEventStoryOpenError(newNewsItem.getId());
                        }
                    });
        }
    }

    /**
     * Reloads the contents of this WebView, unless it is showing a NewsItem.
     */
    @Override
    public void reload() {
        if (newsItem == null) {
            try {
                super.reload();
            } catch (Exception e) {
                NBCLog.e("NBCWebView", "Failed to reload web view: ", e);
            }
        }
    }

    private class ActionModeStateCallback extends ActionMode.Callback2 {

        private final ActionMode.Callback wrappedCallback;

        public ActionModeStateCallback(final ActionMode.Callback callback) {
            wrappedCallback = callback;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            mActionMode = mode;
            return wrappedCallback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return wrappedCallback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return wrappedCallback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            wrappedCallback.onDestroyActionMode(mode);
            mActionMode = null;
        }

        // A floating selection toolbar places itself by the wrapped callback's content rect.
        @Override
        public void onGetContentRect(ActionMode mode, android.view.View view, Rect outRect) {
            if (wrappedCallback instanceof ActionMode.Callback2) {
                ((ActionMode.Callback2) wrappedCallback).onGetContentRect(mode, view, outRect);
            } else {
                super.onGetContentRect(mode, view, outRect);
            }
        }
    }

}
