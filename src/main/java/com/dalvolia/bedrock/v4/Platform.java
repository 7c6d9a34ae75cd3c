/*
 * Declares what a host platform must supply: a settings store, an HTTP client engine and a log
 * writer.
 */
package com.dalvolia.bedrock.v4;

import co.touchlab.kermit.LogWriter;

import com.russhwolf.settings.Settings;

import io.ktor.client.engine.HttpClientEngine;

public interface Platform
{
    Settings createSettings();

    HttpClientEngine getEngine();

    LogWriter getLogWriter();
}
