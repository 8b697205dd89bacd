/*
 * Drives the game screen as a player would, through touches, menu items, the back key and dialog
 * buttons, on the board each launcher mode shows. Each test opens the screen through GameScreen
 * after setUp has pointed downloads at this machine, signed the user out and cleared the board's
 * delay latch. tearDown ends the engine round, since engine state and MainUI.isbeginclick outlive
 * each activity. Rounds move forward by idling the main looper for simulated time, and seat 0
 * moves through the board's own action method. Mode 2's panelview_jd serves as the standard board
 * for round flow, results, resume and the back key.
 */
package com.selnerio.play.majiang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.myapplication.Settings;
import com.tencent.tmgp.majiangall.R;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w853dp-h480dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainUITest {
	@Before
	public void setUp() {
		GameScreen.prepare();
		// Every test starts signed out, which the sign-in test relies on to get the login dialog
		// from the new-round item.
		YSDKApi.logout();
		// The standard board's goon latch is static; a test's reset looper drops the task that clears it.
		PanelView.isDelayed = false;
	}

	@After
	public void tearDown() {
		GameScreen.close();
	}

	private static void touch(View view, float x, float y) {
		// A down and an up at one point, each with event time 0, which is all the board handlers
		// here need to see as a tap.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps the standard board's start area. */
	private static MainUI startStandard() throws InterruptedException {
		MainUI ui = GameScreen.open(2);
		// The start area is taken as halfway across and 80% down, measured with the board's own
		// viewWidth and viewHeight.
		touch(ui.panelview_jd, ui.panelview_jd.viewWidth * 0.5f, ui.panelview_jd.viewHeight * 0.8f);
		return ui;
	}

	/** Seat 0's move through the board's own action method, as its touch handler makes it. */
	private static void act(MainUI ui, int code) throws ReflectiveOperationException {
		// boardView returns whichever board the mode shows. The two-player board's action method
		// is doPutDown and the others' is handleAction, both reached by reflection with
		// setAccessible.
		View board = ui.boardView();
		Method put = board.getClass().getDeclaredMethod(board == ui.panelview_two ? "doPutDown" : "handleAction",
				int.class);
		put.setAccessible(true);
		put.invoke(board, code);
	}

	/** Runs the round: seat 0 discards what it draws and passes on every claim. */
	private static void play(MainUI ui, int seconds) throws ReflectiveOperationException {
		// Each step idles one simulated second, so seconds bounds how long the round may run; the
		// loop stops as soon as GetbOver holds.
		for (int t = 0; t < seconds && !ui.GetbOver(); t++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Seat 0 discards slot 14 when it is the active seat in state 1, otherwise passes any
			// claim it is offered; with neither, the step only lets the computer seats play.
			if (ui.GetnActive() == 0 && ui.GetwjState(0) == 1)
				act(ui, 14);
			else if (ui.GetbCanPeng() || ui.GetbCanGang() || ui.GetbCanHu() || ui.GetbCanChi())
				act(ui, PanelView.ACTION_PASS);
		}
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void eachModeLoadsItsOwnBoardAndShowsTheStartScreen() throws InterruptedException {
		// boards[k] is the board for launcher mode k, and only that one may be visible.
		int[] boards = {R.id.panelview_sichuan, R.id.panelview_two, R.id.panelview_jd, R.id.panelview_guo,
				R.id.panelview_zhong};
		for (int mode = 0; mode < 5; mode++) {
			MainUI ui = GameScreen.open(mode);
			assertFalse(ui.progressDialog.isShowing());
			assertEquals(100, ui.getLoadPercent());
			for (int k = 0; k < 5; k++)
				assertEquals(k == mode ? View.VISIBLE : View.GONE, ui.findViewById(boards[k]).getVisibility());
			// bgIndex is still -1 before any round starts; the sign-in test expects it to change
			// once sichuan has started.
			assertEquals(-1, ui.Lemon.bgIndex);
			// Only sichuan, started from the menu, shows the menu button on the start screen.
			assertEquals(mode == 0 ? View.VISIBLE : View.INVISIBLE, ui.MenuButton.getVisibility());
		}
	}

	@Test
	public void aTapOnTheStartAreaRollsTheDiceDealsAndLetsTheComputerPlay() throws Exception {
		// Modes 1 to 4 only: mode 0's round starts through the menu and sign-in, as
		// theNewRoundItemAsksForSignInThenStartsSichuan shows.
		for (int mode = 1; mode < 5; mode++) {
			MainUI ui = GameScreen.open(mode);
			View board = ui.boardView();
			// This tap uses the laid-out getWidth and getHeight, where startStandard uses the
			// board's viewWidth and viewHeight.
			touch(board, board.getWidth() * 0.5f, board.getHeight() * 0.8f);
			assertTrue(MainUI.isbeginclick);
			assertEquals(View.VISIBLE, ui.MenuButton.getVisibility());
			// State 2 and imageview1 right after the tap; imageview1 is gone after 2.1 simulated
			// seconds, and state 5 is reached 1.6 seconds later.
			assertEquals(2, ui.getBoardState());
			assertEquals(View.VISIBLE, ui.findViewById(R.id.imageview1).getVisibility());
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
			assertEquals(View.GONE, ui.findViewById(R.id.imageview1).getVisibility());
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
			assertEquals(5, ui.getBoardState());
			int[] hand = new int[13];
			ui.GetPaiInHand(0, hand);
			for (int tile : hand)
				assertTrue(tile >= 0 && tile < 34);
			play(ui, 30);
			// Thirty simulated seconds must see at least one discard by a computer seat.
			assertTrue(ui.GetOutNum(1) + ui.GetOutNum(2) + ui.GetOutNum(3) > 0);
			// Ends the round before the next mode's screen opens within this same test.
			ui.Over();
		}
	}

	@Test
	public void aTouchAfterTheResultOffersANewRound() throws Exception {
		MainUI ui = startStandard();
		// 600 simulated seconds bounds a full standard round, and the round must then be over.
		play(ui, 600);
		assertTrue(ui.GetbOver());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(result.isShowing());
		result.dismiss();
		// Dismissing the result sets wancheng; a touch anywhere afterwards, here near the top-left
		// corner, asks whether to start a new round.
		assertTrue(ui.wancheng);
		touch(ui.panelview_jd, 10, 10);
		assertEquals("本局已结束，是否开始新的一局？", message(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming starts a new round: it is no longer over and the board is back in state 2, as
		// after a start tap.
		shadowOf(getMainLooper()).idle();
		assertFalse(ui.GetbOver());
		assertEquals(2, ui.panelview_jd.gameState);
	}

	@Test
	public void theNewRoundItemAsksForSignInThenStartsSichuan() throws InterruptedException {
		MainUI ui = GameScreen.open(0);
		// Signed out, the menu_settings item shows the login dialog and starts no round; once
		// yueducheck is checked, qqdenglu signs in, and the same item then starts sichuan.
		shadowOf(ui).clickMenuItem(R.id.menu_settings);
		Dialog login = ShadowDialog.getLatestDialog();
		((CheckBox) ui.findViewById(R.id.yueducheck)).setChecked(true);
		login.findViewById(R.id.qqdenglu).performClick();
		shadowOf(ui).clickMenuItem(R.id.menu_settings);
		assertTrue(MainUI.isbeginclick);
		assertNotEquals(-1, ui.Lemon.bgIndex);
		assertEquals(2, ui.panelview_sichuan.phase);
	}

	@Test
	public void menuItemsOpenSettingsPrivacyTextAndTheExitPrompt() throws InterruptedException {
		MainUI ui = GameScreen.open(2);
		shadowOf(ui).clickMenuItem(R.id.menu_test);
		assertEquals(Settings.class.getName(),
				shadowOf(ui).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(ui).clickMenuItem(R.id.yszc);
		assertTrue(ui.Lemon.dialog.isShowing());
		shadowOf(ui).clickMenuItem(R.id.menu_exit);
		assertEquals("您确定要退出吗？", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void sichuanScoresEachHuFromItsFanRow() throws InterruptedException {
		MainUI ui = GameScreen.open(0);
		// The fan rows are set by hand, so the sichuan scoring is checked without playing a round.
		int[][] rows = ui.panelview_sichuan.fanNumberRows;
		// Seat 1 draws its own 2-fan win against seats 0, 2 and 3, seat 2 wins 1 fan on seat 0's
		// discard, seat 3 0 fan on seat 1's; the 查叫 row gives seat 2 a ready hand of 0 fan and
		// seat 0 none.
		rows[0] = new int[] {1, -1, 2, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
		rows[1] = new int[] {2, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		rows[2] = new int[] {3, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		rows[3] = new int[] {4, 0, 0, 0, -1, -2, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0};
		ui.ShowResultDialogsichuan();
		// A win is worth 12, doubled per fan: seat 1's 2-fan draw takes 48 from each other seat
		// (+144), seat 2's 1-fan win takes 24 from seat 0, seat 3's 0-fan win takes 12 from seat
		// 1, and 查叫 moves 12 from seat 0 to seat 2; the totals -84, 132, -12 and -36 sum to zero.
		assertArrayEquals(new int[] {-48 - 24 - 12, 144 - 12, -48 + 24 + 12, -48 + 12}, ui.m_Score);
		assertTrue(ui.wancheng);
		assertEquals("玩家得分数:(-84)\n下家自摸 2番\n对家胡玩家点炮 1番\n上家胡下家点炮 0番\n查叫",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ying)).getText().toString());
	}

	@Test
	public void aNewScreenResumesTheRoundTheLastOneStored() throws InterruptedException {
		MainUI ui = startStandard();
		// Four simulated seconds outlast the dice step (2.1 + 1.6 s in the tap test), so the round
		// is under way in state 5 when the screen is destroyed.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		ui.onDestroy();
		// A new screen of the same mode must come back in state 5, with the round marked begun and
		// the menu button shown.
		MainUI next = GameScreen.open(2);
		assertEquals(5, next.panelview_jd.gameState);
		assertTrue(MainUI.isbeginclick);
		assertEquals(View.VISIBLE, next.MenuButton.getVisibility());
	}

	@Test
	public void backAsksToAbandonARoundUnderWay() throws InterruptedException {
		MainUI ui = GameScreen.open(2);
		// Before any start tap, back asks only whether to exit; after the tap it asks whether to
		// abandon the round.
		int state = ui.panelview_jd.gameState;
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出吗？", message(ShadowAlertDialog.getLatestAlertDialog()));
		// Cancel leaves the board as it was.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(state, ui.panelview_jd.gameState);
		touch(ui.panelview_jd, ui.panelview_jd.viewWidth * 0.5f, ui.panelview_jd.viewHeight * 0.8f);
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("当前局未结束，您要放弃吗？", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void theHuLabelCountsWinnersAndOpensTheRules() throws InterruptedException {
		MainUI ui = startStandard();
		// Drawing the board once fills Lemon.extraText, which must show no winners yet; a touch
		// just right of handStartX on the top edge must then open a dialog.
		ui.panelview_jd.draw(new Canvas(Bitmap.createBitmap(ui.panelview_jd.viewWidth, ui.panelview_jd.viewHeight,
				Bitmap.Config.ARGB_8888)));
		assertEquals("玩法说明　胡牌:0家", ui.Lemon.extraText);
		touch(ui.panelview_jd, ui.panelview_jd.handStartX + 1, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
