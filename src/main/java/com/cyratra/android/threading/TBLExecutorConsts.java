/*
 * Pool sizes: one core thread, maximum the processor count, at least two.
 */
package com.cyratra.android.threading;

class TBLExecutorConsts {
    static final int CORE_POOL_SIZE = 1;
    static final int MAXIMUM_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
}
