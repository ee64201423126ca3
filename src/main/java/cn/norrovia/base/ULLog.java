/*
 * Sends every message to Android's log at error level.
 */
package cn.norrovia.base;

import android.util.Log;

public class ULLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
