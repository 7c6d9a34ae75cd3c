package com.cylara.video.datastore;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public final class PlaybackState extends GeneratedMessageLite<PlaybackState, PlaybackState.Builder> implements PlaybackStateOrBuilder {
    private static volatile Parser<PlaybackState> PARSER;
    private static final PlaybackState DEFAULT_INSTANCE = new PlaybackState();
    private MapFieldLite<String, PlaybackMarker> markers_ = MapFieldLite.emptyMapField();

    private PlaybackState() {
    }

    private MapFieldLite<String, PlaybackMarker> internalGetMarkers() {
        return this.markers_;
    }

    private MapFieldLite<String, PlaybackMarker> internalGetMutableMarkers() {
        if (!this.markers_.isMutable()) {
            this.markers_ = this.markers_.mutableCopy();
        }

        return this.markers_;
    }

    public int getMarkersCount() {
        return this.internalGetMarkers().size();
    }

    public Map<String, PlaybackMarker> getMarkersMap() {
        return Collections.unmodifiableMap(this.internalGetMarkers());
    }

    private Map<String, PlaybackMarker> getMutableMarkersMap() {
        return this.internalGetMutableMarkers();
    }

    public static PlaybackState parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return (PlaybackState)parseFrom(DEFAULT_INSTANCE, input);
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new PlaybackState();
            case NEW_BUILDER:
                return new PlaybackState.Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"markers_", PlaybackState.MarkersDefaultEntryHolder.defaultEntry};
                String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u00012";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PlaybackState> parser = PARSER;
                if (parser == null) {
                    synchronized(PlaybackState.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte)1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static PlaybackState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(PlaybackState.class, DEFAULT_INSTANCE);
    }

    private static final class MarkersDefaultEntryHolder {
        static final MapEntryLite<String, PlaybackMarker> defaultEntry;

        static {
            defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, PlaybackMarker.getDefaultInstance());
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<PlaybackState, PlaybackState.Builder> implements PlaybackStateOrBuilder {
        private Builder() {
            super(PlaybackState.DEFAULT_INSTANCE);
        }

        public PlaybackState.Builder putMarkers(String key, PlaybackMarker value) {
            key.getClass();
            value.getClass();
            this.copyOnWrite();
            ((PlaybackState)this.instance).getMutableMarkersMap().put(key, value);
            return this;
        }
    }
}
