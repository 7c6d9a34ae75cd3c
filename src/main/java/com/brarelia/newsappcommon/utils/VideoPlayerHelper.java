/*
 * Manages closed captions for video playback and recovers from playback errors. setupCaptions
 * stores the player, caption view and controller in static fields, downloads the SubRip caption
 * file to the cache on a background thread, then adds it as a timed-text source and selects a
 * timed-text track; on API 19+ it also applies the system caption style, font scale and enabled
 * state. enableCaptions and disableCaptions save the user's choice in shared preferences and
 * attach or detach the listener that writes each cue into the caption view. They reach a player
 * only after setupCaptions has run, and each later setup replaces the stored player and views.
 */
package com.brarelia.newsappcommon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.views.NBCMediaController;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("NewApi")
public class VideoPlayerHelper {
	
	/**
	 * When this key is absent the user has never chosen, so setupCaptions falls back to the system
	 * captioning setting.
	 */
	public static final String VIDEO_CAPTIONS_PREF = "VideoCaptionsEnabled"; // Shared Preferences key for Video Captions
	
	/**
	 * Fixed cache path, so each download overwrites the caption file left by the previous video.
	 */
	private static final String VIDEO_CAPTIONS_FILE = NBCApplication.getInstance().getCacheDir().getPath() + "/video_captions.srt";
	private static SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();
	/**
	 * Shared state for the listeners below; it stays null until setupCaptions runs, and each later
	 * call replaces it.
	 */
	private static TextView captionsView;
	private static MediaPlayer mediaPlayer;
	/**
	 * Created lazily by the first enableCaptions with a player, then reused; its callback always
	 * writes to the current captionsView.
	 */
	private static MediaPlayer.OnTimedTextListener timedTextListener;
	/**
	 * The callbacks act on whatever captionsView the most recent setupCaptions call stored, not
	 * the one present at registration.
	 */
	private static CaptioningManager.CaptioningChangeListener captioningChangeListener;
	private static NBCMediaController mediaController;
	
	public static void setupCaptions(final VideoNewsItem videoNewsItem, final MediaPlayer mp, final TextView captionsView, final NBCMediaController mediaController) {
		final String captions = videoNewsItem.getCaptionFileUrl();
		VideoPlayerHelper.captionsView = captionsView;
		VideoPlayerHelper.mediaController = mediaController;
		mediaPlayer = mp;
		// Captions need both a caption URL and API 16, where MediaPlayer timed-text tracks exist;
		// the system style block below still runs without a URL.
		if (captions != null && Build.VERSION.SDK_INT >= 16) {
			new AsyncTask<Void, Void, Void>(){
				// Set only after the whole file is copied, so onPostExecute never adds a partial
				// or missing file as a source.
				private boolean downloaded;
	
				@Override
				protected Void doInBackground(Void... params) {
					InputStream input = null;
					OutputStream output = null;
					try {
						URL url = new URL(captions);
						URLConnection conection = url.openConnection();
				        conection.connect();
				        input = new BufferedInputStream(url.openStream());
				        output = new FileOutputStream(VIDEO_CAPTIONS_FILE);
				        // Copies in 1024-byte chunks until read returns -1 at end of stream.
				        byte data[] = new byte[1024];
				        int count;
				        while ((count = input.read(data)) != -1) {
				            output.write(data, 0, count);
				        }
				        output.flush();
				        output.close();
				        input.close();
				        downloaded = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closes the streams when an exception skipped the closes above; errors
						// from close are only printed.
						try { if (output != null) output.close(); } catch (Exception e) { e.printStackTrace(); }
						try { if (input != null) input.close(); } catch (Exception e) { e.printStackTrace(); }
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void nothing) {
					// On a failed download no track is added and the caption view is left as it
					// was.
					if (!downloaded) {
						return;
					}
					try {
						mp.addTimedTextSource(VIDEO_CAPTIONS_FILE, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
						// The loop keeps the last timed-text index: for tracks [video, audio,
						// text, text] it ends at 3, and it stays -1 when none exist.
						int captionsTrackIndex = -1;
						MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
						for (int i = 0; i < trackInfo.length; i++) {
							if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
								captionsTrackIndex = i;
							}
						}
						if (captionsTrackIndex >= 0) {
							mp.selectTrack(captionsTrackIndex);
						} else {
							EventTracker.trackEventVideoNoCaptions(videoNewsItem.getContentSourceString());
							captionsView.setVisibility(View.GONE);
						}
						// The track is selected either way, but cues reach the view only once
						// enableCaptions attaches the listener.
						if (prefs.getBoolean(VIDEO_CAPTIONS_PREF, false)) {
							enableCaptions();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
			
		// The system captioning listener is added once and reused across calls.
		if (captionsView != null && Build.VERSION.SDK_INT >= 19) {
			// CaptioningManager exists from API 19, which is why this block has its own version
			// check.
			final CaptioningManager manager = (CaptioningManager) NBCApplication.getInstance().getSystemService(Context.CAPTIONING_SERVICE);
			if (captioningChangeListener == null) {
			captioningChangeListener = new CaptioningManager.CaptioningChangeListener(){
	
				@Override
				public void onFontScaleChanged(float fontScale) {
					setCaptionFontScale(fontScale);
				}
	
				@Override
				public void onUserStyleChanged(CaptioningManager.CaptionStyle userStyle) {
					setCaptionStyle(userStyle);
				}
	
				@Override
				public void onEnabledChanged(boolean enabled) {
					toggleCaptioningEnabled(enabled);
				}
			};
			manager.addCaptioningChangeListener(captioningChangeListener);
			}
			// The listener fires only on later changes, so the current system font scale and style
			// are applied once here.
			setCaptionFontScale(manager.getFontScale());
			setCaptionStyle(manager.getUserStyle());
			
			// The system enabled state seeds the choice only on first use; since enableCaptions
			// and disableCaptions save the key, later setups keep the user's own setting.
			if (!prefs.contains(VIDEO_CAPTIONS_PREF)) {
				toggleCaptioningEnabled(manager.isEnabled());
			}
		}
	}
	
	private static void setCaptionFontScale(float scale) {
		// Size is the resource integer times the system scale; a resource of 16 with scale 1.5
		// gives 24.
		captionsView.setTextSize(NBCApplication.getInstance().getResources().getInteger(R.integer.caption_font_size_int) * scale);
	}
	
	private static void setCaptionStyle(CaptioningManager.CaptionStyle style) {
		captionsView.setTextColor(style.foregroundColor);
		captionsView.setBackgroundColor(style.backgroundColor);
		captionsView.setTypeface(style.getTypeface());
		// Outline draws a centred glow of radius 6, drop shadow offsets it 3 px right and down,
		// and any other edge type clears the shadow.
		if (style.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE) {
			captionsView.setShadowLayer(6.0f, 0f, 0f, style.edgeColor);
		} else if (style.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW) {
			captionsView.setShadowLayer(6.0f, 3.0f, 3.0f, style.edgeColor);
		} else {
			captionsView.setShadowLayer(0f, 0f, 0f, 0);
		}
	}
	
	private static void toggleCaptioningEnabled(boolean enabled) {
		if (enabled) {
			enableCaptions();
		} else {
			disableCaptions();
		}
	}
	
	/**
	 * Flips based on the saved preference, not on whether a listener is attached.
	 */
	public static void toggleCaptions() {
		if (prefs.getBoolean(VIDEO_CAPTIONS_PREF, false)) {
			disableCaptions();
		} else {
			enableCaptions();
		}
	}
	
	/**
	 * The preference is saved even before any player is set; the listener and the controller's CC
	 * button are updated only when setupCaptions has stored a player.
	 */
	public static void enableCaptions() {
		if (Build.VERSION.SDK_INT >= 16) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(VIDEO_CAPTIONS_PREF, true);
			editor.apply();
			if (mediaPlayer != null) {
				if (timedTextListener == null) {
					timedTextListener = new MediaPlayer.OnTimedTextListener(){
						@Override
						public void onTimedText(MediaPlayer mp, TimedText text) {
							// A null cue is ignored, while an empty one hides the view so no stale
							// caption remains on screen.
							if (text != null) {
								String caption = text.getText();
								if (TextUtils.isEmpty(caption)) {
									captionsView.setVisibility(View.GONE);
								} else {
									captionsView.setVisibility(View.VISIBLE);
									captionsView.setText(text.getText());
								}
							}
						}
					};
				}
				mediaPlayer.setOnTimedTextListener(timedTextListener);
				mediaController.toggleCCButton(true);
			}
		}
	}
	
	/**
	 * Besides detaching the listener, clears and hides the view, because the last cue would
	 * otherwise stay visible.
	 */
	public static void disableCaptions() {
		if (Build.VERSION.SDK_INT >= 16) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(VIDEO_CAPTIONS_PREF, false);
			editor.apply();
			if (mediaPlayer != null) {
				mediaPlayer.setOnTimedTextListener(null);
				captionsView.setText("");
				captionsView.setVisibility(View.GONE);
				mediaController.toggleCCButton(false);
			}
		}
	}

		/**
		 * Restarts playback from the current position if any has been reached; otherwise it
		 * inspects the active network, resets the progress and play-icon views, shows a toast and
		 * logs the network type and state. It always returns true.
		 */
		public static boolean doOnError(MediaPlayer mp, VideoView vidView, View progressBarVideo, View playIcon, VideoNewsItem vidItem) {
			if (mp.getCurrentPosition() > 0){
				int currentPlaybackPosition = mp.getCurrentPosition();
				EventTracker.trackEventVideoError1();
				
				// Clears the current source before the content URI is set again.
				vidView.setVideoURI(Uri.parse(""));  
				if(vidItem != null){
					vidView.setVideoURI(Uri.parse(vidItem.getContentSourceString()));
				}
				// Resumes at the saved position, e.g. 42000 ms.
				vidView.seekTo(currentPlaybackPosition);
				if (progressBarVideo != null)
					progressBarVideo.setVisibility(View.VISIBLE);
				vidView.start();
			} else {  //log the failure and show the play icon again
				String networkTypeName;
				// Stays UNKNOWN when there is no active network, and that is the state logged in
				// that branch.
				NetworkInfo.State currentState = NetworkInfo.State.UNKNOWN;
				Context ctx = NBCApplication.getInstance();

				ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(
						Context.CONNECTIVITY_SERVICE);
				//Get active network information
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (activeNetwork == null) {
					EventTracker.trackEventVideoError3("no internet connection", currentState);
					progressBarVideo.setVisibility(View.GONE);
					playIcon.setVisibility(View.VISIBLE);
					Toast notice = Toast.makeText(ctx, ctx.getResources().getString(R.string.network_failure_video_no_conn), Toast.LENGTH_LONG);
					notice.show();
				} else {
					int networkType = activeNetwork.getType();
					// Maps the connectivity type constant to a readable label for the analytics
					// event; unmatched types get a generic label.
					if (networkType == ConnectivityManager.TYPE_WIFI)
						networkTypeName = "wifi";
					else if (networkType == ConnectivityManager.TYPE_MOBILE)
						networkTypeName = "mobile";
					else if (networkType == ConnectivityManager.TYPE_MOBILE_DUN)
						networkTypeName = "mobile_DUN";
					else if (networkType == ConnectivityManager.TYPE_MOBILE_HIPRI)
						networkTypeName = "mobile_HIPRI";
					else if (networkType == ConnectivityManager.TYPE_MOBILE_MMS)
						networkTypeName = "mobile_MMS";
					else if (networkType == ConnectivityManager.TYPE_MOBILE_SUPL)
						networkTypeName = "mobile_SUPL";
					else if (networkType == ConnectivityManager.TYPE_WIMAX)
						networkTypeName = "wimax";
					else
						networkTypeName = "unknown network type";

					currentState = activeNetwork.getState();
					progressBarVideo.setVisibility(View.GONE);
					playIcon.setVisibility(View.VISIBLE);
					Toast notice = Toast.makeText(ctx, ctx.getResources().getString(R.string.network_failure_video), Toast.LENGTH_LONG);
					notice.show();
					EventTracker.trackEventVideoError3(networkTypeName, currentState);
				}

			}
			return true;
		}
		
	/**
	 * The display is detached before reset and reattached after, so the same surface is ready for
	 * the next source.
	 */
	public static void resetMediaPlayer(MediaPlayer mediaPlayer, SurfaceHolder holder) {
	    mediaPlayer.setDisplay(null);
	    mediaPlayer.reset();
	    mediaPlayer.setDisplay(holder);
	}
}
