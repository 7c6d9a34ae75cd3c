/*
 * Read-only view of a playback state shared by the message and its builder.
 */
package com.cylara.video.datastore;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PlaybackStateOrBuilder extends MessageLiteOrBuilder {
}
