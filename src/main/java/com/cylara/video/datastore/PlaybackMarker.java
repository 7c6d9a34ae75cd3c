package com.cylara.video.datastore;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class PlaybackMarker extends GeneratedMessageLite<PlaybackMarker, PlaybackMarker.Builder> implements PlaybackMarkerOrBuilder {
    private static volatile Parser<PlaybackMarker> PARSER;
    private static final PlaybackMarker DEFAULT_INSTANCE = new PlaybackMarker();
    private double time_;
    private long lastUpdated_;

    private PlaybackMarker() {
    }

    public double getTime() {
        return this.time_;
    }

    private void setTime(double value) {
        this.time_ = value;
    }

    private void setLastUpdated(long value) {
        this.lastUpdated_ = value;
    }

    public static PlaybackMarker.Builder newBuilder() {
        return (PlaybackMarker.Builder)DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new PlaybackMarker();
            case NEW_BUILDER:
                return new PlaybackMarker.Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[]{"time_", "lastUpdated_"};
                String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0000\u0002\u0002";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PlaybackMarker> parser = PARSER;
                if (parser == null) {
                    synchronized(PlaybackMarker.class) {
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

    public static PlaybackMarker getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(PlaybackMarker.class, DEFAULT_INSTANCE);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<PlaybackMarker, PlaybackMarker.Builder> implements PlaybackMarkerOrBuilder {
        private Builder() {
            super(PlaybackMarker.DEFAULT_INSTANCE);
        }

        public PlaybackMarker.Builder setTime(double value) {
            this.copyOnWrite();
            ((PlaybackMarker)this.instance).setTime(value);
            return this;
        }

        public PlaybackMarker.Builder setLastUpdated(long value) {
            this.copyOnWrite();
            ((PlaybackMarker)this.instance).setLastUpdated(value);
            return this;
        }
    }
}
