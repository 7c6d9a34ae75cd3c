package com.cylara.model.modules

import com.cylara.model.structures.ImageURL

/**
 * One shortcut: its id is the front it opens.
 */
class ShortcutItem {
    var id: String? = null
    var header: String? = null
    var tease: String? = null
    var imageURL: ImageURL? = null
}
