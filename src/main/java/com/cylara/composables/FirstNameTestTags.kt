/*
 * Empty holder object for first-name test tags, with no members.
 */
package com.cylara.composables

object FirstNameTestTags
