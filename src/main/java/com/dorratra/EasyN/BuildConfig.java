package com.dorratra.EasyN;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
