/*
 * Binds one slideshow slide: an image loaded into the main art view, plus a caption panel with
 * caption and credit text from the image item. The constructor finds the views and attaches the
 * slide click listener, and setViews then fills them. Caption visibility is a static flag shared
 * by all slides, so setCaptionVisibility affects each slide set up afterwards.
 */
package com.brarelia.newsappcommon.views;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.MediaNewsItem;
import com.brarelia.newsappcommon.utils.GlobalVals;

public class SlideShowItemView extends NewsItemView {
	private static boolean isCaptionVisible = true;
	private ViewGroup summary;
	private NBCTextView caption;
	private NBCTextView credit;
	private Thumbnail mainArtView;

	public SlideShowItemView(ViewGroup layout, MediaNewsItem story, View.OnClickListener slideClick) {
		// The thumbnail must exist before findImportantViews runs, since that method hands it the
		// image view.
		mainArtView = new ImageViewThumbnail();
		// Find views.
		findImportantViews(layout);
		this.newsItem = story;
		if (mainArtView != null)
			mainArtView.getView().setOnClickListener(slideClick);
	}

	@Override
	protected void findImportantViews(ViewGroup layout) {
		mainArtView.setView((ImageView) layout.findViewById(R.id.mainArtImage));
		summary = (ViewGroup) layout.findViewById(R.id.summary);
		caption = (NBCTextView) layout.findViewById(R.id.slidecaption);
		credit  = (NBCTextView) layout.findViewById(R.id.slidecredit);

		super.findImportantViews(layout);
	}

	@Override
	public void setViews() {
		if (newsItem != null) {
			setupStory();
			setupMainArt();
			setupSummary();
		}
	}

	private void setupStory() {
		if (newsItem == null)
			return;
	}

	private void setupMainArt() {
		// Casts to ImageNewsItem, so a media item of any other type throws ClassCastException here
		// and in setupSummary.
		String imageUrl = ((ImageNewsItem)newsItem).getUrl();
	    NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();

	    Animation fadeIn = AnimationUtils.loadAnimation(summary.getContext(), R.anim.tile_fade_in);
	    // Large layouts request the tablet slideshow image size and others the phone size. The
	    // black tile colour shows while loading, then the image fades in.
	    if( GlobalVals.isLargeLayout )
	    	options.setTargetImageSize(TileView.TileSize.tabletSlideshow.toString());
	    else
	    	options.setTargetImageSize(TileView.TileSize.phoneSlideshow.toString());
	    options.setDisplayInAnimation(fadeIn);
	    options.setLoadingImageRes(R.color.blackTile);

	    NBCImageLoader.getInstance().displayImage(imageUrl, mainArtView, options);
	}

	private void setupSummary() {
		summary.setVisibility(isCaptionVisible ? View.VISIBLE : View.GONE);
		caption.setText(((ImageNewsItem)newsItem).getCaption());
		// Lets a long caption scroll inside its own text view.
		caption.setMovementMethod(new ScrollingMovementMethod());
		credit.setText(((ImageNewsItem)newsItem).getByline());
	}

	public static void setCaptionVisibility(boolean isShowCaption) {
		isCaptionVisible = isShowCaption;
	}
}
