package com.cyratra.android.global_components.diag.gueh.impl;

import android.content.Context;

import com.cyratra.android.global_components.diag.gueh.exception.TBLExceptionHandler;
import com.cyratra.android.global_components.diag.gueh.exception.TBLGlobalUncaughtExceptionHandler;
import com.cyratra.android.global_components.network.TBLNetworkManager;

/**
 * Global uncaught-exception behaviour: the first registered handler that claims the exception
 * handles it (a repeat of the last exception is skipped); the exception then goes on to the
 * handler that was installed before.
 */
public class TBLSwapperGuehImpl extends TBLGlobalUncaughtExceptionHandler {

    public TBLSwapperGuehImpl(TBLNetworkManager networkManager, Context context) {
        super(networkManager, context);
    }

    @Override
    protected Thread.UncaughtExceptionHandler getGUEHBehaviour() {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (!checkSameException(throwable, mLastThrownException)) {
                    mLastThrownException = throwable;
                    for (TBLExceptionHandler handler : mTBLExceptionHandlerList) {
                        if (handler.isHandling(throwable)) {
                            handler.handle(throwable);
                            break;
                        }
                    }
                }
                if (mAndroidDefaultHandler != null) mAndroidDefaultHandler.uncaughtException(thread, throwable);
            }

            @Override
            public String toString() {
                return TAG;
            }
        };
    }
}
