/*
 * Holds the player SDK's client settings and turns them into the addon factory setup. A caller
 * builds a Configuration, assigns applicationData, and then calls toAddonFactoryConfiguration.
 * That call combines three parts: an AdvertisingConfiguration from getAdvertisingConfiguration,
 * app parameters taken from clientInformation and clientName, and the addon list after each
 * analytics addon has its auto-play trailer flag set from disableAnalyticsForAutoPlayTrailers.
 * When no advertising strategy provider is supplied, a default one picks client-side or
 * server-side ads for each playback type, reading ssaiConfigurationProvider at the moment it is
 * asked. Equality and hashing are written by hand, and both read applicationData.
 */
package com.sky.core.player.sdk.data

import android.content.Context
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.AnalyticsAddonConfiguration
import com.sky.core.player.addon.common.ads.AdvertisingStrategy
import com.sky.core.player.addon.common.ads.SSAIConfiguration
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.AdvertisingStrategyProvider
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyConfiguration
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryConfiguration
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayConfiguration
import com.sky.core.player.sdk.addon.freewheel.FreewheelConfiguration
import com.sky.core.player.sdk.common.DrmSecurityLevelMode
import com.sky.core.player.sdk.playerController.PlayerControllerManager
import java.util.EnumMap
import kotlin.properties.Delegates
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import okhttp3.OkHttpClient

/**
 * Defaults worked through: the buffering limit of 1 minute becomes 60000 ms, and the analytics
 * sampling interval of 20 seconds becomes 20000 ms. Several properties are var, so they can change
 * after construction, and equals and hashCode reflect whatever values they hold when called.
 */
data class Configuration(
    val clientInformation: ClientInformation,
    val drmSecurityLevelMode: DrmSecurityLevelMode = DrmSecurityLevelMode.INTERNAL_ALLOWLIST,
    val deviceCapabilities: String? = null,
    var clientName: String = "android-cvsdk",
    var bufferingLimitInMilliseconds: Long = 1.minutes.inWholeMilliseconds,
    var okHttpClient: OkHttpClient? = null,
    @Suppress("UNUSED")
    val networkMonitorProvider: ((Context) -> NetworkMonitor?)? = null,
    private val eventBoundaryConfiguration: EventBoundaryConfiguration? = null,
    private val freewheelConfiguration: FreewheelConfiguration? = null,
    var vacConfiguration: VacConfiguration? = null,
    var ssaiConfigurationProvider: SSAIConfigurationProvider? = null,
    @Suppress("UNUSED")
    val adBreakPolicyConfiguration: AdBreakPolicyConfiguration? = null,
    @Suppress("UNUSED")
    val remoteConfigSettings: RemoteConfigSettings? = null,
    private val advertisingStrategyProvider: AdvertisingStrategyProvider? = null,
    var playerControllerManagerConfig: PlayerControllerManager.Config? = null,
    val loggingConfiguration: LoggingConfiguration = LoggingConfiguration(
        defaultLogLevel = LogLevel.VERBOSE
    ),
    val analyticsEventsSamplingMilliseconds: Long = DEFAULT_ANALYTICS_SAMPLING_INTERVAL.inWholeMilliseconds,
    var displayAddonsConfiguration: DisplayAddonsConfiguration = DisplayAddonsConfiguration(
        externalDisplayConfiguration = ExternalDisplayConfiguration(
            isEnabled = true
        ),
        isInlineSubtitlesEnabled = true
    ),
    val drmCapabilityVideoCaps: List<VideoCapability> = emptyList(),
    var addonConfigurations: List<AddonConfiguration> = emptyList(),
    private val disableAnalyticsForAutoPlayTrailers: EnumMap<AddonName, Boolean> = EnumMap(AddonName::class.java)
) {
    // Delegates.notNull starts with no value, so reading this before it is assigned throws
    // IllegalStateException. Because equals and hashCode both read it, it must be set before an
    // instance is compared or hashed.
    var applicationData: ApplicationData by Delegates.notNull()

    /**
     * get the ssai configuration for the playback type
     * @param ssaiConfigurationProvider to retrieve the configuration for the playback
     * @param playbackType to get the configuration for
     * @return the advertising strategy based on the playback type
     */
    @Suppress("MaxLineLengths")
    private fun getSSAIConfigurationForType(
        ssaiConfigurationProvider: SSAIConfigurationProvider,
        playbackType: CommonPlaybackType
    ): AdvertisingStrategy {
        // Only a ManualMediaTailor configuration for the given type yields ManualSSAI; any other
        // result from the provider falls through to AutomaticSSAI.
        return when (ssaiConfigurationProvider.configurationForType(playbackType)) {
            is SSAIConfiguration.MediaTailor.ManualMediaTailor -> {
                AdvertisingStrategy.ManualSSAI
            }

            else ->
                AdvertisingStrategy.AutomaticSSAI
        }
    }

    // Returns a new list that keeps the original order but holds the same configuration objects,
    // each changed in place by apply. Entries that are not analytics configurations pass through
    // untouched.
    private fun updateAnalyticsAddonsConfiguration(
        addonConfigurations: List<AddonConfiguration>,
        disableAnalyticsForAutoPlayTrailers:
        EnumMap<AddonName, Boolean>
    ): List<AddonConfiguration> = buildList {
        addonConfigurations.forEach { addonConfiguration ->
            add(
                addonConfiguration.apply {
                    if (this is AnalyticsAddonConfiguration) {
                        // A name missing from the map reads as null, and null == true is false.
                        // For example, with the map {A → true}, an analytics addon named A is
                        // disabled for auto-play trailers, while one named B is explicitly set to
                        // not disabled.
                        setDisabledForAutoPlayTrailers(disableAnalyticsForAutoPlayTrailers[addonName] == true)
                    }
                }
            )
        }
    }

    // When advertisingStrategyProvider is null, the default provider below is used. vastUrl is
    // null whenever vacConfiguration is unset, and the remaining fields are passed through exactly
    // as stored.
    internal fun getAdvertisingConfiguration(
        preferredMediaType: String
    ): AdvertisingConfiguration = AdvertisingConfiguration(
        vastUrl = vacConfiguration?.baseUrl,
        preferredMediaType = preferredMediaType,
        advertisingStrategyProvider = advertisingStrategyProvider
            ?: defaultAdvertisingStrategyProvider,
        freewheelConfiguration = freewheelConfiguration,
        ssaiConfigurationProvider = ssaiConfigurationProvider,
        adBreakPolicyConfiguration = adBreakPolicyConfiguration
    )

    /**
     * Builds the default [AdvertisingStrategyProvider] to provide ad support for different playback types.
     * @return [AdvertisingStrategyProvider] implementation to be used in the configuration
     */
    internal val defaultAdvertisingStrategyProvider: AdvertisingStrategyProvider
        get() = object : AdvertisingStrategyProvider {
            // Decision table by playback type. The outcome depends only on the type and on whether
            // ssaiConfigurationProvider is set when this method runs, because the getter builds a
            // fresh object on each access and that object reads the var property late.
            override fun strategyForType(playbackType: CommonPlaybackType): AdvertisingStrategy =
                when (playbackType) {
                    // For live kinds, an available provider's configuration for that exact type
                    // chooses between manual and automatic SSAI; with no provider, ads are
                    // client-side (AutomaticCSAI).
                    CommonPlaybackType.LiveStb, CommonPlaybackType.Linear, CommonPlaybackType.SingleLiveEvent -> {
                        // The property is a var, so it cannot be smart-cast after the null check
                        // and is read again with !!.
                        if (ssaiConfigurationProvider != null) {
                            getSSAIConfigurationForType(
                                ssaiConfigurationProvider = ssaiConfigurationProvider!!,
                                playbackType
                            )
                        } else {
                            AdvertisingStrategy.AutomaticCSAI
                        }
                    }

                    // Downloads get AutomaticCSAI whether or not an SSAI provider is set.
                    CommonPlaybackType.Download -> {
                        AdvertisingStrategy.AutomaticCSAI
                    }

                    // On-demand kinds get ManualSSAI whenever any provider is set, without asking
                    // the provider for this type's configuration; with no provider they get
                    // AutomaticCSAI.
                    CommonPlaybackType.Vod, CommonPlaybackType.VodStb, CommonPlaybackType.Preview,
                    CommonPlaybackType.Clip, CommonPlaybackType.FullEventReplay -> {
                        if (ssaiConfigurationProvider != null) {
                            AdvertisingStrategy.ManualSSAI
                        } else {
                            AdvertisingStrategy.AutomaticCSAI
                        }
                    }
                }
        }

    // Each call re-applies the trailer flags to the shared addon configuration objects, so the
    // flags always end up matching the current map. preferredMediaType is forwarded unchanged into
    // the advertising configuration.
    internal fun toAddonFactoryConfiguration(
        isDebug: Boolean,
        preferredMediaType: String
    ): AddonFactoryConfiguration = AddonFactoryConfiguration(
        advertisingParams = getAdvertisingConfiguration(preferredMediaType),
        appParams = AppConfiguration(
            isDebugMode = isDebug,
            clientName = clientName,
            territory = clientInformation.territory,
            proposition = clientInformation.proposition.toCommon()
        ),
        displayAddonsConfiguration = displayAddonsConfiguration,
        eventBoundaryConfiguration = eventBoundaryConfiguration,
        customAddonConfigurations = updateAnalyticsAddonsConfiguration(
            addonConfigurations, disableAnalyticsForAutoPlayTrailers
        )
    )

    // Clients and providers are compared by identity; applicationData takes part in equality too.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Configuration) return false
        if (clientInformation != other.clientInformation) return false
        if (drmSecurityLevelMode != other.drmSecurityLevelMode) return false
        if (deviceCapabilities != other.deviceCapabilities) return false
        if (clientName != other.clientName) return false
        if (bufferingLimitInMilliseconds != other.bufferingLimitInMilliseconds) return false
        if (okHttpClient !== other.okHttpClient) return false
        if (networkMonitorProvider !== other.networkMonitorProvider) return false
        if (eventBoundaryConfiguration != other.eventBoundaryConfiguration) return false
        if (freewheelConfiguration != other.freewheelConfiguration) return false
        if (vacConfiguration != other.vacConfiguration) return false
        if (ssaiConfigurationProvider !== other.ssaiConfigurationProvider) return false
        if (adBreakPolicyConfiguration != other.adBreakPolicyConfiguration) return false
        if (remoteConfigSettings != other.remoteConfigSettings) return false
        if (advertisingStrategyProvider !== other.advertisingStrategyProvider) return false
        if (playerControllerManagerConfig !== other.playerControllerManagerConfig) return false
        if (loggingConfiguration != other.loggingConfiguration) return false
        if (analyticsEventsSamplingMilliseconds != other.analyticsEventsSamplingMilliseconds) return false
        if (displayAddonsConfiguration != other.displayAddonsConfiguration) return false
        // Reads the notNull delegate on both instances, so comparing against a Configuration whose
        // applicationData is unset throws rather than returning false.
        if (applicationData != other.applicationData) return false
        if (drmCapabilityVideoCaps != other.drmCapabilityVideoCaps) return false
        if (addonConfigurations != other.addonConfigurations) return false
        if (disableAnalyticsForAutoPlayTrailers != other.disableAnalyticsForAutoPlayTrailers) return false
        return true
    }

    // Combines the same fields as equals, in the same order, multiplying by 31 at each step and
    // using 0 for null. A field added to or removed from one method needs the same change in the
    // other, or equal instances could hash differently.
    override fun hashCode(): Int {
        var result = clientInformation.hashCode()
        result = 31 * result + drmSecurityLevelMode.hashCode()
        result = 31 * result + (deviceCapabilities?.hashCode() ?: 0)
        result = 31 * result + clientName.hashCode()
        result = 31 * result + bufferingLimitInMilliseconds.hashCode()
        result = 31 * result + (okHttpClient?.hashCode() ?: 0)
        result = 31 * result + (networkMonitorProvider?.hashCode() ?: 0)
        result = 31 * result + (eventBoundaryConfiguration?.hashCode() ?: 0)
        result = 31 * result + (freewheelConfiguration?.hashCode() ?: 0)
        result = 31 * result + (vacConfiguration?.hashCode() ?: 0)
        result = 31 * result + (ssaiConfigurationProvider?.hashCode() ?: 0)
        result = 31 * result + (adBreakPolicyConfiguration?.hashCode() ?: 0)
        result = 31 * result + (remoteConfigSettings?.hashCode() ?: 0)
        result = 31 * result + (advertisingStrategyProvider?.hashCode() ?: 0)
        result = 31 * result + (playerControllerManagerConfig?.hashCode() ?: 0)
        result = 31 * result + loggingConfiguration.hashCode()
        result = 31 * result + analyticsEventsSamplingMilliseconds.hashCode()
        result = 31 * result + displayAddonsConfiguration.hashCode()
        // Throws IllegalStateException if applicationData has not been assigned yet.
        result = 31 * result + applicationData.hashCode()
        result = 31 * result + drmCapabilityVideoCaps.hashCode()
        result = 31 * result + addonConfigurations.hashCode()
        result = 31 * result + disableAnalyticsForAutoPlayTrailers.hashCode()
        return result
    }

    internal companion object {
        /**
         * Supplies the constructor default for analyticsEventsSamplingMilliseconds, which is 20000
         * ms. The constant is private, so only this class can read it.
         */
        private val DEFAULT_ANALYTICS_SAMPLING_INTERVAL = 20.seconds
    }
}
