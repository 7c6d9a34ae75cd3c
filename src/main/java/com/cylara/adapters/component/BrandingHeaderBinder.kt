package com.cylara.adapters.component

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylara.image.NBCImageView
import com.cylara.model.structures.BrandingData
import com.cylara.views.BrandingClickListener
import com.cylara.views.setGone

/**
 * Fills a module header: the branding's logo (linking to its navigation) in place of the text when
 * there is one, else the header text; the accent line takes [accentColor] (or the branding's
 * accent). Gives the text to read out for the header.
 */
class BrandingHeaderBinder {

    fun bindAndReturnHeaderDescription(
        textView: TextView?,
        header: String?,
        logo: ImageView?,
        brandingData: BrandingData?,
        accentLine: View? = null,
        accentColor: String? = null,
        showText: Boolean = true
    ): String {
        val logoUrl = brandingData?.positiveLogo?.getLogoUrl()
        logo?.setGone(logoUrl.isNullOrEmpty())
        if (!logoUrl.isNullOrEmpty()) {
            (logo as? NBCImageView)?.setImage(logoUrl)
            logo?.contentDescription = brandingData?.accessibilityLabel ?: header
            logo?.setOnClickListener(BrandingClickListener(brandingData))
        }
        textView?.text = header
        textView?.setGone(!showText || header.isNullOrEmpty() || !logoUrl.isNullOrEmpty())
        (accentColor ?: brandingData?.colors?.accent?.light)?.let { color ->
            runCatching { Color.parseColor(color) }.getOrNull()?.let { accentLine?.setBackgroundColor(it) }
        }
        return brandingData?.accessibilityLabel ?: header.orEmpty()
    }
}
