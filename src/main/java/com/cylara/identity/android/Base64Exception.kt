package com.cylara.identity.android

/** A character outside the Base64 alphabet, or a negative digit, met while decoding. */
internal class Base64Exception : Exception()
