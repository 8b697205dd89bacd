/*
 * Builds the "更新模块" demo page: init attaches a FuncBlockView to contentView for this module and
 * adds one untitled block of two YSDKDemoFunction entries, 初始化 and 检测更新.
 */
package com.tencent.tmgp.yybtestsdk.module.submodule;

import android.widget.LinearLayout;

import com.tencent.tmgp.yybtestsdk.appearance.FuncBlockView;
import com.tencent.tmgp.yybtestsdk.module.BaseModule;
import com.tencent.tmgp.yybtestsdk.module.YSDKDemoFunction;

import java.util.ArrayList;
import java.util.List;

public class PatchModule extends BaseModule {

    public PatchModule(){
        super();
        this.name="更新模块";
    }
    @Override
    public void init(LinearLayout contentView) {
        FuncBlockView funcBlockView = new FuncBlockView(contentView,this);
        // 这下面是一块功能的实现
        List<YSDKDemoFunction> funcGroup = new ArrayList<>();
        // Both entries use first argument 256 and differ in the second, 10 and 20.
        funcGroup.add( new YSDKDemoFunction(256,10,"","初始化","初始化"));
        funcGroup.add( new YSDKDemoFunction(256,20,"","检测更新","检测更新"));
        funcBlockView.addView("",funcGroup);
    }

}
