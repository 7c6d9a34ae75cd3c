// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.push;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushManager {
    private Set<String> tags = new HashSet<>();
    private boolean userNotificationsEnabled, quietTimeEnabled;

    public TagEditor editTags() { return new TagEditor(this); }

    public Set<String> getTags() { return Collections.unmodifiableSet(tags); }

    public void setTags(Set<String> tags) { this.tags = new HashSet<>(tags); }

    public boolean isUserNotificationsEnabled() { return userNotificationsEnabled; }

    public void setUserNotificationsEnabled(boolean enabled) { userNotificationsEnabled = enabled; }

    public boolean isQuietTimeEnabled() { return quietTimeEnabled; }

    public void setQuietTimeEnabled(boolean enabled) { quietTimeEnabled = enabled; }
}
