package com.brarelia.newsappui.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.views.ShareableItem;

/**
 * Sharing helpers: the share intents, the sharing app's name, the saved toast, and the event that
 * asks the activity to show the share popup.
 */
public final class ShareUtils {

    public static class ShareNewsItemEvent {
        public final ShareableItem shareableNewsItem;

        public ShareNewsItemEvent(ShareableItem shareableNewsItem) {
            this.shareableNewsItem = shareableNewsItem;
        }
    }

    /** A plain-text send intent; empty subject or text are left out. */
    public static Intent getShareIntent(String subject, String shareText) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(shareText)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }
        return shareIntent;
    }

    public static Intent getShareIntent(String subject, String shareText, ResolveInfo resolveInfo) {
        final ActivityInfo activity = resolveInfo.activityInfo;
        return getShareIntent(subject, shareText, new ComponentName(activity.applicationInfo.packageName, activity.name));
    }

    /** The send intent aimed at one activity, in a new task so it can start from any context. */
    public static Intent getShareIntent(String subject, String shareText, ComponentName component) {
        final Intent intent = getShareIntent(subject, shareText);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(component);
        return intent;
    }

    /** The app's label, or "(unknown)" when the package is not installed. */
    public static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : "(unknown)";
    }

    public static void showSavedToast(boolean saved, Context context) {
        Toast.makeText(context, saved ? R.string.saved : R.string.removed, Toast.LENGTH_SHORT).show();
    }
}
