package com.brarelia.newsappcommon.model.data;

public class NewsItemTag {
    //positions of the fields in the encoded tags-and-sections string
    public static int POSITION_SECTION = 0; //section
    public static int POSITION_SUBSECTION = 1; //subsection
    public static int POSITION_TAG = 2;//tags
    public static int POSITION_BREAKING = 3; //breaking news
    public static int POSITION_ADCATEGORY = 4;//ad category
    public static int POSITION_LINKOUT = 5;//linkout
    public static int POSITION_LINK = 6;//original url
    /**
     * This is a regex passed to split; it has no special characters as written, so keep it that
     * way.
     */
    public static String TAGS_AND_SECTIONS_DELIMITER = ";:;"; //delimiter between different data sets
    public static String TAGS_DELIMITER = ","; //delimiter between the tags within the tags data set
    public static String TAG_ITEM_DELIMITER = ";"; //delimiter between the 'id', 'schema' and 'label' items in the tags data
    
    public String id;
    public String schema;
    public String label;
    
    public NewsItemTag(String id, String schema, String label){
        this.id = id;
        this.schema = schema;
        this.label = label;
    }

    public NewsItemTag(String strTag){
        // Missing parts stay null, e.g. "a;b" gives a null label.
        String[] tagItems = strTag.split(TAG_ITEM_DELIMITER);
        if (tagItems.length > 0) this.id = tagItems[0];
        if (tagItems.length > 1) this.schema = tagItems[1];
        if (tagItems.length > 2) this.label = tagItems[2];
    }

    public NewsItemTag(){

    }
}
