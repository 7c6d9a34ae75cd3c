/*
 * Maps a font name and numeric text style to a font file in the app assets, loads it as a Typeface
 * and keeps it for reuse. getCustomTypeface builds the file name, and retrieveTypefaceAsset looks
 * it up in the cache or loads it. A load failure falls back to getDefaultTypeface, which repeats
 * the lookup with the default font in the normal style.
 */
package com.brarelia.newsappcommon.views

import android.content.Context
import android.graphics.Typeface
import com.brarelia.newsappcommon.R

object TypefaceCache  {
    /**
     * Keyed by the full asset file name and kept for the life of the process; entries are never
     * removed.
     */
    private val typefaceCache: MutableMap<String, Typeface> = hashMapOf();

    private fun retrieveTypefaceAsset(context: Context, filename: String): Typeface {
        var typeface = typefaceCache.get(filename)
        // Only successful loads are cached, so a missing file is retried on each request and
        // answered with the default typeface.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.assets, filename)
            } catch (t : Throwable) {
                return getDefaultTypeface(context)
            }
            typefaceCache[filename] = typeface
        }
        return typeface
    }

    @JvmStatic
    fun getCustomTypeface(context: Context, fontName: String, textStyle: Int): Typeface {
        // Stays "regular" when textStyle matches none of the values below.
        var fontType: String = "regular"


            // Resource values are tested before the Typeface constants, so if a resource integer
            // equals one of those constants the resource's weight wins.
            if (textStyle == context.resources.getInteger(R.integer.textstyle_thin)) {
                fontType = "thin"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_thinitalic)) {
                fontType = "thin_italic"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_light)) {
                fontType = "light"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_lightitalic)) {
                fontType = "light_italic"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_regular)) {
                fontType = "regular"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_regularitalic)) {
                fontType = "regular_italic"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_medium)) {
                fontType = "medium"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_mediumitalic)) {
                fontType = "medium_italic"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_semibold)) {
                fontType = "semibold"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_semibolditalic)) {
                fontType = "semibold_italic"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_bold)) {
                fontType = "bold"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_bolditalic)) {
                fontType = "bold_italic"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_xbold)) {
                fontType = "xbold"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_xbolditalic)) {
                fontType = "xbold_italic"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_black)) {
                fontType = "black"
            } else if (textStyle == context.resources.getInteger(R.integer.textstyle_blackitalic)) {
                fontType = "black_italic"
            } else if (textStyle == Typeface.NORMAL) {
                fontType = "regular"
            } else if (textStyle == Typeface.BOLD) {
                fontType = "bold"
            } else if (textStyle == Typeface.ITALIC) {
                fontType = "regular_italic"
            } else if (textStyle == Typeface.BOLD_ITALIC) {
                fontType = "bold_italic"
            }

            // Example: font "averta" with Typeface.BOLD, if no resource matched first, gives
            // averta_bold.ttf; any other font name gets .otf instead.
            return retrieveTypefaceAsset(context,fontName + "_" + fontType + "." + getTypefaceFileExtension(fontName));

    }

    private fun getTypefaceFileExtension(fontName: String):String {
        when (fontName) {
            "averta" -> return "ttf"
            else -> return "otf"
        }
    }

    /**
     * Loads the default_font_name font in the normal style through the same cache.
     */
    @JvmStatic
    fun getDefaultTypeface(context: Context): Typeface {
        return getCustomTypeface(context, context.getString(R.string.default_font_name), Typeface.NORMAL)
    }
}
