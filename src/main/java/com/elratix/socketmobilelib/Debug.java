/*
 * Routes a message to the Android log under one fixed tag, at the log priority that matches a
 * numeric level constant.
 */
package com.elratix.socketmobilelib;

import android.util.Log;

public final class Debug {

    public static final int kLevelTrace = 1;
    public static final int kLevelWarning = 2;
    public static final int kLevelError = 3;

    private static String kTag = "SingleEntry";


    /**
     * Levels 1, 2 and 3 map to debug, warning and error; any other value, such as 0, falls back to
     * verbose.
     */
    public static void MSG(int level, String message) {
        if(level == kLevelTrace) {
            Log.d(kTag, message);
        } else if(level == kLevelWarning) {
            Log.w(kTag, message);
        } else if(level == kLevelError) {
            Log.e(kTag,  message);
        } else {
            Log.v(kTag, message);
        }
    }
}
