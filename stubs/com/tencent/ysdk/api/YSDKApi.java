// Stand-in for the YSDK sign-in service (com.tencent.ysdk.api.YSDKApi): signing in succeeds at once
// for a local user; lifecycle calls do nothing.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static final String localId = UUID.randomUUID().toString();
    private static boolean loggedIn = false;
    private static UserListener userListener;

    public static void init() {
    }

    public static void init(boolean sandbox) {
    }

    public static void start() {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
    }

    public static void setNotchSupport(boolean support) {
    }

    public static void setAntiAddictLogEnable(boolean enable) {
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
    }

    /** Records the local user and reports success to the callback at once. */
    public static void loginWithUi(YsdkLoginConfig config, Activity activity, IYsdkLoginCallback callback) {
        loggedIn = true;
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        callback.onYsdkLoginSuccess(ret, () -> { });
    }

    /** Records the local user and tells the registered user listener. */
    public static void login(ePlatform platform) {
        // The platform is ignored and the same local user is signed in, unlike the SDK, which
        // signs in through the chosen QQ or WX account.
        loggedIn = true;
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    public static void logout() {
        loggedIn = false;
    }

    /** ret is 0 while the local user is signed in, 1 otherwise. */
    public static void getLoginRecord(UserLoginRet ret) {
        ret.ret = loggedIn ? 0 : 1;
    }

    /**
     * Both IDs return one random UUID made when the class loads, so they change with each process,
     * whereas the SDK gives device identifiers.
     */
    public static String getQImei() {
        return localId;
    }

    public static String getQImei36() {
        return localId;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
