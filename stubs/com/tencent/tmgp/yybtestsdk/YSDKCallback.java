// Stand-in for the YSDK demo glue: one object serving as every YSDK listener. A login notice marks
// the demo's login state.
package com.tencent.tmgp.yybtestsdk;

import com.tencent.tmgp.yybtestsdk.api.YSDKDemoApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YSDKCallback implements UserListener, BuglyListener, PayListener, AntiAddictListener,
        AntiRegisterWindowCloseListener {
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        if (ret.ret == 0) {
            YSDKDemoApi.userLoginSuc();
        } else {
            YSDKDemoApi.userLogout();
        }
    }
}
