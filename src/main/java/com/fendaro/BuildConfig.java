package com.fendaro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
