/*
 * Reads a file from the app's assets into a String. It returns an empty string when the file
 * cannot be opened or read, or when its content is empty.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class TBLAssetUtil {

    private static final String TAG = TBLAssetUtil.class.getSimpleName();

    public static String getHtmlTemplateFileContent(final Context context, final String fileName) {
        try {
            final InputStream is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call. The bytes are
            // decoded with the platform default charset.
            final byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            final String html_template_content = new String(buffer);
            // An empty result is returned as "", the same value as the error path, so callers
            // cannot tell an empty file from a missing one.
            if (TextUtils.isEmpty(html_template_content)) {
                return "";
            }

            return html_template_content;
        } catch (IOException e) {
            TBLLogger.e(TAG, "getHtmlTemplateFileContent :: error opening template file " + e.toString());
            return "";
        }
    }
}
