/*
 * Builds a Doubleclick publisher ad inside an inline ad view once that view has been laid out and
 * has a width. Sizes come from the AdInfo entry for the given key or, when that entry is empty,
 * from the app configuration's size map; each size that does not fit the measured width becomes a
 * standard banner. Ad load failures are printed and otherwise ignored.
 */
package com.brarelia.newsappcommon.views;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.model.data.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class contains helper methods to set the adUnitId and the adSizes for doubleclick ad views.
 *
 */
public class DoubleclickAdViewHelper {
	private final Resources resources;
	private final ApplicationConfiguration appConf;
	
	
	public DoubleclickAdViewHelper(Resources resources, ApplicationConfiguration applicationConfiguration) {
		this.resources = resources;
		this.appConf = applicationConfiguration;
	}
	
	/**
	 * Output has one entry per input size. Width is in dp and is scaled by display density before
	 * it is compared with the pixel width. Example: 320 dp at density 2.0 is 640 px, which is kept
	 * for a 720 px container but becomes BANNER for a 640 px one, since the test is strictly less
	 * than.
	 */
	private AdSize[] convertToDoubleclickAdSize(final AdInfo.AdSize[] srcSizes, final int measuredWidth) {
		final ArrayList<AdSize> doubleclickSizes = new ArrayList<AdSize>();
		
		for (AdInfo.AdSize size : srcSizes) {
			if (size.width * this.resources.getDisplayMetrics().density < measuredWidth) {
				doubleclickSizes.add(new AdSize(size.width, size.height));
			}
			else {
				doubleclickSizes.add(AdSize.BANNER);
			}
		}
		
		return doubleclickSizes.toArray(new AdSize[doubleclickSizes.size()]);
	}
	
	private AdSize[] adSizesForString(final String adKey, final AdInfo adInfo,
			final int measuredWidth) {
		final AdInfo.AdSize[] adSizes = adInfo.getAdUnitSizes(adKey);
		// An empty list means no per-ad sizes, so the configured defaults for the key are used; a
		// key missing from the configuration map yields a single BANNER.
		return (adSizes.length == 0) ? 
				defaultAdSizesForString(adKey, measuredWidth) :
					convertToDoubleclickAdSize(adSizes, measuredWidth);  
	}
	
	private AdSize[] defaultAdSizesForString(final String adKey, final int measuredWidth) {	
		final HashMap<String, ArrayList<AdInfo.AdSize>> map = this.appConf.getAdSizeMap();
		final ArrayList<AdInfo.AdSize> sizes = map.get(adKey);
		if (sizes == null) {
			return new AdSize[] { AdSize.BANNER };
		}
		return convertToDoubleclickAdSize(sizes.toArray(new AdInfo.AdSize[sizes.size()]), measuredWidth);
	}

	public void populateAdView(final View inlineAdView, final AdInfo adInfo, final boolean isDarkThemed, final String adSizeString) {
		// The view needs to be posted so that their size is identified properly (so that the correct
		// ad sizes can be requested)
		
		if ((adInfo != null) && (adInfo.getAdUnitId() != null)) {
			inlineAdView.post(new Runnable() {
				@Override
				public void run() {
					// getWidth is read inside the posted task so that the measured width is used.
					final AdSize[] adSizes = adSizesForString(adSizeString, adInfo, inlineAdView.getWidth());
					
					final PublisherAdView adView = new PublisherAdView(inlineAdView.getContext());
					final FrameLayout adLayout = (FrameLayout) inlineAdView.findViewById(R.id.inline_ad_view_container);
					// Each call adds another ad view to the container, which must be a FrameLayout
					// with id inline_ad_view_container inside inlineAdView.
					adLayout.addView(adView);
					adView.setAdUnitId(adInfo.getAdUnitId());
					adView.setAdSizes(adSizes);
					try {
						final PublisherAdRequest request = new PublisherAdRequest.Builder().build();			
						adView.loadAd(request);
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
					
					// The dark background is applied whether or not the ad request succeeded.
					if (isDarkThemed) {
						inlineAdView.setBackgroundColor(resources.getColor(android.R.color.black));
					}
				}
			});
		}
		else {
			Log.e(this.getClass().toString(), "AdUnitId cannot be null");
		}
		
	}
	
}
