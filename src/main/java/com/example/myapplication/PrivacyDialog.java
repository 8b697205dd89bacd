/*
 * Shows a consent dialog whose text links to user and privacy rules, then stores the answer in
 * MainActivity's shared preferences: agreeing sets "ysxy" and "ysxyQX" to true and starts
 * application and SDK setup, while disagreeing or revoking clears flags and kills the process. The
 * class is itself a RuleDialogListener, so a caller can pass this object as the listener to
 * showPrivacyDialog, and link and button taps then come back to openUserRules, openPrivacyRules,
 * onAgree and onDisagree. Those callbacks use the dialog field, so showPrivacyDialog must run
 * first. The class also merges four saved mahjong scores from a second preferences file into the
 * main file once, guarded by a "sichuanfen" flag, and plays a button sound from a SoundPool that
 * initSoundPool builds. Most methods reach preferences or start activities through the static
 * MainActivity.instance, which must already be set.
 */
package com.example.myapplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tmgp.majiangall.R;

import java.util.HashMap;

import permissiondialog.RuleActivity;
import permissiondialog.RuleDialogs.RuleDialogListener;

public class PrivacyDialog implements RuleDialogListener {
    public Dialog dialog;
    public SoundPool soundPool;
    public TextView okView;
    public TextView cancelView;
    public TextView titleView;
    public TextView textView;
    public Button primaryButton;
    public View rootView;
    public CheckBox agreeCheckBox;
    /**
     * Maps key 1 to the sample id that SoundPool.load returns in initSoundPool.
     */
    private HashMap<Integer, Integer> soundIds;
    public LinearLayout agreeLayout;
    public LinearLayout agreeHintLayout;
    public Button revokeButton;
    public Button cancelRevokeButton;
    public String welcomeText = "欢迎使用全番单机麻将游戏，本游戏适用于18+年龄使用，如果您已满18+，请您仔细查看\n•此游戏采取单机AI模式，严禁任何形式赌博或辅助赌博等违法行为\n•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息的情况，以及您所享有的相关权利。\n\n•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。\n\n•我们会采用业界领先的安全技术保护好您的个人信息。\n\n您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n\n如您同意，请点击“同意”开始接受我们的服务。";
    public boolean isAccepted = false;

    /**
     * Builds and shows the dialog in one call. cancelable controls both back-key and outside-touch
     * cancelling and which of the two agree layouts is visible. listener may be null; then the
     * links do nothing and the OK and cancel buttons only dismiss. ruleString needs at least one
     * 《…》 pair: with none, startIndex is -1 and setSpan throws.
     */
    public void showPrivacyDialog(boolean cancelable, final Context context, String title, String ruleString, int linkColor, final RuleDialogListener listener) {
        this.dialog = new Dialog(context, net.telvinia.ad.R.style.POLICY_DIALOG);
        this.dialog.setCanceledOnTouchOutside(cancelable);
        this.dialog.setCancelable(cancelable);
        this.dialog.setContentView(net.telvinia.ad.R.layout.layout_ruleshow);
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        int width = mDisplayMetrics.widthPixels;
        int height = mDisplayMetrics.heightPixels;
        WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
        // The window gets 55% of the screen width and 70% of its height; on a 1920x1080 landscape
        // screen that is 1056x756 pixels.
        params.width = (int) (width * 0.55d);
        params.height = (int) (height * 0.7d);
        this.dialog.getWindow().setAttributes(params);
        this.dialog.show();
        // These four ids come from the app's R and the others from the library's R; all must exist
        // in layout_ruleshow, or findViewById returns null and a later call throws.
        TextView okText = (TextView) this.dialog.findViewById(R.id.tv_ok);
        TextView cancelText = (TextView) this.dialog.findViewById(R.id.tv_cancel);
        TextView titleText = (TextView) this.dialog.findViewById(R.id.tv_title);
        TextView textContent = (TextView) this.dialog.findViewById(R.id.tv_text);
        titleText.setText(title);
        this.agreeLayout = (LinearLayout) this.dialog.findViewById(net.telvinia.ad.R.id.yszc_tongyi);
        this.agreeHintLayout = (LinearLayout) this.dialog.findViewById(net.telvinia.ad.R.id.yszc_tongyitishi);
        this.revokeButton = (Button) this.dialog.findViewById(net.telvinia.ad.R.id.tv_chexiao);
        this.cancelRevokeButton = (Button) this.dialog.findViewById(net.telvinia.ad.R.id.tv_chequxiao);
        // A cancelable dialog shows the agree layout, and a non-cancelable one shows the hint
        // layout instead.
        if (cancelable) {
            this.agreeLayout.setVisibility(View.VISIBLE);
            this.agreeHintLayout.setVisibility(View.GONE);
        } else {
            this.agreeLayout.setVisibility(View.GONE);
            this.agreeHintLayout.setVisibility(View.VISIBLE);
        }
        // The user-rules link runs from the first 《 through the first 》. For "A《B》C《D》",
        // startIndex is 1 and endIndex is 3 + 1 = 4, so the span covers "《B》".
        int startIndex = ruleString.indexOf("《");
        int endIndex = ruleString.indexOf("》") + 1;
        // The search starts just past the first 《 so it finds the second one; in the example above
        // that is 5. It is -1 when there is only one pair, and then only the user-rules link is
        // made.
        int privacyStartIndex = ruleString.indexOf("《", startIndex + 1);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(ruleString);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.openUserRules();
                }
            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textContent.setText(style);
        // linkColor is a color resource id, resolved here through getColor, not an ARGB value.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(linkColor)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpans.
        textContent.setMovementMethod(LinkMovementMethod.getInstance());
        textContent.setText(style);
        if (privacyStartIndex != -1) {
            // The privacy link ends after the last 》 in the string; in "A《B》C《D》" that is 7 + 1 =
            // 8, so the span covers "《D》".
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.openPrivacyRules();
                    }
                }
            }, privacyStartIndex, ruleString.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textContent.setText(style);
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(linkColor)), privacyStartIndex, ruleString.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(style);
        }
        // The dialog is dismissed before the listener runs; when the listener is this object,
        // onAgree then calls cancel on the already dismissed dialog.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.this.dialog.dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.this.dialog.dismiss();
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
        this.cancelRevokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.this.dialog.dismiss();
            }
        });
        // Revoking asks for confirmation first; confirming clears both consent flags and ends the
        // process, and cancelling leaves the stored answer as it was.
        this.revokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle("友情提示").setMessage("您的隐私协议撤销后会造成部分功能受限，APP运行将受到影响，你确定撤销隐私协议并退出当前APP？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // commit writes synchronously, so both false flags are on disk before the
                        // process is killed.
                        SharedPreferences.Editor edit = MainActivity.instance.getSharedPreferences(MainActivity.sharedPrefsName, 0).edit();
                        edit.putBoolean("ysxy", false);
                        edit.putBoolean("ysxyQX", false);
                        edit.commit();
                        dialogInterface.cancel();
                        // The one-second delay on the main looper lets the alert close before
                        // killProcess ends the app.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 1000);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            }
        });
    }

    @Override
    public void onDisagree() {
        SharedPreferences.Editor edit = MainActivity.instance.getSharedPreferences(MainActivity.sharedPrefsName, 0).edit();
        edit.putBoolean("ysxy", false);
        edit.commit();
        this.dialog.cancel();
        MainActivity.instance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void openPrivacyRules() {
        Intent intent = new Intent(MainActivity.instance, RuleActivity.class);
        intent.putExtra("privateRule", true);
        intent.putExtra("url", "http://www.gamesite.example/update/ProtocolComm/privateRulemajiangall.html");
        MainActivity.instance.startActivity(intent);
    }

    @Override
    public void openUserRules() {
        Intent intent = new Intent(MainActivity.instance, RuleActivity.class);
        intent.putExtra("privateRule", false);
        intent.putExtra("url", "http://www.gamesite.example/update/ProtocolComm/userRules.html");
        MainActivity.instance.startActivity(intent);
    }

    @Override
    public void onCheckChanged(boolean checked) {
    }

    @Override
    public void onAgree() {
        SharedPreferences shared = MainActivity.instance.getSharedPreferences(MainActivity.sharedPrefsName, 0);
        SharedPreferences.Editor edit = shared.edit();
        edit.putBoolean("ysxy", true);
        edit.commit();
        this.dialog.cancel();
        shared.getBoolean("ysxyQX", false);
        edit.putBoolean("ysxyQX", true);
        edit.commit();
        MMUApplication.getInstance().onCreate();
        MainActivity.instance.initYsdk();
    }

    /**
     * Called at the end of MainActivity.onCreate, also on first start while the consent dialog is
     * open. It queues the SDK start on MMUApplication's handler only once "ysxy" is stored and the
     * SDK has not started yet, so no SDK starts before consent.
     */
    public void startSdkInit() {
        SharedPreferences shared = MainActivity.instance.getSharedPreferences(MainActivity.sharedPrefsName, 0);
        if (shared.getBoolean("ysxy", false) && !SdkInitializer.isInitialized) {
            Message msg = Message.obtain();
            msg.what = 0;
            MMUApplication.getInstance().initHandler.sendMessage(msg);
        }
    }

    public Signature playId;
    public AlertDialog errorDialog;

    /**
     * Stores the first signing certificate in playId and builds errorDialog without showing it.
     * The argument is not used.
     */
    public void showErrorDialog(int ft) {
        try {
            // GET_SIGNATURES fills the signatures array, and index 0 is its first certificate.
            playId = MainActivity.instance.getPackageManager().getPackageInfo
                    (MainActivity.instance.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            errorDialog = new AlertDialog.Builder(MainActivity.instance)
                    .setTitle("严重警告")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setMessage("Error！").create();
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException, playId and errorDialog keep their earlier values, which
            // are null on a first call.
            e.printStackTrace();
        }
    }

    /**
     * Brand name constants for comparing with the device brand. brand is Build.BRAND in lower
     * case, read once when the class loads, so matching it against constants that contain
     * capitals, such as OPPO or HONOR, needs a case-insensitive compare.
     */
    public static class DeviceBrand {
        public static final String HONOR = "HONOR";
        public static final String HTC = "htc";
        public static final String HUAWEI_CAMEL = "Huawei";
        public static final String HUAWEI_UPPER = "HUAWEI";
        public static final String LENOVO = "lenovo";
        public static final String LE_MOBILE = "LeMobile";
        public static final String LG = "lg";
        public static final String MEIZU = "Meizu";
        public static final String NOVA = "nova";
        public static final String OPPO = "OPPO";
        public static final String SAMSUNG = "samsung";
        public static final String SONY = "sony";
        public static String brand = Build.BRAND.toLowerCase();
        public static final String XIAOMI = "xiaomi";
    }

    /**
     * Both score methods fill and return this same array, so a caller holding an earlier result
     * sees it change on the next call.
     */
    int[] scores = new int[4];

    // Adds the Sichuan game's saved scores once; the "sichuanfen" flag marks them as merged.
    public int[] loadSavedScores() {
        // The first file holds this game's four scores and the second holds the other game's,
        // stored under the same key names; a missing key reads as 0.
        SharedPreferences shared = MainActivity.instance.getSharedPreferences("net.telvinia.play.majiang.all.mi", 0);
        SharedPreferences.Editor pre = shared.edit();
        SharedPreferences shared2 = MainActivity.instance.getSharedPreferences("net.telvinia.play.majiangsichuan", 0);
        SharedPreferences.Editor pre2 = shared2.edit();
        int s0_1 = shared.getInt("MaJiangeScore0", 0);
        int s1_1 = shared.getInt("MaJiangeScore1", 0);
        int s2_1 = shared.getInt("MaJiangeScore2", 0);
        int s3_1 = shared.getInt("MaJiangeScore3", 0);
        int s0_2 = shared2.getInt("MaJiangeScore0", 0);
        int s1_2 = shared2.getInt("MaJiangeScore1", 0);
        int s2_2 = shared2.getInt("MaJiangeScore2", 0);
        int s3_2 = shared2.getInt("MaJiangeScore3", 0);
        boolean fen = shared2.getBoolean("sichuanfen", false);
        // Once the flag is set, the main scores are kept as they are. Otherwise each pair is
        // summed, for example 10 plus 5 gives 15, and the flag is committed so a later call does
        // not add the second file again. The int sums wrap on overflow.
        if (fen) {
            scores[0] = s0_1;
            scores[1] = s1_1;
            scores[2] = s2_1;
            scores[3] = s3_1;
        } else {
            scores[0] = s0_1 + s0_2;
            scores[1] = s1_1 + s1_2;
            scores[2] = s2_1 + s2_2;
            scores[3] = s3_1 + s3_2;
            pre2.putBoolean("sichuanfen", true);
            pre2.commit();
        }
        // The main file is rewritten even when nothing changed.
        pre.putInt("MaJiangeScore0", scores[0]);
        pre.putInt("MaJiangeScore1", scores[1]);
        pre.putInt("MaJiangeScore2", scores[2]);
        pre.putInt("MaJiangeScore3", scores[3]);
        pre.commit();
        return scores;
    }

    /**
     * Stores x0 to x3 as the new main scores. If no merge has happened yet, the second file's
     * scores are added first; for example, x0 = 20 and a stored 5 save 25. Whichever of this
     * method and loadSavedScores runs first performs the single merge.
     */
    public int[] mergeScores(int x0, int x1, int x2, int x3) {
        SharedPreferences shared = MainActivity.instance.getSharedPreferences("net.telvinia.play.majiang.all.mi", 0);
        SharedPreferences.Editor pre = shared.edit();
        SharedPreferences shared2 = MainActivity.instance.getSharedPreferences("net.telvinia.play.majiangsichuan", 0);
        SharedPreferences.Editor pre2 = shared2.edit();
        shared.getInt("MaJiangeScore0", 0);
        shared.getInt("MaJiangeScore1", 0);
        shared.getInt("MaJiangeScore2", 0);
        shared.getInt("MaJiangeScore3", 0);
        int s0_2 = shared2.getInt("MaJiangeScore0", 0);
        int s1_2 = shared2.getInt("MaJiangeScore1", 0);
        int s2_2 = shared2.getInt("MaJiangeScore2", 0);
        int s3_2 = shared2.getInt("MaJiangeScore3", 0);
        boolean fen = shared2.getBoolean("sichuanfen", false);
        if (fen) {
            scores[0] = x0;
            scores[1] = x1;
            scores[2] = x2;
            scores[3] = x3;
        } else {
            scores[0] = s0_2 + x0;
            scores[1] = s1_2 + x1;
            scores[2] = s2_2 + x2;
            scores[3] = s3_2 + x3;
            pre2.putBoolean("sichuanfen", true);
            pre2.commit();
        }
        pre.putInt("MaJiangeScore0", scores[0]);
        pre.putInt("MaJiangeScore1", scores[1]);
        pre.putInt("MaJiangeScore2", scores[2]);
        pre.putInt("MaJiangeScore3", scores[3]);
        pre.commit();
        return scores;
    }

    public void playSound(int sound) {
        // Plays the sample with id 1 whatever sound is passed, at full left and right volume,
        // priority 0, no loop and rate 1.0. SoundPool returns 0 and plays nothing if the sample
        // has not finished loading.
        this.soundPool.play(1, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    public void initSoundPool() {
        // The pool allows at most 4 streams. initSoundPool must run before playSound, or soundPool
        // is null.
        this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        this.soundIds = new HashMap<>();
        // SoundPool.load loads asynchronously; the id it returns is stored under key 1 with load
        // priority 1.
        this.soundIds.put(1, this.soundPool.load(MainActivity.instance, R.raw.button, 1));
    }
}
