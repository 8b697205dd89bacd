// Stand-in for the YSDK sign-in service: handed to onYsdkLoginSuccess so the game can confirm its login.
package com.tencent.ysdk.framework.login;

public interface IYsdkLoginController {
    void onGameLoginSuccess();
}
