package com.zalrivex.tinyapps;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
