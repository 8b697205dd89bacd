/*
 * Sets up the process-wide application object, which stores itself in a static field and starts
 * the ad SDK at launch only when a saved privacy flag is true. A handler lets other code start the
 * SDK later by sending it a message, for when consent comes after launch.
 */
package com.lemon.play.majiang;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class MMUApplication extends Application {
    private static MMUApplication instance;
    /**
     * Any message starts initialisation, whatever its what or data. Returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    public Handler initHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull final Message msg) {
            System.out.println("开始初始广告操作");
            GDTAdSdk.init(MMUApplication.getInstance(), "YOUR_GDT_APP_ID");
            GlobalSetting.setEnableMediationTool(true);
            return false;
        }
    });

    public static MMUApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment has run.
        instance = this;

        SharedPreferences sp = getSharedPreferences("com.lemon.play.majiang.all", Context.MODE_PRIVATE);

        // The ad SDK is only initialised once the user has accepted the privacy agreement
        Boolean ysxy_gdt =sp.getBoolean("ysxy",false);
        System.out.println("是否同意隐私协议"+ysxy_gdt);
        if (ysxy_gdt) {
            GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
        }
    }



}
