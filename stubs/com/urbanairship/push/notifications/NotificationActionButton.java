// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.push.notifications;

/**
 * Holds only the id, label, icon and foreground flag, while the SDK's button also carries a
 * description, extras and remote inputs.
 */
public class NotificationActionButton {
    private final String id;
    private final int label, icon;
    private final boolean performsInForeground;

    private NotificationActionButton(Builder b) {
        id = b.id;
        label = b.label;
        icon = b.icon;
        performsInForeground = b.performsInForeground;
    }

    public String getId() { return id; }

    public int getLabel() { return label; }

    public int getIcon() { return icon; }

    public boolean isForegroundAction() { return performsInForeground; }

    public static class Builder {
        private final String id;
        private int label, icon;
        private boolean performsInForeground;

        public Builder(String buttonId) { id = buttonId; }

        public Builder setLabel(int labelId) { label = labelId; return this; }

        public Builder setIcon(int iconId) { icon = iconId; return this; }

        public Builder setPerformsInForeground(boolean inForeground) { performsInForeground = inForeground; return this; }

        public NotificationActionButton build() { return new NotificationActionButton(this); }
    }
}
