/*
 * Defines the SQLite schema as string constants, one nested class per table, each giving the table
 * name, its column names and its CREATE and DROP statements. The ALTER statements add columns that
 * the CREATE statements already include, so they are for upgrading databases built from an older
 * schema; running them on a fresh database fails with a duplicate column. Every class implements
 * BaseColumns, but no table declares an _id column; queries alias EntityId as _id instead.
 */
package com.brarelia.newsappcommon.sql;

import android.provider.BaseColumns;

public class Tables {

    /**
     * Records the items the user has looked at, keyed by entity id; ObservedState is the value
     * ALL_HISTORY sorts on, largest first.
     */
    public static class HistoryTable implements BaseColumns {
        public static final String TABLE_NAME = "History";

        public static final String ID = "EntityId";
        public static final String ORGINAL_ID = "OriginalId";

        public static final String OBSERVEDSTATE = "ObservedState";


        /**
         * Uses IF NOT EXISTS, unlike most tables here, so running it against an existing table
         * does nothing and keeps its rows.
         */
        public static final String CREATE_QUERY = ""
                + "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY NOT NULL, "
                + OBSERVEDSTATE + " INTEGER NOT NULL, "
                + ORGINAL_ID + " TEXT"
                + ");";
        /**
         * Removes the History table and every row in it.
         */
        public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    }


    /**
     * One row per favourited item, keyed by entity id; DELETE_FAVORITES empties it all at once.
     */
    public static class FavouritesTable implements BaseColumns {
        public static final String TABLE_NAME = "Favourites";

        public static final String ID = "EntityId";
        public static final String ORGINAL_ID = "OriginalId";


        public static final String CREATE_QUERY = ""
                + "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY NOT NULL, "
                + ORGINAL_ID + " TEXT"
                + ");";
        public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    }


    /**
     * Stores each item's full JSON with its type ordinal and update time; NewsItemProperties rows
     * hang off these rows by the same EntityId.
     */
    public static class NewsItemTable implements BaseColumns {
        public static final String TABLE_NAME = "NewsItems";

        public static final String ID = "EntityId";
        public static final String TYPE = "Type";
        public static final String JSON = "json";
        public static final String UPDATED = "Updated";

        /**
         * There is no IF NOT EXISTS here, so this statement fails if the table is already present;
         * drop the table first when rebuilding.
         */
        public static final String CREATE_QUERY = ""
                + "CREATE TABLE " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY NOT NULL, "
                + TYPE + " INTEGER NOT NULL, "
                + UPDATED + " INTEGER NOT NULL, "
                + JSON + " TEXT"
                + ");";
        public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    }

    /**
     * Holds the searchable and displayable fields of each item, so swatch queries need not parse
     * the JSON. Each row has the same EntityId as its NewsItems row.
     */
    public static class NewsItemPropertiesTable implements BaseColumns {
        public static final String TABLE_NAME = "NewsItemProperties";
        /**
         * Not a column of this table: it names the collectionId alias that the ALL_SWATCHES family
         * of queries returns.
         */
        public static final String COLLECTION_ID = "collectionId";   // collection the item belongs to

        public static final String ID = "EntityId";
        public static final String TITLE = "Title";
        public static final String ORGINAL_ID = "OriginalId";
        public static final String TYPE = "Type";
        public static final String PUBLISHED = "Published";
        public static final String TAGS = "Tags";
        public static final String CHECKSUM = "Checksum";

        public static final String MAINART_ID = "MainArtId";
        public static final String MAINART_URL = "MainArtUrl";
        public static final String COVERART_ID = "CoverArtId";
        public static final String COVERART_URL = "CoverArtUrl";

        /**
         * The foreign key makes deleting a NewsItems row remove its properties row, but SQLite
         * enforces this only while foreign key support is switched on for the connection.
         */
        public static final String CREATE_QUERY = ""
                + "CREATE TABLE " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY NOT NULL, "
                + ORGINAL_ID + " TEXT, "
                + TYPE + " INTEGER NOT NULL, "
                + TITLE + " TEXT, "
                + TAGS + " TEXT, "
                + PUBLISHED + " INTEGER, "
                + CHECKSUM + " INTEGER, "
                + MAINART_ID + " INTEGER,  "
                + MAINART_URL + " TEXT,  "
                + COVERART_ID + " INTEGER,  "
                + COVERART_URL + " TEXT,  "
                + "FOREIGN KEY (" + ID + ")"
                + " REFERENCES " + NewsItemTable.TABLE_NAME + " (" + NewsItemTable.ID + ")"
                + " ON DELETE CASCADE);";
        public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

        /**
         * The DEFAULT 0 gives rows that existed before the upgrade a checksum of 0 instead of
         * null.
         */
        public static final String ADD_CHECKSUM_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CHECKSUM + " INTEGER DEFAULT 0";
        public static final String ADD_MAINART_ID_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MAINART_ID + " INTEGER DEFAULT 0";
        public static final String ADD_MAINART_URL_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MAINART_URL + " TEXT";

        public static final String ADD_COVERART_ID_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COVERART_ID + " INTEGER DEFAULT 0";
        public static final String ADD_COVERART_URL_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COVERART_URL + " TEXT";

    }

    /**
     * @deprecated by CollectionsTable.
     * <p/>
     * This table holds only one level of nesting.
     */
    @Deprecated
    public static class NestedNewsItemsTable implements BaseColumns {
        /**
         * Each row links a parent to one child, with that child's URL and a label.
         */
        public static final String TABLE_NAME = "NestedNewsItems";

        public static final String ID = "EntityId";
        public static final String TYPE = "Type";
        public static final String CHILD_ID = "ChildId";
        public static final String CHILD_URL = "ChildUrl";
        public static final String UPDATED = "Updated";
        public static final String LABEL = "Label";

        /**
         * The key includes Label, so the same parent and child pair may be stored once for each
         * distinct label.
         */
        public static final String CREATE_QUERY = ""
                + "CREATE TABLE " + TABLE_NAME + " ("
                + ID + " INTEGER NOT NULL, "
                + TYPE + " INTEGER NOT NULL, "
                + CHILD_ID + " INTEGER NOT NULL, "
                + CHILD_URL + " TEXT, "
                + LABEL + " TEXT, "
                + UPDATED + " INTEGER NOT NULL, "
                + "PRIMARY KEY (" + ID + ", " + CHILD_ID + ", " + LABEL + "));";
        public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    }

    /**
     * Parent-to-child links between entities, each carrying the child's position within the
     * parent's feed.
     */
    public static class CollectionsTable implements BaseColumns {
        public static final String TABLE_NAME = "Collections";

        /**
         * The parent id. Feed-based queries join it to FeedsMeta.Id, so a feed's collection uses
         * the feed's id.
         */
        public static final String ID = "EntityId"; // parent
        /**
         * Matched by COLLECTION_SWATCHES_BY_TYPE to select collections of one kind.
         */
        public static final String TYPE = "CollectionType";
        public static final String CHILD_ID = "ChildId";
        public static final String UPDATED = "Updated";
        public static final String ORDER_IN_FEED = "OrderInFeed";

        /**
         * The composite key lets a child appear at most once in a given parent but under any
         * number of parents.
         */
        public static final String CREATE_QUERY = ""
                + "CREATE TABLE " + TABLE_NAME + " ("
                + ID + " INTEGER NOT NULL, "
                + TYPE + " INTEGER NOT NULL, "
                + CHILD_ID + " INTEGER NOT NULL, "
                + ORDER_IN_FEED + " INTEGER NOT NULL, "
                + UPDATED + " INTEGER NOT NULL, "
                + "PRIMARY KEY (" + ID + ", " + CHILD_ID + ")"
                + ");";
        public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
    }

    /**
     * One row per feed configuration; ALL_FEEDS_META reads the rows sorted by Priority and then
     * feedOrder.
     */
    public static class FeedsMetaTable implements BaseColumns {
        public static final String TABLE_NAME = "FeedsMeta";

        public static final String ID = "Id";
        public static final String NAME = "Name";
        public static final String COVER_TITLE = "coverTitle";
        public static final String URL = "Url";
        public static final String TYPE = "Type";
        public static final String ETAG = "Etag";
        public static final String AD_CATEGORY = "adCategory";
        public static final String FEED_ORDER = "feedOrder";
        /**
         * SHOW_VIDEO_SWATCHES keeps only feeds whose value here is exactly 'VIDEO'.
         */
        public static final String PLAYLIST_TYPE = "playlistType";
        public static final String ORGINAL_ID = "OriginalId";
        public static final String GROUP = "FeedGroup";
        public static final String PRIORITY = "Priority";
        public static final String AD_UNIT_ID = "AdUnitId";
        public static final String UPDATED = "Updated";

        public static final String CREATE_QUERY = ""
                + "CREATE TABLE " + TABLE_NAME + " ("
                + ID + " INTEGER PRIMARY KEY NOT NULL, "
                + NAME + " TEXT, "
                + COVER_TITLE + " TEXT, "
                + URL + " TEXT, "
                + TYPE + " INTEGER, "
                + ETAG + " TEXT, "
                + AD_CATEGORY + " TEXT, "
                + FEED_ORDER + " INTEGER, "
                + PLAYLIST_TYPE + " TEXT, "
                + ORGINAL_ID + " TEXT, "
                + GROUP + " TEXT, "
                + PRIORITY + " INTEGER, "
                + AD_UNIT_ID + " TEXT, "
                + UPDATED + " INTEGER"
                + ");";
        public static final String DROP_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

        /**
         * Rows that existed before the upgrade get priority 0, which places them first in the
         * ascending ALL_FEEDS_META order.
         */
        public static final String ADD_PRIORITY_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PRIORITY + " INTEGER DEFAULT 0";
        public static final String ADD_AD_UNIT_ID_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + AD_UNIT_ID + " TEXT DEFAULT 0";
    }

}
