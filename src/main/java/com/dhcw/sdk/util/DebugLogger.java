/*
 * Writes a message at debug level under the tag that LogUtils shares.
 */
package com.dhcw.sdk.util;

import android.util.Log;

public class DebugLogger {

    public static void log(String msg) {
        Log.d(LogUtils.TAG, msg);
    }
}
