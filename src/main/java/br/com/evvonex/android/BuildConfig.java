package br.com.evvonex.android;

public final class BuildConfig {
    public static final String APPLICATION_ID = "br.com.evvonex.android";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 2021090906;
    public static final String VERSION_NAME = "5.23.0";
}
