/*
 * Shows an http or https page from an intent extra in a JavaScript-enabled WebView wired to the
 * ZBi bridge. onCreate registers four social and photo commands with a Registry, hands it to ZBi
 * for the view, then loads the URL that ZBi builds from the extra. The nested client keeps every
 * later navigation inside the same view.
 */
package com.brarelia.newsappcommon.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.commands.ChoosePhoto;
import com.brarelia.newsappcommon.commands.DoesUserFollow;
import com.brarelia.newsappcommon.commands.Follow;
import com.brarelia.newsappcommon.commands.Unfollow;
import com.renravel.zbi.Registry;
import com.renravel.zbi.ZBi;

public class RenravelMicrositeActivity extends NBCActivity {

    /**
     * Intent extra key under which the caller puts the Uri as a Parcelable.
     */
    public static final String EXTRA_URI = "intentExtraUri";
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microsite);

        setActionBarIcon(R.drawable.action_bar_icon_lighter);

        WebView targetWebView = (WebView) findViewById(R.id.micrositeWebview);
        targetWebView.setWebViewClient(new MicrositeWebViewClient());
        targetWebView.getSettings().setJavaScriptEnabled(true);

        // The bridge is set up before any page loads, so the page can use the commands from its
        // first script.
        addZBi(targetWebView);

        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        String url = ZBi.buildZBiRequest(uri).toString();

        // Only http and https URIs are loaded; a missing extra or any other scheme leaves the view
        // blank.
        if (uri != null && isWebScheme(uri)) {
            targetWebView.loadUrl(url);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no items are added to this screen's menu.
        return true;
    }

    private static boolean isWebScheme(Uri uri) {
        String scheme = uri.getScheme();
        // A Uri with no scheme gives null here, and equalsIgnoreCase(null) is false, so such a URI
        // is rejected.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void addZBi(WebView webView) {

        // Each action is tied to the command class the bridge runs when the page sends that
        // action.
        Registry register = new Registry()
            .registerCommand(
                Registry.Action.OneTouchSocialCommandFollow, Follow.class)
            .registerCommand(Registry.Action.PhotoUploadCommandChoosePhoto,
                ChoosePhoto.class)
            .registerCommand(Registry.Action.OneTouchSocialCommandDoesUserFollow,
                DoesUserFollow.class)
            .registerCommand(
                Registry.Action.OneTouchSocialCommandUnfollow, Unfollow.class);

        // setRegistry returns the ZBi it was called on, so the same object is then set up on this
        // view.
        ZBi zbi = ZBi.getInstance().setRegistry(register);
        zbi.setup(webView);
    }
    
    public class MicrositeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true always claims the navigation: web links are loaded again into this
            // view, and every other scheme is dropped.
            if (isWebScheme(Uri.parse(url))) {
                view.loadUrl(url);
            }
            
            return true;
        }
    }

}
