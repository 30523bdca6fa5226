/*
 * Writes debug logs with every tag prefixed by "PC->".
 */
package com.mm.pc;

import android.util.Log;

public class LOG {
    public static void d(String tag,String msg) {
        Log.d(Define.TAG_PC + "->" + tag, msg);
    }
}
