/*
 * Builds a preference screen from an XML resource, fills it from the game's settings object
 * MainUI.uiinstance.Lemon, and installs one change listener per preference. Each listener turns
 * the new value into the matching Lemon field: a Boolean for a check box, a "0"/"1" string for the
 * four position lists, and "0" to "6" for the background. Every listener except the background one
 * then calls saveSettings straight away. onCreate reads Lemon from its first steps, so the main UI
 * must already exist. Every listener returns true, so the preference framework also stores each
 * new value.
 */
package com.lemon.play.majiang;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.selnerio.play.majiang.MainUI;
import com.tencent.tmgp.majiangall.R;

/**
 * Preference screen that mirrors the settings held in MainUI.uiinstance.Lemon. Each handled
 * change writes the new value back into Lemon and saves it.
 */
public class Settings extends PreferenceActivity
        implements  Preference.OnPreferenceClickListener,  Preference.OnPreferenceChangeListener {
    /**
     * Keys of preferences declared in R.xml.options. They are set in onCreate and compared against
     * in the class-level onPreferenceChange.
     */
    String showNumKey;
    String voiceKey;
    String dianpaoKey;
    String downKey;
    String rightKey;
    String upKey;
    String leftKey;
    /**
     * Widgets looked up by key in onCreate. The anonymous listeners capture them to update their
     * own summaries.
     */
    ListPreference bgIndexPreference;
    CheckBoxPreference dianpaoPreference;
    CheckBoxPreference voicePreference;
    CheckBoxPreference showNumPreference;
    ListPreference downPreference;
    ListPreference rightPreference;
    ListPreference upPreference;
    ListPreference leftPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before the findPreference calls, which can only find preferences inflated
        // here.
        addPreferencesFromResource(R.xml.options);

        // Refreshes Lemon's fields first, since every widget below is set from them.
        MainUI.uiinstance.Lemon.loadSettings();

        showNumKey = "key_options_showNum";
        voiceKey = "key_options_voice";
        dianpaoKey = "key_options_dianpao";
        downKey = "key_options_down";
        rightKey = "key_options_right";
        upKey = "key_options_up";
        leftKey = "key_options_left";
        // Each cast assumes the XML declares that key with this widget type. A mismatch throws
        // ClassCastException.
        showNumPreference = (CheckBoxPreference) findPreference(showNumKey);
        voicePreference = (CheckBoxPreference) findPreference(voiceKey);
        dianpaoPreference = (CheckBoxPreference) findPreference(dianpaoKey);
        downPreference = (ListPreference) findPreference(downKey);
        rightPreference = (ListPreference) findPreference(rightKey);
        upPreference = (ListPreference) findPreference(upKey);
        leftPreference = (ListPreference) findPreference(leftKey);
        bgIndexPreference = (ListPreference) findPreference("iBgIndex");
        // Shows the label of the stored entry for now. It is replaced below once bgIndex has been
        // copied in.
        bgIndexPreference.setSummary(bgIndexPreference.getEntry());
        if (MainUI.uiinstance != null) {
            // keyOptions holds one entry per position in the order down, right, up, left (indices
            // 0 to 3). Each entry becomes its list's selected value as a string.
            downPreference.setValue(Integer.toString(MainUI.uiinstance.Lemon.keyOptions[0]));

            rightPreference.setValue(Integer.toString(MainUI.uiinstance.Lemon.keyOptions[1]));
            upPreference.setValue(Integer.toString(MainUI.uiinstance.Lemon.keyOptions[2]));
            leftPreference.setValue(Integer.toString(MainUI.uiinstance.Lemon.keyOptions[3]));
            // Only a stored 1 shows use_boy; any other value shows use_girl. For example
            // keyOptions {1,0,0,1} gives boy, girl, girl, boy.
            if (1 == MainUI.uiinstance.Lemon.keyOptions[0])
                downPreference.setSummary(R.string.use_boy);
            else
                downPreference.setSummary(R.string.use_girl);
            if (1 == MainUI.uiinstance.Lemon.keyOptions[1])
                rightPreference.setSummary(R.string.use_boy);
            else
                rightPreference.setSummary(R.string.use_girl);
            if (1 == MainUI.uiinstance.Lemon.keyOptions[2])
                upPreference.setSummary(R.string.use_boy);
            else
                upPreference.setSummary(R.string.use_girl);
            if (1 == MainUI.uiinstance.Lemon.keyOptions[3])
                leftPreference.setSummary(R.string.use_boy);
            else
                leftPreference.setSummary(R.string.use_girl);
            // ListPreference.setValue also persists the string. getEntry then returns the label
            // whose value matches, or null if bgIndex is not one of the list's values.
            bgIndexPreference.setValue(Integer.toString(MainUI.uiinstance.Lemon.bgIndex));
            bgIndexPreference.setSummary(bgIndexPreference.getEntry());
        }
        MainUI.uiinstance.getResources().getConfiguration().locale.getCountry();
        // showNum is an int flag, and only exactly 1 checks the box.
        if (MainUI.uiinstance.Lemon.showNum == 1){
            showNumPreference.setChecked(true);
        }
        else {
            showNumPreference.setChecked(false);
        }
        // For a CheckBoxPreference, newValue is a Boolean, so true maps to 1 and false to 0.
        // saveSettings runs before the widget commits its own value, which happens after this
        // returns true.
        showNumPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newb = (Boolean) newValue;
                if (newb)
                    MainUI.uiinstance.Lemon.showNum = 1;
                else
                    MainUI.uiinstance.Lemon.showNum = 0;
                MainUI.uiinstance.Lemon.saveSettings();
                return true;
            }
        });

        // Same mapping as showNum, written into voiceEnabled.
        voicePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newb = (Boolean) newValue;
                if (newb)
                    MainUI.uiinstance.Lemon.voiceEnabled = 1;
                else
                    MainUI.uiinstance.Lemon.voiceEnabled = 0;
                MainUI.uiinstance.Lemon.saveSettings();
                return true;
            }
        });
        // dianpaoEnabled is a boolean, so the check state is copied as it is.
        dianpaoPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean newb = (Boolean) newValue;
                if (newb)
                    MainUI.uiinstance.Lemon.dianpaoEnabled = true;
                else
                    MainUI.uiinstance.Lemon.dianpaoEnabled = false;
                MainUI.uiinstance.Lemon.saveSettings();
                return true;
            }
        });
        // newValue is the chosen entry value. Only "0" and "1" change keyOptions[0] and the
        // summary, and any other string leaves both unchanged. saveSettings still runs, and
        // returning true still lets the list store that string.
        downPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String lastb = (String) newValue;
                if (lastb == "0" || lastb.equals("0")) {
                    downPreference.setSummary(R.string.use_girl);
                    MainUI.uiinstance.Lemon.keyOptions[0] = 0;
                } else if (lastb == "1" || lastb.equals("1")) {
                    downPreference.setSummary(R.string.use_boy);
                    MainUI.uiinstance.Lemon.keyOptions[0] = 1;
                }
                MainUI.uiinstance.Lemon.saveSettings();
                return true;
            }
        });
        // Same rule as the down list, applied to keyOptions[1].
        rightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String lastb = (String) newValue;
                if (lastb == "0" || lastb.equals("0")) {
                    rightPreference.setSummary(R.string.use_girl);
                    MainUI.uiinstance.Lemon.keyOptions[1] = 0;
                } else if (lastb == "1" || lastb.equals("1")) {
                    rightPreference.setSummary(R.string.use_boy);
                    MainUI.uiinstance.Lemon.keyOptions[1] = 1;
                }
                MainUI.uiinstance.Lemon.saveSettings();
                return true;
            }
        });
        // Same rule as the down list, applied to keyOptions[2].
        upPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String lastb = (String) newValue;
                if (lastb == "0" || lastb.equals("0")) {
                    upPreference.setSummary(R.string.use_girl);
                    MainUI.uiinstance.Lemon.keyOptions[2] = 0;
                } else if (lastb == "1" || lastb.equals("1")) {
                    upPreference.setSummary(R.string.use_boy);
                    MainUI.uiinstance.Lemon.keyOptions[2] = 1;
                }
                MainUI.uiinstance.Lemon.saveSettings();
                return true;
            }
        });
        // Same rule as the down list, applied to keyOptions[3].
        leftPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String lastb = (String) newValue;
                if (lastb == "0" || lastb.equals("0")) {
                    leftPreference.setSummary(R.string.use_girl);
                    MainUI.uiinstance.Lemon.keyOptions[3] = 0;
                } else if (lastb == "1" || lastb.equals("1")) {
                    leftPreference.setSummary(R.string.use_boy);
                    MainUI.uiinstance.Lemon.keyOptions[3] = 1;
                }
                MainUI.uiinstance.Lemon.saveSettings();
                return true;
            }
        });


            // Lemon.bgIndex follows the choice, so a later save on this screen does not write back
            // the old background. A value outside "0".."6" keeps the previous summary.
            bgIndexPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Parsing comes before the summary is chosen, so a value that is not a decimal
                    // integer throws NumberFormatException out of this listener.
                    String lastb = (String) newValue;
                    MainUI.uiinstance.Lemon.bgIndex = Integer.parseInt(lastb);
                    // Each of "0" to "6" picks one colour-name summary. For example "3" sets
                    // bgIndex to 3 and shows Deepblue.
                    if (lastb == "0" || lastb.equals("0")) {
                        bgIndexPreference.setSummary(R.string.Leafgreen);
                    } else if (lastb == "1" || lastb.equals("1")) {
                        bgIndexPreference.setSummary(R.string.classicblue);
                    } else if (lastb == "2" || lastb.equals("2")) {
                        bgIndexPreference.setSummary(R.string.Lightgreen);
                    }else if (lastb == "3" || lastb.equals("3")) {
                        bgIndexPreference.setSummary(R.string.Deepblue);
                    } else if (lastb == "4" || lastb.equals("4")) {
                        bgIndexPreference.setSummary(R.string.Grasslandbubble);
                    } else if (lastb == "5" || lastb.equals("5")) {
                        bgIndexPreference.setSummary(R.string.Aestheticismgreen);
                    }else if (lastb == "6" || lastb.equals("6")) {
                        bgIndexPreference.setSummary(R.string.Beautifulpurple);
                    }
                    // Returning true lets the list persist the new value itself.
                    return true;
                }
            });

    }


    /**
     * Sets a summary for each key by the same rule as onCreate, where "1" means use_boy and
     * anything else use_girl. Unlike the anonymous listeners, it neither changes Lemon nor saves.
     * The voice key branch does nothing.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(voiceKey)) {

        } else if (preference.getKey().equals(downKey)) {
            // compareTo returns 0 only for the exact string "1", so "0" or any other value gets
            // use_girl.
            if (newValue.toString().compareTo("1") == 0)
                downPreference.setSummary(R.string.use_boy);
            else
                downPreference.setSummary(R.string.use_girl);
        } else if (preference.getKey().equals(rightKey)) {
            if (newValue.toString().compareTo("1") == 0)
                rightPreference.setSummary(R.string.use_boy);
            else
                rightPreference.setSummary(R.string.use_girl);
        } else if (preference.getKey().equals(upKey)) {

            if (newValue.toString().compareTo("1") == 0)
                upPreference.setSummary(R.string.use_boy);
            else
                upPreference.setSummary(R.string.use_girl);
        } else if (preference.getKey().equals(leftKey)) {
            if (newValue.toString().compareTo("1") == 0)
                leftPreference.setSummary(R.string.use_boy);
            else
                leftPreference.setSummary(R.string.use_girl);
        }
        return true;
    }

    /**
     * Reports every click as handled and has no other effect.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
