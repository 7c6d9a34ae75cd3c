/*
 * Public mutable record of a section's title, numeric id and group title; the constructor maps
 * sectionTitle to sectionName and groupTitle to group.
 */
package com.brarelia.newsappcommon.busevents;

public class SectionUpdateEvent {
    public SectionUpdateEvent(String sectionTitle, int sectionId, String groupTitle) {
        this.sectionName = sectionTitle;
        this.sectionId = sectionId;
        this.group = groupTitle;
    }

    public String sectionName;
    public int sectionId;
    public String group;

}
