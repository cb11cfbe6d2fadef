package com.allemex.core;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
