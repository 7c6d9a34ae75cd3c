/*
 * Builds and fires Android intents for the app's screens, email, browser, sharing and story links,
 * so callers only pass a context and data. Activity contexts get a fade transition, while
 * non-activity contexts get FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity
 * from outside one. Share paths log an EventTracker event before launching. The web-share path
 * routes through private helpers that build a percent-encoded share URL for each supported
 * network. Failures to find an email app or browser show a dismiss-only dialog, but only when the
 * context is an Activity.
 */
package com.brarelia.newsappcommon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.webkit.WebView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.ImageActivity;
import com.brarelia.newsappcommon.activities.SlideShowActivity;
import com.brarelia.newsappcommon.activities.SplashActivity;
import com.brarelia.newsappcommon.activities.StoryProxyActivity;
import com.brarelia.newsappcommon.activities.StoryWebActivity;
import com.brarelia.newsappcommon.activities.WebShareActivity;
import com.brarelia.newsappcommon.activities.RenravelMicrositeActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.NewsItem;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityStarter {

	/**
	 * MIME type put on every send intent built here.
	 */
	private static final String PLAIN_TEXT = "plain/text";

	public static void startNewActivity(Context context, Class className, int sectionId, int position){
		startNewActivity(context, className, sectionId, position, null);
	}

	/**
	 * Passes sectionId, position and title as extras; the cast after starting assumes an Activity
	 * context.
	 */
	public static void startNewActivity(Context context, Class className, int sectionId,	 int position, String title){
		Intent i = new Intent();
		i.setClass(context, className);
		i.putExtra("sectionId", sectionId);
		i.putExtra("position", position);
		i.putExtra("title", title);
		context.startActivity(i);  
		((Activity) context).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}

	/**
	 * The extra key is "originalId"; the receiving activity must read the same key.
	 */
	public static void startNewActivity(Context context, Class className, String originalId){
		Intent i = new Intent();
		i.setClass(context, className);
		i.putExtra("originalId", originalId);
		if(context instanceof Activity){
			context.startActivity(i);  
			((Activity) context).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		}
		else
		{
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);  
		}
	}

	/**
	 * Chooses the main screen by implicit action rather than by class. Removing ".beta" lets a
	 * beta build use the release action names: a package "a.b.beta" gives
	 * "a.b.activities.MAIN_PHONE", or MAIN_TABLET when GlobalVals.isLargeLayout is set.
	 */
	public static void startMainActivity(Context context, Bundle extras, boolean addNewTaskFlag)
	{
		Intent i = new Intent();
		String packagename = context.getPackageName().replace(".beta", "");
		if(GlobalVals.isLargeLayout){
			i.setAction(packagename + ".activities.MAIN_TABLET");
		}else{
			i.setAction(packagename + ".activities.MAIN_PHONE");
		}
		// Callers outside an activity must pass true, or the start fails.
		if(addNewTaskFlag)
		{
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if(extras != null)
		{
			i.putExtras(extras);
		}
		context.startActivity(i);  
	}

	public static void startNewActivity(Context context, Class className){
		Intent i = new Intent();
		i.setClass(context, className);
		if(context instanceof Activity){
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		}
		else
		{
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/**
	 * Prefills recipient, subject and a body ending with the user agent and version name. The
	 * leading blank lines leave room for the user to type above that footer.
	 */
	public static Intent getFeedbackEmailIntent(Context context)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] aEmailList = { "app.feedback@newsapp.example" };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, NBCApplication.getInstance().getAppVals().getEmailFeedbackSubject());
		emailIntent.setType(PLAIN_TEXT);
		String appVersion = null;
		try
		{
			// A failed version lookup leaves appVersion null, and it is then written as an empty
			// string.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// should never happen
		}

		emailIntent
		.putExtra(
				android.content.Intent.EXTRA_TEXT,
				String
				.format(
						"\n\r\n\r\n\r\n\rMy device type is:-\n\r%s\n\rApp Version is:-\n\r%s",
						GlobalVals.userAgent, appVersion != null ? appVersion : ""));
		return emailIntent;
	}

	public static void startShareAppEmail(Context context){
		context.startActivity(getShareAppEmailIntent(context));
	}

	/**
	 * Builds a share-the-app message from the "googlePlayApp" preference, a JSON array of objects
	 * with a "url" field.
	 */
	public static Intent getShareAppEmailIntent(Context context)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, NBCApplication.getInstance().getAppVals().getEmailFeedbackSubject());
		emailIntent.setType(PLAIN_TEXT);
		String text = null;
		String jsonArrayLinks = new ApplicationConfiguration().getAppPrefs().getString("googlePlayApp",null);
		try {

			JSONArray jsonArray = new JSONArray(jsonArrayLinks);

			// Each pass overwrites text, so the last array entry decides the link.
			for(int i=0; i<jsonArray.length();i++){
				JSONObject json;
				json = new JSONObject(jsonArray.optString(i));

				String url = json.optString("url");
				Uri uri = Uri.parse(url);
				text = String.format("Try this cool app\n\r\n\r%s", uri.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(text == null )
				text= String.format("Try this cool app\n\r\n\r%s", NBCApplication.getInstance().getAppVals().getAndroidMarketUrl());
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
		return emailIntent;
	}

	/**
	 * The event is tracked before the start, so it is logged even when no email app exists. Any
	 * exception leads to the no-email dialog.
	 */
	public static void startEmailSharingChooser(Context context, String subject, String body, NewsItem item){
		try{
			EventTracker.trackEventShareNewsItem(item, "email_share");
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType(PLAIN_TEXT); 
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);  
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			context.startActivity(intent);  
		}
		catch(Exception e)
		{
			showNoEmailDialog(context);
		}
	}

	/**
	 * Opens the page currently loaded in the WebView. A null view or a null URL does nothing.
	 */
	public static void startBrowser(Context context, WebView webView){
		if(webView!=null){
			try
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if(webView.getUrl() != null){
					intent.setData(Uri.parse(webView.getUrl()));
					context.startActivity(intent);
				}
			}
			catch (ActivityNotFoundException e) {
				showNoBrowserDialog(context);
			}
		}
	}

	/**
	 * Unlike the WebView overload, this catches nothing, so ActivityNotFoundException reaches the
	 * caller.
	 */
	public static void startBrowser(Context context, Uri uri){
		context.startActivity(getStartBrowserIntent(uri));
	}

	public static Intent getStartBrowserIntent(Uri uri){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		// NO_HISTORY keeps the browser out of the back stack, and CLEAR_WHEN_TASK_RESET drops it
		// when the task is reset from the launcher.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_NO_HISTORY | 
				Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		return intent;
	}

	/**
	 * A null uri starts nothing. An IOException while connecting still opens the microsite, while
	 * any other exception, such as a failed start, is only printed.
	 */
	public static void startRenravelMicrositeAd(final Context context,final Uri uri)
	{

		final Intent intent = new Intent(context, RenravelMicrositeActivity.class);

		// Check the link off the main thread, then open the microsite either way
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Background priority keeps the network check from competing with the UI thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try
				{   
					if(uri != null){
						URL url = new URL(uri.toString());
						URLConnection conn = url.openConnection();
						conn.connect();
						intent.putExtra("intentExtraUri", uri);
						context.startActivity(intent);
					}
				}
				catch (IOException e)
				{
					intent.putExtra("intentExtraUri", uri);
					context.startActivity(intent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Targets one explicit component, packageName and className, instead of a chooser. The event
	 * label is the app name lowercased plus "_share", so an app named "Mail" logs "mail_share".
	 */
	public static void startShareActivity(Context context, String subject, NewsItem item, String url, String packageName, String className){
		Intent intent = ShareUtils.getShareIntent(subject, url);
		String appName = ShareUtils.getAppName(NBCApplication.getInstance(), packageName);
		EventTracker.trackEventShareNewsItem(item, appName.toLowerCase(Locale.US) + "_share");  
		intent.setClassName(packageName, className);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		context.startActivity(intent);
	}

	/**
	 * The label comes from the enum name, so TWITTER logs "twitter_share". An unsupported network
	 * or an encoding failure leaves the data null.
	 */
	public static void startWebShareActivity(Context context, SocialNetwork network, NewsItem item, String title, String url){
		Uri uri = getShareUri(network, title, url);
		EventTracker.trackEventShareNewsItem(item, network.name().toLowerCase(Locale.US) + "_share");
		Intent intent = new Intent(context, WebShareActivity.class);
		intent.setData(uri);
		context.startActivity(intent);
	}

	public static void startSlideShow(Context context, String url, String adNewsItemId){
		Intent i = new Intent(context, SlideShowActivity.class);
		i.setData(Uri.parse(url));
		// Key "AdNewsItemId" must match what SlideShowActivity reads.
		i.putExtra("AdNewsItemId", adNewsItemId);
		context.startActivity(i);
	}

	public static void startImageActivity(Context context, String url){
		Intent i = new Intent(context, ImageActivity.class);
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}

	public static void startStoryProxyActivityFromExternal(Context context, Uri uri){
		Intent intent = new Intent(context, StoryProxyActivity.class);
		intent.setData(uri);
		// Both CLEAR_TOP and NEW_TASK are in effect after the next two lines.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The proxy is started through the stack builder with the splash screen beneath it; if
		// that fails, the failure is logged and the proxy is started directly.
		try
		{
			TaskStackBuilder.from(context)
			.addNextIntent(new Intent(context, SplashActivity.class))
			.addNextIntent(intent).startActivities();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			context.startActivity(intent);
		}
	}

	/**
	 * A null context does nothing, and a NullPointerException during the start is only printed.
	 */
	public static void startStoryWebActivity(Context context, Uri uri){
		if(context != null){
			try{
				context.startActivity(getStoryWebIntent(context,uri));
			}
			catch(NullPointerException n){
				n.printStackTrace();
			}
		}
	}

	/**
	 * Falls back to the application instance when context is null. NEW_TASK is always set, so the
	 * intent works from non-activity contexts too.
	 */
	public static Intent getStoryWebIntent(Context context, Uri uri){
		Intent intent;
		if (context == null) {
			intent = new Intent(NBCApplication.getInstance(), StoryWebActivity.class);
		} else {
			intent = new Intent(context, StoryWebActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		return intent;
	}

	/**
	 * Returns null for any network other than the three handled.
	 */
	private static Uri getShareUri(SocialNetwork network, String title, String url){
		Uri result = null;
		if(network == SocialNetwork.PINTEREST){
			result = getPinterestShareUri(title, url);
		}
		else if(network == SocialNetwork.FACEBOOK){
			result = getFacebookShareUri(title, url);
		}
		else if(network == SocialNetwork.TWITTER){
			result = getTwitterShareUri(title, url);
		}
		return result;
	}

	/**
	 * The page URL, a fixed logo image and the title are each encoded separately as query values.
	 * A null title or an encoding error makes the method return null.
	 */
	private static Uri getPinterestShareUri(String title, String url){
		Uri result = null;

		try{
			url = URLEncoder.encode(url, "utf-8");
			String picUrl = "http://images.newsapp.example/share_logo.jpg";
			picUrl = URLEncoder.encode(picUrl, "utf-8");
			String description = URLEncoder.encode(title, "utf-8");
			String urlStr = String.format("http://pinterest.com/pin/create/button/?url=%s&media=%s&description=%s", url, picUrl, description);

			result = Uri.parse(urlStr);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Encodes the URL and title into the u and t parameters; any failure returns null.
	 */
	private static Uri getFacebookShareUri(String title, String url){
		Uri result = null;

		try{
			url = URLEncoder.encode(url, "utf-8");
			String title2 = URLEncoder.encode(title, "utf-8");
			String urlStr = String.format("http://m.facebook.com/sharer.php?u=%s&t=%s", url, title2);

			result = Uri.parse(urlStr);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Title and URL are joined with a space and encoded as one status value. For example, title "A
	 * B" with url "c" gives "A+B+c", because URLEncoder turns spaces into '+'.
	 */
	private static Uri getTwitterShareUri(String title, String url){
		Uri result = null;

		try{
			String msg = URLEncoder.encode(String.format("%s %s", title, url), "utf-8");
			String urlStr = String.format("http://mobile.twitter.com/compose/tweet?status=%s", msg);

			result = Uri.parse(urlStr);
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A dialog needs an Activity window, so other contexts fail silently.
	 */
	private static void showNoEmailDialog(Context context)
	{
		if(context instanceof Activity)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.no_email)
			.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
				}
			});

			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Same Activity-only rule as the email dialog, with the no-browser message.
	 */
	private static void showNoBrowserDialog(final Context context)
	{
		if(context instanceof Activity)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.no_browser)
			.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.dismiss();
				}
			});

			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
