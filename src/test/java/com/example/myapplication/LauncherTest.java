/*
 * Drives the launcher activity in Robolectric. It covers the first-start consent dialog, what
 * agreeing and declining store and start, the two rule links and the page they open, the five mode
 * buttons on the picker panel, and the exit dialog on back. Every test starts from a fresh
 * MainActivity after the static SDK and login state are reset. The helpers take
 * ShadowDialog.getLatestDialog to be the consent dialog, so they only hold until another dialog is
 * shown.
 */
package com.example.myapplication;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.selnerio.play.majiang.MainUI;
import com.tencent.tmgp.majiangall.R;
import com.tencent.tmgp.yybtestsdk.api.YSDKDemoApi;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Comparator;

import permissiondialog.RuleActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// Statics outlive a test: start each one signed out and with no SDK started.
		SdkInitializer.isInitialized = false;
		YSDKApi.logout();
		YSDKDemoApi.userLogout();
		// setup runs create, start and resume; idling the main looper then lets anything posted
		// during startup run before a test looks.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the consent answer is stored here under ysxy.
		return activity.getSharedPreferences(MainActivity.sharedPrefsName, 0);
	}

	private TextView consentText() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.tv_text);
	}

	/**
	 * Sorting by start offset makes index 0 the link that appears first in the text, which the
	 * link test expects to be the user rules.
	 */
	private ClickableSpan[] links() {
		Spanned text = (Spanned) consentText().getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
		return spans;
	}

	/**
	 * Depth-first search: it checks the view itself, then its children in index order, and returns
	 * the first instance of type or null. On the rules page, the first TextView found is the
	 * title.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void firstStartShowsConsentWithTwoLinksAndStartsNoSdk() {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, links().length);
		assertFalse(SdkInitializer.isInitialized);
	}

	@Test
	public void agreeStoresConsentStartsSdkOnceAndSignsIn() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(prefs().getBoolean("ysxy", false));
		assertTrue(SdkInitializer.isInitialized);
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		// A ret of 0 in the login record is what counts here as being signed in.
		assertEquals(0, ret.ret);
		assertTrue(YSDKDemoApi.dengluState);

		// A later start with consent (handler message and startSdkInit) must not start the SDK
		// again: an init would set appId back.
		SdkInitializer.appId = null;
		YSDKDemoApi.userLogout();
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		assertNull(SdkInitializer.appId);
	}

	@Test
	public void declineStoresRefusalAndEndsTheApp() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		assertTrue(prefs().contains("ysxy"));
		// contains plus a default of true shows that false was actually written, not just left
		// absent.
		assertFalse(prefs().getBoolean("ysxy", true));
		assertTrue(activity.isFinishing());
		assertFalse(SdkInitializer.isInitialized);
	}

	@Test
	public void linksOpenRuleActivityWithTheirExtras() {
		ClickableSpan[] links = links();
		links[0].onClick(consentText());
		Intent user = shadowOf(activity).getNextStartedActivity();
		links[1].onClick(consentText());
		Intent privacy = shadowOf(activity).getNextStartedActivity();
		assertEquals(RuleActivity.class.getName(), user.getComponent().getClassName());
		// Each default is the opposite of the expected value, so a missing extra fails the
		// assertion.
		assertFalse(user.getBooleanExtra("privateRule", true));
		assertTrue(user.getStringExtra("url").endsWith("/userRules.html"));
		assertTrue(privacy.getBooleanExtra("privateRule", false));
		assertTrue(privacy.getStringExtra("url").endsWith("/privateRulemajiangall.html"));

		// Opening the privacy intent directly checks the title, the loaded URL and that the button
		// finishes the page.
		RuleActivity rules = Robolectric.buildActivity(RuleActivity.class, privacy).setup().get();
		View root = rules.findViewById(android.R.id.content);
		assertEquals("隐私政策", find(root, TextView.class).getText().toString());
		assertEquals(privacy.getStringExtra("url"), shadowOf(find(root, WebView.class)).getLastLoadedUrl());
		find(root, Button.class).performClick();
		assertTrue(rules.isFinishing());
	}

	@Test
	public void releasingModeButtonOpensGameWithThatMode() {
		// An installed app is signed; a press reads that signature.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.signatures = new Signature[] {new Signature("00")};
		PanelView panel = activity.findViewById(R.id.panelview);
		Bitmap[] buttons = {panel.sichuanBtn, panel.twoBtn, panel.standBtn, panel.guoBtn, panel.zhongBtn};
		float[] xs = {panel.sichuanX, panel.twoX, panel.standX, panel.guoX, panel.zhongX};
		float[] ys = {panel.sichuanY, panel.twoY, panel.standY, panel.guoY, panel.zhongY};
		for (int mode = 0; mode < 5; mode++) {
			// Touches the centre of each button bitmap, measured from its drawn top-left corner.
			// For example, x 100 with a 200-px-wide bitmap lands at 200.
			float x = xs[mode] + buttons[mode].getWidth() / 2f;
			float y = ys[mode] + buttons[mode].getHeight() / 2f;
			panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			// Checked before reading the intent, so a press that only raised the error dialog
			// fails here rather than on a null intent.
			assertFalse(activity.privacyHelper.errorDialog.isShowing());
			Intent game = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainUI.class.getName(), game.getComponent().getClassName());
			// The array order is the mode number the activity records, from 0 for sichuan to 4 for
			// zhong.
			assertEquals(mode, MainActivity.instance.currentIndex);
		}
	}

	@Test
	public void backShowsExitDialog() {
		// true means the activity consumed Back instead of finishing at once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btnConfirm).performClick();
		assertTrue(activity.isFinishing());
	}
}
