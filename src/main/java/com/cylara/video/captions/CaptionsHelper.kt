/*
 * Turns captions on and off for a player and draws its cues into a TextView. The on/off state
 * lives only in shared preferences under "VideoCaptionsEnabled". Each assignment to enabled saves
 * it, switches the player's captions, updates the view and sets the cast manager to match.
 * prepareCaptions re-applies the saved state and the caption style, and toggleCaptions flips it.
 */
package com.cylara.video.captions

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.edit
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.video.NBCExoPlayer

class CaptionsHelper(
  private val captionsView: TextView,
  private val player: NBCExoPlayer?,
) {

  /**
   * Matches runs of two or more spaces, so "a   b" becomes "a b". Tabs and newlines are left
   * alone.
   */
  private val extraWsPattern = Regex(" {2,}")

  fun toggleCaptions() {
    enabled = !enabled
  }

  /**
   * Assigning the value runs the setter even when it is unchanged, so the player, view and cast
   * state are all set again.
   */
  fun prepareCaptions() {
    // See if captions should start enabled
    enabled = AppModule.sharedPreferences.getBoolean("VideoCaptionsEnabled", false)

    // Then apply the caption style to the captions view
    AppModule.captionStyler.setupCaptionStyle(captionsView)
  }

  /**
   * There is no backing field, so reads and writes go straight to shared preferences and every
   * CaptionsHelper shares one state.
   */
  private var enabled: Boolean
    // Initially don't turn on captions unless they were on the last time the user watched a video
    get() = AppModule.sharedPreferences.getBoolean("VideoCaptionsEnabled", false)
    set(value) {
      // Persist the state for the next video
      AppModule.sharedPreferences.edit {
        putBoolean("VideoCaptionsEnabled", value)
      }

      if (value) {
        //
        // CAPTIONS ARE ON (JUST TURNED ON)
        //

        // Don't turn on captions if there's no player.
        // Don't process the cues because there's nothing passed to us to process!
        // Don't show the "no captions" message because it's not implied that we're currently
        // playing video.
        val capsAreOn = player
          ?.setCaptionsEnabled(true) { cueGroup ->

            // Take the CueGroup and turn it into just a string for the view
            val captionText = cueGroup.cues.joinToString("\n") { cue -> cue.text ?: "" }
            // A cue group with no cues joins to "", which hides the view in populateCaption.
            populateCaption(captionsView, captionText)
          }

        // capsAreOn is null when there is no player, so the message appears only when the player
        // returns false.
        if (capsAreOn == false) {
          showNoCaptionsMessage()
        }
      } else {
        //
        // CAPTIONS ARE OFF (JUST TURNED OFF)
        //

        player?.setCaptionsEnabled(false)

        // Clear the captions from the view and close the view.
        populateCaption(captionsView, "")
      }

      // Set cast captions to match
      AppModule.castManager.setCaptionsEnabled(value)
    }

  @SuppressLint("RtlHardcoded")
  private fun showNoCaptionsMessage() {
    val message = Toast.makeText(
      AppModule.context,
      R.string.no_video_captions,
      Toast.LENGTH_LONG,
    )
    message.setGravity(Gravity.TOP, 0, 0)
    message.show()
  }

  private fun populateCaption(captionsView: TextView, caption: String) {
    // Just hide the captions if there's no text.
    if (caption.isEmpty()) {
      captionsView.visibility = View.GONE
      return
    }

    // Replace multiple spaces with a single space
    val paddedCaption = caption.replace(extraWsPattern, " ")

    // Add background to the text
    val text = SpannableString(paddedCaption)
    val colorSpan = BackgroundColorSpan(AppModule.captionStyler.backgroundColor)

    // The span covers the whole collapsed text, so the background sits behind every line.
    text.setSpan(colorSpan, 0, paddedCaption.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    captionsView.text = text
    captionsView.visibility = View.VISIBLE
  }
}
