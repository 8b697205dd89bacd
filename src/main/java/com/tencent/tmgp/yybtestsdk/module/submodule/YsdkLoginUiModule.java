/*
 * Registers a module titled by MODULE_NAME; its init adds no views to contentView.
 */
package com.tencent.tmgp.yybtestsdk.module.submodule;

import android.widget.LinearLayout;

import com.tencent.tmgp.yybtestsdk.module.BaseModule;

public class YsdkLoginUiModule extends BaseModule {

    public static final String MODULE_NAME = "YSDK聚合登录";

    public YsdkLoginUiModule(){
        super();
        this.name = MODULE_NAME;
    }

    @Override
    public void init(LinearLayout contentView) {

    }
}
