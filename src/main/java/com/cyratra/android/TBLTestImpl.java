/*
 * Supplies the test variant of the implementation. Constructing it only logs. Its three overrides
 * forward to the TBLImpl methods with the same arguments, so behaviour matches the base class
 * while the methods stay declared here. getImplementationId reports -1, set apart from the swapper
 * variant's 1.
 */
package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.diag.gueh.exception.TBLExceptionHandler;
import com.cyratra.android.utils.TBLLogger;

import java.util.Map;

/**
 * Test implementation of the base class, exposing the base behaviour of its testing functions.
 */
class TBLTestImpl extends TBLImpl implements ITBLImpl {
    private final static String TAG = TBLTestImpl.class.getSimpleName();

    TBLTestImpl() {
        TBLLogger.d(TAG, "TaboolaTestImpl constructed.");
    }

    /**
     * Global SDK init, delegated to the base implementation.
     *
     *  @param context - Publishers Application Context
     */
    @Override
    public void internalGlobalInit(Context context) {
        // Forwards the context unchanged, so whatever the base initialisation does happens here
        // too.
        super.internalGlobalInit(context);
    }

    /**
     * Registers the publisher's exception handler through the base implementation.
     *
     * @param exceptionHandler - Publisher Taboola Exception Handler Implementation
     */
    @Override
    public void registerTaboolaExceptionHandler(TBLExceptionHandler exceptionHandler) {
        // Forwards the handler unchanged, including null, to the base registration.
        super.registerTaboolaExceptionHandler(exceptionHandler);
    }

    /**
     * Sets publisher-extra global properties through the base implementation.
     *
     * @param globalExtraProperties - publisher extra global properties.
     */
    @Override
    public void setGlobalExtraProperties(Map<String, String> globalExtraProperties) {
        // The map is passed through as given, without copying or filtering here.
        super.setGlobalExtraProperties(globalExtraProperties);
    }

    /**
     * Get the implementation identifier
     * @return identifier
     */
    @Override
    public int getImplementationId() {
        return -1;
    }
}
