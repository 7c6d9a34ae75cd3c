/*
 * Renders news stories in a WebView by filling a bundled HTML template with the story's JSON and
 * links, and also loads plain URLs. init runs from both constructors and sets up the settings, the
 * NBCWebViewClient that routes link taps, and a chrome client that records progress and logs
 * console output. setViewContext binds the hosting context, rebuilds the StoryJSInterface bridge
 * and registers the WEBFILES broadcast receiver. doOnPause and doOnResume unregister and
 * re-register that receiver around the WebView's own pause and resume. The newsItem field
 * remembers the story on screen, so a repeat of the same id is skipped and reload is suppressed.
 */
package com.brarelia.newsappcommon.web;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.BundledFiles;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemTag;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Scanner;

/**
 * Custom WebView implementation used throughout the BrareLia app. This class
 * contains methods and variables we need to conform to our specific app and
 * structure.
 *
 */
public class NBCWebView extends WebView {

    /**
     * Stylesheet tags as they appear in the template. The expansion replaces each ORIGINAL tag
     * with its FIXED form, which keeps the original link and adds android.css after it, plus
     * androidTabletLarge.css for large layouts.
     */
    private static final String FONT_LINK_ORIGINAL = "<link href=\"custom.css\" rel=\"stylesheet\"  type=\"text/css\">";
    private static final String FONT_LINK_FIXED = "<link href=\"custom.css\" rel=\"stylesheet\"  type=\"text/css\">\n" +
            "<link href=\"android.css\" rel=\"stylesheet\"  type=\"text/css\">";
    private static final String FONT_LINK_ORIGINAL_PHONE = "<link href=\"customPhone.css\" rel=\"stylesheet\"  type=\"text/css\">";
    private static final String FONT_LINK_FIXED_PHONE = "<link href=\"customPhone.css\" rel=\"stylesheet\"  type=\"text/css\">\n" +
            "<link href=\"android.css\" rel=\"stylesheet\"  type=\"text/css\">";
    private static final String FONT_LINK_FIXED_LARGE = "<link href=\"customPhone.css\" rel=\"stylesheet\"  type=\"text/css\">\n" +
            "<link href=\"android.css\" rel=\"stylesheet\"  type=\"text/css\">\n" +
            "<link href=\"androidTabletLarge.css\" rel=\"stylesheet\"  type=\"text/css\">";

    /**
     * Placeholders in the story template, replaced in expandStory with the item's JSON and its MPS
     * call value.
     */
    private static final String INPUTCONTENT_REPLACE = "{inputcontent}";
    private static final String MPSCALL_REPLACE = "mpscall = {}";
    /**
     * Regex for the start of input; used as the Scanner delimiter, it makes next() return the
     * whole file as one token.
     */
    private static final String REPLACE_DELIMETER = "\\A";

    private Context viewContext;

    private BroadcastReceiver receiver;
    private IntentFilter filter;

    private NBCWebViewClient webViewClient;
    private NewsItem newsItem;
    /**
     * Last value from the chrome client's onProgressChanged, in WebView's 0 to 100 range, and
     * returned by getProgress.
     */
    private int progress;
    /**
     * Reflection handles cached in static fields, so the lookup happens once per process and is
     * shared by all instances.
     */
    private static Method onPauseMethod;
    private static Method onResumeMethod;
    /**
     * Private app folder that holds the unzipped web files. It is resolved when the class loads,
     * so NBCApplication's instance must exist by then.
     */
    private static File baseFolder = NBCApplication.getInstance().getDir(BundledFiles.FOLDER_WEBFILES, Context.MODE_PRIVATE);

    public NBCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NBCWebView(Context context) {
        super(context);
        init();
    }

    /**
     * Unregisters the WEBFILES receiver, then calls WebView.onPause through reflection; any
     * failure in the lookup or the call is printed and ignored.
     */
    public void doOnPause() {
        unRegisterReceivers();
        try {
            if (onPauseMethod == null) {
                onPauseMethod = Class.forName("android.webkit.WebView").getMethod("onPause",
                        (Class[]) null);
            }
            if (onPauseMethod != null)
                onPauseMethod.invoke(this, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the receiver before resuming, so setViewContext must already have set viewContext
     * or registerReceivers throws.
     */
    public void doOnResume() {
        registerReceivers();
        try {
            if (onResumeMethod == null) {
                onResumeMethod = Class.forName("android.webkit.WebView").getMethod("onResume",
                        (Class[]) null);
            }
            if (onResumeMethod != null)
                onResumeMethod.invoke(this, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getProgress(){
        return progress;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // Stops file URLs from reading other files or other origins; these setters exist only from
        // API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        setDefaultTextSize(settings);

        webViewClient = new NBCWebViewClient();
        setWebViewClient(webViewClient);

        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress){
                progress = newProgress;
            }

            // Maps each console level to the matching logcat priority, with TIP going to verbose;
            // returning true tells the WebView the message was handled.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                final String LOG_TAG = "NBCWebView";
                String message = cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId();
                ConsoleMessage.MessageLevel messageLevel = cm.messageLevel();
                if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
                    Log.e(LOG_TAG, message);
                } else if (messageLevel == ConsoleMessage.MessageLevel.WARNING) {
                    Log.w(LOG_TAG, message);
                } else if (messageLevel == ConsoleMessage.MessageLevel.LOG) {
                    Log.i(LOG_TAG, message);
                } else if (messageLevel == ConsoleMessage.MessageLevel.DEBUG) {
                    Log.d(LOG_TAG, message);
                } else if (messageLevel == ConsoleMessage.MessageLevel.TIP) {
                    Log.v(LOG_TAG, message);
                }
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= 9) {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    private void setDefaultTextSize(WebSettings settings) {
        SharedPreferences appPrefs = new ApplicationConfiguration()
                .getAppPrefs();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Text zoom is a percentage stored under textSizeFactorStory, so with no saved value
            // 100 means normal size. Below API 14 the preference is not applied.
            settings.setTextZoom(appPrefs.getInt("textSizeFactorStory", 100));
        }
    }

    @SuppressLint("NewApi")
    public void setTextZoom(int textZoom) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (getSettings() != null) {
                // Skips the setter when the zoom already matches; for example, calling twice with
                // 100 changes the settings only once.
                if(getSettings().getTextZoom() != textZoom){
                    getSettings().setTextZoom(textZoom);
                }
            }
        }
    }

    public NBCWebViewClient getNBCWebViewClient() {
        return webViewClient;
    }

    public void clearNewsItemReference(){
        newsItem = null;
    }

    @Override
    public void reload(){
        // Reload only acts on URL loads. While a story built from a NewsItem is shown the call
        // does nothing, so the WEBFILES receiver only clears the cache for stories.
        if(newsItem == null){
            try {
                super.reload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public NewsItem getNewsItemReference() {
        return newsItem;
    }

    public void updateWebView(NewsItem newNewsItem) {
        // Only a non-null item whose id differs from the current one is rendered; passing the same
        // story again does nothing.
        if (newNewsItem != null
                && (newsItem == null || newsItem.getId() != newNewsItem
                .getId())) {
            // The field is set before expandStory runs because the expansion reads the field
            // rather than the parameter.
            newsItem = newNewsItem;
            String resultContent = expandStory(newNewsItem);
            if (resultContent != null) {
                try {
                    // The story URL is used as the base, so relative links resolve against it; the
                    // last argument, the history URL, is empty.
                    loadDataWithBaseURL(newNewsItem.getUrl(), resultContent,
                            "text/html", "utf-8", "");
                } catch (NullPointerException n) {
                    n.printStackTrace();
                }
            } else {
                // Clearing the reference on failure lets a later call with the same id try again.
                newsItem = null;
            }
        }
    }

    private String expandStory(NewsItem newNewsItem) {
        Scanner s;
        String articleString;
        FileInputStream inputStream;

        String resultContent = null;
        inputStream = null;

        try {
            clearView();
            // The template path is appended to the folder path as plain text, so getTemplatePath
            // must begin with a separator.
            String fileLocation = baseFolder + newsItem.getTemplatePath();
            String filePrefix = "file://" + baseFolder.getAbsolutePath() + "/";

            // If the template is missing, the bundled web files are extracted and the thread waits
            // two seconds. If the file still does not exist, opening the stream throws, the
            // exception is caught and null is returned.
            if (!new File(fileLocation).exists()) {
                new BundledFiles().retieveAndUnzipWebfiles();
                Thread.sleep(2000);
            }

            inputStream = new FileInputStream(fileLocation);
            s = new Scanner(inputStream).useDelimiter(REPLACE_DELIMETER);
            articleString = s.next();
            s.close();
            // With test ads on, the item gets its ad category before it is serialized, so the
            // value ends up in the JSON below.
            if(GlobalVals.useTestAds){
                newsItem.putAdCategory();
            }

            // The storyline mark is likewise added before serialization, and only when the item
            // has a storyline tag.
            NewsItemTag storyLineTag = newsItem.getStoryLineTag();
            if (storyLineTag != null){
                newsItem.putIsStoryline();
            }
            // Every '<script' and 'script>' in the JSON, in any letter case, gets an x inserted
            // before 'script', so the spliced text does not form script tags.
            String inputContentString = newsItem.toJsonString().replaceAll(
                    "(?i)<script", "<xscript").replaceAll("(?i)script>", "xscript>");

            resultContent = articleString
                    .replaceAll("<base href=\"./\">",
                            "<base href=\"" + newNewsItem.getUrl() + "\">")
                    .replace("href=\"./", "href=\"" + filePrefix + "/")
                    .replace("src=\"./", "src=\"" + filePrefix + "/")
                    .replace(
                            MPSCALL_REPLACE,
                            "mpscall = "
                                    + (newsItem.getMPSCall() != null ? newsItem
                                    .getMPSCall() : MPSCALL_REPLACE))
                    .replace(INPUTCONTENT_REPLACE, inputContentString)
                    .replace(FONT_LINK_ORIGINAL, FONT_LINK_FIXED);

            // When the app setting is off, every occurrence of showSpreadImage in the page becomes
            // hideSpreadImage.
            if(!NBCApplication.getInstance().getAppVals().showSpreadImage()){
                resultContent = resultContent.replace("showSpreadImage", "hideSpreadImage");
            }

            // Large layouts get the tablet stylesheet on top of android.css; other layouts get
            // only android.css.
            if (GlobalVals.isLargeLayout) {
                resultContent = resultContent.replace(
                        FONT_LINK_ORIGINAL_PHONE, FONT_LINK_FIXED_LARGE);
            } else {
                resultContent = resultContent.replace(FONT_LINK_ORIGINAL_PHONE,
                        FONT_LINK_FIXED_PHONE);
            }

        } catch (Exception e) {
            // A failure before assembly leaves resultContent null, and updateWebView treats null
            // as nothing to show.
            e.printStackTrace();
        }finally{
            // The stream is closed here in every case; the Scanner is closed only on the success
            // path.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    //Fail silently
                }
            }
        }

        return resultContent;
    }

    /**
     * Loads a plain URL and leaves newsItem unchanged, so a later updateWebView with the previous
     * story's id is still skipped and reload stays suppressed.
     */
    public void updateWebView(String url) {
        try {
            clearView();
            loadUrl(url);
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    private void registerReceivers() {
        // The receiver and filter are created once per view and reused for each registration.
        if (receiver == null && filter == null) {
            receiver = new WebfileUpdateReceiver();
            filter = new IntentFilter("WEBFILES");
        }
        viewContext.registerReceiver(receiver, filter);
    }

    private void unRegisterReceivers() {
        // Unregistering a receiver that is not registered, for example on two pauses in a row,
        // throws IllegalArgumentException, which is caught.
        if (receiver != null && viewContext != null) {
            try {
                viewContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
    }

    public  void addJSInterface(){
        // Exposes the bridge to page scripts as the global StoryJSInterface, built with the
        // current viewContext.
        addJavascriptInterface(new StoryJSInterface(viewContext), "StoryJSInterface");
    }

    @SuppressLint("NewApi")
    public void removeJSInterface(){
        try {
            // Removal exists only from API 11; on older versions the previous bridge stays
            // attached.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                removeJavascriptInterface("StoryJSInterface");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clearViewContext(){
        viewContext = null;
    }

    /**
     * The order matters. The receiver leaves the old context before the swap, the bridge is
     * rebuilt so it holds the new context, and the receiver then registers with the new one.
     */
    public void setViewContext(Context viewContext) {
        unRegisterReceivers();
        this.viewContext = viewContext;
        removeJSInterface();
        addJSInterface();
        registerReceivers();
    }

    public Context getViewContext() {
        return viewContext;
    }

    /**
     * Clears the WebView cache and calls reload when a WEBFILES broadcast arrives.
     */
    class WebfileUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo("WEBFILES") == 0) {
                try{
                    clearCache(true);
                    reload();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
