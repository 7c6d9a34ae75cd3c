package com.cylara.localnews

/** A failure to find the user's location (no permission, no fix, unknown ZIP code, geocoder error). */
open class LocationException(message: String) : Exception(message)
