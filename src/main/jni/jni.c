/*
 * The natives of com.selnerio.play.majiang.MainUI (instance methods), over the engine in
 * engine.c. Getters only read; Goon, PutDown and the ting calls may ask FanType (guobiao).
 */
#include <jni.h>
#include <string.h>
#include <time.h>
#include "engine.h"

#define FN(type, name) JNIEXPORT type JNICALL Java_com_selnerio_play_majiang_MainUI_##name

static JNIEnv *cur;	/* the env of the running Goon/PutDown/ReDoTing/CheckGangNoChange */

static void put(JNIEnv *env, jintArray a, const int *v, int n)
{
	jsize len = (*env)->GetArrayLength(env, a);

	(*env)->SetIntArrayRegion(env, a, 0, n < len ? n : len, v);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	eng_init((unsigned long long)time(NULL) ^ (unsigned long long)clock() << 20);
	return JNI_VERSION_1_6;
}

static void set_ints(JNIEnv *env, jclass hc, jobject hp, const char *field, const int *v, int n)
{
	jintArray a = (*env)->GetObjectField(env, hp, (*env)->GetFieldID(env, hc, field, "[I"));

	put(env, a, v, n);
}

static void add_int(JNIEnv *env, jobject list, int v)
{
	jclass ic = (*env)->FindClass(env, "java/lang/Integer");
	jobject o = (*env)->CallStaticObjectMethod(env, ic,
		(*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;"), v);

	(*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list),
		"add", "(Ljava/lang/Object;)Z"), o);
}

/*
 * Guobiao fans of s winning on tile: a HuPai filled as the result dialog fills it (tile values +1,
 * the 13 slots then the winning tile), FanType.calculate, and the digits of each '#'-separated
 * "name N番" token summed; an empty result is 无番和, 8.
 */
int guo_fans(const Seat *s, int tile, int zimo, int onlyOne)
{
	JNIEnv *env = cur;
	int pai[13], gui[14], ming[4], an[4], peng[14], chi[14], nm = 0, na = 0, np = 0, i, k, n, sum = 0;
	jclass hc, fc;
	jobject hp, counts, list;
	jintArray g;
	jstring res;
	const char *p;

	hand13(s, pai);
	for (i = 0; i < 13; i++)
		gui[i] = pai[i] + 1;
	gui[13] = tile + 1;
	for (i = 0; i < 14; i++)
		peng[i] = chi[i] = -1;
	for (i = 0; i < 4; i++)
		ming[i] = an[i] = -1;
	for (i = 0; i < s->nmeld; i++) {
		k = s->meld[i].tile + 1;
		if (s->meld[i].kind == MGANG)
			ming[nm++] = k;
		else if (s->meld[i].kind == AGANG)
			an[na++] = k;
		else if (s->meld[i].kind == PENG)
			peng[np++] = k;
		else
			chi[3 * i] = k, chi[3 * i + 1] = k + 1, chi[3 * i + 2] = k + 2;
	}
	(*env)->PushLocalFrame(env, 32);
	hc = (*env)->FindClass(env, "com/lemon/publish/HuPai");
	fc = (*env)->FindClass(env, "com/lemon/publish/FanType");
	hp = (*env)->NewObject(env, hc, (*env)->GetMethodID(env, hc, "<init>", "()V"));
	g = (*env)->NewIntArray(env, 14);
	(*env)->SetIntArrayRegion(env, g, 0, 14, gui);
	counts = (*env)->CallObjectMethod(env, hp, (*env)->GetMethodID(env, hc, "countTiles", "([I)[I"), g);
	(*env)->SetObjectField(env, hp, (*env)->GetFieldID(env, hc, "tileCounts", "[I"), counts);
	(*env)->SetIntField(env, hp, (*env)->GetFieldID(env, hc, "huTile", "I"), gui[13]);
	set_ints(env, hc, hp, "mingGangTiles", ming, 4);
	set_ints(env, hc, hp, "anGangTiles", an, 4);
	set_ints(env, hc, hp, "pengTiles", peng, 14);
	set_ints(env, hc, hp, "chiTiles", chi, 14);
	list = (*env)->GetObjectField(env, hp, (*env)->GetFieldID(env, hc, "gangTiles", "Ljava/util/List;"));
	for (i = 0; i < 4; i++)
		if (ming[i] != -1)
			add_int(env, list, ming[i]);
	for (i = 0; i < 4; i++)
		if (an[i] != -1)
			add_int(env, list, an[i]);
	(*env)->SetBooleanField(env, hp, (*env)->GetFieldID(env, hc, "ziMo", "Z"), zimo);
	(*env)->SetBooleanField(env, hp, (*env)->GetFieldID(env, hc, "huOnlyOne", "Z"), onlyOne);
	(*env)->SetIntField(env, hp, (*env)->GetFieldID(env, hc, "handCount", "I"), 13 - 3 * s->nmeld);
	(*env)->CallVoidMethod(env, hp, (*env)->GetMethodID(env, hc, "setHandTiles", "([I)V"),
		(*env)->CallObjectMethod(env, hp, (*env)->GetMethodID(env, hc, "toHandTiles", "([I)[I"), counts));
	res = NULL;
	if (!(*env)->ExceptionCheck(env))
		res = (*env)->CallObjectMethod(env, (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "()V")),
			(*env)->GetMethodID(env, fc, "calculate", "(Lcom/lemon/publish/HuPai;[I)Ljava/lang/String;"), hp, g);
	/* as in the result dialog, a hand that HuPai or FanType throws on scores nothing */
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		res = NULL;
	}
	if (res) {
		p = (*env)->GetStringUTFChars(env, res, NULL);
		sum = *p ? 0 : 8;
		for (i = n = 0;; i++)
			if (p[i] >= '0' && p[i] <= '9')
				n = 10 * n + p[i] - '0';
			else if (p[i] == '#' || !p[i]) {
				sum += n;
				n = 0;
				if (!p[i])
					break;
			}
		(*env)->ReleaseStringUTFChars(env, res, p);
	}
	(*env)->PopLocalFrame(env, NULL);
	return sum;
}

/* ------------------------------------------------------------------ round */

FN(jint, TestOneOne)(JNIEnv *env, jobject thiz)
{
	/* 1 while a round is being played */
	return G.phase != PH_IDLE && G.phase != PH_OVER;
}

FN(void, Start)(JNIEnv *env, jobject thiz)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_PlayType", "I");

	eng_start((*env)->GetIntField(env, thiz, f));
}

FN(void, Over)(JNIEnv *env, jobject thiz)
{
	eng_over();
}

FN(void, MaRuffle)(JNIEnv *env, jobject thiz)
{
	eng_ruffle();
}

FN(void, MaSortMaj)(JNIEnv *env, jobject thiz)
{
	/*
	 * nothing to sort: a seat's concealed tiles are counts per tile kind (Seat.cnt), which hand13
	 * and pos_tile read in tile order, and DoBegin calls this before the deal anyway
	 */
}

FN(void, SetSezi)(JNIEnv *env, jobject thiz, jint sum)
{
	/*
	 * the boards pass the dice, 0..10; a value above 10 is the tests' seed (EngineTest): the wall
	 * is shuffled anew from it, so a test's round is the same every run (see eng_sezi)
	 */
	eng_sezi(sum);
}

FN(void, SetPai)(JNIEnv *env, jobject thiz)
{
	eng_deal();
}

FN(jint, GetState)(JNIEnv *env, jobject thiz)
{
	return G.state;
}

FN(void, SetState)(JNIEnv *env, jobject thiz, jint state)
{
	G.state = state;
}

FN(jint, Goon)(JNIEnv *env, jobject thiz)
{
	cur = env;
	return eng_goon();
}

FN(void, SetMousePai)(JNIEnv *env, jobject thiz, jint hit)
{
	G.mouse = hit;
}

FN(jint, PutDown)(JNIEnv *env, jobject thiz, jint who, jint pai)
{
	cur = env;
	return eng_putdown();
}

FN(void, SetnFirst)(JNIEnv *env, jobject thiz, jint hit)
{
	G.first = hit;
}

FN(void, ClearGangScore)(JNIEnv *env, jobject thiz, jint who)
{
	if ((unsigned)who < 4)
		settle_gangs(who);
}

FN(void, GetPaiBytes)(JNIEnv *env, jobject thiz, jbyteArray buf, jint n)
{
	/* the .dmt images are plain PNG: the bytes stay as they are */
}

/* ------------------------------------------------------------------ board state */

FN(jint, GetPaiStart)(JNIEnv *env, jobject thiz, jint who)
{
	return 3 * seat(who)->nmeld;
}

FN(void, GetPaiInHand)(JNIEnv *env, jobject thiz, jint who, jintArray a)
{
	int pai[13];

	hand13(seat(who), pai);
	put(env, a, pai, 13);
}

FN(void, GetGangPai)(JNIEnv *env, jobject thiz, jint who, jintArray a)
{
	const Seat *s = seat(who);
	int v[4] = { 0 }, i;

	for (i = 0; i < s->nmeld; i++)
		v[i] = s->meld[i].kind == MGANG ? 1 : s->meld[i].kind == AGANG ? 2 : 0;
	put(env, a, v, 4);
}

FN(jint, GetwjState)(JNIEnv *env, jobject thiz, jint who)
{
	return seat(who)->newpai >= 0;
}

FN(jint, GetwjNewPai)(JNIEnv *env, jobject thiz, jint who)
{
	return seat(who)->newpai;
}

FN(jint, GetOutNum)(JNIEnv *env, jobject thiz, jint who)
{
	return seat(who)->nout;
}

FN(jint, GetOutPai)(JNIEnv *env, jobject thiz, jint who, jintArray a)
{
	put(env, a, seat(who)->out, seat(who)->nout);
	return seat(who)->nout;
}

FN(void, GetPaiQiangData)(JNIEnv *env, jobject thiz, jintArray a)
{
	put(env, a, G.wall, 136);
}

FN(jint, GetnActive)(JNIEnv *env, jobject thiz)
{
	return G.active;
}

FN(jint, GetChuPaiUser)(JNIEnv *env, jobject thiz)
{
	return G.chuUser;
}

FN(jint, GetJustOutPai)(JNIEnv *env, jobject thiz)
{
	return G.justOut;
}

FN(jboolean, GetbOver)(JNIEnv *env, jobject thiz)
{
	return G.phase == PH_IDLE || G.phase == PH_OVER;
}

FN(jboolean, IsOverWhenHu)(JNIEnv *env, jobject thiz)
{
	return G.phase == PH_OVER && G.huType > 0;
}

FN(jboolean, GetHasInTinged)(JNIEnv *env, jobject thiz, jint who)
{
	return seat(who)->tinged;
}

FN(jboolean, GetHasInHued)(JNIEnv *env, jobject thiz, jint who)
{
	return seat(who)->hued;
}

/* ------------------------------------------------------------------ seat 0's options */

FN(jboolean, GetbRun)(JNIEnv *env, jobject thiz)
{
	return G.phase == PH_TURN || G.phase == PH_CLAIM;
}

FN(jboolean, GetbwjState)(JNIEnv *env, jobject thiz)
{
	return G.phase == PH_CLAIM;
}

FN(jboolean, GetbCanChi)(JNIEnv *env, jobject thiz)
{
	return G.canChi;
}

FN(jboolean, GetbCanPeng)(JNIEnv *env, jobject thiz)
{
	return G.canPeng;
}

FN(jboolean, GetbCanGang)(JNIEnv *env, jobject thiz)
{
	return G.canGang;
}

FN(jboolean, GetbCanHu)(JNIEnv *env, jobject thiz)
{
	return G.canHu;
}

FN(jboolean, GetbSelect)(JNIEnv *env, jobject thiz)
{
	return G.select != 0;
}

FN(jint, GetCanGang)(JNIEnv *env, jobject thiz, jintArray a)
{
	int o[34], n = 0;

	if (G.phase == PH_CLAIM && G.canGang)
		o[n++] = G.justOut;
	else if (G.phase == PH_TURN && G.canGang)
		n = gang_opts(&G.s[0], o);
	put(env, a, o, n);
	return n;
}

FN(jint, GetCanEat)(JNIEnv *env, jobject thiz, jintArray a)
{
	int p[6], n = eat_opts(p);

	put(env, a, p, n);
	return n;
}

FN(jint, FindPaiPos)(JNIEnv *env, jobject thiz, jint who, jint tile)
{
	return find_pos(seat(who), tile);
}

FN(void, CheckInAndSetGang)(JNIEnv *env, jobject thiz, jint pos)
{
	check_set_gang(pos);
}

FN(void, CheckInAndSetEat)(JNIEnv *env, jobject thiz, jint pos)
{
	check_set_eat(pos);
}

FN(void, SetSelectGang)(JNIEnv *env, jobject thiz, jint tile)
{
	G.selGang = tile;
}

FN(void, SetSelectEat)(JNIEnv *env, jobject thiz, jint tile)
{
	G.selEat = tile;
}

FN(jint, GetSelectGang)(JNIEnv *env, jobject thiz)
{
	/* the position of the chosen tile (14 for slot 14), as the boards compare it */
	return select_gang_pos();
}

FN(jint, GetSelectEat)(JNIEnv *env, jobject thiz)
{
	return G.selEat;
}

/* ------------------------------------------------------------------ ting */

FN(jboolean, GetIsCanTing)(JNIEnv *env, jobject thiz)
{
	return G.phase == PH_TURN && !G.s[0].tinged && !G.select && G.ntingPos > 0;
}

FN(jint, ReadCanTingChu)(JNIEnv *env, jobject thiz, jintArray a)
{
	put(env, a, G.tingPos, G.ntingPos);
	return G.ntingPos;
}

FN(void, ToInTingSelect)(JNIEnv *env, jobject thiz)
{
	to_ting_select();
}

FN(void, CancelTingSelect)(JNIEnv *env, jobject thiz)
{
	G.tingSel = 0;
}

FN(jint, GetTingPaiAsZimo)(JNIEnv *env, jobject thiz, jintArray a)
{
	int n = G.s[0].tinged ? G.nzimo : 0;

	put(env, a, G.zimo, n);
	return n;
}

FN(jint, GetTingPaiAsZhua)(JNIEnv *env, jobject thiz, jintArray a)
{
	int n = G.s[0].tinged ? G.nzhua : 0;

	put(env, a, G.zhua, n);
	return n;
}

FN(jboolean, CheckGangNoChange)(JNIEnv *env, jobject thiz)
{
	cur = env;
	return eng_gang_no_change();
}

FN(void, ReDoTing)(JNIEnv *env, jobject thiz)
{
	cur = env;
	eng_redo_ting();
}

/* ------------------------------------------------------------------ result */

FN(jint, GetnWhoHu)(JNIEnv *env, jobject thiz)
{
	return G.whoHu;
}

FN(jint, GetnHuType)(JNIEnv *env, jobject thiz)
{
	/* 0 none, 1 on a discard, 2 self-drawn */
	return G.huType;
}

FN(jint, GetCanHuList)(JNIEnv *env, jobject thiz, jint who, jintArray a)
{
	int n = who == G.whoHu ? G.nhuList : 0;

	put(env, a, G.huList, n);
	return n;
}

FN(jboolean, GetIsHuOnlyOne)(JNIEnv *env, jobject thiz, jint who)
{
	return who == G.whoHu && G.huOnlyOne;
}

static jint melds(JNIEnv *env, jint who, int kind, jintArray a)
{
	int pos[4], n = meld_list(seat(who), kind, pos);

	put(env, a, pos, n);
	return n;
}

FN(jint, GetPengCount)(JNIEnv *env, jobject thiz, jint who, jintArray a)
{
	return melds(env, who, PENG, a);
}

FN(jint, GetEatCount)(JNIEnv *env, jobject thiz, jint who, jintArray a)
{
	return melds(env, who, CHI, a);
}

FN(jint, GetGangCount)(JNIEnv *env, jobject thiz, jint who, jintArray a)
{
	return melds(env, who, MGANG, a);
}

FN(jint, GetAnGangCount)(JNIEnv *env, jobject thiz, jint who, jintArray a)
{
	return melds(env, who, AGANG, a);
}

FN(void, GetFanNumbers16)(JNIEnv *env, jobject thiz, jintArray a)
{
	/* the row of the last hu, or sichuan's 查叫 row: see fan_row() in engine.c */
	put(env, a, G.row, 16);
}
