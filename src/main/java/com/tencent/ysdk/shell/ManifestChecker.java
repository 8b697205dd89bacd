/*
 * Self-checks of the app's manifest setup, using the context from the Framework singleton, which
 * must be available before any call. hasIntentFilter asks PackageManager whether an intent
 * resolves to a named activity of this app. checkTheme and checkConfigChanges test fields of an
 * ActivityInfo. Their failures go through showError, which always logs and also shows a long
 * toast, while hasIntentFilter only logs.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.Framework;

import java.util.List;

/**
 * AndroidManifest配置自检
 */
public abstract class ManifestChecker {
	public static void showError(String errMessage) {
		// Passing true makes every manifest error both logged and shown on screen.
		showErrorToast(errMessage, true);
	}

	/**
	 * The message is always logged. The toast appears only when showToast is true.
	 */
	public static void showErrorToast(String errMessage, boolean showToast) {
		Logger3.log("YSDK_CHECK", "YSDK Error: " + errMessage);
		if (showToast) {
			Toast.makeText(Framework.getInstance().getContext(),
					"YSDK配置自检发现配置错误,请结合日志进一步分析 \nYSDK Error: " + errMessage,
					android.widget.Toast.LENGTH_LONG).show();
		}
	}

	public static boolean hasIntentFilter(Intent intent, String activityName) {
		boolean hasConfigForTheActivity = false;

		PackageManager pm = Framework.getInstance().getContext().getPackageManager();
		if (pm == null) {
			Logger3.log("YSDK_CHECK", "PackageManager is null, check fail.");
			return false;
		}
		// Restricting resolution to this app's own package keeps other apps' activities out of the
		// query; note that this changes the caller's Intent object.
		intent.setPackage(Framework.getInstance().getContext().getPackageName());
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		String packageName = Framework.getInstance().getContext().getPackageName();
		// A match needs both the package and the exact activity class name, so an intent that
		// resolves only to a different activity of this app still counts as missing.
		for (ResolveInfo resolveInfo : resolveInfoList) {
			if (packageName.equals(resolveInfo.activityInfo.packageName)
					&& activityName.equals(resolveInfo.activityInfo.name)) {
				hasConfigForTheActivity = true;
				break;
			}
		}

		if (!hasConfigForTheActivity) {
			Logger3.log("YSDK_CHECK", "the intent-filter of " + activityName
					+ " has not be configured correctly");
		}

		return hasConfigForTheActivity;
	}

	protected static boolean checkTheme(ActivityInfo activityInfo,
			String activityName) {
		// Compares the exact theme resource id, so a custom theme derived from
		// Translucent.NoTitleBar still fails this check.
		if (activityInfo.theme != android.R.style.Theme_Translucent_NoTitleBar) {
			showError("AndroidMainfest: "
					+ "the theme of "
					+ activityName
					+ " must be Theme.Translucent.NoTitleBar");
			return false;
		}
		return true;
	}

	protected static boolean checkConfigChanges(ActivityInfo activityInfo,
			String activityName) {
		// Masks out the three required flags and demands all of them while allowing extra ones;
		// declaring only orientation|screenSize leaves the keyboardHidden bit clear, so the masked
		// value differs and the check fails.
		if ((activityInfo.configChanges & (ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE)) != (ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE)) {
			showError("AndroidMainfest: "
					+ "the configChanges of "
					+ activityName
					+ " must be orientation|screenSize|keyboardHidden");
			return false;
		}
		return true;
	}
	

	/**
	 * 是否能通过检查,true就行了,不做检查了
	 */
	protected static boolean allowActivity(ActivityInfo activityInfo,
			String activityName) {
		// Ignores both arguments, so every activity passes.
		return true;
	}
}
