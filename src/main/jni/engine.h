/*
 * Native mahjong engine of MainUI: the rules and the state of a round, free of JNI (jni.c binds
 * it to com.selnerio.play.majiang.MainUI). Tiles are 0..8 万, 9..17 条, 18..26 饼, 27..33
 * 东南西北中发白, -1 none. Seats are 0 (the player) to 3; two-player mode uses seats 0 and 1.
 */
#ifndef ENGINE_H
#define ENGINE_H

enum { MODE_CHUAN, MODE_TWO, MODE_JD, MODE_GUO, MODE_ZHONG };	/* MainUI.m_PlayType */
enum { CHI = 1, PENG, MGANG, AGANG };				/* meld kinds (MGANG exposed, AGANG concealed) */
enum { PH_IDLE, PH_DEAL, PH_DRAW, PH_TURN, PH_DISCARD, PH_CLAIM, PH_AIMOVE, PH_OVER };
#define ZHONG 31	/* 红中, the wild tile of the hongzhong mode */

typedef struct { int kind, tile; } Meld;	/* tile: the lowest tile of the meld */

typedef struct {
	int cnt[34];		/* concealed tiles per kind, slot 14 not included */
	int newpai;		/* slot 14: the drawn tile, the 14th tile after a claim, or the winning tile */
	Meld meld[4];
	int nmeld;
	int out[64], nout;	/* discards still on the table */
	int tinged, hued;
	int que;		/* sichuan: the suit a computer player drops */
	int gangScore;		/* units of gangs not yet paid for: 1 exposed, 2 concealed (settle_gangs) */
	int gangMoney;		/* 刮风下雨: money won (+) or paid (-) for gangs this round */
} Seat;

typedef struct { int fan, type; } Win;
/* Win.type bits */
#define T_DUIDUI 1	/* 对对胡 */
#define T_QIDUI 2	/* 七对 */
#define T_LONG 4	/* 龙七对 */
#define T_QING 8	/* 清一色 */
#define T_QINGGANG 16	/* 清一色 with a gang */
#define T_SIZHONG 32	/* four 红中 */
#define T_KNIT 64	/* 十三幺, 全不靠 or 组合龙 (standard, two-player and guobiao) */

typedef struct {
	int mode, nseat, state, phase;
	int active, drawer, fromBack, chuUser, justOut, passed, mouse, first;
	int wall[136], order[136], front, back;
	Seat s[4];
	int canChi, canPeng, canGang, canHu;	/* seat 0's options while it must act */
	int select, selEat, selGang, tingSel;	/* select: 1 chi choice, 2 gang choice */
	int tingPos[14], ntingPos;
	int zimo[34], nzimo, zhua[34], nzhua;	/* seat 0's winning tiles once tinged */
	int huType, whoHu, nhu, huList[34], nhuList, huOnlyOne;
	int row[16];				/* GetFanNumbers16, see fan_row() in engine.c */
	unsigned long long rng;
} Game;

extern Game G;

/* rules (mode taken from G.mode) */
int decomp(int *c, int sets, int w, int pair, int noseq);
int seven_pairs(const int *c, int w);
int win_check(const Seat *s, int tile, int zimo, Win *r);
int waits(const Seat *s, int zimo, int *out);
int shanten(const int *c, int nmeld, int w);
/* guobiao fan count of s winning on tile, from FanType (jni.c; the C test has its own) */
int guo_fans(const Seat *s, int tile, int zimo, int onlyOne);

/* round */
void eng_init(unsigned long long seed);
void eng_start(int mode);
void eng_over(void);
void eng_ruffle(void);
void eng_sezi(int sum);
void eng_deal(void);
int eng_goon(void);
int eng_putdown(void);
void eng_redo_ting(void);
void settle_gangs(int who);
int eng_gang_no_change(void);

/* seat 0's choices and what the boards read */
const Seat *seat(int who);
int hand13(const Seat *s, int *pai);
int pos_tile(const Seat *s, int pos);
int find_pos(const Seat *s, int tile);
int gang_opts(const Seat *s, int *opts);
int eat_opts(int *pairs);
void check_set_gang(int pos);
void check_set_eat(int pos);
int select_gang_pos(void);
void to_ting_select(void);
int meld_list(const Seat *s, int kind, int *pos);

#endif
