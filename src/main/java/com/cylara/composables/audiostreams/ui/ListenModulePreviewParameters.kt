/*
 * Declares an internal class with no members, constructor parameters or behavior.
 */
package com.cylara.composables.audiostreams.ui

internal class ListenModulePreviewParameters
