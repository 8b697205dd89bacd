/*
 * Replays seeded rounds through the engine calls, then opens each mode's result dialog and checks
 * m_Score, the totals saved in preferences and the dialog's lines. play opens the real screen of
 * the mode, so the boards' result code runs. It steps the engine with the same seat-0 choices as
 * EngineTest's plain policy and does the sichuan board's bookkeeping at each hu and gang. A mode
 * and seed always give the same round, which is what lets exact scores be asserted. tearDown ends
 * the engine round, which outlives the screen.
 */
package com.selnerio.play.majiang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lemon.publish.FanType;
import com.lemon.publish.HuPai;
import com.tencent.tmgp.majiangall.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The result dialogs after seeded rounds, the engine stepped as their boards
 * step it. The sandbox settings are those of MainUITest (the engine loads into one class loader).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w853dp-h480dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultDialogTest {
	/**
	 * The screen opened by the latest play call; every test reads its scores and dialogs.
	 */
	private MainUI ui;

	@After
	public void tearDown() {
		GameScreen.close();
	}

	/**
	 * Opens the mode's screen and plays the seeded round: seat 0 wins when it can, else passes or
	 * discards the tile it drew; the sichuan board's fan row is fetched at each hu and a computer
	 * player's gang score cleared, as the board does.
	 */
	private void play(int mode, int seed) throws InterruptedException {
		GameScreen.prepare();
		ui = GameScreen.open(mode);
		// Sets the first entry of every fan row to -1 before dealing, so nothing an earlier round
		// left there is read with this round's rows.
		for (int[] row : ui.panelview_sichuan.fanNumberRows)
			row[0] = -1;
		// Over and Start reset the engine after the screen's own loading, and the seed from
		// SetSezi fixes the round.
		ui.Over();
		ui.Start();
		ui.MaRuffle();
		ui.SetSezi(seed);
		ui.SetPai();
		for (int r = ui.Goon(); r != -1 && r != 2; r = ui.Goon()) {
			if (r == 1 || r == 20) {
				ui.SetMousePai(ui.GetbCanHu() ? 103 : r == 1 ? 104 : 14);
				// A hu by seat 0 (PutDown 4) is handled as Goon code 3, so its fan row is loaded
				// the same way as a computer seat's.
				r = ui.PutDown(0, 0) == 4 ? 3 : r;
			}
			if (r == 3 || r == 6)
				ui.panelview_sichuan.loadFanNumbers();
			// ClearGangScore takes the seat that is active at that moment.
			if (r == 4 || r == 7)
				ui.ClearGangScore(ui.GetnActive());
		}
	}

	private static String firstLine() {
		return line(R.id.ying);
	}

	private static String line(int id) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void sichuanPaysEachHuTheGangsAndTheReadyHandsAtTheWallsEnd() throws InterruptedException {
		play(0, 68);
		ui.ShowResultDialogsichuan();
		// 下雨: seats 2 and 1 make concealed gangs, 24 from each other seat; seat 2 wins 0 fan on
		// seat 3's discard (12); seat 3's concealed gang then costs seats 0 and 1 only, and its own
		// draw wins 12 from each; at the wall's end seat 1's ready hand collects 12 from seat 0.
		assertArrayEquals(new int[] {-48 - 24 - 12 - 12, 48 - 24 - 12 + 12, 48 + 12, -48 + 48 - 12 + 24}, ui.m_Score);
		assertEquals("玩家得分数:(-96)\n对家胡上家点炮 0番\n上家自摸 0番\n查叫\n刮风下雨", firstLine());
	}

	@Test
	public void hongzhongBirdsAreTheNextTilesOfTheWallTwoForABigHu() throws InterruptedException {
		play(4, 29);
		ui.ShowResultDialogzhong();
		// Seat 3's 七对 on seat 2's discard: the birds 7 and 3 each double the seat across (seat 1).
		assertArrayEquals(new int[] {-10, -40, -10, 60}, ui.m_Score);
		assertEquals("玩家得分数:(-10)\n抓鸟: 7 3", firstLine());
	}

	/** The saved totals: the winner took 30 a fan, each other seat paid 10 a fan. */
	private void assertSaved(int winner, int fans) {
		SharedPreferences pref = ui.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
		// The default 1 makes a missing key fail; with winner -1 and 0 fans, every seat must read
		// 0.
		for (int k = 0; k < 4; k++)
			assertEquals(k == winner ? 30 * fans : -10 * fans, pref.getInt("MaJiangeScore" + k, 1));
	}

	@Test
	public void aStandardWinPaysItsFansAndAnotherRoundFollows() throws InterruptedException {
		play(2, 14);
		int w = ui.GetnWhoHu();
		// Seat 3 wins on a discard with a concealed hand (七对); FanType's answer for it:
		assertEquals(0, ui.GetPaiStart(w));
		int[] hand = new int[13], tiles = new int[14];
		ui.GetPaiInHand(w, hand);
		for (int i = 0; i < 13; i++)
			tiles[i] = hand[i] + 1;
		// The tiles are shifted up by one as FanType is given them here, with the winner's new
		// tile last.
		tiles[13] = ui.GetwjNewPai(w) + 1;
		HuPai pai = new HuPai();
		pai.huTile = tiles[13];
		pai.ziMo = ui.GetnHuType() == 2;
		pai.huOnlyOne = ui.GetIsHuOnlyOne(w);
		pai.handCount = 13;
		pai.setHandTiles(tiles);
		String res = new FanType().calculate(pai, tiles);
		// An empty answer splits into one empty part that adds nothing, so the total stays 8;
		// otherwise the digits of each part are summed.
		int fans = res.isEmpty() ? 8 : 0;
		for (String token : res.split("#"))
			fans += token.isEmpty() ? 0 : Integer.parseInt(token.replaceAll("[^0-9]", ""));
		ui.ShowResultDialog();
		assertSaved(w, fans);
		assertEquals(30 * fans, ui.m_Score[w]);
		assertTrue(firstLine().contains("番种："));
		// The negative button starts another round: it is no longer over and the board is in state
		// 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(ui.GetbOver());
		assertEquals(2, ui.panelview_jd.gameState);
	}

	@Test
	public void aDrawMovesNoPoints() throws InterruptedException {
		play(3, 13);
		// GetnHuType 0: no one won in this seeded round.
		assertEquals(0, ui.GetnHuType());
		ui.ShowResultDialog();
		assertSaved(-1, 0);
		assertEquals("哎,流局", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aPengBetweenTwoChisScoresTheHandsRealFans() throws InterruptedException {
		play(3, 64);
		int w = ui.GetnWhoHu();
		int[] pos = new int[14], row = new int[16];
		assertEquals(2, ui.GetEatCount(w, pos));
		assertEquals(6, pos[1]);
		// Guobiao: the engine's row of the hu holds FanType's fans for the winning hand.
		ui.GetFanNumbers16(row);
		ui.ShowResultDialog();
		// row[2] holds the fan count the saved totals must match.
		assertSaved(w, row[2]);
		assertTrue(firstLine().contains("番种："));
	}

	@Test
	public void twoPlayersSettleOnlySeatsZeroAndOne() throws InterruptedException {
		// Seed 13: seat 1 (对家) wins on seat 0's discard; seed 11: seat 1 draws its winning tile.
		String[] titles = {"玩家点炮了", "对家自摸了"};
		int[] seeds = {13, 11};
		for (int i = 0; i < 2; i++) {
			play(1, seeds[i]);
			// A copy taken before ShowResultDialog, so only this round's change is checked.
			int[] before = ui.m_Score.clone();
			ui.ShowResultDialog();
			int gain = ui.m_Score[1] - before[1];
			assertTrue(gain > 0);
			assertEquals(-gain, ui.m_Score[0] - before[0]);
			// Seats 2 and 3 keep their scores; only seats 0 and 1 exchange points.
			assertEquals(before[2], ui.m_Score[2]);
			assertEquals(before[3], ui.m_Score[3]);
			assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertTrue(firstLine().startsWith("赢家　　对家得分数:(" + gain + ")"));
			assertEquals("输家　　玩家得分数:(" + -gain + ")", line(R.id.shu0));
			assertEquals("", line(R.id.shu1) + line(R.id.shu2));
			SharedPreferences pref = ui.getSharedPreferences(MainUI.StrPublishID, Context.MODE_PRIVATE);
			// The saved totals must equal m_Score for all four seats, including the unchanged
			// seats 2 and 3.
			for (int k = 0; k < 4; k++)
				assertEquals(ui.m_Score[k], pref.getInt("MaJiangeScore" + k, 1));
			// Ends this round before the next seed opens a new screen.
			GameScreen.close();
		}
	}
}
