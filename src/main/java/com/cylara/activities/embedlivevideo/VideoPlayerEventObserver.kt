/*
 * Empty interface that declares no members for implementers to provide.
 */
package com.cylara.activities.embedlivevideo

interface VideoPlayerEventObserver {

}
