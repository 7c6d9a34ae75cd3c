/*
 * A small summary of a NewsItem, copied in the constructor: ids, title, type, art ids and URLs,
 * publish time and the encoded tags-and-sections string. The remaining getters decode that string
 * lazily by splitting it on the NewsItemTag delimiters, and cache each result in a private field.
 * isCallout instead compares ids with the Model callouts cache. A null NewsItem leaves all fields
 * at their defaults, with type unknown and tags null, so the decoders return their fallbacks.
 */
package com.brarelia.newsappcommon.model.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.brarelia.newsappcommon.adsupport.AdController;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.Model;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsItemSwatch {
    public int id;
    public int collectionId;

    public String originalId;
    public String title;
    public String group;

    public NewsItemType type;

    public int mainArtId;
    public String mainArtUrl;
    public int coverArtId;
    public String coverArtUrl;
    public Bundle bundle;

    public Long published;
    /**
     * Encoded string from NewsItem.getTagsAndSectionsString; when it is null, each decoder returns
     * its default.
     */
    public String tags;
    /**
     * These boxed caches use null to mean not yet computed.
     */
    private Boolean isCallout = null;
    private String sectionName = null;
    private String storyLine = null;
    private Boolean isBreakingNews = null;
    private String linkOut = null;
    private String originalUrl = null;

    public void setCoverArtId(int coverArtId) {
        // 0 means no cover art and falls back to mainArtId, so mainArtId must be set first.
        this.coverArtId = coverArtId != 0 ? coverArtId : this.mainArtId;
    }

    public void setCoverArtUrl(String coverArtUrl) {
        // A null or empty URL falls back to mainArtUrl, which therefore needs to be set first.
        this.coverArtUrl = TextUtils.isEmpty(coverArtUrl) ? this.mainArtUrl : coverArtUrl;
    }
    public boolean isBreakingNews() {
        // Decodes slot 3 only while the flag is unset. parseBoolean is true only for "true" in any
        // case, so the "null" placeholder gives false.
        if (isBreakingNews == null && tags != null) {
            isBreakingNews = false;
            String[] decodedStr = tags.split(NewsItemTag.TAGS_AND_SECTIONS_DELIMITER);
            if(decodedStr.length > NewsItemTag.POSITION_BREAKING) {
                isBreakingNews = Boolean.parseBoolean(decodedStr[NewsItemTag.POSITION_BREAKING]);
            }
        }
        return (isBreakingNews!=null)?isBreakingNews:false;
    }

    public boolean isCallout(){
        // Computed once by matching ids against the callouts cache; if the cache is null at the
        // first call, false is stored and never checked again.
        if(isCallout == null){
            isCallout = false;
            CopyOnWriteArrayList<NewsItemSwatch> callouts = Model.getCalloutsCache();
            if(callouts != null){
                for(NewsItemSwatch n : callouts){
                    if(n.id == this.id) {
                        isCallout = true;
                        break;
                    }
                }
            }
        }
        return (isCallout!=null)?isCallout:false;

    }

    public String getStoryLine(){
        // Splits slot 2 on commas, then each tag on ";", and returns the label of the first
        // Storyline tag, so "12;Storyline;Elections," gives "Elections". A failure, such as too
        // few slots, is printed and returns null, and the decode is tried again on the next call.
        if(storyLine == null && tags != null){
            try{
                String[] decodedStr = tags.split(NewsItemTag.TAGS_AND_SECTIONS_DELIMITER);

                String S = decodedStr[NewsItemTag.POSITION_TAG];
                String[] tagsSplit = S.split(NewsItemTag.TAGS_DELIMITER);
                for(String tagStr : tagsSplit) {
                    NewsItemTag t = new NewsItemTag(tagStr);
                    if(t.schema != null && t.schema.equalsIgnoreCase("Storyline")){
                        storyLine = t.label;
                        break;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return storyLine;
    }

    public String getSectionName(){
        // Slot 0 is used as it stands under the new schema; under the old one, the ad lookup of
        // slot 0, or failing that of slot 1, replaces it when found. Slot 0 can be the text
        // "null".
        if(sectionName == null && tags != null){
            String s = tags;
            String[] decodedStr = s.split(NewsItemTag.TAGS_AND_SECTIONS_DELIMITER);
            String sectionName1 = decodedStr[NewsItemTag.POSITION_SECTION];
            //Only the old feed schema maps the section through the ad lookup table
            if(!NBCApplication.getInstance().getAppVals().useNewFeedSchema()) {
                String sectionName2 = null;
                if(decodedStr.length > 1) {
                    sectionName2 = decodedStr[NewsItemTag.POSITION_SUBSECTION];
                }

                HashMap<String, String> adLookupTable = AdController.getAdTable("adLookup");
                if (adLookupTable.get(sectionName1) != null) {
                    sectionName1 = adLookupTable.get(sectionName1);
                } else if (adLookupTable.get(sectionName2) != null) {
                    sectionName1 = adLookupTable.get(sectionName2);
                }
            }
            sectionName = sectionName1;
        }
        return sectionName;
    }

    public String getLinkOut(){
        // The placeholder "null" in slot 5 becomes null; that leaves the cache unset, so the
        // string is split again on each call.
        if(linkOut == null && tags != null){
            try{
                String s = tags;
                String[] decodedStr = s.split(NewsItemTag.TAGS_AND_SECTIONS_DELIMITER);
                if(decodedStr.length > NewsItemTag.POSITION_LINKOUT)
                    linkOut = decodedStr[NewsItemTag.POSITION_LINKOUT];

                if(linkOut != null){
                    if(linkOut.equalsIgnoreCase("null")){
                        linkOut = null;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return linkOut;
    }

    public String getUrl(){
        // Reads slot 6, or falls back to originalId when the string has fewer than seven slots or
        // tags is null.
        if(originalUrl == null && tags != null){
            String s = tags;
            String[] decodedStr = s.split(NewsItemTag.TAGS_AND_SECTIONS_DELIMITER);
            if(decodedStr.length > NewsItemTag.POSITION_LINK)
                originalUrl = decodedStr[NewsItemTag.POSITION_LINK];
        }
        if(originalUrl == null){
            originalUrl = originalId;
        }
        return originalUrl;
    }

    public NewsItemSwatch(NewsItem newsItem) {
        // Copies values once, so later changes to the NewsItem do not reach the swatch.
        type = NewsItemType.unknown; //set this in case of a null newsItem;
        if (newsItem != null) {
            this.id = newsItem.getId();
            this.title = newsItem.getTitle();

            this.type = newsItem.getType();

            this.originalId = newsItem.getOriginalId();

            this.mainArtId = newsItem.getMainArtId();
            // Copied directly rather than through setCoverArtId; NewsItem.getCoverArtId applies
            // its own fallback to main art.
            this.coverArtId = newsItem.getCoverArtId();

            this.published = newsItem.getPublished();

            this.tags = newsItem.getTagsAndSectionsString();

            // parseBoolean makes a missing or non-"true" breaking_news value false, which also
            // marks the flag as decoded.
            this.isBreakingNews = Boolean.parseBoolean(newsItem.getBreakingNews());

            ImageNewsItem mainArt =  newsItem.getMainArt();
            this.mainArtUrl = mainArt == null ? null : mainArt.getUrl();

            ImageNewsItem coverArt = newsItem.getCoverArt();
            this.coverArtUrl = coverArt == null ? null : coverArt.getUrl();
        }
    }
}
