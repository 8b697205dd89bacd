package com.lemon.play.majiang;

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
import com.lemon.publish.FanType;
import com.lemon.publish.Game;
import com.lemon.publish.HuPai;
import com.lemon.publish.PhoneInfo;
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
 * Main game screen. Hosts the board view, drives the native mahjong engine through the JNI methods
 * declared below, and handles YSDK login, the privacy checkbox and the banner ad. Seats are always
 * indexed 0 to 3 as player, 下家, 对家, 上家, both in the native calls and in scores[].
 */
public class MainUI extends Activity implements IShowView, View.OnClickListener,UnifiedBannerADListener {
	private int prog=0;
	
	Game game;
	ProgressDialog progressDialog;
	PanelView panelView;
	public AlertDialog m_dialog;
	float density;
	int screenWidth;
	public int screenHeight;
	int[] scores;
	RelativeLayout rootLayout = null;
	public static boolean initialied;
	public static boolean bgPending;
	/**
	 * Set in onCreate before any other code reads it. Dialog and callback code reaches the
	 * activity through it.
	 */
	public static MainUI m_hinstance;
	private  ImageView frameImageView1  = null,frameImageView2  = null;
	private AnimationDrawable frameAnimation1 = null,frameAnimation2 = null;
	public Signature m_playid;
	public static String prefStr="com.lemon.play.majiang.all";
	public boolean roundPending;
	CheckBox cb;
	static{
    	// Must load before any native method of this class is called. A missing library fails
    	// here, when the class is loaded.
    	System.loadLibrary("dongyanmengmajiang");//jni文件名
    	initialied = false;
    	bgPending=false;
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
			m_hinstance.m_isLogin=true;
			return true;
		}
	}
	/**
	 * Precondition: initAnimations has run, otherwise the frame fields are still null.
	 */
	public void stopAnimations(){//停止动画
		frameAnimation1.stop();
		frameAnimation2.stop();

        frameImageView1.setVisibility(View.GONE);
        frameImageView2.setVisibility(View.GONE);

	}
	/**
	 * Builds two 10-frame animations from panelView.animBitmap. Row 0 of the strip feeds view 1
	 * and row 1 feeds view 2, so the bitmap must be at least 10*BW wide and 2*BW tall. It runs
	 * from progressHandler once loading reports 100%, so the bitmaps exist by then.
	 */
	public void initAnimations()
	{

        // 获得引用
        frameImageView1 =  (ImageView) findViewById(R.id.imageview1);
        frameImageView1.getLayoutParams();
        panelView.setAnimSize(PanelView.animSize, PanelView.animSize);
		frameImageView2 =  (ImageView) findViewById(R.id.imageview2);
        
		int l=PanelView.BW;
        ViewGroup.LayoutParams lp = frameImageView1.getLayoutParams();  
	      lp.width = l;  
	      lp.height = l;  
	      frameImageView1.setLayoutParams(lp);
	      ViewGroup.LayoutParams lp1 = frameImageView2.getLayoutParams();  
	      lp1.width = l;  
	      lp1.height = l;  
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
          BitmapDrawable bmd1 = new BitmapDrawable(Bitmap.createBitmap(panelView.animBitmap, l*random[idx], 0, l, l));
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
          BitmapDrawable bmd1 = new BitmapDrawable(Bitmap.createBitmap(panelView.animBitmap, l*random[idx], l, l, l));
          frameAnimation2.addFrame(bmd1, 200);
        }
        //设置动画背景

        frameImageView1.setImageDrawable(frameAnimation1);
        frameImageView2.setImageDrawable(frameAnimation2);

        // Leaves both views hidden and stopped until startNewRound shows and starts them.
        stopAnimations();
        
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
			cb=(CheckBox)m_hinstance.findViewById(R.id.yueducheck);
			SharedPreferences pre=m_hinstance.getSharedPreferences(prefStr, 0);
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
						SharedPreferences pref2 = m_hinstance.getSharedPreferences(prefStr, 0);
						SharedPreferences.Editor edit2 = pref2.edit();
						edit2.putBoolean("ysxy", true);
						edit2.commit();

					}else {
						SharedPreferences pref2 = m_hinstance.getSharedPreferences(prefStr, 0);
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
							Toast.makeText(m_hinstance, "你还没有同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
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
						Toast.makeText(m_hinstance, "你还没有同意同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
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
	 * bgIndex -1 selects the default background. loadBackground must come after the reset so it
	 * reads the new value.
	 */
	public void resetAfterLogin() {
		m_hinstance.stopAnimations();

		m_hinstance.game.bgIndex = -1;
		panelView.loadBackground();
		panelView.state = 1;
		panelView.invalidate();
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
	 * Loading is split into 30% for panel bitmaps and 70% for game resources. Example: 5 of 10
	 * bitmaps gives 15; once all are loaded, 7 of 10 resources gives 30+49=79. Integer division
	 * truncates. Each totalCount must be non-zero when its phase is reported.
	 */
	public int getLoadPercent(){
		int p;
		if(panelView.loadedCount<panelView.totalCount)p=30*panelView.loadedCount/panelView.totalCount;
		else p=30+70*game.loadedCount/game.totalCount;
		return p;
	}
	public boolean settingsFlag;
	public void updateProgress() {
		if(progressDialog==null)return;
		prog=getLoadPercent();
		// Values below 99 go to the dialog through progressHandler. 100 or more dismisses it and
		// triggers initAnimations. Exactly 99 sends nothing.
		if(prog<99){
			Message msg = new Message();
			msg.what = 0x1111;//用于显示
			progressHandler.sendMessage(msg);
		}
		if (prog >= 100) {//进度圈为100%消失
			progressDialog.dismiss();
			Message msg = new Message();
			msg.what = 0x2222;//用于显示
			progressHandler.sendMessage(msg);
		}
	}
	/**
	 * One key per seat index. Missing keys start at 0.
	 */
	private void loadScores(){
		SharedPreferences pref = getSharedPreferences(prefStr, Context.MODE_PRIVATE);
		scores[0] = pref.getInt("MaJiangeScore0", 0);
		scores[1] = pref.getInt("MaJiangeScore1", 0);
		scores[2] = pref.getInt("MaJiangeScore2", 0);
		scores[3] = pref.getInt("MaJiangeScore3", 0);
	}
	/**
	 * commit() writes synchronously, so totals are on disk before the result dialog's exit path
	 * kills the process.
	 */
	public void saveScores(){
		SharedPreferences.Editor pref = getSharedPreferences(prefStr, Context.MODE_PRIVATE).edit();
		pref.putInt("MaJiangeScore0", scores[0]);
		pref.putInt("MaJiangeScore1", scores[1]);
		pref.putInt("MaJiangeScore2", scores[2]);
		pref.putInt("MaJiangeScore3", scores[3]);
		pref.commit();
	}
	@Override
	public void hideModule() {
		System.out.println("#######backlogin###############" + m_hinstance.game.bgIndex);
		// Only a board that left the default background (-1) is reset after login returns.
		if (m_hinstance.game.bgIndex != -1) {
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
	void showResultDialog(){//结果对话框
		resultShowing=true;
		
		final View view = m_hinstance.getLayoutInflater().inflate(R.layout.resdlg,
			     (ViewGroup)findViewById(R.id.resdialog));
		 String tabName,title,s0,s1,s2,s3;
		 int who =m_hinstance.GetChuPaiUser();
     	    if (who == 1)
     		tabName = "下家";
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
     	
     	    if (m_hinstance.GetnHuType() > 0) {
     		int winner =m_hinstance.GetnWhoHu();
     		// Unused slots stay -1. The display copy is offset by one, so those slots show as 0.
     		for (int i = 0; i < canHuList.length; i++)
     			canHuList[i] = -1;
     		canHuCount = m_hinstance.GetCanHuList(winner, canHuList);
     		for (int i = 0; i < canHuList.length; i++)
     			canHuDisplayList[i] = canHuList[i] + 1;
     		m_hinstance.GetPaiStart(winner);
     		int i, j, k;
     		int[] hsz = new int[13];
     		int[] guiPai = new int[14];
     		int[] arr = new int[14];
     		int[] arr2 = new int[14];
     		int[] arr4 = new int[16];
     		int[] arr5 = new int[16];
     		int[] arr6 = new int[14];
     		int[] arr7 = new int[14];
     		int[] arr8 = new int[16];
     		int[] arr9 = new int[16];
     		m_hinstance.GetPaiInHand(winner, hsz);
     		// Fan types are only calculated when the winner's state is 1. Otherwise nInitScore
     		// stays 0 and every seat scores 0.
     		boolean la = (m_hinstance.GetwjState(winner) == 1);
     		if (la) {
     		    int lai = m_hinstance.GetwjNewPai(winner);
     		    for (int z = 0; z < 13; z++) {
     			// The engine's tile values are shifted by +1 here, so guiPai uses values one above
     			// the engine's. guiPai[0..12] is the hand and guiPai[13] the winning tile.
     			guiPai[z] = hsz[z] + 1;
     		    }
     		    guiPai[13] = lai + 1;
     		    List<Integer> list = new ArrayList<Integer>();
     				    for (int i2 = 0; i2 < 14; i2++) {
     					list.add(guiPai[i2]);
     				    }

     				    for (int m = 0; m < 14; m++) {
     					arr6[m] = -1;
     					arr7[m] = -1;
     				    }
     				    int pengCount = m_hinstance.GetPengCount(winner, arr6);
     				    // Meld positions are read as consecutive triples starting at the first
     				    // reported position. The start < 14 bound keeps reads inside guiPai.
     				    int start = arr6[0];
     				    for (k = 0; (k < pengCount)&&(start < 14); k++, start += 3) {//碰牌记录
     					arr7[k] = guiPai[start];
     				    }
     				    for (int n = 0; n < 14; n++) {
     					arr[n] = -1;
     					arr2[n] = -1;
     				    }
     				    int eatCount = m_hinstance.GetEatCount(winner, arr);
     				    int start1 = arr[0];
     				    // Unlike pengs, chi tiles are stored at their hand position, as a run of
     				    // value, value+1 and value+2. start1 < 12 keeps start1+2 at most 13.
     				    for (j = 0; (j < eatCount)&&(start1 < 12); j++, start1 += 3) {//吃牌记录
     					arr2[start1] = guiPai[start1];
     					arr2[start1 + 1] = guiPai[start1] + 1;
     					arr2[start1 + 2] = guiPai[start1] + 2;
     				    }
     				    for (int t = 0; t < 16; t++) {
     					arr4[t] = -1;
     					arr5[t] = -1;
     				    }
     				    int gangCount = m_hinstance.GetGangCount(winner, arr4);

     				    // Sorts the reported kong positions ascending, so arr4[0] is the lowest
     				    // position. Comparisons skip -1 slots on the right side, so those slots
     				    // are never moved into a filled slot.
     				    for (i = 0; i < 15; i++) {
     					k = i + 1;
     					for (j = k; j < 16; j++) {
     					    if (-1 != arr4[j]) {
     						if (arr4[i] <= arr4[j])
     						    continue;
     						else {
     						    start = arr4[i];
     						    arr4[i] = arr4[j];
     						    arr4[j] = start;
     						}
     					    }
     					}
     				    }
     				    start = arr4[0];
     				    for (int m = 0; (m < gangCount)&&(start < 14); m++, start += 3) {//明杠记录
     					if (arr4[m] != -1) {
     					    arr5[m] = guiPai[start];
     					}
     				    }
     				    for (int z = 0; z < 16; z++) {
     					arr8[z] = -1;
     					arr9[z] = -1;
     				    }
     				    int anGangCount = m_hinstance.GetAnGangCount(winner, arr8);

     				    for (i = 0; i < 15; i++) {
     					k = i + 1;
     					for (j = k; j < 16; j++) {
     					    if (-1 != arr8[j]) {
     						if (arr8[i] <= arr8[j])
     						    continue;
     						else {
     						    start = arr8[i];
     						    arr8[i] = arr8[j];
     						    arr8[j] = start;
     						}
     					    }
     					}
     				    }
     				    start = arr8[0];
     				    for (j = 0; (j < anGangCount)&&(start < 14); j++, start += 3) {// 暗杠位数记录
     					arr9[j] = guiPai[start];
     				    }

     				    // The set removes positions reported both as peng and as kong, so such a
     				    // meld is counted once.
     				    Set<Integer> set = new HashSet<Integer>();
     				    for (int p = 0; p < 14; p++) {
     					if (-1 != arr6[p])
     					    set.add(arr6[p]);
     				    }

     				    for (i = 0; i < 16; i++) {
     					if (-1 != arr4[i])
     					    set.add(arr4[i]);
     				    }
     				    // Each meld takes 3 of the 13 hand tiles. Example: one peng and one chi
     				    // give iScore 6, so handCount becomes 7.
     				    int iScore = set.size() * 3 + eatCount * 3 + anGangCount * 3;
     		  FanType fan = new FanType();
     				    HuPai pHuPai = new HuPai();
     				    // 麻将中算番
     				    pHuPai.tileCounts = pHuPai.countTiles(guiPai);
     				    int[] bbb = pHuPai.toHandTiles(pHuPai.tileCounts);// 手上的牌
     				    pHuPai.huTile = guiPai[13];// 被胡的牌
     					for (i = 0; i < panelView.wildTiles.size(); i++) {
     	    				pHuPai.wildTiles.add((Integer) panelView.wildTiles.get(i));
     	    			}
     					 for (i = 0; i < pHuPai.mingGangTiles.length; i++) {
     					       	pHuPai.mingGangTiles[i]=-1;
     							}
     			       for (i = 0; i < gangCount; i++) {
									if (arr5[i] != -1) {
										pHuPai.mingGangTiles[i]=arr5[i];
									}
								}
     			       for (i = 0; i < pHuPai.anGangTiles.length; i++) {
     					       	pHuPai.anGangTiles[i]=-1;
     							}
     			       for (i = 0; i < anGangCount; i++) {
								if (arr9[i] != -1) {
									pHuPai.anGangTiles[i]=arr9[i];
									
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
     			       
     			       if (m_hinstance.GetnHuType()==2) {
 						pHuPai.ziMo=true;
 					}
     			       for (i = 0; i < pHuPai.pengTiles.length; i++) {
								pHuPai.pengTiles[i]=-1;
							}
     			       for (i = 0; i < 14; i++) {
									if (arr7[i] != -1) {
										pHuPai.pengTiles[i]=arr7[i];
									}
								}

     			       for (i = 0; i < pHuPai.chiTiles.length; i++) {
								pHuPai.chiTiles[i]=-1;
							}
     			       for (i = 0; i < 14; i++) {
									if (arr2[i] != -1) {
										pHuPai.chiTiles[i]=arr2[i];
									}
								}

     			       pHuPai.huOnlyOne=m_hinstance.GetIsHuOnlyOne(winner);
     				    pHuPai.handCount = 13 - iScore;// 去除刻杠后的牌数
     				    pHuPai.setHandTiles(bbb);
     				    
     				    // 算番型

     				    try {
     						String res = fan.calculate(pHuPai, guiPai);
     				    	// The fan result is a "#"-separated token list. An empty result falls
     				    	// back to the default shown here.
     				    	String[] ss=(res=="" || "".equals(res) ? "无番和 8番" : res).split("#");
     				    	int an=0;
     				    	 Pattern pattern = Pattern.compile("[^0-9]");  
     				    	
     				    	for (i=0;i<ss.length;i++) {
     							// Every 4th token starts a new line. The digits of every token are
     							// added to the fan total. Example: "清一色 24番#门前清 2番" gives an = 26.
     							if (i%4==0)	{
     								a+= "\n"+ss[i];
     							int n;
     							Matcher m = pattern.matcher(ss[i]);
     							String s=m.replaceAll("").trim();
     							if ("".equals(s)) {
    								 continue;
    							 }
     							n= Integer.parseInt(s);
     							an+=n;
     							}else {
     								a+= " "+ss[i];
     								int n;
     								Matcher m = pattern.matcher(ss[i]);
     								String s=m.replaceAll("").trim();
     								if ("".equals(s)) {
        								 continue;
        							 }
         							n= Integer.parseInt(s);
         							an+=n;
     							}
     							
     						}
     				    	// The total is at least 1, so a win never pays 0.
     				    	if (an==0) {
 	                       an=1;
 						}
     				    	nInitScore=an;//计算番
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
     	    switch (m_hinstance.GetnHuType()) {
     	    case 1:
     	    	title=tabName+"点炮了";
     	    	// The winner gets 30 points per fan and each of the other three seats loses 10, so
     	    	// the four changes add up to 0. Example: 8 fans gives +240 and -80 three times.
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
     	    int who1 =m_hinstance.GetnWhoHu();
     	    switch (who1) {
     	    case 0:
     	    	s0="赢家　　玩家得分数:("+l+")";
     	    	if (ding) {
					s0=s0+"\n番种："+a.trim();
				}
     	    	s1="输家　　下家得分数:("+f+")";
     	    	s2="　　　　对家得分数:("+f+")";
     	    	s3="　　　　上家得分数:("+f+")";
     	    	scores[0]+=l;
     	    	scores[1]+=f;
     	    	scores[2]+=f;
     	    	scores[3]+=f;
     	    	tabName="玩家";
     	    	break;
     	    case 1:
     	    	s0="赢家　　下家得分数:("+l+")";
     	    	if (ding) {
					s0=s0+"\n番种："+a.trim();
				}
     	    	s1="输家　　玩家得分数:("+f+")";
     	    	s2="　　　　对家得分数:("+f+")";
     	    	s3="　　　　上家得分数:("+f+")";
     	    	scores[1]+=l;
     	    	scores[0]+=f;
     	    	scores[2]+=f;
     	    	scores[3]+=f;
     	    	tabName="下家";
     	    	break;
     	    case 2:
     	    	s0="赢家　　对家得分数:("+l+")";
     	    	if (ding) {
					s0=s0+"\n番种："+a.trim();
				}
     	    	s1="输家　　玩家得分数:("+f+")";
     	    	s2="　　　　下家得分数:("+f+")";
     	    	s3="　　　　上家得分数:("+f+")";
     	    	scores[2]+=l;
     	    	scores[0]+=f;
     	    	scores[1]+=f;
     	    	scores[3]+=f;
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
     	    	scores[3]+=l;
     	    	scores[0]+=f;
     	    	scores[1]+=f;
     	    	scores[2]+=f;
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
     	    
     	   // Saved on every result, draws included.
     	   saveScores();
     	   if (2==m_hinstance.GetnHuType()) {
     		   title=tabName+"自摸了";
     	   }
     	   TextView title0=(TextView) view.findViewById(R.id.ying);
     	    TextView title1=(TextView) view.findViewById(R.id.shu0);
     	    TextView title2=(TextView) view.findViewById(R.id.shu1);
     	    TextView title3=(TextView) view.findViewById(R.id.shu2);
     	    title0.setText(s0);
     	    title1.setText(s1);
     	    title2.setText(s2);
     	    title3.setText(s3);
     	   new AlertDialog.Builder(m_hinstance).setTitle(title).setView(view).setPositiveButton("退出", new DialogInterface.OnClickListener() {
     			// Kills the process after finish(), so the native engine's state is not kept.
     			public void onClick(DialogInterface dialog, int which) {dialog.dismiss();cleanup();finish();android.os.Process.killProcess(android.os.Process.myPid());}
     			}).setNegativeButton("再来一局", new DialogInterface.OnClickListener() {
     				
     				@Override
     				public void onClick(DialogInterface dialog, int which) {
     					game.playSound(0, 77);  
     					startNewRound();
     					roundPending = false;
     				}
     			}).show();
	}

    /**
     * Loading runs on a worker thread. Progress comes back through updateProgress and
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
				panelView.loadBitmaps();
				game.loadResources();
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
        lp.width=screenHeight;
        lp.leftMargin = 0;
        // The container must exist before loadBanner, because getBannerView adds the banner to it.
        adContainer = new RelativeLayout(this);
        adContainer.setBackgroundColor(Color.WHITE);
        addContentView(adContainer, lp);

        loadBanner();
        game.init();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (PhoneInfo.brand.equals("xiaomi")){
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
		// Set before initPrivacy and the SDK setup, which get or reach this instance.
		m_hinstance = this;
        game = new Game();

        YSDKApi.onCreate(this);
		bgPending=false;
		scores = new int[4];
    	if (game.isChannelPackage()) {
    		if (game.isMobwinChannel(this)) {
    			Log.v("onCreate", "Mobwin");
    			setContentView(R.layout.ggmain);
    		}else {
    			Log.v("onCreate", "KG");
				setContentView(R.layout.ggmain);
			}
    	}else {
			setContentView(R.layout.ggmain);
		}
    	
    	game.initPrivacy(m_hinstance, "用户协议和隐私政策概要", "我已阅读并同意《用户协议》和《隐私政策》及第三方信息共享清单",com.qq.e.union.bd.R.color.colorAccent,game);//加载隐私协议

        YSDKDemoApi.sShowView = this;
        AppUtils.updateActivity(this);
        SharedPreferences pref = getSharedPreferences(prefStr, Context.MODE_PRIVATE);
		boolean yf=pref.getBoolean("ysxy", false);
		System.out.println("onCreate是否同意隐私协议" + yf);
		// YSDK and the banner below start only after the privacy agreement is stored. Otherwise
		// the login dialog initialises YSDK later.
		if (yf) initYsdk();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        

		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		density = dm.density;  
		this.screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		this.screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		WindowManager wm = getWindowManager();
			Point point =new Point();
			// The real display size includes system bars and replaces the values read just above.
			// The board is laid out against it.
			wm.getDefaultDisplay().getRealSize(point);
			screenWidth=point.x;
			screenHeight=point.y;
	

    	PreferenceManager.getDefaultSharedPreferences(MMUApplication.getInstance()).
    			getBoolean("Refused", false);
    	if (yf) {
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    		lp.topMargin = 0;
    		lp.width=screenHeight;
    		lp.leftMargin = 0;
    		adContainer = new RelativeLayout(this);
    		addContentView(adContainer, lp);
    		loadBanner();
		}
    	if (rootLayout != null){
    		ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
    		lp.width=screenHeight;
    		rootLayout.setLayoutParams(lp);
    	}

    	game.init();
    	game.loadSettings();
		initialied=true;
		
	    		loadScores();

    	m_hinstance.game.bgIndex = -1;
				panelView = (PanelView) findViewById(R.id.panelview);
     			panelView.initLayout(0, 0,screenWidth,screenHeight);
     			
     			panelView.loadBackground();
     			panelView.state = 1;
    	// -1 means the engine has no saved state, so resources are loaded with a progress dialog.
    	// Otherwise the state saved in onDestroy is restored while the process and library live
    	// on.
    	int i = m_hinstance.GetState();
		if(i!=-1){
			panelView.state = i;
			panelView.invalidate();
		}else
			showInitProgress();
		game.setGameType(7);
		TestOneOne();
		findViewById(R.id.MenuButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//	菜单按钮
				game.playSound(0, 77);  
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
				u.packageName=prefStr;
				u.serverUrl="https://updates.example/update/";
				Updater.apkName="jdmajianghuawei.apk";

				UpdateConfig.appName="jddanjimajiangd";
				if (u.isOnline()) {
					SimpleDateFormat   formatter   =   new   SimpleDateFormat   ( "yyyyMMdd");
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					String str  =   formatter.format(curDate);

					String UpdateRecord=game.getUpdateDate();
					if(UpdateRecord==str||str.equals(UpdateRecord)){//今天已经更新过了
						if (u.isUpToDate()) {
						    		
						}else {
							u.startUpdate();
							game.saveUpdateDate(str);//记录今天已经升级过了
						}
					}
					else {//更新
						u.startUpdate();
						game.saveUpdateDate(str);//记录今天已经升级过了
					    	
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
    * read-only with OK, 2 is a network failure with retry only, 1 is a read error toast. Returning
    * false lets the Handler's own handleMessage run too.
    */
   private Handler handler1 =new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
		int i=msg.arg1;
  	  switch (i) {
		case 3:
			game.privacyDialog.setCancelable(false);
			game.contentText.setText(game.summaryText);
			game.okButton.setVisibility(Button.GONE);
			game.retryButton.setVisibility(Button.GONE);
			game.agreeButton.setVisibility(Button.VISIBLE);

			game.rejectButton.setVisibility(Button.VISIBLE);
			break;
		case 4:
			game.contentText.setText(game.summaryText);
			game.okButton.setVisibility(Button.VISIBLE);
			game.detailButton.setVisibility(Button.GONE);
			game.retryButton.setVisibility(Button.GONE);
			game.agreeButton.setVisibility(Button.GONE);
			game.rejectButton.setVisibility(Button.GONE);
			break;
		case 2:
			System.out.println("网络连接异常");
			game.contentText.setText("网络连接异常，无法正常读取隐私政策和用户协议");
			game.retryButton.setVisibility(Button.VISIBLE);
			game.agreeButton.setVisibility(Button.GONE);
			game.rejectButton.setVisibility(Button.GONE);
			game.okButton.setVisibility(Button.GONE);
			break;
		case 1:
			System.out.println("读取协议文件异常");
			Toast.makeText(m_hinstance, "读取协议文件异常", Toast.LENGTH_LONG).show();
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
	 * redrawing. Needs initAnimations to have run, since it starts both animations.
	 */
	void startNewRound(){//游戏开始启动
		Over();
		Start();
		MaRuffle();
		MaSortMaj();
		panelView.invalidate();
		showAnimations();//动画显示
		frameAnimation1.start();
		frameAnimation2.start();
		panelView.state=2;
		panelView.startTimer(2000);
		m_hinstance.game.playSound(0, 78);
		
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
				initAnimations();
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
	public native void GetPaiBytes(byte[] bytes,int start);
	public native boolean GetbCanPeng();
	public native boolean GetbCanGang();
	public native boolean GetbCanHu();
	public native boolean GetbCanChi();
	public native int GetCanGang(int[] gang);
	public native int GetnFenShou(int who);
	public native int ReadCanTingChu(int[] ting);
	public native boolean GetbSelect();
	public native boolean GetIsCanTing();
	public native boolean GetHasInTinged();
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
	public boolean resultShowing = false;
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
    String bannerAppId;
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
        String appId = getBannerAppId();
        if (bannerView == null || !bannerAppId.equals(appId)) {
            if (bannerView != null) {
                adContainer.removeView(bannerView);
                bannerView.destroy();

            }
            bannerAppId = appId;
            bannerView = new UnifiedBannerView(this, appId, this);
            bannerView.setBackgroundColor(Color.WHITE);
          	bannerView.setRefresh(30);
            adContainer.addView(bannerView);
        }
        return bannerView;
    }
    
    private String getBannerAppId() {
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
					panelView.loadBitmaps();
					game.loadResources();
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
		m_hinstance.SetState(panelView.state);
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
		if (m_hinstance.GetbOver()) {
			panelView.state = -1;
			new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							game.playSound(0, 77);
							panelView.state = -1;
							finish();
							game.soundOn = 0;
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			new AlertDialog.Builder(this).setTitle("退出").setMessage("当前局未结束，您要放弃吗？")
					.setPositiveButton("放弃并退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							game.playSound(0, 77);
							panelView.state = -1;
							finish();
							game.soundOn = 0;
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							game.playSound(0, 77);
						}
					}).setNegativeButton("隐藏", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							game.playSound(0, 77);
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
		// loads the settings, and bgPending marks that a round has been started from here.
		case R.id.menu_settings: {
			boolean isLogin=m_hinstance.IsLoginState();

			if (isLogin) {
				if(m_hinstance.game.bgIndex==-1){
					bgPending=true;
					m_hinstance.settingsFlag=true;
					m_hinstance.game.loadSettings();
					m_hinstance.panelView.loadBackground();
				}
				game.playSound(0, 77);
				if (m_hinstance.GetbOver()) {
					startNewRound();
					roundPending = false;
				} else
					new AlertDialog.Builder(this).setTitle("友情提示").setMessage("当前局未结束，是否放弃？")
					.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {game.playSound(0, 77);startNewRound();roundPending = false;}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {game.playSound(0, 77);  
						}
					}).show();				}else {
					m_hinstance.showLoginDialog();
	
				}
			
			}
			// Consumed so the menu handles nothing further. Other items fall through to return
			// false.
			return true;
		case R.id.menu_exit:
			game.playSound(0, 77);  
			new AlertDialog.Builder(this).setTitle("退出").setMessage("您确定要退出吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {game.playSound(0, 77);panelView.state=-1;
						game.soundOn=0;
						cleanup();
						finish();
						// System.exit after finish ends the process as well, so the engine state
						// saved in onDestroy does not survive this path.
						System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							game.playSound(0, 77);  
							}
					}).show();
			break;
			case R.id.menu_loginOut:
				YSDKApi.logout();
				break;
		case R.id.menu_test:
			game.playSound(0, 77);
			Intent t=new Intent(this, 
					Settings.class);
			startActivityForResult(t, 0);
			break;
		case R.id.yszc:
			SharedPreferences pref=m_hinstance.getSharedPreferences(prefStr, Context.MODE_PRIVATE);
			String value=pref.getBoolean("ysxy", false)+"";
    		Boolean isCheck=Boolean.valueOf(value);
			game.showPrivacy(isCheck, m_hinstance, "用户协议和隐私政策概要", game.agreementText, R.color.link,game);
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
		getSharedPreferences(prefStr, Context.MODE_PRIVATE).getBoolean("ysxy", false);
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
		        	game.soundOn=1;
				}else {
					game.soundOn=0;
				}
				game.playerModes[0]=Integer.parseInt(strDown);
				game.playerModes[1]=Integer.parseInt(strRight);
				game.playerModes[2]=Integer.parseInt(strUp);
				game.playerModes[3]=Integer.parseInt(strLeft);
				int bgIndex;
				bgIndex=Integer.parseInt(sharedPreferences.getString("iBgIndex","0"));// 牌局背景图片序号
				if (bgIndex!=game.bgIndex&&bgPending) {
					game.bgIndex=bgIndex;
					panelView.loadBackground();
					game.applyBackground();
					
				}
				if(bgIndex!=game.bgIndex){
					game.bgIndex=bgIndex;
					panelView.loadBackground();
					game.applyBackground();
					
				}
				// Until a round has been started from the menu, the board keeps the default
				// background whatever was chosen.
				if (!bgPending) {//未开局，设置背景图片
					game.bgIndex=-1;
					panelView.loadBackground();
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
