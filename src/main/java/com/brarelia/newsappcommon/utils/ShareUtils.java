package com.brarelia.newsappcommon.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * A class that contains common utilities related to sharing.
 * 
 */
public final class ShareUtils {
    /** HTTP status code of a successful response. */
    private static final int HTTP_SUCCESS = 200;

    /**
     * Prevents instantiation of this static utility class.
     */
    public ShareUtils() {
        // Throws even though the constructor is public, so creating an instance always fails.
        throw new UnsupportedOperationException("static util class; do not instantiate");
    }

    /**
     * Resolves the share intent to a list of viable ResolveInfo sharing options.
     * @param context
     *              the Context to use for this method
     * @param shareUrl
     *              the url to share
     * @param subject
     *              an optional subject attached to the share intent
     * @return The list of all activities that can handle the given share intent.
     * @see Context#getPackageManager()
     * @see PackageManager#queryIntentActivityOptions(android.content.ComponentName,
     *      Intent[], Intent, int)
     */
    public static List<ResolveInfo> getShareOptions(Context context, String shareUrl, String subject) {
        final Intent shareIntent = getShareIntent(subject, shareUrl);
        return getIntentOptions(context, shareIntent);
    }

    /**
     * Shows the save toast notification over the passed in view. 
     * @param isFave
     *              whether the story is a favorite
     * @param view
     *              the View in which to show an overlay
     * @param gravity
     *              the gravity
     */
    public static void showSavedToast(boolean isFave, View view, int gravity) {
        Toast toast = new Toast(view.getContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		toast.setGravity(gravity, loc[0], loc[1]);
		showSavedToastInternal(isFave, view.getContext(), toast);
    }

    /**
     * Shows the save toast notification inside the magnifier. 
     *@param isFave
     *              whether the story is a favorite
     *@param context
     *              the Context to use when inflating the view
     */
    public static void showSavedToastInMagnifier(boolean isFave, Context context) {
        Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Places the toast 20 px above the point where the magnifier's height minus its title
		// height ends, measured from the top.
		toast.setGravity(Gravity.TOP, 0, (int)(GlobalVals.magnifierHeight - GlobalVals.magnifierTitleHeight - 20.0F));
		showSavedToastInternal(isFave, context, toast);
    }

    /**
     * Gets the name of the application.
     * @param context
     *              the Context to use when inflating the view
     * @param packageName
     *              the name of the package to get
     * @return Returns String name of the application name.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {}
        // Falls back to "(unknown)" when the package is not installed.
        return (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }
    
    private static void showSavedToastInternal(boolean isFave, Context context, Toast toast) {
    	// The context must be an Activity, or the cast throws ClassCastException.
    	final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		final View view = inflater.inflate(R.layout.toast, null, false);
		final TextView text = (TextView) view.findViewById(R.id.title);
		// Shows "saved" when the story became a favorite and "removed" otherwise.
		text.setText(context.getResources().getString(isFave ? R.string.saved : R.string.removed));
		
		toast.setView(view);
		toast.show();
    }
    
	/**
	 * Create the base settings for a share intent.
	 * @param subject Optional title for the share intent.
	 * @param shareText the url to share
	 * @return Returns the intent.
	 */
	public static Intent getShareIntent(String subject, String shareText) {
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// Empty or null extras are left out instead of being added as empty strings.
		if (!TextUtils.isEmpty(subject))
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		if (!TextUtils.isEmpty(shareText))
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}
	
	/**
	 * Create the settings for a share intent.
	 * @param subject Optional title for the share intent.
	 * @param shareText the url to share
	 * @param resolveInfo
	 *            the resolver info of the activity to share with.
	 * @return Returns the intent.
	 */
    public static Intent getShareIntent(String subject, String shareText, ResolveInfo resolveInfo) {
        final ActivityInfo activity = resolveInfo.activityInfo;
        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // Targets the exact chosen activity in a new task, so it can be launched from a
        // non-Activity context.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(name);
        intent.setType("text/plain");

        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (!TextUtils.isEmpty(shareText)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        return intent;
    }
    
	/**
	 * Get the shortened url using the bit.ly api.
	 * 
	 * @param url The fully qualified url to shorten.
	 * @return the shortened url, or the given url if it could not be shortened.
	 */
	public static String retreiveShortenedUrl(String url) {
		if (isValidUrl(url)) {
			String result = "";
			InputStream is = null;
			// Never set to true, so the stream is never closed here; the client is closed in
			// finally.
			boolean closeStream = false;
			AndroidHttpClient client = null;

			try {
				final SharedPreferences values = new ApplicationConfiguration().getAppPrefsProtected();
				String bitLyURL = values.getString("kBitlyAPIUrl", "");
				final String bitLyLogin = values.getString("kBitlyLogin", "");
				final String bitLyKey = values.getString("kBitlyAPIKey", "");
				// The template's %@ placeholders are filled in order: login first, then key, then
				// the url, which is inserted encoded.
				bitLyURL = bitLyURL.replaceFirst("%@", bitLyLogin);
				bitLyURL = bitLyURL.replaceFirst("%@", bitLyKey);
				bitLyURL = bitLyURL.replaceFirst("%@", Uri.encode(url));
				final URI uri = URI.create(bitLyURL);
				final String scheme = uri.getScheme();
				
				// Only http or https templates are requested, so an empty or missing template
				// makes no network call.
				if (!TextUtils.isEmpty(scheme) && scheme.toLowerCase(Locale.US).startsWith("http")) {
					client = AndroidHttpClient.newInstance(NBCApplication.class.getSimpleName());
					final HttpGet request = new HttpGet();
					request.setURI(uri);
					HttpResponse response = client.execute(request);
					final StatusLine status = response.getStatusLine();
					final int statusCode = status.getStatusCode();

					if (statusCode == HTTP_SUCCESS) {
						final HttpEntity entity = response.getEntity();

						if (null != entity) {
							result = EntityUtils.toString(entity);
						} 
					} 
				} 
			} catch (final Exception ex) {
				// Any failure leaves the result empty, so the original url is returned.
				ex.printStackTrace();
			} finally {
				if (closeStream) {
					IOUtils.closeQuietly(is);
				}
				if (client != null)
					client.close();
			}

			// The response is used only if it parses as a url with a host, so an error body or
			// empty body keeps the original url.
			if (isValidUrl(result)) {
				url = result;
			}
		} 

		return url;
	}
	
	private static boolean isValidUrl(final String url) {
		boolean result = false;

		if (!TextUtils.isEmpty(url)) {
			final Uri testUri = Uri.parse(url);

			// A relative or scheme-less string has no host and counts as invalid.
			if (null != testUri && null != testUri.getHost()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Resolves the the given share intent to a list of viable ResolveInfo sharing options.
	 * @param context
	 *            the Context to use for this method
	 * @param shareIntent
	 *            the Intent to use when searching for intent handlers
	 * @return The list of all activities that can handle the given share intent.
	 * @see android.content.Context#getPackageManager()
	 * @see android.content.pm.PackageManager#queryIntentActivityOptions(android.content.ComponentName,
	 *      android.content.Intent[], android.content.Intent, int)
	 */
    public static List<ResolveInfo> getIntentOptions(Context context, Intent shareIntent) {
        List<ResolveInfo> result = null;
        try {
            // Null if the package manager throws, so callers must handle a null list.
            result = context.getPackageManager().queryIntentActivityOptions(null, null, shareIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }
}
