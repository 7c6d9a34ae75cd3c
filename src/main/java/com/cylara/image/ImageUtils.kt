/*
 * Holds image settings read once, on first access to the object: the Cloudinary debug flag from
 * feature config and the responsive size step from app config, which defaults to 1 when unset.
 * Failures during that first access surface as class-initialization errors, which
 * CloudinaryDataModel catches.
 */
package com.cylara.image

import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue

object ImageUtils {
    val cloudinaryDebug = ConfigManager.logAndGetFeatureValue(Features.cloudinaryDebug) as Boolean
    val responsiveImageInterval =
        AppModule.modelStore.appConfig.cloudinaryResponsiveInterval ?: 1
}
