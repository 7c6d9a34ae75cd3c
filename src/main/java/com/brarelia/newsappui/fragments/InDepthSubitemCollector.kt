/*
 * Behaves like the front sub-item collector, but with ads turned off.
 */
package com.brarelia.newsappui.fragments

class InDepthSubitemCollector(storyClick: (String) -> Unit) : FrontSubItemCollector(
  storyClick
) {
  override val adsEnabled = false
}
