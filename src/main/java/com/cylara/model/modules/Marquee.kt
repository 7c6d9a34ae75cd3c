package com.cylara.model.modules

/**
 * The breaking-news ticker on top of a front; closing it stores its id.
 */
class Marquee : Module() {
    var items: List<MarqueeItem?>? = null
}
