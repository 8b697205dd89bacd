// Stand-in for the YSDK sign-in service: its logger, writing to android.util.Log.
package com.tencent.ysdk.libware.file;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
