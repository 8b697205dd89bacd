/*
 * Checks at runtime how the wx entry activity is declared and reports each mismatch through
 * reportConfigError. It prefers the app's own package.wxapi.WXEntryActivity and falls back to the
 * SDK's entry class when that class is missing. It then reads the ActivityInfo and checks the
 * excludeFromRecents flag, exported, singleTop launch mode, a taskAffinity of package plus
 * ".diff", and an intent filter for the wx app id scheme together with the VIEW action and DEFAULT
 * category. Each check reports on its own, so one run can show several errors.
 */
package com.tencent.ysdk.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.Framework;

public class WxConfigChecker extends ManifestChecker {
	
	protected static void checkWxEntry() {
		Context localContext = Framework.getInstance().getContext();
		String pkgName = localContext.getPackageName();
		// For package com.example.game this gives com.example.game.wxapi.WXEntryActivity, and the
		// expected affinity below is com.example.game.diff.
		String wxEntryActivity = pkgName + ".wxapi.WXEntryActivity";
		try {
			Class.forName(wxEntryActivity);
		} catch (ClassNotFoundException e) {
			wxEntryActivity = "com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity";
		}
		try {
			// If the fallback class is missing too, the ClassNotFoundException branch reports the
			// wxapi package rule.
			Class.forName(wxEntryActivity);
			ActivityInfo activityInfo = localContext.getPackageManager().getActivityInfo(new ComponentName(pkgName, wxEntryActivity), PackageManager.GET_META_DATA);
			// Masks the flags so that only the FLAG_EXCLUDE_FROM_RECENTS bit decides the result.
			if ((ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS & activityInfo.flags) != ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) {
				reportConfigError("AndroidMainfest: the excludeFromRecents of WXEntryActivity must be true");
			}
			if (!activityInfo.exported) {
				reportConfigError("AndroidMainfest: the exported of WXEntryActivity must be true");
			}
			if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
				reportConfigError("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop");
			}
			String expectedAffinity = pkgName + ".diff";
			if (!activityInfo.taskAffinity.equals(expectedAffinity)) {
				reportConfigError("AndroidMainfest: the taskAffinity of WXEntryActivity must be named as: " + expectedAffinity);
			}
			Intent intent = new Intent();
			// The first filter check uses only the data scheme, so a failure here points to the
			// scheme rather than to the action or category.
			intent.setData(Uri.parse(Framework.getInstance().getWxAppId() + "://"));
			if (!hasIntentFilter(intent, wxEntryActivity)) {
				reportConfigError("wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme");
			}
			// The same intent with the action and category added separates a category error from a
			// scheme error.
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			if (!hasIntentFilter(intent, wxEntryActivity)) {
				reportConfigError("AndroidMainfest: WXEntryActivity Category Error");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			reportConfigError("AndroidMainfest: Lack of activity: " + wxEntryActivity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			reportConfigError(" WXEntryActivity.java must be put into package " + localContext.getPackageName() + ".wxapi");
		}
	}
	
	/**
	 * Shows the message through the inherited showError, then logs two lines pointing to the setup
	 * help page.
	 */
	private static void reportConfigError(String errorMessage){
		showError(errorMessage);
		Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您微信接入相关配置错误,请通过下面的链接检查确认：");
		Logger.e("YSDK_CHECK", "* http://wiki.example/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.2_.E5.BE.AE.E4.BF.A1.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
	}

}
