package com.lemon.publish;

import java.util.ArrayList;
import java.util.List;

/**
 * A winning hand as the result dialog hands it to FanType.calculate. Tile values are the engine's
 * tile index plus one: 1-9 万, 10-18 条, 19-27 饼, 28-31 东南西北, 32 中, 33 发, 34 白. Values
 * below 1 mean "no tile". Fill the melds, flags and handCount first, then call setHandTiles.
 */
public class HuPai {
    //和牌信息

    /** Count per tile value (index 1..34), as countTiles gives it. */
    public int[] tileCounts;
    /** The winning tile (自摸 or 点炮). */
    public int huTile;
    /** One value per exposed kong (明杠); unused slots below 1. */
    public int[] mingGangTiles = new int[4];
    /** One value per concealed kong (暗杠); unused slots below 1. */
    public int[] anGangTiles = new int[4];
    /** The values of all kongs. A peng of one of these values is that kong, not another meld. */
    public List<Integer> gangTiles = new ArrayList<Integer>();
    public boolean ziMo;
    /** One value per exposed peng; unused slots below 1. */
    public int[] pengTiles = new int[14];
    /** Each chi as v, v+1, v+2 in three consecutive slots; unused slots below 1. */
    public int[] chiTiles = new int[14];
    /** The hand waited on the winning tile alone (边张, 嵌张 and 单钓将 count only then). */
    public boolean huOnlyOne;
    /** Concealed tiles before the winning tile: 13 less 3 per meld (暗杠 included). */
    public int handCount;
    /** The concealed tiles with the winning tile: what setHandTiles leaves after the melds. */
    int[] handTiles = new int[0];

    public int[] countTiles(int[] tiles) {
        int[] counts = new int[35];
        for (int t : tiles)
            if (t >= 1 && t <= 34)
                counts[t]++;
        return counts;
    }

    public int[] toHandTiles(int[] counts) {
        int n = 0;
        for (int t = 1; t <= 34; t++)
            n += counts[t];
        int[] tiles = new int[n];
        for (int t = 1, i = 0; t <= 34; t++)
            for (int k = 0; k < counts[t]; k++)
                tiles[i++] = t;
        return tiles;
    }

    /**
     * Takes all tiles of the hand (melds, concealed tiles and the winning tile; a kong's 4th tile
     * is not among them) and keeps the concealed ones. Throws if a meld is not among the tiles.
     */
    public void setHandTiles(int[] tiles) {
        int[] counts = countTiles(tiles);
        for (int[] m : melds())
            for (int k = 0; k < 3; k++)
                if (--counts[m[0] == 0 ? m[1] + k : m[1]] < 0)
                    throw new IllegalArgumentException("meld " + m[1] + " not in hand");
        handTiles = toHandTiles(counts);
    }

    /** The melds as {kind, tile, exposed}: kind 0 chi (tile = its lowest), 1 peng, 2 kong. */
    List<int[]> melds() {
        List<int[]> melds = new ArrayList<int[]>();
        for (int t : mingGangTiles)
            if (t >= 1)
                melds.add(new int[] { 2, t, 1 });
        for (int t : anGangTiles)
            if (t >= 1)
                melds.add(new int[] { 2, t, 0 });
        for (int t : pengTiles)
            if (t >= 1 && !gangTiles.contains(t))
                melds.add(new int[] { 1, t, 1 });
        for (int i = 0; i < chiTiles.length; i++)
            if (chiTiles[i] >= 1) {
                melds.add(new int[] { 0, chiTiles[i], 1 });
                i += 2;
            }
        return melds;
    }
}
