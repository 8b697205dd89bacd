/*
 * Checks the consent dialog shown when the sichuan screen opens, against the preferences the
 * screen reads: the ysxy consent flag and a stored first day. Each test writes those values, opens
 * the screen and waits for the dialog's text. That text comes from the bundled UserProtocol.txt,
 * because GameScreen.prepare points the protocol address at a closed port. setUp also signs out
 * and clears Robolectric's record of killed processes, so the decline and revoke tests can check
 * that the process was killed.
 */
package com.selnerio.play.majiang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lemon.publish.PrivacyAgreementHelper;
import com.tencent.tmgp.majiangall.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import permissiondialog.RuleActivity;

/** The game screen's consent dialog, privacy item and sign-out, with the protocol address unreachable. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w853dp-h480dp-land-hdpi")
public class PrivacyGameTest {
	@Before
	public void setUp() {
		GameScreen.prepare();
		YSDKApi.logout();
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void tearDown() {
		GameScreen.close();
	}

	private static SharedPreferences store() {
		// The screen's preferences file is named by MainUI.StrPublishID; mode 0 is
		// Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainUI.StrPublishID, 0);
	}

	/** Stores consent and a first day (year 0: none), opens the sichuan screen and waits for the failed fetch. */
	private static MainUI open(boolean consent, int year, int month, int day) throws InterruptedException {
		// commit writes the values at once, before the screen that reads them is opened.
		store().edit().putBoolean("ysxy", consent).putInt("FirstYear", year).putInt("FirstMonth", month)
				.putInt("FirstDay", day).commit();
		MainUI ui = GameScreen.open(0);
		// Waits up to 1500 rounds of 20 ms until contentText holds the fallback text, so the
		// dialog's buttons are in their final state.
		for (int i = 0; i < 1500 && ui.Lemon.contentText.length() == 0; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ui;
	}

	private static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	@Test
	public void theDialogAsksWithoutConsentAndWithConsentShowsOnlyFromTheCutoff() throws InterruptedException {
		// Without consent the dialog shows for each stored first day tried; with consent it stays
		// hidden when no day is stored and shows for the later of the two days.
		assertTrue(open(false, 0, 0, 0).Lemon.dialog.isShowing());
		// No first day stored: no consent is recorded for the user.
		assertFalse(store().getBoolean("ysxy", true));
		assertTrue(open(false, 2020, 3, 4).Lemon.dialog.isShowing());
		assertTrue(open(false, 2020, 3, 5).Lemon.dialog.isShowing());
		assertFalse(open(true, 0, 0, 0).Lemon.dialog.isShowing());
		assertTrue(open(true, 2020, 3, 5).Lemon.dialog.isShowing());
	}

	@Test
	public void offlineTheBundledTextShowsWithTheButtonsOfTheStoredConsent() throws Exception {
		String bundled;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("UserProtocol.txt")) {
			bundled = PrivacyAgreementHelper.readStreamAsString(in);
		}
		PrivacyAgreementHelper asked = open(false, 2020, 3, 5).Lemon;
		assertEquals(bundled, asked.contentText.getText().toString());
		// Without consent the dialog offers ok and cancel; with consent it offers only the confirm
		// button.
		assertTrue(shown(asked.okText) && shown(asked.cancelText) && !shown(asked.confirmButton));
		// Back leaves the dialog open while consent is still being asked for.
		asked.dialog.onBackPressed();
		assertTrue(asked.dialog.isShowing());

		PrivacyAgreementHelper agreed = open(true, 2020, 3, 5).Lemon;
		assertEquals(bundled, agreed.contentText.getText().toString());
		assertTrue(!shown(agreed.okText) && !shown(agreed.cancelText) && shown(agreed.confirmButton));
		// Confirm closes the dialog and stores ysxy as true.
		agreed.confirmButton.performClick();
		assertFalse(agreed.dialog.isShowing());
		assertTrue(store().getBoolean("ysxy", false));
	}

	@Test
	public void agreeTheCheckboxAndDeclineStoreConsentAsWritten() throws InterruptedException {
		PrivacyAgreementHelper lemon = open(false, 2020, 3, 5).Lemon;
		// okText stores consent and closes the dialog.
		lemon.okText.performClick();
		assertFalse(lemon.dialog.isShowing());
		assertTrue(store().getBoolean("ysxy", false));

		lemon = open(false, 2020, 3, 5).Lemon;
		// Checking agreeCheckBox alone stores consent and closes the dialog, with no button
		// pressed.
		lemon.agreeCheckBox.setChecked(true);
		assertTrue(store().getBoolean("ysxy", false));
		assertFalse(lemon.dialog.isShowing());

		MainUI ui = open(false, 2020, 3, 5);
		// Declining finishes the activity and kills the process, which ShadowProcess records.
		ui.Lemon.cancelText.performClick();
		assertTrue(ui.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void thePrivacyItemLinksTheRulesAndRevokingClearsConsentAndEndsTheApp() throws InterruptedException {
		MainUI ui = open(true, 0, 0, 0);
		// With ysxyQX stored true, the privacy item is expected to show the revoke button instead
		// of the agree hint.
		store().edit().putBoolean("ysxyQX", true).commit();
		shadowOf(ui).clickMenuItem(R.id.yszc);
		assertTrue(shown(ui.Lemon.revokeButton) && !shown(ui.Lemon.agreeHintLayout));
		TextView text = ui.Lemon.dialog.findViewById(R.id.tv_text);
		Spanned spanned = (Spanned) text.getText();
		ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
		// The two links are sorted by where they start in the text, so links[0] is the first one
		// shown.
		Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
		assertEquals(2, links.length);
		links[0].onClick(text);
		Intent user = shadowOf(ui).getNextStartedActivity();
		links[1].onClick(text);
		Intent privacy = shadowOf(ui).getNextStartedActivity();
		assertEquals(RuleActivity.class.getName(), user.getComponent().getClassName());
		// Each default is the opposite of the expected value, so the assert fails if the extra is
		// missing.
		assertFalse(user.getBooleanExtra("privateRule", true));
		assertTrue(privacy.getBooleanExtra("privateRule", false));

		ui.Lemon.revokeButton.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// With a default of true, both keys must be written false, not just removed.
		assertFalse(store().getBoolean("ysxy", true));
		assertFalse(store().getBoolean("ysxyQX", true));
		// The kill is checked after one further simulated second.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void afterSigningOutTheNewRoundItemAsksToSignInAgain() throws InterruptedException {
		MainUI ui = open(true, 0, 0, 0);
		// Signs in first, so menu_loginOut has a session to end; afterwards the new-round item
		// must offer qqdenglu again and sichuan's phase stays 0.
		YSDKApi.login(ePlatform.QQ);
		shadowOf(ui).clickMenuItem(R.id.menu_loginOut);
		shadowOf(ui).clickMenuItem(R.id.menu_settings);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.qqdenglu));
		assertEquals(0, ui.panelview_sichuan.phase);
	}
}
