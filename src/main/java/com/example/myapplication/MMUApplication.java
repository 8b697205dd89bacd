/*
 * Keeps a process-wide reference to the Application object and starts SdkInitializer once the user
 * has accepted the privacy agreement, which is stored as the boolean "ysxy". Initialization can
 * happen in two ways: directly in onCreate when the flag is already true, or later when
 * MainActivity sends any message to initHandler. Both paths check SdkInitializer.isInitialized and
 * copy appId into it before calling init, so a second request does nothing.
 */
package com.example.myapplication;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

public class MMUApplication   extends Application {

    private static MMUApplication instance;

    public static MMUApplication getInstance() {
        return instance;
    }
    public Handler initHandler;
    public static boolean isReady = false;
    public static String appId = "YOUR_APP_ID";

    public MMUApplication() {
        // The Handler is built in the constructor, before onCreate sets instance. It only handles
        // messages that MainActivity sends after onCreate has run, so getInstance() is already set
        // by then.
        initHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                System.out.println("开始初始操作");
                if(!SdkInitializer.isInitialized) {
                    SdkInitializer.appId = appId;
                    SdkInitializer.init(MMUApplication.getInstance());
                }
                // Returning false also lets the Handler's own handleMessage run; the message's
                // what value is never read here.
                return false;
            }
        });
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;



        // This file name must match MainActivity.sharedPrefsName, because both classes read the
        // same "ysxy" flag. Mode 0 is MODE_PRIVATE.
        SharedPreferences spf = getSharedPreferences("com.lemon.play.majiang.all",0);
        Boolean isYsxy = spf.getBoolean("ysxy",false);
        System.out.println("是否同意隐私协议"+isYsxy);
        if (isYsxy) {
            System.out.println("初始化sdk");
            if(!SdkInitializer.isInitialized) {
                SdkInitializer.appId = appId;
                SdkInitializer.init(this);
            }
        }


    }

}
