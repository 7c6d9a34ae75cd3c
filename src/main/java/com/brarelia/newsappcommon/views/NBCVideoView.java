/*
 * A VideoView that can play a preroll ad before the requested video. A non-preroll URI that needs
 * checking goes to StartVideoTask, which compares a counter of played seconds with a configured
 * interval and, if ads are enabled and the interval has passed, fetches an ad response for a
 * preroll URL and ID. On the UI thread the task plays the preroll, with a completion listener that
 * then starts the original video and puts back the caller's listener. A one-second tick loop,
 * started in the constructor, counts seconds of non-preroll playback and posts any queued
 * ad-update event.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.brarelia.newsappcommon.adsupport.AdController;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.network.RestClient;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;

import java.io.StringReader;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class NBCVideoView extends VideoView {
    private View progressBar;
    private NBCMediaController mediaController;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Set by setNextPrerollId and cleared by the tick after posting, so each new preroll ID yields
     * one event, posted on the first tick while playing.
     */
    private boolean hasQueuedAdEvent = false;
    /**
     * Clearing this only stops rescheduling; a tick already posted still runs once.
     */
    private boolean continueAdUpdate = true;
    /**
     * Set by each setVideoURI load, so it describes the source loaded most recently.
     */
    private boolean isPlayingPreRoll = false;

    private final Runnable tickRunnable = new Runnable() {
        public void run() {
            // The counter only advances during playback of non-preroll content; 180 such seconds
            // reach the default interval.
            if (isPlaying()) {
                if (!isPlayingPreRoll) {
                    GlobalVals.videoTimerSeconds++;
                }

                if (hasQueuedAdEvent) {
                    // The ad item takes precedence over the video item when both are set.
                    if (newsItemForAd != null) {
                        NBCApplication.getEventBus().post(
                                new AdUpdateEvent(newsItemForAd, nextPreroll, true));
                    } else {
                        NBCApplication.getEventBus().post(
                                new AdUpdateEvent(newsItem, nextPreroll, true));
                    }
                    hasQueuedAdEvent = false;
                }
            }

            // Clearing continueAdUpdate stops the loop at the next tick; resumeAdUpdateRunnable
            // drops a pending tick before posting its own, so only one loop runs.
            if (continueAdUpdate) {
                postDelayed(tickRunnable, 1000);
            }
        }
    };

    /**
     * Stays 0 when no preroll ID could be parsed.
     */
    private int nextPreroll = 0;
    private VideoNewsItem newsItem;
    private NewsItem newsItemForAd;

    public NBCVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The loop starts here; both shorter constructors chain to this one.
        postDelayed(tickRunnable, 1000);
    }

    public void pauseAdUpdateRunnable() {
        continueAdUpdate = false;
    }

    public void resumeAdUpdateRunnable() {
        continueAdUpdate = true;
        // Removing the pending tick before posting keeps a second loop from running in parallel.
        removeCallbacks(tickRunnable);
        postDelayed(tickRunnable, 1000);
    }

    public NBCVideoView(Context context) {
        this(context, null);
    }

    public NBCVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setVideoPath(String path) {
        // Routes through setVideoURI(Uri), so a plain path also gets the preroll check.
        this.setVideoURI(Uri.parse(path));
    }

    public void setVideoPath(String path, boolean checkForPreRoll, boolean isPreRoll) {
        this.setVideoURI(Uri.parse(path), checkForPreRoll, isPreRoll);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(listener);
        // Kept so StartVideoTask can read it and put it back after the preroll finishes.
        completionListener = listener;
    }

    public MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return completionListener;
    }

    /**
     * A two parameter version of setVideoFromNewsItem is needed for ads, because an ad may use a
     * different news item than the video itself to determine its ad category.
     * 
     * @param newsItem The video to play.
     * @param adItem The news item to use for an ad category.
     */
    public void setVideoFromNewsItem(VideoNewsItem newsItem, NewsItem adItem) {
        newsItemForAd = adItem;
        this.newsItem = newsItem;
        if (newsItem != null) {
            setVideoURI(newsItem.getContentSource());
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Default load: check for a preroll, and treat the URI as content, not as a preroll.
        this.setVideoURI(uri, true, false);
    }

    public boolean isPlayingPreRoll() {
        return isPlayingPreRoll;
    }

    public void setVideoURI(Uri uri, boolean checkForPreRoll, boolean isPreRoll) {
        if (uri != null) {
            isPlayingPreRoll = isPreRoll;
            String currUrl = uri.toString();
            // The progress bar is shown on every load but is not hidden here.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (isPreRoll) {
                if (mediaController != null) {
                    mediaController.notifyIsPreRoll(true);
                }
            } else {
                if (mediaController != null) {
                    mediaController.notifyIsPreRoll(false);
                }
            }
            // Only content loads with checking on go through the task; the task calls back with
            // checking off, so it never starts itself again.
            if (checkForPreRoll && !isPreRoll) {
                new StartVideoTask().execute(NBCVideoView.this, currUrl);
            } else {
                try {
                    super.setVideoURI(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void setCustomMediaController(NBCMediaController mediaController) {
        // The framework gets the controller's proxy, while the custom controller is kept for the
        // preroll notices.
        setMediaController(mediaController == null ? null : mediaController
                .getProxyMediaController());
        this.mediaController = mediaController;
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    public void setNextPrerollId(int nextPreroll) {
        this.nextPreroll = nextPreroll;
        // Every call queues an event, including with ID 0.
        hasQueuedAdEvent = true;
    }

    /**
     * Takes the view and the URL as its two parameters; doInBackground fills the fields, and
     * onPostExecute acts on them on the UI thread.
     */
    public class StartVideoTask extends AsyncTask<Object, Void, Void> {
        private static final String LOG_TAG_AD = "ADS";
        private static final String LOG_TAG_NBC = "NBC";
        private NBCVideoView videoView;
        private String prerollUrl;
        private String originalVideoUrl;
        private String prerollIdStr;
        private MediaPlayer.OnCompletionListener originalListener;

        @Override
        protected void onPostExecute(Void result) {
            // An empty or non-numeric ID leaves 0: "12345" gives 12345 and "abc" gives 0.
            int prerollId = 0;
            if (!TextUtils.isEmpty(prerollIdStr)) {
                try {
                    prerollId = Integer.parseInt(prerollIdStr);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
            // The ID is set before branching, so an ad event is queued even when no preroll plays.
            videoView.setNextPrerollId(prerollId);

            if (prerollUrl != null) {
                videoView.setVideoPath(prerollUrl, false, true);

                // Captured after loading the preroll; setVideoPath does not change the listener,
                // so this is still the caller's.
                originalListener = videoView.getOnCompletionListener();

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        VideoPlayerHelper.resetMediaPlayer(mp, NBCVideoView.this.getHolder());
                        // Resetting the counter means the next preroll needs another full interval
                        // of content playback.
                        GlobalVals.videoTimerSeconds = 0;
                        // show original video
                        videoView.setVideoPath(originalVideoUrl, false, false);

                        // restore OnCompletionListener
                        videoView.setOnCompletionListener(originalListener);
                        // start video
                        videoView.start();
                    }
                });
            } else {
                // No preroll URL: the original plays directly with checking off.
                videoView.setVideoPath(originalVideoUrl, false, false);
            }
        }

        @Override
        protected Void doInBackground(Object... vars) {
            videoView = (NBCVideoView) vars[0];
            modifyVideoURL((String) vars[1]);
            return null;
        }

        private void modifyVideoURL(String currUrl) {
            Uri uri = Uri.parse(currUrl);
            long adInterval;
            originalVideoUrl = currUrl;
            if (uri != null && videoView != null) {
                ApplicationConfiguration config = new ApplicationConfiguration();
                SharedPreferences values = config.getAppPrefs();
                try {
                    // The preference holds milliseconds and is converted to seconds, so the
                    // default 180000 gives 180; a value stored as a string makes getLong throw,
                    // and the string form is parsed instead.
                    adInterval = values.getLong("adInterval", 180000) / 1000;
                } catch (ClassCastException cce) {
                    cce.printStackTrace();
                    adInterval = Long.valueOf(values.getString("adInterval", "180000")) / 1000;
                }

                // With an interval of 180 s, a counter of 200 leads to an ad lookup, while 100
                // skips it.
                if (GlobalVals.videoTimerSeconds >= adInterval
                        && AdController.getInstance().adsEnabled) {
                    String[] urls = getPrerollStrings();
                    // getPrerollStrings always returns two elements, either of which may be null;
                    // a null URL leaves the original video to play.
                    if (urls.length > 1) {
                        prerollIdStr = urls[1];
                        prerollUrl = urls[0];
                    }
                }
            }

        }

        private String[] getPrerollStrings() {
            String prerollUrl = null;
            String prerollId = null;
            try {

                // Without a video item no lookup happens, and both values stay null.
                if (newsItem != null) {
                    String adCategory = "";

                    if (newsItemForAd != null) {
                        adCategory = newsItemForAd.getSectionName(true);
                    } else if (newsItem != null) {
                        adCategory = newsItem.getSectionName(true);
                    }

                    String adLocation = adCategory + "_Video";

                    // The site and zone are looked up under the category plus "_Video"; if that is
                    // missing, the category is first mapped through the adManifestLookup table.
                    String[] site_zone = AdController.getInstance().locationsToSiteZonesMap
                            .get(adLocation);

                    // no video ad location for this category, fall back to adManifestLookup
                    if (site_zone == null) {
                        HashMap<String, String> adManifestLookupTable = AdController
                                .getAdTable("adManifestLookup");

                        String adLocation1 = adManifestLookupTable.get(adCategory);

                        // append Video to adLocation
                        adLocation1 = adLocation1 + "_Video";

                        // translate adLocation into site and zone
                        site_zone = AdController.getInstance().locationsToSiteZonesMap
                                .get(adLocation1);
                    }

                    if (site_zone != null) {
                        String adUrl = String.format(
                                "http://ads.mocean.mobi/ad?key=3&site=%s&zone=%s", site_zone[0],
                                site_zone[1]);
                        Document oceanDocument = RestClient.connectAndGetXML(adUrl);

                        if (oceanDocument != null) {
                            // ad/content holds embedded XML that is parsed on its own, and ad/url
                            // is where the ID is read from.
                            Node contentNode = oceanDocument.selectSingleNode("//ad/content");
                            Node urlNode = oceanDocument.selectSingleNode("//ad/url");

                            if (contentNode != null) {
                                Document adContentDocument;
                                try {
                                    SAXReader adContentReader = new SAXReader();
                                    // Entity references in the embedded content are resolved
                                    // through this resolver instead of by their system IDs.
                                    adContentReader.setEntityResolver((publicId, systemId) -> new InputSource(
                                            new StringReader("")));
                                    adContentDocument = adContentReader
                                            .read(new StringReader(contentNode.getText()));
                                    Node prerollNode = adContentDocument
                                            .selectSingleNode("//ad[@item='prerollVideo']");
                                    if (prerollNode != null) {
                                        prerollUrl = prerollNode.getText();
                                    }

                                    // A missing or empty top-level url falls back to the first url
                                    // element inside the embedded content.
                                    if (urlNode == null || urlNode.getText().length() < 1) {
                                        urlNode = adContentDocument.selectSingleNode("//url");
                                    }

                                } catch (DocumentException e) {
                                    // A parse failure drops only the URL; the ID can still come
                                    // from the top-level url node.
                                    prerollUrl = null;
                                }
                            }
                            if (urlNode != null) {
                                String urlString = urlNode.getText();
                                if (!TextUtils.isEmpty(urlString)) {
                                    // The ID is the text after the last slash, so a/b/98765 gives
                                    // 98765, and text with no slash is used whole.
                                    int lastSlash = urlString.lastIndexOf('/');
                                    prerollId = urlString.substring(lastSlash + 1);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure during lookup or fetch clears both values, so no preroll plays.
                e.printStackTrace();
                prerollUrl = null;
                prerollId = null;
            }
            return new String[] { prerollUrl, prerollId };
        }
    }
}
