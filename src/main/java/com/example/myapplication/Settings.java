/*
 * Shows the game options for the mode stored in MainActivity.instance.currentIndex, which
 * PanelView sets before starting MainUI. onCreate hides the system bars, loads one of three
 * preference XML files for that mode, replaces the content with a layout carrying a close button,
 * and then looks up each preference by key. Every lookup is null-checked because not every XML
 * defines every key. The listeners refresh summaries. The sound-type and ad listeners also change
 * fields of MainUI.uiinstance.Lemon and call its saveSettings, so MainUI must already exist when
 * they fire.
 */
package com.example.myapplication;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.tencent.tmgp.majiangall.R;
import com.selnerio.play.majiang.MainUI;

public class Settings extends PreferenceActivity implements OnPreferenceClickListener, OnPreferenceChangeListener {

	/**
	 * IMMERSIVE_STICKY hides the status and navigation bars; a swipe shows them only briefly
	 * before they hide again. The LAYOUT flags let content extend behind the bars.
	 */
	public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        
        // layoutInDisplayCutoutMode exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutoutHelper.setCutoutMode(getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setSystemUiVisibility replaces the whole flag set, so the later hideSystemUi call
        // overwrites these flags and its sticky variant is the one left in effect.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        		| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			           	
        hideSystemUi();
        
        Intent i = getIntent();
		int majiangMode = i.getIntExtra("majiangMode",0);
		
		System.out.println("majiangMode=" +MainActivity.instance.currentIndex);
		
		// Modes 2, 3 and 4 share one layout. Any other index loads no preferences, so every
		// findPreference below returns null and all listener setup is skipped.
		switch(MainActivity.instance.currentIndex)
		{
			case 0:
				addPreferencesFromResource(R.xml.optionssichuan);//设置页面布局
				break;

			case 1:
				addPreferencesFromResource(R.xml.optiontwomajiang);//设置页面布局							
				break;		
				
			case 2:
			case 3:
			case 4:
				addPreferencesFromResource(R.xml.optiontongqijd);//设置页面布局
				break;	
			default:
				break;
		}
		
		// PreferenceActivity lists its preferences in the ListView with id android.R.id.list, so
		// this layout has to provide one. It must also contain setguanbi, or the next lines throw.
		setContentView(R.layout.settingbutton);
		
		 Button guanbiBtn = (Button)this.findViewById(R.id.setguanbi);
         guanbiBtn.setOnClickListener(new OnClickListener()
         {	 			
			@Override
			public void onClick(View view)
			{				
				finish();
			}
         });		
        
		// These keys must match the keys used in the loaded preference XML files.
		voiceKey = "key_options_voice";
		downKey = "key_options_down";
		rightKey = "key_options_right";
		upKey = "key_options_up";
		leftKey = "key_options_left";
		
		soundTypeKey = "key_options_soundType";
		dianpaoKey = "key_options_dianpao";
		
		dianpaoPref = (CheckBoxPreference)findPreference("key_options_dianpao");
		voicePref = (CheckBoxPreference)findPreference(voiceKey);
		downPref = (ListPreference)findPreference(downKey);
		// The summary starts as the label of the stored value. getEntry is null when the stored
		// value matches no entry, which leaves the summary empty.
		if (null != downPref) 
		{
			downPref.setSummary(downPref.getEntry());
		}
		
		rightPref = (ListPreference)findPreference(rightKey);
		if (null != rightPref) 
		{
			rightPref.setSummary(rightPref.getEntry());
		}
		
		upPref = (ListPreference)findPreference(upKey);
		if (null != upPref) 
		{
			upPref.setSummary(upPref.getEntry());
		}

		leftPref = (ListPreference)findPreference(leftKey);
		if (null != leftPref) 
		{
			leftPref.setSummary(leftPref.getEntry());
		}

		backgroundPref = (ListPreference)findPreference("iBgIndex");
		if (null != backgroundPref) 
		{
			backgroundPref.setSummary(backgroundPref.getEntry());
		}
		
		soundTypePref = (ListPreference)findPreference(soundTypeKey);		
		
		// In modes 1 to 4 the summary is overwritten right away with the fixed 普通话 text, so there
		// it never shows the stored entry.
		switch(MainActivity.instance.currentIndex)
		{
			case 0:	
			default:
				if (null != soundTypePref) 
				{
					soundTypePref.setSummary(soundTypePref.getEntry());
				}										
				break;
				
			case 1:
			case 2:
			case 3:	
			case 4:					
				if (null != soundTypePref) 
				{
					soundTypePref.setSummary(soundTypePref.getEntry());
					soundTypePref.setSummary("普通话");
				}			
				break;
		}		
									
		// The dianpao change is accepted unchanged; returning true lets the checkbox store the new
		// value.
		if (null != dianpaoPref)
		{
			dianpaoPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{		
				@Override
                public boolean onPreferenceChange(Preference preference, Object o)
                {
					boolean bDianpao = (Boolean) o;
                    return true;
                }				
			});
		}					

		// Repeats the fixed 普通话 summary for modes 1 to 4; mode 0 keeps the entry label set above.
		switch(MainActivity.instance.currentIndex)
		{
			case 0:	
				
				break;
				
			case 1:
			case 2:
			case 3:	
			case 4:					
				if (null != soundTypePref) 
				{
					soundTypePref.setSummary("普通话");
				}			
				break;		
				
			default:
				break;
		}				
		
		if (null != soundTypePref)
		{
			soundTypePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					// In modes 1 to 4 the list dialog opened by the click is closed at once, so
					// the sound type can be changed only in mode 0.
					switch(MainActivity.instance.currentIndex)
					{
						case 0:	
							
							break;
							
						case 1:	
						case 2:
						case 3:
						case 4:						
							soundTypePref.getDialog().dismiss();
							break;	
							
						default:
							break;
					}	

					return true;
				}			
			});
		}				

		if (null != soundTypePref)
		{
			soundTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object oValue)
				{
					String sValue = (String)oValue;
					// saveSettings writes every setting Lemon holds: it first reads the ones this
					// screen has stored, or a seat or background chosen here would be overwritten.
					MainUI.uiinstance.Lemon.loadSettings();
					// The == test matches only the identical String object, so equals decides. "0"
					// selects soundType 0, and any other value selects 1 with the 方言 summary.
					if(sValue=="0"||sValue.equals("0"))
					{
						soundTypePref.setSummary("普通话");
						MainUI.uiinstance.Lemon.soundType=0;
					}
					else
					{
						soundTypePref.setSummary("方言");
						MainUI.uiinstance.Lemon.soundType=1;
					}
					//save
					MainUI.uiinstance.Lemon.saveSettings();	
					return true;
				}				
			});
		}		
		
		if (null != voicePref)
		{
			// Accepts every voice change; the value is stored by the checkbox itself.
			voicePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
			{				
	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	            	((Boolean) newValue).booleanValue();
					return true;
	            }
	        });
		}
		
		adPref = (CheckBoxPreference)findPreference("pre_keyad");
		// Copies the checkbox state into keyAdEnabled, using the same load, change and save order
		// as the sound-type listener.
		if (null != adPref) adPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
			{
	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	            	boolean b = (Boolean)newValue;
	            	MainUI.uiinstance.Lemon.loadSettings();
	            	if(b == true)
	            	{
	            		MainUI.uiinstance.Lemon.keyAdEnabled=true;
	            	}
	            	else
	            	{
	            		MainUI.uiinstance.Lemon.keyAdEnabled=false;
	            	}
	            	//save
					MainUI.uiinstance.Lemon.saveSettings();	
					return true;
	            }
	        });
		// "0" and "1" get the 女生 and 男生 summaries. Any other value keeps the old summary, but
		// returning true still stores it. The same holds for the right, up and left seats below.
		if (null != downPref)
		{
			downPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	            	String sValue = (String)newValue;
					if(sValue=="0"||sValue.equals("0"))
						downPref.setSummary("女生");
					else if(sValue=="1"||sValue.equals("1"))
						downPref.setSummary("男生");
					return true;
	            }
	        });
		}

		if (null != rightPref)
		{
			rightPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	            	String sValue = (String)newValue;
					if(sValue=="0"||sValue.equals("0"))
						rightPref.setSummary("女生");
					else if(sValue=="1"||sValue.equals("1"))
						rightPref.setSummary("男生");
	            	return true;
	            }
	        });
		}

		if (null != upPref)
		{
			upPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	            	String sValue = (String)newValue;
					if(sValue=="0"||sValue.equals("0"))
						upPref.setSummary("女生");
					else if(sValue=="1"||sValue.equals("1"))
						upPref.setSummary("男生");
	            	return true;
	            }
	        });
		}

		if (null != leftPref)
		{
			leftPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	            	String sValue = (String)newValue;
					if(sValue=="0"||sValue.equals("0"))
						leftPref.setSummary("女生");
					else if(sValue=="1"||sValue.equals("1"))
						leftPref.setSummary("男生");
	            	return true;
	            }
	        });
		}

		if (null != backgroundPref)
		{
			// Values "0" to "6" each get a named summary, and any other value leaves the summary
			// as it was.
			backgroundPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

	            public boolean onPreferenceChange(Preference preference, Object newValue) {
	            	String sValue = (String)newValue;
					if(sValue=="0"||sValue.equals("0"))
						backgroundPref.setSummary("蓝布");
					else if(sValue=="1"||sValue.equals("1"))
						backgroundPref.setSummary("淡绿");
					else if(sValue=="2"||sValue.equals("2"))
						backgroundPref.setSummary("树叶绿");
					else if(sValue=="3"||sValue.equals("3"))
						backgroundPref.setSummary("时空蓝");
					else if(sValue=="4"||sValue.equals("4"))
						backgroundPref.setSummary("泡泡绿");
					else if(sValue=="5"||sValue.equals("5"))
						backgroundPref.setSummary("木制");
					else if(sValue=="6"||sValue.equals("6"))
						backgroundPref.setSummary("炫紫");						                					                        
	            	return true;
	            }
	        });
		}
	}
	
	/**
	 * Preference handles set in onCreate; each stays null when the loaded XML has no such key.
	 */
	CheckBoxPreference adPref;
	ListPreference backgroundPref;
	CheckBoxPreference voicePref;
	ListPreference downPref;
	ListPreference rightPref;
	ListPreference upPref;
	ListPreference leftPref;
	SwitchPreference switchPref;
	
	/**
	 * Keys compared against Preference.getKey in the class-level onPreferenceChange.
	 */
	String soundTypeKey;//声音类型
	ListPreference soundTypePref;
	CheckBoxPreference dianpaoPref;//点炮能胡牌
	String dianpaoKey;
	
	String voiceKey;//是否使用语音
	String downKey;//下
	String upKey;//上
	String leftKey;//左
	String rightKey;//右

	
	/**
	 * compareTo returns 0 only for an equal string, so "1" selects the boy text and every other
	 * value, "0" included, selects the girl text. The voice key matches but changes nothing.
	 */
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue)
	{
		if (pref.getKey().equals(voiceKey)) {
		} else if (pref.getKey().equals(downKey)) {
			if (newValue.toString().compareTo("1") == 0) {
				downPref.setSummary(R.string.use_boy);
			} else {
				downPref.setSummary(R.string.use_girl);
			}
		} else if (pref.getKey().equals(rightKey)) {
			if (newValue.toString().compareTo("1") == 0) {
				rightPref.setSummary(R.string.use_boy);
			} else {
				rightPref.setSummary(R.string.use_girl);
			}
		} else if (pref.getKey().equals(upKey)) {
			if (newValue.toString().compareTo("1") == 0) {
				upPref.setSummary(R.string.use_boy);
			} else {
				upPref.setSummary(R.string.use_girl);
			}
		} else if (pref.getKey().equals(leftKey)) {
			if (newValue.toString().compareTo("1") == 0) {
				leftPref.setSummary(R.string.use_boy);
			} else {
				leftPref.setSummary(R.string.use_girl);
			}
		}
		return true;
	}

	/**
	 * Returning true reports the click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference arg0) {
		return true;
	}
}
