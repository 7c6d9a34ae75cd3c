// Stand-in for the Urban Airship push SDK (not served by Maven Central): edits the channel's tags on apply().
package com.urbanairship.channel;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {
    private final Set<String> tags;
    private final Set<String> add = new HashSet<>(), remove = new HashSet<>();

    TagEditor(Set<String> tags) { this.tags = tags; }

    public TagEditor addTag(String tag) { add.add(tag); remove.remove(tag); return this; }

    public TagEditor addTags(Set<String> tags) { for (String tag : tags) addTag(tag); return this; }

    public TagEditor removeTag(String tag) { remove.add(tag); add.remove(tag); return this; }

    public TagEditor removeTags(Set<String> tags) { for (String tag : tags) removeTag(tag); return this; }

    public void apply() {
        tags.addAll(add);
        tags.removeAll(remove);
    }
}
