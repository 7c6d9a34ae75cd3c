/*
 * Runs the main split-screen news screen: a SplitScreenContainerView for story content, a
 * CoverControl of section covers, a search box, a dropdown menu and a video player. init builds
 * the views in a fixed order, and the container is created inside findViews before the logo and
 * search are attached to it. Between onResume and onPause the activity is registered with
 * NBCApplication as its NewsItemViewer, and each resume handles one navigation extra from its
 * intent. Model load callbacks refresh the cached story count, reflow the cover and post a
 * SectionUpdateEvent on the application event bus. A news item is opened according to its type: as
 * a video, as a slideshow, or as a story at its position in its first collection.
 */
package com.brarelia.newsappcommon.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.interfaces.NewsItemViewer;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.AnimatedLogoPeacock;
import com.brarelia.newsappcommon.views.CalloutPopup;
import com.brarelia.newsappcommon.views.HelpHintOverlay;
import com.brarelia.newsappcommon.views.NBCSearchView;
import com.brarelia.newsappcommon.views.SplitScreenContainerView;
import com.brarelia.newsappcommon.views.SplitScreenPosition;
import com.brarelia.newsappcommon.views.VideoPlayerControl;
import com.brarelia.newsappcommon.views.VideoPlayerControlPaged;
import com.brarelia.newsappcommon.views.covercontrol.CoverControl;
import com.brarelia.newsappcommon.web.WebViewFactory;

public class SplitScreenActivity extends NBCLeftDrawerActivity implements NewsItemViewer {

    private NBCSearchView searchView;

    protected SplitScreenContainerView container;
    protected View root;
    protected CoverControl coverControl;
    private VideoPlayerControl videoPlayer;

    private ViewSwitcher searchContainer;
    private View searchOverlay;

    /**
     * Cached result of Model.getStoriesCount. It is refreshed in init, on every resume and in the
     * model load callbacks, and getStoryCount returns it.
     */
    private int storyCount = 0;

    private ViewGroup menuDropdown;
    private View appInfoButton;
    private View textSizeButton;
    private ImageView moreButton;

    private HelpHintOverlay helpHintOverlay;
    /**
     * Covers the screen while the menu dropdown is open, so a tap outside the menu closes it.
     */
    private View overlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * The order matters: findViews sets the fields and creates the container, the setup methods
     * use them, and setupAnimatedLogo must run before container.setup receives animatedLogo.
     */
    private void init() {
        hideActionBar();
        // The inflated root is kept because the search views, the container, the callout popup and
        // the posted intent handling all use it.
        root = LayoutInflater.from(this).inflate(R.layout.activity_splitscreen,
                null, false);
        setContentView(root);
        checkNetwork();
        findViews();
        setupMoreButton();
        setupOverlay();
        setupAppInfoButton();
        setupTextSizeButton();

        setupSearch();
        setupAnimatedLogo();
        container.setup(animatedLogo);

        ActivityTasks.checkForUpdate(this);

        storyCount = new Model().getStoriesCount();
    }

    private void processIntent() {

        // Posting defers the handling until after the current main-thread work. Only the first
        // matching extra is handled, checked in this order: title, originalId, sectionId, id. Each
        // extra is removed afterwards so a later resume does not handle it again.
        root.post(new Runnable() {
            public void run() {
                if(getIntent().hasExtra("title")) {
                    showNoNotificationUrlDialog(getIntent().getExtras().getString("title"));
                    getIntent().removeExtra("title");
                } else if (getIntent().hasExtra("originalId")) {
                    loadNewsItem(getIntent().getExtras().getString("originalId"));
                    getIntent().removeExtra("originalId");
                } else if (getIntent().hasExtra("sectionId")) {
                    Bundle args = getIntent().getExtras();
                    // Bundle.getInt returns 0 when "position" is missing, so the first story of
                    // the section is shown.
                    container.goToStoryDetails(args.getInt("sectionId"), args.getInt("position"));
                    getIntent().removeExtra("sectionId");
                    getIntent().removeExtra("position");
                } else if (getIntent().hasExtra("id")) {
                    loadNewsItem(getIntent().getExtras().getInt("id"));
                    getIntent().removeExtra("id");
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared again in onPause, so the application refers to this activity only while it is in
        // the foreground.
        NBCApplication.getInstance().setNewsItemViewer(this);
        container.onResume();
        processIntent();

        updateStoryCount();
    }

    @Override
    public void onPause() {
        container.onPause();
        NBCApplication.getInstance().setNewsItemViewer(null);
        if(animatedLogo != null)
            animatedLogo.stopAnimation(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        WebViewFactory.onDestroy();
        super.onDestroy();
    }

    protected void setupAnimatedLogo() {
        animatedLogo = new AnimatedLogoPeacock();
        animatedLogo.setupViews(this);
    }

    protected void findViews() {

        // The layout must provide a VideoPlayerControlPaged with this id, or the cast throws. A
        // missing view leaves videoPlayer null, which enqueueVideo checks for.
        videoPlayer = (VideoPlayerControlPaged)findViewById(R.id.videoControl);
        searchContainer = (ViewSwitcher)root.findViewById(R.id.searchContainer);
        searchOverlay = root.findViewById(R.id.searchOverlay);
        coverControl = (CoverControl)findViewById(R.id.coverControl);

        // These menu views may be absent from a layout; the setup, show and hide methods check for
        // null before using them.
        menuDropdown = (ViewGroup)findViewById(R.id.menuDropdown);
        moreButton = (ImageView)findViewById(R.id.moreButton);
        appInfoButton = findViewById(R.id.appInfoButton);
        textSizeButton = findViewById(R.id.textSizeButton);

        overlay = findViewById(R.id.overlay);

        // The container is created here, so it already exists when init later calls
        // container.setup and setupSearch.
        setupSplitScreen();
    }

    private void checkNetwork() {

        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        if(netInfo == null || !netInfo.isConnected())
            baseActivityHelper.showNetworkErrorDialog();

    }

    @Override
    public void onBackPressed() {
        if(container.isTextSizerShown()) {
            container.hideTextSizer();
        } else if(helpHintOverlay != null && helpHintOverlay.getVisibility() == View.VISIBLE) {
            helpHintOverlay.setVisibility(View.GONE);
        } else if(menuDropdown != null && menuDropdown.getVisibility() == View.VISIBLE) {
            hideMenuDropdown();
        } else if(searchView != null && searchView.dismissSearch()) {
            // handled, do nothing
        } else if(container.getSnappedPosition() == SplitScreenPosition.SNAPPED_BOTTOM) {
            container.snapToMiddle(false);
        } else if(container.isStoryShown()) {
            coverControl.show();
            container.hideStoryComponents(true);
        } else
            super.onBackPressed();
    }

    public void hideStoryComponents() {
        if(container != null)
            container.hideStoryComponents(true);
    }

    private void setupSearch() {
        // The root was inflated with this activity's context, so the cast gives this activity's
        // support LoaderManager.
        LoaderManager loaderManager = ((FragmentActivity)root.getContext()).getSupportLoaderManager();
        searchView = new NBCSearchView(searchContainer, searchOverlay, loaderManager);
        searchView.setSearchListener(new NBCSearchListener() {
            public void onSearchResultsLoaded(String queryString) {
                // A shown story is closed first, so the results can take the top snap position
                // inside the cover control.
                if(container.isStoryShown()) {
                    coverControl.show();
                    container.hideStoryComponents(true);
                }
                container.snapToTop();
                coverControl.showSearch(true);
            }

            public void onSearchBoxShown() {
                // The container handle and the more button are hidden while the search box is open
                // and shown again by onSearchBoxHidden.
                container.setHandleVisibility(View.INVISIBLE);
                if(moreButton != null)
                    moreButton.setVisibility(View.INVISIBLE);
            }

            public void onSearchBoxHidden() {
                container. setHandleVisibility(View.VISIBLE);
                if(moreButton != null)
                    moreButton.setVisibility(View.VISIBLE);
            }
        });
        searchView.setupTouches();
    }

    private void setupMoreButton() {
        if(moreButton != null && menuDropdown != null) {
            moreButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if(menuDropdown.getVisibility() != View.VISIBLE) {
                        showMenuDropdown();
                    } else {
                        hideMenuDropdown();
                    }
                }
            });
        }
    }

    private void setupOverlay() {
        if (overlay != null) {
            overlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMenuDropdown();
                }
            });
        }
    }

    protected void setupSplitScreen() {
        container = new SplitScreenContainerView(root, this);
    }

    public void hideMenuDropdown() {
        if(menuDropdown != null) {
            // INVISIBLE keeps the dropdown's layout space, while the overlay is set to GONE so it
            // stops catching taps.
            menuDropdown.setVisibility(View.INVISIBLE);
            overlay.setVisibility(View.GONE);
        }
    }

    public void showMenuDropdown() {
        if(menuDropdown != null) {
            menuDropdown.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
        }
    }

    public void notifyUpdateAd() {

        // reload the ad section for the selected section
        container.updateAdSection(new Model().getNewsItemCached(GlobalVals.selectedSectionId));

    }

    private void setupAppInfoButton() {
        if(appInfoButton != null) {
            appInfoButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideMenuDropdown();
                    pressAppInfoMenuButton();
                }
            });
        }
    }

    private void setupTextSizeButton() {
        if (textSizeButton != null) {
            textSizeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideMenuDropdown();
                    if (container != null) {
                        container.toggleTextSizer();
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The device size is measured again before the container and cover lay themselves out for
        // the new configuration.
        findDeviceWidthAndHeight();
        container.onConfigurationChanged();
        coverControl.reflow();
    }

    public void loadSlideShow(String originalId, boolean playFromEmbedded) {
        if (container != null)
            container.loadSlideShow(originalId, playFromEmbedded);
    }

    public void loadVideo(String originalId, boolean playFromEmbedded) {
        if (container != null)
            container.loadVideo(originalId, playFromEmbedded);
    }

    /**
     * Shows the video area first. The id is then looked up in the cache. If that gives no
     * VideoNewsItem, ModelLoader resolves the id in the background and the cache is checked again.
     * With playFromEmbedded the current story goes to the player as the ad item; otherwise null is
     * passed.
     */
    public void enqueueVideo(final String originalId, final boolean playFromEmbedded) {

        if(container != null) {
            container.handleShowVideo(true);
        }

        if(videoPlayer != null) {
            final NewsItem video = new Model().getNewsItemCached(DataHelpers.toNewsItemId(originalId));
            // Read before any background work, so the ad item is the story shown when the request
            // was made, even if the story changes before the id is resolved.
            final NewsItem adNewsItem = container.getCurrentStory();

            if(video != null && video instanceof VideoNewsItem) {
                if(playFromEmbedded) {
                    videoPlayer.enqueueVideo((VideoNewsItem)video, adNewsItem);
                } else {
                    videoPlayer.enqueueVideo((VideoNewsItem)video, null);
                }
            } else {

                new AsyncTask<Void, Void, Integer>() {
                    protected Integer doInBackground(Void... params) {
                        // its a file type url that was passed, so
                        // get the ID from it, this gets the newsitemid
                        ModelLoader loader = new ModelLoader();
                        // Runs off the main thread. A null result means no id was found, and
                        // onPostExecute then plays nothing.
                        return loader.retrieveAndParseNewsItemId(originalId);
                    }

                    protected void onPostExecute(Integer id) {

                        super.onPostExecute(id);

                        if(id != null) {
                            NewsItem video = new Model().getNewsItemCached(id);
                            if(video != null && video instanceof VideoNewsItem) {
                                if(playFromEmbedded) {
                                    videoPlayer.enqueueVideo((VideoNewsItem)video, adNewsItem);
                                } else {
                                    videoPlayer.enqueueVideo((VideoNewsItem)video, null);
                                }
                            }
                        }
                    }
                }.execute();

            }
        }
    }

    public void loadNewsItem(String originalId) {

        if(!TextUtils.isEmpty(originalId)) {
            // An item missing from the cache is opened in the story web activity, with originalId
            // parsed as a Uri; a cached item goes to the Integer overload.
            Integer id = DataHelpers.toNewsItemId(originalId);
            if(new Model().getNewsItemCached(id) == null) {
                // we don't have the story in cache yet, send to web viewer
                ActivityStarter.startStoryWebActivity(this, Uri.parse(originalId));
            } else
                loadNewsItem(id);
        }

    }

    public void loadNewsItem(Integer id) {

        Model model = new Model();
        if(id != null) {
            NewsItem item = model.getNewsItemCached(id);
            if(item != null) {
                // Videos and slideshows are opened again by their originalId. Any other type is
                // shown as a story inside the first collection that contains it.
                if(item.getType() == NewsItemType.video) {
                    loadVideo(item.getOriginalId(), false);
                } else if(item.getType() == NewsItemType.slideshow) {
                    loadSlideShow(item.getOriginalId(), false);
                } else {
                    int sectionId = model.getFirstCollectionIdForChildId(id);
                    int position = model.getPositionOfStoryInCollection(id, sectionId);
                    // A position of -1 means the story was not found in that collection, so
                    // nothing is shown.
                    if(position > -1) {
                        container.goToStoryDetails(sectionId, position);
                    }
                }
            }
        }
    }

    @Override
    public void showCalloutNotification(Integer id, Integer notificationId) {
        if(id != null) {
            Model model = new Model();
            NewsItem item = model.getNewsItemCached(id);
            // Builds a callout for the cached item, centred on the root view. Registering this
            // viewer lets the popup open the item through this activity.
            CalloutPopup popup = new CalloutPopup(root, new NewsItemSwatch(item), notificationId);
            popup.onCreate();
            popup.registerNewsItemViewer(this);
            popup.showAtLocation(root, Gravity.CENTER, 0, 0);
        }
    }

    public void onModelLoadComplete(String sectionName, int sectionId, String group) {

        super.onModelLoadComplete(sectionName, sectionId, group);

        // The count and the cover are refreshed only for the currently selected section, but the
        // event is posted for every section that loads.
        if(sectionId == GlobalVals.selectedSectionId) {
            storyCount = new Model().getStoriesCount();
            coverControl.reflow();
        }

        NBCApplication.getEventBus().post(
                new SectionUpdateEvent(sectionName, sectionId, group));

    }

    public void onModelLastLoadComplete() {

        super.onModelLastLoadComplete();

        // After the final load the count is refreshed, the container and cover leave their loading
        // state, and the updating indicator is hidden.
        storyCount = new Model().getStoriesCount();
        coverControl.reflow();
        container.onLoadEnd();
        coverControl.onLoadComplete();
        setActionBarUpdatingVisibility(View.GONE, true);
    }

    public void onModelLoadBegin() {
        super.onModelLoadBegin();
        // Puts the container and cover into their loading state; onModelLastLoadComplete takes
        // them out of it.
        container.onLoadBegin();
        coverControl.onLoadBegin();
    }

    public int getStoryCount() {
        return storyCount;
    }

    public void updateStoryCount() {
        storyCount = new Model().getStoriesCount();
    }

    public void showNoNotificationUrlDialog(String title) {
        baseActivityHelper.showNoNotificationUrlDialog(title);
    }

}
