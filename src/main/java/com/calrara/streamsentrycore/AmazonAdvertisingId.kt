package com.calrara.streamsentrycore

import android.content.Context
import android.provider.Settings
import com.calrara.streamsentrycore.shared.StreamSentryShared

/**
 * Fire OS keeps the advertising id and the limit-ad-tracking choice in secure settings.
 */
class AmazonAdvertisingId {
    fun updateAmazonAdParameters(context: Context) {
        val resolver = context.contentResolver
        StreamSentryShared.amazonAdId = Settings.Secure.getString(resolver, "advertising_id") ?: ""
        StreamSentryShared.isAmazonLimitedAds = Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0
    }
}
