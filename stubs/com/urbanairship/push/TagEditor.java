// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class TagEditor {
    private final PushManager pushManager;
    private final Set<String> add = new HashSet<>(), remove = new HashSet<>();

    TagEditor(PushManager pushManager) { this.pushManager = pushManager; }

    public TagEditor addTag(String tag) { add.add(tag); remove.remove(tag); return this; }

    public TagEditor removeTag(String tag) { remove.add(tag); add.remove(tag); return this; }

    public void apply() {
        Set<String> tags = new HashSet<>(pushManager.getTags());
        tags.addAll(add);
        tags.removeAll(remove);
        pushManager.setTags(tags);
    }
}
