/*
 * Static shortcuts that forward config reads, clearing and local-properties loading to the single
 * ConfigManager2 instance, so callers need not fetch the manager themselves.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

public class ConfigHelper {
    public static int getInt(String name, int defaultValue) {
        return ConfigManager2.getInstance().getInt(name, defaultValue);
    }

    public static String getConfigV2String(String key, String defaultValue) {
        return ConfigManager2.getInstance().getConfigV2String(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return ConfigManager2.getInstance().getString(key, defaultValue);
    }

    public static void clearAll() {
        ConfigManager2.getInstance().clearAll();
    }

    public static void loadLocalProperties() {
        ConfigManager2.getInstance().loadLocalProperties();
    }

    public static boolean getSwitch(String strkey, boolean defaultValue) {
        boolean result = defaultValue;
        // Any exception from the boolean lookup is caught and logged, with a second diagnostic
        // line naming the key, and the caller's default is returned instead.
        try {
            result = ConfigManager2.getInstance().getBoolean(strkey, defaultValue);
        } catch (Exception e) {
            Logger.e("get SwitchKey Error");
            Logger.e("YSDK_DOCTOR",strkey + "的配置是否正常");
        }

        return result;
    }
}
