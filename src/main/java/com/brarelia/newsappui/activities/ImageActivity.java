/*
 * Shows a single image item in full screen. onCreate reads a media id from the intent's data
 * string and a host id from the "hostid" extra, then asks the model store for that item. The
 * result arrives on the main thread and is drawn by an ImageItemView. Tapping the image toggles
 * the "chrome", meaning the action bar and the summary view, based on whether the action bar is
 * showing. The load subscription is released in onDestroy through untilDestroy.
 */
package com.brarelia.newsappui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.views.ImageItemView;

import rx.android.schedulers.AndroidSchedulers;

public class ImageActivity extends NBCActivity {
    /**
     * Shown and hidden together with the action bar; it is assigned in onCreate before any tap can
     * reach showChrome or hideChrome.
     */
    private ViewGroup summary;

    @Override
    public void setContentView() {
        // NBCActivity.onCreate calls this before the rest of onCreate runs. Registering the
        // toolbar through the overridden setSupportActionBar also hands it to the action bar
        // helper and turns off the built-in title.
        setContentView(R.layout.activity_image);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarHeaderToBlank();
        String mediaId = getIntent().getDataString();
        String hostId = getIntent().getStringExtra("hostid");
        summary = (ViewGroup) findViewById(R.id.summary);

        // The result is moved to the main thread because the observer builds views.
        untilDestroy(
            modelStore.getMediaItem(hostId, mediaId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<NewsItem>("ImageActivity:onCreate") {
                        @Override
                        public void onNext(NewsItem response) {
                            // A null item leaves the image area empty and no click handling is
                            // installed.
                            if (response != null) {
                                new ImageItemView(
                                        (ViewGroup) findViewById(R.id.image_item),
                                        response,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each tap reads the current action bar state and
                                                // flips it, so repeated taps alternate between
                                                // showing and hiding.
                                                if (isActionBarVisible()) {
                                                    hideChrome();
                                                } else {
                                                    showChrome();
                                                }
                                            }
                                        }).setViews();
                            }
                        }
                    }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is displayed but adds no option
        // items.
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
}
