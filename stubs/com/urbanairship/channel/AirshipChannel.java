// Stand-in for the Urban Airship push SDK (not served by Maven Central): the device's channel, its tags and attributes.
package com.urbanairship.channel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirshipChannel {
    private final Set<String> tags = new HashSet<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<AirshipChannelListener> listeners = new CopyOnWriteArrayList<>();
    private String id;

    /** Null until the channel is registered with the push service. */
    public String getId() { return id; }

    public Set<String> getTags() { return Collections.unmodifiableSet(tags); }

    public Map<String, Object> getAttributes() { return Collections.unmodifiableMap(attributes); }

    public TagEditor editTags() { return new TagEditor(tags); }

    public AttributeEditor editAttributes() { return new AttributeEditor(attributes); }

    public void addChannelListener(AirshipChannelListener listener) { listeners.add(listener); }
}
