/*
 * Chooses a color resource id from a highlight flag, and resolves a nullable resource id to a
 * color int, returning null for null.
 */
package com.cylara.utils

import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.injection.AppModule

object ColorUtils {
	fun getHighlightedColor(isHighlighted: Boolean): Int {
		return if (isHighlighted) {
			R.color.highlighted
		} else {
			R.color.not_highlighted
		}
	}

	fun getCompatColor(integer: Int?): Int? {
		integer?.let {
			return ContextCompat.getColor(AppModule.context, it)
		}
		return null
	}
}
