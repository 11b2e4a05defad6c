/*
 * Holds the custom permission string used for JPush messages.
 */
package com.evvizo.tiku;

public final class AppPermissions {

    public static final class JPushPermission {

        public static final String JPUSH_PERMISSION = "com.example.examprep.permission.JPUSH_MESSAGE";
    }
}
