/*
 * Reads five string resources eagerly when the object is first touched, so AppModule.context must
 * already be set by then.
 */
package com.cylara.config

import com.cylara.R
import com.cylara.injection.AppModule

object BuildTypeValues {
    val oneTrustAppId = AppModule.context.getString(R.string.one_trust_app_id)
    val ldMobileKey = AppModule.context.getString(R.string.ld_mobile_key)
    val adobeAppId = AppModule.context.getString(R.string.adobe_app_id)
    val mParticleKey = AppModule.context.getString(R.string.mparticle_key)
    val mParticleSecret = AppModule.context.getString(R.string.mparticle_secret)
}
