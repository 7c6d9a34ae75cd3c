package com.renravel.zbi;

import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renravel.zbi.webplayer.command.CommandFactory;

/**
 * The bridge between a web player page and the app: the page calls execute(action, jsonParams) on
 * the injected object, the command registered for the action runs, and its answer comes back to the
 * page through sendClientCallback.
 */
public class ZBi extends Config {

    private static final String TAG = "ZBi";

    /** The name the page reaches the app's object by. */
    public static final String Javascript_Interface = "ZBiNative";

    /** The scheme of an ad's target that is meant for the web player; it stands for http. */
    public static final String Scheme_ZBi = "zbi";

    private static ZBi instance;

    private Registry registry = new Registry();
    private WebView webView;

    public static synchronized ZBi getInstance() {
        if (instance == null) {
            instance = new ZBi();
        }
        return instance;
    }

    public Registry getRegistry() {
        return registry;
    }

    public ZBi setRegistry(Registry registry) {
        this.registry = registry;
        return this;
    }

    /**
     * Makes the bridge reachable from the page shown in the view; later callbacks go to this view.
     */
    public void setup(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, Javascript_Interface);
    }

    /**
     * Called by the page (on the bridge's thread): runs the command registered for the action.
     */
    @JavascriptInterface
    public void execute(String action, String jsonParams) {
        try {
            new CommandFactory(action, jsonParams).getInstance().execute();
        } catch (Exception e) {
            Log.e(TAG, "Command " + action + " failed", e);
        }
    }

    /**
     * Answers the page's request callbackId: result is JSON (or null), message a description.
     */
    public void sendClientCallback(String callbackId, String result, String message) {
        final WebView view = webView;
        if (view == null) {
            Log.w(TAG, "No web player for callback " + callbackId);
            return;
        }
        final String script = "javascript:ZBi.callback(" + Gson_Parser.toJson(callbackId) + ","
                + (result != null ? result : "null") + "," + Gson_Parser.toJson(message) + ")";
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(script);
            }
        });
    }

    /**
     * The page's address with the versions of the bridge and of the commands the app offers, so
     * the page knows what it may call.
     */
    public static Uri buildZBiRequest(Uri uri) {
        if (uri == null) {
            return Uri.EMPTY;
        }
        return uri.buildUpon()
                .appendQueryParameter("zbi", Version_ZBi)
                .appendQueryParameter("adsLib", Version_AdsLib)
                .appendQueryParameter("oneTouchSocial", Version_OneTouchSocial)
                .appendQueryParameter("photoUpload", Version_PhotoUpload)
                .build();
    }

    public static boolean isZBiUri(Uri uri) {
        return Scheme_ZBi.equalsIgnoreCase(uri.getScheme());
    }

    /** zbi://host/path?query -> http://host/path?query */
    public static Uri convertZBiUri(Uri uri) {
        return uri.buildUpon().scheme("http").build();
    }
}
