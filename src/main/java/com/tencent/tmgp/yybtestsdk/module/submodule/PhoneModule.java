/*
 * Sets up the "手机号登录" demo page. init creates one FuncBlockView on contentView and fills it in
 * turn with titled groups: login actions (logout, getLoginRecord), payment (callPay) and game
 * Icon. A fresh list is built for each group before it goes to addView.
 */
package com.tencent.tmgp.yybtestsdk.module.submodule;

import android.widget.LinearLayout;

import com.tencent.tmgp.yybtestsdk.appearance.FuncBlockView;
import com.tencent.tmgp.yybtestsdk.module.BaseModule;
import com.tencent.tmgp.yybtestsdk.module.YSDKDemoFunction;

import java.util.ArrayList;
import java.util.List;

public class PhoneModule extends BaseModule {

    public PhoneModule() {
        super();
        this.name = "手机号登录";
    }

    @Override
    public void init(LinearLayout contentView) {


        //登录
        FuncBlockView funcBlockView = new FuncBlockView(contentView, this);
        List<YSDKDemoFunction> funcGroup = new ArrayList<>();
        funcGroup.add(new YSDKDemoFunction(
                1, 16,
                "logout",
                "登出", "退出QQ登录"
        ));
        funcGroup.add(new YSDKDemoFunction(
                1, 32,
                "getLoginRecord",
                "登录记录", "读取本次手机号登录票据"
        ));
        funcBlockView.addView("登录相关", funcGroup);

        // 一键取号：该组未添加到界面
        funcGroup = new ArrayList<>();
        funcGroup.add(new YSDKDemoFunction(8, 458752,
                "isSupportPhoneOauth",
                "当前是否支持一键取号", "当前是否支持一键取号"));

        //支付
        funcGroup = new ArrayList<>();
        // The payment and Icon entries share first argument 128, while the login entries use 1.
        funcGroup.add(new YSDKDemoFunction(
                128, 9,
                "callPay",
                "拉起支付模块", "拉起支付模块"
        ));
        funcBlockView.addView("支付相关", funcGroup);
        // Icon
        funcGroup = new ArrayList<>();
        // Unlike the others, this entry uses the six-argument constructor, with empty strings as
        // third and sixth arguments.
        funcGroup.add(new YSDKDemoFunction(
                128, 18,
                "",
                "拉起Icon模块", "拉起游戏Icon模块",
                ""
        ));
        funcBlockView.addView("游戏Icon相关", funcGroup);
    }
}
