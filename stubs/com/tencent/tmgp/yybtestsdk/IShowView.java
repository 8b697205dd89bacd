// Stand-in for the YSDK demo glue (com.tencent.tmgp.yybtestsdk): the view the demo callbacks drive.
package com.tencent.tmgp.yybtestsdk;

import com.tencent.tmgp.yybtestsdk.module.BaseModule;
import com.tencent.tmgp.yybtestsdk.module.YSDKDemoFunction;

public interface IShowView {
    void hideModule();

    void hideProgressBar();

    void hideResult();

    void renderLogout();

    void resetMainView();

    void showModule(BaseModule module);

    void showProgressBar();

    void showResult(String result, YSDKDemoFunction function);

    void showToastTips(String tips);
}
