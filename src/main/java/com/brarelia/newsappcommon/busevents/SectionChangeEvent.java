/*
 * Mutable holder for a new section swatch and two offsets; doNotTrack stays false unless a sender
 * sets it.
 */
package com.brarelia.newsappcommon.busevents;

import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

public class SectionChangeEvent {

    public NewsItemSwatch newSection;
    public int offset;
    public int offsetPixels;
    public boolean doNotTrack = false;
}
