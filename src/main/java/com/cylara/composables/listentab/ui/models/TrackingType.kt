/*
 * Says whether tracking is off or applies to the landing view.
 */
package com.cylara.composables.listentab.ui.models

/**
 * Enum representing the type of tracking.
 * @property NONE No tracking is enabled.
 * @property LANDING Tracking for the landing view.
 */
enum class TrackingType {
    NONE,
    LANDING,
}
