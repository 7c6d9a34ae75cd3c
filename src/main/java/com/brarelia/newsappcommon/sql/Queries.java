/*
 * Holds the SQL text the app runs against its local database, plus one helper that sanitizes
 * search text. Statements with ? placeholders expect callers to bind ids in order, and the
 * news-item type filters are built by concatenating NewsItemType ordinals into the SQL when the
 * class loads. The swatch queries share one column layout, so a single cursor reader can handle
 * their results. SWATCHES_WITH_TITLE_SUBSTRING is a format template rather than a ready statement;
 * its extra clause is meant to be built from sanitizeQueryForDB output.
 */
package com.brarelia.newsappcommon.sql;

import com.brarelia.newsappcommon.model.data.NewsItemType;

public class Queries {

    /**
     * Strips characters other than lowercase letters, digits, quotes, space and underscore,
     * then escapes single quotes for use inside an SQL string literal.
     *
     * @param queryString raw user input
     * @return the sanitized string
     */
    public static String sanitizeQueryForDB(String queryString) {
        // Uppercase letters are removed, not lowercased, so callers should lowercase first. For
        // example " O'Hara news" trims to "O'Hara news", loses O and H to become "'ara news", then
        // quote-doubling gives "''ara news". Double quotes pass through unchanged. A null argument
        // throws NullPointerException from trim.
        return queryString.trim().replaceAll("[^a-z0-9'\" _]", "").replaceAll("'", "''");
    }

    public static final String DELETE_FAVORITES = "delete from favourites";
    public static final String NEWSITEM_FAVORITES = "select * from favourites";
    public static final String NESTED_NEWS_ITEMS = "select * from NestedNewsItems";

    public static final String ALL_COLLECTION_CHILDREN_IDS = "select ChildId from Collections";
    /**
     * The type filter compares the stored Type column with an enum ordinal, so rows only match if
     * Type was written as an ordinal; reordering NewsItemType changes which rows match here and in
     * every query below. DISTINCT drops duplicate ids for a child listed more than once.
     */
    public static final String IMAGEIDS_BY_COLLECTION_ID = "select distinct NewsItemProperties .entityid from Collections, NewsItemProperties where Collections.entityid=? and NewsItemProperties.entityid=Collections.childid and NewsItemProperties.type="
            + NewsItemType.image.ordinal();

    /**
     * Joins the collection's child rows to their properties and returns child ids in feed position
     * order; one ? is the parent collection id.
     */
    public static final String IDS_BY_COLLECTION_ID = "select NewsItemProperties.EntityId from NewsItemProperties, Collections where Collections.ChildId = NewsItemProperties.EntityId and Collections.entityid=? order by Collections.OrderInFeed";
    /**
     * Properties are joined on Collections.EntityId, the parent, so this returns the collections
     * themselves. DISTINCT leaves one row per collection, because a collection has one Collections
     * row per child.
     */
    public static final String COLLECTION_SWATCHES_BY_TYPE = "select distinct Collections.entityid, NewsItemProperties.Type, NewsItemProperties.Title, NewsItemProperties.OriginalId, " +
            "NewsItemProperties.Published, NewsItemProperties.Tags from Collections, NewsItemProperties where " +
            "NewsItemProperties.EntityId = Collections.EntityId and Collections.CollectionType=?";
    public static final String NEWSITEM_CHECKSUMS = "select NewsItemProperties.EntityId,  NewsItemProperties.Checksum from NewsItemProperties";
    /**
     * Both ? parameters take the same collection id. The subquery gathers ids that are children of
     * that collection or children of those children, so two levels below it go. Collections rows
     * are not deleted by this statement.
     */
    public static final String DELETE_ALL_COLLECTION_DATA = "delete from NewsItems where entityId=? OR entityId IN (select c.childId as entityId from collections p, collections c where p.entityId=? and (c.entityId = p.entityId or c.entityId = p.childId))";
    /**
     * The two null columns fill the positions where the feed-based swatch queries return the feed
     * id and collection id. There is no _id column, so each index from EntityId onward is one
     * lower than in ALL_SWATCHES.
     */
    public static final String SWATCH_BY_ID = "select NewsItemProperties.Title, NewsItemProperties.EntityId, NewsItemProperties.Type, NewsItemProperties.OriginalId, NewsItemProperties.Published, " +
            "NewsItemProperties.Tags, null, null, NewsItemProperties.MainArtId, " +
            "NewsItemProperties.MainArtUrl, NewsItemProperties.CoverArtId, NewsItemProperties.CoverArtUrl " +
            "from NewsItemProperties where NewsItemProperties.EntityId = ?";
    public static final String NEWSITEM_BY_ID = "select NewsItems.json, " +
            " NewsItems.Type from NewsItems where NewsItems.EntityId=?";
    /**
     * EntityId is also returned as _id, the column name Android cursor adapters require. Only
     * entries, videos and slideshows are listed, in feed order.
     */
    public static final String SWATCHES_BY_COLLECTION_ID = "select NewsItemProperties.EntityId _id, NewsItemProperties.Title, NewsItemProperties.EntityId, NewsItemProperties.Type, NewsItemProperties.OriginalId, NewsItemProperties.Published, " +
            "NewsItemProperties.Tags, NewsItemProperties.MainArtId, NewsItemProperties.MainArtUrl, NewsItemProperties.CoverArtId, NewsItemProperties.CoverArtUrl " +
            "from NewsItemProperties, Collections where Collections.ChildId = NewsItemProperties.EntityId " +
            " and Collections.entityid=? and (NewsItemProperties.type=" + NewsItemType.entry.ordinal() + " or NewsItemProperties.type=" + NewsItemType.video.ordinal() + " or NewsItemProperties.type=" + NewsItemType.slideshow.ordinal() + ") order by Collections.OrderInFeed";

    public static final String NEWSITEM_VIDEOS_BY_COLLECTION_ID = "select json, Type from NewsItems, Collections where Type=" + NewsItemType.video.ordinal() + " " +
            "and Collections.entityid=? and Collections.ChildId = NewsItems.EntityId";
    /**
     * Newest Updated value first.
     */
    public static final String NEWSITEM_VIDEOS = "select json, Type from NewsItems where Type=" + NewsItemType.video.ordinal() + " " +
            "order by NewsItems.Updated desc";

    public static final String ALL_HISTORY = "select * from history order by history.observedstate desc";
    public static final String GET_NEWSITEMID_BY_ORIGINAL_ID = "select Entityid from NewsItemProperties where OriginalId = ?";

    /**
     * A child can have several parent rows, because the Collections key is (EntityId, ChildId), so
     * this may return more than one id.
     */
    public static final String GET_PARENT_COLLECTION_ID = "select Collections.entityid from Collections where Collections.childId = ?";
    public static final String GET_PARENT_ORIGINAL_COLLECTION_ID = "select NewsItemProperties.OriginalId from Collections, NewsItemProperties where " +
            "Collections.childId = ? and NewsItemProperties.EntityId = Collections.entityid";

    public static final String ALL_FEEDS_META = "select * from FeedsMeta order by priority, feedOrder";
    /**
     * Matches FeedsMeta.id with Collections.EntityId, so a feed's id must equal its collection id
     * for this join to find anything.
     */
    public static final String AD_CATEGORIES_BY_NEWSITEM_ID = "select FeedsMeta.adCategory from FeedsMeta, Collections where FeedsMeta.id = Collections.EntityId and Collections.ChildId = ?";

    /**
     * The WHERE clause uses the collectionId alias from the select list, which SQLite accepts.
     * Grouping gives one row per feed order, collection and position, so an item in two
     * collections appears twice.
     */
    public static final String ALL_SWATCHES = "select NewsItemProperties.Title, NewsItemProperties.EntityId _id, NewsItemProperties.EntityId, " +
            " NewsItemProperties.Type, NewsItemProperties.OriginalId, NewsItemProperties.Published, NewsItemProperties.Tags," +
            " Feedsmeta.id, Collections.EntityId collectionId, NewsItemProperties.MainArtId," +
            " NewsItemProperties.MainArtUrl, NewsItemProperties.CoverArtId, NewsItemProperties.CoverArtUrl from NewsItemProperties, Collections, Feedsmeta " +
            "where Collections.ChildId = NewsItemProperties.EntityId " +
            " and FeedsMeta.id = collectionId" +
            " and (NewsItemProperties.type=" + NewsItemType.entry.ordinal() + " or NewsItemProperties.type=" + NewsItemType.video.ordinal() + " or NewsItemProperties.type=" + NewsItemType.slideshow.ordinal() + ")" +
            " group by FeedsMeta.feedOrder, collectionId, Collections.OrderInFeed";

    /**
     * Grouping by OriginalId collapses an item listed in several collections into one row. SQLite
     * fills the other columns from one row of the group that the query does not choose, so the
     * collectionId returned for a shared item is not fixed.
     */
    public static final String ALL_DISTINCT_SWATCHES = "select NewsItemProperties.Title, NewsItemProperties.EntityId _id, NewsItemProperties.EntityId, " +
            " NewsItemProperties.Type, NewsItemProperties.OriginalId, NewsItemProperties.Published, NewsItemProperties.Tags," +
            " Feedsmeta.id, Collections.EntityId collectionId, NewsItemProperties.MainArtId," +
            " NewsItemProperties.MainArtUrl, NewsItemProperties.CoverArtId, NewsItemProperties.CoverArtUrl from NewsItemProperties, Collections, Feedsmeta " +
            "where Collections.ChildId = NewsItemProperties.EntityId " +
            " and FeedsMeta.id = collectionId" +
            " and (NewsItemProperties.type=" + NewsItemType.entry.ordinal() + " or NewsItemProperties.type=" + NewsItemType.video.ordinal() + " or NewsItemProperties.type=" + NewsItemType.slideshow.ordinal() + ")" +
            " group by NewsItemProperties.OriginalId order by Collections.OrderInFeed";

    /**
     * Same layout as ALL_SWATCHES, narrowed to video items in feeds whose playlistType is exactly
     * 'VIDEO'.
     */
    public static final String SHOW_VIDEO_SWATCHES = "select NewsItemProperties.Title, NewsItemProperties.EntityId _id, NewsItemProperties.EntityId, " +
            " NewsItemProperties.Type, NewsItemProperties.OriginalId, NewsItemProperties.Published, NewsItemProperties.Tags," +
            " Feedsmeta.id, Collections.EntityId collectionId, NewsItemProperties.MainArtId," +
            " NewsItemProperties.MainArtUrl, NewsItemProperties.CoverArtId, NewsItemProperties.CoverArtUrl from NewsItemProperties, Collections, Feedsmeta " +
            "where Collections.ChildId = NewsItemProperties.EntityId " +
            " and FeedsMeta.id = collectionId" +
            " and FeedsMeta.playlistType = 'VIDEO'" +
            " and (NewsItemProperties.type=" + NewsItemType.video.ordinal() + ")" +
            " group by FeedsMeta.feedOrder, collectionId, Collections.OrderInFeed";

    /**
     * The null, null pair keeps this layout equal to ALL_SWATCHES. %1$s is filled by String.format
     * directly after the type condition, so the inserted text must be empty or begin with a
     * connective such as "and".
     */
    public static final String SWATCHES_WITH_TITLE_SUBSTRING = "select distinct NewsItemProperties.Title, NewsItemProperties.EntityId _id, NewsItemProperties.EntityId," +
            " NewsItemProperties.Type, NewsItemProperties.OriginalId, NewsItemProperties.Published, NewsItemProperties.Tags," +
            " null, null, NewsItemProperties.MainArtId," +
            " NewsItemProperties.MainArtUrl, NewsItemProperties.CoverArtId, NewsItemProperties.CoverArtUrl" +
            " from NewsItemProperties " +
            " where (NewsItemProperties.type=" + NewsItemType.entry.ordinal() + " or NewsItemProperties.type=" + NewsItemType.video.ordinal() + " or NewsItemProperties.type=" + NewsItemType.slideshow.ordinal() + ") " +
            " %1$s group by NewsItemProperties.EntityId collate nocase";


    public static final String SECTION_ADCATEGORY_BY_ID = "select adCategory from FeedsMeta where id=?";

    public static final String CATEGORIES_BY_NEWSITEM_ID = "select NewsItemProperties.Title from NewsItemProperties, Collections where NewsItemProperties.EntityId = Collections.EntityId and Collections.ChildId = ?";

    /**
     * Counts rows of type entry only. Video and slideshow rows are not included.
     */
    public static final String STORY_ITEM_COUNT = "select COUNT (NewsItems.type) from NewsItems where NewsItems.type=" + NewsItemType.entry.ordinal();
}
