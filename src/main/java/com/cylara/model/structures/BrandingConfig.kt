/*
 * Finds a branding entry by navigation path or by tag and folds its per-brand overrides into it.
 * Both lookups take the first case-insensitive match from data and pass it to
 * mergeBrandingIfNeeded. That method overlays the chosen brand's fields on the root entry and
 * fills missing color slots from a hard-coded default set.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.cylara.model.api.BaseApiManager

/**
 * Unknown JSON fields are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class BrandingConfig {
    var data: List<BrandingData>? = null
        private set

    fun getBrandingByPath(path: String): BrandingData? {

        // A path equal to the home page query never gets branding, even if an entry matches it.
        if (path == BaseApiManager.HOME_PAGE_QUERY) {
            return null
        }

        // The first entry in list order wins; entries with no navigation or no path never match.
        val branding = data?.firstOrNull {
            it.navigation?.path?.equals(path, ignoreCase = true) == true
        }

        return mergeBrandingIfNeeded(branding)
    }

    fun getBrandingByTag(name: String): BrandingData? {
        // Entries with a null tag never match.
        val branding = data?.firstOrNull { it.tag?.equals(name, ignoreCase = true) == true }
        return mergeBrandingIfNeeded(branding)
    }

    /**
     * Zpracuj a smerguj data.
     * Pokud ve vstupnich datech chybi nebo je prazdne pole "brands", vrat data rovnou.
     * Pokud brands pole, zjisti jestli je brand brareLia nebo msnbc v datech, a pokud ANO, smerguj data.
     * Pokud zadny brand neodpovida, nastav defaultni barvu.
     */
    private fun mergeBrandingIfNeeded(branding: BrandingData?): BrandingData? {
        if (branding == null) return null

        val mergedBranding = branding.brands?.takeIf { it.isNotEmpty() }?.let { brands ->
            val brandTag = if ("brarelia".trim()
                    .lowercase() == "brarelia"
            ) "news" else "msnbc"
            // brandTag is "news" when the compared string normalizes to "brarelia", otherwise
            // "msnbc". The brands entry is matched on it ignoring case, and it also picks the
            // default color set.
            brands.firstOrNull { it.brand.equals(brandTag, ignoreCase = true) }?.let {
                val defaultColors = getDefaultColorsForBrand(brand = brandTag)
                // Logos and navigation come from the brand entry even when it leaves them null,
                // while accessibilityLabel falls back to the root's. Colors merge slot by slot:
                // for "news", a brand giving only primary keeps it and takes overlay and accent
                // from the defaults. brands is emptied, so merging the result again returns it
                // unchanged.
                branding.copy(
                    accessibilityLabel = it.accessibilityLabel ?: branding.accessibilityLabel,
                    positiveLogo = it.positiveLogo,
                    negativeLogo = it.negativeLogo,
                    colors = it.colors?.let { colors ->
                        BrandingColors(
                            primary = colors.primary ?: defaultColors?.primary,
                            overlay = colors.overlay ?: defaultColors?.overlay,
                            accent = colors.accent ?: defaultColors?.accent
                        )
                    } ?: defaultColors,
                    navigation = it.navigation,
                    brands = emptyList()
                )
            } ?: let {
                // When no brand entry matches, the root's label, logos and navigation stay, but
                // its colors are replaced by the default set for brandTag.
                branding.copy(
                    colors = getDefaultColorsForBrand(brand = brandTag),
                    brands = emptyList()
                )
            }
        } ?: branding  //jemme jen root

        return mergedBranding
    }

    private fun getDefaultColorsForBrand(brand: String): BrandingColors? {

        // The name is lowercased, so "News" also matches; any other name gives null.
        return when (brand.lowercase()) {
            "news" -> {
                BrandingColors(
                    primary = BrandingColorModes(
                        light = "#3061FF",
                        dark = "#102039",
                    ),
                    overlay = BrandingColorModes(
                        light = "#102039",
                        dark = "#102039"
                    ),
                    accent = BrandingColorModes(
                        light = "#3061FF",
                        dark = "#3061FF"
                    )
                )
            }

            "msnbc" -> {
                BrandingColors(
                    primary = BrandingColorModes(
                        light = "#0942FA",
                        dark = "#0942FA"
                    ),
                    overlay = BrandingColorModes(
                        light = "#0942FA",
                        dark = "#0942FA"
                    ),
                    accent = BrandingColorModes(
                        light = "#0942FA",
                        dark = "#0942FA"
                    )
                )
            }

            else -> null
        }
    }

    companion object {
        const val FILE_NAME = "brandings"
    }
}
