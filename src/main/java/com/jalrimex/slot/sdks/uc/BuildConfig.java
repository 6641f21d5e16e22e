package com.jalrimex.slot.sdks.uc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
