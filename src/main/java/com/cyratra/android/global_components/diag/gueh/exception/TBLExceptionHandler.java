package com.cyratra.android.global_components.diag.gueh.exception;

/**
 * Base class for uncaught exception handling.
 * The class provides an interface for implementing exception specific
 * exception logic for reporting to Kibana/Kusto.
 */
public abstract class TBLExceptionHandler
{
    /**
     * Interface method to notify if this exception handler is interested in an
     * incoming exception, and whether it should be handled.
     * This is true for example if the exceptions that are handled in
     * the handle method <strong>are of the instrumented class</strong>.
     * The method should be <strong>QUICK</strong> and concise in logic
     * as to not block the main thread from making the App crash!
     * @param throwable The exception stack trace.
     * @return True if the exception should be handled by this TBLExceptionHandler.
     */
    public abstract boolean isHandling(Throwable throwable);

    /**
     * Send exception to Kibana/Kusto logic to be implemented employing external libraries.
     * @param throwable  The exception stack trace.
     */
    public abstract void handle(Throwable throwable);
}
