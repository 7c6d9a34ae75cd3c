package com.brarelia.newsappcommon.analyticssupport

/**
 * comScore content type of a clip (ns_st_ct): video content or video ad.
 */
enum class ComScoreMediaType(val value: String) {
    VIDEO("vc"),
    AD("va")
}
