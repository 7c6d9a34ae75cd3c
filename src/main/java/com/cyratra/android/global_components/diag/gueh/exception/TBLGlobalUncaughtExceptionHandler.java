/*
 * Installs a process-wide default uncaught-exception handler and can put back the one it replaced.
 * The subclass supplies the installed handler through getGUEHBehaviour. The list of
 * TBLExceptionHandler objects, seeded with the SDK handler, and the last thrown exception are kept
 * here for subclasses to use. start and stop swap the JVM default handler, and toggle calls them
 * only when the requested state differs from the current one.
 */
package com.cyratra.android.global_components.diag.gueh.exception;

import android.content.Context;

import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;

/**
 * TBLGlobalUncaughtExceptionHandler abstract class
 * This class is used to provide a singular common interface for which
 * other global exception handlers can be derived and bound to the SDK.
 */
public abstract class TBLGlobalUncaughtExceptionHandler {
    protected static final String TAG = TBLGlobalUncaughtExceptionHandler.class.getSimpleName();
    protected Thread.UncaughtExceptionHandler mAndroidDefaultHandler;
    private Thread.UncaughtExceptionHandler mTaboolaGenericExceptionHandler;
    /**
     * Handlers are kept in insertion order, so with the network constructor the SDK handler is
     * always first.
     */
    protected ArrayList<TBLExceptionHandler> mTBLExceptionHandlerList;
    private boolean mIsEnabled;
    protected Throwable mLastThrownException;

    public TBLGlobalUncaughtExceptionHandler(TBLNetworkManager networkManager, Context context) {
        mIsEnabled = false;
        mTBLExceptionHandlerList = new ArrayList<>();
        registerExceptionHandler(new TBLSDKExceptionHandler(context, networkManager));
        // Obtained only after the SDK handler is registered in the list.
        mTaboolaGenericExceptionHandler = getGUEHBehaviour();
    }

    public void registerExceptionHandler(TBLExceptionHandler exceptionHandler) {
        mTBLExceptionHandlerList.add(exceptionHandler);
    }

    protected boolean checkSameException(Throwable incomingException, Throwable lastThrownException) {
        // Any null exception or null message returns false, so exceptions without messages are
        // never treated as repeats.
        if (incomingException == null) {
            return false;
        }
        if (incomingException.getLocalizedMessage() == null) {
            return false;
        }
        if (lastThrownException == null) {
            return false;
        }
        if (lastThrownException.getLocalizedMessage() == null) {
            return false;
        }

        TBLLogger.d(TAG, "Incoming exception is the same as last one thrown in this session. Suspecting cycle, not handling.");
        // Only localized messages are compared, so two different exception types that both carry
        // the message "timeout" count as the same.
        return incomingException.getLocalizedMessage().equals(lastThrownException.getLocalizedMessage());
    }

    protected abstract Thread.UncaughtExceptionHandler getGUEHBehaviour();

    /**
     * Creates a handler that uses the given uncaught exception handler as its behaviour.
     */
    public TBLGlobalUncaughtExceptionHandler(Thread.UncaughtExceptionHandler appHandler) {
        mTBLExceptionHandlerList = new ArrayList<>();
        mTaboolaGenericExceptionHandler = appHandler;
    }

    public TBLGlobalUncaughtExceptionHandler start() {
        // Read before replacing so stop can reinstall whatever was the default, which may be null.
        Thread.UncaughtExceptionHandler temporaryAndroidDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Returns early without touching mAndroidDefaultHandler or mIsEnabled, so a second start
        // cannot record this SDK's own handler as the one to restore.
        if (checkRedundantStart(temporaryAndroidDefaultExceptionHandler)) {
            TBLLogger.e(TAG, "GlobalUncaughtExceptionHandler | start | redundantStart detected, not setting GUEH.");
            return this;
        }
        mAndroidDefaultHandler = temporaryAndroidDefaultExceptionHandler;
        Thread.setDefaultUncaughtExceptionHandler(mTaboolaGenericExceptionHandler);
        mIsEnabled = true;
        return this;
    }

    private boolean checkRedundantStart(Thread.UncaughtExceptionHandler testedUncaughtExceptionHandler) {
        // Detects the SDK's own handler by checking whether its toString contains this class's
        // simple name.
        if (testedUncaughtExceptionHandler != null && testedUncaughtExceptionHandler.toString().contains(TAG)) {
            TBLLogger.d(TAG, "GlobalUncaughtExceptionHandler | start | GUEH.start() found current handler to be GUEH, avoiding looping error.");
            return true;
        }
        return false;
    }


    public void stop() {
        // Restores the saved handler; if start never saved one, this installs null.
        Thread.setDefaultUncaughtExceptionHandler(this.mAndroidDefaultHandler);
        mIsEnabled = false;
    }

    public void toggle(boolean shouldEnable) {
        // Acts only when the state changes, so repeated calls with the same flag do nothing.
        if(shouldEnable && !mIsEnabled )
        {
            this.start();
        }
        else if (!shouldEnable && mIsEnabled)
        {
            stop();
        }
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

}
