/*
 * Decides which front modules have content to show, checking each kind's own content field.
 */
package com.cylara.model.modules

/**
 * Drops null modules and modules whose content list is missing or holds no item.
 */
fun filterNonEmptyModules(modules: List<Module?>): List<Module> = modules.filterNotNull().filter {
    // ChannelsModule is a ShortcutsModule and HorizontalVideoModule is a VideosModule, so both
    // fall under those checks; a plain Module, such as one of unknown type, is always kept.
    when (it) {
        is SectionModule -> it.items.orEmpty().any { item -> item != null }
        is PromoModule -> it.items.orEmpty().any { item -> item != null }
        is ShortcutsModule -> it.items.orEmpty().any { item -> item != null }
        is SnackMenuModule -> it.items.orEmpty().any { item -> item != null }
        is Marquee -> it.items.orEmpty().any { item -> item != null }
        is FastChannelsModule -> it.items.orEmpty().any { item -> item != null }
        is VideosModule -> it.videos.orEmpty().any { item -> item != null }
        is VerticalVideoModule -> it.videos.orEmpty().any { item -> item != null }
        is HeroModule -> it.item != null
        is LiveVideoModule -> it.item != null
        else -> true
    }
}
