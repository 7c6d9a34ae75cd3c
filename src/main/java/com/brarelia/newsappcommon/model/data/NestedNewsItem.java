/*
 * Links an id to a child id and url; the fields start as zero or null.
 */
package com.brarelia.newsappcommon.model.data;

public class NestedNewsItem {

    public int id;
    public int childId;
    public String childUrl;
}
