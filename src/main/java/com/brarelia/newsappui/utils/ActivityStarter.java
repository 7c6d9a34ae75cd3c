/*
 * Builds and launches intents for the app's own screens, the browser, email, sharing, slideshows,
 * images, settings and deep links. Most launch paths end in startActivitySafely, which turns a
 * missing handler into a toast and a nonfatal crash report instead of an exception. Web links open
 * in a custom tab with styled toolbar and animations, while other schemes and the tab fallback go
 * to an external ACTION_VIEW. Deep-link URIs carry key=value pairs in their fragment that are
 * parsed into the intent, and if nothing handles it, the store listing for the named package is
 * tried.
 */
package com.brarelia.newsappui.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.push.PushUtilsKt;
import com.brarelia.newsappcommon.utils.DeviceInfoUtils;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.ImageActivity;
import com.brarelia.newsappui.activities.SlideShowActivity;
import com.brarelia.newsappui.settings.SettingsActivity;
import com.brarelia.newsappui.web.customtabs.CustomTabActivityHelper;
import com.urbanairship.UAirship;

import java.util.List;

public class ActivityStarter {

    /**
     * Targets an explicit activity class in this app; extras are copied in only when non-null, so
     * a null bundle yields an intent with no extras.
     */
    public static Intent getNewActivityIntent(Context context,
                                              Class<? extends Activity> className, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(context, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static void startMainActivity(Context fromContext, Bundle extras) {
        startActivitySafely(fromContext, getMainActivityIntent(fromContext, extras));
    }

    /**
     * Addresses the main screen implicitly: the action is the package name followed by the
     * activity_intent_suffix string resource, so package p and suffix s give action p+s. NEW_TASK
     * lets a non-activity context start it, and CLEAR_TOP drops activities stacked above an
     * existing main screen instead of adding another.
     */
    public static Intent getMainActivityIntent(Context fromContext, Bundle extras) {
        Intent intent = new Intent();
        String packagename = fromContext.getPackageName();
        String suffix = fromContext.getResources().getString(R.string.activity_intent_suffix);
        intent.setAction(packagename + suffix);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Prepares, without starting, a plain-text send intent addressed to the feedback inbox with
     * the app's full name as subject.
     */
    public static Intent getFeedbackEmailIntent(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] toList = new String[]{"feedback@mail.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, toList);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, D.I().getAppVals()
                .getFullappname());
        emailIntent.setType("text/plain");
        // The body opens with blank lines so the user can type above a footer of app version,
        // build, template hash, OS, device model and user agent; each line break is written as a
        // newline followed by a carriage return.
        String deviceInfoFooter = "\n\r\n\r\n\r\n\r" + "App Version:" + '\n'
                + '\r'
                + DeviceInfoUtils.getAppVersion(context) + '\n' + '\r' + '\n'
                + '\r'
                + "Build info:" + '\n' + '\r'
                + DeviceInfoUtils.getBuildInfo() + '\n' + '\r'
                + '\n'
                + '\r'
                + "Template hash: "
                + D.I().getTemplateHelpers().getTemplateVersion() + '\n' + '\r'
                + '\n' + '\r'
                + "OS Version:" + '\n' + '\r' + DeviceInfoUtils.getOSVersion()
                + '\n' + '\r' + '\n' + '\r' + "Device model:" + '\n' + '\r'
                + DeviceInfoUtils.getDeviceName() + '\n' + '\r' + '\n' + '\r'
                + "User Agent:" + '\n' + '\r' + DeviceInfoUtils.getUserAgent(context);
        emailIntent
                .putExtra(Intent.EXTRA_TEXT, deviceInfoFooter);
        return emailIntent;
    }

    public static void startShareAppEmailIntent(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, D.I().getAppVals()
                .getFullappname());
        emailIntent.setType("text/plain");
        // The store URL from the app config follows two line breaks after the invitation text.
        String body = String.format("Try this cool app\n\r\n\r%s", D.I().getAppConfig().getAppstoreUrl());
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        ActivityStarter.startActivitySafely(context, emailIntent);
    }

    /**
     * Holds a URI to open in a browser; it carries data only.
     */
    public static class StartBrowserEvent {
        public Uri uri;

        public StartBrowserEvent(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Uses an external ACTION_VIEW as the fallback when a custom tab cannot be opened.
     */
    public static void startBrowser(final Activity activity, Uri uri) {
        startBrowser(activity, uri, new CustomTabActivityHelper.CustomTabFallback() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                startExternalBrowser(activity, uri);
            }
        });
    }

    public static void startBrowser(final Activity activity, Uri uri, CustomTabActivityHelper.CustomTabFallback customTabFallback) {

        // Only http and https can be shown in a custom tab; any other scheme is handed straight to
        // whichever app handles it, and customTabFallback is not used.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {

            startExternalBrowser(activity, uri);
        }

        else {

            // Toolbar colours come from the action bar and menu tint resources; entering slides in
            // from the right, and leaving reverses with the platform slide animations.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setToolbarColor(ContextCompat.getColor(activity, R.color.actionbar_bg))
                    .setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.menu_tint))
                    .setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left)
                    .setExitAnimations(activity, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right)
                    .setShowTitle(true)
                    .build();

            // The helper chooses between the tab and customTabFallback, which receives the
            // activity and URI when it is used.
            CustomTabActivityHelper.openCustomTab(activity, customTabsIntent, uri, customTabFallback);
        }
    }


    /**
     * NO_HISTORY keeps the viewer out of the back stack once the user leaves it,
     * CLEAR_WHEN_TASK_RESET removes it when the task is reset, and NEW_TASK allows a plain context
     * to start it.
     */
    public static void startExternalBrowser(Context fromContext, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivitySafely(fromContext, intent);
    }

    /**
     * Opens the slideshow at the given URI with the host id and starting index as extras; a null
     * host id is passed through unchanged.
     */
    private static void startSlideShow(Context fromContext,
                                       String slideshowUri, String hostId, int startPos) {
        Intent slideShowIntent = new Intent(fromContext,
                SlideShowActivity.class);
        slideShowIntent.setData(Uri.parse(slideshowUri));
        slideShowIntent.putExtra("extra.hostid", hostId);
        slideShowIntent.putExtra("extra.startPos", startPos);
        startActivitySafely(fromContext, slideShowIntent);
    }

    /**
     * Overload without a host id, so the extra is sent as null.
     */
    public static void startSlideShow(Context fromContext,
                                      String slideshowUri, int startPos) {
        startSlideShow(fromContext, slideshowUri, null, startPos);
    }

    /**
     * Overload that starts at the first slide, index 0.
     */
    public static void startSlideShow(Context fromContext,
                                      String slideshowUri, String hostId) {
        startSlideShow(fromContext, slideshowUri, hostId, 0 /* start pos */);
    }

    /**
     * The host id key here is "hostid", without the "extra." prefix used by the slideshow extras.
     */
    public static void startImageActivity(Context fromContext,
                                          String hostId, String imageUri) {
        Intent imageIntent = new Intent(fromContext, ImageActivity.class);
        imageIntent.setData(Uri.parse(imageUri));
        imageIntent.putExtra("hostid", hostId);
        startActivitySafely(fromContext, imageIntent);
    }


    /**
     * Sends plain text with a subject to whichever app the system resolves for ACTION_SEND;
     * NEW_TASK lets this run from a non-activity context.
     */
    public static void showSystemShareDialog(Context context, String subject, String contentToShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, contentToShare);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("text/plain");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(context, sendIntent);
    }

    /**
     * Turns a URI whose fragment holds semicolon-separated key=value pairs into a view intent:
     * fragment package=a.b;scheme=myapp sets the package to a.b and rewrites the data URI's scheme
     * to myapp. Pairs without '=' or with other keys are ignored, and a value may contain '='
     * because only the first one splits. The fragment itself stays on the rebuilt data URI.
     */
    private static Intent parseIntentFromIntentUri(Uri uri) {
        String fragment = uri.getFragment();
        String params[] = fragment.split(";");
        Uri.Builder uriBuilder = uri.buildUpon();
        Intent i = new Intent(Intent.ACTION_VIEW, uri);

        for (String param : params) {
            String keyVal[] = param.split("=", 2);
            if (keyVal.length == 2) {
                if ("package".equals(keyVal[0])) {
                    i.setPackage(keyVal[1]);

                } else if ("scheme".equals(keyVal[0])) {
                    uriBuilder.scheme(keyVal[1]);
                } else if ("action".equals(keyVal[0])) {
                    i.setAction(keyVal[1]);
                } else if ("category".equals(keyVal[0])) {
                    i.addCategory(keyVal[1]);
                }
            }
        }
        // Data is reset after the loop so that a scheme override takes effect; the intent was
        // first created with the original URI.
        i.setData(uriBuilder.build());
        return i;
    }

    /**
     * Tries the parsed intent, then a market: link for its package, then the web store page,
     * reporting the first failure as a nonfatal. Without a package there is nothing to look up, so
     * only a warning is logged.
     */
    public static void launchIntentOrStore(Context context, Uri intentUri) {
        Intent intent = parseIntentFromIntentUri(intentUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Launched directly so that ActivityNotFoundException reaches the store fallbacks below.
            context.startActivity(intent);
        } catch (ActivityNotFoundException notFound) {
            D.I().getCrashManager().reportNonfatal(notFound, "launchIntent");
            if (intent.getPackage() == null) {
                NBCLog.w("ActivityStart", "No package name found in " + intentUri);
            } else {
                try {
                    Intent launchMarket = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + intent.getPackage()));
                    context.startActivity(launchMarket);

                } catch (ActivityNotFoundException e) {
                    // When isAmazonFlavor() is true the web store page is not tried and the user
                    // only sees the no-app toast.
                    if (!D.I().getApplication().isAmazonFlavor()) {
                        Intent i = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + intent.getPackage()));
                        startActivitySafely(context, i);
                    }
                    else {
                        Toast.makeText(context, R.string.no_app_found,Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * Starts a view intent only when the package manager lists at least one activity for it; with
     * none, the call does nothing and shows no toast.
     */
    public static void launchExternal(Context context, Uri intentUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            startActivitySafely(context, intent);
        }
    }


    /**
     * Central launch path: a missing handler shows the no_app_found toast and is reported as a
     * nonfatal instead of propagating to the caller.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_SHORT)
                    .show();
            D.I().getCrashManager()
                    .reportNonfatal(e, "ActivityStarter:startActivitySafely");
        }
    }

    /**
     * Passes the setting type as its enum ordinal under "settingType", so reordering the enum
     * constants changes which setting a stored ordinal means. A one-entry bundle is created if
     * none was given, the caller's bundle is modified in place, and a null type passes the extras
     * through unchanged.
     */
    private static void startSettings(Context context, SettingsActivity.SettingType type, Bundle extras) {
        Bundle safeBundle = extras;
        if (type != null) {
            if (safeBundle == null) {
                safeBundle = new Bundle(1);
            }
            safeBundle.putInt("settingType", type.ordinal());
        }
        startActivitySafely(context, getNewActivityIntent(context, SettingsActivity.class, safeBundle));
    }

    public static void startNotificationSettings(Context context) {
        startNotificationSettings(context, null);
    }


    private static void startNotificationSettings(Context context, String targetSetting) {
        startNotificationSettings(context, targetSetting, false);
    }

    /**
     * With a target, the settings screen receives its key and whether to enable it. Asking to
     * enable a target first turns user notifications on if they are off and records that under
     * notificationsWereEnabled. With a null target no bundle is built and the flag is ignored.
     */
    public static void startNotificationSettings(Context context, String targetSetting, boolean enableTargetSetting) {
        Bundle args = null;
        if (targetSetting != null) {
            args = new Bundle();
            args.putString("targetItem", targetSetting);
            args.putBoolean("enableTarget", enableTargetSetting);
            if (enableTargetSetting) {
                // if we are going to enable something we better enable global notifications
                if (!UAirship.shared().getPushManager().getUserNotificationsEnabled()) {
                    PushUtilsKt.setUserNotificationsEnabledWithTracking(
                            UAirship.shared().getPushManager(),
                            true
                    );
                    args.putBoolean("notificationsWereEnabled", true);
                }
            }
        }
        startSettings(context, SettingsActivity.SettingType.NOTIFICATION_SETTINGS, args);
    }


}
