// Stand-in for the Urban Airship push SDK (not served by Maven Central): sets the channel's attributes on apply().
package com.urbanairship.channel;

import java.util.HashMap;
import java.util.Map;

public class AttributeEditor {
    private final Map<String, Object> attributes;
    private final Map<String, Object> changes = new HashMap<>();

    AttributeEditor(Map<String, Object> attributes) { this.attributes = attributes; }

    public AttributeEditor setAttribute(String key, String value) { changes.put(key, value); return this; }

    public AttributeEditor setAttribute(String key, int value) { changes.put(key, value); return this; }

    public void apply() { attributes.putAll(changes); }
}
