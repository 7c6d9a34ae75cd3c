/*
 * Refreshes a locally stored news model from remote JSON feeds: execute checks connectivity,
 * fetches a list of per-feed etags, rebuilds the shared feed metadata list from the database plus
 * a fixed top-index entry, downloads the top index to learn the current feeds, then downloads each
 * chosen feed and writes its items to the database. The call order inside execute matters, because
 * hasEtagChanged reads the etags map filled first, and loadAndSaveFeedsMeta looks up the top entry
 * that createFeedsMeta puts into feedsMeta. Items that drop out of a feed are unlinked, and then
 * either deleted or moved to a fixed orphan section, depending on favourites and history position.
 * Progress is reported by broadcasting intents that carry a CHANGE_TYPE extra through the Service
 * passed to execute, and that service is stopped when the run ends. feedsMeta, feedOrder,
 * databaseWriter and isExecuting are static, so every instance and every static helper shares
 * them.
 */
package com.brarelia.newsappcommon.model;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.adapters.NewsItemDeserializer;
import com.brarelia.newsappcommon.model.data.AdInfo;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemTag;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.SectionNewsItem;
import com.brarelia.newsappcommon.model.helpers.AdInfoParser;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.sql.DatabaseWriter;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappcommon.widget.BronzeWidgetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Instances hold per-run state: the service, the etags, the checksums and the new-items flag.
 * Static members outlive any single run.
 */
public class ModelLoader {
    /**
     * Numeric id of the synthetic top-index entry that createFeedsMeta forces into feedsMeta;
     * deleteOldFeeds never removes it and retrieveAndParseFeeds never downloads it as a feed.
     */
    public static final int TOP_INDEX_ID = 1;
    public static final int APP_CONFIG_ID = 2;
    private final Model model;
    /**
     * Registers NewsItemDeserializer, so that each element of a feed's entries array becomes a
     * NewsItem in parseNewsItemEntry.
     */
    private final Gson gson;

    private final ApplicationVals appVals;
    private static final String IF_NONE_MATCH = "If-None-Match";
    private static final String E_TAG = "ETag";
    private static final int HTTP_SUCCESS = 200;
    private static final int HTTP_NOT_MODIFIED = 304;
    /**
     * Maps a numeric feed id, from DataHelpers.toNewsItemId of the feed name, to the latest etag
     * in the etag list; retreiveFeedEtags fills it and hasEtagChanged reads it.
     */
    private final Hashtable<Integer,String> etags;
    /**
     * Stays true until the first download of a run, and that first download sends the first-load
     * broadcast.
     */
    private boolean isFirstSection;
    /**
     * Set from execute's second parameter; when true, only feeds whose originalId equals "cover"
     * (ignoring case) are downloaded.
     */
    private boolean inBackground;
    /**
     * Both timeouts are in milliseconds (10 s each) and are applied to every request by
     * getBasicHttpParams.
     */
    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int SOCKET_TIMEOUT = 10000;
    /**
     * Shared by all instances. Iterating a CopyOnWriteArrayList walks a snapshot, so entries added
     * or removed during a loop do not throw ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<FeedMeta> feedsMeta = new CopyOnWriteArrayList<>();
    /**
     * Reset to 0 for each top-index parse and advanced once per stored entry, so entries get
     * orders 0, 1, 2 and so on; the top entry uses Integer.MIN_VALUE, which is below any of these.
     */
    private static int feedOrder = 0;

    /**
     * Item id to stored checksum, loaded once per run in retrieveAndParseFeeds; storeNewNewsItems
     * compares against it so that unchanged items are only re-linked, not rewritten.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer,Long> newsItemChecksums;

    /**
     * The broadcast methods and broadcastLoadCompletion go through this field, so execute must set
     * it before any of them run.
     */
    private Service service;

    /**
     * Set by storeNewNewsItem whenever an item is written; storeNewNewsItems clears it after
     * sending the new-items broadcast.
     */
    private Boolean newItems;

    private final AdInfoParser adInfoParser;

    // ------------------------------------------------------------
    // tests on responsiveness of back end services

    private static final int FEED_LOCKED_TIMEOUT_SHORT_MS = 5000;
    /**
     * Thresholds for the tracker thread in getFeedLockTrackerThread: 5 s, 10 s and 20 s between
     * the start of parsing and the end of storing one feed.
     */
    private static final int FEED_LOCKED_TIMEOUT_MED_MS = 10000;
    private static final int FEED_LOCKED_TIMEOUT_LONG_MS = 20000;

    // ------------------------------------------------------------

    public ModelLoader(){
        newItems = false;
        gson = new GsonBuilder()
                .registerTypeAdapter(NewsItem.class, new NewsItemDeserializer())
                .create();
        etags = new Hashtable<>();
        newsItemChecksums = new HashMap<>();
        model = new Model();
        isFirstSection = true;
        inBackground = false;
        adInfoParser = new AdInfoParser();
        // Read from the application singleton, so the application must exist before a ModelLoader
        // is constructed.
        appVals = NBCApplication.getInstance().getAppVals();
    }

    /**
     * Static; notifyLoadBegin sets it to true and notifyLastLoadComplete sets it to false, each
     * only after its broadcast was sent without an exception.
     */
    private static boolean isExecuting = false;


    /*
     * params - 0 - service
     * 1 - boolean - in background?
     *
     */
    public void execute(Object... params) {
        GlobalVals.showLowMemory = true;
        // params[0] must be a Service and params[1] a Boolean. Other types throw
        // ClassCastException, and a null params[1] throws when it is unboxed.
        service = (Service)params[0];
        inBackground = (Boolean)params[1];        
        ConnectivityManager connectivity =
                (ConnectivityManager)NBCApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case goes to
        // the else branch, just like a network that is not connected.
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            // The begin broadcast comes first, then the etags, then the metadata rebuild and the
            // top-index download. The feed downloads come last, and they end in
            // completeFinalTasks, which stops the service.
            notifyLoadBegin();
            retreiveFeedEtags();
            createFeedsMeta();
            loadAndSaveFeedsMeta();
            retrieveAndParseFeeds();
        }
        else { // NO internet connection
            // Even without a connection, both completion broadcasts go out and the service is
            // stopped, so listeners are not left waiting.
            broadcastLoadCompletion();
        }
    }

    private void completeFinalTasks(){
        // Starts the delayed orphan cleanup on its own thread and returns at once; the metadata
        // save and the completion broadcasts below do not wait for it.
        cleanupOrphanedNewsItems();
        databaseWriter.replaceFeedMetas(feedsMeta);
        broadcastLoadCompletion();
    }

    private void broadcastLoadCompletion(){
        // Sends CHANGE_TYPE 7 and then CHANGE_TYPE 1, and only then stops the service.
        notifyPriorityOneLoadComplete();
        notifyLastLoadComplete();
        service.stopSelf();
    }

    /**
     * Finds the entry with TOP_INDEX_ID in feedsMeta and downloads its URL; parseFeedList then
     * merges the returned feed list into feedsMeta and the database.
     */
    public void loadAndSaveFeedsMeta() {
        FeedMeta top = null;
        for (FeedMeta meta: feedsMeta) {
            if (meta.id == TOP_INDEX_ID) {
                top = meta;
                break;
            }
        }
        processJSONData(top, new JsonDataProcessor<Void>(){
            @Override
            public Void processJson(JsonReader jsonReader) throws IOException {
                if (jsonReader != null)
                {  
                    parseFeedList(jsonReader);
                }
                return null;
            }
        });
    }

    public void retreiveFeedEtags(){
        // A temporary FeedMeta that wraps only the etag-list URL, so that the download can use
        // processJSONData.
        FeedMeta feedMeta = new FeedMeta(appVals.getUrlFeedsEtags());
        processJSONData(feedMeta, new JsonDataProcessor<Void>(){
            @Override
            public Void processJson(JsonReader jsonReader) throws IOException {

                if (jsonReader != null) {
                    try {
                        // The map is cleared only when a response body was read, so a failed
                        // download keeps the previous run's etags.
                        etags.clear();
                        // A parse error is swallowed here, and any etags stored before the error
                        // remain in the map.
                        parseRetreivedEtags(jsonReader);
                    }
                    catch(Exception ex) {
                        // eat json reader error
                    }
                    
                }
                return null;
            }

            // Reads by position and ignores key names: one string field, then an array of objects,
            // each holding a name and then a tag. For example, an element
            // {"title":"top","tag":"abc"} stores "abc" under toNewsItemId("top"). A different
            // field order makes the reader throw.
            private void parseRetreivedEtags(JsonReader jsonReader) throws IOException {
                jsonReader.beginObject();
                jsonReader.nextName(); //update time
                jsonReader.nextString();
                jsonReader.nextName(); //title
                jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        jsonReader.beginObject();
                        jsonReader.nextName(); //title
                        String feedName = jsonReader.nextString();
                        jsonReader.nextName(); //tag
                        String eTag = jsonReader.nextString();
                        jsonReader.endObject();
                        
                        // Elements with an empty name are skipped, and a repeated name overwrites
                        // the earlier etag.
                        if (!TextUtils.isEmpty(feedName)) {
                            etags.put(DataHelpers.toNewsItemId(feedName), eTag);
                        }
                    }
                jsonReader.endArray();
                jsonReader.endObject();
            }

        });
    }

    /**
     * On successful execution, the result returned will be TRUE when the feeds meta data have been updated.
     * If the feeds meta data have not been updated, the result returned will be FALSE
     * @return whether the feeds meta data have been updated
     */
    private boolean createFeedsMeta(){
        // Rebuilds feedsMeta from the database, then makes sure the top-index entry exists with
        // the fixed values below. Existing entries keep their stored etags, which hasEtagChanged
        // compares later.
        if (feedsMeta != null) {
            feedsMeta.clear();
        }
        //fetch existing metas
        DatabaseReader databaseReader = new DatabaseReader();
        Collection<FeedMeta> feedMetas  = databaseReader.getFeedsMeta();
        if(feedMetas!=null){
            feedsMeta.addAll(feedMetas);
        }

        // Fixed top-index entry: its URL comes from GlobalVals, its type is -1, and its order of
        // Integer.MIN_VALUE puts it below every parsed feed order.
        FeedMeta topIndexMeta = new FeedMeta(
                /*tab title*/"Top",
				/*card title*/"TOP",
                /*id*/TOP_INDEX_ID,
                /*url*/GlobalVals.URL_FEED_TOP_INDEX,
                /*type*/-1,
				/*adCategory*/null,
				/*playlistType*/"top",
				/*feed order*/Integer.MIN_VALUE,
				/*original id*/"feedconfig",
				/*group*/null,
				/*priority*/0
        );

        boolean isTopIndexMetaFound = false;
        // An entry that already has the top id is updated with replaceWith rather than duplicated.
        for(FeedMeta meta: feedsMeta){
            if(meta.id==topIndexMeta.id){
                isTopIndexMetaFound = true;
                meta.replaceWith(topIndexMeta);
                break;
            }
        }
        if(!isTopIndexMetaFound){
            feedsMeta.add(topIndexMeta);
        }
        
        boolean updatedFeedMetas=false;
        if(feedsMeta.size() == 0){
            //load initial meta data
            databaseWriter.replaceFeedMetas(feedsMeta);
            updatedFeedMetas = true;
        }
        return updatedFeedMetas;
    }

    /**
     * Reads the top-index object, handles only a non-null "entries" array and skips every other
     * key. newMetas collects each id seen and is then used to drop feeds that are no longer listed
     * before the list is saved and the swatch cache is evicted.
     */
    @SuppressLint("UseSparseArrays")
    private void parseFeedList(JsonReader json) throws IOException {
                json.beginObject();
                // Resetting here makes each entry's order equal its position in this response, so
                // the first entry gets 0 and the second gets 1.
                feedOrder = 0;
                HashMap<Integer, FeedMeta> newMetas = new HashMap<>();
                while (json.hasNext()) {
                    String s = json.nextName();
                    if (TextUtils.equals(s, "entries") && !(json.peek() == JsonToken.NULL)) {
                        json.beginArray();
                        while (json.hasNext()) {
                            parseFeedEntry(json, newMetas);
                        }
                        json.endArray();
                    } else {
                       json.skipValue();
                    }
                }

                json.endObject();
                // Deletion waits until the whole array is parsed, because only then is newMetas
                // complete; deleting earlier would remove feeds that appear later in the list.
                deleteOldFeeds(newMetas);
                databaseWriter.replaceFeedMetas(feedsMeta);
                model.evictSwatchByTypeCache();
    }

    /**
     * Iterates over a copy because feedsMeta.remove is called inside the loop. The top entry is
     * kept even though the feed list never contains it.
     */
    private void deleteOldFeeds(HashMap<Integer, FeedMeta> newMetas) {
        ArrayList<FeedMeta> temp = new ArrayList<>(feedsMeta);
        for(FeedMeta old : temp) {
            if (!newMetas.containsKey(old.id)
                && old.id != TOP_INDEX_ID) {
                DatabaseReader reader = new DatabaseReader();
                //delete section branch
                NewsItem sectiondata = reader.getNewsItem(old.id);
                ArrayList<Integer> oldNewsItemIds = reader.getNewsItemIdsByCollectionId(old.id);
                // A null list of new ids makes filterDeletableItems treat every current child of
                // the feed as removed.
                filterAndCleanupOldItems(null, oldNewsItemIds, sectiondata);
                deleteSectionData(old.id);
                //delete old feed meta
                feedsMeta.remove(old);
                //delete from cache
                model.removeNewsItemFromCache(old.id);
            }
        }
    }

    /**
     * Reads one entry object with its keys in any order; a key whose value is JSON null falls
     * through to skipValue. "type" maps "Section" or "Playlist" (ignoring case) to an ordinal and
     * anything else to -1. A non-numeric "priority" throws NumberFormatException, which this catch
     * does not handle.
     */
    private void parseFeedEntry(JsonReader json, HashMap<Integer, FeedMeta> newMetas) {
        try {
            int type = 0;
            String title = null;
            String coverTitle = null;
            String originalId = null;
            int id = 0;
            String group = null;
            int priority = 0;
            String adCategory = null;
            String playlistType = null;
            AdInfo adInfo = null;
            String gatewayPath = null;
            String idStr = null;

            json.beginObject();
            while (json.hasNext()) {
                String s = json.nextName();
                if (TextUtils.equals(s, "type") && !(json.peek() == JsonToken.NULL)) {
                    String typeNum = json.nextString();
                    type = setFeedType(typeNum, -1);
                } else if (TextUtils.equals(s, "title") && !(json.peek() == JsonToken.NULL)) {
                    title = json.nextString();
                } else if (TextUtils.equals(s, "coverTitle") && !(json.peek() == JsonToken.NULL)) {
                    coverTitle = json.nextString();
                } else if (TextUtils.equals(s, "id") && !(json.peek() == JsonToken.NULL)) {
                    idStr = json.nextString();
                    // The numeric id is used for lookups and cache keys, and the original string
                    // is kept as originalId.
                    id = DataHelpers.toNewsItemId(idStr);
                    originalId = idStr;
                } else if (TextUtils.equals(s, "adCategory") && !(json.peek() == JsonToken.NULL)) {
                    adCategory = json.nextString();
                } else if (TextUtils.equals(s, "playlistType") && !(json.peek() == JsonToken.NULL)) {
                    playlistType = json.nextString();
                } else if (TextUtils.equals(s, "group") && !(json.peek() == JsonToken.NULL)) {
                    group = json.nextString();
                } else if (TextUtils.equals(s, "gatewayPath") && !(json.peek() == JsonToken.NULL)) {
                    gatewayPath = json.nextString();
                } else if (TextUtils.equals(s, "priority") && !(json.peek() == JsonToken.NULL)) {
                    String priorityStr = json.nextString();
                    priority = Integer.valueOf(priorityStr);
                } else if (TextUtils.equals(s, "adInfo") && !(json.peek() == JsonToken.NULL)) {
                    adInfo = adInfoParser.parse(json);
                }
                else {
                    json.skipValue();
                }
            }
            
            String url;
            // Under the new schema the URL is built from the entry's gatewayPath template;
            // otherwise it is built from the entry's id string.
            if (appVals.useNewFeedSchema()) {
                url = constructGatewayPathUrl(gatewayPath);
            }
            else {
                url = constructSectionFeedUrl(idStr);
            }
            FeedMeta newMeta = new FeedMeta(
                title,
                coverTitle,
                id,
                url,
                type,
                adCategory,
                playlistType,
                feedOrder,
                originalId,
                group,
                priority
            );
            newMeta.setAdInfo(adInfo);

            // Merges by numeric id: an existing entry is updated in place with replaceWith, and an
            // unknown id is appended.
            boolean isFeedMetaFound = false;
            for(FeedMeta feedMeta: feedsMeta){
                if(feedMeta.id==newMeta.id){
                    isFeedMetaFound = true;
                    feedMeta.replaceWith(newMeta);
                    break;
                }
            }
            if(!isFeedMetaFound){
                feedsMeta.add(newMeta);
            }

            // If the list repeats an id, the later entry wins in newMetas, yet feedOrder still
            // advances once for each entry.
            newMetas.put(id, newMeta);
            feedOrder++;
            json.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String constructGatewayPathUrl(String gatewayPath) {
        // The gateway template uses "%@" placeholders, filled in order with the app identity,
        // version name, ad server and video asset type. For example, "/f/%@/%@/%@/%@" becomes
        // "/f/ID/VN/prod/android_hls". Extra arguments are ignored, and fewer arguments than
        // placeholders throw MissingFormatArgumentException.
        String reformattedGatewayPath = gatewayPath.replace("%@", "%s");
        String adServer;
        if (GlobalVals.useTestAds) {
            adServer = "dev";
        }
        else {
            adServer = "prod";
        }
        String videoAssetType;
        // API level 14 and above get the HLS asset type; older devices get progressive video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            videoAssetType = "android_hls";
        }
        else {
            videoAssetType = "android_progressive";
        }

        String url = String.format(Locale.US, reformattedGatewayPath,
            appVals.getAppIdentity(), GlobalVals.versionName,
            adServer, videoAssetType);
        return url;
    }

    public static String constructSectionFeedUrl(String idStr) {
        // Joins the common base, version name, version code and id. For example, base "B", version
        // name "V", version code 42 and id "news" give "BV/42/news"; there is no separator between
        // the base and the version name, so the base must end with its own.
        return  String.format(
                Locale.US,
                "%s%s/%d/%s",
                NBCApplication.getInstance().getAppVals().getUrlSectionFeedsCommon(),
                GlobalVals.versionName,
                GlobalVals.versionCode,
                idStr
        );
    }

    private int setFeedType(String typeNum, int type){
        // Matches ignore case. The second argument is returned unchanged when neither name
        // matches.
        if ( typeNum.compareToIgnoreCase(SECTION) == 0 ) {
            type = NewsItemType.section.ordinal();
        }
        else if ( typeNum.compareToIgnoreCase(PLAYLIST) == 0 ) {
            type = NewsItemType.playlist.ordinal();
        }
        return type;
    }

    private boolean hasEtagChanged(FeedMeta feedMeta){
        String latestEtag = etags.get(feedMeta.id);
        // Returns false only when both etags exist and are equal ignoring case. For example,
        // stored "abc" and listed "ABC" means no download, while a missing value on either side
        // forces one.
        return (feedMeta.etag == null
                || latestEtag == null
                || latestEtag.compareToIgnoreCase(feedMeta.etag) != 0);
    }

    private void retrieveAndParseFeeds(){
        isFirstSection = true;
        // Moves the selected section to the front, so it is downloaded first and gets the
        // first-load broadcast. temp is a CopyOnWriteArrayList, so the remove and add act on the
        // list while the loop keeps its snapshot, and the loop stops at the break.
        CopyOnWriteArrayList<FeedMeta> temp = new CopyOnWriteArrayList<>(feedsMeta);
        for(FeedMeta meta : temp) {
            if (meta.id == GlobalVals.selectedSectionId) {
                temp.remove(meta);
                temp.add(0,meta);
                break;
            }
        }

        DatabaseReader databaseReader = new DatabaseReader();
        // Checksums are read once, before any feed of this run is stored.
        newsItemChecksums = databaseReader.getNewsItemChecksums();
        for (int i = 0; i < temp.size(); i++) {
            FeedMeta feedMeta = temp.get(i);
            // Skips null entries and the top entry. In the background only "cover" feeds pass. The
            // etag check applies only under the old schema; under the new schema every remaining
            // feed is downloaded.
            if (feedMeta != null
                    && feedMeta.id != TOP_INDEX_ID
                    && (!inBackground
                    || (feedMeta.originalId != null
                    && feedMeta.originalId.equalsIgnoreCase("cover")))
                    && (appVals.useNewFeedSchema()
                    || hasEtagChanged(feedMeta))
                    ) {
                scheduleDownload(feedMeta);
                if (feedMeta.id == DataHelpers.toNewsItemId("callout")) {
                    model.updateCalloutsCache();
                }
            }
        }
        //fire before final tasks
        notifyPriorityOneLoadComplete();
        scheduleFinalTasks();
    }

    private void scheduleFinalTasks() {
        // completeFinalTasks sends the completion broadcasts and calls stopSelf before the two
        // cache updates below run in this same call.
        completeFinalTasks();
        model.updateCacheByTypeOrder(NewsItemType.section.ordinal());
        model.updateCacheByTypeOrder(NewsItemType.playlist.ordinal());
    }

    private void scheduleDownload(FeedMeta feedMeta){
        if (isFirstSection) {
            isFirstSection = false;
            retrieveAndParseFeed(feedMeta, true);
        }
        else {
            // Each later feed with priority 2 sends the CHANGE_TYPE 7 broadcast again before its
            // own download.
            if (feedMeta.priority == 2) {
                notifyPriorityOneLoadComplete();
            }
            retrieveAndParseFeed(feedMeta, false);
        }
    }

    public void retrieveAndParseFeed(final FeedMeta feeddata, final boolean isFirstSection) {
        // A null or blank URL skips the download, but the section-complete broadcast at the end is
        // still sent.
        if(feeddata.url==null ||feeddata.url.trim().equals("")){
             //do nothing
        }else {
            processJSONData(feeddata, new JsonDataProcessor<Void>() {

                @Override
                public Void processJson(JsonReader jsonReader) throws IOException {
                    // The tracker runs while the feed is parsed and stored, and it is interrupted
                    // once storing ends. If processJson throws first, the tracker is never
                    // interrupted and reports the 20 s event.
                    Thread feedDelayTracker = getFeedLockTrackerThread(feeddata);
                    feedDelayTracker.start();
                    String id = null, updated = null;
                    ArrayList<NewsItem> newsItems = new ArrayList<>();
                    ArrayList<NewsItemSwatch> newsItemSwatches = new ArrayList<>();
                    SectionNewsItem sectiondata = null;
                    ArrayList<Integer> oldNewsItemIds = null;

                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String name = jsonReader.nextName();
                        JsonToken token = jsonReader.peek();
                        if (TextUtils.equals(name, "id") && !(token == JsonToken.NULL)) {
                            id = jsonReader.nextString();
                        } else if (TextUtils.equals(name, "title") && !(token == JsonToken.NULL)) {
                            jsonReader.skipValue();
                        } else if (TextUtils.equals(name, "updated") && !(token == JsonToken.NULL)) {
                            updated = jsonReader.nextString();
                        } else if (TextUtils.equals(name, "entries") && !(token == JsonToken.NULL)) {
                            parseNewsItemEntries(jsonReader, newsItems, newsItemSwatches);
                        } else {
                            jsonReader.skipValue();
                        }
                        // Checked after every key, so the section item is rebuilt, and its old
                        // child ids re-read, for each key that follows "id" and "updated". Its
                        // values come from the FeedMeta, not from the feed's own "id". The old ids
                        // are read before anything is stored, so they reflect the previous
                        // contents.
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(updated)) {
                            sectiondata = generateSectionItem(feeddata.originalId, feeddata.title, updated, NewsItemType.valueOf(feeddata.type).toString());
                            DatabaseReader databaseReader = new DatabaseReader();
                            oldNewsItemIds = databaseReader.getNewsItemIdsByCollectionId(sectiondata.getId());
                        }
                    }
                    jsonReader.endObject();

                    if (newsItemSwatches != null) {
                        // The swatches are handed to the model under the section id.
                        model.addSwatchSeed(new CopyOnWriteArrayList<>(newsItemSwatches), sectiondata.getId());
                    }
                    if (isFirstSection) {
                        notifyFirstLoadComplete(feeddata.title);
                    }
                    NewsItemSwatch sectionSwatch = new NewsItemSwatch(sectiondata);
                    model.addNewsItemSeed(sectiondata);
                    model.addSwatchByTypeSeed(sectionSwatch, sectiondata.getType());

                    ArrayList<Integer> newNewsItemIds = new ArrayList<>();
                    // The section row is stored first, then the items that link to it, and only
                    // after that are the new ids compared with the old ones.
                    storeSectionData(sectiondata);
                    storeNewNewsItems(newsItems, sectiondata, newNewsItemIds);
                    filterAndCleanupOldItems(newNewsItemIds, oldNewsItemIds, sectiondata);
                    feedDelayTracker.interrupt();

                    return null;
                }
            });
        }
        notifySectionLoadComplete(feeddata.title, feeddata.id, feeddata.originalId, feeddata.playlistType);
    }

    private Thread getFeedLockTrackerThread(final FeedMeta feeddata) {
        // The start time is taken inside run, so any delay in starting the thread is not counted.
        Thread feedDelayTracker = new Thread(new Runnable() {
            public long startTime;
            @Override
            public void run() {
                startTime = System.currentTimeMillis();
                try {
                    // Not interrupted within 20 s means the 20 s event is tracked. An interrupt at
                    // 12 s tracks the 10 s message, one at 7 s tracks the 5 s message, and one at
                    // 3 s tracks nothing.
                    Thread.sleep(FEED_LOCKED_TIMEOUT_LONG_MS);
                    EventTracker.trackEventFeedUpdateLocked(feeddata.originalId, "Error: Storing Feed Took Longer Than 20s");
                } catch (InterruptedException e) {
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    if (elapsedTime > FEED_LOCKED_TIMEOUT_MED_MS){
                        EventTracker.trackEventFeedUpdateLocked(feeddata.originalId, "Error: Storing Feed Took Longer Than 10s");
                    }
                    else if (elapsedTime > FEED_LOCKED_TIMEOUT_SHORT_MS){
                        EventTracker.trackEventFeedUpdateLocked(feeddata.originalId, "Error: Storing Feed Took Longer Than 5s");
                    }
                }
            }
        });
        return feedDelayTracker;
    }

    private void filterAndCleanupOldItems(ArrayList<Integer> newNewsItemIds, ArrayList<Integer> oldNewsItemIds, NewsItem sectiondata) {
        ArrayList<Integer> deletableNewsItemIds = new ArrayList<Integer>();
        ArrayList<Integer> deletableCollectionsItemIds = new ArrayList<Integer>();
        ArrayList<Integer> orphanableNewsItemIds = new ArrayList<Integer>();
        // Splits the removed ids into three lists: ids to unlink from this section, items to
        // delete, and items to move to the orphan section.
        filterDeletableItems(
            newNewsItemIds,
            oldNewsItemIds,
            deletableNewsItemIds,
            deletableCollectionsItemIds,
            orphanableNewsItemIds);
        // The section links go first; orphanOldNewsItems deletes the same link again before it
        // links the item to the orphan section.
        deleteOldCollectionsItems(sectiondata, deletableCollectionsItemIds);
        deleteOldNewsItems(deletableNewsItemIds);
        orphanOldNewsItems(sectiondata, orphanableNewsItemIds);
    }

    private void cleanupOrphanedNewsItems() {
        final ModelLoader self = this;
        // A background-priority thread waits 10 s and then prunes the orphan section. An interrupt
        // during the wait is printed, and the pruning still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SectionNewsItem sectiondata = parseOrphanedSectionData();
                DatabaseReader databaseReader = new DatabaseReader();
                ArrayList<Integer> oldNewsItemIds = databaseReader.getNewsItemIdsByCollectionId(sectiondata.getId());
                ArrayList<Integer> deletableNewsItemIds = new ArrayList<>();
                if (oldNewsItemIds != null) {
                    for (Integer id : oldNewsItemIds) {
                        int indexInHistory = model.getHistory().indexOf(id);
                        // An index below 0 means the id is not in history. For example, position 3
                        // is kept, while position 30 or absence leads to deletion unless the item
                        // is a favourite.
                        if (!model.getFavourites().containsFavourite(id) && (indexInHistory >= 25 || indexInHistory < 0)) {
                            deletableNewsItemIds.add(id);
                        }
                    }
                    // The ids to delete are unlinked from the orphan section first and then
                    // removed as items.
                    self.deleteOldCollectionsItems(sectiondata, deletableNewsItemIds);
                    self.deleteOldNewsItems(deletableNewsItemIds);
                }
            }
        }).start();
    }

    private SectionNewsItem generateSectionItem(String id, String title, String updated, String type){
        // All four values are passed as strings into the JSON object that SectionNewsItem is built
        // from.
        JsonObject section = new JsonObject();
        section.addProperty("id", id);
        section.addProperty("title", title);
        section.addProperty("updated", updated);
        section.addProperty("type", type);
        return new SectionNewsItem(section);
    }

    /**
     * The returned count includes entries that parseNewsItemEntry dropped; the callers shown
     * ignore it.
     */
    private int parseNewsItemEntries(JsonReader jsonReader, ArrayList<NewsItem> newsItems, ArrayList<NewsItemSwatch> newsItemSwatches) throws IOException {
        int numEntries = 0;
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            parseNewsItemEntry(jsonReader, newsItems, newsItemSwatches);
            numEntries++;
        }
        jsonReader.endArray();
        return numEntries;
    }

    private void parseNewsItemEntry(JsonReader jsonReader, ArrayList<NewsItem> newsItems, ArrayList<NewsItemSwatch> newsItemSwatches) throws IOException {
        NewsItem newsItem = gson.fromJson(jsonReader, NewsItem.class);

        // Entries with a link-out are dropped when the app settings filter link-outs.
        if (!TextUtils.isEmpty(newsItem.getLinkOut()) && appVals.filterLinkouts()) {
            return;
        }

        //check if the item is a native ad
        ArrayList<NewsItemTag> tags = newsItem.getTags();
        if(tags!=null){
            for(NewsItemTag tag : tags){
                // Any tag whose schema contains "NativeAd" (case-sensitive) drops the whole entry.
                if(tag!=null && tag.schema!=null && tag.schema.contains("NativeAd")){
                    return;
                }
            }
        }

        newsItems.add(newsItem);
        NewsItemSwatch newsItemSwatch = new NewsItemSwatch(newsItem);
        newsItemSwatches.add(newsItemSwatch);
        ImageNewsItem mainArtItem = newsItem.getMainArt();
        if (mainArtItem != null) {
            newsItemSwatch.mainArtId = mainArtItem.getId();
            newsItemSwatch.mainArtUrl = mainArtItem.getUrl();
            // Main art is added as its own item right after its parent, so it takes its own
            // position when storeNewNewsItems counts orderInFeed.
            newsItems.add(mainArtItem);
        }
    }

    public Integer retrieveAndParseNewsItemId(final String originalId) {
        NewsItem item = retrieveAndParseNewsItem(originalId);
        // Null when the fetch or parse yields nothing.
        return (item != null?item.getId():null);
    }

    public NewsItem retrieveAndParseNewsItem(final String originalId) {
        // The URL template from appVals gets four arguments under the new schema (version name,
        // server, asset type, id) and three under the old one (version name, version code, id).
        String itemURL = appVals.getFetchByUrlForId();
        if (appVals.useNewFeedSchema()) {
            String mpsServer;
            if (GlobalVals.useTestAds) {
                mpsServer = "dev";
            }
            else {
                mpsServer = "prod";
            }
            String s;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                s = "android_progressive";
            }
            else {
                s = "android_hls";
            }
            itemURL = String.format(Locale.US, itemURL, GlobalVals.versionName, mpsServer, s, originalId);
        } else {
            itemURL = String.format(Locale.US, itemURL, GlobalVals.versionName, GlobalVals.versionCode, originalId);
        }
        // Uses the string overload, which sends no etag and does not check the status code.
        return processJSONData(itemURL,new JsonDataProcessor<NewsItem>() {
            @Override
            public NewsItem processJson(JsonReader jsonReader) throws IOException {
                ArrayList<NewsItem> newsItems = new ArrayList<>();
                ArrayList<NewsItemSwatch> newsItemSwatches = new ArrayList<>();
                jsonReader.beginObject();
                while(jsonReader.hasNext()){
                    String name = jsonReader.nextName();
                    // Only "entries" is read, and every other key is skipped.
                    if (TextUtils.equals(name, "entries")) {
                        parseNewsItemEntries(jsonReader, newsItems, newsItemSwatches);
                    }
                    else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();

                // Items fetched one by one are linked to the orphan section, not to any feed.
                SectionNewsItem sectiondata = parseOrphanedSectionData();
                ArrayList<Integer> newNewsItemIds = new ArrayList<>();
                storeNewNewsItems(newsItems,sectiondata,newNewsItemIds);

                // The parent item comes before its main art, so index 0 is the requested item. If
                // every entry was filtered out, get(0) throws, and the surrounding catch turns
                // that into a null result.
                NewsItem downloadedItem = newsItems.get(0);
                return downloadedItem;
            }
        });
    }

    private void notifyLoadBegin(){
        // Each broadcast uses the action from appVals and a CHANGE_TYPE number. Send failures are
        // printed and swallowed so that loading continues.
        try{
            Intent intent = new Intent(appVals.getModelDataChangeMessage());
            intent.putExtra("CHANGE_TYPE", 6);
            service.sendBroadcast(intent);
            isExecuting = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void notifyLastLoadComplete(){
        try{
            Intent intent = new Intent(appVals.getModelDataChangeMessage());
            intent.putExtra("CHANGE_TYPE", 1);
            service.sendBroadcast(intent);
            isExecuting = false;
        }catch(Exception e){
            e.printStackTrace();
        }
        // Outside the try, so the model's last-updated date changes even if the broadcast failed.
        model.updateLastUpdatedDate();
    }

    private void notifySectionLoadComplete(String title, int id, String originalId, String group){
        try{
            Intent intent = new Intent(appVals.getModelDataChangeMessage());
            intent.putExtra("CHANGE_TYPE", 4);
            intent.putExtra("SECTION", title);
            intent.putExtra("SECTION_ID", id);
            // retrieveAndParseFeed passes the feed's playlistType into the group parameter, so
            // GROUP carries that value.
            intent.putExtra("GROUP", group);
            service.sendBroadcast(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    	
    	// Feeds whose originalId contains "cover" (checked in lower case with the US locale) also
    	// refresh the widget manager and send an APPWIDGET_UPDATE broadcast through the
    	// application.
    	if(originalId != null && originalId.toLowerCase(Locale.US).contains("cover")){
    		BronzeWidgetManager.getInstance().onUpdate();
    	
    	 	Intent widgetUpdateIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
    	 	widgetUpdateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
    	 	NBCApplication.getInstance().sendBroadcast(widgetUpdateIntent);
    	}

    }

    private void notifyPriorityOneLoadComplete() {
        try{
            Intent intent = new Intent(appVals.getModelDataChangeMessage());
            intent.putExtra("CHANGE_TYPE", 7);
            service.sendBroadcast(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void notifyFirstLoadComplete(String sectionTitle) {
        try{
            Intent intent = new Intent(appVals.getModelDataChangeMessage());
            intent.putExtra("CHANGE_TYPE", 3);
            intent.putExtra("SECTION", sectionTitle);
            service.sendBroadcast(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void notifyNewItems(String sectionTitle){
        try{
            Intent intent = new Intent(appVals.getModelDataChangeMessage());
            intent.putExtra("CHANGE_TYPE", 5);
            intent.putExtra("SECTION", sectionTitle);
            service.sendBroadcast(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The removed ids are the old ids minus the new ones; a null old list yields nothing and a
     * null new list marks all old ids as removed. Each removed id is unlinked, but the item itself
     * is only considered when its collection count is missing or below 2. For example, with old
     * [1,2,3] and new [2], id 1 with count 2 is only unlinked, while id 3 with count 1 is deleted,
     * or orphaned if it is a favourite or among the first 25 history entries.
     */
    private void filterDeletableItems(ArrayList<Integer> newNewsItemIds,
            ArrayList<Integer> oldNewsItemIds,
            ArrayList<Integer> deletableNewsItemIds,
            ArrayList<Integer> deletableCollectionsItemIds,
            ArrayList<Integer> orphanableNewsItemIds)
    {
        if (oldNewsItemIds != null) {
            ArrayList<Integer> temp = new ArrayList<>();
            temp.addAll(oldNewsItemIds);
            if (newNewsItemIds != null) {
                temp.removeAll(newNewsItemIds);
            }
            DatabaseReader databaseReader = new DatabaseReader();
            HashMap<Integer, Integer> collectionChildren = databaseReader.getCollectionsChildrenCounts();
            for (Integer id : temp) {
                deletableCollectionsItemIds.add(id);
                if(collectionChildren.get(id) == null || collectionChildren.get(id) < 2) {
                    int indexInHistory = model.getHistory().indexOf(id);
                    if (!model.getFavourites().containsFavourite(id) && (indexInHistory >= 25 || indexInHistory < 0)) {
                            deletableNewsItemIds.add(id);
                    } else {
                        orphanableNewsItemIds.add(id);
                    }
                }
            }
        }
    }

    /**
     * The transaction is marked successful only after both writes. Exceptions are not caught here,
     * so they reach the caller.
     */
    private void storeSectionData(NewsItem sectiondata) {
        try {
            databaseWriter.beginTransaction();
            databaseWriter.putNewsItem(sectiondata);
            databaseWriter.putProperties(sectiondata, null);
            databaseWriter.getDatabase().setTransactionSuccessful();
        }
        finally {
            databaseWriter.endTransactionIfOpen();
        }
    }

    private void deleteSectionData(int id) {
        try {
            databaseWriter.beginTransaction();
            databaseWriter.deleteNewsItem(id);
            databaseWriter.getDatabase().setTransactionSuccessful();
        }
        catch (Exception e) {
                    e.printStackTrace();
        }
        finally {
            databaseWriter.endTransactionIfOpen();
        }
    }

    /**
     * Static, so every instance and the static processJSONData methods share one writer.
     */
    private static DatabaseWriter databaseWriter = new DatabaseWriter();
    /**
     * All items are handled in one transaction. An item whose stored checksum matches is only
     * re-linked at its new position; a changed or unknown item is fully written. newNewsItemIds
     * gets every id in feed order, including unchanged ones, for filterAndCleanupOldItems.
     */
    private void storeNewNewsItems(ArrayList<NewsItem> newsItems,
                                   NewsItem sectiondata,
                                   ArrayList<Integer> newNewsItemIds) {

       try {
            databaseWriter.beginTransaction();
            int orderInFeed = 0;
            for (NewsItem newsItem : newsItems) {
                Long checksum = newsItemChecksums.get(newsItem.getId());
                if (checksum != null) {
                    if (checksum != newsItem.getChecksum().getValue()) {
                        storeNewNewsItem(newsItem, sectiondata, orderInFeed);
                    }
                    else {
                        // The old link is deleted before the new one is put, so the child row ends
                        // up holding the current orderInFeed.
                        databaseWriter.deleteCollectionsNewsItem(sectiondata.getId(), newsItem.getId());
                        databaseWriter.putCollectionChild(sectiondata.getId(), newsItem.getId(), sectiondata.getType(),orderInFeed);
                    }
                }
                else {
                    storeNewNewsItem(newsItem, sectiondata, orderInFeed);
                }
                newNewsItemIds.add(newsItem.getId());
                orderInFeed++;
                // Lets other threads use the database between items without ending this
                // transaction.
                databaseWriter.yieldIfContended();
            }
            // The new-items broadcast is suppressed for the orphan section, and the flag is
            // cleared once it has been sent.
            if (newItems && !"Orphaned Items".equals(sectiondata.getTitle())) {
                notifyNewItems(sectiondata.getTitle());
                newItems = false;
            }
            databaseWriter.getDatabase().setTransactionSuccessful();
        }
        finally {
            databaseWriter.endTransactionIfOpen();
        }
    }

    private void storeNewNewsItem(NewsItem newsItem, NewsItem sectiondata, int orderInFeed) {
        databaseWriter.putNewsItem(newsItem);
        databaseWriter.putProperties(newsItem, null);
        databaseWriter.putCollectionChild(sectiondata.getId(), newsItem.getId(), sectiondata.getType(),orderInFeed);
        // Marks that at least one item was written since the last new-items broadcast.
        newItems = true;
    }

    private void deleteOldNewsItems(ArrayList<Integer> deletableNewsItemIds) {
        try
        {
            databaseWriter.beginTransaction();
            // A null list still commits an empty transaction. Any exception is printed and leaves
            // the transaction unmarked.
            if (deletableNewsItemIds != null)
            {
                for (int id : deletableNewsItemIds)
                {
                    databaseWriter.deleteNewsItem(id);
                    // The item is also removed from the model's history, so that history holds no
                    // ids whose rows are gone.
                    model.getHistory().removeHistory(id);
                    Log.i("MODEL_LOADER", "delete old news item " + id);
                    databaseWriter.yieldIfContended();
                }
            }
            databaseWriter.getDatabase().setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            databaseWriter.endTransactionIfOpen();
        }
    }


    private void deleteOldCollectionsItems(NewsItem sectionData, ArrayList<Integer> deletableNewsItemIds) {
        try
        {
            databaseWriter.beginTransaction();
            if (deletableNewsItemIds != null)
            {
                for (int id : deletableNewsItemIds)
                {
                    // Removes only the link between this section and the id; the item row stays.
                    databaseWriter.deleteCollectionsNewsItem(sectionData.getId(), id);
                    Log.i("MODEL_LOADER", "delete old collections item " + sectionData.getId() + " " + id);
                    databaseWriter.yieldIfContended();
                }
            }

            databaseWriter.getDatabase().setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            databaseWriter.endTransactionIfOpen();
        }
    }

    private void orphanOldNewsItems(NewsItem sectionData, ArrayList<Integer> orphanableNewsItemIds) {
        try
        {
            databaseWriter.beginTransaction();
            if (orphanableNewsItemIds != null)
            {
                // Each id is moved out of the given section and into the orphan section at order
                // 0.
                SectionNewsItem orphanSection = parseOrphanedSectionData();
                for (int id : orphanableNewsItemIds)
                {
                    databaseWriter.deleteCollectionsNewsItem(sectionData.getId(), id);
                    databaseWriter.putCollectionChild(orphanSection.getId(), id, orphanSection.getType(),0);
                    databaseWriter.yieldIfContended();
                }
            }

            databaseWriter.getDatabase().setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            databaseWriter.endTransactionIfOpen();
        }
    }

    private SectionNewsItem parseOrphanedSectionData() {
        // Built from the same fixed values on every call; the "Orphaned Items" title is what
        // storeNewNewsItems checks for.
        JsonObject section = new JsonObject();
        section.addProperty("id", "Orphaned Items");
        section.addProperty("title", "Orphaned Items");
        section.addProperty("updated", "none");
        section.addProperty("type", NewsItemType.section.name());
        SectionNewsItem sectionData = new SectionNewsItem(section);
        return sectionData;
    }


    /**
     * Only http and https URLs are fetched, with timeouts, gzip and If-None-Match when an etag is
     * known. Only status 200 yields a body, so a 304 or any other status leaves the processor
     * uncalled and returns null. URLs containing "android_asset" are read from the app assets
     * instead.
     */
    public static <T> T processJSONData(FeedMeta feedmeta, JsonDataProcessor<T> jsonDataProcessor) {
        AndroidHttpClient client = null;
        HttpResponse response = null;
        InputStream content = null;
        T result = null;

        try {
            // Make a URI out of our String
            URI uri = URI.create(feedmeta.url);

            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.toLowerCase(Locale.US).startsWith("http")) {
                client = AndroidHttpClient.newInstance(NBCApplication.class.getSimpleName());
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(uri);
                httpGet.setParams(getBasicHttpParams());
                AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet); // for compression

                addHeaders(feedmeta.etag, httpGet);
                response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HTTP_SUCCESS) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        content = AndroidHttpClient.getUngzippedContent(entity);
                    }
                }
            }
            else if (!TextUtils.isEmpty(feedmeta.url) && feedmeta.url.contains("android_asset")) {
                String filePath = feedmeta.url.substring(
                    feedmeta.url.indexOf("android_asset") + "android_asset".length()+1
                );
                content = NBCApplication.getInstance().getAssets().open(filePath);
            }

            if (content != null) {
                JsonReader jsonReader = new JsonReader(new InputStreamReader(content,"UTF-8"));
                result = jsonDataProcessor.processJson(jsonReader);

                // The etag is stored only for network responses and only after processJson
                // returns, so a body that failed to parse does not record the new etag.
                if (response != null) {
                    updateEtag(feedmeta, response);
                    databaseWriter.updateFeedMeta(feedmeta);
                }
                jsonReader.close();
            }
        }
        catch (Exception e) {
            // Any failure, including a bad URI, an I/O error or a parse error, is printed and
            // gives a null result.
            e.printStackTrace();
        }
        finally {
            // The stream and the client are closed whether or not processing succeeded.
            if (content != null) {
                IOUtils.closeQuietly(content);
            }
            if (client != null) {
                client.close();
            }
        }

        return result;
    }

    /**
     * Same flow as processJSONData(FeedMeta, ...), but it adds two headers whose names and values
     * the caller supplies before the etag header.
     */
    public static <T> T processJSONDataWithAuth(FeedMeta feedmeta, JsonDataProcessor<T> jsonDataProcessor, 
    		String id,String idValue,
    		String key,String keyValue) {
        AndroidHttpClient client = null;
        HttpResponse response = null;
        InputStream content = null;
        T result = null;

        try {
            // Make a URI out of our String
            URI uri = URI.create(feedmeta.url);

            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme) && scheme.toLowerCase(Locale.US).startsWith("http")) {
                client = AndroidHttpClient.newInstance(NBCApplication.class.getSimpleName());
                HttpGet httpGet = new HttpGet();

                httpGet.setParams(getBasicHttpParams());
                httpGet.addHeader(id, idValue);
                httpGet.addHeader(key, keyValue);

                httpGet.setURI(uri);

                AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet); // for compression

                addHeaders(feedmeta.etag, httpGet);
                response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HTTP_SUCCESS) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        content = AndroidHttpClient.getUngzippedContent(entity);
                    }
                }
            }
            else if (!TextUtils.isEmpty(feedmeta.url) && feedmeta.url.contains("android_asset")) {
                String filePath = feedmeta.url.substring(
                    feedmeta.url.indexOf("android_asset") + "android_asset".length()+1
                );
                content = NBCApplication.getInstance().getAssets().open(filePath);
            }

            if (content != null) {
                JsonReader jsonReader = new JsonReader(new InputStreamReader(content,"UTF-8"));
                result = jsonDataProcessor.processJson(jsonReader);

                if (response != null) {
                    updateEtag(feedmeta, response);
                    databaseWriter.updateFeedMeta(feedmeta);
                }
                jsonReader.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (content != null) {
                IOUtils.closeQuietly(content);
            }
            if (client != null) {
                client.close();
            }
        }

        return result;
    }

    /**
     * Parses any entity regardless of status code, sends no If-None-Match and stores no etag;
     * every failure is swallowed into a null result.
     */
    public static <T> T processJSONData(String sURL, JsonDataProcessor<T> jsonDataProcessor) {
        AndroidHttpClient client = null;
        InputStream content = null;
        T result = null;
        try {
            // Make a URI out of our String
            URI uri = URI.create(sURL);
            client = AndroidHttpClient.newInstance(NBCApplication.class.getSimpleName());
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(uri);
            httpGet.setParams(getBasicHttpParams());
            AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet); // for compression
            HttpResponse response= client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                content = AndroidHttpClient.getUngzippedContent(entity);
                JsonReader jsonReader = new JsonReader(new InputStreamReader(content,"UTF-8"));
                result = jsonDataProcessor.processJson(jsonReader);

                jsonReader.close();
            }
        }
        catch (Exception e) {
            // failures yield a null result
        }
        finally {
            if (content != null) {
                IOUtils.closeQuietly(content);
            }
            if (client != null) {
                client.close();
            }
        }

        return result;
    }

    /**
     * Builds a fresh parameter set for each request, holding the connection and socket timeouts.
     */
    private static HttpParams getBasicHttpParams() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        return httpParameters;
    }

    private static void updateEtag(FeedMeta feedmeta, HttpResponse response) {
        // Only the first ETag header is kept, and only on the in-memory FeedMeta; the callers
        // persist it with updateFeedMeta.
        if(response.containsHeader(E_TAG)) {
            Header[] etags = response.getHeaders(E_TAG);
            if (etags != null && etags.length > 0) {
                feedmeta.etag = etags[0].getValue();
            }
        }
    }

    private static void addHeaders(String etag, HttpGet httpGet) {
        // No conditional header is sent when the etag is null or empty, so the server returns the
        // full body.
        if (!TextUtils.isEmpty(etag)) {
            httpGet.addHeader(IF_NONE_MATCH, etag);
        }
    }

    /**
     * Fills the shared list from the database only when it is empty, and returns the shared list
     * itself, so callers see and affect the same entries as the loader.
     */
    public static CopyOnWriteArrayList<FeedMeta> getFeedMetas() {
        if(feedsMeta.size()<1){
            DatabaseReader databaseReader = new DatabaseReader();
            Collection<FeedMeta> feedMetas  = databaseReader.getFeedsMeta();
            if(feedMetas!=null){
                feedsMeta.addAll(feedMetas);
            }
        }
        return feedsMeta;
    }

    /**
     * Looks up a feed by originalId, ignoring case. On a miss with shouldFetch set, it downloads
     * the top index through a new loader, which updates the shared list, and then looks again.
     */
    public  static FeedMeta getFeedMeta(String originalId, boolean shouldFetch){
        FeedMeta result = getFeedMetaHelper(originalId);
        if(result == null && shouldFetch){
            ModelLoader modelLoader = new ModelLoader();
            modelLoader.loadAndSaveFeedsMeta();
            result = getFeedMetaHelper(originalId);
        }
        return result;
    }
    private static FeedMeta getFeedMetaHelper(String originalId){
        FeedMeta result = null;
        Collection<FeedMeta> feedMetas = getFeedMetas();
        for (FeedMeta feedMeta : feedMetas) {
            if (feedMeta.originalId.equalsIgnoreCase(originalId)) {
                result = feedMeta;
                break;
            }
        }
        return result;
    }

    /**
     * Compared ignoring case in setFeedType against the "type" value of a feed-list entry.
     */
    private final static String PLAYLIST = "Playlist";
    private final static String SECTION = "Section";

    /**
     * Reports the static flag kept by notifyLoadBegin and notifyLastLoadComplete.
     */
    public static boolean isExecuting() {
        return isExecuting;
    }
}
