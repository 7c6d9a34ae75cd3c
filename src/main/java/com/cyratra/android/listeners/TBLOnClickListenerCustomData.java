/*
 * Click callback that receives every click attribute bundled in one TBClickData value instead of
 * as separate parameters. The nested class is a plain holder: the constructor stores the five
 * values and the getters hand them back unchanged. With no setters, a TBClickData never changes
 * after creation.
 */
package com.cyratra.android.listeners;

/**
 * Interface that creates a listener that handles unit clicks, and can pass back custom data.
 *
 */
public interface TBLOnClickListenerCustomData {

    /**
     * Callback for item click.
     *
     * @param tbClickData the {@link TBClickData} object that contains data about the click
     * @return Boolean indication to the SDK whether to open item URL or not. Returning false cancels
     * the default behavior of the sdk.
     */
    boolean onItemClick(final TBClickData tbClickData);

    /**
     * Used to hold data that was passed to the click listener upon user interaction.
     */
    class TBClickData {
        /**
         * These fields are set only in the constructor, and any of the strings may be null because
         * nothing here checks them.
         */
        private String mPlacementName;
        private String mItemId;
        private String mClickUrl;
        /**
         * Tells organic items from sponsored ones; it is read through isOrganic().
         */
        private boolean mIsOrganic;
        private String mCustomData;

        /**
         * Arguments are stored as given, in the same order that the other listeners' onItemClick
         * methods take them.
         */
        public TBClickData(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
            mPlacementName = placementName;
            mItemId = itemId;
            mClickUrl = clickUrl;
            mIsOrganic = isOrganic;
            mCustomData = customData;
        }

        /**
         * @return the name of the placement
         */
        public String getPlacementName() {
            return mPlacementName;
        }

        /**
         * @return The id of the content item.
         */
        public String getItemId() {
            return mItemId;
        }

        /**
         * @return The item url.
         */
        public String getClickUrl() {
            return mClickUrl;
        }

        /**
         * Indication if item is organic or sponsored.
         * @return boolean indicates if it's org or spon.
         */
        public boolean isOrganic() {
            return mIsOrganic;
        }

        /**
         * Optional data given by user when unit interface was configured
         * @return the custom data given when the unit interface was configured.
         */
        public String getCustomData() {
            return mCustomData;
        }

    }
}
