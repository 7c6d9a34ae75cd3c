/*
 * Shows a single image full screen, taking its URL from the data of the launching Intent. onCreate
 * loads the image into a GestureImageView through NBCImageLoader, choosing a tablet or phone
 * slideshow size. It then starts LoadCaptionTask, which looks up the cached news item for that URL
 * off the main thread and fills the caption and credit lines of the summary panel. Tapping the
 * image hides or shows the action bar and the summary together. The tap handler and the task both
 * read imageUrl and summary, which onCreate assigns before either can run.
 */
package com.brarelia.newsappcommon.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.TileView;
import com.brarelia.newsappcommon.views.gestureimageview.GestureImageView;

public class ImageActivity extends NBCActivity {
    /**
     * Read from getDataString, which is null when the intent carries no data. Used both to load
     * the picture and to derive the news item id.
     */
    private String imageUrl;
    /**
     * The panel holding the slidecaption and slidecredit views; it is hidden and shown together
     * with the action bar.
     */
    private ViewGroup summary;

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image);

        // Get url
        final Intent intent = getIntent();
        imageUrl = intent.getDataString();

        final GestureImageView image = (GestureImageView) findViewById(R.id.image);
        summary = (ViewGroup) findViewById(R.id.summary);
        
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action bar visibility decides the toggle, and the summary follows it, so both
                // always change together on a tap.
                if (ImageActivity.this.isActionBarVisible()) {
                    ImageActivity.this.hideChrome();
                } else {
                    ImageActivity.this.showChrome();
                }
            }
        });

        NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
        // The loader receives the tile size as its enum name string, the tablet slideshow size on
        // large layouts and the phone one otherwise.
        if (GlobalVals.isLargeLayout) {
            options.setTargetImageSize(TileView.TileSize.tabletSlideshow.toString());
        } else {
            options.setTargetImageSize(TileView.TileSize.phoneSlideshow.toString());
        }

        Animation fadeIn = AnimationUtils.loadAnimation(image.getContext(), R.anim.tile_fade_in);
        options.setDisplayInAnimation(fadeIn);

        // A black tile colour fills the view while the image loads, before the fade-in animation
        // runs.
        options.setLoadingImageRes(R.color.blackTile);

        // Load image
        Thumbnail holder = new ImageViewThumbnailFactory().createThumbnail();
        holder.setView(image);

        NBCImageLoader.getInstance().displayImage(imageUrl, holder, options);
        // Started only after summary is assigned, because onPostExecute writes into it.
        new LoadCaptionTask().execute();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without delegating to baseActivityHelper, unlike NBCActivity, so the shared
        // menu is not built on this screen.
        return true;
    }

    private void showChrome() {
        showActionBar();
        summary.setVisibility(View.VISIBLE);
    }

    private void hideChrome() {
        hideActionBar();
        summary.setVisibility(View.GONE);
    }
    
    public class LoadCaptionTask extends AsyncTask<String, Void, String[]> {
        protected String[] doInBackground(String... params) {
            String[] captionAndCredit = null;
            Model model = new Model();
            // The id comes from the image URL, and only the cache is asked, so an uncached image
            // simply gets no caption.
            Integer id = DataHelpers.toNewsItemId(imageUrl);
            NewsItem ni = model.getNewsItemCached(id);
            if (null != ni) {
                if (ni instanceof ImageNewsItem) {
                    ImageNewsItem imi = (ImageNewsItem) ni;
                    String title = imi.getTitle();
                    String caption = imi.getCaption();
                    String byline = imi.getByline();
                    // Index 0 holds the title, while onPostExecute uses only index 1 (caption) and
                    // index 2 (credit).
                    captionAndCredit = new String[] { title, caption, byline};
                }
            }
            // Null when the item is not cached or is not an ImageNewsItem; onPostExecute then
            // leaves the panel as it is.
            return captionAndCredit;
        }
        
        protected void onPostExecute(String[] caption) {
            super.onPostExecute(caption);
            // Skips view updates once the task is cancelled or the activity is finishing.
            if (!isCancelled() && !ImageActivity.this.isFinishing() && null != caption) {
                if (caption.length >= 3) {
                    String captionString = caption[1];
                    String creditString = caption[2];
                    
                    TextView textView = (TextView)summary.findViewById(R.id.slidecaption);
                    // An empty caption hides only its own TextView; a non-empty one forces the
                    // whole summary visible.
                    if (TextUtils.isEmpty(captionString)) {
                        textView.setVisibility(View.GONE);
                    } else {
                        // Example: if the user tapped to hide the chrome before the caption
                        // arrived, the summary reappears here while the action bar stays hidden.
                        summary.setVisibility(View.VISIBLE);
                        textView.setText(captionString);
                    }
    
                    textView = (TextView)summary.findViewById(R.id.slidecredit);
                    if (TextUtils.isEmpty(creditString)) {
                        textView.setVisibility(View.GONE);
                    } else {
                        summary.setVisibility(View.VISIBLE);
                        textView.setText(creditString);
                    }
                }
            }
        }
    }
}
