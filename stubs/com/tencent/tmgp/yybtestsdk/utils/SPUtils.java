// Stand-in for the YSDK demo glue: reads the demo's stored switches.
package com.tencent.tmgp.yybtestsdk.utils;

import android.content.Context;

public class SPUtils {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences("ysdk_demo", Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
