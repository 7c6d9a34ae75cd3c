/*
 * Video view that plays content through NBCVideoView while keeping an attached FreeWheel ad
 * context told of each player state change. pause, resume and stopPlayback pass the call on to the
 * context's temporal and video-player non-temporal slots and then set the matching video state;
 * start resumes only the first temporal slot. Completion is reported through a wrapper placed
 * around whatever completion listener is set. Calls into the ad context sit inside try/catch, so
 * ad errors are printed and do not interrupt playback control. Without setFWContext the view acts
 * as a plain video view.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;

import java.util.ArrayList;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;

public class NBCFreewheelVideoView extends NBCVideoView {
    
    /**
     * Null until setFWContext is given a context; fwConstants is set along with it and supplies
     * the video state values.
     */
    private IAdContext fwContext = null;
    private IConstants fwConstants = null;
    /**
     * Made visible whenever a non-null URI is set; assigned through setProgressBar.
     */
    private View progressBar;
    private NBCMediaController mediaController;
    /**
     * Holds the wrapper, not the caller's listener, once any listener has been set;
     * getOnCompletionListener returns this wrapper.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    
    public NBCFreewheelVideoView(Context context) {
        this(context, null, 0);
    }
    
    public NBCFreewheelVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public NBCFreewheelVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Disposes any previous context first, then stores the new one. If no completion listener has
     * been set yet, a wrapper with no inner listener is installed so completion still reaches the
     * ad context.
     */
    public void setFWContext(IAdContext ctx) {
        disposeAdContext();
        fwContext = ctx;
        if (ctx != null) {
            fwConstants = fwContext.getConstants();
            
            getOnCompletionListener();
            
            if (getOnCompletionListener() == null)
                setOnCompletionListener(null);
            else if (!(getOnCompletionListener() instanceof WrappedOnCompletionListener)) { 
                setOnCompletionListener(getOnCompletionListener());
            }
        }
    }
    
    public void disposeAdContext() {
        if (fwContext != null) {
            fwContext.dispose();
        }
    }

    /**
     * Always false; setVideoURI likewise tells the controller the content is not pre-roll.
     */
    @Override
    public boolean isPlayingPreRoll() {
        return false;
    }
    
    @Override
    public void setVideoPath(String contentUrl) {
        setVideoURI(Uri.parse(contentUrl));
    }
    
    /**
     * Every listener passed in, null included, is wrapped so completion is also reported as
     * COMPLETED to the ad context.
     */
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        MediaPlayer.OnCompletionListener listener = new WrappedOnCompletionListener(onCompletionListener);
        super.setOnCompletionListener(listener);
        completionListener = listener;
    }
    
    @Override
    public MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return completionListener;
    }
    
    /**
     * Overload without a parent item; it plays the item's content source and ignores a null item.
     */
    public void setVideoFromNewsItem(VideoNewsItem newsItem) {
        if (newsItem != null) {
            setVideoURI(newsItem.getContentSource());
        }
    }
    
    @Override
    public void setVideoFromNewsItem(VideoNewsItem newsItem, NewsItem parentNewsItem) {
        super.setVideoFromNewsItem(newsItem, parentNewsItem);
    }
    
    /**
     * A null URI is ignored. Otherwise the progress bar is shown and the controller is told this
     * is not pre-roll before the base view loads the URI; exceptions from that load are printed
     * and not rethrown.
     */
    @Override
    public void setVideoURI(Uri uri) {
        if (uri != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (mediaController != null) {
                mediaController.notifyIsPreRoll(false);
            }
            
            try {
                super.setVideoURI(uri, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setCustomMediaController(NBCMediaController controller) {
        // The base view receives the controller's proxy, while the controller itself is kept for
        // pre-roll notifications.
        setMediaController(controller == null ? null : controller.getProxyMediaController());
        mediaController = controller;
    }

    @Override
    public void setProgressBar(View bar) {
        progressBar = bar;
    }

    /**
     * After the base stop, every temporal and video-player non-temporal slot is stopped, the state
     * is set to STOPPED and the context is disposed. The field keeps its reference afterwards.
     */
    @Override
    public void stopPlayback() {
        super.stopPlayback();
        
        if (fwContext != null) {
            try {
                ArrayList<ISlot> temporalSlots = fwContext.getTemporalSlots();
                if (temporalSlots != null) {
                    for (ISlot slot : temporalSlots) {
                        slot.stop();
                    }
                }

                ArrayList<ISlot> videoPlayerNonTemporalSlots = fwContext.getVideoPlayerNonTemporalSlots();
                if (videoPlayerNonTemporalSlots != null) {
                    for (ISlot slot : videoPlayerNonTemporalSlots) {
                        slot.stop();
                    }
                }
                fwContext.setVideoState(fwConstants.VIDEO_STATE_STOPPED());
                fwContext.dispose();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Base pause first, then every slot of both kinds is paused and the context state is set to
     * PAUSED.
     */
    @Override
    public void pause() {
        super.pause();
        
        if (fwContext != null) {
            try {
                ArrayList<ISlot> temporalSlots = fwContext.getTemporalSlots();
                if (temporalSlots != null)
                {
                    for (ISlot slot : temporalSlots) {
                        slot.pause();
                    }
                }
                                
                ArrayList<ISlot> videoPlayerNonTemporalSlots = fwContext.getVideoPlayerNonTemporalSlots();
                if (videoPlayerNonTemporalSlots != null)
                {
                    for (ISlot slot : videoPlayerNonTemporalSlots) {
                        slot.pause();
                    }
                }
                fwContext.setVideoState(fwConstants.VIDEO_STATE_PAUSED());
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    
    @Override
    public void resume() {
        super.resume();
        
        if (fwContext != null) {
            try {
                ArrayList<ISlot> temporalSlots = fwContext.getTemporalSlots();
                // Every temporal and non-temporal slot that pause() paused is resumed.
                if (temporalSlots != null) {
                    for (ISlot slot : temporalSlots) {
                        slot.resume();
                    }
                }

                ArrayList<ISlot> videoPlayerNonTemporalSlots = fwContext.getVideoPlayerNonTemporalSlots();
                if (videoPlayerNonTemporalSlots != null) {
                    for (ISlot slot : videoPlayerNonTemporalSlots) {
                        slot.resume();
                    }
                }
                // Reported as PLAYING even when both slot lists were null or empty.
                fwContext.setVideoState(fwConstants.VIDEO_STATE_PLAYING());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only the first temporal slot is resumed, and non-temporal slots are not touched; an empty
     * list skips straight to setting PLAYING.
     */
    @Override
    public void start() {
        super.start();
        
        if (fwContext != null) {
            try {
                ArrayList<ISlot> temporalSlots = fwContext.getTemporalSlots();
                if (temporalSlots != null && temporalSlots.size() > 0) {
                    temporalSlots.get(0).resume();
                }
                fwContext.setVideoState(fwConstants.VIDEO_STATE_PLAYING());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner class so it can read the outer fwContext at the moment of completion rather than when
     * the listener was created.
     */
    private class WrappedOnCompletionListener implements MediaPlayer.OnCompletionListener {
        private final MediaPlayer.OnCompletionListener inner;

        public WrappedOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
            inner = onCompletionListener;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The caller's listener runs first, then the ad context is told COMPLETED; an
            // exception from the ad context is printed, but one thrown by the caller's listener is
            // not caught here.
            if (inner != null) {
                inner.onCompletion(mp);
            }
            try {
                if (fwContext != null) {
                    fwContext.setVideoState(fwConstants.VIDEO_STATE_COMPLETED());
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
