/*
 * Shows a sign-out alert for an authorization error at most once: after the first show canShow is
 * false, and later calls return early until something sets it true again.
 */
package com.cylara.auth

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.cylara.R
import com.cylara.video.StreamSentryClient

object AuthZErrorDialogue {

    var canShow = true

    fun show(context: Context) {

        if (!canShow) return

        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.live_video_authz_error_alert_title)
        builder.setMessage(R.string.live_video_authz_error_alert_message)
        builder.setNegativeButton(R.string.signout) { dialog, _ ->
            dialog.dismiss()
            StreamSentryClient.logout {  }
        }

        builder.create()
        builder.show()

        canShow = false
    }
}
