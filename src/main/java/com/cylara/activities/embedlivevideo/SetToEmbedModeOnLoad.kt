/*
 * Two-state internal flag, TRUE or FALSE, visible only within this module.
 */
package com.cylara.activities.embedlivevideo

internal enum class SetToEmbedModeOnLoad {
    TRUE,
    FALSE
}
