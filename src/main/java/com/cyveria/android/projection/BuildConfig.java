package com.cyveria.android.projection;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
