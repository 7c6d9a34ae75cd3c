/*
 * Wraps Twitter sign-in and follow calls made through twitter4j, keeping the client, the pending
 * request token and the listener in static fields shared by every instance and by the nested
 * activity. The constructor loads the consumer key and secret, then rebuilds a client from a saved
 * access token when both token parts are stored. authorize() requests a request token for a custom
 * callback URL and starts TwitterActivity. That activity loads the sign-in page, catches the
 * callback redirect, swaps the verifier for an access token, saves it, tells the listener and
 * finishes. The query methods fall back to false or null when there is no client or a call throws.
 */
package com.brarelia.newsappcommon.adsupport.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtility {

	/**
	 * Static so that TwitterActivity, which holds no TwitterUtility reference, can reach the
	 * listener, the client and the token; a later instance or authorize() call replaces them for
	 * everyone.
	 */
	private static AuthListener authListener;
	private static Twitter twitter;
	private static RequestToken requestToken;
	private String consumerKey;
	private String consumerSecret;
	private Context context;

	public TwitterUtility(Context context) {
		this.context = context;
		// Must run before getAuthorizedTwitter(), which passes the consumer key and secret into
		// the rebuilt client.
		setupOAuth();
		// Overwrites the shared client even with null, so building an instance without saved
		// tokens makes the utility unauthorized.
		twitter = getAuthorizedTwitter();
	}
	
	public static interface AuthListener {
		public void onSuccess();
		public void onFailure();
	}
	
	public static class TwitterActivity extends Activity {
		private WebView webView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.microsite);
			webView = (WebView) findViewById(R.id.micrositeWebview);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
			webView.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView v,	String url) {
					// Only the callback redirect is handled here; any other URL returns false so
					// the WebView loads it itself.
					if(url.startsWith("x-oauthflow-twitter://callback")){
			            final String oauth_verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
						// The exchange is a network request, which the UI thread may not make; the toast,
						// the listener and finish() are posted back to the UI thread.
						new Thread(new Runnable() {
							public void run() {
								Exception error = null;
								try {
								  // Uses the static request token set by authorize() together with the
								  // verifier from the callback query string.
								  AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);
								  SharedPreferences.Editor e = new ApplicationConfiguration().getAppPrefs().edit();
								  e.putString("oauth_token", accessToken.getToken());
								  e.putString("oauth_token_secret", accessToken.getTokenSecret());
								  e.commit();
								}catch(Exception e){
									// A message may be null, which Log and a shown toast both reject with an exception.
									Log.e(getClass().getSimpleName(), String.valueOf(e.getMessage()));
									error = e;
								}
								final Exception failure = error;
								runOnUiThread(new Runnable() {
									public void run() {
										if(failure != null) {
											Toast.makeText(webView.getContext(), String.valueOf(failure.getMessage()), Toast.LENGTH_LONG).show();
										}

										if(authListener != null) {
											if(failure == null) {
												authListener.onSuccess();
											}else{
												authListener.onFailure();
											}
										}

										finish();
									}
								});
							}
						}).start();
					    return true;
					}else{
						return false;
					}
			    }
			});  
			// Relies on authorize() having set requestToken before the activity starts.
			webView.loadUrl(requestToken.getAuthenticationURL());
		}
		
		
	}

	public void authorize() {
		Log.d(getClass().getSimpleName(), "authorize");
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(consumerSecret);

		Configuration configuration = builder.build();

		// This client holds only the consumer credentials; the activity's token exchange runs on
		// this same static instance.
		twitter = new TwitterFactory(configuration).getInstance();

		try {
			// The callback URL must match the prefix that TwitterActivity intercepts.
			requestToken = twitter.getOAuthRequestToken("x-oauthflow-twitter://callback");
			Toast.makeText(context, "Please authorize this app!", Toast.LENGTH_LONG).show();
			Intent i = new Intent(context, TwitterActivity.class);
			// NEW_TASK lets the activity start from a context that is not an Activity, such as the
			// application context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the stored tokens are removed and the client is nulled, every query method returns its
	 * default until authorize() runs again.
	 */
	public void deauthorize() {
		Log.d(getClass().getSimpleName(), "deauthorize");
		SharedPreferences.Editor e = new ApplicationConfiguration().getAppPrefs().edit();
		e.remove("oauth_token");
		e.remove("oauth_token_secret");
		e.commit();
		twitter = null;
	}

	/**
	 * Makes a network request and returns true only if fetching account settings succeeds; a
	 * missing client or any exception gives false.
	 */
	public boolean isAuthorized() {
		Log.d(getClass().getSimpleName(), "isAuthorized");
		boolean isAuthorized = false;
		if (twitter != null) {
			try {
				twitter.getAccountSettings();
				isAuthorized = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isAuthorized;
	}
	
	public String getAuthorizedScreenName(){
		Log.d(getClass().getSimpleName(), "getAuthorizedScreenName");
		String screenName = null;
		if (twitter != null) {
			try { 
				screenName = twitter.getScreenName();
			} catch (Exception e) { 
				e.printStackTrace();	
			}
		}
		return screenName;
	}
	
	/**
	 * False means either "not following" or "no answer", because a missing client and errors also
	 * give false.
	 */
	public boolean isFollowing(String sourceScreenName, String targetScreenName) {
		Log.d(getClass().getSimpleName(), "isFollowing");
		boolean isFollowing = false;
		if (twitter != null) {
			try {
				isFollowing = twitter.showFriendship(sourceScreenName, targetScreenName).isSourceFollowingTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isFollowing;
	}

	/**
	 * Returns the followed user, or null when there is no client or the request fails.
	 */
	public User follow(String screenName) {
		Log.d(getClass().getSimpleName(), "follow");
		User user = null;
		if (twitter != null) {
			try {
				user = twitter.createFriendship(screenName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	public void unfollow(String screenName) {
		Log.d(getClass().getSimpleName(), "unfollow");
		if (twitter != null) {
			try {
				twitter.destroyFriendship(screenName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both the token and the secret must be saved; if either one is missing, the result is null.
	 */
	private Twitter getAuthorizedTwitter() {
		Log.d(getClass().getSimpleName(), "getAuthorizedTwitter");
		Twitter twitter = null;
		String token = new ApplicationConfiguration().getAppPrefs().getString("oauth_token", null);
		String secret = new ApplicationConfiguration().getAppPrefs().getString("oauth_token_secret", null);
		Log.d(getClass().getSimpleName(), "token, secret present: " + (token != null) + ", " + (secret != null));
		if (token != null && secret != null) {
			AccessToken at = new AccessToken(token, secret);
			// Starts from the default factory configuration, then sets the consumer credentials
			// and the saved access token on the instance.
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(consumerKey, consumerSecret);
			twitter.setOAuthAccessToken(at);
		}
		return twitter;
	}
	
	public AuthListener getAuthListener() {
		return authListener;
	}

	/**
	 * Writes the static field, so the listener applies to every instance and to TwitterActivity.
	 */
	public void setAuthListener(AuthListener authListener) {
		TwitterUtility.authListener = authListener;
	}

	/**
	 * Reads from the protected preferences and falls back to empty strings when the keys are
	 * absent.
	 */
	private void setupOAuth() {
		SharedPreferences mPrefs = new ApplicationConfiguration().getAppPrefsProtected();
		consumerKey = mPrefs.getString("kTwitterConsumerKey", "");
		consumerSecret = mPrefs.getString("kTwitterConsumerSecret", "");
	}
}
