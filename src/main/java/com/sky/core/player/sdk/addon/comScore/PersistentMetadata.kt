/*
 * Builds the persistent label set that ComScoreWrapper.initialise takes. The consent label is
 * always present. Only a refusal of consent sets it to "0" and fills the four device labels with
 * "none". build copies every non-null pair into a new map. When the builder is left untouched, or
 * consent is granted, the result holds only the consent label with its default value.
 */
package com.sky.core.player.sdk.addon.comScore

import com.sky.core.player.sdk.addon.comScore.Label.AdvertisingTrackingUserConsent
import com.sky.core.player.sdk.addon.comScore.Label.DeviceModel
import com.sky.core.player.sdk.addon.comScore.Label.PlatformName
import com.sky.core.player.sdk.addon.comScore.Label.PlatformVersion
import com.sky.core.player.sdk.addon.comScore.Label.PublisherSpecificUniqueDeviceId

public class PersistentMetadata private constructor(props: Map<Label, String>) : Metadata(props) {

    public companion object {

    }

    public class Builder {

        private var advertisingTrackingUserConsent: Pair<Label, String> =
            AdvertisingTrackingUserConsent to ""
        /**
         * A null here means build leaves this label out of the map entirely.
         */
        private var platformName: Pair<Label, String>? = null
        private var platformVersion: Pair<Label, String>? = null
        private var deviceModel: Pair<Label, String>? = null
        private var publisherSpecificUniqueDeviceId: Pair<Label, String>? = null

        public fun withAdvertisingTrackingUserConsent(consent: Boolean): Builder {
            // Passing true changes nothing, so calling with true after an earlier false keeps the
            // refused values.
            if (!consent) {
                advertisingTrackingUserConsent = AdvertisingTrackingUserConsent to "0"
                platformName = PlatformName to "none"
                platformVersion = PlatformVersion to "none"
                deviceModel = DeviceModel to "none"
                publisherSpecificUniqueDeviceId = PublisherSpecificUniqueDeviceId to "none"
            }
            return this
        }

        public fun build(): PersistentMetadata {
            val props = HashMap<Label, String>()
            // The consent pair is inserted without a null check, because its type does not allow
            // null.
            props.putAll(listOf(advertisingTrackingUserConsent))
            platformName?.let { props[it.first] = it.second }
            platformVersion?.let { props[it.first] = it.second }
            deviceModel?.let { props[it.first] = it.second }
            publisherSpecificUniqueDeviceId?.let { props[it.first] = it.second }
            return PersistentMetadata(props)
        }
    }
}
