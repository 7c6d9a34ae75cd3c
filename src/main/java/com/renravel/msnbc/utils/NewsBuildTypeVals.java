/*
 * Returns fixed YouTube and Twitter key strings to the mobile UI layer; only getYouTubeK is marked
 * as an override of MobileBuildTypeVals.
 */
package com.renravel.msnbc.utils;

import com.brarelia.newsappui.utils.MobileBuildTypeVals;

public class NewsBuildTypeVals implements MobileBuildTypeVals {
    @Override
    public String getYouTubeK() { return "YOUTUBE_API_KEY_PLACEHOLDER"; }

    public String getTwitterK() { return "TWITTER_CONSUMER_KEY_PLACEHOLDER"; }

    public String getTwitterS() { return "TWITTER_CONSUMER_SECRET_PLACEHOLDER"; }
}
