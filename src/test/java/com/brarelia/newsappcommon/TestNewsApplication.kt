/*
 * Supplies the Application and module for the tests configured with TestNewsApplication.
 * TestNewsApplication hands out a TestAppModule, which swaps in fixed app values, a caption styler
 * that does nothing, and an HTTP client whose DNS sends every name to loopback. TestAppVals holds
 * the values that the feed-sync and push tests depend on.
 */
package com.brarelia.newsappcommon

import android.widget.TextView
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.injection.AppModule
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.video.captions.CaptionStyler
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.net.InetAddress

/** The apps' base Application with a module of test values (the apps' own modules live in their parts). */
class TestNewsApplication : NBCApplication() {
    /**
     * Lazy, so the module is built on the first getAppModule call rather than while the
     * Application is being constructed.
     */
    private val module by lazy { TestAppModule(this) }

    override fun getAppModule(): AppModule = module

    override fun isAmazonFlavor() = false
}

class TestAppModule(app: NBCApplication) : AppModule(app) {
    override val appVals: ApplicationVals = TestAppVals()

    override val captionStyler = object : CaptionStyler {
        override val backgroundColor = 0
        override fun setupCaptionStyle(view: TextView) {}
    }

    /** Every host resolves to this machine, so only the stand-in server is reached. */
    override val managedEtagsHttpClient: OkHttpClient by lazy {
        // newBuilder keeps the base client's settings and replaces only its DNS resolver.
        super.managedEtagsHttpClient.newBuilder().dns(object : Dns {
            override fun lookup(hostname: String) = listOf(InetAddress.getLoopbackAddress())
        }).build()
    }
}

class TestAppVals : ApplicationVals {
    override fun getPlatform() = ApplicationVals.Platform.MOBILE
    override fun getAppIdentity() = "news"
    override fun getFullappname() = "News"
    override fun getVersionName() = "1.0"
    override fun getBuildFlavor() = "test"
    override fun getSearchProviderAuthority() = "news.search"
    override fun getFeedsServiceClass() = FeedsService::class.java
    override fun getNewsItemsDatabaseName() = "News.db"
    /**
     * FeedsServiceTest expects a background sync to fetch this feed.
     */
    override fun getDefaultTopPriorityFeedId() = "top"
    override fun getAnalyticsAppName() = "news"
    override fun getAnalyticsPagePlatform() = "android"
    override fun getAnalyticsPlatform() = "android"
    override fun getComscoreAppName() = "news"
    override fun getComscoreC2() = "0"
    override fun getComscoreEntityName() = "news"
    override fun getComscorePlatformName() = "android"
    override fun getComscorePublisher() = "news"
    /**
     * NBCAutopilotTest reads firstRun as the first-run flag and expects breaking as the tag set on
     * the first take-off.
     */
    override fun getDefaultUAMappings() = mapOf("isFirstRunPrefKey" to "firstRun", "firstRunSubscriptionTag" to "breaking")
    override fun usesUrbanAirshipPush() = false
    override fun getVideoAssetType() = "mp4"
    override fun getModelDataChangeMessage() = "updated"
    override fun getAppPlatformIdentity() = "android"
}
