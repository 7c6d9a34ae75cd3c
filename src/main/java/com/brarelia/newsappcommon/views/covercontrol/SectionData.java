/*
 * Carries one tile's data from CoverDataAdapter.getItem to getView: the section id and titles, the
 * story swatch, which is null for padding cells, and its list index.
 */
package com.brarelia.newsappcommon.views.covercontrol;

import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

public class SectionData
{
   public int    sectionId;
   public String sectionTitle;
   public String coverTitle;
   public NewsItem newsItem;
   public NewsItemSwatch newsItemSwatch;
   public int    posInSection;
}
