// Stand-in for ExoPlayer 1.x (not served by Maven Central): only what the app calls.
package com.google.android.exoplayer.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) { this.text = text; }
}
