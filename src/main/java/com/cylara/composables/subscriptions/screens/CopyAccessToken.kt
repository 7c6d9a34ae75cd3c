/*
 * Copies the current access token to the clipboard and then confirms it with a short toast.
 */
package com.cylara.composables.subscriptions.screens

import android.content.ClipData
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.State
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.toClipEntry

/** Copies access token to clipboard and shows a short "Copied" toast. */
internal suspend fun copyAccessToken(
    clipboard: Clipboard,
    context: Context,
    accessTokenState: State<String?>,
) {
    val token = accessTokenState.value
    // A null token is copied as empty text rather than skipping the copy.
    val clip = ClipData.newPlainText("access_token", token ?: "")
    clipboard.setClipEntry(clip.toClipEntry())
    // The toast appears only after the suspending setClipEntry call returns.
    Toast.makeText(context, "Access token copied", Toast.LENGTH_SHORT).show()
}
