package com.cylara.androidottweb.utils

import android.speech.tts.TextToSpeech
import com.cylara.androidottweb.NewsApplication

class TextToSpeechHelper {

    private val MS_IN_SECONDS = 1000
    /**
     * The init listener is empty, so a speak call made before the engine is ready is not retried.
     */
    private var textToSpeech: TextToSpeech = TextToSpeech(NewsApplication.context) {}

    /**
     * @param speechText       contains strings to speak, as well as silent things. Silences are
     *                          denoted as "PAUSE-X", where X is the number of seconds of the pause. Will pause X
     *                          seconds after completing the PREVIOUS utterance.
     * @param append           False if previous queue needs to be flushed
     */
    fun speak(speechText: List<String>, append: Boolean) {
        if (!append) {
          // Stop drops anything still queued, so the new list replaces it instead of following it.
          textToSpeech.stop()
        }

        for (speech in speechText) {
          // Creates the pause in seconds
          if (speech.contains("PAUSE-")) {
            // A pause marker whose last part after "-" is not a number is skipped, not spoken.
            // Example: "PAUSE-abc" produces no sound.
            val sizeS = speech.split("-").lastOrNull()?.toFloatOrNull() ?: continue
            // Fractions are kept before the cast, so "PAUSE-1.5" gives 1500 ms.
            val sizeMs = (sizeS * MS_IN_SECONDS).toLong()
            textToSpeech.playSilentUtterance(sizeMs, TextToSpeech.QUEUE_ADD, null)
          } else {
            textToSpeech.speak(speech, TextToSpeech.QUEUE_ADD, null, null)
          }
        }
    }
}
