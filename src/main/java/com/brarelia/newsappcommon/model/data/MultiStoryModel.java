/*
 * Keeps the data in two structures: a list that preserves insertion order and a map from swatch to
 * position, which relies on the swatch's equals and hashCode.
 */
package com.brarelia.newsappcommon.model.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps a list of story swatches together with the position of each one.
 */
public class MultiStoryModel {

    private final ArrayList<NewsItemSwatch> stories = new ArrayList<>();
    private final HashMap<NewsItemSwatch, Integer> storyToPositionMap = new HashMap<NewsItemSwatch, Integer>();


    /**
     * Adding the same swatch twice lists it twice but keeps only the later position.
     */
    public void addSwatch(NewsItemSwatch s, Integer position) {
        stories.add(s);
        storyToPositionMap.put(s, position);

    }

    public List<NewsItemSwatch> getStories() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(stories);
    }

    public Integer getPositionForStory(NewsItemSwatch story) {
        // Returns null for a swatch that was never added.
        return storyToPositionMap.get(story);
    }

    public void clearSwatches() {
        stories.clear();
        storyToPositionMap.clear();
    }

}
