/*
 * Shared argument keys for passing playlist, item, preroll and initiate options.
 */
package com.brarelia.tv.app

val ARGS_PLAYLIST_ID = "playlistId"
val ARGS_ITEM_ID = "itemId"
val ARGS_SHOW_PREROLL = "showPreroll"
val ARGS_INITIATE = "initiate"
