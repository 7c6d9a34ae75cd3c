/*
 * Computes the vertical gaps around each module in a list of content modules. Each module is first
 * reduced to a ModuleType. That type is then looked up in two tables of dimension resource ids:
 * one for the first module and one for every other position. ModuleSpacingWrapper puts a top
 * Spacer, the module's content and a bottom Spacer in sequence. Top spacing is non-zero only for
 * the first item. Every later gap comes from the upper module's bottom spacer, which is sized from
 * the next module's top value.
 */
package com.cylara.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.dimensionResource
import com.cylara.R
import com.cylara.model.modules.BannerModule
import com.cylara.model.modules.HeroModule
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.modules.Marquee
import com.cylara.model.modules.Module
import com.cylara.model.modules.SectionModule
import com.cylara.model.modules.ShortcutsModule
import com.cylara.model.modules.SnackMenuModule
import com.cylara.model.modules.WebModule

object ModuleSpacing {

    /**
     * Holds dimension resource ids, not pixel values; they are resolved through dimensionResource
     * only when a Spacer is built.
     */
    class Spacing(
        val top: Int,
        val bottom: Int
    )

    private val bannerBottomSpacing = R.dimen.banner_spacing_bottom
    private val bannerTopSpacing = R.dimen.banner_spacing_top
    private val bannerFirstModuleTopSpacing = R.dimen.banner_spacing_top_first
    private val marqueeTopSpacing = R.dimen.marquee_padding_top
    private val shortcutFirstModuleSpacing = R.dimen.shortcut_first_module_spacing
    private val snackMenuFirstModuleSpacing = R.dimen.snack_menu_first_module_spacing
    private val heroFirstModuleSpacing = R.dimen.hero_first_module_spacing
    /**
     * Live video reuses the hero's first-module resource id, so both get the same first-position
     * gap.
     */
    private val liveVideoFirstModuleSpacing = heroFirstModuleSpacing
    private val webFirstModuleSpacing = R.dimen.webwidget_first_module_spacing
    private val webSpacing = R.dimen.webwidget_module_spacing
    private val firstModuleTopSpacing = R.dimen.first_module_spacing_top
    private val spacing = R.dimen.modules_spacing
    private val zeroSpacing = R.dimen.modules_zero_spacing

    private val defaultSpacing = Spacing(spacing, spacing)
    /**
     * Only BANNER and WEB have their own gaps here; every other type, and a null lookup, falls
     * back to defaultSpacing.
     */
    private val moduleSpacing = hashMapOf(
        ModuleType.BANNER to Spacing(bannerTopSpacing, bannerBottomSpacing),
        ModuleType.WEB to Spacing(webSpacing, webSpacing)
    )

    /**
     * Used only for the module in first position. An entry here also overrides the first module's
     * bottom gap in BottomSpacing.
     */
    private val firstModuleSpacing = hashMapOf(
        ModuleType.BANNER to Spacing(bannerFirstModuleTopSpacing, bannerBottomSpacing),
        ModuleType.MARQUEE to Spacing(marqueeTopSpacing, zeroSpacing),
        ModuleType.SHORTCUTS_TEXT_ONLY to Spacing(shortcutFirstModuleSpacing, shortcutFirstModuleSpacing),
        ModuleType.SNACK_MENU to Spacing(snackMenuFirstModuleSpacing, snackMenuFirstModuleSpacing),
        ModuleType.HERO to Spacing(heroFirstModuleSpacing, spacing),
        ModuleType.HERO_1X1 to Spacing(zeroSpacing, spacing),
        ModuleType.LIVE_VIDEO to Spacing(liveVideoFirstModuleSpacing, spacing),
        ModuleType.WEB to Spacing(webFirstModuleSpacing, webSpacing),
    )

    enum class ModuleType {
        MARQUEE, BANNER, WEB, SHORTCUTS_TEXT_ONLY, SNACK_MENU, DEFAULT, HERO, HERO_1X1, SECTION_FRONT, LIVE_VIDEO
    }

    @Composable
    private fun getModuleType(
        module: Module,
        isSectionFront: Boolean
    ): ModuleType {
        val isLargeLayout = booleanResource(id = R.bool.isLargeLayout)
        return when (module) {
            is HeroModule -> {
                // A square hero counts as HERO_1X1 only on small layouts, so on large layouts it
                // gets the regular HERO first-module gap.
                if (module.subType == HeroModule.SubType.SQUARE_1X1 && !isLargeLayout)
                    ModuleType.HERO_1X1
                else
                    ModuleType.HERO
            }
            is SectionModule -> if (isSectionFront) ModuleType.SECTION_FRONT else ModuleType.DEFAULT
            is Marquee -> ModuleType.MARQUEE
            is WebModule -> ModuleType.WEB
            is BannerModule -> ModuleType.BANNER
            is ShortcutsModule -> if (module.subType == ShortcutsModule.SubType.TEXT_ONLY) {
                ModuleType.SHORTCUTS_TEXT_ONLY
            } else {
                ModuleType.DEFAULT
            }
            is SnackMenuModule -> ModuleType.SNACK_MENU
            is LiveVideoModule -> ModuleType.LIVE_VIDEO
            else -> ModuleType.DEFAULT
        }
    }

    @Composable
    fun ModuleSpacingWrapper(
        module: Module,
        nextModule: Module?,
        index: Int,
        isSectionFront: Boolean,
        content: @Composable () -> Unit
    ) {
        // The section-module case is decided by whether this module is at index 0. The next module
        // is always classified with false, so a following SectionModule maps to DEFAULT.
        val moduleType = getModuleType(module, index == 0)
        val nextModuleType = nextModule?.let { getModuleType(nextModule, false) }
        TopSpacing(
            type = moduleType,
            index = index,
            isSectionFront
        )
        content()
        BottomSpacing(
            type = moduleType,
            nextType = nextModuleType,
            index = index == 0
        )
    }

    /**
     * Top spacing for modules
     *
     * @param type - module type
     * @param index - module index
     * @param isSectionFront - is section front layout parent layout
     */
    @Composable
    fun TopSpacing(type: ModuleType, index: Int, isSectionFront: Boolean) {
        // On a section front, the item at index 1 is also treated as first.
        val isFirstItem = index == 0 || (index == 1 && isSectionFront)
        val spacing = if (!booleanResource(id = R.bool.isLargeLayout)) {
            // On small layouts a first-position MARQUEE gets zero top spacing, even though
            // firstModuleSpacing has a MARQUEE entry.
            if (isFirstItem && type != ModuleType.MARQUEE) {
                firstModuleSpacing[type]?.top ?: zeroSpacing
            } else {
                zeroSpacing
            }
        } else {
            // Unlike the small layout, a first item with no table entry gets
            // first_module_spacing_top instead of zero.
            if (isFirstItem) {
                // large layout
                firstModuleSpacing[type]?.top ?: firstModuleTopSpacing
            } else {
                // Gaps after the first item come only from the previous module's BottomSpacing, so
                // the two spacers never add up.
                zeroSpacing
            }
        }

        Spacer(Modifier.height(dimensionResource(spacing)))
    }

    @Composable
    fun BottomSpacing(type: ModuleType, nextType: ModuleType?, index: Boolean) {
        val spacing = moduleSpacing[type] ?: defaultSpacing
        val nextSpacing = moduleSpacing[nextType] ?: defaultSpacing
        // Here index means "is first module". Example: a first HERO followed by a DEFAULT module
        // gives firstModuleSpacing[HERO].bottom, which is modules_spacing. A first HERO followed
        // by a BANNER gives banner_spacing_top.
        val bottomSpacing = when (type) {
            ModuleType.MARQUEE -> zeroSpacing
            ModuleType.BANNER, ModuleType.WEB -> spacing.bottom
            else -> {
                if (index && nextType == ModuleType.BANNER) {
                    nextSpacing.top
                } else {
                    //use first module spacing if it was applied
                    if (index && firstModuleSpacing[type] != null) {
                        firstModuleSpacing[type]?.bottom ?: nextSpacing.top
                    } else {
                        nextSpacing.top
                    }
                }
            }
        }

        //the last module gets the default bottom spacing, the others the spacing computed above
        val spacingValue =
            if (nextType == null) nextSpacing.bottom
            else bottomSpacing

        Spacer(Modifier.height(dimensionResource(spacingValue)))
    }

}
