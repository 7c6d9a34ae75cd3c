package com.cylara.web

import androidx.annotation.Keep

/**
 * Marker object.
 */
@Keep
object LocalReferrerVal
