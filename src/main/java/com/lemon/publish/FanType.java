package com.lemon.publish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Guobiao (国标) fans of a winning HuPai. calculate tries every way to read the hand (four sets and
 * a pair, 七对, 十三幺, 全不靠, 组合龙 with a set and a pair, each place of the winning tile) and
 * returns the best as "name N番" tokens joined by '#', highest first, one token each time a fan
 * counts; "" when no fan counts (无番和). It throws when the tiles do not make a winning hand.
 * Fans that need what a HuPai does not carry (seat and round wind, last tile, kong replacement,
 * robbing a kong, 绝张, flowers) are not counted.
 */
public class FanType {
    //国标番种

    /** Name, fan, then the fans it excludes (不计). Rows run high to low; a row excludes only later rows. */
    private static final String[] TABLE = {
            "大四喜 88 三风刻 碰碰和 幺九刻 小四喜", "大三元 88 箭刻 双箭刻", "绿一色 88 混一色",
            "九莲宝灯 88 清一色 无字 缺一门 门前清 不求人 幺九刻", "四杠 88 碰碰和 单钓将",
            "连七对 88 七对 清一色 无字 缺一门 门前清 不求人 单钓将", "十三幺 88 五门齐 混幺九 门前清 不求人 单钓将",
            "清幺九 64 碰碰和 双同刻 三同刻 无字 幺九刻 混幺九 全带幺", "小四喜 64 三风刻", "小三元 64 箭刻 双箭刻",
            "字一色 64 碰碰和 混幺九 全带幺 幺九刻", "四暗刻 64 门前清 不求人 碰碰和 三暗刻 双暗刻",
            "一色双龙会 64 七对 清一色 平和 一般高 老少副 无字",
            "一色四同顺 48 一色三同顺 一色三节高 一般高 四归一", "一色四节高 48 一色三同顺 一色三节高 碰碰和",
            "一色四步高 32 一色三步高", "三杠 32", "混幺九 32 碰碰和 幺九刻 全带幺",
            "七对 24 门前清 不求人 单钓将", "七星不靠 24 全不靠 五门齐 门前清 不求人 单钓将", "全双刻 24 碰碰和 断幺 无字",
            "清一色 24 无字 缺一门", "一色三同顺 24 一色三节高 一般高", "一色三节高 24", "全大 24 大于五 无字",
            "全中 24 断幺 无字", "全小 24 小于五 无字",
            "清龙 16 连六 老少副", "三色双龙会 16 喜相逢 老少副 无字 平和", "一色三步高 16", "全带五 16 断幺 无字",
            "三同刻 16 双同刻", "三暗刻 16 双暗刻",
            "全不靠 12 五门齐 门前清 不求人 单钓将", "组合龙 12", "大于五 12 无字", "小于五 12 无字", "三风刻 12",
            "花龙 8", "推不倒 8 缺一门", "三色三同顺 8", "三色三节高 8",
            "碰碰和 6", "混一色 6", "三色三步高 6", "五门齐 6", "全求人 6 单钓将", "双暗杠 6 暗杠 双暗刻", "双箭刻 6 箭刻",
            "全带幺 4", "不求人 4 门前清 自摸", "双明杠 4 明杠",
            "箭刻 2", "门前清 2", "平和 2 无字", "四归一 2", "双同刻 2", "双暗刻 2", "暗杠 2", "断幺 2 无字",
            "一般高 1", "喜相逢 1", "连六 1", "老少副 1", "幺九刻 1", "明杠 1", "缺一门 1", "无字 1",
            "边张 1", "嵌张 1", "单钓将 1", "自摸 1" };
    private static final HashMap<String, Integer> INDEX = new HashMap<String, Integer>();
    private static final int[] VALUE = new int[TABLE.length];
    private static final int[][] EXCLUDES = new int[TABLE.length][];
    static {
        for (int i = 0; i < TABLE.length; i++)
            INDEX.put(TABLE[i].split(" ")[0], i);
        for (int i = 0; i < TABLE.length; i++) {
            String[] w = TABLE[i].split(" ");
            VALUE[i] = Integer.parseInt(w[1]);
            EXCLUDES[i] = new int[w.length - 2];
            for (int k = 2; k < w.length; k++)
                EXCLUDES[i][k - 2] = INDEX.get(w[k]);
        }
    }
    /** Which of 147/258/369 each suit takes in a knitted hand. */
    private static final int[][] PERMS = { { 0, 1, 2 }, { 0, 2, 1 }, { 1, 0, 2 }, { 1, 2, 0 }, { 2, 0, 1 }, { 2, 1, 0 } };
    /** 条 23468 and 发; 饼 1234589, 条 245689 and 白 (推不倒). */
    private static final String GREEN = ",11,12,13,15,17,33,", REVERSIBLE = ",11,13,14,15,17,18,19,20,21,22,23,26,27,34,";
    private static final int NORMAL = 0, KNIT = 1, PAIRS = 2, THIRTEEN = 3, LOOSE = 4, PAIR = 99;

    private HuPai hand;
    private List<int[]> melds;
    private int[] all; // every tile of the hand
    private int[] knit; // the PERMS row of the 组合龙 being read
    private int[] fans;
    private int[] best;
    private int bestTotal;

    public String calculate(HuPai pai, int[] tiles) {
        hand = pai;
        melds = pai.melds();
        all = pai.countTiles(tiles);
        int[] c = pai.countTiles(pai.handTiles);
        best = null;
        bestTotal = -1;
        read(c);
        if (best == null)
            throw new IllegalArgumentException("not a winning hand");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TABLE.length; i++)
            for (int k = 0; k < best[i]; k++)
                sb.append(sb.length() > 0 ? "#" : "").append(TABLE[i].split(" ")[0]).append(' ')
                        .append(VALUE[i]).append('番');
        return sb.toString();
    }

    /** Scores every reading of the concealed tiles c with the melds, keeping the best. */
    private void read(int[] c) {
        List<int[]> sets = new ArrayList<int[]>(melds);
        decompose(c, sets, 4 - melds.size(), 0, NORMAL);
        if (melds.isEmpty() && size(c) == 14) {
            boolean pairs = true, thirteen = true;
            for (int t = 1; t <= 34; t++) {
                pairs &= c[t] % 2 == 0;
                thirteen &= yao(t) ? c[t] > 0 : c[t] == 0;
            }
            if (pairs)
                score(sets, 0, PAIRS, -1);
            if (thirteen)
                score(sets, 0, THIRTEEN, -1);
            for (int[] p : PERMS) {
                boolean loose = true;
                for (int t = 1; t <= 34; t++)
                    loose &= c[t] <= 1 && (c[t] == 0 || t > 27 || (t - 1) % 3 == p[(t - 1) / 9]);
                if (loose) {
                    score(sets, 0, LOOSE, -1);
                    break;
                }
            }
        }
        for (int[] p : PERMS) {
            boolean ok = melds.size() <= 1;
            for (int s = 0; s < 3; s++)
                for (int t = s * 9 + p[s] + 1; t <= s * 9 + 9; t += 3)
                    ok &= c[t] > 0;
            if (!ok)
                continue;
            knit = p;
            for (int s = 0; s < 3; s++)
                for (int t = s * 9 + p[s] + 1; t <= s * 9 + 9; t += 3)
                    c[t]--;
            decompose(c, sets, 1 - melds.size(), 0, KNIT);
            for (int s = 0; s < 3; s++)
                for (int t = s * 9 + p[s] + 1; t <= s * 9 + 9; t += 3)
                    c[t]++;
        }
    }

    /** Every split of the concealed tiles c into need sets and a pair, each scored. */
    private void decompose(int[] c, List<int[]> sets, int need, int pair, int form) {
        int t = 1;
        while (t <= 34 && c[t] == 0)
            t++;
        if (t > 34) {
            if (need == 0 && pair > 0)
                place(sets, pair, form);
            return;
        }
        if (pair == 0 && c[t] >= 2) {
            c[t] -= 2;
            decompose(c, sets, need, t, form);
            c[t] += 2;
        }
        if (need > 0 && c[t] >= 3) {
            c[t] -= 3;
            sets.add(new int[] { 1, t, 0 });
            decompose(c, sets, need - 1, pair, form);
            sets.remove(sets.size() - 1);
            c[t] += 3;
        }
        if (need > 0 && t <= 27 && rank(t) <= 7 && c[t + 1] > 0 && c[t + 2] > 0) {
            c[t]--;
            c[t + 1]--;
            c[t + 2]--;
            sets.add(new int[] { 0, t, 0 });
            decompose(c, sets, need - 1, pair, form);
            sets.remove(sets.size() - 1);
            c[t]++;
            c[t + 1]++;
            c[t + 2]++;
        }
    }

    /** Scores the split once for each concealed set or pair the winning tile can complete. */
    private void place(List<int[]> sets, int pair, int form) {
        int h = hand.huTile;
        boolean placed = false;
        for (int i = melds.size(); i < sets.size(); i++) {
            int[] s = sets.get(i);
            if (s[0] == 0 ? h >= s[1] && h <= s[1] + 2 : h == s[1]) {
                score(sets, pair, form, i);
                placed = true;
            }
        }
        if (h == pair) {
            score(sets, pair, form, PAIR);
            placed = true;
        }
        if (!placed || form == KNIT && h <= 27 && (h - 1) % 3 == knit[(h - 1) / 9])
            score(sets, pair, form, -1);
    }

    /** Counts the fans of one reading, drops the excluded ones and keeps the best total. */
    private void score(List<int[]> sets, int pair, int form, int unit) {
        fans = new int[TABLE.length];
        boolean open = false;
        for (int[] m : melds)
            open |= m[2] == 1;
        if (form == NORMAL || form == KNIT)
            sets(sets, pair, form, unit);
        if (form == KNIT)
            add("组合龙", 1);
        if (form == THIRTEEN)
            add("十三幺", 1);
        if (form == PAIRS) {
            int t = 1;
            while (all[t] == 0)
                t++;
            boolean run = t <= 27 && rank(t) <= 3;
            for (int k = 0; k < 7 && run; k++)
                run = all[t + k] == 2;
            add(run ? "连七对" : "七对", 1);
        }
        if (form == LOOSE) {
            int honors = 0;
            for (int t = 28; t <= 34; t++)
                honors += all[t];
            add(honors == 7 ? "七星不靠" : "全不靠", 1);
            add("组合龙", honors == 5 ? 1 : 0);
        }
        tiles(form);
        add("不求人", !open && hand.ziMo ? 1 : 0);
        add("门前清", !open && !hand.ziMo ? 1 : 0);
        add("自摸", hand.ziMo ? 1 : 0);
        int total = 0;
        for (int i = 0; i < fans.length; i++)
            if (fans[i] > 0) {
                total += fans[i] * VALUE[i];
                for (int x : EXCLUDES[i])
                    fans[x] = 0;
            }
        if (total > bestTotal) {
            bestTotal = total;
            best = fans;
        }
    }

    /** Fans of the tiles alone, whatever sets they form. */
    private void tiles(int form) {
        int suits = 0, min = 9, max = 1;
        boolean honors = false, winds = false, dragons = false, terminals = false, middles = false;
        boolean even = true, green = true, reversible = true;
        for (int t = 1; t <= 34; t++) {
            if (all[t] <= 0)
                continue;
            if (t <= 27) {
                int r = rank(t);
                suits |= 1 << (t - 1) / 9;
                min = Math.min(min, r);
                max = Math.max(max, r);
                terminals |= r == 1 || r == 9;
                middles |= r != 1 && r != 9;
                even &= r % 2 == 0;
            } else {
                honors = true;
                winds |= t <= 31;
                dragons |= t >= 32;
            }
            green &= GREEN.contains("," + t + ",");
            reversible &= REVERSIBLE.contains("," + t + ",");
            add("四归一", all[t] == 4 ? 1 : 0);
        }
        int n = Integer.bitCount(suits);
        add("绿一色", green ? 1 : 0);
        add("字一色", n == 0 ? 1 : 0);
        add("清幺九", n > 0 && !middles && !honors ? 1 : 0);
        add("混幺九", n > 0 && !middles && honors ? 1 : 0);
        add("清一色", n == 1 && !honors ? 1 : 0);
        add("混一色", n == 1 && honors ? 1 : 0);
        add("全双刻", form == NORMAL && even && !honors ? 1 : 0);
        add("推不倒", reversible ? 1 : 0);
        add("五门齐", n == 3 && winds && dragons ? 1 : 0);
        add("缺一门", n == 2 ? 1 : 0);
        add("断幺", !terminals && !honors ? 1 : 0);
        if (!honors) {
            add(min >= 7 ? "全大" : min >= 4 && max <= 6 ? "全中" : "全小",
                    min >= 7 || min >= 4 && max <= 6 || max <= 3 ? 1 : 0);
            add("大于五", min >= 6 ? 1 : 0);
            add("小于五", max <= 4 ? 1 : 0);
            add("无字", 1);
        }
        if (form == NORMAL && melds.isEmpty() && n == 1 && !honors) {
            int s = (hand.huTile - 1) / 9 * 9;
            boolean gates = hand.huTile <= 27;
            for (int r = 1; r <= 9 && gates; r++)
                gates = all[s + r] - (hand.huTile == s + r ? 1 : 0) == (r == 1 || r == 9 ? 3 : 1);
            add("九莲宝灯", gates ? 1 : 0);
        }
    }

    /** Fans of the sets, the pair and the place of the winning tile. */
    private void sets(List<int[]> sets, int pair, int form, int unit) {
        int winds = 0, dragons = 0, yaoPungs = 0, pungs = 0, concealed = 0, kongs = 0, anKongs = 0;
        boolean chis = true, allOpen = true, withYao = yao(pair), withFive = pair <= 27 && rank(pair) == 5;
        List<int[]> runs = new ArrayList<int[]>(), triples = new ArrayList<int[]>();
        for (int i = 0; i < sets.size(); i++) {
            int[] s = sets.get(i);
            int t = s[1];
            allOpen &= s[2] == 1;
            if (s[0] == 0) {
                runs.add(s);
                withYao &= rank(t) == 1 || rank(t) == 7;
                withFive &= rank(t) >= 3 && rank(t) <= 5;
                continue;
            }
            chis = false;
            pungs++;
            if (s[2] == 0 && !(i == unit && !hand.ziMo))
                concealed++;
            if (s[0] == 2) {
                kongs++;
                anKongs += 1 - s[2];
            }
            winds += t >= 28 && t <= 31 ? 1 : 0;
            dragons += t >= 32 ? 1 : 0;
            yaoPungs += t <= 27 && yao(t) ? 1 : 0;
            withYao &= yao(t);
            withFive &= t <= 27 && rank(t) == 5;
            if (t <= 27)
                triples.add(s);
        }
        add("大四喜", winds == 4 ? 1 : 0);
        add("小四喜", winds == 3 && pair >= 28 && pair <= 31 ? 1 : 0);
        add("三风刻", winds == 3 ? 1 : 0);
        add("大三元", dragons == 3 ? 1 : 0);
        add("小三元", dragons == 2 && pair >= 32 ? 1 : 0);
        add("双箭刻", dragons == 2 ? 1 : 0);
        add("箭刻", dragons);
        add("幺九刻", yaoPungs + (winds < 3 ? winds : 0));
        add("碰碰和", pungs == 4 ? 1 : 0);
        add(concealed == 4 ? "四暗刻" : concealed == 3 ? "三暗刻" : "双暗刻", concealed >= 2 ? 1 : 0);
        if (kongs >= 3 || kongs == 2 && anKongs != 1)
            add(kongs == 4 ? "四杠" : kongs == 3 ? "三杠" : anKongs == 2 ? "双暗杠" : "双明杠", 1);
        else {
            add("暗杠", anKongs);
            add("明杠", kongs - anKongs);
        }
        add("平和", chis && pair <= 27 ? 1 : 0);
        add("全带幺", form == NORMAL && withYao ? 1 : 0);
        add("全带五", form == NORMAL && withFive ? 1 : 0);
        add("全求人", hand.handCount == 1 && !hand.ziMo && allOpen ? 1 : 0);
        combine(runs, pair, true);
        combine(triples, pair, false);
        if (hand.huOnlyOne && unit == PAIR)
            add("单钓将", 1);
        else if (hand.huOnlyOne && unit >= 0 && sets.get(unit)[0] == 0) {
            int t = sets.get(unit)[1], h = hand.huTile;
            add(h == t + 1 ? "嵌张" : "边张", h == t + 1 || h == t + 2 && rank(t) == 1 || h == t && rank(t) == 7 ? 1 : 0);
        }
    }

    /**
     * Fans between sequences (runs) or between suited pungs: a fan of all four, else the best fan
     * of three, then fans of two, each joining a set not yet joined with the other (套算一次).
     */
    private void combine(List<int[]> list, int pair, boolean runs) {
        int n = list.size();
        int[] t = new int[n], root = new int[n];
        for (int i = 0; i < n; i++)
            t[i] = list.get(i)[1];
        Arrays.sort(t);
        for (int i = 0; i < n; i++)
            root[i] = i;
        if (n == 4) {
            boolean steps = same(t[0], t[3]) && t[3] - t[0] == 3 && t[1] == t[0] + 1 && t[2] == t[0] + 2;
            String f = runs ? runs4(t, pair) : steps ? "一色四节高" : null;
            if (f != null) {
                add(f, 1);
                return;
            }
        }
        String top = null;
        for (int i = 0; i < n; i++)
            for (int j = i + 1; j < n; j++)
                for (int k = j + 1; k < n; k++) {
                    String f = runs ? runs3(t[i], t[j], t[k]) : pungs3(t[i], t[j], t[k]);
                    if (f != null && (top == null || VALUE[INDEX.get(f)] > VALUE[INDEX.get(top)])) {
                        top = f;
                        root[j] = i;
                        root[k] = i;
                        for (int x = 0; x < n; x++)
                            if (x != i && x != j && x != k)
                                root[x] = x;
                    }
                }
        if (top != null)
            add(top, 1);
        for (int i = 0; i < n; i++)
            for (int j = i + 1; j < n; j++) {
                String f = runs ? runs2(t[i], t[j]) : !same(t[i], t[j]) && rank(t[i]) == rank(t[j]) ? "双同刻" : null;
                if (f != null && find(root, i) != find(root, j)) {
                    add(f, 1);
                    root[find(root, j)] = find(root, i);
                }
            }
    }

    private static int find(int[] root, int i) {
        while (root[i] != i)
            i = root[i];
        return i;
    }

    private static String runs4(int[] t, int pair) {
        int d = t[1] - t[0];
        if (same(t[0], t[3]) && t[3] - t[2] == d && t[2] - t[1] == d && d <= 2)
            return d == 0 ? "一色四同顺" : "一色四步高";
        if (same(t[0], t[3]) && d == 0 && t[2] == t[3] && t[2] == t[0] + 6 && rank(t[0]) == 1 && pair == t[0] + 4)
            return "一色双龙会";
        boolean two = rank(t[0]) == 1 && t[1] == t[0] + 6 && rank(t[2]) == 1 && t[3] == t[2] + 6 && !same(t[0], t[2]);
        return two && pair <= 27 && rank(pair) == 5 && !same(pair, t[0]) && !same(pair, t[2]) ? "三色双龙会" : null;
    }

    private static String runs3(int a, int b, int c) {
        int ra = rank(a), rb = rank(b), rc = rank(c);
        if (same(a, c))
            return a == c ? "一色三同顺" : b - a == 3 && c - b == 3 && ra == 1 ? "清龙"
                    : b - a == c - b && b - a <= 2 ? "一色三步高" : null;
        if (same(a, b) || same(b, c))
            return null;
        int[] r = { ra, rb, rc };
        Arrays.sort(r);
        return r[0] == r[2] ? "三色三同顺" : r[0] == 1 && r[1] == 4 && r[2] == 7 ? "花龙"
                : r[1] == r[0] + 1 && r[2] == r[1] + 1 ? "三色三步高" : null;
    }

    private static String runs2(int a, int b) {
        if (!same(a, b))
            return rank(a) == rank(b) ? "喜相逢" : null;
        return a == b ? "一般高" : b - a == 3 ? "连六" : b - a == 6 && rank(a) == 1 ? "老少副" : null;
    }

    private static String pungs3(int a, int b, int c) {
        if (same(a, c))
            return b == a + 1 && c == b + 1 ? "一色三节高" : null;
        if (same(a, b) || same(b, c) || same(a, c))
            return null;
        int[] r = { rank(a), rank(b), rank(c) };
        Arrays.sort(r);
        return r[0] == r[2] ? "三同刻" : r[1] == r[0] + 1 && r[2] == r[1] + 1 ? "三色三节高" : null;
    }

    private void add(String fan, int times) {
        fans[INDEX.get(fan)] += times;
    }

    private static boolean same(int a, int b) {
        return (a - 1) / 9 == (b - 1) / 9;
    }

    private static int rank(int t) {
        return (t - 1) % 9 + 1;
    }

    private static boolean yao(int t) {
        return t > 27 || rank(t) == 1 || rank(t) == 9;
    }

    private static int size(int[] c) {
        int n = 0;
        for (int t = 1; t <= 34; t++)
            n += c[t];
        return n;
    }
}
