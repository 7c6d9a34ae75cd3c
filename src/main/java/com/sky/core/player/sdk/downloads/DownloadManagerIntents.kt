/*
 * Declares DownloadManagerIntents, a public object with no members.
 */
package com.sky.core.player.sdk.downloads

public object DownloadManagerIntents
