/*
 * Feeds a pager slideshow with image slides mixed with full-page ad pages. The constructor builds
 * the ad request URL from orientation, device size and section. It then inserts null placeholders
 * into the slide list and builds title and page-number lists that must stay index-aligned with it.
 * Ad pages are inflated on instantiate but fetch content only when a PageSelectedEvent reaches the
 * Otto subscriber. Fetched ads are cached by position, and a failed or empty ad removes its slot
 * and re-posts selection through the SlideShowView, so setSlideShowView must be called before that
 * can happen.
 */
package com.brarelia.newsappcommon.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adsupport.AdController;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.data.MediaNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.network.RestClient;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.AdSiteZoneMap;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.SlideShowItemView;
import com.brarelia.newsappcommon.views.SlideShowView;
import com.squareup.otto.Subscribe;
import com.renravel.zbi.ZBi;
import com.renravel.zbi.utilities.HttpRedirectResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

public class SlideShowPagerAdapter extends PagerAdapter {

    private static final String PORTRAIT = "Portrait";
    private static final String LANDSCAPE = "Landscape";

    /**
     * Page number stored in slidePageNums for ad slots, so callers can tell an ad page from a real
     * slide, whose numbers start at 1.
     */
    private static final Integer ADVERT_PAGE_NUMBER = -1;

    private Context context;
    /**
     * Copy of the slides in which each null entry marks an ad slot; slideTitles and slidePageNums
     * hold one entry per index of this list.
     */
    private List<MediaNewsItem> slideItems;
    private List<String> slideTitles;
    private List<Integer> slidePageNums;
    private NewsItem adNewsItem;
    private NewsItem slideShowItem;

    /**
     * Number of real slides before the first ad; nthSlideBlock is the count of real slides between
     * later ads, read from preferences with defaults 5 and 10.
     */
    private int firstSlideBlock;
    private int nthSlideBlock;

    /**
     * Position last reported by pageSelected; onRotated reloads the ad at this position.
     */
    private int currPos;

    /**
     * Full-page ad request URL for the current orientation, or null when no site/zone is found, in
     * which case every ad slot is removed once selected.
     */
    private String adUrl;
    private SlideShowView slideShowView;

    private View.OnClickListener slideClickListener;
    /**
     * Fetched ad content keyed by page position; entries after the current page are dropped on
     * each selection so later slots fetch again.
     */
    private SparseArray<ImageAdUrlHolder> adContentCache;
    /**
     * Ad ImageViews keyed by page position, present only between instantiateItem and destroyItem.
     */
    private SparseArray<ImageView> adViews;

    /**
     * Image URL and click-through URL parsed from an ad response, either of which may be null.
     */
    public static class ImageAdUrlHolder {
        public ImageAdUrlHolder(String imageUrl, String clickUrl) {
            this.imageUrl = imageUrl;
            this.clickUrl = clickUrl;
        }

        public String imageUrl;
        public String clickUrl;
    }

    public SlideShowPagerAdapter(Context context, NewsItem slideShowItem, Collection<MediaNewsItem> slides, View.OnClickListener slideClickListener, NewsItem adNewsItem) {
        this.context = context;
        this.slideItems = new ArrayList<>(slides);
        this.adNewsItem = adNewsItem;
        this.slideShowItem = slideShowItem;

        // adNewsItem and slideShowItem are assigned first because getAdUrl reads them to pick the
        // ad section.
        SharedPreferences values = new ApplicationConfiguration().getAppPrefs();

        this.adUrl = getAdUrl(values, context.getResources().getConfiguration());

        // get slide block start and step values
        this.firstSlideBlock = (int) values.getLong("adIntervalSlideshowStartCount", 5);
        this.nthSlideBlock = (int) values.getLong("adIntervalSlideshow", 10);

        // Must follow the block-size reads because insertAds uses them; the returned ad count sets
        // the initial capacity of both caches.
        int numAds = insertAds();

        this.slideClickListener = slideClickListener;
        this.adContentCache = new SparseArray<>(numAds);
        this.adViews = new SparseArray<>(numAds);
    }

    public void setSlideShowView(SlideShowView slideShowView) {
        this.slideShowView = slideShowView;
    }

    public void onDestroy() {
        adViews.clear();
        adContentCache.clear();
    }

    /**
     * The section name comes from adNewsItem when present, else from slideShowItem, else is empty,
     * and the site/zone lookup key is that name plus "_Fullpage".
     */
    private String getAdUrl(SharedPreferences values, Configuration configuration) {
        AdSiteZoneMap site_zones = AdController.getInstance().locationsToSiteZonesMap;

        // get orientation
        String orientationString = PORTRAIT;

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationString = LANDSCAPE;
        }

        SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();

        // grab site/zone indices for this category and location (full page)
        String adCategory = "";
        if (adNewsItem != null) {
            adCategory = adNewsItem.getSectionName(true);
        } else if (slideShowItem != null) {
            adCategory = slideShowItem.getSectionName(true);
        }

        String adLocation = adCategory + "_Fullpage";

        return GlobalVals.isLargeLayout
                ? setupTabletAd(configuration, site_zones, orientationString, prefs, adCategory, adLocation)
                : setupPhoneAd(configuration, site_zones, orientationString, prefs, adLocation);

    }

    /**
     * The A and B preferences swap by orientation so the longer side is the width in landscape:
     * the defaults give 920x640 in landscape and 640x920 in portrait. Returns null when the
     * location has no site/zone.
     */
    private String setupPhoneAd(Configuration configuration, AdSiteZoneMap site_zones, String orientationString, SharedPreferences prefs, String adLocation) {

        // get ad sizes
        String sizeX;
        String sizeY;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sizeX = prefs.getString("adSlideshowPhoneB", "920");
            sizeY = prefs.getString("adSlideshowPhoneA", "640");
        } else {
            sizeY = prefs.getString("adSlideshowPhoneB", "920");
            sizeX = prefs.getString("adSlideshowPhoneA", "640");
        }

        // grab site/zone indices for this category and location (full page)
        String[] site_zone = site_zones.get(adLocation);

        if (site_zone != null) {
            return context.getString(R.string.full_page_ad_url,
                    site_zone[0],
                    site_zone[1],
                    orientationString,
                    sizeX,
                    sizeY);
        }
        return null;
    }

    /**
     * Same sizing with defaults 1024x768 landscape and 768x1024 portrait; when the section's own
     * location has no entry, the category is mapped through the adManifestLookup table and that
     * section's _Fullpage location is tried.
     */
    private String setupTabletAd(Configuration configuration, AdSiteZoneMap site_zones, String orientationString, SharedPreferences prefs, String adCategory, String adLocation) {
        // get ad sizes
        String sizeX;
        String sizeY;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sizeX = prefs.getString("adSlideshowTabletB", "1024");
            sizeY = prefs.getString("adSlideshowTabletA", "768");
        } else {
            sizeY = prefs.getString("adSlideshowTabletB", "1024");
            sizeX = prefs.getString("adSlideshowTabletA", "768");
        }

        // grab site/zone indices for this category and location (full page)
        String[] site_zone = site_zones.get(adLocation);

        // site is misconfigured (null site/zone)
        if (site_zone == null) {
            // check for configured "global" site/zone
            HashMap<String, String> adManifestLookupTable = AdController.getAdTable("adManifestLookup");
            String fallbackLocation = adManifestLookupTable.get(adCategory);
            fallbackLocation = fallbackLocation + "_Fullpage";
            site_zone = site_zones.get(fallbackLocation);
        }

        if (site_zone != null) {
            return context.getString(R.string.full_page_ad_url,
                    site_zone[0],
                    site_zone[1],
                    orientationString,
                    sizeX,
                    sizeY);
        }
        return null;
    }

    /**
     * Inserts ad positions into the slide list, returns
     * the number of ads inserted
     *
     * @return the number of ads inserted into the list
     */
    private int insertAds() {
        int numAds = 0;

        if (slideItems != null) {
            int numRealSlides = slideItems.size();

            // With no more real slides than firstSlideBlock, no ad is inserted; five slides with
            // the default of 5 get none.
            if (numRealSlides > firstSlideBlock) {
                // The bound reads the growing list size, so an ad can land at the very end. With
                // 25 slides and defaults 5 and 10, ads go in at 5 (size 26), 16 (size 27) and 27
                // (size 28). Then 38 exceeds the size and the loop stops, leaving ten real slides
                // between ads.
                for (int location = firstSlideBlock; location <= slideItems.size(); location += nthSlideBlock + 1) {
                    slideItems.add(location, null);
                }
            }

            // create slide list
            slideTitles = new ArrayList<>(slideItems.size());
            slidePageNums = new ArrayList<>(slideItems.size());
            // Real slides are numbered from 1 and ad slots are skipped, so the slide right after
            // an ad at index 5 gets the title "6 of 25".
            int currIndex = 1;
            for (MediaNewsItem item : slideItems) {
                if (item == null) {
                    slidePageNums.add(ADVERT_PAGE_NUMBER);
                    slideTitles.add("Advertisement");
                    numAds++;
                } else {
                    slidePageNums.add(currIndex);
                    slideTitles.add(String.format("%d of %d", currIndex, numRealSlides));
                    currIndex++;
                }
            }
        }
        return numAds;
    }

    @Override
    public int getCount() {
        return slideItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which keeps
        // pages right after an ad slot is removed and later positions shift.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the ad view keeps showAd from loading into a page the pager has discarded.
        adViews.delete(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = createSlide(container, position);
        container.addView(item);

        return item;
    }

    private View createAdView(ViewGroup container, int slidePosition) {
        ImageView adImageView = (ImageView) LayoutInflater
                .from(context)
                .inflate(R.layout.ad_slide, container, false);

        adViews.put(slidePosition, adImageView);
        return adImageView;
    }

    /**
     * Otto delivers page selections here, so the adapter must be registered on the bus for any ad
     * to load.
     */
    @Subscribe
    public void pageSelected(SlideShowView.PageSelectedEvent pse) {
        currPos = pse.position;
        showAd();
    }

    private void showAd() {
        // Only an instantiated ad page has a view to load into; cached content for later positions
        // is cleared either way.
        ImageView adView = adViews.get(currPos);
        if (adView != null) {
            loadAd(adView, currPos);
        }
        clearAdsAfter(currPos);
    }

    private void clearAdsAfter(int position) {
        for (int i = position + 1; i < slideItems.size(); i++) {
            adContentCache.delete(i);
        }
    }

    private void loadAd(final ImageView adView, final int slidePosition) {
        // A cached ad is shown at once; otherwise the XML request runs off the main thread and
        // only onPostExecute touches views and lists.
        ImageAdUrlHolder cachedAd = adContentCache.get(slidePosition);
        if (cachedAd != null) {
            populateAdView(adView, cachedAd);
        } else {
            new AsyncTask<Void, Void, ImageAdUrlHolder>() {
                @Override
                protected ImageAdUrlHolder doInBackground(Void... params) {
                    ImageAdUrlHolder holder = null;
                    if (adUrl != null) {
                        Document adDoc = RestClient.connectAndGetXML(adUrl);
                        String adImage = extractUrlNode(adDoc, "//ad/img");
                        String adClick = extractUrlNode(adDoc, "//ad/url");
                        holder = new ImageAdUrlHolder(adImage, adClick);
                    }
                    return holder;
                }

                @Override
                protected void onPostExecute(ImageAdUrlHolder result) {
                    super.onPostExecute(result);

                    // A cancelled task, a missing URL or response, or an ad without an image all
                    // count as no ad.
                    if (isCancelled() || adView == null || result == null || result.imageUrl == null) {
                        // if there's no ad to show, remove it from the list
                        if (slidePosition < slideItems.size() && slideItems.get(slidePosition) == null) {
                            slideItems.remove(slidePosition);
                            adViews.delete(slidePosition);
                            slideTitles.remove(slidePosition);
                            slidePageNums.remove(slidePosition);
                            notifyDataSetChanged();
                            // Re-posts selection of this index, which now holds the page that
                            // followed the removed ad.
                            slideShowView.postPageSelected(slidePosition);
                        }
                    } else {
                        adContentCache.put(slidePosition, result);
                        populateAdView(adView, result);
                    }
                }
            }.execute();
        }
    }

    private void populateAdView(final ImageView adView, final ImageAdUrlHolder cachedAd) {
        // A click resolves the click URL's redirects asynchronously, converts a ZBi URI when it is
        // one, and opens the result; a null clickUrl makes the click do nothing.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cachedAd.clickUrl == null) {
                    return;
                }
                HttpRedirectResolver resolver = new HttpRedirectResolver(Uri.parse(cachedAd.clickUrl));
                resolver.setOnRedirectListener(new HttpRedirectResolver.OnRedirectListener() {
                    @Override
                    public void onRedirect(Uri uri) {
                        if (uri != null) {
                            try {
                                if (ZBi.isZBiUri(uri)) {
                                    uri = ZBi.convertZBiUri(uri);
                                }
                            } catch (Exception e) {
                                // If conversion throws, the unconverted URI is still opened.
                                e.printStackTrace();
                            }

                            ActivityStarter.startRenravelMicrositeAd(v.getContext(), uri);
                        }
                    }
                });
                resolver.execute();
            }
        });

        // The image fades in over a black placeholder shown while it loads.
        NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();

        Animation anim = AnimationUtils.loadAnimation(adView.getContext(), R.anim.tile_fade_in);
        options.setDisplayInAnimation(anim);
        options.setLoadingImageRes(R.color.blackTile);

        Thumbnail thumbnail = new ImageViewThumbnailFactory().createThumbnail();
        thumbnail.setView(adView);

        NBCImageLoader.getInstance().displayImage(cachedAd.imageUrl, thumbnail, options);
    }

    private View createSlide(ViewGroup container, int slidePosition) {
        MediaNewsItem item = slideItems.get(slidePosition);
        // A null entry is an ad slot; its view is registered in adViews but stays empty until the
        // page is selected.
        if (item == null) {
            // show ad
            return createAdView(container, slidePosition);
        } else {
            ViewGroup group = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.slide, null);
            SlideShowItemView ssiv = new SlideShowItemView(group, item, slideClickListener);
            ssiv.setViews();
            return group;
        }
    }

    public void setCaptionVisibility(boolean setCaptionVisible) {
        // The setting lives on SlideShowItemView as a class-level call, not in this adapter.
        SlideShowItemView.setCaptionVisibility(setCaptionVisible);
    }

    public String getTitleForPosition(int position) {
        // Positions past the end yield "", null or 0 instead of throwing.
        return position < slideTitles.size() ? slideTitles.get(position) : "";
    }

    public MediaNewsItem getItemForPosition(int position) {
        return position < slideItems.size() ? slideItems.get(position) : null;
    }

    public int getPageNumForPosition(int position) {
        return position < slidePageNums.size() ? slidePageNums.get(position) : 0;
    }

    public int getFirstBlockSize() {
        return firstSlideBlock;
    }

    public void onRotated(Configuration newConfig) {
        SharedPreferences values = new ApplicationConfiguration().getAppPrefs();
        // Rebuilds the URL for the new orientation and reruns showAd for the current page; content
        // already cached for that page is shown again, not fetched again.
        this.adUrl = getAdUrl(values, newConfig);

        showAd();
    }

    private String extractUrlNode(Document adDocument, String xpath) {
        // Returns the text of the first node matching the XPath, or null when the document or the
        // node is absent.
        String url = null;

        if (adDocument != null) {
            Node node = adDocument.selectSingleNode(xpath);
            if (node != null) {
                url = node.getText();
            }
        }
        return url;
    }
}
