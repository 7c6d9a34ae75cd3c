package com.brarelia.newsappcommon.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brarelia.newsappcommon.injection.D;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NBCDateUtils {

    private static final long RELATIVE_24_HOUR_THRESHOLD = 604800000; // 7 days long

    /**
     * Time since the last update as a relative span at minute resolution, e.g. "5 minutes ago".
     */
    public static String getLastUpdatedString(long lastUpdate) {
        return DateUtils.getRelativeTimeSpanString(lastUpdate, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Format article date depending on current date and transitionResolution
     * @param context
     * @param time time in milliseconds
     * @param minResolution
     * @param transitionResolution clamped between one day and seven days
     * @param flags
     * @param capitalize whether the first letter of the result should be upper case
     * @return formated article date String
     */
    public static CharSequence getRelativeDateString(Context context,
                                      long time,
                                      long minResolution,
                                      long transitionResolution,
                                      int flags, boolean capitalize) {
        long now = System.currentTimeMillis();

        // Calculate difference
        long dt = Math.abs(now - time);

        // Clamps to between one and seven days, e.g. 3 hours becomes 24 hours and 10 days becomes
        // 7 days.
        if(transitionResolution > RELATIVE_24_HOUR_THRESHOLD) {
            transitionResolution = RELATIVE_24_HOUR_THRESHOLD;
        }else if(transitionResolution < DateUtils.DAY_IN_MILLIS) {
            transitionResolution = DateUtils.DAY_IN_MILLIS;
        }

        CharSequence relDate;

        // Inside the window, shows a span like "5 minutes ago" at minResolution; beyond it, shows
        // a date. The distance is absolute, so future times use the same window.
        if(dt < transitionResolution) {
            relDate = DateUtils.getRelativeTimeSpanString(time, now, minResolution, flags);
        }else {
            relDate = DateUtils.getRelativeTimeSpanString(context, time, false);
        }

        if (capitalize) {
            relDate = capitalizeFirst(relDate);
        }

        return relDate;
    }

    /**
     * Age of a published time relative to now, e.g. "5 minutes ago"; null when there is no time.
     */
    public static String getDiffFromNow(Long published) {
        if (published == null) {
            return null;
        }
        return DateUtils.getRelativeTimeSpanString(published, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Null or empty input gives an empty or unchanged value rather than throwing; only the first
     * character changes, so spans are kept on the rest.
     */
    private static CharSequence capitalizeFirst(CharSequence str) {
        if (TextUtils.isEmpty(str)) {
            return str != null ? str : "";
        }
        char firstLetter = str.charAt(0);
        if (!Character.isUpperCase(firstLetter)) {
            return TextUtils.concat(String.valueOf(Character.toUpperCase(firstLetter)),
                    str.subSequence(1, str.length()));
        }
        return str;
    }

    /**
     * Parses "HH:mm:ss" to milliseconds, e.g. "01:02:03" gives 3723000. Subtracting the parsed
     * "00:00:00" removes the time zone offset. Any parse error yields 0.
     */
    public static int getMillisecondsFromDuration(String duration) {
        int millis = 0;
        try {
            // use Locale.US to make HH:mm:ss parse numbers according to US conventions, not local conventions
            DateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
            Date referenceDate = formatter.parse("00:00:00");
            Date readDate = formatter.parse(duration);
            millis = (int)(readDate.getTime()-referenceDate.getTime());
        } catch (Exception e) {
            D.I().getCrashManager().reportNonfatal(e, "getMillisecondsFromDuration");
            e.printStackTrace();
        }

        return millis;
    }
}
