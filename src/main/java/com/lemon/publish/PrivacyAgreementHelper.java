/*
 * Backs the game's main activity with a consent dialog, protocol download, tile sounds, text
 * wrapping, first-run dates and settings storage, all reached through the static
 * MainUI.uiinstance. Agreement is the boolean "ysxy" in the SharedPreferences file named by
 * MainUI.StrPublishID. showPrivacyDialog and showRuleDialog write it, fetchProtocolText and
 * loadSettings read it, and the RuleDialogViewHandler callbacks update it. Settings flow from the
 * default preferences into public fields through loadSettings, and the play methods read those
 * fields. The play methods need loadSettings and one of the two sound loaders to run first. The
 * wrapping methods share a row buffer and must run as beginFanAdd, then addFanText any number of
 * times, then getWrappedText.
 */
package com.lemon.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myapplication.MMUApplication;
import com.tencent.tmgp.majiangall.R;
import com.selnerio.play.majiang.MainUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import permissiondialog.RuleActivity;
import permissiondialog.RuleDialogs.RuleDialogViewHandler;
import permissiondialog.dialog.PermissionDialog;

/**
 * Implements RuleDialogViewHandler so it can pass itself to showRuleDialog as the handler. The
 * onAgreed and onDeclined callbacks act on the shared dialog field, so they close whichever dialog
 * was built last.
 */
public class PrivacyAgreementHelper implements RuleDialogViewHandler {
    //隐私协议弹窗、音效加载与设置存取的辅助类

    private String wrappedText;
    private String currentRow; //当前行文本
    /**
     * Row width budget in measureWidth units, where a CJK character counts 2. beginFanAdd sets it
     * and addFanText compares each row against it.
     */
    private int viewLength;
    /**
     * Bound by showPrivacyDialog and by showRuleDialog. Each call rebinds it to the layout it has
     * just inflated.
     */
    public LinearLayout agreeLayout;
    public LinearLayout agreeHintLayout;
    /**
     * Changing this box in the privacy dialog writes the agreement flag at once and closes the
     * dialog.
     */
    public CheckBox agreeCheckBox;
    public Button confirmButton;
    public Button revokeButton;
    public Button cancelRevokeButton;
    /**
     * Shared by showPrivacyDialog, showRuleDialog and the handler callbacks. Building a new dialog
     * replaces the reference without closing the old one, and onAgreed and onDeclined cancel
     * whichever one is stored here, so they need a prior show call.
     */
    public Dialog dialog;
    public TextView cancelText;
    public TextView okText;
    public TextView contentText;
    public TextView spareTextView;
    public View dividerLine;

    final int playerCount = 7;
    final boolean enabled = true;
    /**
     * Background choice, parsed from the string preference "iBgIndex" with a default of 10. On
     * first setup loadSettings replaces it with a random value from 0 to 3.
     */
    public int bgIndex;
    /**
     * Read from "key_options_dianpao", default true. saveSettings writes it back to the same key.
     */
    public boolean dianpaoEnabled;
    /**
     * A stored value of -1 means no card size has been chosen yet. loadSettings then picks 0, 1 or
     * 2 from the screen height and saves it.
     */
    public int viewCardIndex;
    /**
     * Kept as 1 or 0 rather than a boolean. Every play method checks it with > 0, and saveSettings
     * turns it back into a boolean with == 1.
     */
    public int voiceEnabled;
    /**
     * 1 when key_options_showNum is checked. Read and written by com.lemon.play.majiang.Settings.
     */
    public int showNum;
    /**
     * One option per seat: index 0 is "down", 1 "right", 2 "up" and 3 "left". A value of 0 makes
     * playCardSound shift tile keys into the second block of samples and makes playDiscardSound
     * use key 81. A value of 1 makes playDiscardSound use key 82.
     */
    public int[] keyOptions = new int[4];

    /**
     * Maps logical sound keys 1 to 83 to the sample IDs that SoundPool.load returns, and is
     * rebuilt by each loader. The play methods pass keys straight to SoundPool.play without
     * looking them up here, so each key must equal the ID that load returned for it.
     */
    private HashMap<Integer, Integer> soundIds;
    private HashMap<Integer, Integer> extraSoundIds;
    /**
     * Created by loadMahjongSounds or loadAltMahjongSounds, which replace any earlier pool.
     * releaseSoundPool frees it and sets it back to null.
     */
    public SoundPool soundPool;
    /**
     * A separate pool that holds only the sample queued by initSoundEffect. playClickSound plays
     * from this pool, not from soundPool.
     */
    public SoundPool effectSoundPool;
    /**
     * Set to true only after a loader has queued every sample. playCardSound, playSound and
     * playDiscardSound return without playing while it is false.
     */
    boolean soundsLoaded = false;
    /**
     * Counts up once per loading step. A full load reaches 77, which matches the progressMax set
     * by both loaders, and MainUI.RefreshViewPos is called after each step.
     */
    public int loadProgress = 0;
    public int progressMax = 10;
    /**
     * Parsed from the string preference "key_options_soundType" with a default of 0. saveSettings
     * also stores it as the int "shengyintype" in the publish-ID file.
     */
    public int soundType;
    public boolean keyAdEnabled = false;
    public String extraText = "";
    /**
     * Consent notice with two 《》 titles. If it is passed as myText to showRuleDialog, the first
     * title becomes the user-rules link and the second the privacy-rules link.
     */
    public String welcomeText = "欢迎使用全番单机麻将游戏，本游戏适用于18+年龄使用，如果您已满18+，请您仔细查看\n" +
            "•此游戏采取单机AI模式，严禁任何形式赌博或辅助赌博等违法行为\n" +
            "•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息的情况，以及您所享有的相关权利。\n\n" +
            "•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。\n\n" +
            "•我们会采用业界领先的安全技术保护好您的个人信息。\n\n" +
            "您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n\n" +
            "如您同意，请点击“同意”开始接受我们的服务。";

    // 汉字和全角逗号按2个宽度计算，其余字符按1个
    public static int measureWidth(String str) {
        // Null counts as width 0, so an unset row measures as empty instead of throwing.
        if(str==null) return 0;
        int len = 0;
        for (int i=0;i< str.length();i++) {
            // Example: "清一色，ab" gives 2+2+2+2+1+1 = 10, because each ideograph and the full-width
            // comma add 2 and each ASCII letter adds 1.
            if(isChineseChar(str.charAt(i))) len = len+2;
            else len++;
        }
        return len;
    }


    /**
     * Reads the stream as UTF-8 one line at a time and ends every line, including the last, with
     * "\n". For example "a\r\nb" becomes "a\nb\n", and an empty stream gives "". The stream is not
     * closed here, so the caller owns it; loadLocalProtocol closes it with try-with-resources.
     */
    public static String readStreamAsString(InputStream input) {
        BufferedReader reader = null;
        try {
            // Java requires every platform to support UTF-8, so this catch is not reached in
            // practice.
            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        StringBuffer sb = new StringBuffer("");
        String line ;
        try {
            // An IOException part-way through is printed, and the text read up to that point is
            // still returned.
            while( (line = reader.readLine())!=null ) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Counts ideographs in U+4E00–U+9FFF and Extension A (U+3400–U+4DBF) as wide, plus the
     * full-width comma that addFanText uses as its separator. Other full-width punctuation, such
     * as 《 or 。, is not matched and counts as width 1.
     */
    public static boolean isChineseChar(char c)   {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if(    (c>=0x4e00&&c<=0x9fff)
                ||(c>=0x3400&&c<=0x4dbf)
                ||(c>=0x20000&&c<=0x2a6df)
                ||c=='，'
        ) return true;
        else return false;
    }

    /**
     * Filled either by fetchProtocolText's successful response, which runs on an OkHttp worker
     * thread, or by loadLocalProtocol from the bundled asset.
     */
    public String userProtocolText = "";
    /**
     * In-memory copy of the "ysxy" flag. showPrivacyDialog, the fetch response and loadSettings
     * refresh it from storage; it is not pushed back to storage from here.
     */
    public boolean privacyAgreed = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object and throws
     * if that thread has none, so this helper must be constructed on a Looper thread such as the
     * UI thread.
     */
    public Handler uiHandler = new Handler();

    /**
     * Inflates the consent layout and reads the stored agreement and first-run date. It may record
     * agreement for early installs, starts the protocol download, and shows the dialog if it is
     * still needed. It then sizes the window and wires the buttons.
     */
    public void showPrivacyDialog()
    {
        LayoutInflater inflater1 = LayoutInflater .from(MainUI.uiinstance);
        View layout = inflater1.inflate(R.layout.dialog_xieyi_yinsi_style, null);


        TextView titleTextView = layout.findViewById(R.id.tv_title);
        cancelText = layout.findViewById(R.id.tv_cancel);
        okText = layout.findViewById(R.id.tv_ok);
        contentText = layout.findViewById(net.telvinia.ad.R.id.tv_content);
        dividerLine=layout.findViewById(R.id.tv_viewline);
        confirmButton=layout.findViewById(R.id.tv_queding);
        agreeLayout= layout.findViewById(net.telvinia.ad.R.id.yszc_tongyi);
        String publishID = MainUI.StrPublishID;
        // Mode 0 is Context.MODE_PRIVATE. This is the same publish-ID file that every agreement
        // and date method here uses.
        SharedPreferences sp =MainUI.uiinstance.getSharedPreferences(publishID, 0);
        agreeCheckBox= layout.findViewById(R.id.yszccheckBox);
        // The agreement value is read before the cutoff check below, and the show decision further
        // down uses this value.
        privacyAgreed = sp.getBoolean("ysxy",false);

        // A missing first-run record reads as 0 for all three parts, and the year test below
        // relies on that.
        int firsyear = sp.getInt("FirstYear", 0);
        int firsmonth = sp.getInt("FirstMonth", 0);
        int firsday = sp.getInt("FirstDay", 0);
        String strfirsyear = String.valueOf(firsyear);
        String strfirsmonth = String.valueOf(firsmonth);
        // Pads the month and day to two digits so the string matches "yyyy-MM-dd". For example
        // 2021, 3 and 7 become "2021-03-07".
        if (strfirsmonth.length()==1){
            strfirsmonth="0"+strfirsmonth;
        }
        String strfirsday= String.valueOf(firsday);
        if (strfirsday.length()==1) {
            strfirsday="0"+strfirsday;
        }

        String strfirsdate = strfirsyear+"-"+strfirsmonth+"-"+strfirsday;



        // Both the stored date and the cutoff are parsed with this one formatter in the device
        // time zone, so comparing their millisecond values compares calendar days.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        boolean AddAd = false;

        // If the recorded first day is before the fixed cutoff, the install is marked as agreed
        // without asking. On or after the cutoff, AddAd allows the dialog. A parse failure is
        // swallowed and leaves AddAd false. No stored first day gives "0-00-00", which the strict
        // parse rejects, so nothing is recorded for it.
        format.setLenient(false);
        try {

            Date on_Date = format.parse(strfirsdate);
            Date qjd_Date = format.parse("2020-03-05");

            if (on_Date.getTime() >= qjd_Date.getTime()){
                AddAd = true;
            }else if (on_Date.getTime() < qjd_Date.getTime()){
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putBoolean("ysxy",true);
                spEditor.commit();
            }



        } catch (Exception e) {

            e.getMessage();
        }



        // The download runs asynchronously and reports through MainUI's handler. The returned
        // string is the text as it was before the request and is ignored here.
        fetchProtocolText("yszc.txt");
        // Builds the dialog from the already inflated layout, so the views found above are the
        // ones shown.
        dialog = new Dialog(MainUI.uiinstance, net.telvinia.ad.R.style.custom_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The first-run year is 0 only when no date has been stored. With a stored date on or
        // after the cutoff, the dialog is shown even when agreement already exists.
        if (firsyear !=0) {
            if (AddAd) {
                dialog.show();
            }
        }
        // Without a stored agreement the dialog asks for one.
        if(!privacyAgreed) {
            dialog.show();
        }
        titleTextView.setText("隐私政策和用户协议");
        // Making the window background transparent lets the custom layout draw its own shape
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics dm = MainUI.uiinstance.getResources().getDisplayMetrics();
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

        // Sizes the dialog to 55% of the screen width and 70% of the height. For example,
        // 1920×1080 pixels gives 1056×756.
        p.width = (int)(width * 0.55);    //宽度设置为屏幕宽度的0.55
        p.height = (int)(height * 0.7);   //高度设置为屏幕高度的0.7
        dialog.getWindow().setAttributes(p);
        // This button only closes the dialog. It writes no agreement flag.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SharedPreferences sp =MainUI.uiinstance.getSharedPreferences(publishID,0);
                boolean ysxysymsTG = sp.getBoolean("ysxyQX",false);


            }
        });
        // Refusal ends the activity and kills the process, so the app cannot carry on without
        // agreement.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MainUI.uiinstance.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        // commit writes the flag synchronously before the dialog closes, so a later read of "ysxy"
        // sees true.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                SharedPreferences sp =MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putBoolean("ysxy",true);
                spEditor.commit();
                dialog.cancel();
                boolean ysxysymsTG = sp.getBoolean("ysxyQX",false);

            }
        });

        // Either state of the box is saved to "ysxy" straight away, and the dialog then closes. A
        // single tap therefore both records the choice and dismisses the dialog.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {




                SharedPreferences sp;
                SharedPreferences.Editor spEditor;
                if (isChecked)
                {
                    sp = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                    spEditor = sp.edit();
                    spEditor.putBoolean("ysxy",true);

                }else{
                    sp = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                    spEditor = sp.edit();
                    spEditor.putBoolean("ysxy",false);
                }
                spEditor.commit();
                dialog.cancel();
            }
        });
    }

    /**
     * Fallback source for the protocol text, taken from the bundled asset "UserProtocol.txt". If
     * the asset cannot be opened or read, userProtocolText keeps its previous value.
     */
    public void loadLocalProtocol()
    {
        //load protocol from local
        try (InputStream ioprotocol = MainUI.uiinstance.getAssets().open("UserProtocol.txt")) {
            userProtocolText = readStreamAsString( ioprotocol );
            System.out.println("ysxystr="+userProtocolText);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Where fetchProtocolText downloads the protocol text from.
     */
    public static String protocolUrl = "http://www.publisher.example/update/Protocolh/Protocolsichuan.txt";

    /**
     * Sends an asynchronous GET to protocolUrl with a new OkHttpClient and returns at once.
     * Results reach MainUI.uiinstance.yxzcmHandler as arg1 codes: 2 for a network failure or a
     * 404, 3 for text downloaded before agreement, and 4 for text downloaded after agreement. The
     * filename argument plays no part in the request.
     */
    public String fetchProtocolText(String filename)
    {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(protocolUrl)
                .build();
        //创建一个Call
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the local asset text is loaded before code 2 is sent, so
                // the handler can already use userProtocolText when it receives that code.
                loadLocalProtocol();
                Message msg = new Message();
                msg.arg1 = 2;
                MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers status codes 200 to 299. Only then is the body taken as the
                // protocol text.
                if (response.isSuccessful()) {

                    // string() reads the whole body into memory on the callback's worker thread,
                    // not on the UI thread.
                    userProtocolText = response.body().string();
                    String publishID = MainUI.StrPublishID;
                    SharedPreferences sp =MainUI.uiinstance.getSharedPreferences(publishID, 0);
                    // The flag is read again here because the user may have agreed while the
                    // request was in flight, and the code sent must reflect the latest committed
                    // choice.
                    privacyAgreed = sp.getBoolean("ysxy",false);

                    Message msg;
                    if(privacyAgreed) {
                        msg = new Message();
                        msg.arg1 = 4;
                        MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.arg1 = 3;
                        MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
                    }
                }
                // A 404 is not in the success range, so it sends only code 2. Other failing
                // statuses, such as 500, send no message at all.
                if (response.code() == 404) {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    MainUI.uiinstance.yxzcmHandler.sendMessage(msg);
                }
                // Closing the response releases its connection whichever branch ran.
                response.close();
            }
        });
        return userProtocolText;
    }

    /**
     * True only in SIM_STATE_READY. An absent, locked or unknown SIM gives false.
     */
    public boolean isSimReady(Context context){
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Gives false for a null context or when there is no active network, and otherwise returns the
     * active network's isAvailable value.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * Builds a separate four-stream pool for the click effect. playClickSound plays sample ID 1,
     * which is the ID this single load is expected to get in the fresh pool.
     */
    public void initSoundEffect()
    {

        effectSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        effectSoundPool.load(MainUI.uiinstance, R.raw.sz, 1);

    }

    /**
     * Builds, shows and replaces the shared dialog with the rule layout. showButton decides both
     * whether the dialog can be dismissed and which button block appears. The two 《》 titles in
     * myText become links that call the handler, and the OK and cancel views call its onAgreed and
     * onDeclined.
     */
    public void showRuleDialog(boolean showButton, final Context context, String myTitle, String myText, final int textColor, final RuleDialogViewHandler dialogViewHandler)
    {
        dialog = new Dialog(context,net.telvinia.ad.R.style.POLICY_DIALOG);//指定自定义样式
        // With showButton false, neither the back key nor a touch outside closes the dialog, so
        // the user has to use one of its buttons.
        dialog.setCanceledOnTouchOutside(showButton);
        dialog.setCancelable(showButton);
        dialog.setContentView(net.telvinia.ad.R.layout.layout_ruleshow);//指定自定义布局
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

        // Uses the same 55% × 70% screen sizing as the privacy dialog.
        p.width = (int)(width * 0.55);    //宽度设置为屏幕宽度的0.55
        p.height = (int)(height * 0.7);   //高度设置为屏幕高度的0.7
        dialog.getWindow().setAttributes(p);
        dialog.show();//显示对话框

        final TextView okText = (TextView) dialog.findViewById(R.id.tv_ok);
        final TextView cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        final TextView textContent = (TextView) dialog.findViewById(R.id.tv_text);

        title.setText(myTitle);
        agreeLayout= (LinearLayout) dialog.findViewById(net.telvinia.ad.R.id.yszc_tongyi);
        agreeHintLayout=(LinearLayout)dialog.findViewById(net.telvinia.ad.R.id.yszc_tongyitishi);
        revokeButton=(Button)dialog.findViewById(net.telvinia.ad.R.id.tv_chexiao);
        cancelRevokeButton=(Button)dialog.findViewById(net.telvinia.ad.R.id.tv_chequxiao);

        // With showButton true the agree block is shown. With false the hint block is shown
        // instead, and it holds the revoke and cancel-revoke buttons.
        if(showButton) {
            agreeLayout.setVisibility(View.VISIBLE);
            agreeHintLayout.setVisibility(View.GONE);
        } else {
            agreeLayout.setVisibility(View.GONE);
            agreeHintLayout.setVisibility(View.VISIBLE);
        }


        // 获取文本中第一个《的位置
        final int firstStartIndex = myText.indexOf("《");
        // 获取文本中第一个》的位置
        final int firstEndIndex = myText.indexOf("》")+1;
        // 获取文本中第二个《的位置（从第一个《之后开始查找）
        final int secondStartIndex = myText.indexOf("《",firstStartIndex+1);

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(myText);
        // 为第一个书名号内的文字添加点击事件
        spannable.setSpan(new ClickableSpan() {
                              @Override
                              public void onClick(View view) {
                                  // The null check lets callers pass no handler, in which case the
                                  // links do nothing when tapped.
                                  if(dialogViewHandler!=null)
                                      dialogViewHandler.onOpenUserRules();
                              }
                          }
                , firstStartIndex, firstEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span is added to the same builder after this first setText, and the text is
        // set again after it.
        textContent.setText(spannable);
        // 设置可点击文字的颜色
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(textColor)),
                firstStartIndex, firstEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 让文本中的链接可以点击
        textContent.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置到TextView对象
        textContent.setText(spannable);

        // A second link is made only when a second 《 exists after the first one, so text with one
        // title gets one link.
        if(secondStartIndex!=-1) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (dialogViewHandler != null)
                        dialogViewHandler.onOpenPrivacyRules();
                }
            }
                    , secondStartIndex, myText.lastIndexOf("》")+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textContent.setText(spannable);

            // 设置可点击文字的颜色
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(textColor)),
                    secondStartIndex, myText.lastIndexOf("》")+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(spannable);
        }

        // The dialog is dismissed before the handler runs. When this helper is its own handler,
        // onAgreed then saves agreement and cancels the already dismissed dialog.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();//关闭对话框

                if(dialogViewHandler!=null)
                    dialogViewHandler.onAgreed();
            }
        });


        // When this helper is the handler, onDeclined clears agreement and kills the process.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(dialogViewHandler!=null)
                    dialogViewHandler.onDeclined();
            }
        });
        // Closes the rule dialog and leaves the agreement unchanged.
        cancelRevokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        {//添加软件隐私政策撤销选项
            // Asks for confirmation before revoking. Choosing cancel in the alert does nothing.
            revokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new android.app.AlertDialog.Builder(context)
                            .setTitle("友情提示")
                            .setMessage("您的隐私协议撤销后会造成部分功能受限，APP运行将受到影响，你确定撤销隐私协议并退出当前APP？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //将撤销信息写入SharedPreferences
                                    SharedPreferences sp=MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                                    SharedPreferences.Editor spEditor = sp.edit();
                                    spEditor.putBoolean("ysxy", false);
                                    spEditor.putBoolean("ysxyQX",false);
                                    spEditor.commit();
                                    // The dialog here is the listener's parameter, which hides the
                                    // field, so this closes the confirmation alert and not the
                                    // rule dialog.
                                    dialog.cancel();
                                    // The delay is posted to the main Looper, so the kill runs
                                    // about 1000 ms later on the UI thread, after the alert has
                                    // closed.
                                    new Handler(Looper.getMainLooper())
                                            .postDelayed(
                                                    new Runnable() {
                                                        public void run() {
                                                            android.os.Process.killProcess(android.os.Process.myPid());
                                                        }
                                                    },
                                                    1000);  //延时1秒，1秒后执行run方法内的动作。
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Saves agreement first and commits it, then closes the shared dialog. It then sets "ysxyQX"
     * to true through the same editor with a second commit. The dialog field must already hold a
     * dialog, because cancel is called on it.
     */
    @Override
    public void onAgreed()
    {
        SharedPreferences sp = MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean("ysxy",true);
        spEditor.commit();
        dialog.cancel();
        boolean ysxysymsTG = sp.getBoolean("ysxyQX",false);

        spEditor.putBoolean("ysxyQX",true);
        spEditor.commit();
    }

    /**
     * Clears agreement, closes the shared dialog, then finishes the activity and kills the
     * process. Refusing therefore always ends the app.
     */
    @Override
    public void onDeclined() {

        SharedPreferences sp =MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean("ysxy",false);
        spEditor.commit();
        dialog.cancel();
        MainUI.uiinstance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Required by RuleDialogViewHandler. Changes to the check box are ignored here.
     */
    @Override
    public void onCheckChanged(boolean checked) {

    }

    /**
     * Opens RuleActivity with privateRule false and the address of the user-rules page.
     */
    @Override
    public void onOpenUserRules() {
        Intent intent = new Intent(MainUI.uiinstance, RuleActivity.class);
        intent.putExtra("privateRule",false);
        intent.putExtra("url","http://www.publisher.example/update/ProtocolComm/userRules.html");

        MainUI.uiinstance.startActivity(intent);

    }

    /**
     * Like onOpenUserRules, but privateRule is true and the address points to the privacy-rules
     * page.
     */
    @Override
    public void onOpenPrivacyRules() {
        Intent intent = new Intent(MainUI.uiinstance, RuleActivity.class);
        intent.putExtra("privateRule",true);
        intent.putExtra("url","http://www.publisher.example/update/ProtocolComm/privateRulemajiangall.html");
        MainUI.uiinstance.startActivity(intent);

    }

    /**
     * Adds one item to the row being wrapped. Let r be viewLength minus the widths of the row and
     * the item. If r is 0 or 1, the item ends the row with no comma and the row is flushed.
     * Otherwise the item gets a trailing "，" (width 2) and either goes on the row or, if it would
     * pass viewLength, starts a new row. For example, with viewLength 10, "清一色" (6) gives row
     * "清一色，" (8), and then "碰" (2) gives r = 0, so the row "清一色，碰" is flushed.
     */
    public void addFanText(String strOneAnd)
    {
        String strOneAll = strOneAnd;
        // Example of a full row: with row "清一色，" (8) and item "七对" (4), r is -2. The else branch
        // then flushes "清一色，" and starts a new row with "七对，".
        if(viewLength-(measureWidth(currentRow)+ measureWidth(strOneAnd))<2 && viewLength-(measureWidth(currentRow)+ measureWidth(strOneAnd))>=0) {
            System.out.println("//Pomelo.AddFan m_viewlen:" + viewLength);
            System.out.println("//Pomelo." + strOneAnd);
            System.out.println("//Pomelo.AddFan strOneAll Width:" + measureWidth(strOneAnd));
            System.out.println("//Pomelo." + currentRow);
            System.out.println("//Pomelo.AddFan m_tmpRow Width:" + measureWidth(currentRow));
            currentRow += strOneAnd;
            wrappedText += currentRow;
            wrappedText += "\r\n";
            currentRow = "";
        } else {
            strOneAll = strOneAnd + "，";
            System.out.println("Pomelo.AddFan m_viewlen:"+ viewLength);
            System.out.println("Pomelo."+strOneAll);
            System.out.println("Pomelo.AddFan strOneAll Width:"+ measureWidth(strOneAll));
            System.out.println("Pomelo."+ currentRow);
            System.out.println("Pomelo.AddFan m_tmpRow Width:"+ measureWidth(currentRow));
            // An item wider than viewLength on its own still becomes a row by itself and goes past
            // the budget, because nothing splits it.
            if(measureWidth(currentRow)+ measureWidth(strOneAll)>viewLength)
            {
                wrappedText += currentRow;
                wrappedText += "\r\n";
                currentRow = strOneAll;
            } else
                currentRow = currentRow + strOneAll;

        }
    }
    /**
     * Must run before the first addFanText. It sets the width budget and empties both buffers;
     * without it the buffers would hold text from an earlier run, or null.
     */
    public void beginFanAdd(int tdefinedlen) {
        viewLength = tdefinedlen;
        wrappedText = "";
        currentRow = "";
        System.out.println("Pomelo.BeginFanAdd m_viewlen:" + viewLength);
    }

    /**
     * Stores the app's first signing signature in MainUI.uiinstance.m_playid and builds an alert
     * into m_dialog. create only builds the alert; nothing here shows it. If the package cannot be
     * found, the error is printed and neither field is set.
     */
    public void showErrorDialog(int ft)
    {
        try {
            MainUI.uiinstance.m_playid = MainUI.uiinstance.getPackageManager().getPackageInfo
                    (MainUI.uiinstance.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            MainUI.uiinstance.m_dialog = new AlertDialog.Builder(MainUI.uiinstance)
                    .setTitle("严重警告")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setMessage("Error！").create();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * If no first-run year is stored, records today and returns true. Otherwise it compares the
     * stored year, month and day with today's. So it is true on every call during the first
     * calendar day and false afterwards.
     */
    public boolean isFirstDayToday() {


        boolean isfirstdaytoday = false;


        //声明SharedPreferences对象
        SharedPreferences sp;
        String publishID = MainUI.StrPublishID;
        sp =MainUI.uiinstance.getSharedPreferences(publishID, 0);


        int firsyear = sp.getInt("FirstYear", 0);
        if (firsyear==0) {
            saveFirstDay();
            isfirstdaytoday=true;
        }else {
            firsyear = sp.getInt("FirstYear", 0);
            int firsmonth = sp.getInt("FirstMonth", 0);
            int firsday = sp.getInt("FirstDay", 0);

            Calendar c = Calendar.getInstance();
            int thisYear = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, and the +1 matches the 1-based month that saveFirstDay
            // stores.
            int thisMonth = c.get(Calendar.MONTH) + 1;
            int thisDate = c.get(Calendar.DAY_OF_MONTH);
            Log.v("onCreate","datecompare:"+firsyear+","+thisYear+","+firsmonth+","+thisMonth+","+firsday+","+thisDate);
            if ((firsyear==thisYear)&&(firsmonth==thisMonth)&&(firsday==thisDate)) {
                isfirstdaytoday=true;
            }
        }
        return isfirstdaytoday;
    }

    /**
     * Does the same as isFirstDayToday with its own "FirstGG…" keys, so the two first days are
     * tracked separately.
     */
    public boolean isFirstGGDayToday() {


        boolean isfirstGGdaytoday = false;


        //声明SharedPreferences对象
        SharedPreferences sp;
        String publishID = MainUI.StrPublishID;
        sp =MainUI.uiinstance.getSharedPreferences(publishID, 0);


        int GGfirsyear = sp.getInt("FirstGGYear", 0);
        if (GGfirsyear==0) {
            saveFirstGGDay();
            isfirstGGdaytoday=true;
        }else {
            GGfirsyear = sp.getInt("FirstGGYear", 0);
            int GGfirsmonth = sp.getInt("FirstGGMonth", 0);
            int GGfirsday = sp.getInt("FirstGGDay", 0);

            Calendar c = Calendar.getInstance();
            int thisYear = c.get(Calendar.YEAR);
            int thisMonth = c.get(Calendar.MONTH) + 1;
            int thisDate = c.get(Calendar.DAY_OF_MONTH);
            Log.v("onCreate","datecompare:"+GGfirsyear+","+thisYear+","+GGfirsmonth+","+thisMonth+","+GGfirsday+","+thisDate);
            if ((GGfirsyear==thisYear)&&(GGfirsmonth==thisMonth)&&(GGfirsday==thisDate)) {
                isfirstGGdaytoday=true;
            }
        }
        return isfirstGGdaytoday;
    }

    public void releaseSoundPool()
    {
        // The null check and the reset to null make repeated calls harmless.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }


    /**
     * Finishes wrapping. It appends the pending row only when that row is longer than one
     * character, then strips one trailing "\r\n" and then one trailing "，". For example,
     * "清一色，\r\n" with pending row "七对，" becomes "清一色，\r\n七对".
     */
    public String getWrappedText()
    {
        //返回分割纯文本
        if( currentRow.length()>1) wrappedText+=currentRow;
        if(wrappedText.endsWith("\r\n")) {
            wrappedText = wrappedText.substring(0, wrappedText.length() - 2);
        }
        if(wrappedText.endsWith("，")) {
            wrappedText = wrappedText.substring(0, wrappedText.length() - 1);
        }
        return wrappedText;
    }

    /**
     * Returns the address saved by saveSoftUpdate, or "" if none has been saved.
     */
    public String getSoftUpdateUrl()
    {
        String publishID = MainUI.StrPublishID;
        SharedPreferences sp =MainUI.uiinstance.getSharedPreferences(publishID, 0);
        sp.edit();
        return sp.getString("softupdate",
                "");
    }

    /**
     * Fills a new pool with 83 samples. Keys 1–9 are w1–w9, 10–18 are t1–t9, 19–27 are b1–b9,
     * 28–34 are the seven honour sounds and 35–38 are eat, peng, gang and hu. Keys 39–76 repeat
     * that layout with the "g" resources. The layout offset of 38 is the shift that playCardSound
     * adds.
     */
    public void loadMahjongSounds() {
        loadProgress = 0;
        progressMax = 77;
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap<>();

        // SoundPool.load queues the sample and returns its ID right away. Each call adds one
        // progress step and a RefreshViewPos call.
        soundIds.put(1, soundPool.load(MainUI.uiinstance, R.raw.w1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(2, soundPool.load(MainUI.uiinstance, R.raw.w2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(3, soundPool.load(MainUI.uiinstance, R.raw.w3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(4, soundPool.load(MainUI.uiinstance, R.raw.w4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(5, soundPool.load(MainUI.uiinstance, R.raw.w5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(6, soundPool.load(MainUI.uiinstance, R.raw.w6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(7, soundPool.load(MainUI.uiinstance, R.raw.w7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(8, soundPool.load(MainUI.uiinstance, R.raw.w8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(9, soundPool.load(MainUI.uiinstance, R.raw.w9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(10, soundPool.load(MainUI.uiinstance, R.raw.t1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(11, soundPool.load(MainUI.uiinstance, R.raw.t2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(12, soundPool.load(MainUI.uiinstance, R.raw.t3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(13, soundPool.load(MainUI.uiinstance, R.raw.t4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(14, soundPool.load(MainUI.uiinstance, R.raw.t5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(15, soundPool.load(MainUI.uiinstance, R.raw.t6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(16, soundPool.load(MainUI.uiinstance, R.raw.t7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(17, soundPool.load(MainUI.uiinstance, R.raw.t8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(18, soundPool.load(MainUI.uiinstance, R.raw.t9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(19, soundPool.load(MainUI.uiinstance, R.raw.b1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(20, soundPool.load(MainUI.uiinstance, R.raw.b2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(21, soundPool.load(MainUI.uiinstance, R.raw.b3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(22, soundPool.load(MainUI.uiinstance, R.raw.b4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(23, soundPool.load(MainUI.uiinstance, R.raw.b5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(24, soundPool.load(MainUI.uiinstance, R.raw.b6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(25, soundPool.load(MainUI.uiinstance, R.raw.b7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(26, soundPool.load(MainUI.uiinstance, R.raw.b8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(27, soundPool.load(MainUI.uiinstance, R.raw.b9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        // Keys 28–34 are df, nf, xf, bf, zhong, fa and bai, in that order. Key 66 onward repeats
        // this order in the second block.
        soundIds.put(28, soundPool.load(MainUI.uiinstance, R.raw.df, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(29, soundPool.load(MainUI.uiinstance, R.raw.nf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(30, soundPool.load(MainUI.uiinstance, R.raw.xf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(31, soundPool.load(MainUI.uiinstance, R.raw.bf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(32, soundPool.load(MainUI.uiinstance, R.raw.zhong, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(33, soundPool.load(MainUI.uiinstance, R.raw.fa, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(34, soundPool.load(MainUI.uiinstance, R.raw.bai, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        soundIds.put(35, soundPool.load(MainUI.uiinstance, R.raw.eat, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(36, soundPool.load(MainUI.uiinstance, R.raw.peng, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(37, soundPool.load(MainUI.uiinstance, R.raw.gang, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(38, soundPool.load(MainUI.uiinstance, R.raw.hu, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        // The second block starts here at key 39, which is 1 + 38, so key k + 38 is the second
        // version of key k.
        soundIds.put(39, soundPool.load(MainUI.uiinstance, R.raw.gw1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(40, soundPool.load(MainUI.uiinstance, R.raw.gw2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(41, soundPool.load(MainUI.uiinstance, R.raw.gw3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(42, soundPool.load(MainUI.uiinstance, R.raw.gw4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(43, soundPool.load(MainUI.uiinstance, R.raw.gw5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(44, soundPool.load(MainUI.uiinstance, R.raw.gw6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(45, soundPool.load(MainUI.uiinstance, R.raw.gw7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(46, soundPool.load(MainUI.uiinstance, R.raw.gw8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(47, soundPool.load(MainUI.uiinstance, R.raw.gw9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        soundIds.put(48, soundPool.load(MainUI.uiinstance, R.raw.gt1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(49, soundPool.load(MainUI.uiinstance, R.raw.gt2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(50, soundPool.load(MainUI.uiinstance, R.raw.gt3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(51, soundPool.load(MainUI.uiinstance, R.raw.gt4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(52, soundPool.load(MainUI.uiinstance, R.raw.gt5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(53, soundPool.load(MainUI.uiinstance, R.raw.gt6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(54, soundPool.load(MainUI.uiinstance, R.raw.gt7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(55, soundPool.load(MainUI.uiinstance, R.raw.gt8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(56, soundPool.load(MainUI.uiinstance, R.raw.gt9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(57, soundPool.load(MainUI.uiinstance, R.raw.gb1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(58, soundPool.load(MainUI.uiinstance, R.raw.gb2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(59, soundPool.load(MainUI.uiinstance, R.raw.gb3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(60, soundPool.load(MainUI.uiinstance, R.raw.gb4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(61, soundPool.load(MainUI.uiinstance, R.raw.gb5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(62, soundPool.load(MainUI.uiinstance, R.raw.gb6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(63, soundPool.load(MainUI.uiinstance, R.raw.gb7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(64, soundPool.load(MainUI.uiinstance, R.raw.gb8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(65, soundPool.load(MainUI.uiinstance, R.raw.gb9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(66, soundPool.load(MainUI.uiinstance, R.raw.gdf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(67, soundPool.load(MainUI.uiinstance, R.raw.gnf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(68, soundPool.load(MainUI.uiinstance, R.raw.gxf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(69, soundPool.load(MainUI.uiinstance, R.raw.gbf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(70, soundPool.load(MainUI.uiinstance, R.raw.gzhong, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(71, soundPool.load(MainUI.uiinstance, R.raw.gfa, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(72, soundPool.load(MainUI.uiinstance, R.raw.gbai, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        soundIds.put(73, soundPool.load(MainUI.uiinstance, R.raw.geat, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(74, soundPool.load(MainUI.uiinstance, R.raw.gpeng, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(75, soundPool.load(MainUI.uiinstance, R.raw.ggang, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(76, soundPool.load(MainUI.uiinstance, R.raw.ghu, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        // Keys 77–83 are loaded without their own progress steps. playDiscardSound uses 81 (gguo)
        // and 82 (guo).
        soundIds.put(77, soundPool.load(MainUI.uiinstance, R.raw.button, 1));
        soundIds.put(78, soundPool.load(MainUI.uiinstance, R.raw.sz, 1));
        soundIds.put(79, soundPool.load(MainUI.uiinstance, R.raw.gamewin, 1));
        soundIds.put(80, soundPool.load(MainUI.uiinstance, R.raw.chutop, 1));

        soundIds.put(81, soundPool.load(MainUI.uiinstance, R.raw.gguo, 1));
        soundIds.put(82, soundPool.load(MainUI.uiinstance, R.raw.guo, 1));
        soundIds.put(83, soundPool.load(MainUI.uiinstance, R.raw.gameover, 1));
        // This single step for the last seven samples brings loadProgress to 77, equal to
        // progressMax.
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // Set only after every load call has returned, so the play methods stay silent during
        // loading.
        soundsLoaded = true;

    }

    /**
     * Uses the same 83-key layout as loadMahjongSounds, so the play methods work unchanged. The
     * suited tiles and peng, gang and hu in both blocks come from the underscore-prefixed
     * resources. The honours, eat and keys 77–83 share the base resources.
     */
    public void loadAltMahjongSounds() {
        loadProgress = 0;
        progressMax = 77;
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap<>();

        soundIds.put(1, soundPool.load(MainUI.uiinstance, R.raw._w1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(2, soundPool.load(MainUI.uiinstance, R.raw._w2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(3, soundPool.load(MainUI.uiinstance, R.raw._w3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(4, soundPool.load(MainUI.uiinstance, R.raw._w4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(5, soundPool.load(MainUI.uiinstance, R.raw._w5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(6, soundPool.load(MainUI.uiinstance, R.raw._w6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(7, soundPool.load(MainUI.uiinstance, R.raw._w7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(8, soundPool.load(MainUI.uiinstance, R.raw._w8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(9, soundPool.load(MainUI.uiinstance, R.raw._w9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(10, soundPool.load(MainUI.uiinstance, R.raw._t1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(11, soundPool.load(MainUI.uiinstance, R.raw._t2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(12, soundPool.load(MainUI.uiinstance, R.raw._t3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(13, soundPool.load(MainUI.uiinstance, R.raw._t4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(14, soundPool.load(MainUI.uiinstance, R.raw._t5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(15, soundPool.load(MainUI.uiinstance, R.raw._t6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(16, soundPool.load(MainUI.uiinstance, R.raw._t7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(17, soundPool.load(MainUI.uiinstance, R.raw._t8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(18, soundPool.load(MainUI.uiinstance, R.raw._t9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(19, soundPool.load(MainUI.uiinstance, R.raw._b1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(20, soundPool.load(MainUI.uiinstance, R.raw._b2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(21, soundPool.load(MainUI.uiinstance, R.raw._b3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(22, soundPool.load(MainUI.uiinstance, R.raw._b4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(23, soundPool.load(MainUI.uiinstance, R.raw._b5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(24, soundPool.load(MainUI.uiinstance, R.raw._b6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(25, soundPool.load(MainUI.uiinstance, R.raw._b7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(26, soundPool.load(MainUI.uiinstance, R.raw._b8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(27, soundPool.load(MainUI.uiinstance, R.raw._b9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        // The honour sounds are the same resources as in loadMahjongSounds. Only the suited and
        // action sounds differ between the two loaders.
        soundIds.put(28, soundPool.load(MainUI.uiinstance, R.raw.df, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(29, soundPool.load(MainUI.uiinstance, R.raw.nf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(30, soundPool.load(MainUI.uiinstance, R.raw.xf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(31, soundPool.load(MainUI.uiinstance, R.raw.bf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(32, soundPool.load(MainUI.uiinstance, R.raw.zhong, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(33, soundPool.load(MainUI.uiinstance, R.raw.fa, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(34, soundPool.load(MainUI.uiinstance, R.raw.bai, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        soundIds.put(35, soundPool.load(MainUI.uiinstance, R.raw.eat, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(36, soundPool.load(MainUI.uiinstance, R.raw._peng, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(37, soundPool.load(MainUI.uiinstance, R.raw._gang, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(38, soundPool.load(MainUI.uiinstance, R.raw._hu, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(39, soundPool.load(MainUI.uiinstance, R.raw._gw1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(40, soundPool.load(MainUI.uiinstance, R.raw._gw2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(41, soundPool.load(MainUI.uiinstance, R.raw._gw3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(42, soundPool.load(MainUI.uiinstance, R.raw._gw4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(43, soundPool.load(MainUI.uiinstance, R.raw._gw5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(44, soundPool.load(MainUI.uiinstance, R.raw._gw6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(45, soundPool.load(MainUI.uiinstance, R.raw._gw7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(46, soundPool.load(MainUI.uiinstance, R.raw._gw8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(47, soundPool.load(MainUI.uiinstance, R.raw._gw9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        soundIds.put(48, soundPool.load(MainUI.uiinstance, R.raw._gt1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(49, soundPool.load(MainUI.uiinstance, R.raw._gt2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(50, soundPool.load(MainUI.uiinstance, R.raw._gt3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(51, soundPool.load(MainUI.uiinstance, R.raw._gt4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(52, soundPool.load(MainUI.uiinstance, R.raw._gt5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(53, soundPool.load(MainUI.uiinstance, R.raw._gt6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(54, soundPool.load(MainUI.uiinstance, R.raw._gt7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(55, soundPool.load(MainUI.uiinstance, R.raw._gt8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(56, soundPool.load(MainUI.uiinstance, R.raw._gt9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(57, soundPool.load(MainUI.uiinstance, R.raw._gb1, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(58, soundPool.load(MainUI.uiinstance, R.raw._gb2, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(59, soundPool.load(MainUI.uiinstance, R.raw._gb3, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(60, soundPool.load(MainUI.uiinstance, R.raw._gb4, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(61, soundPool.load(MainUI.uiinstance, R.raw._gb5, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(62, soundPool.load(MainUI.uiinstance, R.raw._gb6, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(63, soundPool.load(MainUI.uiinstance, R.raw._gb7, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(64, soundPool.load(MainUI.uiinstance, R.raw._gb8, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(65, soundPool.load(MainUI.uiinstance, R.raw._gb9, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        // The second-block honours and geat also come from the base resources.
        soundIds.put(66, soundPool.load(MainUI.uiinstance, R.raw.gdf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(67, soundPool.load(MainUI.uiinstance, R.raw.gnf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(68, soundPool.load(MainUI.uiinstance, R.raw.gxf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(69, soundPool.load(MainUI.uiinstance, R.raw.gbf, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(70, soundPool.load(MainUI.uiinstance, R.raw.gzhong, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(71, soundPool.load(MainUI.uiinstance, R.raw.gfa, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(72, soundPool.load(MainUI.uiinstance, R.raw.gbai, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        soundIds.put(73, soundPool.load(MainUI.uiinstance, R.raw.geat, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(74, soundPool.load(MainUI.uiinstance, R.raw._gpeng, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(75, soundPool.load(MainUI.uiinstance, R.raw._ggang, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        soundIds.put(76, soundPool.load(MainUI.uiinstance, R.raw._ghu, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();


        soundIds.put(77, soundPool.load(MainUI.uiinstance, R.raw.button, 1));
        soundIds.put(78, soundPool.load(MainUI.uiinstance, R.raw.sz, 1));
        soundIds.put(79, soundPool.load(MainUI.uiinstance, R.raw.gamewin, 1));
        soundIds.put(80, soundPool.load(MainUI.uiinstance, R.raw.chutop, 1));

        soundIds.put(81, soundPool.load(MainUI.uiinstance, R.raw.gguo, 1));
        soundIds.put(82, soundPool.load(MainUI.uiinstance, R.raw.guo, 1));
        soundIds.put(83, soundPool.load(MainUI.uiinstance, R.raw.gameover, 1));
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        soundsLoaded = true;

    }

    /**
     * Calls isFirstDayToday, so the first call on a new install also records today as the first
     * day.
     */
    public boolean isNewDay() {
        return !isFirstDayToday();
    }

    /**
     * Fills the setting fields from the default preferences, where list settings are stored as
     * strings and parsed to int. The agreement flag comes from the publish-ID file.
     * Integer.parseInt throws NumberFormatException if a stored string is not a number.
     */
    public void loadSettings() {
        SharedPreferences sp;

        String publishID = MainUI.StrPublishID;

        sp =MainUI.uiinstance.getSharedPreferences(publishID, 0);
        SharedPreferences sp0 = PreferenceManager.getDefaultSharedPreferences(MainUI.uiinstance);

        String strviewcardindex = sp0.getString("iViewCardIndex", "-1");


        bgIndex = Integer.parseInt(sp0.getString("iBgIndex", "10"));
        keyOptions[0] = Integer.parseInt(sp0.getString("key_options_down", "1"));
        keyOptions[1] = Integer.parseInt(sp0.getString("key_options_right", "0"));
        keyOptions[2] = Integer.parseInt(sp0.getString("key_options_up", "1"));
        keyOptions[3] = Integer.parseInt(sp0.getString("key_options_left", "0"));
        keyAdEnabled = sp0.getBoolean("pre_keyad", false);
        voiceEnabled = sp0.getBoolean("key_options_voice", true)?1:0;
        dianpaoEnabled = sp0.getBoolean("key_options_dianpao", true);
        showNum = sp0.getBoolean("key_options_showNum", false)?1:0;
        soundType = Integer.parseInt(sp0.getString("key_options_soundType", "0"));
        viewCardIndex = Integer.parseInt(strviewcardindex);
        // First setup happens only while no card size is stored and MainUI.isfirst is false.
        // Math.random() * 4 truncates to 0–3. The height picks the card size: 720 or more gives 2,
        // 481–719 gives 1 and 480 or less gives 0, so a height of 600 gives 1. saveSettings stores
        // the choice, so this branch does not run again.
        if (-1 == viewCardIndex) {
            if (!MainUI.isfirst) {
                bgIndex = (int) (Math.random() * 4);

                if (MainUI.uiinstance.m_H >= 720)
                    viewCardIndex = 2;
                else if (MainUI.uiinstance.m_H > 480)
                    viewCardIndex = 1;
                else viewCardIndex = 0;

                saveSettings();
            }
        }
        // 读取是否已同意隐私协议，没有这个键时返回false
        privacyAgreed = sp.getBoolean("ysxy", false);

    }


    /**
     * Plays a tile or action sound for a seat. Keys 0–38 move to the second block when that seat's
     * option is 0, so card 5 becomes 43. Keys outside 0–38, such as 79, play unchanged.
     */
    public void playCardSound(int downtype,int card)
    {
        if(voiceEnabled>0)
        {
            if(!soundsLoaded) return;
            if(card>=0 && card<=38) {

                // downtype must be a seat index 0 to 3 into keyOptions. An option other than 0
                // keeps the base set.
                if (keyOptions[downtype] == 0) {
                    card += 38;
                }
            }
            // Both volumes at 1, priority 0, no loop, normal rate. If the key matches no loaded
            // sample, play returns 0 and no sound is heard.
            soundPool.play(card,1,1,0,0,1);
        }
    }
    /**
     * Plays a key as given with no seat mapping. It is meant for the non-tile sounds at keys
     * 77–83.
     */
    public void playSound(int card)
    {
        if(voiceEnabled>0)
        {
            if(!soundsLoaded) return;
            soundPool.play(card,1,1,0,0,1);
        }
    }

    /**
     * A seat option of 0 plays key 81, an option of 1 plays key 82, and any other value plays
     * nothing.
     */
    public void playDiscardSound(int downtype)
    {
        if(voiceEnabled>0)
        {
            if(!soundsLoaded) return;
            if(keyOptions[downtype] == 0)
                soundPool.play(81,1,1,0,0,1);
            if(keyOptions[downtype] == 1)
                soundPool.play(82,1,1,0,0,1);
        }
    }


    /**
     * Needs initSoundEffect to have run, because it plays from effectSoundPool. The downtype
     * argument is ignored, and soundsLoaded is not checked.
     */
    public void playClickSound(int downtype)
    {
        if(voiceEnabled>0)
        {
            effectSoundPool.play(1,1,1,0,0,1);
        }
    }

    /**
     * Stores today with a 1-based month. showPrivacyDialog and isFirstDayToday read these keys,
     * and a year of 0 means none has been stored.
     */
    public void saveFirstDay() {
        Log.v("Main","SaveFirstDay");
        String publishID = MainUI.StrPublishID;
        SharedPreferences.Editor spEditor = MainUI.uiinstance.getSharedPreferences(publishID, 0).edit();

        Calendar c = Calendar.getInstance();
        int thisYear =c.get(Calendar.YEAR);
        int thisMonth = c.get(Calendar.MONTH) + 1;
        int thisDate = c.get(Calendar.DAY_OF_MONTH);
        spEditor.putInt("FirstYear", thisYear);
        spEditor.putInt("FirstMonth", thisMonth);
        spEditor.putInt("FirstDay", thisDate);

        spEditor.commit();
    }

    /**
     * Same as saveFirstDay, using the separate keys that isFirstGGDayToday reads.
     */
    public void saveFirstGGDay() {
        Log.v("Main","SaveFirstGGDay");
        String publishID = MainUI.StrPublishID;
        SharedPreferences.Editor spEditor = MainUI.uiinstance.getSharedPreferences(publishID, 0).edit();

        Calendar c = Calendar.getInstance();
        int thisYear =c.get(Calendar.YEAR);
        int thisMonth = c.get(Calendar.MONTH) + 1;
        int thisDate = c.get(Calendar.DAY_OF_MONTH);
        spEditor.putInt("FirstGGYear", thisYear);
        spEditor.putInt("FirstGGMonth", thisMonth);
        spEditor.putInt("FirstGGDay", thisDate);

        spEditor.commit();
    }

    /**
     * Writes the settings to three places. iViewCardIndex goes to the default preferences. Int
     * copies under separate keys go to the publish-ID file. String and boolean values go back to
     * the default preferences, so that loadSettings' parseInt reads them on the next launch.
     */
    public void saveSettings() {

        //保存设置信息
        String publishID = MainUI.StrPublishID;
        // The application context resolves to the same default preferences file as the
        // activity-based calls below.
        SharedPreferences.Editor spEditor1 = PreferenceManager.getDefaultSharedPreferences(MMUApplication.getInstance()).edit();
        spEditor1.putString("iViewCardIndex", "" + viewCardIndex);
        spEditor1.commit();

        SharedPreferences.Editor spEditor = MainUI.uiinstance.getSharedPreferences(publishID, 0).edit();
        spEditor.putInt("SoundOpened",  voiceEnabled);
        spEditor.putInt("DownSex",  keyOptions[0]);
        spEditor.putInt("RightSex",  keyOptions[1]);
        spEditor.putInt("UpSex",  keyOptions[2]);
        spEditor.putInt("LeftSex",  keyOptions[3]);
        spEditor.putInt("iBgIndex", bgIndex);
        spEditor.putInt("shengyintype", soundType);

        spEditor.putBoolean("pre_keyad", keyAdEnabled);
        spEditor.commit();

        SharedPreferences.Editor spEditor0 = PreferenceManager.getDefaultSharedPreferences(MainUI.uiinstance).edit();
        // Values are written back as strings, and voiceEnabled is written as a boolean, matching
        // the types loadSettings reads. A mismatch would make getString or getBoolean throw
        // ClassCastException.
        spEditor0.putBoolean("key_options_voice",  voiceEnabled==1);
        spEditor0.putString("key_options_down",  String.valueOf(keyOptions[0]));
        spEditor0.putString("key_options_right",  String.valueOf(keyOptions[1]));
        spEditor0.putString("key_options_up",  String.valueOf(keyOptions[2]));
        spEditor0.putString("key_options_left",  String.valueOf(keyOptions[3]));
        spEditor0.putString("iBgIndex", String.valueOf(bgIndex));
        spEditor0.putString("key_options_soundType", String.valueOf(soundType));
        spEditor0.putBoolean("pre_keyad", keyAdEnabled);
        spEditor0.putBoolean("key_options_dianpao", dianpaoEnabled);
        spEditor0.commit();
    }

    //保存软件更新的url地址
    public void saveSoftUpdate(String url) {

        // Stored under "softupdate" in the publish-ID file, where getSoftUpdateUrl reads it back.
        String publishID = MainUI.StrPublishID;
        SharedPreferences.Editor spEditor = MainUI.uiinstance.getSharedPreferences(publishID, 0).edit();
        spEditor.putString("softupdate",  url);
        spEditor.commit();

    }

    /**
     * Shows the permission dialog only when hasVipMode is false. Allowing clears "ysxyQX". Denying
     * sets it and notifies MMUApplication's initHandler.
     */
    public void showPermissionDialog(boolean hasVipMode)
    {
        if(!hasVipMode) {
            PermissionDialog permissiondialog = new PermissionDialog(MainUI.uiinstance);
            permissiondialog.setPermissionListener(new PermissionDialog.PermissionListener() {
                @Override
                public void onAllowed() {
                    SharedPreferences sp =MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                    SharedPreferences.Editor spEditor = sp.edit();
                    spEditor.putBoolean("ysxyQX",false);
                    spEditor.commit();
                }

                @Override
                public void onDenied() {

                    SharedPreferences sp =MainUI.uiinstance.getSharedPreferences(MainUI.StrPublishID, 0);
                    SharedPreferences.Editor spEditor = sp.edit();
                    spEditor.putBoolean("ysxyQX",true);
                    spEditor.commit();

                    Message msg = Message.obtain();
                    msg.what = 0;
                    // Message code 0 is sent to the application's initHandler after the denial has
                    // been committed.
                    MMUApplication.getInstance().initHandler.sendMessage(msg);

                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    }, 10000);
                }
            });
            permissiondialog.show();
        }
    }

}
