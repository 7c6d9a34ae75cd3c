package com.brarelia.newsappcommon;

public final class BuildConfig {}
