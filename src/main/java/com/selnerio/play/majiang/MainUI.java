package com.selnerio.play.majiang;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.multi.Updater;
import com.example.myapplication.MMUApplication;
import com.example.myapplication.MainActivity;
import com.example.myapplication.PrivacyDialog;
import com.example.myapplication.Settings;
import com.lemon.publish.FanType;
import com.lemon.publish.HuPai;
import com.lemon.publish.PrivacyAgreementHelper;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.tencent.tmgp.majiangall.R;
import com.tencent.tmgp.yybtestsdk.AppUtils;
import com.tencent.tmgp.yybtestsdk.IShowView;
import com.tencent.tmgp.yybtestsdk.YSDKCallback;
import com.tencent.tmgp.yybtestsdk.api.YSDKDemoApi;
import com.tencent.tmgp.yybtestsdk.module.BaseModule;
import com.tencent.tmgp.yybtestsdk.module.YSDKDemoFunction;
import com.tencent.tmgp.yybtestsdk.utils.SPUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.update.core.UpdateConfig;

/**
 * Main game screen. Hosts the board view of the mode picked in the launcher, drives the native
 * mahjong engine through the JNI methods declared below, and handles YSDK login, the privacy
 * checkbox and the banner ad. Seats are always indexed 0 to 3 as player, 下家, 对家, 上家, both in
 * the native calls and in m_Score[].
 */
public class MainUI extends Activity implements IShowView, View.OnClickListener,UnifiedBannerADListener {
	private int prog=0;
	
	public PrivacyAgreementHelper Lemon;
	ProgressDialog progressDialog;
	public com.lemon.play.majiang.PanelView panelview_sichuan;
	public com.dorratia.play.majiang.PanelView panelview_two;
	public PanelView panelview_jd;
	public com.lemon.play.majiang.PanelViewguo panelview_guo;
	public com.lemon.play.majiang.PanelViewzhong panelview_zhong;
	public AlertDialog m_dialog;
	public float density;
	int screenWidth;
	public int m_H;
	public int[] m_Score;
	RelativeLayout rootLayout = null;
	public static boolean initialied;
	public static boolean isbeginclick;
	/**
	 * While true, Lemon.loadSettings keeps an unset card view instead of picking defaults.
	 */
	public static boolean isfirst;
	/**
	 * Set in onCreate before any other code reads it. Dialog and callback code reaches the
	 * activity through it.
	 */
	public static MainUI uiinstance;
	private  ImageView frameImageView1  = null,frameImageView2  = null;
	private AnimationDrawable frameAnimation1 = null,frameAnimation2 = null;
	public Signature m_playid;
	public static String StrPublishID="com.lemon.play.majiang.all";
	public boolean roundPending;
	/**
	 * The launcher's currentIndex: 0 sichuan, 1 two players, 2 standard, 3 guobiao, 4 hongzhong.
	 * The engine reads it through JNI when a round starts.
	 */
	public int m_PlayType;
	public static final int PLAY_CHUAN = 0;
	public static final int PLAY_TWO = 1;
	/**
	 * Set by the board when ting selection starts, cleared when a round starts.
	 */
	public boolean tingpai;
	public View MenuButton;
	CheckBox cb;
	static{
    	// Must load before any native method of this class is called. A missing library fails
    	// here, when the class is loaded.
    	System.loadLibrary("dongyanmengmajiang");//jni文件名
    	initialied = false;
    	isbeginclick=false;
    }
	private Handler handler = new Handler();
	/**
	 * A login record with ret 0 counts as logged in. This only ever sets m_isLogin to true;
	 * renderLogout clears it.
	 */
	public boolean IsLoginState() {
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		System.out.println("#######IsLoginState###############" + ret.ret);
		if (ret.ret != 0) {
			return false;
		} else {
			uiinstance.m_isLogin=true;
			return true;
		}
	}
	/**
	 * Precondition: initAnimations has run, otherwise the frame fields are still null.
	 */
	public void HideSezi(){//停止动画
		frameAnimation1.stop();
		frameAnimation2.stop();

        frameImageView1.setVisibility(View.GONE);
        frameImageView2.setVisibility(View.GONE);

	}
	/**
	 * Builds two 10-frame animations from the board's dice sheet (10 x 3 cells of the board's cell
	 * size). Row 0 of the strip feeds view 1 and row 1 feeds view 2. It runs from progressHandler
	 * once loading reports 100%, so the bitmaps exist by then.
	 */
	public void initAnimations()
	{

        // 获得引用
        frameImageView1 =  (ImageView) findViewById(R.id.imageview1);
        frameImageView1.getLayoutParams();
		frameImageView2 =  (ImageView) findViewById(R.id.imageview2);
        
		// l is the cell size of the sheet, size the size the board draws a die at.
		int l, size;
		Bitmap animBitmap;
		switch (m_PlayType) {
		case PLAY_CHUAN:
			size = com.lemon.play.majiang.PanelView.diceDrawSize;
			panelview_sichuan.layoutDiceFaces(size, size);
			l = com.lemon.play.majiang.PanelView.diceCellSize;
			animBitmap = panelview_sichuan.diceSprite;
			break;
		case PLAY_TWO:
			size = com.dorratia.play.majiang.PanelView.diceWidth;
			panelview_two.computePanelOffsets(size, size);
			l = com.dorratia.play.majiang.PanelView.diceUnit;
			animBitmap = panelview_two.diceBitmap;
			break;
		case 2:
			size = PanelView.diceSize;
			panelview_jd.computeScreenOffsets(size, size);
			l = PanelView.diceUnit;
			animBitmap = panelview_jd.diceBitmap;
			break;
		case 3:
			size = com.lemon.play.majiang.PanelViewguo.diceSize;
			panelview_guo.setDicePositions(size, size);
			l = com.lemon.play.majiang.PanelViewguo.diceUnit;
			animBitmap = panelview_guo.diceBitmap;
			break;
		default:
			size = com.lemon.play.majiang.PanelViewzhong.diceSize;
			panelview_zhong.setDicePositions(size, size);
			l = com.lemon.play.majiang.PanelViewzhong.diceUnit;
			animBitmap = panelview_zhong.diceBitmap;
		}
        ViewGroup.LayoutParams lp = frameImageView1.getLayoutParams();  
	      lp.width = size;  
	      lp.height = size;  
	      frameImageView1.setLayoutParams(lp);
	      ViewGroup.LayoutParams lp1 = frameImageView2.getLayoutParams();  
	      lp1.width = size;  
	      lp1.height = size;  
	      frameImageView2.setLayoutParams(lp1);
        // 设置动画背景
        frameAnimation1 = new AnimationDrawable();
        // Draws a random permutation of 0..9 for the frame order. Each pass picks one of the idx
        // remaining entries, stores it at the end of random[], and shifts the rest left. Example:
        // idx=10, n=3 puts order[3] into random[9] and leaves 0,1,2,4..9 in order[0..8].
        int order[]=new int[10],random[]=new int[10];
        for(int idx=0;idx<10;idx++)
        	order[idx]=idx;
        for(int idx=10;idx>0;idx--){
        	int n=(int)(Math.random()*idx);
        	random[idx-1]=order[n];
        	for(;n<idx-1;n++)order[n]=order[n+1];
        }
        for(int idx=0; idx<10; idx++)
        {
          BitmapDrawable bmd1 = new BitmapDrawable(Bitmap.createBitmap(animBitmap, l*random[idx], 0, l, l));
          // 10 frames at 200 ms each make one 2-second cycle.
          frameAnimation1.addFrame(bmd1, 200);
        }
        for(int idx=0;idx<10;idx++)
        	order[idx]=idx;
        for(int idx=10;idx>0;idx--){
        	int n=(int)(Math.random()*idx);
        	random[idx-1]=order[n];
        	for(;n<idx-1;n++)order[n]=order[n+1];
        }
        frameAnimation2 = new AnimationDrawable();
        for(int idx=0; idx<10; idx++)
        {
          BitmapDrawable bmd1 = new BitmapDrawable(Bitmap.createBitmap(animBitmap, l*random[idx], l, l, l));
          frameAnimation2.addFrame(bmd1, 200);
        }
        //设置动画背景

        frameImageView1.setImageDrawable(frameAnimation1);
        frameImageView2.setImageDrawable(frameAnimation2);

        // Leaves both views hidden and stopped until DoBegin shows and starts them.
        HideSezi();
        
	}
	public void showAnimations(){//显示动画
		
        frameImageView1.setVisibility(View.VISIBLE);
        frameImageView2.setVisibility(View.VISIBLE);
	}
	public boolean m_isLogin =false;
	public void showLoginDialog() {
		  // YSDK has to be initialised before YSDKApi.login can be used from the buttons below.
		  initYsdk();  
	    	final Dialog dialog = new Dialog(this, R.style.custom_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater  inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.login_dialog,null);
			Button qqloginBtn = (Button) view.findViewById(R.id.qqdenglu);
			Button wxloginBtn = (Button) view.findViewById(R.id.weixindenglu);
			cb=(CheckBox)uiinstance.findViewById(R.id.yueducheck);
			SharedPreferences pre=uiinstance.getSharedPreferences(StrPublishID, 0);
    		// The checkbox mirrors the stored "ysxy" agreement flag. Every toggle writes the flag
    		// back at once, so the agreement is stored even if no login follows.
    		String value=pre.getBoolean("ysxy", false)+"";
    		Boolean isCheck=Boolean.valueOf(value);
    		if (isCheck) {
    			cb.setChecked(true);
			}else {
				cb.setChecked(false);
			}

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
					if (cb.isChecked()) {
						SharedPreferences pref2 = uiinstance.getSharedPreferences(StrPublishID, 0);
						SharedPreferences.Editor edit2 = pref2.edit();
						edit2.putBoolean("ysxy", true);
						edit2.commit();

					}else {
						SharedPreferences pref2 = uiinstance.getSharedPreferences(StrPublishID, 0);
						SharedPreferences.Editor edit2 = pref2.edit();
						edit2.putBoolean("ysxy", false);
						edit2.commit();

					}

				}
			});


			qqloginBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					    // The dialog closes on either button. Without agreement the user only sees
					    // a toast and has to reopen the dialog to log in.
					    dialog.dismiss();
						if (!cb.isChecked()) {
							Toast.makeText(uiinstance, "你还没有同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
						}else{
							YSDKApi.login(ePlatform.QQ);
						}
				}
			});

			wxloginBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (!cb.isChecked()) {
						Toast.makeText(uiinstance, "你还没有同意同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
					}else{
						YSDKApi.login(ePlatform.WX);
						 
					}
				}
			});

			dialog.setContentView(view);
			dialog.show();
			dialog.getWindow().getAttributes();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		   // The size is applied after show(), as a share of the display. Example: 1920x1080 gives
		   // 672x432.
		   int width=getWindowManager().getDefaultDisplay().getWidth();
		   int height=getWindowManager().getDefaultDisplay().getHeight();
			WindowManager.LayoutParams p =  dialog.getWindow().getAttributes();  //获取对话框当前的参数值  
			p.width =(int)(width*0.35);    //宽度设置为屏幕的0.35
			p.height =(int)(height*0.4);   //高度设置为屏幕的0.4  
			dialog.getWindow().setAttributes(p);
	}

	/**
	 * bgIndex -1 selects the default background. loadBoardBackground must come after the reset so it
	 * reads the new value.
	 */
	public void resetAfterLogin() {
		uiinstance.HideSezi();

		uiinstance.Lemon.bgIndex = -1;
		loadBoardBackground();
		setBoardState(1);
		boardView().invalidate();
		}



	@TargetApi(Build.VERSION_CODES.M)
	public void requestRuntimePermissions() {
		List<String> permissions = new ArrayList<String>();
		if (permissions.size() != 0) {
			String[] per = new String[permissions.size()];
			permissions.toArray(per);
			requestPermissions(per, 1024);
		}
	}

	/**
	 * Loading is split into 30% for board bitmaps and 70% for sounds. Example: 5 of 10
	 * bitmaps gives 15; once all are loaded, 7 of 10 sounds gives 30+49=79. Integer division
	 * truncates. Each total must be non-zero when its phase is reported.
	 */
	public int getLoadPercent(){
		int p;
		int loadedCount, totalCount;
		switch (m_PlayType) {
		case PLAY_CHUAN: loadedCount = panelview_sichuan.loadStep; totalCount = panelview_sichuan.loadTotal; break;
		case PLAY_TWO: loadedCount = panelview_two.loadProgress; totalCount = panelview_two.loadTotal; break;
		case 2: loadedCount = panelview_jd.loadStep; totalCount = panelview_jd.loadTotal; break;
		case 3: loadedCount = panelview_guo.loadProgress; totalCount = panelview_guo.loadTotal; break;
		default: loadedCount = panelview_zhong.loadProgress; totalCount = panelview_zhong.loadTotal;
		}
		if(loadedCount<totalCount)p=30*loadedCount/totalCount;
		else p=30+70*Lemon.loadProgress/Lemon.progressMax;
		return p;
	}
	public boolean settingsFlag;
	public void RefreshViewPos() {
		if(progressDialog==null)return;
		prog=getLoadPercent();
		// Values below 99 go to the dialog through progressHandler. 100 or more dismisses it and
		// triggers initAnimations and a redraw. Exactly 99 sends nothing.
		if(prog<99){
			Message msg = new Message();
			msg.what = 0x1111;//用于显示
			progressHandler.sendMessage(msg);
		}
		if (prog >= 100) {//进度圈为100%消失
			Message msg = new Message();
			msg.what = 0x2222;//用于显示
			progressHandler.sendMessage(msg);
		}
	}
	/**
	 * One key per seat index. Missing keys start at 0.
	 */
	private void loadScores(){
		SharedPreferences pref = getSharedPreferences(StrPublishID, Context.MODE_PRIVATE);
		m_Score[0] = pref.getInt("MaJiangeScore0", 0);
		m_Score[1] = pref.getInt("MaJiangeScore1", 0);
		m_Score[2] = pref.getInt("MaJiangeScore2", 0);
		m_Score[3] = pref.getInt("MaJiangeScore3", 0);
	}
	/**
	 * commit() writes synchronously, so totals are on disk before the result dialog's exit path
	 * kills the process.
	 */
	public void saveScores(){
		SharedPreferences.Editor pref = getSharedPreferences(StrPublishID, Context.MODE_PRIVATE).edit();
		pref.putInt("MaJiangeScore0", m_Score[0]);
		pref.putInt("MaJiangeScore1", m_Score[1]);
		pref.putInt("MaJiangeScore2", m_Score[2]);
		pref.putInt("MaJiangeScore3", m_Score[3]);
		pref.commit();
	}
	@Override
	public void hideModule() {
		System.out.println("#######backlogin###############" + uiinstance.Lemon.bgIndex);
		// Only a board that left the default background (-1) is reset after login returns.
		if (uiinstance.Lemon.bgIndex != -1) {
			resetAfterLogin();
		}
	}
	@Override
	public void hideProgressBar() {
		// Login callbacks may arrive off the UI thread. Nulling the dialog makes showProgressBar
		// create a new one next time.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loginProgressDialog != null && loginProgressDialog.isShowing()) {
					loginProgressDialog.dismiss();
					loginProgressDialog = null;
				}
			}
		});
	}

	/**
	 * Scores the finished hand, updates and saves the four totals, and shows the result dialog.
	 */
	public void ShowResultDialog(){//结果对话框
		wancheng=true;
		
		 String tabName,title,s0,s1,s2,s3;
		 // Two players: seat 1 sits across (对家), and seats 2 and 3 hold no tiles.
		 boolean two = m_PlayType == PLAY_TWO;
		 String xia = two ? "对家" : "下家";
		 int who =uiinstance.GetChuPaiUser();
     	    if (who == 1)
     		tabName = xia;
     	    else if (who == 2)
     		tabName = "对家";
     	    else if (who == 3)
     		tabName = "上家";
     	    else if (who == 0)
     		tabName = "玩家";
     	    else
     		tabName = "有人";
     	    String a="";
     	boolean ding=false;
     	int nInitScore =0;
     	
     	    if (uiinstance.GetnHuType() > 0) {
     		int winner =uiinstance.GetnWhoHu();
     		// Unused slots stay -1. The display copy is offset by one, so those slots show as 0.
     		for (int i = 0; i < canHuList.length; i++)
     			canHuList[i] = -1;
     		canHuCount = uiinstance.GetCanHuList(winner, canHuList);
     		for (int i = 0; i < canHuList.length; i++)
     			canHuDisplayList[i] = canHuList[i] + 1;
     		uiinstance.GetPaiStart(winner);
     		int i, j, k;
     		int[] hand = new int[13];
     		int[] winnerTiles = new int[14];
     		int[] chiPos = new int[14];
     		int[] chiTiles = new int[14];
     		int[] mingGangPos = new int[16];
     		int[] mingGangTiles = new int[16];
     		int[] pengPos = new int[14];
     		int[] pengTiles = new int[14];
     		int[] anGangPos = new int[16];
     		int[] anGangTiles = new int[16];
     		uiinstance.GetPaiInHand(winner, hand);
     		// Fan types are only calculated when the winner's state is 1. Otherwise nInitScore
     		// stays 0 and every seat scores 0.
     		boolean la = (uiinstance.GetwjState(winner) == 1);
     		if (la) {
     		    int lai = uiinstance.GetwjNewPai(winner);
     		    for (int z = 0; z < 13; z++) {
     			// The engine's tile values are shifted by +1 here, so winnerTiles uses values one above
     			// the engine's. winnerTiles[0..12] is the hand and winnerTiles[13] the winning tile.
     			winnerTiles[z] = hand[z] + 1;
     		    }
     		    winnerTiles[13] = lai + 1;
     		    List<Integer> list = new ArrayList<Integer>();
     				    for (int i2 = 0; i2 < 14; i2++) {
     					list.add(winnerTiles[i2]);
     				    }

     				    for (int m = 0; m < 14; m++) {
     					pengPos[m] = -1;
     					pengTiles[m] = -1;
     				    }
     				    int pengCount = uiinstance.GetPengCount(winner, pengPos);
     				    // Each kind's list holds the winnerTiles position of each of its melds' first
     				    // tile, ascending, and melds of other kinds may lie between them. Positions
     				    // are multiples of 3 below 12, so the start bounds below never bind.
     				    int start = pengPos[0];
     				    for (k = 0; (k < pengCount)&&(start < 14); k++, start += 3) {//碰牌记录
     					pengTiles[k] = winnerTiles[pengPos[k]];
     				    }
     				    for (int n = 0; n < 14; n++) {
     					chiPos[n] = -1;
     					chiTiles[n] = -1;
     				    }
     				    int eatCount = uiinstance.GetEatCount(winner, chiPos);
     				    int start1 = chiPos[0];
     				    // Unlike pengs, chi tiles are stored at their hand position, as a run of
     				    // value, value+1 and value+2.
     				    for (j = 0; (j < eatCount)&&(start1 < 12); j++, start1 += 3) {//吃牌记录
     					start1 = chiPos[j];
     					chiTiles[start1] = winnerTiles[start1];
     					chiTiles[start1 + 1] = winnerTiles[start1] + 1;
     					chiTiles[start1 + 2] = winnerTiles[start1] + 2;
     				    }
     				    for (int t = 0; t < 16; t++) {
     					mingGangPos[t] = -1;
     					mingGangTiles[t] = -1;
     				    }
     				    int gangCount = uiinstance.GetGangCount(winner, mingGangPos);

     				    // Sorts the reported kong positions ascending, so mingGangPos[0] is the lowest
     				    // position. Comparisons skip -1 slots on the right side, so those slots
     				    // are never moved into a filled slot.
     				    for (i = 0; i < 15; i++) {
     					k = i + 1;
     					for (j = k; j < 16; j++) {
     					    if (-1 != mingGangPos[j]) {
     						if (mingGangPos[i] <= mingGangPos[j])
     						    continue;
     						else {
     						    start = mingGangPos[i];
     						    mingGangPos[i] = mingGangPos[j];
     						    mingGangPos[j] = start;
     						}
     					    }
     					}
     				    }
     				    start = mingGangPos[0];
     				    for (int m = 0; (m < gangCount)&&(start < 14); m++, start += 3) {//明杠记录
     					if (mingGangPos[m] != -1) {
     					    mingGangTiles[m] = winnerTiles[mingGangPos[m]];
     					}
     				    }
     				    for (int z = 0; z < 16; z++) {
     					anGangPos[z] = -1;
     					anGangTiles[z] = -1;
     				    }
     				    int anGangCount = uiinstance.GetAnGangCount(winner, anGangPos);

     				    for (i = 0; i < 15; i++) {
     					k = i + 1;
     					for (j = k; j < 16; j++) {
     					    if (-1 != anGangPos[j]) {
     						if (anGangPos[i] <= anGangPos[j])
     						    continue;
     						else {
     						    start = anGangPos[i];
     						    anGangPos[i] = anGangPos[j];
     						    anGangPos[j] = start;
     						}
     					    }
     					}
     				    }
     				    start = anGangPos[0];
     				    for (j = 0; (j < anGangCount)&&(start < 14); j++, start += 3) {// 暗杠位数记录
     					anGangTiles[j] = winnerTiles[anGangPos[j]];
     				    }

     				    // The set removes positions reported both as peng and as kong, so such a
     				    // meld is counted once.
     				    Set<Integer> set = new HashSet<Integer>();
     				    for (int p = 0; p < 14; p++) {
     					if (-1 != pengPos[p])
     					    set.add(pengPos[p]);
     				    }

     				    for (i = 0; i < 16; i++) {
     					if (-1 != mingGangPos[i])
     					    set.add(mingGangPos[i]);
     				    }
     				    // Each meld takes 3 of the 13 hand tiles. Example: one peng and one chi
     				    // give meldTiles 6, so handCount becomes 7.
     				    int meldTiles = set.size() * 3 + eatCount * 3 + anGangCount * 3;
     		  FanType fan = new FanType();
     				    HuPai pHuPai = new HuPai();
     				    // 麻将中算番
     				    pHuPai.tileCounts = pHuPai.countTiles(winnerTiles);
     				    int[] handTiles = pHuPai.toHandTiles(pHuPai.tileCounts);// 手上的牌
     				    pHuPai.huTile = winnerTiles[13];// 被胡的牌
     					// The boards that use this dialog (standard, two players, guobiao) have no
     					// wild tiles, so pHuPai.wildTiles stays empty.
     					 for (i = 0; i < pHuPai.mingGangTiles.length; i++) {
     					       	pHuPai.mingGangTiles[i]=-1;
     							}
     			       for (i = 0; i < gangCount; i++) {
									if (mingGangTiles[i] != -1) {
										pHuPai.mingGangTiles[i]=mingGangTiles[i];
									}
								}
     			       for (i = 0; i < pHuPai.anGangTiles.length; i++) {
     					       	pHuPai.anGangTiles[i]=-1;
     							}
     			       for (i = 0; i < anGangCount; i++) {
								if (anGangTiles[i] != -1) {
									pHuPai.anGangTiles[i]=anGangTiles[i];
									
								}
							}
     			       for (i = 0; i < pHuPai.mingGangTiles.length; i++) {
								if (pHuPai.mingGangTiles[i] != -1) {
									pHuPai.gangTiles.add( pHuPai.mingGangTiles[i]);
								}
							}
     			       for (i = 0; i < pHuPai.anGangTiles.length; i++) {
								if (pHuPai.anGangTiles[i] != -1) {
									pHuPai.gangTiles.add( pHuPai.anGangTiles[i] );
								}
							}
     			       
     			       if (uiinstance.GetnHuType()==2) {
 						pHuPai.ziMo=true;
 					}
     			       for (i = 0; i < pHuPai.pengTiles.length; i++) {
								pHuPai.pengTiles[i]=-1;
							}
     			       for (i = 0; i < 14; i++) {
									if (pengTiles[i] != -1) {
										pHuPai.pengTiles[i]=pengTiles[i];
									}
								}

     			       for (i = 0; i < pHuPai.chiTiles.length; i++) {
								pHuPai.chiTiles[i]=-1;
							}
     			       for (i = 0; i < 14; i++) {
									if (chiTiles[i] != -1) {
										pHuPai.chiTiles[i]=chiTiles[i];
									}
								}

     			       pHuPai.huOnlyOne=uiinstance.GetIsHuOnlyOne(winner);
     				    pHuPai.handCount = 13 - meldTiles;// 去除刻杠后的牌数
     				    pHuPai.setHandTiles(handTiles);
     				    
     				    // 算番型

     				    try {
     						String res = fan.calculate(pHuPai, winnerTiles);
     				    	// The fan result is a "#"-separated token list. An empty result falls
     				    	// back to the default shown here.
     				    	String[] ss=(res=="" || "".equals(res) ? "无番和 8番" : res).split("#");
     				    	int fanTotal=0;
     				    	 Pattern pattern = Pattern.compile("[^0-9]");  
     				    	
     				    	for (i=0;i<ss.length;i++) {
     							// Every 4th token starts a new line. The digits of every token are
     							// added to the fan total. Example: "清一色 24番#门前清 2番" gives fanTotal = 26.
     							if (i%4==0)	{
     								a+= "\n"+ss[i];
     							int n;
     							Matcher m = pattern.matcher(ss[i]);
     							String s=m.replaceAll("").trim();
     							if ("".equals(s)) {
    								 continue;
    							 }
     							n= Integer.parseInt(s);
     							fanTotal+=n;
     							}else {
     								a+= " "+ss[i];
     								int n;
     								Matcher m = pattern.matcher(ss[i]);
     								String s=m.replaceAll("").trim();
     								if ("".equals(s)) {
        								 continue;
        							 }
         							n= Integer.parseInt(s);
         							fanTotal+=n;
     							}
     							
     						}
     				    	// The total is at least 1, so a win never pays 0.
     				    	if (fanTotal==0) {
 	                       fanTotal=1;
 						}
     				    	nInitScore=fanTotal;//计算番
     				    	ding=true;
     					 }catch (Exception e) {
     						// If calculation or number parsing fails, the hand scores 1 fan and no
     						// fan list is shown.
     						nInitScore=1;
     						ding=false;
 					     }
     		}else {
     			ding=true;
     		}
     		}
     	    int l, f;
     	    switch (uiinstance.GetnHuType()) {
     	    case 1:
     	    	title=tabName+"点炮了";
     	    	// The winner gets 30 points per fan and each of the other three seats loses 10, so
     	    	// the four changes add up to 0. Example: 8 fans gives +240 and -80 three times.
     	    	// With two players the winner gets only the one loser's 10 per fan.
     	    	l=nInitScore*10*3;
     	    	f=-1*nInitScore*10;
     		break;
     	    case 3:
     	    	title="哈哈,大胡";
     	    	l=nInitScore*10*3;
     	    	f=-1*nInitScore*10;
     		break;
     	    case 2:
     	    	title="自摸了";
     	    	l=nInitScore*10*3;
     	    	f=-1*nInitScore*10;
     	    	break;
     	    	// Any other type is a draw and moves no points.
     	    	default:
     	    	title="哎,流局";
     	    	l=0;
     	    	f=0;
     		break;
     	    }
     	    if (two)
     	    	l=-f;
     	    int who1 =uiinstance.GetnWhoHu();
     	    switch (who1) {
     	    case 0:
     	    	s0="赢家　　玩家得分数:("+l+")";
     	    	if (ding) {
					s0=s0+"\n番种："+a.trim();
				}
     	    	s1="输家　　"+xia+"得分数:("+f+")";
     	    	s2="　　　　对家得分数:("+f+")";
     	    	s3="　　　　上家得分数:("+f+")";
     	    	m_Score[0]+=l;
     	    	m_Score[1]+=f;
     	    	if (!two) {
     	    	m_Score[2]+=f;
     	    	m_Score[3]+=f;
     	    	}
     	    	tabName="玩家";
     	    	break;
     	    case 1:
     	    	s0="赢家　　"+xia+"得分数:("+l+")";
     	    	if (ding) {
					s0=s0+"\n番种："+a.trim();
				}
     	    	s1="输家　　玩家得分数:("+f+")";
     	    	s2="　　　　对家得分数:("+f+")";
     	    	s3="　　　　上家得分数:("+f+")";
     	    	m_Score[1]+=l;
     	    	m_Score[0]+=f;
     	    	if (!two) {
     	    	m_Score[2]+=f;
     	    	m_Score[3]+=f;
     	    	}
     	    	tabName=xia;
     	    	break;
     	    case 2:
     	    	s0="赢家　　对家得分数:("+l+")";
     	    	if (ding) {
					s0=s0+"\n番种："+a.trim();
				}
     	    	s1="输家　　玩家得分数:("+f+")";
     	    	s2="　　　　下家得分数:("+f+")";
     	    	s3="　　　　上家得分数:("+f+")";
     	    	m_Score[2]+=l;
     	    	m_Score[0]+=f;
     	    	m_Score[1]+=f;
     	    	m_Score[3]+=f;
     	    	tabName="对家";
     	    	break;
     	    case 3:
     	    	s0="赢家　　上家得分数:("+l+")";
     	    	if (ding) {
					s0=s0+"\n番种："+a.trim();
				}
     	    	s1="输家　　玩家得分数:("+f+")";
     	    	s2="　　　　下家得分数:("+f+")";
     	    	s3="　　　　对家得分数:("+f+")";
     	    	m_Score[3]+=l;
     	    	m_Score[0]+=f;
     	    	m_Score[1]+=f;
     	    	m_Score[2]+=f;
     	    	tabName="上家";
     	    	break;
     	    // A winner outside 0..3 leaves the totals unchanged and shows empty lines.
     	    default:
     	    	s0="";
     	    	s1="";
     	    	s2="";
     	    	s3="";
     	    	tabName="俺";
     	    }
     	    if (two)
     	    	s2=s3="";
     	    
     	   // Saved on every result, draws included.
     	   saveScores();
     	   if (2==uiinstance.GetnHuType()) {
     		   title=tabName+"自摸了";
     	   }
     	   showResultLines(title, s0, s1, s2, s3);
	}

	/**
	 * Sichuan result. Each hu of the round filled one fan row of the board (GetFanNumbers16):
	 * [0] the winner, [1] the discarder or -1 on a self-draw, [2] the fan, [4..7] 1 for each seat
	 * that pays. A hu is worth 2^fan x 12 from each paying seat, so a self-draw against three
	 * seats earns it three times. A round that ends on the wall also fetches the 查叫 row: [0] is
	 * 4 and [4..7] each seat's best fan, -1 without a ready hand; a ready hand collects its fan's
	 * worth from every seat without one. Rows still marked -1 belong to no hu. [9..12] of the last
	 * row is each seat's 刮风下雨 (gang) money of the whole round, on a base of 12.
	 */
	public void ShowResultDialogsichuan(){
		wancheng=true;
		if (GetnHuType() == 0)
			panelview_sichuan.loadFanNumbers();
		String[] names={"玩家","下家","对家","上家"};
		int[] change=new int[4];
		int[] gang=new int[4];
		String a="";
		for (int[] row : panelview_sichuan.fanNumberRows) {
			if (row[0] != -1)
				System.arraycopy(row, 9, gang, 0, 4);
			if (row[0] == 4) {
				for (int i = 0; i < 4; i++) {
					for (int k = 0; k < 4; k++) {
						if (row[4 + i] >= 0 && row[4 + k] == -1) {
							change[k] -= 12 << row[4 + i];
							change[i] += 12 << row[4 + i];
						}
					}
				}
				a += "\n查叫";
				continue;
			}
			if (row[0] < 0 || row[0] > 3)
				continue;
			int score = 12 << row[2];
			for (int k = 0; k < 4; k++) {
				if (row[4 + k] != 0) {
					change[k] -= score;
					change[row[0]] += score;
				}
			}
			a += "\n" + names[row[0]] + (row[1] < 0 ? "自摸 " : "胡" + names[row[1]] + "点炮 ") + row[2] + "番";
		}
		// The four add up to 0: none of the first three set means no gang money at all.
		if (gang[0] != 0 || gang[1] != 0 || gang[2] != 0)
			a += "\n刮风下雨";
		for (int k = 0; k < 4; k++) {
			change[k] += gang[k];
			m_Score[k] += change[k];
		}
		saveScores();
		showResultLines("本局结束", names[0] + "得分数:(" + change[0] + ")" + a,
				names[1] + "得分数:(" + change[1] + ")", names[2] + "得分数:(" + change[2] + ")",
				names[3] + "得分数:(" + change[3] + ")");
	}

	/**
	 * Hongzhong result. The winner is paid 10 by each other seat. Birds are the next tiles of the
	 * wall in draw order, from the engine's row of the hu (GetFanNumbers16 [9..12], -1 past the
	 * wall's end): 1 << [2] of them, one for a plain hu, two for a big one, four for a super-big
	 * one. Bird 1, 5 or 9 doubles every loser's payment, 3 or 7 that of the seat across from the
	 * winner, 2 or 6 that of the seat on its right (下家), 4 or 8 that of the seat on its left (上家).
	 */
	public void ShowResultDialogzhong(){
		wancheng=true;
		String[] names={"玩家","下家","对家","上家"};
		int[] change=new int[4];
		int winner=GetnWhoHu();
		String title="哎,流局";
		String a="";
		if (GetnHuType() > 0 && winner >= 0 && winner < 4) {
			title=names[winner]+(GetnHuType()==2 ? "自摸了" : "胡了");
			int[] pay=new int[4];
			for (int k = 0; k < 4; k++)
				pay[k] = k == winner ? 0 : 10;
			int[] row=new int[16];
			GetFanNumbers16(row);
			a="\n抓鸟:";
			for (int i = 0; i < 1 << row[2] && row[9 + i] >= 0; i++) {
				// Only the suited tiles have a number; 红中 catches nothing.
				int n = row[9 + i] < 27 ? row[9 + i] % 9 + 1 : 0;
				a += " " + (n > 0 ? n : "中");
				if (n == 1 || n == 5 || n == 9) {
					for (int k = 0; k < 4; k++)
						pay[k] *= 2;
				} else if (n == 3 || n == 7) {
					pay[(winner + 2) % 4] *= 2;
				} else if (n == 2 || n == 6) {
					pay[(winner + 1) % 4] *= 2;
				} else if (n == 4 || n == 8) {
					pay[(winner + 3) % 4] *= 2;
				}
			}
			for (int k = 0; k < 4; k++) {
				change[k] -= pay[k];
				change[winner] += pay[k];
			}
		}
		for (int k = 0; k < 4; k++)
			m_Score[k] += change[k];
		saveScores();
		showResultLines(title, names[0] + "得分数:(" + change[0] + ")" + a, names[1] + "得分数:(" + change[1] + ")",
				names[2] + "得分数:(" + change[2] + ")", names[3] + "得分数:(" + change[3] + ")");
	}

	/**
	 * Shows the four result lines in R.layout.resdlg, with 退出 and 再来一局.
	 */
	void showResultLines(String title, String s0, String s1, String s2, String s3){
		final View view = uiinstance.getLayoutInflater().inflate(R.layout.resdlg,
			     (ViewGroup)findViewById(R.id.resdialog));
     	   TextView title0=(TextView) view.findViewById(R.id.ying);
     	    TextView title1=(TextView) view.findViewById(R.id.shu0);
     	    TextView title2=(TextView) view.findViewById(R.id.shu1);
     	    TextView title3=(TextView) view.findViewById(R.id.shu2);
     	    title0.setText(s0);
     	    title1.setText(s1);
     	    title2.setText(s2);
     	    title3.setText(s3);
     	   new AlertDialog.Builder(uiinstance).setTitle(title).setView(view).setPositiveButton("退出", new DialogInterface.OnClickListener() {
     			// Kills the process after finish(), so the native engine's state is not kept.
     			public void onClick(DialogInterface dialog, int which) {dialog.dismiss();cleanup();finish();android.os.Process.killProcess(android.os.Process.myPid());}
     			}).setNegativeButton("再来一局", new DialogInterface.OnClickListener() {
     				
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     					Lemon.playCardSound(0, 77);  
     					DoBegin();
     					roundPending = false;
     				}
     			}).show();
	}

    /**
     * Loading runs on a worker thread. Progress comes back through RefreshViewPos and
     * progressHandler, and the dialog cannot be cancelled until it reaches 100%.
     */
    public Dialog showInitProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(100);
		progressDialog.setMessage("初始化数据，请稍等...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			public void run() {
				loadBoardBitmaps();
				loadSounds();
			}
		}.start();
		return progressDialog;
    }
    public void setupBannerAd() {
        YSDKDemoApi.sActivityRef = new WeakReference<>(this);
        YSDKApi.setAntiAddictLogEnable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 0;
        lp.width=m_H;
        lp.leftMargin = 0;
        // The container must exist before loadBanner, because getBannerView adds the banner to it.
        adContainer = new RelativeLayout(this);
        adContainer.setBackgroundColor(Color.WHITE);
        addContentView(adContainer, lp);

        loadBanner();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (PrivacyDialog.DeviceBrand.brand.equals(PrivacyDialog.DeviceBrand.XIAOMI)){
			System.out.println("是小米手机");
		} else {
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE
							|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setupFullScreen();
		// Set before the boards are inflated, since their constructors build dialogs on this
		// instance, and before the privacy dialog and the SDK setup, which reach it too.
		uiinstance = this;
        Lemon = new PrivacyAgreementHelper();

        YSDKApi.onCreate(this);
		isbeginclick=false;
		m_Score = new int[4];
		m_PlayType = MainActivity.instance.currentIndex;
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		density = dm.density;  
		this.screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		this.m_H = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		WindowManager wm = getWindowManager();
			Point point =new Point();
			// The real display size includes system bars and replaces the values read just above.
			// The board is laid out against it.
			wm.getDefaultDisplay().getRealSize(point);
			screenWidth=point.x;
			m_H=point.y;
		// ggmain holds all five boards, hidden; the one of this mode is shown.
		setContentView(R.layout.ggmain);
		panelview_sichuan = (com.lemon.play.majiang.PanelView) findViewById(R.id.panelview_sichuan);
		panelview_two = (com.dorratia.play.majiang.PanelView) findViewById(R.id.panelview_two);
		panelview_jd = (PanelView) findViewById(R.id.panelview_jd);
		panelview_guo = (com.lemon.play.majiang.PanelViewguo) findViewById(R.id.panelview_guo);
		panelview_zhong = (com.lemon.play.majiang.PanelViewzhong) findViewById(R.id.panelview_zhong);
		MenuButton = findViewById(R.id.MenuButton);
    	
    	Lemon.showPrivacyDialog();//加载隐私协议

        YSDKDemoApi.sShowView = this;
        AppUtils.updateActivity(this);
        SharedPreferences pref = getSharedPreferences(StrPublishID, Context.MODE_PRIVATE);
		boolean yf=pref.getBoolean("ysxy", false);
		System.out.println("onCreate是否同意隐私协议" + yf);
		// YSDK and the banner below start only after the privacy agreement is stored. Otherwise
		// the login dialog initialises YSDK later.
		if (yf) initYsdk();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        

    	PreferenceManager.getDefaultSharedPreferences(MMUApplication.getInstance()).
    			getBoolean("Refused", false);
    	if (yf) {
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    		lp.topMargin = 0;
    		lp.width=m_H;
    		lp.leftMargin = 0;
    		adContainer = new RelativeLayout(this);
    		addContentView(adContainer, lp);
    		loadBanner();
		}
    	if (rootLayout != null){
    		ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
    		lp.width=m_H;
    		rootLayout.setLayoutParams(lp);
    	}

    	Lemon.loadSettings();
		initialied=true;
		
	    		loadScores();

    	uiinstance.Lemon.bgIndex = -1;
				boardView().setVisibility(View.VISIBLE);
     			switch (m_PlayType) {
     			case PLAY_CHUAN: panelview_sichuan.layoutBoard(0, 0,screenWidth,m_H); break;
     			case PLAY_TWO: panelview_two.layoutSizes(0, 0,screenWidth,m_H); break;
     			case 2: panelview_jd.layoutSizes(0, 0,screenWidth,m_H); break;
     			case 3: panelview_guo.setupLayout(0, 0,screenWidth,m_H); break;
     			default: panelview_zhong.layoutTable(0, 0,screenWidth,m_H);
     			}
     			
     			loadBoardBackground();
     			// Sichuan starts from the menu, the other boards from their start area, which shows
     			// the menu button.
     			if (m_PlayType != PLAY_CHUAN) MenuButton.setVisibility(View.INVISIBLE);
    	// -1 means the engine has no saved state. Otherwise the board state saved in onDestroy is
    	// restored while the process and library live on, and a round under way is shown at once.
    	// The new board's bitmaps are loaded with a progress dialog either way.
    	int i = uiinstance.GetState();
		if(i!=-1){
			setBoardState(i);
			if(i>1){
				isbeginclick=true;
				Lemon.loadSettings();
				loadBoardBackground();
				MenuButton.setVisibility(View.VISIBLE);
			}
		}
			showInitProgress();
		Lemon.showErrorDialog(7);
		TestOneOne();
		MenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//	菜单按钮
				Lemon.playCardSound(0, 77);  
				openOptionsMenu();
			}
		});
		// The update check waits 10 seconds on a worker thread, then runs on the main thread
		// through delayHandler.
		Thread th=new Thread(){
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				delayHandler.sendEmptyMessage(0);
			}
	};
      th.start();
	}
	
	public static String updateServerUrl="https://updates.example/update/";
	/**
	 * If an update was already recorded today, it updates only when not up to date. On any other
	 * day it always updates and records the date. Exceptions are caught and dropped, so a failed
	 * check never reaches the game.
	 */
	private Handler delayHandler=new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			try{
				Updater u=new Updater(MainUI.this);
				u.configFile="up_jdmajiang.xml";
				u.packageName=StrPublishID;
				u.serverUrl=updateServerUrl;
				Updater.apkName="jdmajianghuawei.apk";

				UpdateConfig.appName="jddanjimajiangd";
				if (u.isOnline()) {
					SimpleDateFormat   formatter   =   new   SimpleDateFormat   ( "yyyyMMdd");
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					String str  =   formatter.format(curDate);

					String UpdateRecord=Lemon.getSoftUpdateUrl();
					if(UpdateRecord==str||str.equals(UpdateRecord)){//今天已经更新过了
						if (u.isUpToDate()) {
						    		
						}else {
							u.startUpdate();
							Lemon.saveSoftUpdate(str);//记录今天已经升级过了
						}
					}
					else {//更新
						u.startUpdate();
						Lemon.saveSoftUpdate(str);//记录今天已经升级过了
					    	
					}


				}else {
					u.onNetworkState(u.getNetworkState(),false);
				}
			}catch (Exception e){
				String error = e.getMessage(); //原因
			}

		}
		
	};
   /**
    * arg1 selects the privacy dialog mode. 3 forces agree or reject and cannot be cancelled, 4 is
    * read-only with OK, 2 is a network failure: the bundled text the fetch fell back to, shown as 4
    * with consent stored (privacyAgreed, which onCreate's loadSettings reads) and as 3 without,
    * 1 is a read error toast. Returning false lets the Handler's own handleMessage run too.
    * Messages come from OkHttp threads, so it runs on the main looper.
    */
   public Handler yxzcmHandler =new Handler(Looper.getMainLooper(), new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
		int i=msg.arg1;
  	  switch (i) {
		case 3:
			Lemon.dialog.setCancelable(false);
			Lemon.contentText.setText(Lemon.userProtocolText);
			Lemon.confirmButton.setVisibility(Button.GONE);
			Lemon.okText.setVisibility(Button.VISIBLE);

			Lemon.cancelText.setVisibility(Button.VISIBLE);
			break;
		case 4:
			Lemon.contentText.setText(Lemon.userProtocolText);
			Lemon.confirmButton.setVisibility(Button.VISIBLE);
			Lemon.okText.setVisibility(Button.GONE);
			Lemon.cancelText.setVisibility(Button.GONE);
			break;
		case 2:
			System.out.println("网络连接异常");
			msg.arg1 = Lemon.privacyAgreed ? 4 : 3;
			return handleMessage(msg);
		case 1:
			System.out.println("读取协议文件异常");
			Toast.makeText(uiinstance, "读取协议文件异常", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	return false;
}
});

	private Handler handler2 = new Handler();
	RelativeLayout adContainer = null;
	/**
	 * The order matters: end the previous engine round, start a new one, shuffle, then sort before
	 * redrawing. Needs initAnimations to have run, since it starts both animations. The board's
	 * fan rows are marked -1 so each hu of the round can fill one, and its dice runnable takes
	 * the board from state 2 on.
	 */
	public void DoBegin(){//游戏开始启动
		Over();
		Start();
		MaRuffle();
		MaSortMaj();
		wancheng=false;
		for (int[] row : boardFanRows())
			row[0] = -1;
		boardView().invalidate();
		showAnimations();//动画显示
		frameAnimation1.start();
		frameAnimation2.start();
		setBoardState(2);
		switch (m_PlayType) {
		case PLAY_CHUAN: panelview_sichuan.schedulePhase(2000); break;
		case PLAY_TWO: panelview_two.scheduleTurnTask(2000); break;
		case 2: panelview_jd.postNextTurn(2000); break;
		case 3: panelview_guo.postTurnDelayed(2000); break;
		default: panelview_zhong.postStateTask(2000);
		}
		uiinstance.Lemon.playCardSound(0, 78);
		
	}

	/**
	 * The board of this mode.
	 */
	View boardView(){
		switch (m_PlayType) {
		case PLAY_CHUAN: return panelview_sichuan;
		case PLAY_TWO: return panelview_two;
		case 2: return panelview_jd;
		case 3: return panelview_guo;
		default: return panelview_zhong;
		}
	}

	int[][] boardFanRows(){
		switch (m_PlayType) {
		case PLAY_CHUAN: return panelview_sichuan.fanNumberRows;
		case PLAY_TWO: return panelview_two.fanNumbers;
		case 2: return panelview_jd.fanNumbers;
		case 3: return panelview_guo.fanCounts;
		default: return panelview_zhong.fanNumbers;
		}
	}

	int getBoardState(){
		switch (m_PlayType) {
		case PLAY_CHUAN: return panelview_sichuan.phase;
		case PLAY_TWO: return panelview_two.pageState;
		case 2: return panelview_jd.gameState;
		case 3: return panelview_guo.gameState;
		default: return panelview_zhong.gameState;
		}
	}

	void setBoardState(int state){
		switch (m_PlayType) {
		case PLAY_CHUAN: panelview_sichuan.phase = state; break;
		case PLAY_TWO: panelview_two.pageState = state; break;
		case 2: panelview_jd.gameState = state; break;
		case 3: panelview_guo.gameState = state; break;
		default: panelview_zhong.gameState = state;
		}
	}

	/**
	 * Reloads the board's background for Lemon.bgIndex; -1 is the start screen.
	 */
	void loadBoardBackground(){
		switch (m_PlayType) {
		case PLAY_CHUAN: panelview_sichuan.loadBackground(); break;
		case PLAY_TWO: panelview_two.initLayoutBitmaps(); break;
		case 2: panelview_jd.loadBackgrounds(); break;
		case 3: panelview_guo.rescaleBackgroundBitmaps(); break;
		default: panelview_zhong.loadBackground();
		}
	}

	/**
	 * Runs on the loader thread, after the board's layout.
	 */
	void loadBoardBitmaps(){
		switch (m_PlayType) {
		case PLAY_CHUAN: panelview_sichuan.loadAllBitmaps(); break;
		case PLAY_TWO: panelview_two.loadAllBitmaps(); break;
		case 2: panelview_jd.loadAllAssets(); break;
		case 3: panelview_guo.loadAllTileBitmaps(); break;
		default: panelview_zhong.loadAllBitmaps();
		}
	}

	int soundTypeLoaded;
	/**
	 * Sound type 0 is 普通话, 1 方言.
	 */
	void loadSounds(){
		soundTypeLoaded=Lemon.soundType;
		if (soundTypeLoaded==1)
			Lemon.loadAltMahjongSounds();
		else
			Lemon.loadMahjongSounds();
	}

	/**
	 * Offers a new round once the last one is over. Touches call it again while it shows, so it
	 * is built once and only shown when hidden.
	 */
	public void newbeginAlert(){
		if (newbeginDialog == null)
			newbeginDialog = new AlertDialog.Builder(this).setTitle("友情提示").setMessage("本局已结束，是否开始新的一局？")
			.setPositiveButton("开始", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {Lemon.playCardSound(0, 77);DoBegin();roundPending = false;}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {Lemon.playCardSound(0, 77);
				}
			}).create();
		if (!newbeginDialog.isShowing())
			newbeginDialog.show();
	}
	AlertDialog newbeginDialog;

	/**
	 * The engine refused the tile chosen for ting.
	 */
	public void errorAlert(){
		new AlertDialog.Builder(this).setTitle("友情提示").setMessage("打出这张牌不能听牌，请重新选择")
		.setPositiveButton("确定", null).show();
	}

	/**
	 * Fills the label the boards draw at the top left with the number of seats that have won this
	 * round. A tap on the label opens the rules.
	 */
	public int GetHuNumber(){
		int n=0;
		for (int i = 0; i < 4; i++)
			if (GetHasInHued(i))
				n++;
		Lemon.extraText="玩法说明　胡牌:"+n+"家";
		return n;
	}

	/**
	 * A Xiaomi tablet shows 12 discards per side row instead of 15.
	 */
	public static boolean isXiaomiTablet(){
		return PrivacyDialog.DeviceBrand.brand.equals(PrivacyDialog.DeviceBrand.XIAOMI)
				&& uiinstance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
    /**
     * Created with the activity on the main thread, so its cases touch views safely when messages
     * come from the loader thread.
     */
    Handler progressHandler = new Handler() {//显示进度
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1111:
				progressDialog.setProgress(prog);
				break;
			case 0x2222:
				progressDialog.dismiss();
				initAnimations();
				boardView().invalidate();
				break;
			}
		}
	};
    /**
     * Implemented in the library loaded in the static block. Arrays passed in are filled by the
     * engine, and int returns are counts where the name says so.
     */
    public native int TestOneOne(); 
    public native void MaRuffle();
    public native int FindPaiPos(int nWhich,int nWho);
	public native int PutDown(int nWho,int pai);
	public native void MaSortMaj();
	public native int GetPaiStart(int who);
	public native int GetJustOutPai();
	public native int GetOutNum(int who);
	public native int GetOutPai(int nWhich,int[] pai);
	public native void GetPaiBytes(byte[] bytes,int len);
	public native boolean GetbCanPeng();
	public native boolean GetbCanGang();
	public native boolean GetbCanHu();
	public native boolean GetbCanChi();
	public native int GetCanGang(int[] gang);
	public native int GetnFenShou(int who);
	public native int ReadCanTingChu(int[] ting);
	public native boolean GetbSelect();
	public native boolean GetIsCanTing();
	public native boolean GetHasInTinged(int who);
	public native boolean GetHasInHued(int who);
	public native int GetTingPaiAsZimo(int[] ting);
	public native int GetTingPaiAsZhua(int[] ting);
	public native boolean CheckGangNoChange();
	public native void ReDoTing();
	public native boolean IsOverWhenHu();
	public native void GetFanNumbers16(int[] fan);
	public native int GetAnGangCount(int who,int anGang[]);	
	public native int GetGangCount(int who,int gang[]);	
	public native int GetPengCount(int who,int peng[]);	
	public native int GetEatCount(int who,int eat[]);
	
	public native void GetPaiInHand(int who,int[] pai);
	public native void GetGangPai(int who,int[] pai);
	public native int GetCanHuList(int who,int[] pai);
	public native void CheckInAndSetGang(int which);
	public native void CheckInAndSetEat(int which);
	public native void ClearGangScore(int ming);
	public native void GetPaiQiangData(int[] data);
	public native void CancelTingSelect();
	public native int GetCanEat(int eat[]);
	public native void SetnFirst(int first);
	public native void SetZhuang(int zhuang);
	public native void SetGril(int gril);
	public native boolean DoTing(int place);
	public native void Start();
	public native void Over();
	public native int Goon();
	public native int GetnActive();
	public native int GetnWhoHu();//获取胡的人
	public native int GetnHuType();
	public native int GetwjState(int who);
	public native int GetwjNewPai(int who);
	public native int GetChuPaiUser();
	public native boolean GetIsHuOnlyOne(int who);
	public native boolean GetbOver();
	public native void SetSezi(int a);
	public native void SetPai();
	public native boolean GetbwjState();
	public native boolean GetbRun();
	public native void ToInTingSelect();
	public native void SetMousePai(int pai);
	public native int GetState();
	public native void SetState(int state);
	public native void SetSelectGang(int n);
	public native void SetSelectEat(int n);
	public native int GetSelectGang();
	public native int GetSelectEat();
	public int[] canHuList = new int[16];
	public int[] canHuDisplayList = new int[16];
	public int canHuCount = 0;
	public boolean wancheng = false;
	@Override
	public void resetMainView(){}
	@Override
	public void showModule(BaseModule module) {}
    public void cleanup(){}
	@Override
	public void renderLogout() {
		m_isLogin = false;
		resetMainView();
	}
	@Override
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reused while it exists. A second call while it is showing does nothing.
				if (loginProgressDialog == null)
					loginProgressDialog = new ProgressDialog(MainUI.this);
				if (loginProgressDialog.isShowing())
					return;
				loginProgressDialog.setTitle("登录中...");
				loginProgressDialog.show();
			}
		});
	}
	public ProgressDialog loginProgressDialog = null;
	@Override
	public void showToastTips(String tips) {
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
	}
	@SuppressLint("WrongConstant")
	public void setupFullScreen() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// From Android P on, content may extend into the display cutout on the short edges.
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
	}
	@Override
	public void hideResult() {
	}
	




	public void initYsdk() {
        // ysdk初始化
		setupSdk();
		YSDKDemoApi.sActivityRef = new WeakReference<Activity>(this);
		YSDKApi.setAntiAddictLogEnable(false);
	}
    /**
     * One callback object serves every listener role. The static references are set before the
     * listeners are registered with YSDK.
     */
    public void setupSdk() {
        // ysdk初始化
        YSDKApi.init(sandboxEnabled);
        // 监听函数初始化
        YSDKCallback ysdkCallback = new YSDKCallback();
        YSDKDemoApi.sBugylyListener = ysdkCallback;
        YSDKDemoApi.sUserListener = ysdkCallback;
        YSDKDemoApi.sPayListener = ysdkCallback;
        YSDKDemoApi.sAntiAddictListener = ysdkCallback;
        YSDKDemoApi.sRegisterWindowCloseListener = ysdkCallback;
        YSDKApi.setUserListener(YSDKDemoApi.sUserListener);
        YSDKApi.setBuglyListener(YSDKDemoApi.sBugylyListener);
        YSDKApi.setAntiAddictListener(YSDKDemoApi.sAntiAddictListener);
        YSDKApi.setAntiRegisterWindowCloseListener(YSDKDemoApi.sRegisterWindowCloseListener);
        setupNotch();
        YSDKApi.getQImei();
		YSDKApi.getQImei36();
    }
	UnifiedBannerView bannerView;
    String bannerPosId;
    @SuppressLint("WrongConstant")
	private void setupNotch() {
        // Notch handling is off unless the stored flags were set, and both default to false.
        if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.P){
        	YSDKApi.setNotchSupport(SPUtils.getBoolean(this, "KEY_YSDK_SUPPORT_NOTCH",false));
        	boolean appIsSupNotch = SPUtils.getBoolean(this, "KEY_APP_IS_SUPPORT_NOTCH", false);
        	if (appIsSupNotch) {
	            WindowManager.LayoutParams lp = getWindow().getAttributes(); lp.layoutInDisplayCutoutMode =WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	        		getWindow().setAttributes(lp);
	        		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE           | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  );
	        	}
		}
    }
    
    private void loadBanner(){
    	UnifiedBannerView b=getBannerView();
    	b.loadAD();
    } 
    /**
     * The cached banner is reused while the placement id stays the same. A changed id destroys the
     * old view and removes it from adContainer first. adContainer must be non-null.
     */
    private UnifiedBannerView getBannerView() {
        String posId = getBannerPosId();
        if (bannerView == null || !bannerPosId.equals(posId)) {
            if (bannerView != null) {
                adContainer.removeView(bannerView);
                bannerView.destroy();

            }
            bannerPosId = posId;
            bannerView = new UnifiedBannerView(this, posId, this);
            bannerView.setBackgroundColor(Color.WHITE);
          	bannerView.setRefresh(30);
            adContainer.addView(bannerView);
        }
        return bannerView;
    }
    
    private String getBannerPosId() {
    	return "YOUR_BANNER_PLACEMENT_ID";
    }

    
    @Override
    protected void onPrepareDialog(int id,Dialog dialog,Bundle args)
    {
        switch (id)
        {
        // Each prepare of dialog 17 starts a new load on a worker thread, matching the dialog
        // built in onCreateDialog.
        case 17 :
		new Thread() {
				public void run() {
					loadBoardBitmaps();
					loadSounds();
				}
			}.start();
			break;
        }
    }
    @Override
    protected Dialog  onCreateDialog(int id,Bundle args)
    {
        Dialog dg=null;
        switch(id)
        {
        case 17 :
        	progressDialog = new ProgressDialog(this);
			progressDialog.setMax(100);
			progressDialog.setMessage("初始化数据，请稍等...");
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
        	dg=progressDialog;
		break;
        }
        return dg;
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores the board state in the engine so a recreated activity in the same process can
		// resume through GetState.
		SetState(getBoardState());
		YSDKApi.onDestroy(this);
		cleanup();
		if (loginProgressDialog != null) {
			loginProgressDialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back is always consumed here. A finished round gets a plain exit confirmation. An
		// unfinished one also offers "隐藏", which goes to the home screen without finishing.
		if (uiinstance.GetbOver()) {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Lemon.playCardSound(0, 77);
							setBoardState(-1);
							finish();
							Lemon.voiceEnabled = 0;
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("当前局未结束，您要放弃吗？")
					.setPositiveButton("放弃并退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Lemon.playCardSound(0, 77);
							setBoardState(-1);
							finish();
							Lemon.voiceEnabled = 0;
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Lemon.playCardSound(0, 77);
						}
					}).setNegativeButton("隐藏", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Lemon.playCardSound(0, 77);
							// 回到桌面，游戏转入后台
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							// Launching home sends the task to the background. Activity and engine
							// state stay alive.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent);
						}
					}).show();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		// This item starts a round and requires a login. A board on the default background first
		// loads the settings, and isbeginclick marks that a round has been started.
		case R.id.menu_settings: {
			boolean isLogin=uiinstance.IsLoginState();

			if (isLogin) {
				if(uiinstance.Lemon.bgIndex==-1){
					isbeginclick=true;
					uiinstance.settingsFlag=true;
					uiinstance.Lemon.loadSettings();
					uiinstance.loadBoardBackground();
				}
				Lemon.playCardSound(0, 77);
				if (uiinstance.GetbOver()) {
					DoBegin();
					roundPending = false;
				} else
					new AlertDialog.Builder(this).setTitle("友情提示").setMessage("当前局未结束，是否放弃？")
					.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {Lemon.playCardSound(0, 77);DoBegin();roundPending = false;}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {Lemon.playCardSound(0, 77);  
						}
					}).show();				}else {
					uiinstance.showLoginDialog();
	
				}
			
			}
			// Consumed so the menu handles nothing further. Other items fall through to return
			// false.
			return true;
		case R.id.menu_exit:
			Lemon.playCardSound(0, 77);  
			new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {Lemon.playCardSound(0, 77);setBoardState(-1);
						Lemon.voiceEnabled=0;
						cleanup();
						finish();
						// System.exit after finish ends the process as well, so the engine state
						// saved in onDestroy does not survive this path.
						System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Lemon.playCardSound(0, 77);  
							}
					}).show();
			break;
			case R.id.menu_loginOut:
				YSDKApi.logout();
				break;
		case R.id.menu_test:
			Lemon.playCardSound(0, 77);
			Intent t=new Intent(this, 
					Settings.class);
			startActivityForResult(t, 0);
			break;
		case R.id.yszc:
			SharedPreferences pref=uiinstance.getSharedPreferences(StrPublishID, Context.MODE_PRIVATE);
			String value=pref.getBoolean("ysxy", false)+"";
    		Boolean isCheck=Boolean.valueOf(value);
			Lemon.showRuleDialog(isCheck, uiinstance, "用户协议和隐私政策概要", Lemon.welcomeText, R.color.link,Lemon);
			break;
		default:
			
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		YSDKApi.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YSDKApi.onResume(this);
		getSharedPreferences(StrPublishID, Context.MODE_PRIVATE).getBoolean("ysxy", false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		YSDKApi.onStop(this);
	}

	 public void onADClosed() {
	        // Removes the banner, but the cached bannerView stays referenced.
	        if (adContainer != null) {
	            adContainer.removeAllViews();
	        }
	    }
	

	    public void onADLeftApplication() {

	    }

	    public void onADExposure() {

	    }

	    public void onADReceive() {
	    }

	    public void onNoAD(AdError error) {
	        System.out.println("######onNoAD#######"+error.getErrorCode()+"=="+error.getErrorMsg());
	    }

	    public void onADClicked() {
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			YSDKApi.onActivityResult(requestCode, resultCode, data);
			// Request code 0 is the Settings screen. The list values must be numeric strings, or
			// parseInt throws.
			if (requestCode == 0){//从设置界面返回
				boolean  musicOn;
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				musicOn = sharedPreferences.getBoolean("key_options_voice",true);
				String strDown = sharedPreferences.getString("key_options_down", "1");
				String strRight = sharedPreferences.getString("key_options_right", "0");
				String strUp = sharedPreferences.getString("key_options_up", "1");
				String strLeft= sharedPreferences.getString("key_options_left", "0");
				if (musicOn) {
		        	Lemon.voiceEnabled=1;
				}else {
					Lemon.voiceEnabled=0;
				}
				Lemon.keyOptions[0]=Integer.parseInt(strDown);
				Lemon.keyOptions[1]=Integer.parseInt(strRight);
				Lemon.keyOptions[2]=Integer.parseInt(strUp);
				Lemon.keyOptions[3]=Integer.parseInt(strLeft);
				// The settings screen stores the sound type in Lemon; a changed one reloads the
				// sound table on a worker thread.
				if (Lemon.soundType!=soundTypeLoaded) {
					new Thread() {
						public void run() {
							loadSounds();
						}
					}.start();
				}
				int bgIndex;
				bgIndex=Integer.parseInt(sharedPreferences.getString("iBgIndex","0"));// 牌局背景图片序号
				// A round under way always reloads it: the settings screen may have read it into
				// Lemon already.
				if (isbeginclick) {
					Lemon.bgIndex=bgIndex;
					loadBoardBackground();
					
				}
				if(bgIndex!=Lemon.bgIndex){
					Lemon.bgIndex=bgIndex;
					loadBoardBackground();
					
				}
				// Until a round has been started, the board keeps the default background whatever
				// was chosen.
				if (!isbeginclick) {//未开局，设置背景图片
					Lemon.bgIndex=-1;
					loadBoardBackground();
				}
			}
	}
	 @Override
		public void onClick(View v) {
		}
	 public boolean sandboxEnabled = true;
	

	@Override
	public void showResult(String s, YSDKDemoFunction function) {
	}
}
