package com.norrivik.chengbaozhanji;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
