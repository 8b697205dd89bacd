/*
 * Tests of the engine's rules and round (src/main/jni/engine.c), without a JVM. Exits non-zero
 * when a check fails. Build and run:
 *   gcc -O2 -Wall -Isrc/main/jni src/main/jni/engine.c src/test/jni/engine_test.c -o target/engine_test && target/engine_test
 */
#include <stdio.h>
#include <string.h>
#include "engine.h"

static int passed, failed;

#define CHECK(c) ((c) ? passed++ : (failed++, printf("FAIL %s:%d: %s\n", __FILE__, __LINE__, #c)))

/* guobiao stand-in for FanType: 9 fans for a self-drawn hand, 7 otherwise */
int guo_fans(const Seat *s, int tile, int zimo, int onlyOne)
{
	return zimo ? 9 : 7;
}

/* "123m456s789p11z": m 万, s 条, p 饼, z 东南西北中发白 */
static void hand(Seat *s, const char *str)
{
	const char *p, *q;

	memset(s->cnt, 0, sizeof s->cnt);
	s->nmeld = 0;
	s->newpai = -1;
	for (p = str; *p; p = q + 1) {
		for (q = p; *q >= '0' && *q <= '9'; q++)
			;
		for (; p < q; p++)
			s->cnt[(*q == 'm' ? 0 : *q == 's' ? 9 : *q == 'p' ? 18 : 27) + *p - '1']++;
	}
}

static int tile(const char *t)
{
	return (t[1] == 'm' ? 0 : t[1] == 's' ? 9 : t[1] == 'p' ? 18 : 27) + t[0] - '1';
}

static int wins(int mode, const char *h, const char *t, int zimo, Win *r)
{
	Seat s;

	G.mode = mode;
	hand(&s, h);
	return win_check(&s, tile(t), zimo, r);
}

static void test_shapes(void)
{
	Win r;
	Seat s;
	int w[34];

	CHECK(wins(MODE_JD, "123456789m1234s", "4s", 0, &r));
	CHECK(wins(MODE_JD, "1112223334445z", "5z", 0, &r));
	CHECK(!wins(MODE_JD, "123456789m1235s", "7s", 0, &r));
	CHECK(wins(MODE_JD, "1133557799m112z", "2z", 0, &r) && (r.type & T_QIDUI));
	CHECK(wins(MODE_JD, "1111335577m112z", "2z", 0, &r) && (r.type & T_QIDUI));	/* four alike: two pairs */
	CHECK(!wins(MODE_JD, "1133557799m123z", "4z", 0, &r));
	/* 全不靠, 组合龙 with a set and a pair, 十三幺: standard, two-player and guobiao only */
	CHECK(wins(MODE_JD, "147m258s369p1234z", "5z", 0, &r) && (r.type & T_KNIT));
	CHECK(!wins(MODE_JD, "147m258s369p1124z", "5z", 0, &r));
	CHECK(wins(MODE_JD, "147m258s369p789p5z", "5z", 0, &r) && (r.type & T_KNIT));
	CHECK(wins(MODE_JD, "19m19s19p1234567z", "9s", 0, &r) && (r.type & T_KNIT));
	CHECK(wins(MODE_GUO, "19m19s19p1234567z", "9s", 1, &r));
	CHECK(wins(MODE_TWO, "147m258s369p1234z", "5z", 0, &r) && !wins(MODE_CHUAN, "147m258s369p789p5z", "5z", 0, &r));
	/* 九莲宝灯 waits on all nine */
	G.mode = MODE_JD;
	hand(&s, "1112345678999m");
	CHECK(waits(&s, 0, w) == 9 && w[0] == 0 && w[8] == 8);
	/* a tile the hand holds all four of is no wait */
	hand(&s, "1111m234p567s999p");
	CHECK(waits(&s, 0, w) == 0);
	hand(&s, "147m258s369p1234z");
	CHECK(waits(&s, 0, w) == 3 && w[0] == tile("5z"));
	hand(&s, "147m258s369p5z");	/* 组合龙 beside a meld: waits on the pair */
	s.nmeld = 1;
	s.meld[0].kind = PENG, s.meld[0].tile = tile("1z");
	CHECK(waits(&s, 0, w) == 1 && w[0] == tile("5z"));
}

static void test_wilds(void)
{
	Win r;
	int c[34] = { 0 };

	c[0] = c[1] = c[2] = 1;
	CHECK(decomp(c, 1, 2, 1, 0));	/* 123m + two 中: a run and a pair */
	CHECK(!decomp(c, 1, 2, 1, 1));	/* not with pungs only */
	CHECK(wins(MODE_ZHONG, "123m456p789s12s55z", "5z", 1, &r) && r.fan == 0);
	CHECK(wins(MODE_ZHONG, "123m456p789s1s555z", "1p", 1, &r) && r.fan == 0);
	CHECK(!wins(MODE_ZHONG, "123m456p789s1s555z", "1p", 0, &r));	/* a small hand wins by self-draw only */
	CHECK(wins(MODE_ZHONG, "11m22m33m44m55m66m5z", "7m", 0, &r) && (r.type & T_QIDUI) && r.fan == 2);
	CHECK(wins(MODE_ZHONG, "147m258p3689s555z", "5z", 1, &r) && (r.type & T_SIZHONG) && r.fan == 1);
	CHECK(wins(MODE_ZHONG, "111m222p333s44s55z", "4s", 0, &r) && (r.type & T_DUIDUI) && r.fan == 1);
	CHECK(!wins(MODE_JD, "123m456p789s12s55z", "5z", 1, &r));	/* 中 is wild in hongzhong only */
}

static void test_sichuan(void)
{
	Win r;
	Seat s;
	int w[34];

	CHECK(!wins(MODE_CHUAN, "123m456p789s1234m", "4m", 0, &r));	/* three suits */
	CHECK(wins(MODE_CHUAN, "123m456p789p1234m", "4m", 0, &r) && r.fan == 0);
	CHECK(wins(MODE_CHUAN, "111m222m333p44p55p", "5p", 0, &r) && r.fan == 1 && (r.type & T_DUIDUI));
	CHECK(wins(MODE_CHUAN, "1122334455667m", "7m", 0, &r) && r.fan == 4);	/* 七对 and 清一色 */
	CHECK(wins(MODE_CHUAN, "1111335577m11p2p", "2p", 0, &r) && r.fan == 3 && (r.type & T_LONG));
	CHECK(wins(MODE_CHUAN, "123456789m1234m", "4m", 0, &r) && r.fan == 2 && (r.type & T_QING));
	G.mode = MODE_CHUAN;
	hand(&s, "4567m");
	s.nmeld = 3;
	s.meld[0].kind = AGANG, s.meld[0].tile = tile("1m");
	s.meld[1].kind = PENG, s.meld[1].tile = tile("2m");
	s.meld[2].kind = PENG, s.meld[2].tile = tile("9m");
	CHECK(win_check(&s, tile("7m"), 1, &r) && r.fan == 3 && (r.type & T_QINGGANG));
	hand(&s, "123m456p789s11p45m");
	CHECK(waits(&s, 0, w) == 0);
	hand(&s, "123m456p789p99m45m");
	CHECK(waits(&s, 0, w) == 2 && w[0] == tile("3m") && w[1] == tile("6m"));
}

static void test_guo(void)
{
	Win r;

	/* the guobiao minimum; the stand-in counts 9 fans when self-drawn, 7 on a discard */
	CHECK(wins(MODE_GUO, "123456789m1234s", "4s", 1, &r) && r.fan == 9);
	CHECK(!wins(MODE_GUO, "123456789m1234s", "4s", 0, &r));
}

static void test_shanten(void)
{
	int c[34] = { 0 };

	c[0] = 3, c[1] = c[2] = c[3] = 1;
	c[9] = c[10] = c[11] = 1, c[20] = c[21] = c[22] = 1, c[30] = 1;
	CHECK(shanten(c, 0, 0) == 0);
	c[30]++;
	CHECK(shanten(c, 0, 0) == -1);
	c[30]--, c[22] = 0, c[25] = 1;
	CHECK(shanten(c, 0, 0) == 1);
	CHECK(shanten(c, 0, 1) == 0);
}

/* ------------------------------------------------------------------ rounds */

/* as MainUI starts a round: Over, Start, MaRuffle, then the dice (a seed above 10) and SetPai */
static void new_round(int mode, int seed)
{
	eng_over();
	eng_start(mode);
	eng_ruffle();
	eng_sezi(seed);
	eng_deal();
}

static int tiles_in_play(void)
{
	int i, t, n = 0;

	for (i = 0; i < 136; i++)
		n += G.wall[i] >= 0;
	for (i = 0; i < 4; i++) {
		for (t = 0; t < 34; t++)
			n += G.s[i].cnt[t];
		n += G.s[i].nout + (G.s[i].newpai >= 0);
		for (t = 0; t < G.s[i].nmeld; t++)
			n += G.s[i].meld[t].kind >= MGANG ? 4 : 3;
	}
	return n;
}

static int put(int m)
{
	G.mouse = m;
	return eng_putdown();
}

/* plays a round: seat 0 wins, gangs and pengs when it can, else passes or discards its drawn tile */
static int play(int mode, int seed, int total, int *bad)
{
	int r, p, i, n, steps, o[34];

	new_round(mode, seed);
	for (steps = 0; steps < 2000; steps++) {
		*bad += tiles_in_play() != total;
		for (i = 0; i < G.nseat; i++) {
			for (n = p = 0; p < 34; p++)
				n += G.s[i].cnt[p];
			*bad += n != 13 - 3 * G.s[i].nmeld;
		}
		r = eng_goon();
		if (r == -1 || r == 2)
			return r;
		if (r != 1 && r != 20) {
			*bad += r < 3 || r > 9;
			continue;
		}
		p = put(G.canHu ? 103 : G.canGang ? 102 : G.canPeng ? 101 : r == 1 ? 104 : 14);
		if (p == 8) {
			gang_opts(&G.s[0], o);
			check_set_gang(o[0] == G.s[0].newpai ? 14 : find_pos(&G.s[0], o[0]));
			p = put(102);
		}
		if (p == 4 && G.phase == PH_OVER)
			return 4;
		*bad += p == 0;
	}
	(*bad)++;
	return -2;
}

static void test_rounds(void)
{
	static const int total[] = { 108, 136, 136, 136, 112 };
	int mode, seed, bad, r, hus = 0;

	for (mode = 0; mode < 5; mode++)
		for (seed = 11; seed < 31; seed++) {
			bad = 0;
			r = play(mode, seed, total[mode], &bad);
			if (bad || r < -1)
				printf("mode %d seed %d: %d faults, end %d\n", mode, seed, bad, r);
			CHECK(!bad && r != -2);
			hus += G.nhu > 0;
		}
	CHECK(hus > 50);	/* most rounds see a hu */
	/* the same seed plays the same round, whatever came before */
	for (mode = 0; mode < 5; mode++) {
		static Seat first[4];

		play(mode, 42, total[mode], &bad);
		memcpy(first, G.s, sizeof first);
		play(mode, 42, total[mode], &bad);
		CHECK(!memcmp(first, G.s, sizeof first));
	}
	/* two players: seats 2 and 3 get nothing */
	new_round(MODE_TWO, 12);
	CHECK(G.s[2].cnt[0] + G.s[3].nout == 0 && tiles_in_play() == 136 && G.back - G.front + 1 == 136 - 26);
	/* sichuan's 108 tiles leave the last two stacks of the left side empty */
	eng_start(MODE_CHUAN);
	eng_ruffle();
	CHECK(G.wall[125] >= 0 && G.wall[126] + G.wall[127] + G.wall[128] + G.wall[129] == -4 && G.wall[28] == -1);
	CHECK(G.back - G.front + 1 == 108);
}

/* a round at seat 0's first discard, the other hands set by the test */
static void staged(int mode, const char *h0, const char *h1, const char *h2, const char *h3)
{
	new_round(mode, 11);
	hand(&G.s[0], h0);
	hand(&G.s[1], h1);
	hand(&G.s[2], h2);
	hand(&G.s[3], h3);
}

/* seat `who` discards tile t; the next Goon opens the claims */
static int after_discard_of(int who, const char *t)
{
	G.s[who].out[G.s[who].nout++] = G.justOut = tile(t);
	G.chuUser = G.active = who;
	G.passed = 0;
	G.phase = PH_DISCARD;
	return eng_goon();
}

static void test_claims(void)
{
	int p[8];

	/* peng: the 14th tile stands in slot 14, seat 0 then discards */
	staged(MODE_JD, "1199m234p567s123z", "123456m1234567s", "234567m2345678s", "123456p1234567s");
	CHECK(after_discard_of(2, "9m") == 1 && G.canPeng && !G.canChi && !G.canGang);
	CHECK(put(101) == 5 && G.s[0].nmeld == 1 && G.s[0].newpai >= 0 && G.active == 0 && G.s[2].nout == 0);
	CHECK(put(3) == 1 && G.s[0].newpai == -1 && G.phase == PH_DISCARD);
	/* chi with a choice: 7, then the chosen pair, then 3 */
	staged(MODE_JD, "2356m234p567s1234z", "123456p1234567s", "234567p2345678s", "123456p1234567s");
	CHECK(after_discard_of(3, "4m") == 1 && G.canChi);
	CHECK(put(100) == 7 && G.select == 1 && eat_opts(p) == 6);
	check_set_eat(p[4]);				/* 5m 6m */
	CHECK(G.selEat == tile("5m") && put(100) == 3);
	CHECK(G.s[0].meld[0].kind == CHI && G.s[0].meld[0].tile == tile("4m") && G.s[0].cnt[tile("2m")] == 1);
	/* no chi on a discard from the seat across */
	staged(MODE_JD, "2356m234p567s1234z", "123456p1234567s", "234567p2345678s", "123456p1234567s");
	CHECK(after_discard_of(2, "4m") != 1);
	/* pass: the claim is dropped and play goes on */
	staged(MODE_TWO, "1199m234p567s123z", "123456p1234567s", "", "");
	CHECK(after_discard_of(1, "9m") == 1 && put(104) == 6 && eng_goon() == 20 && G.s[1].nout == 1);
	/* hu on a discard ends a standard round; the tile stands in slot 14 */
	staged(MODE_JD, "123456789m1234s", "123456p1234567s", "234567p2345678s", "123456p1234567s");
	CHECK(after_discard_of(1, "4s") == 1 && G.canHu && put(103) == 4);
	CHECK(G.phase == PH_OVER && G.huType == 1 && G.whoHu == 0 && G.chuUser == 1 && G.s[0].newpai == tile("4s"));
	CHECK(eng_goon() == -1);
	/* a computer player's hu on seat 0's discard */
	staged(MODE_JD, "123456p1234567s", "123456789m1234s", "234567p2345678s", "134567p1234567s");
	CHECK(after_discard_of(0, "4s") == 3 && G.whoHu == 1 && G.active == 1);
}

static void test_turn(void)
{
	int o[34];

	/* gang with a choice: two concealed sets of four */
	staged(MODE_JD, "1111m2222p567s12z", "123456p1234567s", "234567p2345678s", "123456p1234567s");
	G.s[0].newpai = tile("3z");
	G.phase = PH_TURN;
	G.canGang = gang_opts(&G.s[0], o) == 2;
	CHECK(G.canGang && put(102) == 8 && G.select == 2);
	check_set_gang(find_pos(&G.s[0], tile("2p")));
	CHECK(select_gang_pos() == find_pos(&G.s[0], tile("2p")));
	CHECK(put(102) == 2 && G.s[0].meld[0].kind == AGANG && G.s[0].meld[0].tile == tile("2p")
	      && G.s[0].newpai >= 0 && G.phase == PH_TURN);
	/* ting: a wrong discard gives 9 and discards nothing, a right one 10; then the wall runs out */
	staged(MODE_JD, "123456789m123s7z", "123456p1234567s", "234567p2345678s", "123456p1234567s");
	G.back = G.front;
	G.wall[G.order[G.front]] = tile("5z");
	G.drawer = 0;
	G.phase = PH_DRAW;
	CHECK(eng_goon() == 20 && G.ntingPos == 2);	/* 7z, or the drawn 5z in slot 14 */
	to_ting_select();
	CHECK(put(find_pos(&G.s[0], tile("1m"))) == 9 && !G.tingSel && G.s[0].nout == 0);
	to_ting_select();
	CHECK(put(14) == 10 && G.s[0].tinged && G.nzimo == 1 && G.nzhua == 1 && G.zimo[0] == tile("7z"));
	CHECK(eng_goon() == 2 && G.phase == PH_OVER && G.huType == 0 && eng_goon() == -1);
}

static void test_sichuan_round(void)
{
	int i, money[] = { 72, -24, -24, -24 };

	/* seat 0's concealed gang (下雨) costs each other seat 24, paid in the row of its self-draw */
	staged(MODE_CHUAN, "1111m234m567m99p5p", "123456p1234567s", "234567p2345678s", "123456p1234567s");
	G.s[0].newpai = tile("5p");
	G.phase = PH_TURN;
	G.canGang = 1;
	CHECK(put(102) == 2 && G.s[0].gangScore == 2);
	G.s[0].newpai = tile("9p");
	G.canHu = 1;
	CHECK(put(103) == 4 && G.row[0] == 0 && G.row[1] == -1 && G.row[2] == 0 && G.row[4] == 0 && G.row[7] == 1);
	for (i = 0; i < 4; i++)
		CHECK(G.row[9 + i] == money[i]);
	/* the round goes on without the winner: a second hu, on a discard */
	CHECK(G.phase == PH_DRAW && G.drawer == 1 && after_discard_of(1, "8s") == 3);
	CHECK(G.row[0] == 2 && G.row[1] == 1 && G.row[5] == 1 && G.row[7] == 0 && G.row[12] == -24);
	CHECK(G.nhu == 2 && G.phase == PH_DRAW && G.drawer == 3);
}

static void test_birds(void)
{
	static Game before;
	int t;

	/* a big hu (七对 and 清一色) on a discard: four birds, from the tile the next draw takes */
	staged(MODE_ZHONG, "11m22m33m44m55m66m5z", "123456p1234567s", "234567p2345678s", "123456p1234567s");
	before = G;
	eng_goon();
	t = G.s[0].newpai;
	G = before;
	CHECK(after_discard_of(3, "7m") == 1 && put(103) == 4 && G.row[2] == 2 && G.row[9] == t && G.row[12] >= 0);
}

int main(void)
{
	eng_init(1);
	test_shapes();
	test_wilds();
	test_sichuan();
	test_guo();
	test_shanten();
	test_claims();
	test_turn();
	test_sichuan_round();
	test_birds();
	test_rounds();
	printf("%d passed, %d failed\n", passed, failed);
	return failed != 0;
}
