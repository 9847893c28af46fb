package com.zalroria.arsenalfc;

/**
 * Global information about the application build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.arsenalfc";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.25";
    public static final int VERSION_CODE = 25;
}
