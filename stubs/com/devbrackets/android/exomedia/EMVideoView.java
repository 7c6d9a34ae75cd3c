// Stand-in for ExoMedia 2.x (not served by Maven Central; 5.x lacks this API): only what the app calls,
// played by a platform VideoView inside the layout.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.builder.RenderBuilder;
import com.devbrackets.android.exomedia.listener.CaptionListener;
import com.devbrackets.android.exomedia.listener.ExoPlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Captions settings, the render builder and the captions URI are stored or dropped unused, so no
 * cues reach the caption listener, and ExoPlayerListeners get onError only, never state or size
 * changes.
 */
public class EMVideoView extends RelativeLayout {
    private boolean captionsEnabled;
    private CaptionListener captionListener;
    private final VideoView videoView;
    private final List<ExoPlayerListener> exoPlayerListeners = new ArrayList<>();
    private MediaPlayer.OnErrorListener errorListener;
    private Uri videoUri;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(videoView, params);
        // VideoView holds a single error listener, so this one feeds the ExoPlayerListeners first
        // and then the listener from setOnErrorListener; returning false when none is set lets
        // VideoView show its own error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (ExoPlayerListener l : new ArrayList<>(exoPlayerListeners)) {
                    l.onError(new Exception("playback error " + what + "/" + extra));
                }
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
    }

    public void setCaptionsEnabled(boolean enabled) { captionsEnabled = enabled; }

    public void setCaptionsListener(CaptionListener listener) { captionListener = listener; }

    public void setVideoURI(Uri uri, RenderBuilder renderBuilder, String captionsUri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
    }

    public void setVideoURI(Uri uri) { setVideoURI(uri, (RenderBuilder) null, null); }

    public void setVideoURI(Uri uri, String captionsUri) { setVideoURI(uri, (RenderBuilder) null, captionsUri); }

    public void setVideoURI(Uri uri, com.devbrackets.android.exomedia.util.MediaUtil.MediaType type, String captionsUri) {
        setVideoURI(uri, (RenderBuilder) null, captionsUri);
    }

    public Uri getVideoUri() { return videoUri; }

    public int getBufferPercentage() { return videoView.getBufferPercentage(); }

    public void start() { videoView.start(); }

    public void pause() { videoView.pause(); }

    public void seekTo(int milliseconds) { videoView.seekTo(milliseconds); }

    public boolean isPlaying() { return videoView.isPlaying(); }

    public long getDuration() { return videoView.getDuration(); }

    public long getCurrentPosition() { return videoView.getCurrentPosition(); }

    public void stopPlayback() { videoView.stopPlayback(); }

    public void release() { videoView.stopPlayback(); }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) { videoView.setOnPreparedListener(listener); }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) { videoView.setOnCompletionListener(listener); }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) { errorListener = listener; }

    public void addExoPlayerListener(ExoPlayerListener listener) { if (listener != null) exoPlayerListeners.add(listener); }

    public void removeExoPlayerListener(ExoPlayerListener listener) { exoPlayerListeners.remove(listener); }
}
