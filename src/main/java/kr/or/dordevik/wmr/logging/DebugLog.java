/*
 * Writes debug-level messages to Android's log, optionally under a caller-chosen tag.
 */
package kr.or.dordevik.wmr.logging;

import android.util.Log;

public class DebugLog {
    /**
     * Default tag: the fully qualified class name, package included.
     */
    private static final String TAG = DebugLog.class.getName();

    public static void debug(String message) {
        debugWithTag(TAG, message);
    }

    public static void debugWithTag(String tag, String message) {
        Log.d(tag, message);
    }
}
