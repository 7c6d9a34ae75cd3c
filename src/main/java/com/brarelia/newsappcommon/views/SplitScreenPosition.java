/*
 * Names the positions a split screen can take: unsnapped, or snapped top, middle, quarter or
 * bottom.
 */
package com.brarelia.newsappcommon.views;

public enum SplitScreenPosition {
	UNSNAPPED,
	SNAPPED_TOP,
	SNAPPED_MIDDLE,
	SNAPPED_QUARTER,
	SNAPPED_BOTTOM
}
