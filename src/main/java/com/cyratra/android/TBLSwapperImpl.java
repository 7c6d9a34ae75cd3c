/*
 * Supplies the swapper variant of the implementation. Constructing it only logs. getGuehImpl
 * builds a TBLSwapperGuehImpl from the network manager and context and returns the result of its
 * start call, while getImplementationId reports 1.
 */
package com.cyratra.android;

import android.content.Context;

import com.cyratra.android.global_components.diag.gueh.exception.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.diag.gueh.impl.TBLSwapperGuehImpl;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLLogger;

/**
 * Swapper implementation of the base class, supplying its own GUEH implementation.
 */
class TBLSwapperImpl extends TBLImpl implements ITBLImpl {
    private final static String TAG = TBLSwapperImpl.class.getSimpleName();

    TBLSwapperImpl() {
        TBLLogger.d(TAG, "TaboolaSwapperImpl constructed.");
    }

    /**
     * Inner method which returns the customized TBLSwapperGuehImpl.
     * @return Specific GUEH implementation for the SDK Swapper implementation flow.
     */
    @Override
    public TBLGlobalUncaughtExceptionHandler getGuehImpl(TBLNetworkManager networkManager, Context context) {
        // Creation and start happen in one expression, so callers get back whatever start returns.
        return new TBLSwapperGuehImpl(networkManager, context).start();
    }

    /**
     * Get the implementation identifier
     * @return identifier
     */
    @Override
    public int getImplementationId() {
        // 1 sets this variant apart from the test variant, which returns -1.
        return 1;
    }
}
