/*
 * Declares an empty internal class with no members, state or behavior.
 */
package com.calrara.streamsentrycore.metadata

internal class MetadataManager () {
}
