/*
 * Wraps one parsed feed JSON object and reads article fields from it on demand. Main art, cover
 * art and the media list are built once and cached in fields, while tags are parsed again on each
 * getTags call. getSectionName works out a section name and an ad category from the tags and the
 * ad tables, and caches both. getTagsAndSectionsString packs section, subsection, tags, breaking
 * flag, ad category, link-out and URL into one delimited string; getLinkOut and NewsItemSwatch
 * split that string again. The tag schemas read depend on the app's useNewFeedSchema flag, and the
 * put* methods add properties to the same JSON that toJson and getChecksum expose.
 */
package com.brarelia.newsappcommon.model.data;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adsupport.AdController;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.helpers.GsonHelper;
import com.brarelia.newsappcommon.utils.AdSiteZoneMap;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class NewsItem {

    /**
     * The source object that every getter reads; toJson hands out this same reference, so
     * properties added by the put* methods or by a caller are seen by all later reads and by
     * getChecksum.
     */
    protected JsonObject fullJson;

    private ImageNewsItem mainArt;
    private ImageNewsItem coverArt;
    /**
     * Stays null until getMediaList finds a "mediaList" array; it also stays null when that array
     * is absent.
     */
    public ArrayList<MediaNewsItem> mediaList;

    protected int id;
    private String originalId;
    /**
     * Caches filled by getSectionName; a non-null adCategory is what stops that method from
     * recomputing (unless test ads are on).
     */
    protected String sectionName = null;
    protected String adCategory = null;

    /**
     * Built once by getTagsAndSectionsString and never rebuilt, so JSON changes made afterwards do
     * not show up in it.
     */
    private String tagsAndSections = null;



    /**
     * Both ids are fixed here: the numeric id comes from the string "id" through
     * DataHelpers.toNewsItemId.
     */
    public NewsItem(JsonObject item) {
        fullJson = item;
        originalId = GsonHelper.optString(item, "id");
        id = DataHelpers.toNewsItemId(originalId);
    }

    /**
     * Only a JSON object under "mainArt" is used; when there is none, the field stays null and the
     * lookup runs again on every call.
     */
    public ImageNewsItem getMainArt() {
        if (mainArt == null) {
            JsonElement jsonElement = fullJson.get("mainArt");
            if (jsonElement != null && jsonElement.isJsonObject()) {
                mainArt = new ImageNewsItem(jsonElement.getAsJsonObject());
            }
        }
        return mainArt;
    }

    /**
     * The cover art is cached only when "coverArt" exists, so without it each call falls back to
     * getMainArt and leaves coverArt null.
     */
    public ImageNewsItem getCoverArt() {
        if (coverArt == null) {
            JsonElement jsonElement = fullJson.get("coverArt");
            if (jsonElement != null && jsonElement.isJsonObject()) {
                coverArt = new ImageNewsItem(jsonElement.getAsJsonObject());
            }
        }
        return coverArt != null ? coverArt : getMainArt();
    }

    /**
     * Builds the list once, with one typed item for each element whose "type" matches video,
     * image, recipe or slideshow; other known types such as entry fall through the switch and are
     * dropped.
     */
    public ArrayList<MediaNewsItem> getMediaList() {
        if (mediaList == null) {
            JsonArray jsonArray = fullJson.getAsJsonArray("mediaList");
            if (jsonArray != null) {
                mediaList = new ArrayList<MediaNewsItem>();
                for (int i = 0; i < jsonArray.size(); ++i) {
                    JsonObject item = jsonArray.get(i).getAsJsonObject();
                    if (item != null) {
                        String sType = GsonHelper.optString(item, "type").toLowerCase(Locale.US);
                        try {
                            // The type is lowercased first, so "Video" becomes "video" and
                            // matches; a name outside the enum, such as "audio", makes valueOf
                            // throw, and the catch skips that element.
                            switch (NewsItemType.valueOf(sType)) {
                                case video:
                                    mediaList.add(new VideoNewsItem(item));
                                    break;
                                case image:
                                    mediaList.add(new ImageNewsItem(item));
                                    break;
                                case recipe:
                                    mediaList.add(new RecipeNewsItem(item));
                                    break;
                                case slideshow:
                                    mediaList.add(new SlideShowNewsItem(item));
                                    break;
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
        return mediaList;
    }

    public int getId() {
        return id;
    }

    public String getOriginalId() { return originalId; }

    /**
     * Falls back in this order: the "url" field, then the label of an OriginalUrl tag, then "url"
     * of the first entry in "links", and finally originalId.
     */
    public String getUrl() {
        String value = GsonHelper.optString(fullJson, "url");
        if (value == null) {
            ArrayList<NewsItemTag> tags = getTags();
            for (NewsItemTag tag : tags) {
                if (tag.schema != null && tag.schema.equalsIgnoreCase("OriginalUrl")) {
                    return tag.label;
                }
            }
            JsonArray jsonArray = fullJson.getAsJsonArray("links");
            if (jsonArray != null && jsonArray.size() > 0) {
                JsonElement jsonElement = jsonArray.get(0);
                value = GsonHelper.optString(jsonElement.getAsJsonObject(), "url");
            }
            if (value == null) {
                value = originalId;
            }
        }
        return value;
    }

    public String getSection() {
        String value;
        // Under the new schema, the label of a PrimarySection tag overrides the "section" field;
        // with several such tags the last one wins.
        if (NBCApplication.getInstance().getAppVals().useNewFeedSchema()) {
            value = GsonHelper.optString(fullJson, "section");
            ArrayList<NewsItemTag> tags = getTags();
            for (NewsItemTag tag : tags) {
                // As in getUrl, a tag with no schema is skipped here.
                if ("PrimarySection".equalsIgnoreCase(tag.schema)) {
                    value = tag.label;
                }
            }
        }
        else
            value = GsonHelper.optString(fullJson, "section");
        return value;
    }

    public String getSectionId() {
        String value;
        // Same choice as getSection, but a PrimarySection tag gives its id instead of its label.
        if (NBCApplication.getInstance().getAppVals().useNewFeedSchema()) {
            value = GsonHelper.optString(fullJson, "section");
            ArrayList<NewsItemTag> tags = getTags();
            for (NewsItemTag tag : tags) {
                if ("PrimarySection".equalsIgnoreCase(tag.schema)) {
                    value = tag.id;
                }
            }
        }
        else
            value = GsonHelper.optString(fullJson, "section");
        return value;
    }

    public String getSubSection() {
        String value;
        // Under the new schema, the label of the last PrimaryTopic tag overrides the "subSection"
        // field.
        if (NBCApplication.getInstance().getAppVals().useNewFeedSchema()) {
            value = GsonHelper.optString(fullJson, "subSection");
            ArrayList<NewsItemTag> tags = getTags();
            for (NewsItemTag tag : tags) {
                if ("PrimaryTopic".equalsIgnoreCase(tag.schema)) {
                    value = tag.label;
                }
            }
        }
        else
            value = GsonHelper.optString(fullJson, "subSection");
        return value;
    }

    public long getPublished() {
        String s = GsonHelper.optString(fullJson, "published");
        return DataHelpers.toDate(s);
    }

    public String getCopyright() {
        return GsonHelper.optString(fullJson, "copyright");
    }

    public String getTitle() {
        return GsonHelper.optString(fullJson, "title");
    }

    public String getSummary() {
        return GsonHelper.optString(fullJson, "summary");
    }

    public String toJsonString() {
        return fullJson.toString();
    }

    public JsonObject toJson() {
        return fullJson;
    }

    public String getContent() {
        return GsonHelper.optString(fullJson, "content");
    }

    public String getByline() { return GsonHelper.optString(fullJson, "byline"); }

    public String getBrand() {
        return GsonHelper.optString(fullJson, "brand");
    }

    public String getAdsEnabled() {
        return GsonHelper.optString(fullJson, "ads_enabled");
    }

    public String getBreakingNews() {
        return GsonHelper.optString(fullJson, "breaking_news");
    }

    public String getMPSCall() {
        // Returns the element's JSON text rather than its string value, so a JSON string comes
        // back with its quotes and an object comes back as serialized JSON.
        JsonElement e = fullJson.get("mpscall");
        return (e != null) ? e.toString() : null;
    }


    public NewsItemArticleType getArticleType() {
        NewsItemArticleType articleType = NewsItemArticleType.unknown;
        String sArticleType = GsonHelper.optString(fullJson, "articleType");
        // valueOf matches case-sensitively here, unlike getType, so "post" gives unknown while
        // "Post" gives Post.
        if (!TextUtils.isEmpty(sArticleType)) {
            try {
                articleType = NewsItemArticleType.valueOf(sArticleType);
            } catch (IllegalArgumentException ignore) {}
        }
        return articleType;
    }

    public NewsItemType getType() {
        NewsItemType type = NewsItemType.unknown;
        String sType = GsonHelper.optString(fullJson, "type");
        if (!TextUtils.isEmpty(sType)) {
            try {
                // The name is lowercased and hyphens become underscores, so "Chute-Gallery" maps
                // to chute_gallery; any name not in the enum leaves unknown.
                type = NewsItemType.valueOf(sType.toLowerCase(Locale.US).replace('-', '_'));
            }
            catch (IllegalArgumentException ignore) {}
        }
        return type;
    }


    public ArrayList<NewsItemTag> getTags() {
        // A fresh list is built on every call, with one tag per array element, so callers that
        // loop over tags pay for a parse each time.
        ArrayList<NewsItemTag> tags = new ArrayList<NewsItemTag>();
        JsonArray tagsArray = fullJson.getAsJsonArray("tags");
        if (tagsArray != null) {
            for (int i = 0; i < tagsArray.size(); ++i) {
                JsonObject tagObject = tagsArray.get(i).getAsJsonObject();
                tags.add(new NewsItemTag(GsonHelper.optString(tagObject, "id"),
                        GsonHelper.optString(tagObject, "schema"),
                        GsonHelper.optString(tagObject, "label")));
            }
        }
        return tags;
    }

    public String getTagsAndSectionsString() {
        // Fills seven slots at the NewsItemTag POSITION_* indexes and joins them with ";:;". A
        // null slot is written as the text "null", which the decoders turn back into null.
        if (this.tagsAndSections == null) {
            boolean linkOutUrl = false;
            ArrayList<NewsItemTag> newsItemTags = this.getTags();
            String[] strToEncode = new String[7];
            // Calling getSectionName here also fills the sectionName and adCategory caches as a
            // side effect.
            String section = this.getSectionName(false);
            String adCategory = this.getSectionName(true);
            if (section != null) {
                // Drops everything up to and including the first underscore and turns hyphens into
                // spaces, so "news_local-news" becomes "local news"; with no underscore indexOf
                // gives -1, and +1 keeps the whole string.
                section = section.substring(section.indexOf("_") + 1).replaceAll("-", " ");
            }

            strToEncode[NewsItemTag.POSITION_SECTION] = section;
            strToEncode[NewsItemTag.POSITION_SUBSECTION] = this.getSubSection();
            strToEncode[NewsItemTag.POSITION_TAG] = "";

            for (NewsItemTag tag : newsItemTags) {
                // Each tag is appended as id;schema;label followed by a comma, so the slot ends
                // with a trailing comma, and a null part appears as "null" through string
                // concatenation.
                strToEncode[NewsItemTag.POSITION_TAG] = strToEncode[NewsItemTag.POSITION_TAG] +
                        tag.id + NewsItemTag.TAG_ITEM_DELIMITER + tag.schema + NewsItemTag.TAG_ITEM_DELIMITER + tag.label + NewsItemTag.TAGS_DELIMITER;
                // An item counts as a link-out when some tag id contains "external" and its schema
                // contains "entrytype", both checked case-insensitively.
                if (tag.id != null && tag.id.toLowerCase(Locale.US).contains("external") && tag.schema != null && tag.schema.toLowerCase(Locale.US).contains("entrytype")) {
                    linkOutUrl = true;
                }
            }

            strToEncode[NewsItemTag.POSITION_BREAKING] = this.getBreakingNews();
            strToEncode[NewsItemTag.POSITION_ADCATEGORY] = adCategory;

            if (linkOutUrl) {
                String content = this.getContent();
                if (content != null && content.contains("data-url=")) {
                    // Cuts the content at the first "data-url=" and takes the text between the
                    // next two double quotes, so data-url="a/b" yields a/b.
                    content = content.substring(content.indexOf("data-url="));

                    ApplicationConfiguration Appconfig = new ApplicationConfiguration();
                    String excludeLinkDomain = Appconfig.getAppPrefs().getString("excludeAsExternalLinkDomain", null);
                    // If the configured excluded domain appears anywhere after "data-url=", the
                    // link-out slot stays null.
                    if (excludeLinkDomain == null || !content.contains(excludeLinkDomain)) {
                        int firstQuote = content.indexOf("\"");
                        int secondQuote = content.indexOf("\"", firstQuote + 1);
                        if (firstQuote >= 0 && secondQuote >= 0) {
                            strToEncode[NewsItemTag.POSITION_LINKOUT] = (String) content.subSequence(firstQuote + 1, secondQuote);
                        }
                    }

                }
            }

            strToEncode[NewsItemTag.POSITION_LINK] = this.getUrl();

            // For example, section "local news" with no subsection begins "local news;:;null;:;"
            // and then the tags slot.
            this.tagsAndSections = strToEncode[0] == null ? "null" : strToEncode[0];
            for (int i = 1; i < strToEncode.length; ++i) {
                this.tagsAndSections = this.tagsAndSections + NewsItemTag.TAGS_AND_SECTIONS_DELIMITER + (strToEncode[i] == null ? "null" : strToEncode[i]);
            }
        }
        return this.tagsAndSections;
    }

    /**
     * Builds the encoded string if needed, then reads slot 5; the text "null" is mapped back to
     * null.
     */
    public String getLinkOut() {
        if (this.tagsAndSections == null) {
            this.getTagsAndSectionsString();
        }
        String linkOut = null;
        if (this.tagsAndSections != null) {
            try {
                String[] decodedStr = this.tagsAndSections.split(NewsItemTag.TAGS_AND_SECTIONS_DELIMITER);
                if (decodedStr.length > NewsItemTag.POSITION_LINKOUT)
                    linkOut = decodedStr[NewsItemTag.POSITION_LINKOUT];

                if (linkOut != null) {
                    if (linkOut.equalsIgnoreCase("null")) {
                        linkOut = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return linkOut;
    }

    public int getMainArtId() {
        ImageNewsItem mainArt = getMainArt();
        // 0 stands for no main art.
        return mainArt == null ? 0 : mainArt.getId();
    }

    public int getCoverArtId() {
        ImageNewsItem coverArt = getCoverArt();
        // getCoverArt already falls back to main art, so this branch runs only when neither
        // exists, which gives 0.
        return coverArt == null ? this.getMainArtId() : coverArt.getId();
    }

    public String getTemplatePath() {
        // Picks the large-layout or phone template path from GlobalVals.isXLargeLayout.
        return GlobalVals.isXLargeLayout ? NBCApplication.getInstance().getString(R.string.template_asset_path) :
                                           NBCApplication.getInstance().getString(R.string.template_asset_path_phone);
    }

    public NewsItemTag getStoryLineTag() {
        // Returns the first tag whose schema is "Storyline" in any case, or null.
        ArrayList<NewsItemTag> tags = getTags();
        for (NewsItemTag tag : tags) {
            if (tag.schema != null && tag.schema.equalsIgnoreCase("Storyline")) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Recomputes when adCategory is unset, or on every call when test ads are on. sectionName is
     * not cleared before a recompute, so a value from an earlier pass is kept.
     */
    public String getSectionName(boolean getAdCategory) {
        if (adCategory == null || GlobalVals.useTestAds) {

            ArrayList<NewsItemTag> tags = getTags();
            AdSiteZoneMap site_zones = AdController.getInstance().locationsToSiteZonesMap;

            //If we're using new feed schema, parse tags
            //otherwise parse out subsection and section fields
            if (NBCApplication.getInstance().getAppVals().useNewFeedSchema()) {

                String tagSetTag = null;
                String primarySection = null;
                String primaryTopic = null;

                for (NewsItemTag tag : tags) {
                    if ("Storyline".equalsIgnoreCase(tag.schema)) {
                        tagSetTag = tag.id;
                    }
                    if ("PrimarySection".equalsIgnoreCase(tag.schema)) {
                        primarySection = tag.id;
                    }
                    if ("PrimaryTopic".equalsIgnoreCase(tag.schema)) {
                        primaryTopic = tag.id;
                    }
                }

                // Under the new schema, both results are chosen by priority: Storyline id, then
                // PrimarySection_PrimaryTopic, then PrimarySection, then the manifest lookup of
                // the raw section. An ad category is taken only if its name plus "_Adhesion" is a
                // site-zone key. For example, with storyline "elections", section "news" and topic
                // "local", sectionName is "elections", and adCategory is the first of elections,
                // news_local or news that has a zone.
                if (tagSetTag != null) {
                    sectionName = tagSetTag;
                    if (site_zones.containsKey(tagSetTag + "_Adhesion")) {
                        adCategory = tagSetTag;
                    }
                }

                if (primarySection != null && primaryTopic != null) {
                    if (sectionName == null) {
                        sectionName = primarySection + "_" + primaryTopic;
                    }
                    if (adCategory == null && site_zones.containsKey(primarySection + "_" + primaryTopic + "_Adhesion")) {
                        adCategory = primarySection + "_" + primaryTopic;
                    }
                }

                if (primarySection != null) {
                    if (sectionName == null) {
                        sectionName = primarySection;
                    }
                    if (adCategory == null && site_zones.containsKey(primarySection + "_Adhesion")) {
                        adCategory = primarySection;
                    }
                }

                HashMap<String, String> adLookupTable = AdController.getAdTable("adManifestLookup");

                String rawSection = GsonHelper.optString(fullJson, "section");
                if (sectionName == null) {
                    sectionName = adLookupTable.get(rawSection);
                }
                if (adCategory == null) {
                    // If the raw section has no entry in the table, the key tried is
                    // "null_Adhesion".
                    if (site_zones.containsKey(adLookupTable.get(rawSection) + "_Adhesion")) {
                        adCategory = adLookupTable.get(rawSection);
                    }
                }

                // ads_enabled "false" in any case forces "noad" and overrides any match; otherwise
                // an unmatched category becomes "catchall".
                if (this.getAdsEnabled() != null && this.getAdsEnabled().equalsIgnoreCase("false")) {
                    adCategory = "noad";
                }
                else if (adCategory == null) {
                    adCategory = "catchall";
                }

                if (sectionName == null) {
                    sectionName = "top stories";
                }
            }

            else {

                // Under the old schema, the last TagSetTag label is mapped through adLookup, then
                // the subsection, then the section, then "Default". The section name is the same
                // value as the category, and both stay null if even "Default" is missing, so the
                // next call runs the lookup again.
                HashMap<String, String> adLookupTable = AdController.getAdTable("adLookup");

                for (NewsItemTag tag : tags) {
                    if ("TagSetTag".equalsIgnoreCase(tag.schema)) {
                        adCategory = adLookupTable.get(tag.label);
                    }
                }

                if (adCategory == null) {
                    adCategory = adLookupTable.get(getSubSection());
                }

                if (adCategory == null) {
                    adCategory = adLookupTable.get(getSection());
                }

                if (adCategory == null) {
                    adCategory = adLookupTable.get("Default");
                }

                sectionName = adCategory;
            }
        }
        return (getAdCategory) ? adCategory : sectionName;
    }

    /**
     * Writes the ad category into the shared JSON only when the key is absent, which changes
     * toJson output and the checksum.
     */
    public void putAdCategory() {
        if (fullJson.get("adCategory") == null) {
            fullJson.addProperty("adCategory", this.getSectionName(true));
        }
    }
    public void putIsStoryline() {
        // Adds isStoryline=true only when the key is absent, so an existing value, including
        // false, is left unchanged.
        if (fullJson.get("isStoryline") == null) {
            fullJson.addProperty("isStoryline", true);
        }
    }


    /**
     * CRC32 over the JSON text encoded in the platform default charset; it changes whenever
     * properties are added to fullJson.
     */
    public Checksum getChecksum() {
        String jsonString = fullJson.toString();
        byte[] bytes = jsonString.getBytes();
        CRC32 checksum = new CRC32();
        checksum.update(bytes, 0, bytes.length);
        return checksum;
    }
}
