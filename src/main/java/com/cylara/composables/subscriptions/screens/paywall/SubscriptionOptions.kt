/*
 * Turns subscription offers into paywall cards, each showing an optional "Best Value" tag, a price
 * line and a full-width buy button. SubscriptionOptionsView stacks one card per map entry. The
 * data-level SubscriptionOptionView reads flags from the option's properties, finds the matching
 * offer and builds the text through getSubscriptionOfferDisplayLines. It then hands plain strings
 * and booleans to the visual SubscriptionOptionView. Billing periods in ISO form such as "P1M" are
 * parsed into ParsedPeriod values and turned into words by the two extension functions.
 */
package com.cylara.composables.subscriptions.screens.paywall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.model.structures.Config
import com.cylara.subscriptions.models.OfferDetails
import com.cylara.subscriptions.models.Subscription
import com.cylara.ui.theme.SubscriptionColorTheme
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.FoundersGroteskCondensed

@Composable
fun SubscriptionOptionsView(
    subscriptions: Map<Subscription, Config.SubscriptionOption>,
    onSubscriptionClicked: (Subscription, String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Cards appear in the map's iteration order, 10.dp apart; no offerId is passed, so each
        // card uses the default null.
        subscriptions.forEach { (subscription, option) ->
            SubscriptionOptionView(
                subscription = subscription,
                subscriptionOption = option,
                onClick = onSubscriptionClicked,
            )
        }
    }
}

@Composable
fun SubscriptionOptionView(
    price: String,
    buttonText: String,
    isPrimary: Boolean,
    isBestValue: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the primary card gets the drop shadow; both branches keep the caller's modifier and
    // fill the width.
    val button = if (isPrimary) {
        modifier
            .fillMaxWidth()
            .dropShadow(
                color = Color(0x333061FF),
                shape = RectangleShape,
                blur = 30.dp,
                offset = DpOffset(0.dp, 10.dp),
                spread = 0.dp,
            )
    } else {
        modifier
            .fillMaxWidth()
    }
    // Elevation is zero, so the card adds no shadow of its own, and non-primary cards have a
    // transparent container.
    Card(
        modifier = button,
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor =  if (isPrimary) {
                SubscriptionColorTheme.color.bestValueBackground
            } else {
                Color.Transparent
            }
        ),
        elevation = CardDefaults.elevatedCardElevation(
            defaultElevation = 0.dp,
        ),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(start = 12.dp, top = 18.dp, end = 12.dp, bottom = 13.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When the tag is absent the inner column holds only the price, so the card is
                // shorter.
                if (isBestValue) {
                    Text(
                        "Best Value",
                        style = TextStyle(
                            color = SubscriptionColorTheme.color.bestValue,
                            fontFamily = FoundersGroteskCondensed,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 16.sp,
                            letterSpacing = 0.sp,
                        )
                    )
                }
                // The letter spacing works out to about -0.026em, which is -0.2 divided by 7.6.
                Text(
                    price,
                    style = TextStyle(
                        fontFamily = FoundersGroteskCondensed,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 20.sp,
                        letterSpacing = (-0.2 / 7.6).em,
                    )
                )
            }
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RectangleShape,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Blue40,
                    contentColor = Color.White,
                ),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 18.dp),
            ) {
                Text(
                    text = buttonText,
                    style = TextStyle(
                        fontFamily = FoundersGroteskCondensed,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 17.sp,
                        letterSpacing = 0.sp,
                    )
                )
            }
        }
    }
}

@Composable
fun SubscriptionOptionView(
    subscription: Subscription,
    subscriptionOption: Config.SubscriptionOption,
    onClick: (Subscription, String, String) -> Unit,
    modifier: Modifier = Modifier,
    offerId: String? = null,
) {
    // A missing properties map gives null, and a missing key gives false; either way the flag is
    // false unless the stored value equals true.
    val isPrimary = subscriptionOption.properties?.getOrDefault("primary", false) == true
    val isBestValue = subscriptionOption.properties?.getOrDefault("bestValue", false) == true
    val showTax = subscriptionOption.properties?.getOrDefault("showTax", false) == true

    // With the default null offerId, only an offer whose id is null matches. With no match, the
    // text reads "Unavailable" and the button does nothing.
    val offerDetails = subscription.offerDetails.firstOrNull { it.id == offerId }
    val (title, additional) = getSubscriptionOfferDisplayLines(
        offerDetails,
        subscriptionOption.label,
        showTax,
    )
    // The optional line comes first and is joined with ", ", so a trial offer shows "7-Day Free
    // Trial, $9.99 / month".
    val price = buildList {
        additional?.let { add(it) }
        add(title)
    }.joinToString()

    // The click forwards the offer's token and the option's analytics click type, and fires only
    // when an offer was found.
    SubscriptionOptionView(
        price = price,
        buttonText = subscriptionOption.buttonText,
        onClick = {
            offerDetails?.let { onClick(subscription, it.token, subscriptionOption.analyticsClickType) }
        },
        isPrimary = isPrimary,
        isBestValue = isBestValue,
        modifier = modifier,
    )
}

fun getSubscriptionOfferDisplayLines(
    offer: OfferDetails?,
    label: String?,
    showTax: Boolean // true if "(+tax)" should be shown
): Pair<String, String?> { // first is the price line, second is an optional trial or intro offer line
    // The last phase sets the recurring price. The first phase decides any trial or intro line,
    // and with a single phase both are the same phase.
    val phases = offer?.pricingPhases

    // A null offer or an empty phase list gives "Unavailable" with no second line.
    if (phases.isNullOrEmpty()) return "Unavailable" to null

    val firstPhase = phases.first()
    val lastPhase = phases.last()

    val price = lastPhase.price
    val lastPeriod = parseIsoBillingPeriod(lastPhase.billingPeriod)

    val taxLabel = if (showTax) "(+tax)" else ""
    // The configured label wins, and the parsed period's unit value is used only when the label is
    // null.
    val finalLabel = label ?: lastPeriod.unit.value

    // No space comes before the tax label: price "$9.99" with label "/ month" gives "$9.99(+tax) /
    // month" when showTax is set.
    val base = "$price$taxLabel $finalLabel"

    // A zero-cost first phase counts as a free trial even with one phase; for example, "P1W"
    // parses to 7 days and gives "7-Day Free Trial".
    val freePeriod = if (firstPhase.priceAmountMicros == 0L) {
        val freeTrial = parseIsoBillingPeriod(firstPhase.billingPeriod)
        "${freeTrial.toReadableString()} Free Trial"
    } else if (phases.size > 1) {
        val firstPhasePrice = firstPhase.price
        val firstPhasePeriod = parseIsoBillingPeriod(firstPhase.billingPeriod)
        "$firstPhasePrice for the first ${firstPhasePeriod.friendlyUnit()}"
    } else {
        null
    }

    return base to freePeriod
}

fun parseIsoBillingPeriod(period: String): ParsedPeriod {
    // Find looks for the pattern anywhere, so "P1Y2M" yields one year and ignores the rest, while
    // "PT1H" has no match and is Invalid.
    if (!period.startsWith("P")) return ParsedPeriod.Invalid
    val regex = Regex("P(\\d+)([DWMY])")
    val match = regex.find(period) ?: return ParsedPeriod.Invalid

    val (count, unitLetter) = match.destructured
    // A digit run too long for an Int fails toIntOrNull and gives Invalid.
    val duration = count.toIntOrNull() ?: return ParsedPeriod.Invalid

    // One week is stored as 7 days, so "P1W" reads "7-Day" while "P2W" stays 2 WEEKLY and reads
    // "2-Week".
    return when (unitLetter) {
        "D" -> ParsedPeriod(duration, BillingPeriodUnit.DAILY)
        "W" -> if (duration == 1) ParsedPeriod(7, BillingPeriodUnit.DAILY) else ParsedPeriod(duration, BillingPeriodUnit.WEEKLY)
        "M" -> ParsedPeriod(duration, BillingPeriodUnit.MONTHLY)
        "Y" -> ParsedPeriod(duration, BillingPeriodUnit.YEARLY)
        else -> ParsedPeriod(duration, BillingPeriodUnit.UNKNOWN)
    }
}

/**
 * Only the unit is named and the count is dropped, so 3 MONTHLY gives "month".
 */
fun ParsedPeriod.friendlyUnit(): String {
    return when (unit) {
        BillingPeriodUnit.DAILY -> "day"
        BillingPeriodUnit.WEEKLY -> "week"
        BillingPeriodUnit.MONTHLY -> "month"
        BillingPeriodUnit.YEARLY -> "year"
        else -> "unknown"
    }
}

/**
 * Builds count-unit text such as "7-Day" or "12-Month" for the trial line.
 */
fun ParsedPeriod.toReadableString(): String {
    return when (unit) {
        BillingPeriodUnit.DAILY -> "${duration}-Day"
        BillingPeriodUnit.WEEKLY -> {
            "${duration}-Week"
        }
        BillingPeriodUnit.MONTHLY -> "${duration}-Month"
        BillingPeriodUnit.YEARLY -> "${duration}-Year"
        else -> "${duration}-Unknown"
    }
}
