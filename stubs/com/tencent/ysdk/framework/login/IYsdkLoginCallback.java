// Stand-in for the YSDK sign-in service: the callback of YSDKApi.loginWithUi.
package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

public interface IYsdkLoginCallback {
    boolean onYsdkLoginFail(UserLoginRet ret);

    void onYsdkLoginSuccess(UserLoginRet ret, IYsdkLoginController controller);

    void onYsdkLoginUiClose(UserLoginRet ret);

    void onAntiAddictionTimeLimit(AntiAddictRet ret);

    void onAntiAddictionLoginLimit(AntiAddictRet ret);

    void onYsdkLoginKickOut(UserLoginRet ret);
}
