/*
 * Passes info and debug messages straight to Android's Log under the given tag.
 */
package com.tutk.kalay;

import android.util.Log;

public class Debug_Log {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
