package com.brarelia.newsappui;

public final class BuildConfig {
}
