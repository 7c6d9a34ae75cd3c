/*
 * Gathers the string keys shared by the news model, such as the JSON field names that
 * ImageNewsItem reads, along with small static converters. Two converters map a notification tag
 * to and from a settings key by adding or stripping a prefix read from the app's string resources.
 * The others turn raw feed strings into values: a number wrapped in parentheses into a long, text
 * into an Android Uri, and an id string into an integer hash. Those three return -1 or null when
 * given null input.
 */
package com.brarelia.newsappcommon.model.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brarelia.newsappcommon.R;

import java.util.Locale;

public class DataHelpers {

    /**
     * Each constant is used as a lookup key, and lookups by such keys match the exact string, so
     * editing a value points readers at a different entry.
     */
    public static final String MODEL_LAST_UPDATED = "modelLastUpdated";
    public static final String NEWSITEMS_DB_VERSION = "newsItemsDBVersionPref";

    /**
     * ID_COLUMN uses the underscore-prefixed name that Android cursor adapters require for the row
     * id column.
     */
    public static final String ID_COLUMN = "_id";
    /**
     * The values here mix styles such as camelCase, leading capitals and underscores. They must be
     * kept exactly as written, because case and spelling are part of each key.
     */
    public static final String AD_ADHESION_TABLET_X_PORTRAIT = "adAdhesionTabletXPortrait";
    public static final String AD_ADHESION_TABLET_X_LANDSCAPE = "adAdhesionTabletXLandscape";
    public static final String AD_ADHESION_TABLET_Y = "adAdhesionTabletY";
    public static final String AD_INTERVAL = "adInterval";
    public static final String AD_CATEGORY = "adCategory";
    public static final String AD_LOOKUP = "adLookup";
    public static final String AD_MANIFEST_LOOKUP = "adManifestLookup";
    public static final String AD_INFO = "adInfo";
    public static final String SECTION_INLINE_NAME = "sectionInline";
    public static final String AD_SLIDESHOW_PHONE_B = "adSlideshowPhoneB";
    public static final String AD_SLIDESHOW_PHONE_A = "adSlideshowPhoneA";
    public static final String AD_SLIDESHOW_TABLET_B = "adSlideshowTabletB";
    public static final String AD_SLIDESHOW_TABLET_A = "adSlideshowTabletA";
    public static final String GRAPHICWARNING = "graphicWarning";
    public static final String FEED_UPDATE_INTERVAL = "feedUpdateInterval";
    public static final String LOCAL_ASSETS_VERSION = "localAssetsVersion";
    public static final String LATEST_VERSION = "latestVersion";
    public static final String UPGRADE_MESSAGE = "upgradeMessage";
    /**
     * These four, and the key and secret constants further down, hold only the names under which
     * such values are found, not the values themselves.
     */
    public static final String URBAN_AIRSHIP_DEVELOPMENT_KEY = "kUrbanAirshipKeyDev";
    public static final String URBAN_AIRSHIP_PRODUCTION_KEY = "kUrbanAirshipKey";
    public static final String URBAN_AIRSHIP_DEVELOPMENT_SECRET = "kUrbanAirshipSecretDev";
    public static final String URBAN_AIRSHIP_PRODUCTION_SECRET = "kUrbanAirshipSecret";
    public static final String GOOGLE_PLAY_APP = "googlePlayApp";
    public static final String STORYLINE_MENU_COUNT = "numStorylinesInMenu";
    public static final String HAS_TRANSFERRED_MAINART_DATA = "transferredMainArtData";
    /**
     * The value contains a space, so it cannot be shortened or turned into camelCase without
     * becoming a different key.
     */
    public static final String URBAN_AIRSHIP_GCM_SENDER_ID = "kUrbanAirshipGCM sender id";
    public static final String ADS_ENABLED = "ads_enabled";
    public static final String PRIORITY = "priority";
    public static final String GROUP = "group";
    public static final String MPS_CALL = "mpscall";
    public static final String NOTIFICATION_TAGS = "notificationTags";
    public static final String PHONE_LOCATIONS_NAME = "phoneLocations";
    public static final String KINDLE_APP = "kindleApp";
    public static final String TABLET_STORY_PEEK_DELAY = "tabletStoryPeekDelayTime";
    public static final String FORCE_SECTION_LABELS_TO_UPPER = "forceSectionLabelsToUpper";
    /**
     * This is a suffix with a leading dot rather than a whole key, and the dot is part of the
     * value.
     */
    public static final String INTERNAL_SEARCH_SUFFIX = ".int";
    public static final String BITLY_LOGIN = "kBitlyLogin";
    public static final String BITLY_API_URL = "kBitlyAPIUrl";
    public static final String BITLY_API_KEY = "kBitlyAPIKey";
    public static final String TWITTER_KEY = "kTwitterConsumerKey";
    public static final String TWITTER_SECRET = "kTwitterConsumerSecret";
    public static final String OMNITURE_ID_PROD = "omnitureSuiteProduction";
    public static final String OMNITURE_ID_DEV = "omnitureSuiteDevelopment";
    public static final String VIDEO_DURATION = "videoDuration";
    public static final String VIDEO_PREROLL_ENABLED = "prerollEnabled";
    public static final String FREEWHEEL_SERVER_URL = "freewheelServerUrl";
    public static final String FREEWHEEL_NETWORK_ID = "freewheelNetworkId";
    public static final String FREEWHEEL_VIDEO_ASSET_ID = "freewheelVideoAssetNetworkID";
    public static final String FREEWHEEL_SITE_SECTION_ID = "freewheelSiteSectionNetworkID";
    public static final String FREEWHEEL_ASSET_FALLBACK_ID = "freewheelAssetFallbackID";
    public static final String FREEWHEEL_SITE_FALLBACK_ID = "freewheelSiteSectionFallbackID";
    public static final String FREEWHEEL_PLAYER_PROFILE = "freewheelPlayerProfile";
    public static final String EMBARGO_UNTIL_UTC = "embargoUntilUtc";
    public static final String EXPIRE_AT_UTC = "expireAtUtc";
    public static final String FEEDCONFIG_GATEWAY_PATH = "gatewayPath";
    public static final String SLIDE_INTERVAL = "slideInterval";
    public static final String SLIDE_AD_INTERVAL = "adIntervalSlideshow";
    public static final String SLIDE_AD_START = "adIntervalSlideshowStartCount";
    public static final String EXCLUDE_EXTERNAL_LINK = "excludeAsExternalLinkDomain";

    // Freewheel keys from JSON
    public static final String FREEWHEEL_TARGET_KEY = "freewheelTarget";
    /**
     * The asset name key is plain fileName, without the prefix that the other two keys in this
     * group share.
     */
    public static final String FREEWHEEL_SECTION_KEY = "freewheelSection";
    public static final String FREEWHEEL_ASSET_NAME_KEY = "fileName";


    /**
     * These are field names for news content. Most are lower camelCase, but type-like names such
     * as Slideshow, Video, Storyline and Image are capitalised, and MULTIMEDIA and TOP STORYLINES
     * are upper case, so a match depends on case.
     */
    public static final String TAG = "tag";
    public static final String TAGS = "tags";
    public static final String TITLE = "title";
    public static final String QUERY = "query";
    public static final String TYPE = "type";
    public static final String PUBLISHED = "published";
    public static final String UPDATED = "updated";
    public static final String CONTENTSOURCE = "contentSrc";
    public static final String INGREDIENT_SECTION = "ingredientSection";
    public static final String RECIPE_INTRO = "recipeIntro";
    public static final String CAPTIONS = "captions";
    public static final String MEDIALIST = "mediaList";
    public static final String SLIDESHOWS = "Slideshow";
    public static final String BYLINE = "byline";
    public static final String SCHEMA = "schema";
    public static final String MULTIMEDIA = "MULTIMEDIA";
    public static final String SECTION = "section";
    public static final String SOURCE = "source";
    public static final String SERVING_SIZE = "servingSize";
    public static final String TIPS = "tips";
    public static final String PLAYLIST_TYPE = "playlistType";
    public static final String MAINART = "mainArt";
    public static final String ALTTEXT = "altText";
    public static final String VIDEO = "Video";
    public static final String CAPTION = "caption";
    public static final String SRT = "srt";
    public static final String DESCRIPTION = "description";
    /**
     * The value includes the trailing equals sign, so any text it is matched against must contain
     * that sign too.
     */
    public static final String DATA_URL = "data-url=";
    public static final String URL = "url";
    public static final String DOCUMENT_SOURCE = "documentSource";
    public static final String FILEPATH = "filePath";
    public static final String REFERENCES = "references";
    public static final String STORYLINE = "Storyline";
    public static final String ENTRY = "Entry";
    public static final String ENTRIES = "entries";
    public static final String IMAGE = "Image";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String BAKING_DIRECTIONS = "bakingDirections";
    public static final String PRIMARY_SECTION = "PrimarySection";
    public static final String COPYRIGHT = "copyright";
    public static final String RELATEDCONTENT = "relatedContent";
    public static final String BRAND = "brand";
    public static final String LABEL = "label";
    public static final String PRIMARY_TOPIC = "PrimaryTopic";
    public static final String TOP_STORYLINES = "TOP STORYLINES";
    public static final String KEYWORDS = "keywords";
    public static final String SERVING_DIRECTIONS = "servingDirections";
    public static final String LINKS = "links";
    public static final String NAME = "name";
    public static final String IMAGE_HINT = "imageHint";
    public static final String SUBSECTION = "subSection";
    public static final String ORIGINAL_URL = "OriginalUrl";
    public static final String LAST_PUBLISHED_AT_UTC = "lastPublishedAtUtc";
    public static final String LAST_MODIFIED_AT_UTC = "lastModifiedAtUtc";
    public static final String SOURCE_NAME = "sourceName";
    public static final String COVERART = "coverArt";
    public static final String COVER_TITLE = "coverTitle";
    /**
     * This value uses an underscore, unlike the camelCase keys around it.
     */
    public static final String BREAKING_NEWS = "breaking_news";
    public static final String CAPTION_LINKS = "captionLinks";
    public static final String CONTENT = "content";
    public static final String RECIPE = "Recipe";
    public static final String NATIVE_AD = "NativeAd";
    public static final String NATIVE_WIDTH = "nativeWidth";
    public static final String NATIVE_HEIGHT = "nativeHeight";

    /**
     * SECTIONS is upper case while SECTION above is lower case, so they are two distinct keys.
     */
    public static final String SECTIONS = "SECTIONS";
    public static final String SUMMARY = "summary";
    public static final String ARTICLE_TYPE = "articleType";
    public static final String ID = "id";
    public static final String TAG_SET_TAG = "TagSetTag";

    //method to take the tag and convert it to the tag preference
    public static String tagToTagPreference(final Context context, final String tag) {
        // Builds the key by putting the notification prefix from string resources in front of the
        // tag. For a prefix P and the tag news, the result is Pnews. A null tag yields Pnull
        // through string concatenation.
        return context.getResources().getString(R.string.pref_key_notifications) + tag;
    }

    //method to take the tag preference and convert it to just the tag
    public static String tagPreferenceToTag(final Context context, final String tagPreference) {
        // Reverses tagToTagPreference by deleting the prefix. String.replace deletes every
        // occurrence of the prefix anywhere in the string, and a string without it comes back
        // unchanged. A null argument throws NullPointerException.
        return tagPreference.replace(context.getResources().getString(R.string.pref_key_notifications), "");
    }

    /**
     * Reads the number between the first opening parenthesis and the first plus sign and returns
     * it as a long.
     */
    public static long toDate(String published) {
        // The result stays -1 for null or empty text, when either marker is missing, and when the
        // number cannot be parsed.
        long date = -1;
        if (!TextUtils.isEmpty(published)) {
            // For example, in (12345+0000) start is 0 and end is 6. Start then becomes 1, and
            // substring(1, 6) gives 12345.
            int start = published.indexOf("(");
            int end = published.indexOf("+");
            if (start != -1 && end != -1) {
                start += 1;
                try {
                    // Spaces or other non-digits between the markers, or a number too large for a
                    // long, make parseLong fail, and the empty catch leaves date at -1.
                    date = Long.parseLong(published.substring(start, end));
                } catch (NumberFormatException e) {
                }
            }
        }
        return date;
    }

    /**
     * Returns null for null or empty text. Any other string goes to Uri.parse, which builds a Uri
     * without checking its format.
     */
    public static Uri toUrl(String urlStr) {
        Uri uri = null;
        if (!TextUtils.isEmpty(urlStr)) {
            uri = Uri.parse(urlStr);
        }
        return uri;
    }

    /**
     * Turns an id string into an Integer key. Null maps to null, while an empty string maps to the
     * hash of the empty string, which is 0.
     */
    public static Integer toNewsItemId(String id) {
        Integer id_h = null;
        if (id != null) {
            // Deletes a fixed URL prefix wherever it appears, then lowercases with Locale.US so
            // the result is the same under any device locale. Ids that differ only in letter case,
            // or only by that prefix, give the same hash.
            id_h = (id.replace("http://www.newsapp.example/id/", "")).toLowerCase(Locale.US).hashCode();
        }
        return id_h;
    }
}
