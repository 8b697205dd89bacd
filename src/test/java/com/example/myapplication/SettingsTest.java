/*
 * Checks the settings screens of each game mode against the preference keys the game reads. Each
 * test prepares GameScreen and assigns a static MainActivity.instance, whose currentIndex selects
 * the mode before Settings is built. choose taps a preference row and an entry the way a user
 * would, then drains the main looper so change listeners run. The second test follows choices
 * through shared preferences and the activity result into a running round, down to which sound
 * resource plays. The third covers the older Settings class, which stores each seat as an int in
 * the StrPublishID store.
 */
package com.example.myapplication;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.selnerio.play.majiang.GameScreen;
import com.selnerio.play.majiang.MainUI;
import com.tencent.tmgp.majiangall.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w853dp-h480dp-land-hdpi")
public class SettingsTest {
	/**
	 * Every mode's screen must contain all of these keys.
	 */
	private static final String[] KEYS = {"key_options_voice", "key_options_dianpao", "key_options_down",
			"key_options_right", "key_options_up", "key_options_left", "iBgIndex", "key_options_soundType", "pre_keyad"};

	@Before
	public void setUp() {
		GameScreen.prepare();
		// Built but never set up: only the instance and its currentIndex are used, not a created
		// activity.
		MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
	}

	@After
	public void tearDown() {
		// Pairs with the GameScreen.prepare call in setUp.
		GameScreen.close();
	}

	/** Taps a list preference and picks one of its entries, as the user does. */
	private static void choose(PreferenceActivity settings, String key, int entry) {
		// Finds the row by identity in the root adapter and clicks it at that position; a key with
		// no row clicks nothing.
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == settings.findPreference(key))
				settings.getPreferenceScreen().onItemClick(settings.getListView(), null, i, 0);
		// The list posts its own dismissal to the dialog's window, which never runs here.
		if (entry >= 0) {
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Lets the change listeners, and anything they posted, run before the caller checks.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void eachModeOpensItsScreenWithTheKeysTheGameReadsAndOnlySichuanPicksASoundType() {
		for (int mode = 0; mode < 5; mode++) {
			MainActivity.instance.currentIndex = mode;
			Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
			for (String key : KEYS)
				assertNotNull(settings.findPreference(key));
			ListPreference type = (ListPreference) settings.findPreference("key_options_soundType");
			choose(settings, "key_options_soundType", -1);
			// Modes 1 to 4 close the list at once.
			assertEquals(mode == 0, type.getDialog() != null && type.getDialog().isShowing());
			// Nothing was picked, so the summary still shows the default entry.
			assertEquals("普通话", type.getSummary());
			settings.findViewById(R.id.setguanbi).performClick();
			assertTrue(settings.isFinishing());
		}
	}

	@Test
	public void sichuanChoicesAreStoredShownAndPlayedBackInTheRound() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Strings, because ListPreference stores its entry values as strings.
		prefs.edit().putString("iViewCardIndex", "1").putString("iBgIndex", "1").commit();
		MainUI ui = GameScreen.open(0);
		YSDKApi.login(ePlatform.QQ);
		// menu_settings starts a new round, so the round already exists when menu_test opens
		// settings for a result.
		shadowOf(ui).clickMenuItem(R.id.menu_settings);
		shadowOf(ui).clickMenuItem(R.id.menu_test);
		// Robolectric records the start but does not launch it, so Settings is built by hand from
		// the recorded intent.
		Intent intent = shadowOf(ui).getNextStartedActivityForResult().intent;
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();

		choose(settings, "key_options_down", 0);
		choose(settings, "iBgIndex", 3);
		choose(settings, "key_options_soundType", 1);
		assertEquals("女生", settings.findPreference("key_options_down").getSummary());
		assertEquals("时空蓝", settings.findPreference("iBgIndex").getSummary());
		assertEquals("方言", settings.findPreference("key_options_soundType").getSummary());
		// For these lists the entry index and the stored value match: entry 3 is stored as "3".
		assertEquals("0", prefs.getString("key_options_down", null));
		assertEquals("3", prefs.getString("iBgIndex", null));
		assertEquals("1", prefs.getString("key_options_soundType", null));

		settings.findViewById(R.id.setguanbi).performClick();
		SoundPool before = ui.Lemon.soundPool;
		Field background = ui.panelview_sichuan.getClass().getDeclaredField("backgroundBitmap");
		background.setAccessible(true);
		Object shown = background.get(ui.panelview_sichuan);
		// Delivering RESULT_OK for the same intent makes the screen reread the choices: bgIndex
		// becomes 3 and a new background bitmap is made.
		shadowOf(ui).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(3, ui.Lemon.bgIndex);
		assertNotSame(shown, background.get(ui.panelview_sichuan));
		// The sound pool is rebuilt off the main thread, so this polls up to 1500 times at 20 ms,
		// about 30 s. It stops once a new pool exists and loadProgress reaches progressMax.
		for (int i = 0; i < 1500 && (ui.Lemon.soundPool == before || ui.Lemon.loadProgress < ui.Lemon.progressMax); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Seat 0's tile 5 now comes from the dialect set's second voice.
		ui.Lemon.playCardSound(0, 5);
		assertTrue(shadowOf(ui.Lemon.soundPool).wasResourcePlayed(R.raw._gw5));

		// Voice off, chosen on a second visit, reaches the round; the ad option turns on and off again.
		shadowOf(ui).clickMenuItem(R.id.menu_test);
		intent = shadowOf(ui).getNextStartedActivityForResult().intent;
		settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		choose(settings, "key_options_voice", -1);
		choose(settings, "pre_keyad", -1);
		// Two taps turn it on, then off. Each change is written to the StrPublishID store at once,
		// before any result is delivered.
		choose(settings, "pre_keyad", -1);
		assertFalse(ui.Lemon.keyAdEnabled);
		assertFalse(ui.getSharedPreferences(MainUI.StrPublishID, 0).getBoolean("pre_keyad", true));
		shadowOf(ui).receiveResult(intent, Activity.RESULT_OK, null);
		// The voice setting reaches the round only through the delivered result.
		assertEquals(0, ui.Lemon.voiceEnabled);
	}

	@Test
	public void theOlderScreenStoresEachSeatAndKeepsTheBackgroundChosenBefore() throws Exception {
		MainUI ui = GameScreen.open(0);
		com.lemon.play.majiang.Settings settings =
				Robolectric.buildActivity(com.lemon.play.majiang.Settings.class).setup().get();
		choose(settings, "iBgIndex", 3);
		for (String key : new String[] {"key_options_down", "key_options_right", "key_options_up", "key_options_left"})
			choose(settings, key, 0);
		// Seats are read back as ints from StrPublishID, while the background stays a string in
		// the default preferences.
		SharedPreferences store = ui.getSharedPreferences(MainUI.StrPublishID, 0);
		for (String seat : new String[] {"DownSex", "RightSex", "UpSex", "LeftSex"})
			assertEquals(0, store.getInt(seat, -1));
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(ui).getString("iBgIndex", null));
	}
}
