/*
 * Read-only view of a playback marker shared by the message and its builder.
 */
package com.cylara.video.datastore;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PlaybackMarkerOrBuilder extends MessageLiteOrBuilder {
}
