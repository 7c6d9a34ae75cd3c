/*
 * The main program's Application: sets AppModule.application, starts Koin with the project's
 * modules, hands the recommendation widgets their publisher, then the feature flags (local overrides over the remote flag service), mParticle (with the
 * Branch attribution listener), analytics and push. Activities count
 * themselves in runningActivities (BaseActivity) to tell foreground from background.
 */
package com.cylara.application

import android.app.Application
import com.cylara.R
import com.cylara.config.BuildTypeValues
import com.cylara.config.FlavorValues
import com.cylara.di.koinModules
import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.remoteFeatureManager.LaunchDarklyFeatureManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.subscriptions.SubscriptionManager
import com.cyratra.android.TBLPublisherInfo
import com.cyratra.android.Taboola
import com.mparticle.MParticle
import com.mparticle.MParticleOptions
import com.urbanairship.Autopilot
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

open class NBCApplication : Application() {

    /**
     * Number of started activities; 0 means the app is in the background.
     */
    var runningActivities = 0

    fun isInBackground() = runningActivities < 1

    /**
     * True for the build sold in the Amazon app store (store links); this is the Play build.
     */
    val isAmazonFlavor: Boolean = FlavorValues.isAmazonFlavor

    override fun onCreate() {
        super.onCreate()
        AppModule.application = this

        // A test runner creates an Application per test in one process; the graph follows the newest.
        stopKoin()
        startKoin {
            androidContext(this@NBCApplication)
            modules(koinModules)
        }

        // the story screen's recommendation widgets (NBCWebFragment: Taboola.getWebPage()) need the publisher
        Taboola.init(TBLPublisherInfo(getString(R.string.taboola_publisher)))

        // the store billing connection: plans and purchases are queried once connected
        SubscriptionManager.connect()

        ConfigManager.init(
            ConfigManager.overridePreferences(this),
            Features.remoteFeaturesList,
            LaunchDarklyFeatureManager(this, BuildTypeValues.ldMobileKey, AppModule.userIdUtils.userId, versionName(), 0)
        )

        // mParticle: the analytics components send to it, and its attribution results reach the Branch listener
        MParticle.start(MParticleOptions.builder(this)
            .credentials(BuildTypeValues.mParticleKey, BuildTypeValues.mParticleSecret)
            .attributionListener(AppModule.branch)
            .build())

        // the analytics components (pages and media events are tracked from the first screen on)
        AppModule.eventTracker.initialize()

        // push: NBCAutopilot allows no early take-off, so the application takes off here
        Autopilot.automaticTakeOff(this)
    }

    private fun versionName(): String =
        packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
}
