/*
 * Holds app-wide ad state in a lazily created singleton: an on/off flag and a map from ad location
 * to its site and zone parts. getMoceanAdManifest clears that map and fills it on a background
 * thread. It picks a manifest feed by test mode and screen size, downloads the XML and sets
 * isUpdated once the map is filled. getAdTable separately parses JSON lookup tables stored in app
 * preferences and caches each one by key for the life of the process.
 */
package com.brarelia.newsappcommon.adsupport;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.network.RestClient;
import com.brarelia.newsappcommon.utils.AdSiteZoneMap;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls the logic around ads including what Moceanspace they should be rendering to.
 */
public final class AdController {
	/***
	 * The position of this ad (i.e. topbanner, bottombanner, etc)
	 */
	public String adPosition;
	/**
	 * When false, getMoceanAdManifest does nothing and the map keeps its current entries.
	 */
	public boolean adsEnabled = true;
	/**
	 * Set only after a manifest with both node lists was read; nothing here resets it.
	 */
	public boolean isUpdated = false;
	public AdSiteZoneMap locationsToSiteZonesMap = new AdSiteZoneMap();
	
	/**
	 * Cached per preference key. An empty table is cached too when the preference is missing or
	 * unparsable, so later calls do not read it again.
	 */
	private static HashMap<String,HashMap<String, String>> adLookupTables = new HashMap<String, HashMap<String,String>>();


	// Singleton stuff:
	public static AdController getInstance() {
		return AdControllerHolder.INSTANCE;
	}

	/**
	 * INSTANCE is built when this holder class is first loaded, on the first getInstance call.
	 */
	private static class AdControllerHolder {
		public static final AdController INSTANCE = new AdController();
	}

	private AdController() {
	}
	
	/**
	 * Downloads the ad manifest and maps each ad location to its moceansite and moceanzone
	 */
	public void getMoceanAdManifest() {
		if (adsEnabled) {
			// Cleared on the calling thread, so the map stays empty until the background thread
			// refills it.
			locationsToSiteZonesMap.clear();
			new Thread(new Runnable() {

				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					try {
						String mOcean_ad_manifest_uri;
						// One of four feeds: test or live, crossed with tablet or phone.
						if (GlobalVals.useTestAds) {
							if(GlobalVals.isLargeLayout)
							{
								mOcean_ad_manifest_uri = ModelLoader.constructSectionFeedUrl("testadmanifesttablet"); // to grab test url
							}
							else
							{
								mOcean_ad_manifest_uri = ModelLoader.constructSectionFeedUrl("testadmanifestphone"); // to grab test url
							}
						} else {
							if(GlobalVals.isLargeLayout)
							{
								mOcean_ad_manifest_uri = ModelLoader.constructSectionFeedUrl("admanifesttablet");
							}
							else
							{
								mOcean_ad_manifest_uri = ModelLoader.constructSectionFeedUrl("admanifestphone");
							}

						}
						Document mOcean_manifest_xml = RestClient.connectAndGetXML(mOcean_ad_manifest_uri);
						// A null document leaves the map empty and isUpdated unchanged.
						if (mOcean_manifest_xml != null) {
							List<Node> content_info_nodes = (mOcean_manifest_xml.selectNodes("//DisplayAd/Content"));
							List<Node> ad_location_nodes = (mOcean_manifest_xml.selectNodes("//DisplayAd/AdLocation/p"));
							if (content_info_nodes != null && ad_location_nodes != null) {
								// Nodes are paired by index and the loop runs over the Content
								// count. A shorter AdLocation list makes get throw, and that is
								// caught below.
								for (int i = 0; i < content_info_nodes.size(); i++) {
									// A Content text such as "Mocean 12: 34" becomes the array
									// ["12", "34"].
									locationsToSiteZonesMap.put(ad_location_nodes.get(i).getText(), content_info_nodes.get(i).getText().replace("Mocean", "").trim().split(": "));
								}
								isUpdated = true;
							}
						}
					} catch (Throwable t) {
						// Any failure is only logged. Entries already put stay in the map.
						t.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Loads a table on its first request and returns the cached instance after that.
	 */
	public static HashMap<String,String> getAdTable(String tableKey){
		if(adLookupTables.get(tableKey) == null){
			HashMap<String,String> adLookupTable = new HashMap<String, String>();
			String adLookup = new ApplicationConfiguration().getAppPrefs().getString(tableKey, null);
			if(adLookup != null){
				try {
					JSONObject adLookupJson = new JSONObject(adLookup);
					Iterator<String> iter = adLookupJson.keys();
					while(iter.hasNext()){
						String key = iter.next();
						String value = adLookupJson.getString(key);
						adLookupTable.put(key, value);
					}
				} catch (JSONException e) {
					// On a parse error the table keeps whatever entries were added before it and
					// is still cached.
					e.printStackTrace();
				}
			}
			adLookupTables.put(tableKey,adLookupTable);
		}
		return adLookupTables.get(tableKey);
    }
}
