/*
 * Builds toasts, shows them and returns them so callers can keep a reference. One is an up-next
 * toast filled from a layout with text and a thumbnail. One shows any layout at a given gravity
 * and offset. One is a plain long error toast. Each toast is created on the application context
 * rather than the given one.
 */
package com.brarelia.newsappcommon.utils;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelia.newsappcommon.image.AIMSUrlLoaderKt;

public class ToastUtils {

    /**
     * Views are found by id in the inflated layout, and a missing text or image view is skipped
     * rather than failing. The template string gets text as its format argument and is rendered as
     * HTML, so markup in the template styles the message.
     */
    public static Toast showUpNextToast(Context context, int toastViewId, int toastTextViewId, String text, int toastImageViewId, String aimsLibraryId, int toastTemplateResId) {
        View layout = LayoutInflater.from(context).inflate(toastViewId, null, false);

        TextView queueMessage = (TextView) layout.findViewById(toastTextViewId);
        if (queueMessage != null) {
            queueMessage.setText(Html.fromHtml(context.getString(toastTemplateResId, text)));
        }

        ImageView queueThumb = (ImageView) layout.findViewById(toastImageViewId);
        if (queueThumb != null) {
            // The request built by glideAIMSRequest for the library id fills the thumbnail view.
            AIMSUrlLoaderKt.glideAIMSRequest(queueThumb, aimsLibraryId).into(queueThumb);
        }

        Toast mediaQueueToast = new Toast(context.getApplicationContext());
        mediaQueueToast.setDuration(Toast.LENGTH_LONG);
        // Shown long at the top of the screen with no offset.
        mediaQueueToast.setGravity(Gravity.TOP, 0, 0);
        mediaQueueToast.setView(layout);
        mediaQueueToast.show();

        return mediaQueueToast;
    }

    /**
     * Shows the layout as a toast at the given gravity and offsets, and returns it.
     */
    public static Toast showCustomToast(Context context, int layoutId, int gravity, int xOffset, int yOffset, int duration) {
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(LayoutInflater.from(context).inflate(layoutId, null, false));
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.show();
        return toast;
    }

    public static Toast showErrorToast(Context context, String message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }
}
