/*
 * Drives the game engine through MainUI's engine calls without showing a board, dealing seeded
 * rounds and stepping them with Goon and PutDown. Each test calls deal to reset and shuffle. It
 * then either calls play, which runs a whole round under a seat-0 policy, or dealUntil, which
 * tries seeds from 11 upward until a condition holds at a moment when seat 0 must act. The
 * policies (plain, keepPairs, keepNear, afterTing) pick a slot or action code, select it with
 * SetMousePai and commit it with PutDown. All engine state sits behind the single MainUI made in
 * setUp, and tearDown ends any round so that none reaches the next test.
 */
package com.selnerio.play.majiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lemon.publish.FanType;
import com.lemon.publish.HuPai;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

/**
 * The native engine, called as the boards call it. A SetSezi value above 10 seeds the wall. The
 * library loads into one class loader only: the sandbox settings are those of MainUITest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w853dp-h480dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	/**
	 * buildActivity(...).get() makes the activity without running its lifecycle, so the tests use
	 * only its engine calls and no layout or board is built.
	 */
	private MainUI ui;

	@Before
	public void setUp() {
		ui = Robolectric.buildActivity(MainUI.class).get();
	}

	@After
	public void tearDown() {
		// Ends whatever round the test left, since the engine state is not tied to this activity
		// object.
		ui.Over();
	}

	/** A round as DoBegin and the board's dice step start it. */
	private void deal(int mode, int seed) {
		ui.m_PlayType = mode;
		// Over before Start clears any round still half played, which matters because dealUntil
		// and the ting test call deal over and over in one test.
		ui.Over();
		ui.Start();
		ui.MaRuffle();
		ui.MaSortMaj();
		// Dealing the same mode with the same seed must replay the same round, and
		// everyModePlaysASeededRoundToItsEndTheSameWayTwice compares the two runs code for code.
		ui.SetSezi(seed);
		ui.SetPai();
	}

	/**
	 * Returns PutDown's result code, which the tests compare with the code they expect for each
	 * move.
	 */
	private int act(int hit) {
		ui.SetMousePai(hit);
		return ui.PutDown(0, 0);
	}

	/** Seat 0 wins when it can, else passes a claim or discards the tile it drew. */
	private int plain(int wait) {
		// The wait argument is the Goon code: 1 is a claim on another seat's discard, so 104
		// passes it, and any other code means seat 0 holds a drawn tile, so slot 14 discards that
		// tile.
		return act(ui.GetbCanHu() ? 103 : wait == 1 ? 104 : 14);
	}

	/** Seat 0 pengs what it can and discards a tile it holds one of, keeping pairs and more. */
	private int keepPairs(int wait) {
		// On a claim it pengs with 101 when the engine offers one, else passes with 104.
		if (wait == 1)
			return act(ui.GetbCanPeng() ? 101 : 104);
		// c counts each of the 34 tile kinds over the concealed tiles plus the drawn one.
		int[] pai = new int[13], c = new int[34];
		int drawn = ui.GetwjNewPai(0);
		ui.GetPaiInHand(0, pai);
		// Starting at GetPaiStart skips the slots taken by melds, so only concealed tiles are
		// counted; after one peng the start is 3, as pengAndChiWithAChoice asserts.
		for (int i = ui.GetPaiStart(0); i < 13; i++)
			c[pai[i]]++;
		c[drawn]++;
		// Scans from kind 33 down and discards the first kind held exactly once, taking it from
		// slot 14 if it is the drawn kind, else from the slot FindPaiPos gives; with single copies
		// of kinds 5 and 30, kind 30 goes.
		for (int t = 33; t >= 0; t--)
			if (c[t] == 1)
				return act(t == drawn ? 14 : ui.FindPaiPos(0, t));
		// Every kind held is paired or more, so the drawn tile is discarded.
		return act(14);
	}

	/** Seat 0 passes every claim and discards its tile with the fewest neighbours. */
	private int keepNear(int wait) {
		// It never claims, so the hand gains no peng or chi melds, and the loop below counts every
		// slot of pai.
		if (wait == 1)
			return act(104);
		int[] pai = new int[13], c = new int[34];
		// best starts at the drawn kind and least at 99, above any score the loop can reach (at
		// most 2·4 + 4·4 = 24), so the first kind held always replaces it.
		int drawn = ui.GetwjNewPai(0), best = drawn, least = 99;
		ui.GetPaiInHand(0, pai);
		for (int t : pai)
			c[t]++;
		c[drawn]++;
		for (int t = 0; t < 34; t++) {
			// A kind scores twice its own count plus the counts of kinds up to two places away in
			// the same run of nine; e.g. holding one each of kinds 3, 4 and 6 gives 3 a score of
			// 2+1=3, 4 a score of 2+1+1=4, and 6 a score of 2+1=3.
			int near = 2 * c[t];
			// The t < 27 test stops this loop for kinds 27 to 33, so they score only their own
			// count, and u / 9 == t / 9 keeps kind 8 from counting kinds 9 and 10.
			for (int u = t - 2; u <= t + 2 && t < 27; u++)
				near += u != t && u >= 0 && u / 9 == t / 9 ? c[u] : 0;
			// The comparison is strict, so on a tie the lowest kind wins; in the example above
			// that is kind 3.
			if (c[t] > 0 && near < least) {
				least = near;
				best = t;
			}
		}
		return act(best == drawn ? 14 : ui.FindPaiPos(0, best));
	}

	/** FanType's total for seat 0's hand (no melds) and the discard, asked as jni.c asks it; -1 no win. */
	private int guoFans(boolean onlyOne) {
		// g holds the 13 hand slots and then the last discard, each shifted up by one, which is
		// the numbering FanType is given here.
		int[] pai = new int[13], g = new int[14];
		ui.GetPaiInHand(0, pai);
		for (int i = 0; i < 13; i++)
			g[i] = pai[i] + 1;
		// The last discard is the candidate winning tile, so the result only means something while
		// seat 0 is being offered a claim, which is why each dealUntil condition tests GetbwjState
		// first.
		g[13] = ui.GetJustOutPai() + 1;
		HuPai hand = new HuPai();
		hand.tileCounts = hand.countTiles(g);
		hand.huTile = g[13];
		// onlyOne goes straight into huOnlyOne; the guobiao test compares the totals it gets with
		// false and with true.
		hand.huOnlyOne = onlyOne;
		hand.handCount = 13;
		hand.setHandTiles(hand.toHandTiles(hand.tileCounts));
		// An IllegalArgumentException from calculate is taken as no win and gives -1.
		try {
			String fans = new FanType().calculate(hand, g);
			// An empty answer counts as 8. Otherwise the answer is split on # and the digits left
			// in each part are summed, so an answer such as "a2#b6" totals 8.
			return fans.isEmpty() ? 8 // 无番和
					: Arrays.stream(fans.split("#")).mapToInt(f -> Integer.parseInt(f.replaceAll("\\D", ""))).sum();
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	/** The boards' play after ting: hu, a gang that keeps the ting, the drawn tile, or pass. */
	private int afterTing(int wait) {
		// Hu comes first, and a gang is made only when CheckGangNoChange holds.
		if (ui.GetbCanHu())
			return act(103);
		if (ui.GetbCanGang() && ui.CheckGangNoChange()) {
			int r = act(102);
			// ReDoTing runs right after the gang is committed and before the round goes on with
			// the next Goon.
			ui.ReDoTing();
			return r;
		}
		// A drawn tile (GetwjNewPai not negative) is discarded from slot 14; otherwise seat 0 is
		// facing a claim and passes it with 104.
		return act(ui.GetwjNewPai(0) >= 0 ? 14 : 104);
	}

	/** Plays the round to its end; returns the Goon and PutDown codes in order. */
	private List<Integer> play(IntUnaryOperator seat0) {
		// Goon codes and the codes from seat 0's answers go into one list in order, so two runs of
		// a seed can be compared whole.
		List<Integer> codes = new ArrayList<>();
		// -1 and 2 end the loop; the replay test later expects a further Goon to return -1.
		for (int r = ui.Goon(); r != -1 && r != 2; r = ui.Goon()) {
			codes.add(r);
			// Only codes 1 and 20 ask seat 0 to act, and the policy gets that code as its wait
			// argument.
			if (r == 1 || r == 20)
				codes.add(seat0.applyAsInt(r));
			// Fails the test at 3000 entries instead of looping forever on a round that never
			// ends.
			assertTrue(codes.size() < 3000);
		}
		return codes;
	}

	/** Deals seeded rounds of a mode until `found` holds when seat 0 is asked to act. */
	private void dealUntil(int mode, IntUnaryOperator seat0, BooleanSupplier found) {
		// Every seed tried is above 10, so each deal is seeded. The first seed and decision point
		// where found holds returns at once, leaving the engine waiting at that moment for the
		// caller's own move.
		for (int seed = 11; seed < 400; seed++) {
			deal(mode, seed);
			for (int r = ui.Goon(); r != -1 && r != 2; r = ui.Goon())
				if (r == 1 || r == 20) {
					// found is checked before seat 0 acts, so the test makes that move itself.
					if (found.getAsBoolean())
						return;
					seat0.applyAsInt(r);
				}
		}
		// Reached only when seeds 11 to 399 never produce the situation.
		fail("no round with that situation");
	}

	@Test
	public void everyModePlaysASeededRoundToItsEndTheSameWayTwice() {
		int[] row = new int[16], pai = new int[13];
		// Each mode from 0 to 4 is dealt twice with seed 11, and both code lists must match.
		for (int mode = 0; mode < 5; mode++) {
			deal(mode, 11);
			List<Integer> codes = play(this::plain);
			deal(mode, 11);
			assertEquals(codes, play(this::plain));
			assertTrue(ui.GetbOver());
			assertEquals(-1, ui.Goon());
			// When the round ended at a hu, row[0] must name the winner GetnWhoHu gives; otherwise
			// GetnHuType must be 0, and mode 0 must also put 4 in row[0].
			ui.GetFanNumbers16(row);
			if (ui.IsOverWhenHu()) {
				assertEquals(ui.GetnWhoHu(), row[0]);
				assertTrue(mode != 3 || row[2] >= 8); // guobiao: 8 fans from FanType at least
			} else {
				assertEquals(0, ui.GetnHuType()); // the wall ran out
				assertTrue(mode != 0 || row[0] == 4); // sichuan's 查叫 row
			}
		}
		// two players: seats 2 and 3 never hold or discard a tile
		deal(1, 11);
		play(this::plain);
		ui.GetPaiInHand(2, pai);
		// Seat 2's first slot reads -1 and seat 3 has made no discards, so only seats 0 and 1 can
		// have won.
		assertEquals(-1, pai[0]);
		assertEquals(0, ui.GetOutNum(3));
		assertTrue(ui.GetnWhoHu() < 2);
	}

	@Test
	public void pengAndChiWithAChoice() {
		int[] pai = new int[13], eat = new int[32], pos = new int[14];
		// Only mode 2 is searched; seat 0 must be offered the discard (GetbwjState) with a peng
		// available.
		dealUntil(2, this::plain, () -> ui.GetbwjState() && ui.GetbCanPeng());
		assertEquals(5, act(101));
		// The peng meld fills slots 0 to 2, so the concealed tiles now start at 3 and one peng is
		// counted.
		assertEquals(3, ui.GetPaiStart(0));
		assertEquals(1, ui.GetPengCount(0, pos));
		assertTrue(ui.GetnActive() == 0 && ui.GetwjState(0) == 1); // 14th tile in slot 14
		assertEquals(1, act(14));

		// GetCanEat fills eat with hand slots and returns their count, and more than 2 is needed
		// so that eat[2] can be chosen.
		dealUntil(2, this::plain, () -> ui.GetbwjState() && ui.GetbCanChi() && ui.GetCanEat(eat) > 2);
		// The hand is read before the chi so that pai[eat[2]] still names the chosen tile by kind.
		ui.GetPaiInHand(0, pai);
		// The first 100 opens the choice (7, GetbSelect true), CheckInAndSetEat selects the slot,
		// and the second 100 commits the chi (3).
		assertEquals(7, act(100));
		assertTrue(ui.GetbSelect());
		ui.CheckInAndSetEat(eat[2]);
		int chosen = pai[eat[2]];
		assertEquals(chosen, ui.GetSelectEat());
		assertEquals(3, act(100));
		assertEquals(1, ui.GetEatCount(0, pos));
		ui.GetPaiInHand(0, pai);
		// The chi meld sits in slots 0 to 2 as three consecutive kinds, with the chosen tile first
		// or second.
		assertTrue(pai[0] + 1 == pai[1] && pai[1] + 1 == pai[2] && (pai[0] == chosen || pai[1] == chosen));
	}

	@Test
	public void gangWithAChoice() {
		int[] g = new int[32], kinds = new int[4];
		// keepPairs keeps pairs and triples, which helps a gang arise; the condition needs seat 0
		// on its own turn (not GetbwjState) with at least two gangs offered.
		dealUntil(2, this::keepPairs, () -> !ui.GetbwjState() && ui.GetbCanGang() && ui.GetCanGang(g) >= 2);
		assertEquals(8, act(102));
		// g[1] is the second option's tile kind; it becomes slot 14 when it matches the drawn
		// tile, otherwise the hand slot where FindPaiPos finds it.
		int pos = g[1] == ui.GetwjNewPai(0) ? 14 : ui.FindPaiPos(0, g[1]);
		ui.CheckInAndSetGang(pos);
		assertEquals(pos, ui.GetSelectGang());
		// The first 102 opened the choice (8), and this second one commits the selected gang (2).
		assertEquals(2, act(102));
		assertEquals(1, ui.GetwjState(0)); // the replacement tile
		// After a single gang, exactly one of the four GetGangPai entries is nonzero.
		ui.GetGangPai(0, kinds);
		int gangs = 0;
		for (int k : kinds)
			gangs += k != 0 ? 1 : 0;
		assertEquals(1, gangs);
	}

	@Test
	public void guobiaoWinsOnADiscardWithEightFansOnly() {
		int[] row = new int[16];
		// The first search wants a hand that wins under FanType but scores under 8 when counted as
		// a single wait, and the engine must not offer hu; the second wants 8 or more counted the
		// other way, and hu must be offered.
		dealUntil(3, this::keepNear, () -> ui.GetbwjState() && guoFans(false) >= 0 && guoFans(true) < 8);
		assertFalse(ui.GetbCanHu());
		dealUntil(3, this::keepNear, () -> ui.GetbwjState() && guoFans(false) >= 8);
		assertTrue(ui.GetbCanHu());
		// Hu on a discard returns 4, and row[0] must then be 0, seat 0, as the winner.
		assertEquals(4, act(103));
		ui.GetFanNumbers16(row);
		assertTrue(ui.IsOverWhenHu() && row[0] == 0 && row[2] >= 8);
	}

	@Test
	public void passLeavesTheDiscard() {
		dealUntil(2, this::plain, () -> ui.GetbwjState());
		// The concealed start is read before passing, to show the pass formed no meld.
		int held = ui.GetPaiStart(0);
		assertEquals(6, act(104));
		assertFalse(ui.GetbwjState());
		assertNotEquals(1, ui.Goon());
		assertEquals(held, ui.GetPaiStart(0));
	}

	@Test
	public void tingRefusesAWrongDiscardThenPlaysOnToAWin() {
		int[] pos = new int[64];
		// Tries up to 4999 seeds for a deal where seat 0's first turn (Goon 20) already allows a
		// ting; other seeds are skipped, not failed.
		for (int seed = 11; seed < 5000; seed++) {
			deal(2, seed);
			if (ui.Goon() != 20 || !ui.GetIsCanTing())
				continue;
			// ReadCanTingChu fills pos with the n slots whose discard keeps a ting; wrong ends as
			// the highest slot from 0 to 12 missing from them, or 0 if all are listed.
			int n = ui.ReadCanTingChu(pos), wrong = 0;
			for (int p = 0; p < 13; p++) {
				final int q = p;
				if (Arrays.stream(pos, 0, n).noneMatch(x -> x == q))
					wrong = p;
			}
			// ToInTingSelect comes before each ting discard; a wrong slot returns 9, sets no ting
			// and makes no discard.
			ui.ToInTingSelect();
			assertEquals(9, act(wrong));
			assertFalse(ui.GetHasInTinged(0));
			assertEquals(0, ui.GetOutNum(0));
			ui.ToInTingSelect();
			// The first listed slot returns 10, sets the ting, and GetTingPaiAsZimo must then
			// report at least one tile.
			assertEquals(10, act(pos[0]));
			assertTrue(ui.GetHasInTinged(0) && ui.GetTingPaiAsZimo(new int[36]) > 0);
			// The rest of the round runs under afterTing; if seat 0 did not win, the next seed is
			// tried.
			play(this::afterTing);
			if (ui.GetnWhoHu() == 0) {
				// A win by seat 0 here must leave it in state 1, holding a 14th tile, with a
				// nonempty hu list.
				assertTrue(ui.IsOverWhenHu() && ui.GetwjState(0) == 1 && ui.GetCanHuList(0, new int[16]) > 0);
				return;
			}
		}
		fail("seat 0 never won after ting");
	}

	@Test
	public void sichuanPlaysOnAfterAHuUntilTheWallRunsOut() {
		int[] row = new int[16], wall = new int[136];
		// Seeds are skipped where no one won or where the round stopped at the hu; the first round
		// where a seat won and play went on is checked.
		for (int seed = 11; seed < 200; seed++) {
			deal(0, seed);
			play(this::plain);
			int won = -1;
			// If several seats won, won ends as the highest of them.
			for (int s = 0; s < 4; s++)
				if (ui.GetHasInHued(s))
					won = s;
			if (ui.IsOverWhenHu() || won < 0)
				continue;
			ui.GetFanNumbers16(row);
			assertEquals(4, row[0]); // 查叫
			// The 查叫 row holds -2 at index 4 + won for the seat that had already won.
			assertEquals(-2, row[4 + won]);
			ui.GetPaiQiangData(wall);
			// Every entry of the wall reads -1 once it has run out.
			assertTrue(Arrays.stream(wall).allMatch(t -> t == -1));
			assertTrue(ui.GetbOver() && ui.GetnHuType() == 0);
			return;
		}
		fail("no sichuan round ran out after a hu");
	}
}
