/*
 * Writes to Android's log under one package-visible tag, which DebugLogger also uses. error logs
 * the throwable's message together with its stack trace.
 */
package com.dhcw.sdk.util;

import android.util.Log;

public class LogUtils {

    static final String TAG = "BxmSdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
