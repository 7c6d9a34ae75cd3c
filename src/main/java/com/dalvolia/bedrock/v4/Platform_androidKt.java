package com.dalvolia.bedrock.v4;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public abstract class Platform_androidKt
{
    private static final CoroutineDispatcher bedrockDispatcher;

    /**
     * Returns a new AndroidPlatform on every call, with no caching here.
     */
    public static final Platform getPlatform() {
        return new AndroidPlatform();
    }

    /**
     * Shared dispatcher for client work, fixed to Dispatchers.IO when the class loads.
     */
    public static final CoroutineDispatcher getBedrockDispatcher() {
        return bedrockDispatcher;
    }

    static {
        bedrockDispatcher = Dispatchers.getIO();
    }
}
