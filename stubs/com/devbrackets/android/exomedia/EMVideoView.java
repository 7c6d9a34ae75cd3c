// Stand-in for ExoMedia 2.x (not served by Maven Central; 5.x lacks this API): only what the app calls.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.CaptionListener;

public class EMVideoView extends RelativeLayout {
    private boolean captionsEnabled;
    private CaptionListener captionListener;

    public EMVideoView(Context context) {
        super(context);
    }

    public void setCaptionsEnabled(boolean enabled) { captionsEnabled = enabled; }

    public void setCaptionsListener(CaptionListener listener) { captionListener = listener; }
}
