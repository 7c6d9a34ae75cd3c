package com.renravel.msnbc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
