// Stand-in for ExoMedia 2.x (not served by Maven Central; 5.x lacks this API): only what the app calls.
package com.devbrackets.android.exomedia.util;

public final class MediaUtil {
    private MediaUtil() {
    }

    public enum MediaType {
        HLS("application/x-mpegURL"),
        MP4("video/mp4");

        private final String mimeType;

        MediaType(String mimeType) { this.mimeType = mimeType; }

        public String getMimeType() { return mimeType; }
    }
}
