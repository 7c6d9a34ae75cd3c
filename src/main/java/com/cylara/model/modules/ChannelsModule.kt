package com.cylara.model.modules

/**
 * Channel shortcuts, shown like a shortcuts module.
 */
class ChannelsModule : ShortcutsModule()
