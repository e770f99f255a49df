package com.obnevo.bridges;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
