package com.cylara.composables.audiostreams.ui.common

/**
 * Holds no members, so it carries no dimension values on its own.
 */
object DeviceDimensions
