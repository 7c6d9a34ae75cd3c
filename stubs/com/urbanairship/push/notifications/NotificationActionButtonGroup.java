// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.push.notifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationActionButtonGroup {
    private final List<NotificationActionButton> buttons;

    private NotificationActionButtonGroup(List<NotificationActionButton> buttons) { this.buttons = buttons; }

    public List<NotificationActionButton> getNotificationActionButtons() { return Collections.unmodifiableList(buttons); }

    public static class Builder {
        private final List<NotificationActionButton> buttons = new ArrayList<>();

        public Builder addNotificationActionButton(NotificationActionButton button) { buttons.add(button); return this; }

        public NotificationActionButtonGroup build() { return new NotificationActionButtonGroup(new ArrayList<>(buttons)); }
    }
}
