/*
 * Every style comes from one private factory that turns plain numbers into sp units and fills in
 * defaults, and each public member passes it a fixed set of arguments. Each call builds a fresh
 * TextStyle, so a caller can copy and adjust it without changing what other callers get. All
 * members are composable, so they can only be called from composition, even those that read no
 * theme value. The subscription group and tertiaryText read their colors from
 * SubscriptionColorTheme on each call, not once when the object is created.
 */
package com.cylara.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.FoundersGroteskCondensed
import com.cylara.ui.theme.FoundersGroteskMono
import com.cylara.ui.theme.Grey50
import com.cylara.ui.theme.PublicoText
import com.cylara.ui.theme.Red40
import com.cylara.ui.theme.SubscriptionColorTheme

/**
 * The app's shared text styles. Headings and buttons use the condensed grotesk, labels the mono
 * face and running text the serif. A style without a color leaves it unspecified, so the text takes
 * the content color around it (callers that need one set it with copy).
 */
object TextStyles {

    /**
     * Size, line height and letter spacing all become sp. lineHeight defaults to 1.2 times the
     * size argument, so 32 gives 38.4 sp and 18 gives 21.6 sp, unless a caller passes its own, as
     * the serif styles do. letterSpacing defaults to 0 sp. includeFontPadding goes to the Android
     * platform style; false drops the extra padding that the font metrics add above and below the
     * text.
     */
    private fun style(
        family: FontFamily,
        size: Int,
        weight: FontWeight = FontWeight.Normal,
        lineHeight: Double = size * 1.2,
        letterSpacing: Double = 0.0,
        color: Color = Color.Unspecified,
        includeFontPadding: Boolean = true,
    ) = TextStyle(
        fontFamily = family,
        fontSize = size.sp,
        fontWeight = weight,
        lineHeight = lineHeight.sp,
        letterSpacing = letterSpacing.sp,
        color = color,
        platformStyle = PlatformTextStyle(includeFontPadding = includeFontPadding),
    )

    // Content
    @Composable fun headline1(includeFontPadding: Boolean = true) = style(FoundersGroteskCondensed, 32, FontWeight.SemiBold, includeFontPadding = includeFontPadding)
    @Composable fun headline2() = style(FoundersGroteskCondensed, 22, FontWeight.SemiBold)
    @Composable fun headline3() = style(FoundersGroteskCondensed, 18, FontWeight.Medium)
    @Composable fun header() = style(FoundersGroteskCondensed, 28, FontWeight.SemiBold)
    /**
     * Line height is set to 21 sp here; the default would give 18 sp for size 15. promoSummary and
     * podcastDescription pass exactly these arguments.
     */
    @Composable fun abstract_() = style(PublicoText, 15, lineHeight = 21.0)
    @Composable fun publishedLabel() = style(FoundersGroteskMono, 12, letterSpacing = 0.5)
    /**
     * publishedLabel, this function and promoLabel pass the same arguments and give equal styles.
     * They are separate functions, so editing one leaves the others unchanged.
     */
    @Composable fun eyebrowtText() = style(FoundersGroteskMono, 12, letterSpacing = 0.5)
    @Composable fun relatedContentText() = style(FoundersGroteskCondensed, 16)
    @Composable fun relatedContentTextPrefix() = style(FoundersGroteskCondensed, 16, FontWeight.SemiBold)
    @Composable fun sectionHeader() = style(FoundersGroteskCondensed, 24, FontWeight.SemiBold)
    /**
     * The 19 sp line height replaces the default of 16.8 sp for size 14.
     */
    @Composable fun sectionDescription() = style(PublicoText, 14, lineHeight = 19.0)
    @Composable fun brandingHeader() = style(FoundersGroteskCondensed, 26, FontWeight.Bold)
    @Composable fun banner() = style(FoundersGroteskCondensed, 20, FontWeight.SemiBold)
    @Composable fun bannerSubheader() = style(FoundersGroteskCondensed, 16)
    @Composable fun promoLabel() = style(FoundersGroteskMono, 12, letterSpacing = 0.5)
    @Composable fun promoHeadline() = style(FoundersGroteskCondensed, 24, FontWeight.SemiBold)
    @Composable fun promoSummary() = style(PublicoText, 15, lineHeight = 21.0)
    /**
     * Unlike the 12 sp mono labels, this keeps the default zero letter spacing.
     */
    @Composable fun promoPublished() = style(FoundersGroteskMono, 11)
    @Composable fun shortcutTitle() = style(FoundersGroteskCondensed, 16, FontWeight.Medium)
    @Composable fun shortcutTitleSmall() = style(FoundersGroteskCondensed, 14, FontWeight.Medium)
    @Composable fun shortcutTitleTextOnly() = style(FoundersGroteskCondensed, 18, FontWeight.Medium)
    @Composable fun snackmenuStyle() = style(FoundersGroteskCondensed, 16, FontWeight.Medium)
    @Composable fun horizontalVideoHeadline() = style(FoundersGroteskCondensed, 18, FontWeight.Medium)
    /**
     * White is fixed in the style, so this badge and liveBadge ignore the content color around
     * them.
     */
    @Composable fun fastChannelLiveBadge() = style(FoundersGroteskMono, 11, color = Color.White)
    @Composable fun liveBadge() = style(FoundersGroteskMono, 12, color = Color.White)
    @Composable fun subscriberBadge() = style(FoundersGroteskMono, 11, letterSpacing = 0.5)
    @Composable fun discoverTitle() = style(FoundersGroteskCondensed, 20, FontWeight.SemiBold)
    /**
     * This serif style keeps the default 16.8 sp line height, unlike sectionDescription at the
     * same size.
     */
    @Composable fun discoverDescription() = style(PublicoText, 14)
    @Composable fun searchHint() = style(FoundersGroteskCondensed, 18, color = Grey50)
    @Composable fun messageScreenText() = style(FoundersGroteskCondensed, 20)
    @Composable fun appbarTitle() = style(FoundersGroteskCondensed, 22, FontWeight.SemiBold)
    @Composable fun topBar() = style(FoundersGroteskCondensed, 20, FontWeight.SemiBold)
    @Composable fun bottomNavigationViewItem() = style(FoundersGroteskCondensed, 12, FontWeight.Medium)
    @Composable fun moreButton() = style(FoundersGroteskCondensed, 16, FontWeight.Medium)
    @Composable fun listenSectionHeader(fontSize: TextUnit) = style(FoundersGroteskCondensed, 24, FontWeight.SemiBold).copy(fontSize = fontSize)

    // Video
    @Composable fun videoLabel() = style(FoundersGroteskCondensed, 18, color = Color.White)
    /**
     * Most Video styles fix their color to white rather than taking it from the surrounding
     * content.
     */
    @Composable fun videoErrorLabel() = style(FoundersGroteskCondensed, 20, color = Color.White)
    @Composable fun verticalVideoHeadline() = style(FoundersGroteskCondensed, 22, FontWeight.SemiBold, color = Color.White)
    @Composable fun verticalVideoLabel() = style(FoundersGroteskMono, 12, color = Color.White)
    /**
     * This is the only Video style with no color, so it follows the content color around it.
     */
    @Composable fun verticalVideoModuleHeadline() = style(FoundersGroteskCondensed, 16, FontWeight.Medium)
    @Composable fun verticalVideoCaptions() = style(FoundersGroteskCondensed, 18, color = Color.White)
    @Composable fun verticalVideoButtonLabel() = style(FoundersGroteskCondensed, 12, color = Color.White)
    @Composable fun verticalVideoGateHeader() = style(FoundersGroteskCondensed, 28, FontWeight.SemiBold, color = Color.White)
    /**
     * Pass false to drop the platform font padding, for example when the text must line up tightly
     * with nearby content.
     */
    @Composable fun verticalVideoGateValueProp(includeFontPadding: Boolean = true) = style(FoundersGroteskCondensed, 18, color = Color.White, includeFontPadding = includeFontPadding)

    // Podcasts
    @Composable fun podcastHeader() = style(FoundersGroteskCondensed, 24, FontWeight.SemiBold)
    @Composable fun podcastTitle() = style(FoundersGroteskCondensed, 16, FontWeight.Medium)
    @Composable fun podcastDescription() = style(PublicoText, 15, lineHeight = 21.0)
    @Composable fun podcastDetailsTitle() = style(FoundersGroteskCondensed, 28, FontWeight.SemiBold)
    @Composable fun podcastDetailsHeader() = style(FoundersGroteskCondensed, 20, FontWeight.SemiBold)
    @Composable fun podcastEpisodeTitle() = style(FoundersGroteskCondensed, 18, FontWeight.Medium)
    @Composable fun podcastEpisodeDescription() = style(PublicoText, 14)
    @Composable fun podcastEpisodeMetadata() = style(FoundersGroteskMono, 12, color = Grey50)
    /**
     * This gives the same style as podcastEpisodeMetadata, while podcastEpisodeMetadataValue below
     * sets no color and takes the surrounding one.
     */
    @Composable fun podcastEpisodeMetadataLabel() = style(FoundersGroteskMono, 12, color = Grey50)
    @Composable fun podcastEpisodeMetadataValue() = style(FoundersGroteskMono, 12)

    // Profile, onboarding and subscription screens
    @Composable fun preferenceTitle() = style(FoundersGroteskCondensed, 24, FontWeight.SemiBold)
    @Composable fun preferenceHeader() = style(FoundersGroteskCondensed, 18, FontWeight.Medium)
    @Composable fun subscriberPageText() = style(FoundersGroteskCondensed, 18)
    /**
     * With the default ratio, the 40 sp size gives a 48 sp line height.
     */
    @Composable fun onboardingTitle() = style(FoundersGroteskCondensed, 40, FontWeight.Bold)
    @Composable fun onboardingText() = style(FoundersGroteskCondensed, 20)
    @Composable fun onboardingSubscribedHeader() = style(FoundersGroteskCondensed, 32, FontWeight.SemiBold)
    @Composable fun onboardingSubscriptionTitle() = style(FoundersGroteskCondensed, 28, FontWeight.SemiBold)
    @Composable fun onboardingPreparingTitle() = style(FoundersGroteskCondensed, 28, FontWeight.SemiBold)
    /**
     * button, primaryButton and subscriptionButton give equal styles, but each can be changed on
     * its own.
     */
    @Composable fun button() = style(FoundersGroteskCondensed, 20, FontWeight.Medium)
    @Composable fun primaryButton() = style(FoundersGroteskCondensed, 20, FontWeight.Medium)
    @Composable fun subscriptionButton() = style(FoundersGroteskCondensed, 20, FontWeight.Medium)
    /**
     * The color is read from SubscriptionColorTheme.color.onBackground on every call, so the
     * result can differ from one call site to another.
     */
    @Composable fun subscriptionHeaderTitle() = style(FoundersGroteskCondensed, 32, FontWeight.SemiBold, color = SubscriptionColorTheme.color.onBackground)
    @Composable fun subscriptionHeaderSubtitle() = style(FoundersGroteskCondensed, 20, letterSpacing = 0.2, color = SubscriptionColorTheme.color.onBackground)
    @Composable fun subscriptionText() = style(FoundersGroteskCondensed, 18, color = SubscriptionColorTheme.color.onBackground)
    /**
     * Unlike its subscription neighbours, this style sets no color and takes the content color
     * around it.
     */
    @Composable fun subscriptionValueProp() = style(FoundersGroteskCondensed, 18)
    @Composable fun subscriptionPriceText() = style(FoundersGroteskCondensed, 20, FontWeight.SemiBold)
    /**
     * Red40 is fixed, so validation messages keep this color whatever the theme around them.
     */
    @Composable fun validationText() = style(FoundersGroteskCondensed, 16, color = Red40)
    @Composable fun requirementIndicator() = style(FoundersGroteskCondensed, 14)
    /**
     * The subscription theme's disclaimerText, hint and inputError colors are read on each call,
     * as onBackground is above.
     */
    @Composable fun legalText() = style(FoundersGroteskCondensed, 14, color = SubscriptionColorTheme.color.disclaimerText)
    @Composable fun inputText() = style(FoundersGroteskCondensed, 20, color = SubscriptionColorTheme.color.onBackground)
    @Composable fun inputLabel() = style(FoundersGroteskCondensed, 14, color = SubscriptionColorTheme.color.hint)
    @Composable fun inputError() = style(FoundersGroteskCondensed, 14, color = SubscriptionColorTheme.color.inputError)

    /**
     * Body text of the account screens. With [linksEnabled] the color stays unspecified, so link
     * spans inside the text keep their own color.
     */
    @Composable
    fun tertiaryText(linksEnabled: Boolean = false, includeFontPadding: Boolean = true) = style(
        FoundersGroteskCondensed, 18,
        color = if (linksEnabled) Color.Unspecified else SubscriptionColorTheme.color.onBackground,
        includeFontPadding = includeFontPadding,
    )

    /**
     * This is a property whose getter is composable, so each read builds a new style. Blue40 and
     * the underline are fixed, and the line height is the default 21.6 sp for size 18. The
     * underline is added with copy because the factory has no decoration parameter.
     */
    val textLink: TextStyle
        @Composable get() = style(FoundersGroteskCondensed, 18, FontWeight.Medium, color = Blue40)
            .copy(textDecoration = TextDecoration.Underline)
}
