/*
 * Answers whether fixed Android package names are present on the device, returning the strings "1"
 * or "0" rather than booleans. Four wrappers each pass one package name to isPackageInstalled,
 * which checks a static cache before asking the PackageManager obtained from the framework
 * context. The version-code lookup skips the cache and reports failures as negative numbers: -2
 * with no context, -1 when the lookup throws.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.Framework;

import java.util.HashMap;
import java.util.Map;

public class AppInstallChecker {
   /**
    * Maps a package name to "1" or "0" for the life of the process, so a package installed or
    * removed later keeps its first cached answer.
    */
   private static final Map packageInstalledCache = new HashMap();

   public static String isMttInstalled() {
      return isPackageInstalled("com.tencent.mtt");
   }

   public static String isQqInstalled() {
      return isPackageInstalled("com.tencent.mobileqq");
   }

   public static String isQqLiveInstalled() {
      return isPackageInstalled("com.tencent.qqlive");
   }

   public static String isQqDownloaderInstalled() {
      return isPackageInstalled("com.tencent.android.qqdownloader");
   }

   public static int getQqDownloaderVersionCode() {
      Context context = Framework.getInstance().getContext();
      if (context == null) {
         return -2;
      } else {
         try {
            return context.getPackageManager().getPackageInfo("com.tencent.android.qqdownloader", 0).versionCode;
         } catch (Exception e) {
            return -1;
         }
      }
   }

   public static String isPackageInstalled(String packageName) {
      if (TextUtils.isEmpty(packageName)) {
         return "0";
      } else if (packageInstalledCache.containsKey(packageName)) {
         return (String)packageInstalledCache.get(packageName);
      } else {
         Context context = Framework.getInstance().getContext();
         PackageManager packageManager = AssetUtils.getPackageManager(context);

         try {
            String installed;
            if (packageManager.getPackageInfo(packageName, 0) != null) {
               installed = "1";
            } else {
               installed = "0";
            }

            packageInstalledCache.put(packageName, installed);
            return installed;
         } catch (PackageManager.NameNotFoundException e) {
            return "0";
         }
      }
   }
}
