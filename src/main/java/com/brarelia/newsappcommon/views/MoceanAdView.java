/*
 * Wraps the MASTAdView found inside a given layout so screens can request ads for a news section
 * and article type, resize the ad for tablet orientation, and slide its container in and out.
 * Every load method goes through loadAdBase, which resets the ad request and resolves a site and
 * zone pair from the AdController's location map through several fallbacks. The load method then
 * adds its own request properties and calls update() to fetch. Loads do nothing when the layout
 * has no ad view, ads are disabled, or the location map is null. The constructor registers the
 * click and download handlers through initAd before any load can run.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.MASTAdView.MASTAdDelegate;
import com.MASTAdView.MASTAdView;
import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adsupport.AdController;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.AdSiteZoneMap;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.renravel.zbi.ZBi;
import com.renravel.zbi.utilities.HttpRedirectResolver;

import java.util.HashMap;

public class MoceanAdView {
    
    /**
     * Last visibility set through toggleVisibility, seeded from the layout in the constructor;
     * visibility changes made to the layout elsewhere are not reflected here.
     */
    private boolean isVisible = true;    
    /**
     * Null when the layout has no view with the moceanAdView id; every method that touches the ad
     * checks for this first.
     */
    private MASTAdView ad;
    /**
     * The container passed in; show and hide animate this whole layout, not just the ad view.
     */
    private ViewGroup root;
    
    /**
     * Keys and values added to the ad request; the size values are strings read from preferences,
     * while PreRollID carries the int passed by the caller.
     */
    private final static String PARAMETER_ORIENTATION = "Orientation";
    private final static String LANDSCAPE = "Landscape";
    private final static String PORTRAIT = "Portrait";
    private final static String PARAMETER_SIZE_X = "size_x";
    private final static String PARAMETER_SIZE_Y = "size_y";
    private final static String PARAMETER_PREROLLID = "PreRollID";
    
    public MoceanAdView(Context ctx, ViewGroup layout) {
        ad = (MASTAdView)layout.findViewById(R.id.moceanAdView);
        root = layout;
        isVisible = layout.getVisibility() == View.VISIBLE;
        if (ad != null) {
            ad.setUpdateTime(0);
        }
        
        // Runs after the ad lookup, so a layout without the ad view simply skips handler setup.
        initAd(ctx);
    }
    
    /**
     * Sets the request's site and zone from the first lookup that succeeds: "section_articleType"
     * (or just section), then an id derived from the section plus "_articleType", then the default
     * pair for cover, then "catchall_articleType". It never fetches; callers call update()
     * afterwards.
     */
    private void loadAdBase(String section, String articleType, AdSiteZoneMap siteZones) {
        
        if (ad == null) return;
        
        // Reset runs first in every load path, before the orientation, size or PreRollID
        // properties are added by the caller.
        ad.getAdRequest().reset();

        // For example section "news" with articleType "top" gives the key "news_top"; a null
        // articleType leaves the key as "news".
        String catType = section;
        if (articleType != null) {
            catType += "_" + articleType;
        }
        
        String[] siteZone = siteZones.get(catType);
        
        // maybe it's not found because this version of the articleLocations are defined in terms of the mast_id, and not the "title" attribute.
        
        if (siteZone == null) {
            
            // Second lookup: the id depends on the feed schema, and the article type is appended
            // again afterwards.
            String mast_id = section;
            
            if (NBCApplication.getInstance().getAppVals().useNewFeedSchema()) {
             // support older string ids for use on newest schema config
                if (mast_id != null) {
                    String[] tokens = mast_id.split("_");
                    mast_id = tokens[0];    // get localnews part of any newer article type/location ids. e.g. "localnews_top", or "local_bottom".
                }
            } else {
                // Older schema: the section is translated through the adManifestLookup table
                // before the article type is appended.
                mast_id = AdController.getAdTable("adManifestLookup").get(section); 
            }
            
            if (articleType != null) {
                mast_id += "_" + articleType;
            }
            siteZone = siteZones.get(mast_id);
        
        }
            
        // Cover pages use the configured default pair; every other section tries the catch-all
        // entry for its article type.
        if (siteZone == null) {
            // all others failed. if it's cover art and we still haven't found a site_zone, use the default site/zone
            if (section != null && section.equalsIgnoreCase("cover")) {
                HashMap<String, String> defaultSiteZones = NBCApplication.getInstance().getAppVals().getDefaultAdSiteZones(); 
                // Large layouts take the tablet site and zone keys, all others the phone keys.
                if (GlobalVals.isLargeLayout) {
                    siteZone = new String[] {defaultSiteZones.get("DEFAULT_TABLET_SITE"), defaultSiteZones.get("DEFAULT_TABLET_ZONE")};
                } else {
                    siteZone = new String[] {defaultSiteZones.get("DEFAULT_PHONE_SITE"), defaultSiteZones.get("DEFAULT_PHONE_ZONE")};
                }
            } else {
                // try to catch-all articleType location and return the associated site/zone for this articletype.
                siteZone = siteZones.get("catchall_" + articleType);
            }
        }
        
        // Needs at least two entries, site then zone. Both are parsed with Integer.parseInt, which
        // throws NumberFormatException on a non-numeric entry; nothing here catches it. When no
        // pair is found the request is left reset with no site or zone.
        if (null != ad && null != siteZone && siteZone.length > 1) {
            ad.getAdRequest().setProperty("site", Integer.parseInt(siteZone[0]));
            ad.getAdRequest().setProperty("zone", Integer.parseInt(siteZone[1]));
        }
    }
    
    /**
     * Only large layouts are resized, by setting the ad's layout width to the landscape or
     * portrait dimension; phones keep their layout width.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (GlobalVals.isLargeLayout && null != ad) {
            // Checks the orientation of the screen, then set ad width appropriately for tablet mode.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // getDimension returns pixels as a float, and the cast truncates it.
                ad.getLayoutParams().width = (int)NBCApplication.getInstance().getResources().getDimension(R.dimen.ad_width_landscape);
            } else {
                ad.getLayoutParams().width = (int)NBCApplication.getInstance().getResources().getDimension(R.dimen.ad_width_portrait);
            }
        }
    }
    
    /**
     * Plain load: site and zone only, then fetch.
     */
    public void loadAd(String section, String articleType) {
        if (null != ad && AdController.getInstance().adsEnabled) {
            AdSiteZoneMap siteZones = AdController.getInstance().locationsToSiteZonesMap;
            if (siteZones != null) {
                loadAdBase(section, articleType, siteZones);
                ad.update();
            }
        }
    }
    
    /**
     * Like loadAd, but also sends orientation and adhesion size from app preferences, chosen by
     * the given configuration rather than the current one.
     */
    public void loadAdToConfiguration(Configuration config, String section, String articleType) {
        if (null != ad && AdController.getInstance().adsEnabled) {
            AdSiteZoneMap siteZones = AdController.getInstance().locationsToSiteZonesMap;
            if (siteZones != null) {
                loadAdBase(section, articleType, siteZones);
            
                // Defaults are 1024x180 in landscape and 768x180 in portrait; both orientations
                // read the same height key.
                SharedPreferences oAppPrefs = (new ApplicationConfiguration()).getAppPrefs();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ad.getAdRequest().setProperty(PARAMETER_ORIENTATION, LANDSCAPE);
                    ad.getAdRequest().setProperty(PARAMETER_SIZE_X, oAppPrefs.getString("adAdhesionTabletXLandscape", "1024"));
                    ad.getAdRequest().setProperty(PARAMETER_SIZE_Y, oAppPrefs.getString("adAdhesionTabletY", "180"));
                } else {
                    ad.getAdRequest().setProperty(PARAMETER_ORIENTATION, PORTRAIT);
                    ad.getAdRequest().setProperty(PARAMETER_SIZE_X, oAppPrefs.getString("adAdhesionTabletXPortrait", "768"));
                    ad.getAdRequest().setProperty(PARAMETER_SIZE_Y, oAppPrefs.getString("adAdhesionTabletY", "180"));
                }
            
                ad.update();
            }
        }
    }
    
    /**
     * Like loadAd, with the caller's pre-roll id added so the served ad can accompany that
     * pre-roll.
     */
    public void loadCompanionAd(int prerollId, String section, String articleType) {
        if (null != ad && AdController.getInstance().adsEnabled) {
            AdSiteZoneMap siteZones = AdController.getInstance().locationsToSiteZonesMap;
            if (siteZones != null) {
                loadAdBase(section, articleType, siteZones);
                ad.getAdRequest().setProperty(PARAMETER_PREROLLID, prerollId);
                ad.update();
            }
        }
    }
    
    /**
     * Combines the companion pre-roll id with the orientation and size properties of
     * loadAdToConfiguration.
     */
    public void loadCompanionAdToConfiguration(int prerollId, Configuration config, String section, String articleType) {
        if (null != ad && AdController.getInstance().adsEnabled) {
            AdSiteZoneMap siteZones = AdController.getInstance().locationsToSiteZonesMap;
            if (siteZones != null) {
                loadAdBase(section, articleType, siteZones);
                ad.getAdRequest().setProperty(PARAMETER_PREROLLID, prerollId);
                
                SharedPreferences oAppPrefs = (new ApplicationConfiguration()).getAppPrefs();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ad.getAdRequest().setProperty(PARAMETER_ORIENTATION, LANDSCAPE);
                    ad.getAdRequest().setProperty(PARAMETER_SIZE_X, oAppPrefs.getString("adAdhesionTabletXLandscape", "1024"));
                    ad.getAdRequest().setProperty(PARAMETER_SIZE_Y, oAppPrefs.getString("adAdhesionTabletY", "180"));
                } else {
                    ad.getAdRequest().setProperty(PARAMETER_ORIENTATION, PORTRAIT);
                    ad.getAdRequest().setProperty(PARAMETER_SIZE_X, oAppPrefs.getString("adAdhesionTabletXPortrait", "768"));
                    ad.getAdRequest().setProperty(PARAMETER_SIZE_Y, oAppPrefs.getString("adAdhesionTabletY", "180"));
                }
            
                ad.update();
            }
        }
    }
    
    /**
     * Empties the ad view without changing the request; a later load or updateAd fills it again.
     */
    public void clearAd() {
        if (ad != null) {
            ad.removeContent();
        }
    }
    
    /**
     * Refetches with the request exactly as the last load left it; no reset or site/zone lookup
     * happens here.
     */
    public void updateAd() {
        if (null != ad && AdController.getInstance().adsEnabled) {
            ad.update();
        }
    }
    
    /**
     * Returns true only when the container's visibility actually changed; calling it with the
     * current state does nothing.
     */
    public boolean toggleVisibility(boolean showAd) {
        if (showAd) {
            return animateShow();
        } else {
            return animateHide();
        }
    }
    
    private boolean animateHide() {
        boolean changed = false;
        
        if (root.getVisibility() != View.GONE) {
            // Slides the container down by its measured height over 300 ms; an unmeasured
            // container has height 0 and does not move.
            Animation slideOutAnimation = new TranslateAnimation(0,0,0, root.getMeasuredHeight());
            slideOutAnimation.setDuration(300);
            // Applies the animation's starting transform before it begins, so the slide starts
            // from the current position.
            slideOutAnimation.setFillBefore(true);
            root.startAnimation(slideOutAnimation);
            root.setVisibility(View.GONE);
            isVisible = false;
            changed = true;
        }
        
        return changed;
    }
    
    private boolean animateShow() {
        boolean changed = false;
        
        if (root.getVisibility() != View.VISIBLE) {
            // Made visible before the animation starts so the slide-in is drawn, moving up from
            // its measured height to its place.
            root.setVisibility(View.VISIBLE);
            Animation slideInAnimation = new TranslateAnimation(0,0,root.getMeasuredHeight(), 0);
            slideInAnimation.setDuration(300);
            root.startAnimation(slideInAnimation);
            isVisible = true;
            changed = true;
            
        }
        
        return changed;
    }
    
    public boolean isVisible() {
        return isVisible;
    }
    
    /**
     * Hooks the activity and download handlers into the ad's delegate and makes the web, image and
     * text views and the ad itself transparent.
     */
    private void initAd(Context ctx) {
        if (ad != null) {
            ad.getAdDelegate().setAdActivityEventHandler(adActivityHandler);
            ad.getAdDelegate().setAdDownloadHandler(adDownloadHandler);
            
            // Transparent backgrounds for the web, image and text ad views and their parent.
            ad.getAdWebView().setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            ad.getAdImageView().setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            ad.getAdTextView().setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
            ad.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
        }
    }
    
    /**
     * Every download callback is empty; download start, end, error and viewable events are
     * ignored.
     */
    MASTAdDelegate.AdDownloadEventHandler adDownloadHandler = new MASTAdDelegate.AdDownloadEventHandler() {
        
        @Override
        public void onDownloadEnd(MASTAdView mASTAdView) {
        }
        
        @Override
        public void onDownloadError(MASTAdView mASTAdView, String error) {
        }
        
        @Override
        public void onAdViewable(MASTAdView mASTAdView) {
        }
        
        @Override
        public void onDownloadBegin(MASTAdView mASTAdView) {
        }
        
    };
    
    /**
     * Of these callbacks only onAdClicked does any work; resize, expand, collapse and attach
     * events are ignored.
     */
    MASTAdDelegate.AdActivityEventHandler adActivityHandler = new MASTAdDelegate.AdActivityEventHandler() {
        
        @Override
        public void onAdResized(MASTAdView mASTAdView, int width, int height) {
        }
        
        @Override
        public void onAdExpanded(MASTAdView mASTAdView, int width, int height) {
        }
        
        @Override
        public void onAdDetachedFromActivity(MASTAdView mASTAdView) {
        }
        
        // Resolves HTTP redirects of the clicked URI, then opens the final URI as a microsite ad;
        // returning true tells the ad view the click is handled, whatever the resolution's
        // outcome.
        @Override
        public boolean onAdClicked(final MASTAdView mASTAdView, String uri) {
            
            HttpRedirectResolver httpRedirectResolver = new HttpRedirectResolver(Uri.parse(uri));        
            httpRedirectResolver.setOnRedirectListener(new HttpRedirectResolver.OnRedirectListener() {            
                @Override
                public void onRedirect(Uri parsedUri) {
                    // A null result means no URI was resolved, and nothing is opened.
                    if (parsedUri != null) {
                        try {
                            // ZBi URIs are converted before opening; if the check or conversion
                            // throws, the error is printed and the unconverted URI is opened.
                            if (ZBi.isZBiUri(parsedUri)) {
                               parsedUri = ZBi.convertZBiUri(parsedUri);
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                        
                        // Uses the ad view's context, which the listener captures through the
                        // final parameter.
                        ActivityStarter.startRenravelMicrositeAd(mASTAdView.getContext(), parsedUri);
                    }                
                }            
            });        
            httpRedirectResolver.execute();

            return true;    // click is handled here
        }
        
        @Override
        public void onAdCollapsed(MASTAdView mASTAdView) {
        }
        
        @Override
        public void onAdAttachedToActivity(MASTAdView mASTAdView) {
        }
    };
}
