/*
 * Sets or clears the keep-screen-on window flag on the activity's UI thread, so callers on any
 * thread can use it.
 */
package com.cylara.androidottweb.video

import android.app.Activity
import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

object PlayerUtils {
  fun setKeepScreenOn(context: Activity, window: Window, keepOn: Boolean) {
    context.runOnUiThread {
      if (keepOn) {
        window.addFlags(FLAG_KEEP_SCREEN_ON)
      } else {
        window.clearFlags(FLAG_KEEP_SCREEN_ON)
      }
    }
  }
}
