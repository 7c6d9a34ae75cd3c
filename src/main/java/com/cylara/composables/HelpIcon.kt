/*
 * The icon button sets a local flag, and while the flag is true a modal bottom sheet shows
 * HelpBottomSheetContent. Each of the sheet's three actions first clears the flag, which closes
 * the sheet. The contact action then starts an e-mail intent, and the FAQ action opens a browser,
 * each with a value read from the app config.
 */
package com.cylara.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.net.toUri
import com.cylara.injection.AppModule
import com.cylara.utils.ActivityStarter

/**
 * Help button of the subscription flow's bar: opens a sheet offering customer care (the feedback
 * e-mail of the app config) and the FAQ page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpIcon(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The flag is remembered, not saved, so it starts false again if the composable leaves
    // composition.
    var showSheet by remember { mutableStateOf(false) }
    IconButton(onClick = { showSheet = true }, modifier = modifier) {
        Icon(Icons.AutoMirrored.Outlined.HelpOutline, contentDescription = "Help")
    }
    if (showSheet) {
        // A swipe or an outside tap also clears the flag through this callback.
        ModalBottomSheet(onDismissRequest = { showSheet = false }) {
            HelpBottomSheetContent(
                onContactCustomerCare = {
                    showSheet = false
                    ActivityStarter.startFeedbackEmailIntent(context, AppModule.modelStore.appConfig.feedbackEmail)
                },
                onFAQ = {
                    showSheet = false
                    (AppModule.modelStore.appConfig.faqsUrl ?: AppModule.modelStore.appConfig.faqUrl)?.let {
                        // faqsUrl is preferred over faqUrl. When both are null the sheet still
                        // closes and nothing opens.
                        ActivityStarter.startBrowser(context, it.toUri())
                    }
                },
                onCancel = { showSheet = false },
            )
        }
    }
}
