/*
 * Supplies a singleton Platform whose three methods all throw UnsupportedOperationException. Code
 * that asks it for a log writer, settings store or HTTP engine fails at once instead of getting
 * null.
 */
package com.dalvolia.bedrock.v4;

import co.touchlab.kermit.LogWriter;

import com.russhwolf.settings.Settings;

import io.ktor.client.engine.HttpClientEngine;

public final class NoPlatform implements Platform
{
    public static final NoPlatform INSTANCE;

    public LogWriter getLogWriter() {
        throw new UnsupportedOperationException("No platform available");
    }

    public Settings createSettings() {
        throw new UnsupportedOperationException("No platform available");
    }

    public HttpClientEngine getEngine() {
        throw new UnsupportedOperationException("No platform available");
    }

    /**
     * The private constructor leaves INSTANCE as the only object.
     */
    private NoPlatform() {
    }

    static {
        INSTANCE = new NoPlatform();
    }
}
