package com.mm.android.dahua.utility;

import android.util.Log;

/**
 * Debug log that names the code location it is called from.
 */
public class LogHelper {
    public static void d(String tag, String msg, StackTraceElement where) {
        Log.d(tag, msg + " (" + where.getFileName() + ":" + where.getLineNumber() + ")");
    }
}
