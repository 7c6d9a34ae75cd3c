/*
 * Holds the home page configuration: a page URL, section names and a drawable id used as the
 * fallback thumbnail of swapped items. Only the nested builder can create it, because the
 * constructor is private. The builder stores the URL in normalised form and accepts an optional
 * fallback image. build() then checks that a URL and at least one section name exist, and returns
 * null otherwise.
 */
package com.cyratra.android.homepage;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.utils.TBLLogger;

/**
 * SDK internal/private configurations model class
 * Supposed to be built by {@link TBLHomePageSettingsBuilder} class
 */
public class TBLHomePageSettings {

    private final String mPageUrl;
    private final String[] mSectionNames;
    /**
     * Stays 0 when the builder never received a nonzero image id.
     */
    private int mSwappedThumbnailFallbackImage;

    private TBLHomePageSettings(String url, int swappedThumbnailFallbackImage, String[] sectionNames) {
        mPageUrl = url;
        mSwappedThumbnailFallbackImage = swappedThumbnailFallbackImage;
        mSectionNames = sectionNames;
    }

    @NonNull
    public String getSourceType() {
        // Every instance returns the same constant, whatever the builder was given.
        return "home";
    }

    @NonNull
    public String getPageUrl() {
        return mPageUrl;
    }

    @DrawableRes
    public int getSwappedThumbnailFallbackImage() {
        return mSwappedThumbnailFallbackImage;
    }

    @NonNull
    public String[] getSectionNames() {
        return mSectionNames;
    }

    public static class TBLHomePageSettingsBuilder {
        private static final String TAG = TBLHomePageSettingsBuilder.class.getSimpleName();

        private String mPageUrl;
        private String[] mSectionNames;
        /**
         * 0 means no fallback image was set, because setSwappedThumbnailFallbackImage never writes
         * 0 here.
         */
        private int mSwappedThumbnailFallbackImage = 0;

        public TBLHomePageSettingsBuilder(@NonNull String url, @NonNull String... sectionNames) {
            // TextUtils.isEmpty is true for null as well as an empty string, so a null URL is
            // stored as "" and later makes build() return null.
            mPageUrl = (TextUtils.isEmpty(url)) ? "" : url;

            // The varargs array is kept as passed; calling with no section names gives a
            // zero-length array, which fails validation.
            mSectionNames = sectionNames;
        }

        /**
         * Sets the image used as fallback thumbnail of swapped items. A value of 0 is ignored.
         * @param imageId The ID of the image that will be used as a "fallback thumbnail".
         * @return the Builder
         */
        @NonNull
        public TBLHomePageSettingsBuilder setSwappedThumbnailFallbackImage(@DrawableRes int imageId) {

            // Both API-level branches apply the same rule: a nonzero id replaces the stored one,
            // while 0 keeps whatever was set before.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (imageId != 0) {
                    mSwappedThumbnailFallbackImage = imageId;
                }
            } else {
                if (imageId != 0) {
                    mSwappedThumbnailFallbackImage = imageId;
                }
            }

            return this;
        }

        @Nullable
        public TBLHomePageSettings build() {
            // Returns null rather than throwing, so callers must null-check the result.
            if (!areHomePageSettingsValid()) {
                TBLLogger.d(TAG, "Not all required home page settings were set");
                return null;
            }
            return new TBLHomePageSettings(mPageUrl, mSwappedThumbnailFallbackImage, mSectionNames);
        }

        /**
         * Validates the parameters sent to the builder are valid
         *
         * @return true if all parameters are valid, false otherwise
         */
        private boolean areHomePageSettingsValid() {
            return !TextUtils.isEmpty(mPageUrl) && mSectionNames != null && mSectionNames.length > 0;
        }
    }
}
