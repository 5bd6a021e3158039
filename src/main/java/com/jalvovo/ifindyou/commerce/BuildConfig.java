package com.jalvovo.ifindyou.commerce;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
