/*
 * Fills the sections list for one group. getData merges cached section and playlist swatches and
 * keeps each one whose FeedMeta, matched by id, has a playlistType equal to the adapter's group,
 * ignoring case. setIcon gives each row the cover art of the first story in its section that has
 * any. The model, sections, group and storyLineMax members come from SectionsAdapter.
 */
package com.renravel.msnbc.adapters;

import android.text.TextUtils;

import com.brarelia.newsappcommon.adapters.SectionsAdapter;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.views.SectionItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NBCSectionsAdapter extends SectionsAdapter {

    public NBCSectionsAdapter(int resource, String group) {
        super(resource, group);
    }

    @Override
    protected void setIcon(SectionItemView sectionItemView) {
        // Looks up the section's stories in the model cache by section id.
        List<NewsItemSwatch> sectionSwatches = model.getNewsItemSwatchesByCollectionCached(sectionItemView.getSectionSwatch().id);
        String coverArtUrl = null;

        if (sectionSwatches != null) {
            for (NewsItemSwatch sectionSwatch : sectionSwatches) {
                coverArtUrl = sectionSwatch.coverArtUrl;
                // Stops at the first non-empty coverArtUrl. If no story has one, the last story's
                // value, which may be null or empty, is passed on.
                if (!TextUtils.isEmpty(coverArtUrl)) {
                    break;
                }
            }
            // setIcon is not called at all when the section's stories are not cached.
            sectionItemView.setIcon(coverArtUrl);
        }

    }

    @Override
    protected void getData() {
        CopyOnWriteArrayList<NewsItemSwatch> temp = model.getSwatchesByTypeCached(NewsItemType.section);
        if (temp != null) {
            CopyOnWriteArrayList<NewsItemSwatch> playlists = model.getSwatchesByTypeCached(NewsItemType.playlist);
            if (playlists != null) {
                // Playlists are appended after sections, so sections come first in the result.
                temp.addAll(playlists);
            }
            // sections is replaced only when section swatches are cached; it stays empty if no
            // feed metas exist.
            sections = new ArrayList<>();
            ArrayList<Integer> visitedIds = new ArrayList<>();

            Collection<FeedMeta> feedMetas = ModelLoader.getFeedMetas();
            if (feedMetas != null) {
                int storyLineCount = 0;
                for (NewsItemSwatch category : temp) {
                    // visitedIds keeps each id once, so a swatch that appears as both a section
                    // and a playlist is added once.
                    if (category != null && !visitedIds.contains(category.id)) {
                        for (FeedMeta feedMeta : feedMetas) {
                            if (feedMeta != null && category.id == feedMeta.id) {
                                if (feedMeta.playlistType != null && feedMeta.playlistType.equalsIgnoreCase(group)) {
                                    // Only the TOP STORYLINES group is capped: with storyLineMax
                                    // 3, the first three matches are kept and the fourth is not.
                                    // When the cap is reached, continue only moves to the next
                                    // FeedMeta, so the current one adds nothing.
                                    if (feedMeta.playlistType.compareToIgnoreCase("TOP STORYLINES") == 0) {
                                        if (storyLineCount >= storyLineMax) {
                                            continue;
                                        }else {
                                            storyLineCount++;
                                        }
                                    }

                                    visitedIds.add(category.id);
                                    sections.add(category);
                                    // Ends the FeedMeta scan once the category has been added.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
