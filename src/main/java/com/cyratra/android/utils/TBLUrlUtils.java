/*
 * Rewrites the width and height values in an image URL's size parameter. That parameter is written
 * with URL-encoded commas as "%2Cw_" and "%2Ch_" in the path before the last slash.
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

public class TBLUrlUtils {
    private static final String TAG = TBLUrlUtils.class.getSimpleName();

    /**
     * Manipulates a URL to change the desired w_ and h_ parameters in the size quality parameter of the image url
     * If the URL doesn't have the size parameter set already, they will be appended.
     *
     * @param inputUrl The url we want to manipulate
     * @param height   The parameter for h_
     * @param width    The parameter for w_
     * @return The new URL or the original one if anything goes wrong.
     */
    public static String replaceImageSizeInUrl(String inputUrl, int height, int width) {
        if (TextUtils.isEmpty(inputUrl)) {
            return inputUrl;
        }

        int indexOfLastSlash = inputUrl.lastIndexOf("/");
        if (indexOfLastSlash == -1) { // No slash in URL
            return inputUrl;
        }
        // Only the part before the last slash is searched and edited; the file name after it is
        // rejoined unchanged.
        String firstPart = inputUrl.substring(0, indexOfLastSlash);
        String secondPart = inputUrl.substring(indexOfLastSlash + 1);
        boolean heightAdded = false;
        boolean widthAdded = false;

        if (!firstPart.contains("%2Ch_")) { // h_param wasn't there
            firstPart = firstPart + "%2Ch_" + height;
            heightAdded = true;
        }

        if (!firstPart.contains("%2Cw_")) {  // w_param wasn't there
            firstPart = firstPart + "%2Cw_" + width;
            widthAdded = true;
        }

        // replaceFirst swaps only the first match and the digits after it. With width 300 and
        // height 200, ".../x%2Cw_100%2Ch_50/a.jpg" becomes ".../x%2Cw_300%2Ch_200/a.jpg".
        if (!widthAdded) { // w param was already in the URL so replace its size with the size we want
            firstPart = firstPart.replaceFirst("%2Cw_\\d*", "%2Cw_" + width);
        }

        if (!heightAdded) { // h param was already in the URL so replace its size with the size we want
            firstPart = firstPart.replaceFirst("%2Ch_\\d*", "%2Ch_" + height);
        }

        // Puts back the slash that substring removed between the two parts.
        try {
            String formattedString = String.format("%s/%s", firstPart, secondPart);
            return formattedString;
        } catch (Exception e) {
            TBLLogger.e(TAG, "replaceImageSizeInUrl() : Unable to format final Url. Returning original image url: " + inputUrl);
            return inputUrl;
        }
    }
}
