/*
 * Opens ad click URLs outside the app. An instance stores an optional forced package and passes it
 * to the static openClickUrl. That method uses the forced package's Custom Tab when one is set.
 * Otherwise it uses a Custom Tab when the default Chrome package offers the service, or else a
 * plain ACTION_VIEW intent. In the default path a null context falls back to the SDK's application
 * context, and any non-Activity context gets new-task flags before launch. Exceptions while
 * launching are caught and logged, not thrown.
 */
package com.cyratra.android.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.cyratra.android.global_components.TBLTaboolaContextManager;

import java.util.List;

public class TBLOnClickHelper {
    private static final String TAG = TBLOnClickHelper.class.getSimpleName();

    /**
     * Null or empty means no forced package; the instance openClickUrl overloads read it on each
     * call, so a change applies to later clicks.
     */
    private String mForceClickOnPackage;

    /**
     * Whether a non-organic click may be overridden.
     */
    private boolean mShouldAllowNonOrganicClickOverride = false;

    public boolean getShouldAllowNonOrganicClickOverride() {
        return mShouldAllowNonOrganicClickOverride;
    }

    public void setShouldAllowNonOrganicClickOverride(boolean shouldAllowNonOrganicClickOverride) {
        this.mShouldAllowNonOrganicClickOverride = shouldAllowNonOrganicClickOverride;
    }

    public void openClickUrl(Context context, String clickUrl) {
        // Uses whatever forced package is current at call time, without animations.
        openClickUrl(context, clickUrl, mForceClickOnPackage);
    }

    public void openClickUrl(Context context, String clickUrl, int enterAnim, int exitAnim) {
        openClickUrl(context, clickUrl, mForceClickOnPackage, enterAnim, exitAnim);
    }

    /**
     * will open the click url in the custom tab of the given package if one is given,
     * otherwise via custom tab if available, else via the system browser
     *
     * @param context   the context
     * @param clickUrl  the click url
     * @param pkg       the target package name
     * @param enterAnim the enter animation used when opening the url
     * @param exitAnim  the exit animation used when opening the url
     */
    public static void openClickUrl(Context context, String clickUrl, String pkg, int enterAnim, int exitAnim) {
        // An empty pkg takes the default path with the given animations; a forced package takes
        // the specific-app path, where enterAnim and exitAnim are not used.
        if (TextUtils.isEmpty(pkg)) {
            openUrlInTabsOrBrowser(context, clickUrl, enterAnim, exitAnim);
        } else {
            openUrlInASpecificAppsCustomTab(context, clickUrl, pkg);
        }
    }

    /**
     * will open the click url in the custom tab of the given package if one is given,
     * otherwise via custom tab if available, else via the system browser
     *
     * @param context   the context
     * @param clickUrl  the click url
     * @param pkg       the target package name
     */
    public static void openClickUrl(Context context, String clickUrl, String pkg) {
        // -1 for both animation ids means no custom animation is applied.
        openClickUrl(context, clickUrl, pkg, -1, -1);
    }

    /**
     * will open the given url using custom tab if supported, if not will open it using a view intent
     *
     * @param context the context
     * @param url     the url to open
     */
    public static void openUrlInTabsOrBrowser(Context context, String url) {
        openUrlInTabsOrBrowser(context, url, -1, -1);
    }

    public static void openUrlInTabsOrBrowser(Context context, String url, int enterAnim, int exitAnim) {
        // When context is null and the application context is also null, the click is dropped
        // after the error is logged.
        final Context ctx = getContextWithFallback(context);
        if (ctx == null) {
            return;
        }

        try {
            if (areChromeCustomTabsSupported(ctx)) {
                TBLLogger.d(TAG, "openChromeTab :: opening ad in a ChromeTab");
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // Animations apply only when both ids are set, so a single -1 disables both.
                if (enterAnim != -1 && exitAnim != -1) {
                    builder.setStartAnimations(ctx, enterAnim, exitAnim);
                }

                final CustomTabsIntent customTabsIntent = builder.build();

                // The flags must be added to the tab's intent before launchUrl, because launchUrl
                // starts that same intent.
                handleNonActivityContext(ctx, customTabsIntent.intent);
                customTabsIntent.launchUrl(ctx, Uri.parse(url));
            } else { //use default browser
                TBLLogger.d(TAG, "openNativeBrowser :: opening add");

                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                handleNonActivityContext(ctx, intent);

                if (enterAnim != -1 && exitAnim != -1) {
                    ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(ctx, enterAnim, exitAnim);
                    ctx.startActivity(intent, activityOptions.toBundle());
                } else {
                    ctx.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            TBLLogger.e(TAG, "openUrlInTabsOrBrowser :: failed to open url " + ex.toString());
        }
    }

    /**
     * Can receive a package to check for chrome tabs availability. if not will use default chrome/custom tabs package for check.
     *
     * @param context - SDK context
     * @param packageName - explicit chrome package
     *
     * @return - true if at least one service of chrome is supported
     */
    public static boolean areChromeCustomTabsSupported(Context context, String packageName) {
        final Context ctx = getContextWithFallback(context);
        if (ctx == null) {
            return false;
        }

        final Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // The query asks whether the chosen package exposes a Custom Tabs service; a null or empty
        // packageName checks com.android.chrome.
        String chromePackage = TextUtils.isEmpty(packageName) ? "com.android.chrome" : packageName;
        serviceIntent.setPackage(chromePackage);
        final List<ResolveInfo> infoList = ctx.getPackageManager().queryIntentServices(serviceIntent, 0);
        try {
            // fails when the custom tabs library is not included in the hosting app
            String action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION;
        } catch (Throwable t) {
            TBLLogger.d(TAG, "areChromeCustomTabsSupported :: ChromeCustomTabs not included in hosting app. Exception message: " + t.getLocalizedMessage());
            return false;
        }
        // True only when at least one service resolved.
        return null != infoList && !infoList.isEmpty();
    }

    /**
     * overload function
     *
     * @param context - SDK context
     *
     * @return - true if at least one service of chrome is supported
     */
    public static boolean areChromeCustomTabsSupported(Context context) {
        return areChromeCustomTabsSupported(context, null);
    }

    /**
     * will open the given url using custom tab for an explicit app if it is installed in the device
     *
     * @param context    the context
     * @param url        the url to open
     * @param packageName the package name of the app
     */
    public static void openUrlInASpecificAppsCustomTab(Context context, String url, String packageName) {
        try {
            // only proceed when chrome custom tabs are supported
            if (!areChromeCustomTabsSupported(context, packageName)) {
                return;
            }

            final Uri uri = Uri.parse(url);
            final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            final Intent intent = customTabsIntent.intent;
            // Pinning the package makes the tab open in that app, and setting the data lets
            // resolveActivity test whether that app can handle this URL.
            intent.setPackage(packageName);
            intent.setData(uri);

            handleNonActivityContext(context, intent);
            // resolveActivity returns null when the package is not installed or has no matching
            // activity, so the click is dropped with an error instead of reaching launchUrl.
            final ResolveInfo resolvedActivity = context.getPackageManager().resolveActivity(intent, 0);

            if (resolvedActivity == null) {
                // Log.e is called directly, so this line always reaches logcat whatever the
                // TBLLogger level and is not sent to the monitor.
                Log.e(TAG, "openUrlInApp() :: Unable to open click. package name: " + packageName + " not found.");
                return;
            }
            customTabsIntent.launchUrl(context, uri);
        } catch (Exception ex) {
            TBLLogger.e(TAG, "openUrlInApp :: failed to open url " + ex.toString(), ex);
        }
    }

    /**
     * the context given to start activity method may be a service or application context, so we need to add a flag to allow the widget
     * to launch an activity on new task
     */
    private static void handleNonActivityContext(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Without NEW_TASK, starting an activity from a non-Activity context throws;
            // CLEAR_TASK also clears any existing task of the launched activity first.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    /**
     * sets the package whose custom tab will be used to open click urls
     *
     * @param packageName the package name to force
     */
    public void setForceClickOnPackage(String packageName) {
        this.mForceClickOnPackage = packageName;
    }

    public String getForceClickOnPackage() {
        return mForceClickOnPackage;
    }

    private static Context getContextWithFallback(Context context) {
        if (context == null) {
            // The manager's application context may itself be null, which the next check logs.
            context = TBLTaboolaContextManager.getInstance().getApplicationContext();
        }
        if (context == null) {
            TBLLogger.e(TAG, "getContextWithFallback: both context and application context are null.");
        }
        return context;
    }
}
