/*
 * Answers the shared code's ApplicationVals questions for the TV build with constants: the
 * platform and flavor, the names that analytics and Comscore report, and the database, search
 * authority and feed service class to use. No getter reads any state, so the order of calls does
 * not matter.
 */
package com.brarelia.tv.app

import android.app.Service
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.utils.AppPlatformIdentity
import com.brarelia.newsappcommon.utils.ApplicationVals

/**
 * The TV app's values: an OTT platform that loads feeds with the common FeedsService, without
 * push.
 */
class TVAppVals : ApplicationVals {
    override fun getPlatform() = ApplicationVals.Platform.OTT
    override fun getAppIdentity() = "brarelia"
    override fun getFullappname() = "News for Android TV"
    override fun getVersionName() = "1.0"
    override fun getBuildFlavor() = "androidtv"
    override fun getSearchProviderAuthority() = "com.brarelia.tv.providers.titlesearch"
    override fun getFeedsServiceClass(): Class<out Service> = FeedsService::class.java
    override fun getNewsItemsDatabaseName() = "NewsTV.db"
    override fun getDefaultTopPriorityFeedId() = "cover"
    override fun getAnalyticsAppName() = "News TV"
    override fun getAnalyticsPagePlatform() = "OTT"
    override fun getAnalyticsPlatform() = "Android TV"
    override fun getComscoreAppName() = "News for Android TV"
    override fun getComscoreC2() = "COMSCORE_C2_PLACEHOLDER"
    override fun getComscoreEntityName() = "brarelia"
    override fun getComscorePlatformName() = ""
    override fun getComscorePublisher() = "COMSCORE_PUBLISHER_SECRET_PLACEHOLDER"
    /**
     * A new empty HashMap is made on each call, so a caller that fills it changes no later result.
     */
    override fun getDefaultUAMappings(): Map<String, String> = HashMap()
    override fun usesUrbanAirshipPush() = false
    override fun getVideoAssetType() = "android_hls"
    override fun getModelDataChangeMessage() = "NEWS DATA CHANGE"
    /**
     * Taken from the shared AppPlatformIdentity enum rather than written out, so it follows that
     * enum's ANDROID name.
     */
    override fun getAppPlatformIdentity(): String = AppPlatformIdentity.ANDROID.stringName
}
