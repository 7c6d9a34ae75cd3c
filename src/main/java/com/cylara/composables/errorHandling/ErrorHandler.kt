/*
 * Shows a thrown error to the user as a modal alert dialog whose message carries tappable links.
 * ErrorHandler picks the title and message, using the exception's own user message when it has one
 * and generic string resources otherwise, then hands them to ErrorDialog. ErrorDialog draws
 * nothing while its show flag is false and passes the message through linkifyMessage.
 * linkifyMessage finds web, email and phone links and attaches a click listener that opens them.
 * The confirm button is the only way to close the dialog, and closing it runs one shared callback.
 */
package com.cylara.composables.errorHandling

import android.text.SpannableString
import android.text.util.Linkify
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.text.util.LinkifyCompat
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.cylara.R
import com.cylara.composables.subscriptions.applyUrlSpans
import com.cylara.ui.theme.Blue40
import com.cylara.ui.theme.SubscriptionTheme
import com.cylara.utils.ActivityStarter

@Composable
fun ErrorHandler(
    e: Throwable?,
    onDismiss: () -> Unit = {}
) {
    // Keyed on e, so a new exception instance makes the dialog visible again even after an earlier
    // one was dismissed; a null e starts the flag as false.
    val showError = remember(e) { mutableStateOf(e != null) }

    if (showError.value && e != null) {

        // The title stays null when the exception supplies its own message, so the dialog then has
        // no title row.
        val (title, message) = when (e) {
            is BedrockException -> {
                val msg = e.userMessage

                // A message made only of whitespace, such as "   ", counts as blank and falls back
                // to the generic pair.
                if (!msg.isBlank()) {
                    null to msg
                } else {
                    stringResource(R.string.something_went_wrong) to stringResource(R.string.please_try_again)
                }
            }

            else -> {
                stringResource(R.string.something_went_wrong) to stringResource(R.string.please_try_again)
            }
        }

        // Inside this branch show is always true; the dialog hides because the flag turns false on
        // dismiss, which drops this branch on the next recomposition.
        ErrorDialog(
            show = showError.value,
            title = title,
            message = message,
            onDismissRequest = {
                showError.value = false
                onDismiss()
            }
        )
    }
}

@Composable
fun ErrorDialog(
    show: Boolean,
    message: String,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    buttonText: String? = null,
) {
    // The early return comes before any other composable call, so a hidden dialog reads no
    // composition locals and remembers nothing.
    if (!show) return

    val annotatedMessage = linkifyMessage(message)

    val resources = LocalResources.current

    SubscriptionTheme {
        // Back press and taps outside are turned off in the properties below, so onDismissRequest
        // is reached only through the confirm button.
        AlertDialog(
            modifier = modifier,
            onDismissRequest = onDismissRequest,
            confirmButton = {
                TextButton(
                    onClick = onDismissRequest,
                    shape = RectangleShape,
                    colors = ButtonDefaults.textButtonColors(contentColor = Blue40)
                ) {
                    // A null buttonText falls back to the OK string resource.
                    Text(buttonText ?: resources.getString(R.string.ok))
                }
            },
            title = title?.let {
                {
                    Text(
                        modifier = Modifier.semantics { heading() },
                        text = it
                    )
                }
            },
            text = {
                Text(
                    text = annotatedMessage,
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            shape = RoundedCornerShape(12.dp),
            containerColor = Color.White,
            titleContentColor = Color.Black,
            textContentColor = Color.Black,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        )
    }
}

@Composable
private fun linkifyMessage(message: String): AnnotatedString {
    // Substitute the support address placeholder before detecting links
    val processedMessage = message.replace(
        oldValue = "{supportEmail}",
        newValue = "help@support.example"
    )

    val spannable = SpannableString(processedMessage)

    // Adds URLSpans to the spannable in place; the three detection flags are combined with a
    // bitwise or.
    LinkifyCompat.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)

    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Keyed on context and the URI handler, so the listener is rebuilt only when they change, not
    // on every recomposition.
    val interactionListener = remember(context, uriHandler) {
        // Any annotation that is not a Url falls back to the fixed support address and still opens
        // the feedback email intent.
        LinkInteractionListener { annotation ->
            val email = when (annotation) {
                is LinkAnnotation.Url -> {
                    val url = annotation.url
                    // Web and phone links are opened directly; an email link has its "mailto:"
                    // prefix stripped and is passed to the feedback email intent.
                    if (!url.startsWith("mailto:")) {
                        uriHandler.openUri(url)
                        return@LinkInteractionListener
                    }
                    url.removePrefix("mailto:")
                }

                else -> "help@support.example"
            }
            ActivityStarter.startFeedbackEmailIntent(context, email)
        }
    }

    return buildAnnotatedString {
        // The text is appended first, then applyUrlSpans is called with the same spannable and the
        // listener built above.
        append(spannable)
        applyUrlSpans(spannable, interactionListener)
    }
}
