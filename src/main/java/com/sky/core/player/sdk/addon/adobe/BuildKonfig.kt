/*
 * Declares a singleton object that has no members.
 */
package com.sky.core.player.sdk.addon.adobe

 object BuildKonfig
