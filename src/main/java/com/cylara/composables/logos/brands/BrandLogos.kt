package com.cylara.composables.logos.brands

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Object containing all available NBCU brand logos as a list of
 * [ImageVector].
 */
public object BrandLogos {
    /**
     * Order of this list is the order callers get, and each entry is built on first access through
     * its extension getter, so reading the list builds every logo.
     */
    public val logos =
        listOf(
            LogoAgt,
            LogoBravo,
            LogoNbc,
            LogoBrareLia,
            LogoOlympics,
            LogoNbcSports,
            LogoPeoplesChoice,
            LogoTelemundo,
            LogoTheVoice,
            LogoStartToday,
            LogoUniverso,
            LogoToday,
        )
}
