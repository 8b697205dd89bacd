package com.example.myapplication;

import android.app.Application;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

/**
 * Starts the ad SDK after the user has accepted the privacy terms. MMUApplication sets appId and
 * checks isInitialized before each call, so the SDK starts once per process.
 */
public class SdkInitializer {
    public static boolean isInitialized = false;
    public static String appId;

    public static void init(Application app) {
        GDTAdSdk.init(app, appId);
        GlobalSetting.setEnableMediationTool(true);
        isInitialized = true;
    }
}
