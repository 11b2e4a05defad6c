/*
 * Holds fixed build constants: app code, version 22 named 1.2.2, package name, release build type
 * and the debug and test flags.
 */
package com.evvizo.tiku;

/**
 * 构建配置常量
 */
public final class AppBuildConfig {

    public static final String APP_CODE = "examprep";

    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 22;
    public static final String VERSION_NAME = "1.2.2";

    public static final String PACKAGE_NAME = "com.example.examprep";
    /**
     * Follows DEBUG, so test mode is off while DEBUG is false.
     */
    public static final boolean TEST_MODE = AppBuildConfig.DEBUG;
    public static final String BUILD_TYPE = "release";
}
