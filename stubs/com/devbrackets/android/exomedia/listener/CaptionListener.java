// Stand-in for ExoMedia 2.x (not served by Maven Central; 5.x lacks this API): only what the app calls.
package com.devbrackets.android.exomedia.listener;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

public interface CaptionListener {
    void onCues(List<Cue> cues);
}
