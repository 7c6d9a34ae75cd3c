/*
 * Turns HTML into a Compose AnnotatedString and supplies a click listener for its links.
 * buildAnnotatedHtmlString parses the HTML once, copies its plain text into a builder, then
 * reapplies link, underline, bold/italic and bullet spans at the same offsets. Each link carries
 * the listener from analyticsLinkListener. When clicked, that listener records a page click if the
 * link yields a page name, then lets the caller take the URL or else opens it in a browser.
 */
package com.cylara.composables.subscriptions

import android.graphics.Typeface
import android.net.Uri
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Bullet
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.core.text.HtmlCompat

import com.cylara.ui.theme.Blue40
import com.cylara.utils.ActivityStarter

@Composable
fun analyticsLinkListener(
    onInterceptLink: ((String)->Boolean)? = null
): LinkInteractionListener? {
    val activity = LocalActivity.current
    val analytics = LocalAnalytics.current
   // Without an Activity there is nothing to start the browser from, so null is returned and the
   // links get no listener of their own.
   return if(activity!=null) {
            // Keyed on all three inputs, so a new analytics object, intercept lambda or activity
            // builds a fresh listener instead of keeping the old captures.
            remember(analytics, onInterceptLink, activity) {
            LinkInteractionListener {
                // applyUrlSpans attaches this listener only to LinkAnnotation.Url, so this cast
                // holds for links built there; any other annotation type would fail it.
                val (pageName, url) = ((it as LinkAnnotation.Url).url.parseAppAnalyticsLink())
                pageName?.let {
                    analytics.trackPageClick(pageName)
                }
                 // The check passes when there is no interceptor (null) or when it returns false,
                 // so the browser opens unless the interceptor returns true. The URL opened is the
                 // one from the parsed pair, not the raw annotation URL.
                 if(onInterceptLink?.invoke(url) != true){
                    val uri = Uri.parse(url)
                    ActivityStarter.startBrowser(activity, uri)
                }
            }
            }
        } else null
}



/**
 * Converts HTML to an AnnotatedString with supported spans.
 * Supports URLSpan (links), UnderlineSpan, StyleSpan (bold/italic), BulletSpan.
 */
@Composable
fun buildAnnotatedHtmlString(
    html: String,
    listener: LinkInteractionListener? = null,
    linkColor: Color = Blue40
): AnnotatedString {
    // Compact mode separates block elements with a single newline instead of blank lines.
    val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
    val text = spanned.toString()
    // The builder's text is exactly the Spanned's text, so every span start and end can be reused
    // unchanged as an AnnotatedString offset.
    val builder = AnnotatedString.Builder(text)

    builder.applyUrlSpans(spanned, listener, linkColor)
    builder.applyUnderlineSpans(spanned)
    builder.applyStyleSpans(spanned)
    builder.applyBulletSpans(spanned)

    return builder.toAnnotatedString()
}

// Conversion extensions for AnnotatedString.Builder

fun AnnotatedString.Builder.applyUrlSpans(
    spanned: Spanned,
    linkInteractionListener: LinkInteractionListener? = null,
    linkColor: Color = Blue40
) {
    spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { span ->
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)
        val url = span.url

        // The same colour and bold weight are set both as a plain style on the range and as the
        // link's own styles.
        addStyle(
            SpanStyle(
                color = linkColor,
                fontWeight = FontWeight.Bold
            ), start, end
        )

        addLink(
            LinkAnnotation.Url(
                url = url,
                styles = TextLinkStyles(
                    style = SpanStyle(
                        color = linkColor,
                        fontWeight = FontWeight.Bold
                    )
                ),
                linkInteractionListener = linkInteractionListener,
            ), start, end
        )
    }
}


fun AnnotatedString.Builder.applyUnderlineSpans(
    spanned: Spanned
) {
    spanned.getSpans(0, spanned.length, UnderlineSpan::class.java).forEach { span ->
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)

        addStyle(
            SpanStyle(textDecoration = TextDecoration.Underline),
            start,
            end
        )
    }
}

fun AnnotatedString.Builder.applyStyleSpans(
    spanned: Spanned
) {
    spanned.getSpans(0, spanned.length, StyleSpan::class.java).forEach { span ->
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)

        // Only bold, italic and bold-italic map to a style; Typeface.NORMAL or any other value
        // yields null and the span is skipped.
        val style = when (span.style) {
            Typeface.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
            Typeface.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
            Typeface.BOLD_ITALIC -> SpanStyle(
                fontWeight = FontWeight.Bold,
                fontStyle = FontStyle.Italic
            )

            else -> null
        }

        style?.let { addStyle(it, start, end) }
    }
}

fun AnnotatedString.Builder.applyBulletSpans(
    spanned: Spanned
) {
    spanned.getSpans(0, spanned.length, BulletSpan::class.java).forEach { span ->
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)

        // Every BulletSpan becomes the default bullet; any gap, radius or colour on the original
        // span is not carried over.
        addBullet(Bullet.Default, start, end)
    }
}
