// Stand-in for the Urban Airship push SDK (not served by Maven Central): a push's message, channel and notification id.
package com.urbanairship.push.notifications;

import com.urbanairship.push.PushMessage;

public class NotificationArguments {
    private final PushMessage message;
    private final String channelId;
    private final int notificationId;
    private static int nextId = 1000;

    private NotificationArguments(Builder builder) {
        message = builder.message;
        channelId = builder.channelId;
        notificationId = builder.notificationId;
    }

    public static Builder newBuilder(PushMessage message) { return new Builder(message); }

    public PushMessage getMessage() { return message; }

    public String getNotificationChannelId() { return channelId; }

    public int getNotificationId() { return notificationId; }

    public static class Builder {
        private final PushMessage message;
        private String channelId = "com.urbanairship.default";
        // the SDK's next id where the app sets none
        private int notificationId = nextId++;

        private Builder(PushMessage message) { this.message = message; }

        public Builder setNotificationChannelId(String channelId) { this.channelId = channelId; return this; }

        public Builder setNotificationId(String tag, int id) { notificationId = id; return this; }

        public NotificationArguments build() { return new NotificationArguments(this); }
    }
}
