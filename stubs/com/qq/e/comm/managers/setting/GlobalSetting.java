// Stand-in for the GDT ad SDK: its global switches, kept and not used (no ads).
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static boolean collectAppInstallStatus = true;
    private static boolean mediationTool = false;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }

    public static void setEnableMediationTool(boolean enable) {
        mediationTool = enable;
    }
}
