/*
 * Landscape launcher activity that gates SDK startup on the stored privacy consent flag "ysxy".
 * onCreate makes the window full-screen and registers the activity as YSDKDemoApi.sShowView. If
 * consent was given and no login is active, it asks MMUApplication to initialize the SDK and then
 * posts startSdkLogin. Otherwise it shows the privacy dialog. The startup chain runs
 * startSdkLogin, then initYsdk, which registers listeners, the screen capturer and share
 * callbacks, then buildLoginConfig, then startLogin. Lifecycle and activity-result events are
 * forwarded to YSDKApi, and the back key opens an exit confirmation instead of closing.
 */
package com.example.myapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tencent.tmgp.yybtestsdk.AppUtils;
import com.tencent.tmgp.yybtestsdk.IShowView;
import com.tencent.tmgp.yybtestsdk.ListViewAdapter;
import com.tencent.tmgp.yybtestsdk.YSDKCallback;
import com.tencent.tmgp.yybtestsdk.api.YSDKDemoApi;
import com.tencent.tmgp.yybtestsdk.module.BaseModule;
import com.tencent.tmgp.yybtestsdk.module.YSDKDemoFunction;
import com.tencent.tmgp.yybtestsdk.utils.SPUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.IYsdkLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

import net.telvinia.ad.R;

public class MainActivity extends Activity implements IShowView, View.OnClickListener {
    public static final String logTag = "YSDK.MainActivity";
    /**
     * 第三方共享个人信息声明
     */
    public static final String sharedThirdPartyListTitle = "《第三方共享信息清单》";
    /**
     * 协议地址
     */
    public static final String privacyRuleUrl = "http://www.vendor.example/update/ProtocolComm/privateRuledoudizhu.html";
    public static final String userRulesUrl = "http://www.vendor.example/update/ProtocolComm/userRules.html";
    public static final String childrenPrivacyUrl = "https://www.vendor.example/update/ProtocolComm/GameChildren.html";
    public static final String privacyRuleBackupUrl = "http://www.vendor.example/update/ProtocolComm/privateRuledoudizhu.html";
    public static final String thirdPartyListUrl = "https://www.vendor.example/update/ProtocolComm/GameThird.html";

    /**
     * Must stay equal to the preferences name used in MMUApplication.onCreate, so both classes see
     * the same consent flag.
     */
    public static String sharedPrefsName = "com.lemon.play.majiang.all";

    public static final String serviceAgreementTitle = "《服务协议》";

    /**
     * 隐私协议
     */
    public static final String privacyPolicyTitle = "《隐私协议》";
    /**
     * 儿童隐私保护声明
     */
    public static final String childrenPrivacyTitle = "《儿童隐私保护声明》";
    /**
     * 个人信息收集清单
     */
    public static final String personalInfoListTitle ="《个人信息收集清单》";
    private static final String mainUiTag = "MainUI";
    private LinearLayout buttonLayout;
    private LinearLayout panelLayout;
    /**
     * The exit and warning dialogs use this as their context, and the delayed login posts through
     * it, so it has to be assigned in onCreate before either is used.
     */
    private ImageView logoView = null;
    public int counter = 0;
    public Handler mainHandler = new Handler();
    private BaseModule currentModule;
    private GridView gridView;
    private ListViewAdapter listAdapter;
    /**
     * Created lazily by showProgressBar and set back to null by hideProgressBar, so the next show
     * builds a new dialog.
     */
    public ProgressDialog progressDialog;
    private SparseArray<BaseModule> moduleMap;
    private Button actionButton;
    public boolean loginStarted = false;
    public boolean isExiting = false;
    public static MainActivity instance;
    /**
     * Stays null until buildLoginConfig runs; startLogin passes it to loginWithUi, so the config
     * must be built first.
     */
    private YsdkLoginConfig loginConfig;
    PrivacyDialog privacyHelper;
    public static boolean isForeground = false;

    public int currentIndex = -1;




    @SuppressLint("WrongConstant")
    private void setupNotchSupport() {
        // Display cutout APIs exist only from Android 9 (API 28), so older devices skip both
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // 设置 SDK 是否支持刘海屏
            boolean isSupportNotch = SPUtils.getBoolean(this, "KEY_YSDK_SUPPORT_NOTCH", false);
            YSDKApi.setNotchSupport(isSupportNotch);

            // Android 9.0 及以上，设置 App 默认渲染区域为刘海屏
            boolean isSupportNotchApp = SPUtils.getBoolean(this, "KEY_APP_IS_SUPPORT_NOTCH", false);
            if (isSupportNotchApp) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                DisplayCutoutHelper.setCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                getWindow().setAttributes(params);
                // Lets the layout extend behind the status bar area while keeping stable insets,
                // so content can occupy the short-edge cutout region.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

        }
    }




    public void showWarnDialog(String message) {

        // A new Dialog is built on every call, using the static instance as its context.
        warnDialog = new Dialog(instance, R.style.POLICY_about);
        warnDialog.setCanceledOnTouchOutside(true); // 点击外部区域关闭
        warnDialog.setCancelable(true); // 可以用“返回键”取消
        warnDialog.setContentView(R.layout.alertwarn);
        TextView text =  warnDialog.findViewById(R.id.warnmessage);
        text.setText(message);
        if (!warnDialog.isShowing())
            warnDialog.show();


    }
    Dialog warnDialog;
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(instance, R.style.POLICY_about);
        exitDialog.setCanceledOnTouchOutside(true); // 点击外部区域关闭
        exitDialog.setCancelable(true); // 可以用“返回键”取消
        exitDialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_exit_center);
        Button btnConfirm =  exitDialog.findViewById(R.id.btnConfirm);
        //退出游戏确认按钮点击事件
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss(); // 隐藏弹屏
                // finish() alone leaves the task in the recents list; finishAndRemoveTask is
                // called on each of the app's tasks to remove them as well.
                finish();
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                for (ActivityManager.AppTask appTask : manager.getAppTasks()) {
                    appTask.finishAndRemoveTask();
                }
            }
        });
        Button btnCancel =  exitDialog.findViewById(R.id.btnCancel);
        //退出游戏取消按钮点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss(); // 隐藏弹屏
            }
        });
        exitDialog.show();
    }


    @SuppressLint("WrongConstant")
    public void setImmersiveMode() {
        // Sticky immersive mode hides both system bars; a swipe shows them temporarily, and they
        // hide again on their own without a listener.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            DisplayCutoutHelper.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
    }
    public void initYsdk() {
        // init and start are called before any listener is set, so the listener setters below run
        // against a started SDK.
        YSDKApi.init();
        YSDKApi.start();
        //Ysdk监听回调
        YSDKCallback ysdkCallback = new YSDKCallback();
        YSDKDemoApi.sBugylyListener = ysdkCallback;
        YSDKDemoApi.sUserListener = ysdkCallback;
        YSDKDemoApi.sPayListener = ysdkCallback;
        YSDKDemoApi.sAntiAddictListener = ysdkCallback;
        YSDKDemoApi.sRegisterWindowCloseListener = ysdkCallback;
        //Ysdk监听回调设置
        YSDKApi.setUserListener(YSDKDemoApi.sUserListener);
        YSDKApi.setBuglyListener(YSDKDemoApi.sBugylyListener);
        YSDKApi.setAntiAddictListener(YSDKDemoApi.sAntiAddictListener);
        YSDKApi.setAntiRegisterWindowCloseListener(YSDKDemoApi.sRegisterWindowCloseListener);
        // This runs after start, so the stored notch preference is passed to the SDK before the
        // login UI is shown.
        setupNotchSupport();
        //设置防沉迷日志
        YSDKApi.setAntiAddictLogEnable(false);
        // 设置截屏处理器
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                // 截取整个窗口的View
                View view = getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Rect frame = new Rect();
                // 去掉状态栏
                view.getWindowVisibleDisplayFrame(frame);
                // frame.top is the visible area's offset below the status bar. For example, with
                // metrics of 2340x1080 and a top of 0 in full-screen mode, the bitmap is the full
                // 2340x1080 window; with a top of 60 it is 2340x1020, starting at y=60.
                int statusHeight = frame.top;
                WindowManager wm = getWindowManager();
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                Bitmap b = Bitmap.createBitmap(view.getDrawingCache(), 0, statusHeight, width, height - statusHeight);
                // The cache is destroyed and disabled after copying, so the bitmap returned is the
                // only copy left and the view does not keep a cached drawing.
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
                return b;
            }
        });
            /*
              分享回调
             */
        IShareApi shareApi = ShareApi.getInstance();
        // getInstance can return null, and then no share callback is registered and shares are not
        // logged.
        if(null != shareApi) {
            shareApi.regShareCallBack(new ShareCallBack() {
                @Override
                public void onSuccess(ShareRet ret) {
                    Log.d("Share", "分享成功！  "
                            + "分享路径：" + ret.shareType.name()
                            + " 透传信息：" + ret.extInfo);
                }

                @Override
                public void onCancel(ShareRet ret) {
                    Log.d("Share", "分享用户取消！  "
                            + "分享路径：" + ret.shareType.name()
                            + " 透传信息：" + ret.extInfo);
                }

                @Override
                public void onError(ShareRet ret) {
                    Log.d("Share", "分享失败  "
                            + "分享路径：" + ret.shareType.name()
                            + " 错误码：" + ret.retCode
                            + " 错误信息：" + ret.retMsg
                            + " 透传信息：" + ret.extInfo);
                }
            });
        }
// 准备登录配置
        prepareLoginConfig();
        //启动登录
        startLogin();
    }

    public void buildLoginConfig(){
        // A HashMap does not keep the order of these five title-to-URL entries.
        Map<String, String> privacyInfo = new HashMap<>();
        privacyInfo.put(serviceAgreementTitle,
                userRulesUrl);
        privacyInfo.put(privacyPolicyTitle,
                privacyRuleUrl);
        privacyInfo.put(childrenPrivacyTitle,
                childrenPrivacyUrl);
        // The personal-information list title maps to privacyRuleBackupUrl, which holds the same
        // address as privacyRuleUrl.
        privacyInfo.put(personalInfoListTitle,
                privacyRuleBackupUrl);
        privacyInfo.put(sharedThirdPartyListTitle,
                thirdPartyListUrl);
        // Auto-login is on, and the SDK's own anti-addiction dialog is kept rather than skipped.
        // The login choices are limited to two platforms. The login UI uses sensor landscape to
        // match the activity orientation set in onCreate.
        loginConfig = new YsdkLoginConfig.Builder()
                .configCouponViewShownInActivityClassName(MainActivity.class.getName())
                .configYsdkAutoLogin(true)
                .configPrivacyInfo(privacyInfo) // 设置自定义隐私条例
                .configSkipYsdkAntiAddiction(false)
                .configYsdkAntiAddictionDialog(true)
                .configLoginPlatform(ePlatform.QQ, ePlatform.WX)
                .configShowCloseButton(true)
                .configShowLoginFailToast(true)
                .configLoginUiOrientation(YsdkLoginConfig.YsdkLoginUiOrientation.SENSOR_LANDSCAPE)
                .create();
    }
    public void prepareLoginConfig() {
        buildLoginConfig();
    }


    public void startLogin(){



        // The login flow's results come back through the callback methods below; only success and
        // kick-out change any state here.
        YSDKApi.loginWithUi(loginConfig, this, new IYsdkLoginCallback() {
            @Override
            public boolean onYsdkLoginFail(@NonNull UserLoginRet userLoginRet) {
                return false;
            }
            @Override
            public void onYsdkLoginSuccess(@NonNull UserLoginRet userLoginRet,
                                           @NonNull IYsdkLoginController ysdkLoginController) {
                // The demo API's login state is updated first, then the SDK is told the game-side
                // login has finished, and only then is the spinner removed.
                YSDKDemoApi.userLoginSuc();
                // 通知SDK游戏登录成功
                ysdkLoginController.onGameLoginSuccess();
                hideProgressBar();
            }

            @Override
            public void onYsdkLoginUiClose(@NonNull UserLoginRet userLoginRet) {
// 登录页面关闭
                Logger.d(logTag, "onLoginUiClose " + userLoginRet.toString());
            }

            @Override
            public void onAntiAddictionTimeLimit(@NonNull AntiAddictRet antiAddictRet) {
                // 用于账号不能游戏时间被限制后的提示
            }

            @Override
            public void onAntiAddictionLoginLimit(@NonNull AntiAddictRet antiAddictRet) {
// 用于账号不能登录时的提示
            }

            @Override
            public void onYsdkLoginKickOut(@NonNull UserLoginRet userLoginRet) {
                // On kick-out the demo state is logged out and the same loginConfig is reused to
                // show the login UI again.
                YSDKDemoApi.userLogout();

                startLogin(); // 启动登录
                Logger.d(logTag, "onYsdkLoginKickOut");


            }
        });
    }

    public void startSdkLogin(){
        System.out.println("登录中，请稍候");
                // The entire startup chain runs synchronously from here: SDK start, listener
                // setup, config build and the login UI.
                initYsdk();
                return;

    }

    /**
     * The IShowView hooks that are empty here ignore demo API requests; only the progress bar and
     * toast hooks do anything.
     */
    @Override
    public void hideModule() {
    }

    @Override
    public void hideProgressBar() {
        // Posted to the UI thread because SDK callbacks may arrive on another thread, and dialogs
        // may only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (MainActivity.this.progressDialog != null && MainActivity.this.progressDialog.isShowing()) {
                    MainActivity.this.progressDialog.dismiss();
                    MainActivity.this.progressDialog = null;
                }
            }
        });
    }

    @Override
    public void hideResult() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from login screens outside this activity are passed to the SDK so it can finish
        // the login.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // 导航栏半透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // These flags overwrite the non-sticky IMMERSIVE flags set two lines above with the sticky
        // variant.
        setImmersiveMode();

        // Set before the dialogs and the delayed post below, because they go through
        // MainActivity.instance.
        instance = this;


        MainActivity.this.setContentView(com.tencent.tmgp.majiangall.R.layout.activity_main);


        SharedPreferences spf = getSharedPreferences(sharedPrefsName,0);
        Boolean isYsxy = spf.getBoolean("ysxy",false);
        System.out.println("是否同意隐私协议"+isYsxy);
        privacyHelper = new PrivacyDialog();

        // Turns off the ad SDK's collection of the app's installed-app status before any other SDK
        // call in this method.
        GlobalSetting.setEnableCollectAppInstallStatus(false);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // The activity is registered with YSDK before the login that is started later; sShowView
        // routes demo API progress and toast requests to this activity.
        YSDKApi.onCreate(this);
        YSDKDemoApi.sShowView = this;
        AppUtils.updateActivity(MainActivity.this);

        if(isYsxy) {
            System.out.println("登录状态"+ YSDKDemoApi.dengluState);
            // A login that is already active skips both the initialization message and the delayed
            // login.
            if (!YSDKDemoApi.dengluState) {
                    // The handler ignores what. The message is queued now and the runnable 10 ms
                    // later, both on the main looper, so SdkInitializer.init runs before
                    // startSdkLogin.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    MMUApplication.getInstance().initHandler.sendMessage(msg);
                    MainActivity.instance.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.instance.startSdkLogin();

                        }
                    }, 10);
            }


        }else{

            // Without consent, the SDK is not started here, and the privacy dialog is given this
            // instance as its callback target.
            privacyHelper.showPrivacyDialog(isYsxy,MainActivity.instance,"用户协议和隐私政策概要",privacyHelper.welcomeText, R.color.link,privacyHelper);
        }



        WindowManager wm = this.getWindowManager();
        Point size = new Point();
        // getRealSize includes the system bar areas, so the panel is laid out over the full
        // physical screen, which matches the immersive full-screen window.
        wm.getDefaultDisplay().getRealSize(size);
        int width = size.x;
        int height = size.y;


        PanelView mPanelView = findViewById(com.tencent.tmgp.majiangall.R.id.panelview);
        mPanelView.layoutPanel(0, 0, width, height);


        // This call is made on both the consent and no-consent paths.
        privacyHelper.startSdkInit();


    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the activity only closes through the exit dialog's confirm
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and stop are each forwarded to YSDKApi after the superclass call.
        YSDKApi.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YSDKApi.onResume(this);
        SharedPreferences spf = getSharedPreferences(sharedPrefsName,0);
        Boolean isysxy = spf.getBoolean("ysxy",false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YSDKApi.onStop(this);
    }

    @Override
    public void renderLogout() {
    }

    @Override
    public void resetMainView() {
    }



    @Override
    public void showModule(BaseModule module) {

    }



    @Override
    public void showProgressBar() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // The dialog is built lazily and reused, so repeated calls do not stack dialogs.
                if (MainActivity.this.progressDialog == null) {
                    MainActivity.this.progressDialog = new ProgressDialog(MainActivity.this);
                }

                // A dialog that is already showing is left alone rather than shown again.
                if (MainActivity.this.progressDialog.isShowing()) {
                    return;
                }

                //设置显示进度条
                MainActivity.this.progressDialog.setTitle("登录中...");
                MainActivity.this.progressDialog.show();
            }
        });
    }


    @Override
    public void showResult(String message, YSDKDemoFunction function) {
    }

    @Override
    public void showToastTips(String message) {
        // Unlike the progress methods, this does not switch to the UI thread, so callers must
        // already be on a thread with a Looper.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }




}
