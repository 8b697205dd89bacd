/*
 * Checks the fan names and points FanType.calculate returns for hands written in a short text
 * notation. parse turns the notation into tile numbers, and fans builds a HuPai from melds, hand
 * tiles and the winning tile. The result string joins each fan and its points with #, in the order
 * calculate returns them. A hand that does not win must throw IllegalArgumentException.
 */
package com.lemon.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FanTypeTest {

    /** Tiles as "123m 45s 6p ESWNCFP": m 万, s 条, p 饼, then 东南西北中发白 (HuPai values). */
    private static List<Integer> parse(String s) {
        // Digits wait in a buffer until a suit letter, then each becomes suit index times 9 plus
        // the digit: "45s" gives 13 and 14, and "8p" gives 26. Honours take 28 to 34, E being 28
        // and P 34. Digits with no suit after them are dropped, and other characters are skipped.
        List<Integer> tiles = new ArrayList<Integer>();
        List<Character> digits = new ArrayList<Character>();
        for (char ch : s.toCharArray()) {
            if (Character.isDigit(ch))
                digits.add(ch);
            else if ("msp".indexOf(ch) >= 0) {
                for (char d : digits)
                    tiles.add("msp".indexOf(ch) * 9 + d - '0');
                digits.clear();
            } else if ("ESWNCFP".indexOf(ch) >= 0)
                tiles.add(28 + "ESWNCFP".indexOf(ch));
        }
        return tiles;
    }

    /**
     * Fills a HuPai as the result dialog does: melds are "c123m" chi, "p5s" peng, "g9m" exposed
     * kong (also listed as a peng), "a9m" concealed kong; hand holds the other 13-3n tiles.
     */
    private static String fans(String melds, String hand, String hu, boolean ziMo, boolean only) {
        HuPai p = new HuPai();
        // Melds fill this array from the start, then the hand tiles follow, and slot 13 always
        // holds the winning tile; each meld, kongs included, takes exactly three slots.
        int[] g = new int[14];
        int pos = 0, pengs = 0, kongs = 0, anKongs = 0;
        // -1 marks unused entries in each meld array.
        java.util.Arrays.fill(p.pengTiles, -1);
        java.util.Arrays.fill(p.chiTiles, -1);
        java.util.Arrays.fill(p.mingGangTiles, -1);
        java.util.Arrays.fill(p.anGangTiles, -1);
        for (String m : melds.split(" ")) {
            if (m.isEmpty())
                continue;
            // The meld's tile is the first tile in its text: "c123m" gives 1 and "pC" gives 32.
            int t = parse(m.substring(1)).get(0);
            char kind = m.charAt(0);
            for (int k = 0; k < 3; k++)
                g[pos + k] = kind == 'c' ? t + k : t;
            if (kind == 'c')
                for (int k = 0; k < 3; k++)
                    p.chiTiles[pos + k] = t + k;
            if (kind == 'p' || kind == 'g')
                p.pengTiles[pengs++] = t;
            if (kind == 'g')
                p.mingGangTiles[kongs++] = t;
            if (kind == 'a')
                p.anGangTiles[anKongs++] = t;
            if (kind == 'g' || kind == 'a')
                p.gangTiles.add(t);
            pos += 3;
        }
        for (int t : parse(hand))
            g[pos++] = t;
        g[13] = parse(hu).get(0);
        // The counts cover all 14 slots, the winning tile included.
        p.tileCounts = p.countTiles(g);
        int[] sorted = p.toHandTiles(p.tileCounts);
        p.huTile = g[13];
        p.ziMo = ziMo;
        p.huOnlyOne = only;
        // Each meld takes three hand tiles. With no melds, split yields one empty string, which
        // the +3 cancels: "" gives 13 - 3 + 3 = 13, and two melds give 7.
        p.handCount = 13 - melds.split(" ").length * 3 + (melds.isEmpty() ? 3 : 0);
        p.setHandTiles(sorted);
        // The same 14-slot array is passed along with the filled HuPai.
        return new FanType().calculate(p, g);
    }

    @Test
    public void commonFansAndTheirExclusions() {
        // A concealed hand won on a discard, with 8p completing 678p.
        assertEquals("门前清 2番#平和 2番#断幺 2番#连六 1番", fans("", "234m 567m 345s 67p 22s", "8p", false, false));
        // 清一色 drops 无字 and 缺一门; open hand: 自摸; concealed: 不求人 instead of 自摸 and 门前清.
        assertEquals("清一色 24番#连六 1番#幺九刻 1番#单钓将 1番#自摸 1番",
                fans("c123m", "345m 678m 999m 5m", "5m", true, true));
        assertEquals("清一色 24番#不求人 4番#连六 1番#幺九刻 1番#单钓将 1番",
                fans("", "123m 345m 678m 999m 5m", "5m", true, true));
        assertEquals("大三元 88番#三暗刻 16番#混一色 6番#门前清 2番#单钓将 1番",
                fans("", "CCC FFF PPP 234m 6m", "6m", false, true));
        assertEquals("全求人 6番#箭刻 2番#幺九刻 1番#明杠 1番", fans("pC c234s c678p g9m", "5s", "5s", false, true));
        // A win that scores no fan gives an empty string, not an exception.
        assertEquals("", fans("c123m c567s p6p", "45p EE", "3p", false, false));
    }

    @Test
    public void concealedPungs() {
        // 四暗刻 drops 碰碰和, 门前清/不求人 and the smaller 暗刻 fans.
        assertEquals("四暗刻 64番#幺九刻 1番#幺九刻 1番#单钓将 1番#自摸 1番",
                fans("", "111m 333s 555p EEE 9p", "9p", true, true));
        // Won on a discard, the pung the tile completes is not concealed.
        assertEquals("三暗刻 16番#碰碰和 6番#门前清 2番#幺九刻 1番#幺九刻 1番",
                fans("", "111m 333s 55p EEE 99p", "5p", false, false));
        // Concealed kongs are concealed pungs; 双暗杠 drops 暗杠 and 双暗刻.
        assertEquals("三暗刻 16番#碰碰和 6番#双暗杠 6番#门前清 2番#幺九刻 1番#幺九刻 1番",
                fans("a1m a3s", "555p EE 99p", "E", false, false));
    }

    @Test
    public void specialHands() {
        assertEquals("七对 24番#五门齐 6番", fans("", "11m 33m 55s 77s 99p EE C", "C", false, true));
        assertEquals("连七对 88番#自摸 1番", fans("", "1122334455667m", "7m", true, true));
        assertEquals("十三幺 88番", fans("", "19m 19s 19p ESWNCFP", "1m", false, true));
        assertEquals("全不靠 12番", fans("", "147m 258s 36p ESWCF", "P", false, true));
        assertEquals("全不靠 12番#组合龙 12番#自摸 1番", fans("", "147m 258s 369p ESWC", "N", true, false));
        assertEquals("组合龙 12番#门前清 2番#平和 2番#单钓将 1番", fans("", "147m 258s 369p 234m 5p", "5p", false, true));
    }

    @Test
    public void notAWinningHand() {
        // The loose 1m, 3m, 5p and 9p form no set or pair, so calculate must reject the hand.
        assertThrows(IllegalArgumentException.class, () -> fans("", "123m 456s 789p 13m 5p", "9p", false, false));
    }
}
