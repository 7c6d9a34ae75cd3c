/*
 * Empty holder object for fast-channel test tags, with no members.
 */
package com.cylara.composables

object FastChannelsTestTags
