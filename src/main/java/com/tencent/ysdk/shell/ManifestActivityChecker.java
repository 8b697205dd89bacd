/*
 * Checks at runtime that the app manifest declares two authorization activities correctly, logging
 * each problem through ManifestChecker.showError followed by a help hint rather than throwing. It
 * asks PackageManager for each activity's ActivityInfo and checks launch mode, noHistory,
 * configChanges and theme. It then matches an intent built from a scheme to confirm that the
 * intent filter fits the configured app ID.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.shell.framework.Framework;

public class ManifestActivityChecker extends ManifestChecker {
   /**
    * Logs only a fixed hint and help address, and is appended after each error so the developer
    * knows where to look.
    */
   private static void logConfigHelpLink() {
      Logger3.error("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您QQ接入相关配置错误,请通过下面的链接检查确认：");
      Logger3.error(
         "YSDK_CHECK",
         "* http://wiki.example/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.1_.E6.89.8BQ.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9"
      );
   }

   private static void logConfigError(String message) {
      ManifestChecker.showError(message);
      logConfigHelpLink();
   }

   protected static void checkManifestActivities() {
      Context context = Framework.getInstance().getContext();
      String packageName = context.getPackageName();

      ActivityInfo activityInfo;
      try {
         // The launchMode and flags fields below are filled with or without GET_META_DATA.
         activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(packageName, "com.tencent.tauth.AuthActivity"), PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
         // A missing declaration is logged and the checks go on with a null info, so the second
         // activity is still inspected.
         e.printStackTrace();
         logConfigError(
            "AndroidMainfest: activity: com.tencent.tauth.AuthActivityhas not been declared in AndroidMainfest.xml !"
         );
         activityInfo = null;
      }

      if (activityInfo != null) {
         // Any mode other than singleTask, including the default standard mode, is reported with
         // its numeric value.
         if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            logConfigError(
               "AndroidMainfest: the launchMode of com.tencent.tauth.AuthActivity should be singleTask, now is:" + activityInfo.launchMode
            );
         }

         if ((activityInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != ActivityInfo.FLAG_NO_HISTORY) {
            logConfigError("AndroidMainfest: the noHistory of com.tencent.tauth.AuthActivity must be true");
         }
      }

      try {
         activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(packageName, "com.tencent.connect.common.AssistActivity"), PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         logConfigError(
            "AndroidMainfest: activity: com.tencent.connect.common.AssistActivityhas not been declared in AndroidMainfest.xml !"
         );
         activityInfo = null;
      }

      if (activityInfo != null) {
         // On failure only the help hint is logged here; no message of its own is passed to
         // showError.
         if (!ManifestChecker.checkConfigChanges(activityInfo, "com.tencent.connect.common.AssistActivity")) {
            logConfigHelpLink();
         }

         if (!ManifestChecker.checkTheme(activityInfo, "com.tencent.connect.common.AssistActivity")) {
            logConfigHelpLink();
         }

         // Both intent-filter checks sit inside this block, so they are skipped when
         // AssistActivity is missing even though they target AuthActivity.
         Intent intent = new Intent();
         intent.setData(Uri.parse("tencent" + Framework.getInstance().getQqAppId() + "://"));
         if (!ManifestChecker.hasIntentFilter(intent, "com.tencent.tauth.AuthActivity")) {
            logConfigError("AndroidMainfest: QQ AppID in ysdkconf.ini  must be the same as configed in AndroidMainfest.xml");
         }

         // The same intent, still carrying the scheme data, gains the VIEW action and both
         // categories, so the second check tests the full browsable filter.
         intent.setAction("android.intent.action.VIEW");
         intent.addCategory("android.intent.category.DEFAULT");
         intent.addCategory("android.intent.category.BROWSABLE");
         if (!ManifestChecker.hasIntentFilter(intent, "com.tencent.tauth.AuthActivity")) {
            logConfigError("AndroidMainfest: AuthActivity Category Error");
         }
      }
   }
}
