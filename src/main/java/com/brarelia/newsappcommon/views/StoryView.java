/*
 * Binds one news story to a layout: it finds the child views, fills the title, save and share
 * controls and, for spread articles, a large main image, and places a reused or new web view in
 * the content layout to show the story. setViews runs all setup steps once the item and position
 * are set. The web view reports load progress through a load listener; by default that listener
 * forwards to this view's page-load handlers, which switch the progress bar and the loading flag.
 * The constructor registers the instance on the application event bus for text-size events, so
 * unregisterFromEvents must be called to release it.
 */
package com.brarelia.newsappcommon.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.busevents.TextSizeEvent;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.listeners.NBCWebViewLoadListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemArticleType;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.NBCDateUtils;
import com.brarelia.newsappcommon.utils.ShareUtils;
import com.brarelia.newsappcommon.web.NBCWebView;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.squareup.otto.Subscribe;

import java.util.Hashtable;

public class StoryView extends NewsItemView {

	private ImageView shareButton;
	private CheckBox saveButton;
	
	private TextView title;
 	private TextView age;
 	private TextView byline;

 	private NBCWebView webView;
 	
 	private ScrollView storyScroll;
 	private ViewGroup layout;
 	private NBCWebViewLoadListener listener;
 	
 	private final Thumbnail mainArt;
 	private ProgressBar progressBar;
 	static Hashtable<WebView, ViewGroup> pnts = new Hashtable<WebView, ViewGroup>();
 	
 	/**
 	 * Coordinates passed to the web view factory whenever a web view is fetched, added or created;
 	 * set by the constructor and setPosition.
 	 */
 	private int positionX;
 	private int positionY;

	/**
	 * True from a page-load start, or from reusing a web view still below 100 progress, until
	 * onPageLoadFinish; read through isLoadingContent.
	 */
	private boolean isLoading;

    public StoryView(ViewGroup layout, NewsItem story, int posX, int posY) {
	   	this(layout, story, posX, posY, null, new ImageViewThumbnail());
    }
    
    public StoryView(ViewGroup layout, NewsItem story, int posX, int posY, NBCWebViewLoadListener listener, Thumbnail mainArt) {
    	this.mainArt = mainArt;
    	// mainArt must be assigned first, because findImportantViews binds the main-art view to it
    	// only when it is non-null.
    	findImportantViews(layout);
    	newsItem = story;
    	
    	this.layout = layout;
 		setPosition(posX, posY);
 		
 		// Without a caller-supplied listener, a default one routes each web view load callback
 		// back to this view's own handler.
 		if (listener == null) {
 		    this.listener = new NBCWebViewLoadListener() {
 	 			@Override
 	 			public void onPageLoadStart() {
 	 				StoryView.this.onPageLoadStart();
 	 			}
 	 			
 	 			@Override
 	 			public void onPageLoadFinish() {
 	 				StoryView.this.onPageLoadFinish();
 	 			}

				@Override
				public void onLoadedNewsItem(NewsItem newsItem) {
					StoryView.this.onLoadedNewsItem(newsItem);
				}

				@Override
				public void onOverrideUrl() {
					StoryView.this.onOverrideUrl();
				}
 	 		};
 		} else {
 			this.listener = listener;
 		}
 	
 		NBCApplication.getEventBus().register(this);
	}
    
    public void unregisterFromEvents() {
    	NBCApplication.getEventBus().unregister(this);    	
    }

	@Subscribe
	public void changeStoryTextSize(TextSizeEvent textSize) {
    	// Only story-text events apply, and the factor is truncated to an int for the zoom, so a
    	// factor of 125.7 gives 125.
    	if (textSize.textSizerContext == TextSizer.TextSizerContext.StoryText) {
			if (webView!= null && textSize != null) {
				webView.setTextZoom((int) textSize.factor);
			}
    	}
	}
	
	@Override
	public void setNewsItem(NewsItem newsItem) {
		// Only stores the item; the views change only when setViews or setWebView runs again.
		this.newsItem = newsItem;
	}
	
	public void setPosition(int posX, int posY) {
		this.positionX = posX;
		this.positionY = posY;
	}
	
	public void setNBCWebViewLoadListener(NBCWebViewLoadListener listener) {
		this.listener = listener;
		// With no web view yet, setupWebView registers the stored listener later.
		if (webView != null) {
			webView.getNBCWebViewClient().registerNBCWebViewLoadListener(listener);
		}
	}

	@Override
	protected void findImportantViews(ViewGroup layout) {
		// Any of these lookups can give null when the layout lacks that id, so the setup methods
		// check each view before use.
		progressBar = (ProgressBar) layout.findViewById(R.id.storyProgressBar);
		
		byline = (TextView) layout.findViewById(R.id.byline);
		title = (TextView) layout.findViewById(R.id.title);
		age = (TextView) layout.findViewById(R.id.age);
		saveButton = (CheckBox) layout.findViewById(R.id.saveButton);
		shareButton = (ImageView) layout.findViewById(R.id.shareButton);
		if (mainArt != null) {
			mainArt.setView(layout.findViewById(R.id.mainArt));
		}

		storyScroll = (ScrollView) layout.findViewById(R.id.storyScroll);
		super.findImportantViews(layout);
	}

	private void setupSaveButton() {
		final Model model = new Model();
		if (saveButton != null && newsItem != null) {
			// The old listener is removed before restoring the checked state, so that restoring it
			// does not add or remove a favourite or show a toast.
			saveButton.setOnCheckedChangeListener(null);
			saveButton.setChecked(model.getFavourites().isFavourite(newsItem.getId()));
			// The item id goes into the tag, and the listener reads it from there when the box is
			// toggled.
			saveButton.setTag(Integer.valueOf(newsItem.getId()));
			saveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				  @Override
				  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					  if (isChecked) {
						  model.getFavourites().addFavorite((Integer) buttonView.getTag());					  
					  } else {
						  model.getFavourites().removeFavorite((Integer) buttonView.getTag());
					  }
					  final boolean bisChecked = isChecked;
					  ShareUtils.showSavedToast(bisChecked, buttonView, Gravity.TOP | Gravity.LEFT);
				  }
			});
			
		}
	}
	
	private void shareClick(View v) {
		if (newsItem != null) {
			// The popup is built on the root view with the item's swatch and shown centred;
			// nothing happens without an item.
			SharePopup popup = new SharePopup(v.getRootView(), model.getNewsItemSwatch(newsItem.getId()));
			popup.onCreate();
			popup.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
		}
	}

	private void setupShareButton() {
 		if (shareButton != null) {
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareClick(v);
				}
			});
		}
	}

	/**
	 * Each step skips its work when the news item or its view is missing, so the item must be set
	 * before this call.
	 */
	@Override
 	public void setViews() {
		setupShareButton();
		setupSaveButton();
		setupTitle();
		setupWebView(layout, positionX, positionY);
		setupMainArt();
	}

	/**
	 * Rebuilds only the web view, using the stored position.
	 */
	public void setWebView() {
		setupWebView(layout, positionX, positionY);

	}
	
	/**
	 * Stops loading and detaches the web view, but the field keeps the reference, so hasContent
	 * and setupWebView still see it.
	 */
	public void resetWebView() {
		if (webView != null) {
	        webView.stopLoading();
			((ViewGroup) layout.findViewById(R.id.contentLayout)).removeView(webView);
		}
	}
	
	private void setupTitle() {
		if (newsItem != null && title != null) {
			// Made visible again because onPageLoadFinish hides the title.
			title.setVisibility(View.VISIBLE);
			title.setText(newsItem.getTitle());
		}
	}

	/**
	 * If it is a spread, prepare other view
	 */
	private void setupMainArt() {
		// Only spread articles show the main art: the image is loaded at the large spread tile
		// size, the byline comes from the art, a tap opens the image by its original id, and the
		// age is set. Other articles hide the main-art view.
		if (newsItem != null && newsItem.getArticleType().equals(NewsItemArticleType.Spread) 
				&& mainArt.getView() != null) {
			mainArt.getView().setVisibility(View.VISIBLE);
			NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
			options.setTargetImageSize(new NBCImageLoader.ImageSize(TileView.TileSize.spread_large.name()));

			if (newsItem.getMainArt() != null) {
				NBCImageLoader.getInstance().displayImage(newsItem.getMainArt().getUrl(), mainArt, options);
				if (byline != null) {
					byline.setText(newsItem.getMainArt().getByline());
				}
				mainArt.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityStarter.startImageActivity(mainArt.getView().getContext(), newsItem.getMainArt().getOriginalId());
					}
				});
			}
			if (age != null) {
				age.setText(NBCDateUtils.getDiffFromNow(newsItem.getPublished()));
			}
		} else if (mainArt.getView() != null) {
			mainArt.getView().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Takes the reused web view for this position, or a new one if the reused view holds another
	 * story, then attaches the load listener, loads the item if needed and scrolls the story to
	 * the top.
	 */
	private void setupWebView(ViewGroup layout, int posX, int posY) {
		// Setup Webview
		ViewGroup contentLayout = (RelativeLayout) layout.findViewById(R.id.contentLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
		// Place the web view below the main art
		if (mainArt != null && mainArt.getView() != null) {
			// The web view fills the content layout, and when a main-art view exists a BELOW rule
			// puts it under that view's id.
			params.addRule(RelativeLayout.BELOW, mainArt.getView().getId());
		}
        
		if (contentLayout != null && newsItem != null) {	
			webView = WebViewFactory.getRecycledInstance(posX, posY);
			// For example, if the reused view holds item 7 while this story is item 9, it is
			// stopped and replaced. If it holds item 9, has no item, or there is no reused view,
			// the reused instance is added to the layout.
			if (webView != null && webView.getNewsItemReference() != null && webView.getNewsItemReference().getId() != newsItem.getId()) {
		        webView.stopLoading();
				webView = WebViewFactory.createNewInstance(contentLayout, posX, posY, params);
			} else {
				webView = WebViewFactory.addRecycledInstance(contentLayout, posX, posY, params);
				// Progress below 100 means the reused page is still loading, so the bar is shown
				// and the flag set until onPageLoadFinish clears them.
				if (webView.getProgress() < 100) {
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
					isLoading = true;
				}
			}
			webView.getNBCWebViewClient().registerNBCWebViewLoadListener(listener);
			webView.getNBCWebViewClient().setForceExternal(false);
			// The item is loaded only when the web view has no item or a different one, so a
			// reused view of the same story keeps its page.
			if (webView.getNewsItemReference() == null
					|| webView.getNewsItemReference().getId() != newsItem.getId()) {
				webView.updateWebView(newsItem);
			}
		} else {
			// Without a content layout or an item, any previous web view is stopped and a new
			// instance requested, and no item is loaded into it.
			if (webView != null) {
		        webView.stopLoading();
			}
			webView = WebViewFactory.createNewInstance(contentLayout, posX, posY, params);
		}
		if (storyScroll != null) { // Move to top of story
			storyScroll.scrollTo(0, 0);
		}
	}

	/**
	 * Unlike onPageLoadStart, this does not change the loading flag.
	 */
	public void onOverrideUrl() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (storyScroll != null) { // Move to top of story
			storyScroll.scrollTo(0, 0);
		}
	}

	public void onPageLoadStart() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		if (webView != null) {
			webView.scrollTo(0, 0);
		}
		isLoading = true;
	}

	public void onPageLoadFinish() {
		// The bar and the title are hidden only when a web view exists, but the loading flag is
		// cleared in every case.
		if (webView != null) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (title != null) {
				title.setVisibility(View.GONE);
			}
		}
		isLoading = false;
	}

	public boolean isLoadingContent() {
		return isLoading;
	}
	
	public boolean hasContent() {
		// A web view that was never measured, or was measured at zero height, does not count as
		// content.
		return webView != null && webView.getMeasuredHeight() > 0;
	}

	public View getContentLayout() {
		return layout.findViewById(R.id.contentLayout);
	}

	public View getWebView() {
		// Returns the scroll container when the layout has one, or else the web view, which is
		// null before setupWebView.
		return storyScroll != null ? storyScroll : webView;
	}
	
	public void onLoadedNewsItem(NewsItem newsItem) {
		// Records a page view and posts an ad update for the loaded item; a null item does
		// neither.
		if (newsItem != null) {
			EventTracker.trackPageView(newsItem);
			NBCApplication.getEventBus().post(new AdUpdateEvent(newsItem));
		}
	}

}
