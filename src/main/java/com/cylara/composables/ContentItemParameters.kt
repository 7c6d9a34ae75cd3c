/*
 * Supplies sample Story items to Compose previews through a PreviewParameterProvider. The getter
 * builds a new sequence of fresh Story objects on every read, so previews never share mutated
 * instances. The first sample sets a very long headline and summary, eyebrow and red label flags,
 * and an undefined subtype, to exercise wrapping and cut-off. The second is a live-blog story with
 * an eyebrow but no red label.
 */
package com.cylara.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Story

import java.time.Instant
import java.util.Date

import kotlin.sequences.sequenceOf

class ContentItemParameters : PreviewParameterProvider<ContentItem> {

    override val values
        get() = sequenceOf(
            Story().apply {
                id = "rcna138597"
                headline = "Fani Willis fires back at misconduct claims in Trump Georgia case Test Additional text here to Test it: Highlights.Verify this texts are not cut off to no0t truncated in Sample News mobile apps in Home page. it "
                published = Date.from(Instant.parse("2024-02-15T22:50:28Z"))
                showEyebrow = true
                showRedLabel = true
                summary =
                    "The court also heard testimony from special prosecutor Nathan Wade. Earlier today, former President Donald Trump attended a hearing in his New York criminal case."
                subType = Story.SubType.UNDEFINED
            },
            Story().apply {
                id = "rcna162613"
                headline = "Olympic Games 2024 live updates: Paris events kick off with men's soccer"
                published = Date.from(Instant.parse("2024-07-24T15:43:02Z"))
                showEyebrow = true
                summary =
                    "The Paris Games are now underway. Team USA will face host nation France in soccer and rugby sevens and you can stream every moment on Peacock."
                subType = Story.SubType.LIVE_BLOG
            }
        )
}
