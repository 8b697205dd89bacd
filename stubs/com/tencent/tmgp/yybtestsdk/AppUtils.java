// Stand-in for the YSDK demo glue: keeps the current activity for the demo callbacks.
package com.tencent.tmgp.yybtestsdk;

import android.app.Activity;

import com.tencent.tmgp.yybtestsdk.api.YSDKDemoApi;

import java.lang.ref.WeakReference;

public class AppUtils {
    public static void updateActivity(Activity activity) {
        YSDKDemoApi.sActivityRef = new WeakReference<>(activity);
    }
}
