/*
 * The rules and the round of the native engine (see engine.h). One round at a time: MainUI's
 * DoBegin calls Over, Start (mode from m_PlayType), MaRuffle and MaSortMaj; the board calls SetSezi
 * and SetPai, then steps the round with Goon and moves seat 0 with SetMousePai + PutDown.
 * Seat 0 deals and draws first. Computer players are moved inside Goon, one visible action a step.
 */
#include <string.h>
#include "engine.h"

Game G;

static int ai_move(int a, int drew);

/* ------------------------------------------------------------------ rules */

static int playable(int t)
{
	if (G.mode == MODE_CHUAN)
		return t < 27;
	return G.mode != MODE_ZHONG || t < 27 || t == ZHONG;
}

/* Can c (34 kinds) plus w wild tiles make `sets` sets and, if `pair`, a pair? noseq: pungs only. */
int decomp(int *c, int sets, int w, int pair, int noseq)
{
	int i = 0, k, a, b, ok;

	while (i < 34 && !c[i])
		i++;
	if (i == 34)
		return 1;	/* the wilds left fill the rest: the counts always add up */
	if (pair && c[i] + w >= 2) {
		k = c[i] < 2 ? c[i] : 2;
		c[i] -= k;
		ok = decomp(c, sets, w - 2 + k, 0, noseq);
		c[i] += k;
		if (ok)
			return 1;
	}
	if (!sets)
		return 0;
	if (c[i] + w >= 3) {
		k = c[i] < 3 ? c[i] : 3;
		c[i] -= k;
		ok = decomp(c, sets - 1, w - 3 + k, pair, noseq);
		c[i] += k;
		if (ok)
			return 1;
	}
	if (noseq || i >= 27)
		return 0;
	/* a run in which i is the lowest real tile; i+1 and i+2 are real or wild */
	for (a = 1; a >= 0; a--)
		for (b = 1; b >= 0; b--) {
			if ((a && (i % 9 > 7 || !c[i + 1])) || (b && (i % 9 > 6 || !c[i + 2])) || w < 2 - a - b)
				continue;
			c[i]--, c[i + 1] -= a, c[i + 2] -= b;
			ok = decomp(c, sets - 1, w - 2 + a + b, pair, noseq);
			c[i]++, c[i + 1] += a, c[i + 2] += b;
			if (ok)
				return 1;
		}
	return 0;
}

/* 14 concealed tiles (c plus w wilds) as seven pairs; four alike count as two pairs */
int seven_pairs(const int *c, int w)
{
	int i, odd = 0;

	for (i = 0; i < 34; i++)
		odd += c[i] & 1;
	return odd <= w;
}

/*
 * The special hands of the standard, two-player and guobiao modes, on the 14 - 3 * nmeld concealed tiles c:
 * 十三幺; 全不靠, 14 single tiles of honours and, per suit, one of 147, 258 or 369, another in each
 * suit; 组合龙, all nine tiles of such a knitting beside a set and a pair (or a pair and one meld).
 */
static int knitted(int *c, int nmeld)
{
	static const int perm[6][3] = { { 0, 1, 2 }, { 0, 2, 1 }, { 1, 0, 2 }, { 1, 2, 0 }, { 2, 0, 1 }, { 2, 1, 0 } };
	int p, t, yao = !nmeld, loose, ok;

	if (G.mode != MODE_JD && G.mode != MODE_GUO && G.mode != MODE_TWO)
		return 0;
	for (t = 0; t < 34; t++)
		yao &= t >= 27 || t % 9 == 0 || t % 9 == 8 ? c[t] > 0 : !c[t];
	if (yao)
		return 1;
	for (p = 0; p < 6; p++) {
		loose = !nmeld;
		ok = nmeld <= 1;
		for (t = 0; t < 27; t++)
			if (t % 9 % 3 == perm[p][t / 9])
				ok &= c[t] > 0, loose &= c[t] <= 1;
			else
				loose &= !c[t];
		for (t = 27; t < 34; t++)
			loose &= c[t] <= 1;
		if (loose)
			return 1;
		if (!ok)
			continue;
		for (t = 0; t < 27; t++)
			c[t] -= t % 9 % 3 == perm[p][t / 9];
		ok = decomp(c, 1 - nmeld, 0, 1, 0);
		for (t = 0; t < 27; t++)
			c[t] += t % 9 % 3 == perm[p][t / 9];
		if (ok)
			return 1;
	}
	return 0;
}

static int suits(const Seat *s, const int *c)
{
	int i, m = 0;

	for (i = 0; i < 27; i++)
		if (c[i])
			m |= 1 << i / 9;
	for (i = 0; i < s->nmeld; i++)
		if (s->meld[i].tile < 27)
			m |= 1 << s->meld[i].tile / 9;
	return m;
}

static int bits(int m)
{
	int n = 0;

	for (; m; m &= m - 1)
		n++;
	return n;
}

static int melds_of(const Seat *s, int kind)
{
	int i, n = 0;

	for (i = 0; i < s->nmeld; i++)
		n += kind ? s->meld[i].kind == kind : s->meld[i].kind >= MGANG;
	return n;
}

/* how many tiles complete s's shape, whatever the mode's own conditions */
static int shape_waits(const Seat *s)
{
	int c[34], t, n = 0, w;

	for (t = 0; t < 34; t++) {
		memcpy(c, s->cnt, sizeof c);
		c[t]++;
		w = G.mode == MODE_ZHONG ? c[ZHONG] : 0;
		if (w)
			c[ZHONG] = 0;
		n += decomp(c, 4 - s->nmeld, w, 1, 0) || (!s->nmeld && seven_pairs(c, w)) || knitted(c, s->nmeld);
	}
	return n;
}

/*
 * Does s (13 tiles, slot 14 not counted) win on tile, by self-draw when zimo? r gets the fan and
 * the hand type bits. Fans: sichuan 对对胡 1, 七对 2, 龙七对 3, 清一色 +2, a gang with 清一色 +1,
 * and a hand of three suits never wins; hongzhong 0 plain, 1 big (七对, 对对胡, 清一色 or four
 * 红中), 2 for two or more of these, and a plain hand wins by self-draw only; guobiao the FanType
 * total, at least 8; standard and two-player 0.
 */
int win_check(const Seat *s, int tile, int zimo, Win *r)
{
	int c[34], w = 0, i, fan = 0, type = 0, std, m;

	memcpy(c, s->cnt, sizeof c);
	c[tile]++;
	if (G.mode == MODE_ZHONG) {
		w = c[ZHONG];
		c[ZHONG] = 0;
		if (w == 4)
			type |= T_SIZHONG;
	}
	std = decomp(c, 4 - s->nmeld, w, 1, 0);
	if (!s->nmeld && seven_pairs(c, w))
		type |= T_QIDUI;
	if (knitted(c, s->nmeld))
		type |= T_KNIT;
	if (!std && !type)
		return 0;
	if (std && !melds_of(s, CHI) && decomp(c, 4 - s->nmeld, w, 1, 1))
		type |= T_DUIDUI;
	m = bits(suits(s, c));
	switch (G.mode) {
	case MODE_CHUAN:
		if (m > 2)
			return 0;
		for (i = 0; i < 34; i++)
			if ((type & T_QIDUI) && c[i] == 4)
				type |= T_LONG;
		if (m == 1)
			type |= T_QING | (melds_of(s, 0) ? T_QINGGANG : 0);
		fan = (type & T_LONG ? 3 : type & T_QIDUI ? 2 : type & T_DUIDUI) + (type & T_QING ? 2 : 0)
			+ (type & T_QINGGANG ? 1 : 0);
		break;
	case MODE_ZHONG:
		if (m <= 1)
			type |= T_QING;
		fan = bits(type & (T_QIDUI | T_DUIDUI | T_QING | T_SIZHONG));
		if (!fan && !zimo)
			return 0;
		fan = fan < 2 ? fan : 2;
		break;
	case MODE_GUO:
		fan = guo_fans(s, tile, zimo, shape_waits(s) == 1);
		if (fan < 8)
			return 0;
		break;
	}
	if (r)
		r->fan = fan, r->type = type;
	return 1;
}

/* tiles s could still get and wins on; s holds 13 tiles (slot 14 not counted) */
int waits(const Seat *s, int zimo, int *out)
{
	int t, i, n = 0, held;

	for (t = 0; t < 34; t++) {
		held = s->cnt[t];
		for (i = 0; i < s->nmeld; i++)
			if (s->meld[i].tile == t && s->meld[i].kind != CHI)
				held += 3;
		if (playable(t) && held < 4 && win_check(s, t, zimo, 0))
			out[n++] = t;
	}
	return n;
}

static int sh_best;

static void sh_dfs(int *c, int i, int m, int t, int p)
{
	int k;

	while (i < 34 && !c[i])
		i++;
	if (i == 34) {
		i = 8 - 2 * m - (t < 4 - m ? t : 4 - m) - p;
		if (i < sh_best)
			sh_best = i;
		return;
	}
	if (c[i] >= 3) {
		c[i] -= 3;
		sh_dfs(c, i, m + 1, t, p);
		c[i] += 3;
	}
	if (i < 27 && i % 9 < 7 && c[i + 1] && c[i + 2]) {
		c[i]--, c[i + 1]--, c[i + 2]--;
		sh_dfs(c, i, m + 1, t, p);
		c[i]++, c[i + 1]++, c[i + 2]++;
	}
	if (c[i] >= 2) {
		c[i] -= 2;
		if (!p)
			sh_dfs(c, i, m, t, 1);
		if (m + t < 4)
			sh_dfs(c, i, m, t + 1, p);
		c[i] += 2;
	}
	if (m + t < 4 && i < 27 && i % 9 < 8 && c[i + 1]) {
		c[i]--, c[i + 1]--;
		sh_dfs(c, i, m, t + 1, p);
		c[i]++, c[i + 1]++;
	}
	if (m + t < 4 && i < 27 && i % 9 < 7 && c[i + 2]) {
		c[i]--, c[i + 2]--;
		sh_dfs(c, i, m, t + 1, p);
		c[i]++, c[i + 2]++;
	}
	k = c[i];	/* the copies of i left are loose */
	c[i] = 0;
	sh_dfs(c, i + 1, m, t, p);
	c[i] = k;
}

/* tiles still missing to a ready hand (0 ready, -1 complete), for the computer players */
int shanten(const int *cnt, int nmeld, int w)
{
	int c[34], i, pairs = 0, kinds = 0, s;

	memcpy(c, cnt, sizeof c);
	sh_best = 8;
	sh_dfs(c, 0, nmeld, 0, 0);
	s = sh_best;
	if (!nmeld) {
		for (i = 0; i < 34; i++)
			pairs += c[i] >= 2, kinds += c[i] > 0;
		i = 6 - pairs + (kinds < 7 ? 7 - kinds : 0);
		s = i < s ? i : s;
	}
	s -= w;
	return s < -1 ? -1 : s;
}

/* ------------------------------------------------------------------ hands */

const Seat *seat(int who)
{
	static const Seat none = { .newpai = -1 };

	return (unsigned)who < 4 ? &G.s[who] : &none;
}

/* the 13 slots as the boards draw them: melds, three slots each, then the concealed tiles */
int hand13(const Seat *s, int *pai)
{
	int i, k, t, n = 0;

	for (i = 0; i < s->nmeld; i++)
		for (k = 0; k < 3; k++)
			pai[n++] = s->meld[i].tile + (s->meld[i].kind == CHI ? k : 0);
	for (t = 0; t < 34; t++)
		for (k = 0; k < s->cnt[t] && n < 13; k++)
			pai[n++] = t;
	while (n < 13)
		pai[n++] = -1;
	return 3 * s->nmeld;
}

int pos_tile(const Seat *s, int pos)
{
	int t, k = pos - 3 * s->nmeld;

	if (pos == 14)
		return s->newpai;
	if (k < 0 || pos > 12)
		return -1;
	for (t = 0; t < 34; k -= s->cnt[t++])
		if (k < s->cnt[t])
			return t;
	return -1;
}

int find_pos(const Seat *s, int tile)
{
	int t, p = 3 * s->nmeld;

	if ((unsigned)tile > 33 || !s->cnt[tile])
		return -1;
	for (t = 0; t < tile; t++)
		p += s->cnt[t];
	return p;
}

int meld_list(const Seat *s, int kind, int *pos)
{
	int i, n = 0;

	for (i = 0; i < s->nmeld; i++)
		if (s->meld[i].kind == kind)
			pos[n++] = 3 * i;
	return n;
}

static void add_newpai(Seat *s)
{
	if (s->newpai >= 0)
		s->cnt[s->newpai]++;
	s->newpai = -1;
}

static void add_meld(Seat *s, int kind, int tile)
{
	s->meld[s->nmeld].kind = kind;
	s->meld[s->nmeld++].tile = tile;
}

/* after a chi or peng the 14th tile stands in slot 14: the highest concealed one */
static void lift(Seat *s)
{
	int t = 33;

	while (t > 0 && !s->cnt[t])
		t--;
	s->cnt[t]--;
	s->newpai = t;
}

/* gangs s can make on its own turn (it holds slot 14): four alike, or a peng and its 4th tile */
int gang_opts(const Seat *s, int *opts)
{
	int t, k, n = 0;

	for (t = 0; t < 34; t++) {
		k = s->cnt[t] + (s->newpai == t);
		if (k == 4)
			opts[n++] = t;
		else if (k)
			for (k = 0; k < s->nmeld; k++)
				if (s->meld[k].kind == PENG && s->meld[k].tile == t)
					opts[n++] = t;
	}
	return n;
}

static int gang_apply(Seat *s, int x)
{
	int i;

	add_newpai(s);
	for (i = 0; i < s->nmeld; i++)
		if (s->meld[i].kind == PENG && s->meld[i].tile == x) {
			s->cnt[x]--;
			return s->meld[i].kind = MGANG;
		}
	s->cnt[x] -= 4;
	add_meld(s, AGANG, x);
	return AGANG;
}

/* the lowest tiles of the runs s could make with t */
static int chi_lows(const Seat *s, int t, int *lows)
{
	int L, n = 0;

	if (t < 0 || t >= 27 || (G.mode != MODE_JD && G.mode != MODE_GUO))
		return 0;
	for (L = t - 2; L <= t; L++)
		if (L >= 0 && L / 9 == t / 9 && L % 9 < 7 && (L == t || s->cnt[L])
		    && (L + 1 == t || s->cnt[L + 1]) && (L + 2 == t || s->cnt[L + 2]))
			lows[n++] = L;
	return n;
}

/* seat 0's chi options on the discard: pairs of hand positions */
int eat_opts(int *pairs)
{
	int lows[3], n, i, a;

	n = G.phase == PH_CLAIM && G.canChi ? chi_lows(&G.s[0], G.justOut, lows) : 0;
	for (i = 0; i < n; i++) {
		a = lows[i] == G.justOut ? lows[i] + 1 : lows[i];
		pairs[2 * i] = find_pos(&G.s[0], a);
		pairs[2 * i + 1] = find_pos(&G.s[0], a + 1 == G.justOut ? a + 2 : a + 1);
	}
	return 2 * n;
}

/* same winning tiles before (b, 13 tiles) and after a gang (a) */
static int same_waits(const Seat *b, const Seat *a)
{
	int wb[34], wa[34], n = waits(b, 1, wb);

	return n && n == waits(a, 1, wa) && !memcmp(wa, wb, n * sizeof *wa);
}

/* the gang a tinged seat can make without changing its winning tiles, or -1 */
static int keep_ting_gang(const Seat *s)
{
	int o[34], n = gang_opts(s, o), i;
	Seat tmp;

	for (i = 0; i < n; i++) {
		tmp = *s;
		gang_apply(&tmp, o[i]);
		if (same_waits(s, &tmp))
			return o[i];
	}
	return -1;
}

/* ------------------------------------------------------------------ round */

static unsigned rnd(unsigned n)
{
	G.rng ^= G.rng << 13;
	G.rng ^= G.rng >> 7;
	G.rng ^= G.rng << 17;
	return (unsigned)(G.rng >> 33) % n;
}

static void seed(unsigned long long v)
{
	G.rng = v * 0x9E3779B97F4A7C15ULL | 1;
}

static int left(void)
{
	return G.back - G.front + 1;
}

static int draw(int back)
{
	int slot = back ? G.order[G.back--] : G.order[G.front++], t = G.wall[slot];

	G.wall[slot] = -1;
	return t;
}

static void clear_opts(void)
{
	G.canChi = G.canPeng = G.canGang = G.canHu = 0;
	G.select = G.tingSel = G.ntingPos = 0;
	G.selEat = G.selGang = -1;
}

static void reset_round(void)
{
	int i;

	memset(G.s, 0, sizeof G.s);
	for (i = 0; i < 4; i++)
		G.s[i].newpai = -1;
	for (i = 0; i < 136; i++)
		G.wall[i] = -1;
	for (i = 0; i < 16; i++)
		G.row[i] = -1;
	G.front = G.active = G.drawer = G.fromBack = G.passed = 0;
	G.back = -1;
	G.chuUser = G.justOut = G.whoHu = G.mouse = G.first = -1;
	G.huType = G.nhu = G.nhuList = G.huOnlyOne = G.nzimo = G.nzhua = 0;
	clear_opts();
}

void eng_init(unsigned long long v)
{
	memset(&G, 0, sizeof G);
	G.state = -1;
	G.mode = MODE_JD;
	G.nseat = 4;
	seed(v);
	reset_round();
	G.phase = PH_IDLE;
}

void eng_start(int mode)
{
	G.mode = mode;
	G.nseat = mode == MODE_TWO ? 2 : 4;
	reset_round();
	G.phase = PH_DEAL;
}

void eng_over(void)
{
	G.phase = PH_IDLE;
}

/* the draw order: every filled slot, from `start` round the wall */
static void build_order(int start)
{
	int k, slot, n = 0;

	for (k = 0; k < 136; k++) {
		slot = (start + k) % 136;
		if (G.wall[slot] >= 0)
			G.order[n++] = slot;
	}
	G.front = 0;
	G.back = n - 1;
}

/*
 * The wall as the boards draw it: 136 tiles on all 136 slots (standard, guobiao, two players), or
 * 14 stacks a side on slots 0-27, 34-61, 68-95 and 102-129: 112 tiles with the four 红中
 * (hongzhong) or 108 suited tiles leaving the last two stacks empty (sichuan).
 */
void eng_ruffle(void)
{
	int tiles[136], n = 0, t, k, i, slot;

	for (t = 0; t < 34; t++)
		for (k = 0; k < 4 && playable(t); k++)
			tiles[n++] = t;
	for (i = n - 1; i > 0; i--) {
		k = rnd(i + 1);
		t = tiles[i], tiles[i] = tiles[k], tiles[k] = t;
	}
	for (slot = i = 0; slot < 136; slot++)
		G.wall[slot] = i < n && (slot % 34 < 28 || n == 136) ? tiles[i++] : -1;
	build_order(0);
}

/*
 * The dice (0..10, two dice of 0..5) break the wall: side (sum+1) counted from the dealer's, sum+2
 * stacks in; tiles are drawn on from there, gang replacements from the other end. A value above 10
 * is a test's seed: the wall is shuffled anew from it, then broken at value % 11.
 */
void eng_sezi(int sum)
{
	int sides = G.mode == MODE_TWO ? 2 : 4;

	if (sum > 10) {
		seed(sum);
		eng_ruffle();
		sum %= 11;
	}
	build_order((sum + 1) % sides * (136 / sides) + 2 * (sum + 2));
}

static int next_seat(int a)
{
	int k;

	for (k = 0; k < 4; k++)
		if (!G.s[a = (a + 1) % G.nseat].hued)
			break;
	return a;
}

static void to_draw(int a, int back)
{
	G.phase = PH_DRAW;
	G.fromBack = back;
	G.drawer = a;
}

static int suit_count(const Seat *s, int suit)
{
	int i, n = 0;

	for (i = 9 * suit; i < 9 * suit + 9; i++)
		n += s->cnt[i];
	return n;
}

void eng_deal(void)
{
	int i, k;

	if (G.phase != PH_DEAL)
		return;
	for (k = 0; k < 13; k++)
		for (i = 0; i < G.nseat; i++)
			G.s[i].cnt[draw(0)]++;
	for (i = 0; i < G.nseat; i++)
		for (k = 1; k < 3; k++)
			if (suit_count(&G.s[i], k) < suit_count(&G.s[i], G.s[i].que))
				G.s[i].que = k;
	to_draw(0, 0);
}

/*
 * 刮风下雨 on a base of 12: each other seat still playing pays `a` 12 for each unit of a's gangs
 * not yet paid for (1 an exposed gang, 2 a concealed one). Called when the board clears a
 * computer player's gang score (ClearGangScore) and for every seat before a row is written.
 */
void settle_gangs(int a)
{
	int i, m = 12 * G.s[a].gangScore;

	for (i = 0; i < G.nseat; i++)
		if (i != a && !G.s[i].hued)
			G.s[i].gangMoney -= m, G.s[a].gangMoney += m;
	G.s[a].gangScore = 0;
}

/*
 * GetFanNumbers16's row, rewritten at every hu and at the end of a sichuan round (ints 13-15 are 0):
 *   after a hu: [0] the winner, [1] the seat that discarded the winning tile or -1 for a
 *   self-draw, [2] the fan (see win_check; hongzhong: birds = 1 << fan), [3] the type bits
 *   (engine.h T_*), [4..7] 1 for each seat that pays (the discarder; on a self-draw every seat
 *   still playing), [8] the winning tile;
 *   when the wall runs out in sichuan (查叫): [0] 4, [1..3] 0, [4..7] per seat the highest fan it
 *   would win with (it collects that from every seat without a ready hand), -1 no ready hand
 *   (it pays), -2 won already;
 *   [9..12] in hongzhong the next four tiles of the wall in draw order (the birds, -1 past its
 *   end), in the other modes each seat's 刮风下雨 money this round so far.
 */
static void row_tail(void)
{
	int i;

	for (i = 0; i < 4; i++)
		settle_gangs(i);
	for (i = 0; i < 4; i++)
		G.row[9 + i] = G.mode != MODE_ZHONG ? G.s[i].gangMoney
			: i < left() ? G.wall[G.order[G.front + i]] : -1;
}

static void fan_row(int a, int from, int tile, const Win *r)
{
	int i;

	memset(G.row, 0, sizeof G.row);
	G.row[0] = a;
	G.row[1] = from;
	G.row[2] = r->fan;
	G.row[3] = r->type;
	for (i = 0; i < G.nseat; i++)
		G.row[4 + i] = from < 0 ? i != a && !G.s[i].hued : i == from;
	G.row[8] = tile;
	row_tail();
}

static void cha_jiao(void)
{
	int i, t, best;
	Win r;

	memset(G.row, 0, sizeof G.row);
	G.row[0] = 4;
	for (i = 0; i < 4; i++) {
		for (best = G.s[i].hued ? -2 : -1, t = 0; t < 27 && !G.s[i].hued; t++)
			if (win_check(&G.s[i], t, 1, &r) && r.fan > best)
				best = r.fan;
		G.row[4 + i] = best;
	}
	row_tail();
}

static int end_drawn(void)
{
	G.phase = PH_OVER;
	G.huType = 0;
	G.whoHu = -1;
	clear_opts();
	if (G.mode == MODE_CHUAN)
		cha_jiao();
	return 2;
}

/* a seat wins, from a discard (from = the discarder) or by self-draw (from = -1) */
static void hu(int a, int from)
{
	Seat *s = &G.s[a];
	Win r = { 0, 0 };

	if (from >= 0) {
		G.s[from].nout--;
		s->newpai = G.justOut;
	}
	win_check(s, s->newpai, from < 0, &r);
	fan_row(a, from, s->newpai, &r);
	G.nhuList = waits(s, 1, G.huList);
	G.huOnlyOne = shape_waits(s) == 1;
	s->hued = 1;
	G.whoHu = G.active = a;
	G.huType = from < 0 ? 2 : 1;
	G.nhu++;
	clear_opts();
	if (G.mode != MODE_CHUAN || G.nhu == 3)
		G.phase = PH_OVER;
	else
		to_draw(next_seat(a), 0);
}

static void discard(int a, int tile)
{
	Seat *s = &G.s[a];

	if (s->newpai == tile)
		s->newpai = -1;
	else
		s->cnt[tile]--, add_newpai(s);
	s->out[s->nout++] = tile;
	G.chuUser = G.active = a;
	G.justOut = tile;
	G.passed = 0;
	G.phase = PH_DISCARD;
	clear_opts();
}

static void claim(int a, int kind, int low)
{
	Seat *s = &G.s[a];
	int k, t = G.justOut;

	G.s[G.chuUser].nout--;
	for (k = 0; k < 3; k++)
		if (kind == CHI ? low + k != t : k > 0)
			s->cnt[kind == CHI ? low + k : t]--;
	if (kind == MGANG)
		s->cnt[t]--, s->gangScore++;
	add_meld(s, kind, low);
	if (kind == MGANG)
		to_draw(a, 1);
	else
		lift(s), G.phase = PH_AIMOVE;
	G.active = a;
}

static void ting_positions(void)
{
	const Seat *s = &G.s[0];
	Seat tmp;
	int t, p, u, ok[34] = { 0 };

	for (t = 0; t < 34; t++) {
		if (!s->cnt[t] && s->newpai != t)
			continue;
		tmp = *s;
		add_newpai(&tmp);
		tmp.cnt[t]--;
		for (u = 0; u < 34 && !ok[t]; u++)
			ok[t] = playable(u) && win_check(&tmp, u, 1, 0);
	}
	G.ntingPos = 0;
	for (p = 3 * s->nmeld; p < 13; p++)
		if (ok[pos_tile(s, p)])
			G.tingPos[G.ntingPos++] = p;
	if (s->newpai >= 0 && ok[s->newpai])
		G.tingPos[G.ntingPos++] = 14;
}

/* seat 0 must discard (after a draw when drew, else after a chi or peng) */
static int enter_turn(int drew)
{
	Seat *s = &G.s[0];
	int o[34];

	clear_opts();
	G.phase = PH_TURN;
	G.active = 0;
	if (drew) {
		G.canHu = win_check(s, s->newpai, 1, 0);
		G.canGang = left() > 0 && gang_opts(s, o);
	}
	if (!s->tinged)
		ting_positions();
	return 20;
}

static int step_draw(void)
{
	int a = G.drawer;

	if (left() <= 0)
		return end_drawn();
	G.active = a;
	G.s[a].newpai = draw(G.fromBack);
	G.fromBack = 0;
	if (a == 0)
		return enter_turn(1);
	return ai_move(a, 1);
}

static int enter_claim(void)
{
	G.phase = PH_CLAIM;
	G.active = 0;
	return 1;
}

static int claimable(int t)
{
	return G.mode != MODE_ZHONG || t != ZHONG;
}

static int ready(const Seat *s)
{
	int u;

	for (u = 0; u < 34; u++)
		if (playable(u) && win_check(s, u, 1, 0))
			return 1;
	return 0;
}

/* ------------------------------------------------------------------ computer players */

/* shanten of counts, the 红中 taken out as wilds in hongzhong */
static int shw(const int *cnt, int nmeld)
{
	int c[34], w = 0;

	memcpy(c, cnt, sizeof c);
	if (G.mode == MODE_ZHONG)
		w = c[ZHONG], c[ZHONG] = 0;
	return shanten(c, nmeld, w);
}

/* the best shanten left after discarding one tile of c */
static int after_discard(int *c, int nmeld)
{
	int x, s, best = 9;

	for (x = 0; x < 34; x++)
		if (c[x]) {
			c[x]--;
			s = shw(c, nmeld);
			c[x]++;
			best = s < best ? s : best;
		}
	return best;
}

/*
 * The tile to discard: sichuan drops its missing suit first and hongzhong keeps its 红中; then
 * the fewest tiles to a ready hand, then the most tiles still unseen that bring it closer, then
 * honours and terminals first.
 */
static int ai_discard(const Seat *s)
{
	int c[34], unseen[34], x, t, i, k, sh, u, bs = 99, bu = -1, best = -1, que = 0;
	const Meld *m;

	memcpy(c, s->cnt, sizeof c);
	if (s->newpai >= 0)
		c[s->newpai]++;
	for (t = 0; t < 34; t++)
		unseen[t] = 4 - c[t];
	for (i = 0; i < G.nseat; i++) {
		for (k = 0; k < G.s[i].nout; k++)
			unseen[G.s[i].out[k]]--;
		for (k = 0; k < G.s[i].nmeld; k++)
			for (m = &G.s[i].meld[k], t = 0; t < 3 + (m->kind >= MGANG); t++)
				unseen[m->tile + (m->kind == CHI ? t : 0)]--;
	}
	for (t = 9 * s->que; G.mode == MODE_CHUAN && t < 9 * s->que + 9; t++)
		que |= c[t];
	for (x = 0; x < 34; x++) {
		if (!c[x] || (G.mode == MODE_ZHONG && x == ZHONG) || (que && x / 9 != s->que))
			continue;
		c[x]--;
		sh = shw(c, s->nmeld);
		u = 0;
		for (t = 0; t < 34 && sh <= bs; t++)
			if (playable(t) && unseen[t] > 0) {
				c[t]++;
				u += shw(c, s->nmeld) < sh ? unseen[t] : 0;
				c[t]--;
			}
		c[x]++;
		u = 2 * u + (x >= 27 || x % 9 == 0 || x % 9 == 8);
		if (sh < bs || (sh == bs && u > bu))
			bs = sh, bu = u, best = x;
	}
	return best >= 0 ? best : s->newpai >= 0 ? s->newpai : pos_tile(s, 3 * s->nmeld);
}

/* the gang a computer player makes on its turn when it does not set the hand back, or -1 */
static int ai_gang(const Seat *s)
{
	int o[34], n = gang_opts(s, o), i, c[34];
	Seat tmp;

	if (s->tinged)
		return keep_ting_gang(s);
	memcpy(c, s->cnt, sizeof c);
	c[s->newpai]++;
	for (i = 0; i < n; i++) {
		if (!claimable(o[i]) || (G.mode == MODE_CHUAN && o[i] / 9 == s->que))
			continue;
		tmp = *s;
		gang_apply(&tmp, o[i]);
		if (shw(tmp.cnt, tmp.nmeld) <= after_discard(c, s->nmeld))
			return o[i];
	}
	return -1;
}

/* a computer player's turn: self-drawn hu (6), concealed gang (7) or added gang (4), discard (5) */
static int ai_move(int a, int drew)
{
	Seat *s = &G.s[a];
	int x;

	if (drew && win_check(s, s->newpai, 1, 0)) {
		hu(a, -1);
		return 6;
	}
	if (drew && left() > 0 && (x = ai_gang(s)) >= 0) {
		x = gang_apply(s, x);
		s->gangScore += x == AGANG ? 2 : 1;
		to_draw(a, 1);
		return x == AGANG ? 7 : 4;
	}
	discard(a, s->tinged && s->newpai >= 0 ? s->newpai : ai_discard(s));
	if (!s->tinged && shw(s->cnt, s->nmeld) == 0 && ready(s))
		s->tinged = 1;
	return 5;
}

/* a computer player's gang (4) or peng (8) on the discard when it helps, else 0 */
static int ai_pung(int a)
{
	Seat *s = &G.s[a];
	int t = G.justOut, c[34], before = shw(s->cnt, s->nmeld);

	if (s->tinged || s->cnt[t] < 2 || !claimable(t) || (G.mode == MODE_CHUAN && t / 9 == s->que))
		return 0;
	memcpy(c, s->cnt, sizeof c);
	c[t] -= s->cnt[t];
	if (s->cnt[t] == 3 && left() > 0 && shw(c, s->nmeld + 1) <= before) {
		claim(a, MGANG, t);
		return 4;
	}
	c[t] = s->cnt[t] - 2;
	if (after_discard(c, s->nmeld + 1) >= before)
		return 0;
	claim(a, PENG, t);
	return 8;
}

/* the next seat's chi (9) when it helps, else 0 */
static int ai_chi(int a)
{
	Seat *s = &G.s[a];
	int lows[3], n = chi_lows(s, G.justOut, lows), i, k, c[34], before = shw(s->cnt, s->nmeld);

	for (i = 0; i < n && !s->tinged; i++) {
		memcpy(c, s->cnt, sizeof c);
		for (k = 0; k < 3; k++)
			c[lows[i] + k] -= lows[i] + k != G.justOut;
		if (after_discard(c, s->nmeld + 1) < before) {
			claim(a, CHI, lows[i]);
			return 9;
		}
	}
	return 0;
}

/*
 * After a discard: seat 0 is asked first when it can win on it (1); else a computer player wins
 * (3); else seat 0 is asked when it can chi, peng or gang (1); else a computer player gangs (4),
 * pengs (8) or chis (9); else the next seat draws.
 */
static int step_claims(void)
{
	Seat *s0 = &G.s[0];
	int d = G.chuUser, t = G.justOut, k, a, r, lows[3];

	clear_opts();
	if (!G.passed && d && !s0->hued) {
		G.canHu = win_check(s0, t, 0, 0);
		if (!s0->tinged && claimable(t)) {
			G.canPeng = s0->cnt[t] >= 2;
			G.canGang = s0->cnt[t] == 3 && left() > 0;
			G.canChi = next_seat(d) == 0 && chi_lows(s0, t, lows);
		}
	}
	if (G.canHu)
		return enter_claim();
	for (k = 1; k < G.nseat; k++)
		if ((a = (d + k) % G.nseat) && !G.s[a].hued && win_check(&G.s[a], t, 0, 0)) {
			hu(a, d);
			return 3;
		}
	if (G.canPeng || G.canGang || G.canChi)
		return enter_claim();
	for (k = 1; k < G.nseat; k++)
		if ((a = (d + k) % G.nseat) && !G.s[a].hued && (r = ai_pung(a)))
			return r;
	if ((a = next_seat(d)) && (r = ai_chi(a)))
		return r;
	to_draw(next_seat(d), 0);
	return step_draw();
}

/* ------------------------------------------------------------------ Goon and PutDown */

/*
 * One step. -1 no round, 1 seat 0 may claim the discard, 20 seat 0 is to discard, 2 the wall ran
 * out, 3/6 a computer player won on a discard / by self-draw, 4/7 exposed (or added) / concealed
 * gang, 5 discard, 8 peng, 9 chi. While seat 0 is asked, Goon answers 1 or 20 again.
 */
int eng_goon(void)
{
	switch (G.phase) {
	case PH_TURN:
		return 20;
	case PH_CLAIM:
		return 1;
	case PH_DRAW:
		return step_draw();
	case PH_DISCARD:
		return step_claims();
	case PH_AIMOVE:
		return ai_move(G.active, 0);
	}
	return -1;
}

static int turn_putdown(Seat *s, int m)
{
	int o[34], n, x, i;

	if ((m >= 3 * s->nmeld && m < 13) || (m == 14 && s->newpai >= 0)) {
		if (G.select)
			return 0;
		x = pos_tile(s, m);
		if (G.tingSel) {
			for (i = 0; i < G.ntingPos && G.tingPos[i] != m; i++)
				;
			if (i == G.ntingPos) {
				G.tingSel = 0;
				return 9;
			}
			discard(0, x);
			s->tinged = 1;
			eng_redo_ting();
			return 10;
		}
		discard(0, x);
		return 1;
	}
	if (m == 102 && G.canGang) {
		n = gang_opts(s, o);
		x = s->tinged ? keep_ting_gang(s) : n == 1 ? o[0] : G.select == 2 ? G.selGang : -1;
		if (x < 0 && !G.select && !s->tinged) {
			G.select = 2;
			G.selGang = -1;
			return 8;
		}
		if (x < 0)
			return 0;
		s->gangScore += gang_apply(s, x) == AGANG ? 2 : 1;
		to_draw(0, 1);
		step_draw();
		return 2;
	}
	if (m == 103 && G.canHu) {
		hu(0, -1);
		return 4;
	}
	if (m == 104 && (G.canGang || G.canHu)) {
		G.canGang = G.canHu = G.select = 0;
		G.selGang = -1;
		return 6;
	}
	return 0;
}

static int claim_putdown(Seat *s, int m)
{
	int lows[3], n, i, x = -1;

	switch (m) {
	case 103:
		if (!G.canHu)
			break;
		hu(0, G.chuUser);
		return 4;
	case 101:
		if (!G.canPeng)
			break;
		claim(0, PENG, G.justOut);
		enter_turn(0);
		return 5;
	case 102:
		if (!G.canGang)
			break;
		claim(0, MGANG, G.justOut);
		step_draw();
		return 2;
	case 100:
		if (!G.canChi)
			break;
		n = chi_lows(s, G.justOut, lows);
		for (i = 0; i < n; i++)
			if (n == 1 || (lows[i] == G.justOut ? lows[i] + 1 : lows[i]) == G.selEat)
				x = lows[i];
		if (x < 0 && !G.select) {
			G.select = 1;
			G.selEat = -1;
			return 7;
		}
		if (x < 0)
			break;
		claim(0, CHI, x);
		enter_turn(0);
		return 3;
	case 104:
		clear_opts();
		G.passed = 1;
		G.phase = PH_DISCARD;
		G.active = G.chuUser;
		return 6;
	}
	return 0;
}

/*
 * Seat 0's action, the code given to SetMousePai: a hand position (0..12, 14) discards (1; in ting
 * selection 10, or 9 when that tile leaves no ready hand), 100 chi (3, or 7 to choose), 101 peng
 * (5), 102 gang (2 with the replacement drawn, or 8 to choose), 103 hu (4), 104 pass (6). 0: nothing.
 */
int eng_putdown(void)
{
	if (G.phase == PH_TURN)
		return turn_putdown(&G.s[0], G.mouse);
	if (G.phase == PH_CLAIM)
		return claim_putdown(&G.s[0], G.mouse);
	return 0;
}

void eng_redo_ting(void)
{
	const Seat *s = &G.s[0];

	if (!s->tinged)
		return;
	G.nzimo = waits(s, 1, G.zimo);
	G.nzhua = waits(s, 0, G.zhua);
}

int eng_gang_no_change(void)
{
	return G.phase == PH_TURN && G.canGang && G.s[0].tinged && keep_ting_gang(&G.s[0]) >= 0;
}

void check_set_gang(int pos)
{
	int o[34], n = gang_opts(&G.s[0], o), x = pos_tile(&G.s[0], pos), i;

	for (i = 0; i < n && G.select == 2; i++)
		if (o[i] == x)
			G.selGang = x;
}

void check_set_eat(int pos)
{
	int p[6], n = G.select == 1 ? eat_opts(p) : 0, i;

	for (i = 0; i < n; i++)
		if (p[i] == pos)
			G.selEat = pos_tile(&G.s[0], p[i & ~1]);
}

int select_gang_pos(void)
{
	if (G.selGang < 0)
		return -1;
	return G.selGang == G.s[0].newpai ? 14 : find_pos(&G.s[0], G.selGang);
}

void to_ting_select(void)
{
	G.tingSel = G.phase == PH_TURN && G.ntingPos > 0 && !G.s[0].tinged;
}
