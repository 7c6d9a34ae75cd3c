/*
 * Shows a checkbox beside HTML legal text, while the caller owns the checked state and gets
 * changes through onCheckedChange. The text comes from a non-empty terms list in the subscription
 * info when present, else from a default string resource, and links go to the listener built from
 * onLinkClick.
 */
package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cylara.R
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.analyticsLinkListener
import com.cylara.composables.subscriptions.buildAnnotatedHtmlString
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.LocalSubscriptionInfo
import com.cylara.ui.theme.SubscriptionColorTheme

/**
 * Legal agreement checkbox with HTML-aware text and placeholder formatting.
 */
@Composable
fun LegalAgreement(
    action: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onLinkClick: ((String) -> Boolean)? = null,
) {
    val subscriptionInfo = LocalSubscriptionInfo.current
    // The default resource string is read on every composition, even when configured terms replace
    // it on the next line.
    var textsList = listOf(stringResource(id = R.string.subscription_terms_and_conditions_default))
    // Configured terms replace the default text only when present and non-empty
    subscriptionInfo?.legal?.termsAndConditions?.takeIf { it.isNotEmpty() }?.let { textsList = it }
    val onLinkWithAnalytics = analyticsLinkListener(onLinkClick)
    // Each entry is used as a format string that receives action, so the template "Tap %s to
    // agree" with action "Subscribe" becomes "Tap Subscribe to agree". Entries are joined with
    // <br/>, so each one starts a new line in the rendered HTML.
    val formatted = textsList.joinToString("<br/>") { it.format(action) }

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The checked state is not kept here, so the box only changes when the caller passes the
        // new value back in; the test tags on the checkbox and the text let UI tests find them.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.testTag("legal-agreement-checkbox"),
            colors = CheckboxDefaults.colors(
                checkedColor = Blue40,
                uncheckedColor = SubscriptionColorTheme.color.checkboxUnchecked,
                checkmarkColor = SubscriptionColorTheme.color.checkboxChecked,
            ),
        )
        Text(
            text = buildAnnotatedHtmlString(
                html = formatted,
                listener = onLinkWithAnalytics,
                linkColor = SubscriptionColorTheme.color.navigationLink,
            ),
            modifier = Modifier.testTag("legal-agreement-text").fillMaxWidth(),
            style = TextStyles.legalText(),
        )
    }
}
