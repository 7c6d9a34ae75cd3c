/*
 * Supplies the Fabric kits for the app: Crashlytics, Twitter core and Tweet UI. The Twitter kit is
 * configured with the key and secret read from the build type values passed to the constructor.
 */
package com.renravel.msnbc.application

import android.app.Application

import com.crashlytics.android.Crashlytics
import com.brarelia.newsappui.application.MobileFabricManager
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.tweetui.TweetUi
import com.renravel.msnbc.utils.NewsBuildTypeVals

import io.fabric.sdk.android.Kit

class NewsMobileFabricManager(app: Application, buildTypeVals: NewsBuildTypeVals): MobileFabricManager(app){
    /**
     * Kits are built once per manager, so every read returns this same array.
     */
    override val fabricKits: Array<Kit<*>> = arrayOf(
            Crashlytics(),
            TwitterCore(TwitterAuthConfig(buildTypeVals.twitterK, buildTypeVals.twitterS)),
            TweetUi())
}
