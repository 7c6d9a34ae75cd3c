/*
 * Builds and shows AlertDialogs: an OK message, a Yes/No question, and a password prompt whose
 * text goes to a callback. Each builder creates and shows its dialog at once.
 * attachToLifecycleEvent ties an existing dialog to a lifecycle so it closes on a chosen event.
 * Its dismiss listener removes the observer again, so the observer lives only as long as the
 * dialog.
 */
package com.cylara.utils

import android.content.Context
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

object PopupUtils {
    fun showMessage(context: Context, title: String, message: String, themeResId: Int? = null, completion: (() -> Unit)? = null) {
        (if (themeResId != null) {
            AlertDialog.Builder(context, themeResId)
        } else {
            AlertDialog.Builder(context)
        })
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ ->
                completion?.invoke()
                dialog.dismiss()
            }
            .create().also { dialog ->
                dialog.show()
            }
    }

    fun showDialog(context: Context, title: String, message: String, positiveCompletion: (() -> Unit)? = null, negativeCompletion: (() -> Unit)? = null) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Yes") { dialog, _ ->
                positiveCompletion?.invoke()
                dialog.dismiss()
            }
            .setNegativeButton("No") { dialog, _ ->
                negativeCompletion?.invoke()
                dialog.dismiss()
            }
            .create()
            .also {
                it.show()
            }
    }

    fun showPasswordDialog(
        context: Context,
        title: String,
        hint: String,
        positiveButtonText: String = "Submit",
        negativeButtonText: String = "Cancel",
        onPasswordEntered: (String) -> Unit
    ) {
        val input = EditText(context).apply {
            this.hint = hint
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Converts 16 dp to pixels, rounding to nearest: at density 2.0, 32.5 becomes 32 px.
            val pad = (16 * context.resources.displayMetrics.density + 0.5f).toInt()
            // Only the left and right padding change; the EditText keeps its own top and bottom
            // padding.
            setPadding(pad, paddingTop, pad, paddingBottom)
        }

        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(positiveButtonText) { dialog, _ ->
                onPasswordEntered(input.text.toString())
                dialog.dismiss()
            }
            .setNegativeButton(negativeButtonText) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .also { it.show() }
    }

    fun attachToLifecycleEvent(
        dialog: AlertDialog,
        lifecycleOwner: LifecycleOwner,
        lifecycleEvent: Lifecycle.Event,
        dismissHandler: (() -> Unit)? = null
    ): AlertDialog {
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(
                source: LifecycleOwner,
                event: Lifecycle.Event
            ) {
                // The isShowing check keeps a hidden or already dismissed dialog from being
                // dismissed again when the event repeats.
                if (event == lifecycleEvent && dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        // This replaces any dismiss listener set on the dialog earlier. It runs on every
        // dismissal, whether by button, by the lifecycle event or by other code, so the observer
        // is always removed.
        dialog.setOnDismissListener {
            lifecycleOwner.lifecycle.removeObserver(observer)
            dismissHandler?.invoke()
        }

        // The dialog is returned unshown; the caller still has to call show.
        return dialog
    }
}
