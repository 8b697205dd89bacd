// Stand-in for the YSDK sign-in service: the user listener told by YSDKApi.login.
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);
}
