/*
 * Draws a four-seat mahjong table on an Android View and turns the local player's taps into moves
 * for the game engine held by MainUI.uiinstance. layoutTable derives every size and position from
 * the view bounds; loadAllBitmaps then decodes the tile faces, buttons and dice and scales them to
 * those sizes, raising loadProgress, and onDraw draws no table until loadProgress reaches 10.
 * stateTask steps gameState from waiting (2) through dice (3) and deal (4) to play (5). From then
 * on goonTask calls Goon again and again, plays sounds and re-posts itself through postGoon.
 * Touches go through handleTouchSelect into hoveredIndex and then into handleAction, which calls
 * PutDown. The static layout sizes, actionPending, selectedTiles and the can* button flags are
 * shared by drawing, touch handling and the scheduled tasks.
 */
package com.lemon.play.majiang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnerio.play.majiang.MainUI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Seats follow the engine's numbering. Seat 0 is the local player at the bottom, seat 1 is the
 * right column, seat 2 is the top row and seat 3 is the left column. drawHands, drawDiscards,
 * drawTingMarks and the direction arrow in drawActionButtons all use this mapping.
 */
public class PanelViewzhong extends View {
    Bitmap tingOffBitmap;          // 听牌按钮(灰)
    Bitmap tingOnBitmap;           // 听牌按钮(亮)
    Bitmap guoOnBitmap;            // 过按钮(亮)
    Bitmap guoOffBitmap;           // 过按钮(灰)
    Bitmap gangOnBitmap;           // 杠按钮(亮)
    Bitmap gangOffBitmap;          // 杠按钮(灰)
    Bitmap pengOnBitmap;           // 碰按钮(亮)
    Bitmap pengOffBitmap;          // 碰按钮(灰)
    Bitmap huOnBitmap;             // 胡按钮(亮)
    Bitmap huOffBitmap;            // 胡按钮(灰)
    Bitmap arrowBitmap;            // 打出的牌指示箭头

    Bitmap naiBitmap;              // "奶"字标记图 (用 nai.png 缩放)
    /**
     * The four table* fields are the inner table rectangle set by layoutTable. It is inset by
     * three margins at the sides and one margin at the top and bottom, where a margin is the view
     * width / 160. For a 1920×1080 view the margin is 12, which gives 36, 12, 1884 and 1068.
     */
    int tableLeft;                 // 牌桌左边界
    int tableTop;                  // 牌桌上边界
    int tableRight;                // 牌桌右边界
    int tableBottom;               // 牌桌下边界

    public static final int ACTION_DISCARD = 1;
    public static final int ACTION_TING = 2;
    /**
     * These are the gameState values after the waiting value 2, which has no constant. stateTask
     * moves 2 → STATE_DICE → STATE_DEAL → STATE_PLAY. onDraw picks what to draw from the state,
     * and onTouchEvent only selects or plays tiles in STATE_PLAY.
     */
    static final int STATE_DICE = 3;
    static final int STATE_DEAL = 4;
    static final int STATE_PLAY = 5;
    /**
     * Codes 100–105 are the button codes that handleTouchSelect stores in hoveredIndex and that
     * onTouchEvent passes to handleAction and SetMousePai. They sit above the hand range, where
     * 0–12 are slots and 14 is the new tile, so tests of hoveredIndex < 100 tell a tile from a
     * button.
     */
    static final int ACTION_CHI = 100;
    static final int ACTION_PENG = 101;
    static final int ACTION_GANG = 102;
    static final int ACTION_HU = 103;
    static final int ACTION_PASS = 104;
    static final int ACTION_TING_PICK = 105;
    /**
     * This is the delay in milliseconds for every postGoon, postGoonDelayed and postCheckTask call
     * in this class, so engine steps and automatic plays run at least 0.8 s apart.
     */
    static final int DELAY_LONG = 800;

    /**
     * Both dice hold 0–5, one less than the face shown. stateTask sets them, drawDice uses them as
     * column indexes into the dice sheet, and startNewRound passes dice1 + dice2 to SetSezi, so
     * that sum runs from 0 to 10.
     */
    int dice2;                     // 骰子2点数
    int dice1;                     // 骰子1点数

    static boolean roundStarted;   // 一轮是否已开始
    /**
     * layoutTable overwrites all of these sizes from the view bounds. Because they are static,
     * every instance of the view shares them, and so do static readers such as the tile-size
     * checks.
     */
    static int tileWidth = 129;
    static int tileHeight = 200;
    static int handTileStep = 129;
    static int gangOffset = 200;
    int selectedLift = 30;
    /**
     * This is the number of discards in the first column for the side seats before they spill into
     * a second column. drawDiscards lowers it to 12 when MainUI's tablet check returns true, and
     * nothing in this class raises it back.
     */
    static int maxVisibleDiscards = 15;
    /**
     * drawDiscards recomputes this on every frame as the button row width divided by the width of
     * one small discard image. It sets how many discards the top and bottom seats show per row.
     */
    static int maxRowDiscards = 10;

    static int sideTileWidth = 120;
    static int sideTileHeight = 80;
    static int backTileWidth = 120;
    static int backTileHeight = 80;
    static int sideTileWidthScaled = 120;
    static int sideTileHeightScaled = 80;
    int sideTileGap;               // = tileHeight/7
    static int sideTileStep = 129;
    static int sideTileHeightStep = 200;

    // 布局缩放比例 (相对 124 基准)
    static float layoutScale;

    static final int TILE_WIDTH_BASE  = 129;
    static final int TILE_HEIGHT_BASE = 200;
    static final int TILE_SMALL_WIDTH_BASE  = 120;
    static final int TILE_SMALL_HEIGHT_BASE = 80;

    /**
     * postGoon and postGoonDelayed return early while this is true. goonTask clears it before
     * calling Goon, so each Goon run can schedule at most one next step. Because it is static, a
     * pending step on any instance blocks scheduling on all of them.
     */
    static boolean actionPending;  // 有 Goon 任务正在等待执行

    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/download_test/";

    int selfHandX;         // 底部手牌X起始坐标
    int selfHandY;         // 底部手牌Y坐标
    int buttonBarX;        // 操作按钮行X起始
    int buttonBarY;        // 操作按钮行Y
    int buttonGap;         // 操作按钮间距
    int handX2;
    int topWallY;          // 上方牌墙Y
    int centerY;
    int sideX;             // 左侧牌墙X
    int rightX;            // 右侧牌墙X
    int wallStartY;        // 左右牌墙起始Y
    int sideStartY;        // 左右弃牌区起始Y
    int centerX;
    int topHandX;          // 顶部手牌X
    int topHandY;          // 顶部手牌Y
    int rightHandX;        // 右家手牌X
    int rightHandY;        // 右家手牌Y
    int leftHandX;         // 左家手牌X
    int leftHandY;         // 左家手牌Y
    int wallStartX;        // 下方牌墙X
    int bottomWallY;       // 下方牌墙Y
    int buttonSize;        // 操作按钮大小
    int arrowSize;         // 指示箭头大小

    int layoutLeft;
    int layoutTop;
    int layoutRight;
    int layoutBottom;
    int splashWidth;
    int splashHeight;

    public int viewWidth;
    public int viewHeight;

    /**
     * This holds the last result code from PutDown, as stored by handleAction.
     */
    int putDownResult;

    public int dice1X;
    public int dice1Y;
    public int dice2X;
    public int dice2Y;

    // 触摸相关
    public int hoveredIndex;       // 触摸选中的牌索引(-1无, 14新牌, 101碰, 102杠, 103胡, 104过, 105听)
    /**
     * This list holds at most one entry: the hand slot (0–12, or 14 for the new tile) currently
     * lifted by selectedLift. handleTouchSelect keeps it in step with hoveredIndex, drawSelfHand
     * reads element 0, and it is cleared when a tile is played on release or auto-played.
     */
    List<Integer> selectedTiles;
    /**
     * This is the wall mirror that GetPaiQiangData fills on every drawWall call. It has 136
     * entries, and -1 marks an empty position, which drawWall leaves undrawn.
     */
    int[] paiQiangData;

    // 按钮状态标志
    boolean canGang = false;          // 可杠
    /**
     * drawActionButtons resets all of these flags and recomputes them on each play frame.
     * handleTouchSelect then reads them, so a button only reacts if it was lit in the last frame
     * drawn. canEat has no button of its own and only feeds canAnyAction.
     */
    boolean canHu = false;            // 可胡
    boolean canEat = false;           // 可吃
    boolean canPeng = false;          // 可碰
    boolean canAnyAction = false;     // 有任一操作可选

    // 动画状态
    public int gameState;          // 2=等待开局/3=摇色子/4=发牌/5=对局中

    /**
     * This is true while the player picks which tile to discard after pressing ting. enterTingMode
     * sets it. A touch that hits nothing clears it, and so do PutDown results 9 and 10.
     * isTileFlagged only marks tiles while it is set.
     */
    boolean inTingSelect = false;

    // Bitmap缓存
    Bitmap backgroundBitmap;       // 背景图
    Bitmap splashBitmap;
    public Bitmap diceBitmap;
    public Bitmap hongzhongBitmap;
    public float hongzhongX;
    public float hongzhongY;
    public Bitmap portraitBitmap;
    public Bitmap iconBitmap;
    Bitmap upBitmap;
    Bitmap downBitmap;
    Bitmap leftBitmap;
    Bitmap rightBitmap;
    Bitmap helpBitmap;
    Bitmap helpBitmapSmall;
    Bitmap spareBitmap;

    int[] canTingTiles;            // 听牌时可打出的牌
    /**
     * This is the number of valid leading entries in canTingTiles, as returned by ReadCanTingChu.
     * A miss-touch that cancels the ting choice resets it to 0.
     */
    int tingHintCount;
    boolean canTing = false;             // 可听牌
    boolean gangSelectMode = false;      // false=选吃 true=选杠
    public Paint scorePaint;

    /**
     * loadAllBitmaps resets this to 0 and raises it step by step to 18. onDraw draws only the
     * background and banner until it reaches 10, which happens while the top-seat faces are being
     * loaded.
     */
    public int loadProgress = 0;          // 已加载项数
    public int loadTotal = 10;            // 总加载项数

    Handler drawHandler = new Handler();
    /**
     * When run, this plays the newly drawn tile by sending slot 14 through handleAction.
     */
    Runnable discardTask = new Runnable() {
        @Override
        public void run() {
            handleAction(14);
        }
    };

    Handler goonHandler = new Handler();
    public boolean goonRunning = false;
    Runnable goonTask = new Runnable() {
        @Override
        public void run() {
            // This is cleared before Goon runs, so that any postGoon call in the switch below can
            // schedule the next step. Otherwise the guard in postGoon would drop it.
            actionPending = false;
            // While this is true, onTouchEvent swallows every touch, so the player can't act in
            // the middle of an engine step.
            goonRunning = true;

            // Goon advances the engine one step and returns a code. Codes 3 to 10 re-post this
            // task after DELAY_LONG and keep the other seats moving. Codes -1, 1, 2, 20 and
            // unknown codes stop the chain here until a touch or checkAutoPass leads to
            // handleAction.
            int result = MainUI.uiinstance.Goon();
            System.out.println("Goon=" + result);

            switch (result) {
                case -1:
                    MainUI.uiinstance.GetbOver();
                    break;

                case 20:
                    // Once the local player has declared ting, the turn is played automatically
                    // through checkAutoPass and the selection is dropped. Otherwise only the ting
                    // button state is refreshed, and the player acts by touch.
                    if (!MainUI.uiinstance.GetHasInTinged(0)) {
                        canTing = MainUI.uiinstance.GetIsCanTing();
                    } else {
                        checkAutoPass();
                        selectedTiles.clear();
                    }
                    break;

                case 1: // 摸牌
                    // After ting, a draw is handled without input. checkAutoPass either passes at
                    // once or plans checkAfterDraw after DELAY_LONG.
                    if (MainUI.uiinstance.GetHasInTinged(0)) {
                        checkAutoPass();
                        selectedTiles.clear();
                    }
                    break;

                case 2: // 本轮结束
                    MainUI.uiinstance.ShowResultDialogzhong();
                    break;

                case 3: // 胡牌
                {
                    int active = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(active, 38);
                    updateFanNumbers();
                    // When IsOverWhenHu is true, the result dialog opens, but the next Goon step
                    // is still posted.
                    if (MainUI.uiinstance.IsOverWhenHu()) {
                        MainUI.uiinstance.ShowResultDialogzhong();
                    }
                    postGoon(DELAY_LONG);
                    break;
                }

                case 4:
                case 7: // 杠
                {
                    int active = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(active, 37);
                    MainUI.uiinstance.ClearGangScore(active);
                    postGoon(DELAY_LONG);
                    break;
                }

                case 5: // 出牌
                {
                    int chupai = MainUI.uiinstance.GetChuPaiUser();
                    int lp = MainUI.uiinstance.GetJustOutPai();
                    // Tile sounds use ids 1–34, the tile index plus one. A value outside 0–33,
                    // including -1 when nothing has been played, plays no sound.
                    if (lp > -1 && lp < 34) {
                        MainUI.uiinstance.Lemon.playCardSound(chupai, lp + 1);
                    }
                    postGoon(DELAY_LONG);
                    break;
                }

                case 6: // 胡牌
                {
                    int active = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(active, 38);
                    updateFanNumbers();
                    if (MainUI.uiinstance.IsOverWhenHu()) {
                        MainUI.uiinstance.ShowResultDialogzhong();
                    }
                    postGoon(DELAY_LONG);
                    break;
                }

                case 8:
                {
                    int active = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(active, 36);
                    postGoon(DELAY_LONG);
                    break;
                }

                case 9:
                {
                    int active = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(active, 35);
                    postGoon(DELAY_LONG);
                    break;
                }

                case 10:
                    postGoon(DELAY_LONG);
                    break;

                default:
                    break;
            }

            // The view is redrawn after every code, including the ones that end the chain, so the
            // last engine change is shown.
            invalidate();
            goonRunning = false;
        }
    };

    Handler emptyHandler = new Handler();

    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    Handler stateHandler = new Handler();
    Runnable stateTask = new Runnable() {
        @Override
        public void run() {
            // Each run moves gameState one step and, where needed, posts itself again. 2 → 3 rolls
            // the dice and comes back after 1000 ms, 3 → 4 comes back after 500 ms, and 4 → 5
            // deals through startNewRound. For 5 and any other state it returns without a redraw.
            switch (gameState) {
                case 2: // 开始摇色子
                    gameState = STATE_DICE;
                    postStateTask(1000);
                    // Math.random() * 6 cast to int gives 0–5. For example, 0.84 × 6 = 5.04
                    // becomes 5, so the die value is one below the face.
                    dice1 = (int) (Math.random() * 6.0);
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    dice2 = (int) (Math.random() * 6.0);

                    MainUI.uiinstance.HideSezi();
                    break;
                // This branch returns after its own redraw, which skips the shared invalidate at
                // the end. The deal then happens on the next run, 500 ms later.
                case STATE_DICE: // 摇色子结束
                    gameState = STATE_DEAL;
                    MainUI.uiinstance.panelview_zhong.invalidate();
                    postStateTask(500);
                    return;
                case STATE_DEAL: // 开始游戏（发牌）
                    startNewRound();
                    gameState = STATE_PLAY;
                    break;
                default:
                    return;
            }
            MainUI.uiinstance.panelview_zhong.invalidate();
        }
    };

    /**
     * This decides whether an automatic turn after ting needs a closer look. If the player can hu,
     * or the new tile is a real tile (≥ 0), or the player can gang and CheckGangNoChange holds, it
     * runs checkAfterDraw after DELAY_LONG. Otherwise it passes at once. For example, with no hu,
     * no gang and new tile -1, the result is an immediate ACTION_PASS.
     */
    void checkAutoPass() {
        if (MainUI.uiinstance.GetbCanHu() || (MainUI.uiinstance.GetbCanGang()
                ? MainUI.uiinstance.CheckGangNoChange() || isPlayableTile(MainUI.uiinstance.GetwjNewPai(0))
                : isPlayableTile(MainUI.uiinstance.GetwjNewPai(0)))) {
            postCheckTask(DELAY_LONG);
        } else {
            handleAction(ACTION_PASS);
        }
    }

    /**
     * Real tile indexes are 0 or more, and -1 marks an empty hand or draw slot.
     */
    public static boolean isValidTile(int tile) {
        return tile >= 0;
    }

    /**
     * This accepts 0 ≤ tile < bitmaps.length before a face array is indexed. For the 35-entry
     * arrays here that is 0–34, so index 34, the back image, also passes.
     */
    public static boolean isValidTileIndex(int tile, Bitmap[] bitmaps) {
        if (tile >= bitmaps.length) return false;
        return tile >= 0;
    }

    // 根据视图区域计算牌桌布局
    public void layoutTable(int left, int top, int shortEdge, int longEdge) {
        // shortEdge and longEdge are used as the right and bottom edges of the drawing area, and
        // they become viewWidth and viewHeight. Every size below comes from one column width.
        // loadAllBitmaps, loadBackground and loadBadgeBitmaps scale images to these values, so
        // they must run after this method.
        layoutRight = shortEdge;
        layoutLeft = left;
        layoutBottom = longEdge;
        layoutTop = top;

        viewWidth = shortEdge;
        viewHeight = longEdge;

        tileWidth = 124;
        tileHeight = 200;
        sideTileWidth = 120;
        sideTileHeight = 81;
        backTileWidth = 120;
        backTileHeight = 81;

        int width = shortEdge - left;
        // The inset unit is one 160th of the width. For a 1920-px width it is 12, so the table
        // spans 36 to 1884 across and 12 to 1068 down for a height of 1080.
        int margin = width / 160;
        int innerLeft = left + margin * 3;
        tableLeft = innerLeft;
        int innerTop = top + margin;
        tableTop = innerTop;
        int innerRight = shortEdge - margin * 3;
        tableRight = innerRight;
        int innerBottom = longEdge - margin;
        tableBottom = innerBottom;

        // 宽屏每行按 19 张计算，其余按 15 张
        int narrowWidth = (innerRight - innerLeft) / 15;
        // shortEdge / longEdge is an integer division, so only layouts at least twice as wide as
        // tall fit 19 columns; the rest fit 15. For a 1920×1080 view, 1920/1080 = 1, the span is
        // 1848, and 1848/15 = 123, so layoutScale = 123/124 ≈ 0.992. tileWidth then comes out at
        // about 123 and tileHeight at (int)198.4 = 198.
        layoutScale = (float) (shortEdge / longEdge >= 2 ? (innerRight - innerLeft) / 19 : narrowWidth) / 124;
        tileWidth = (int) (124 * layoutScale);
        tileHeight = (int) (200 * layoutScale);
        // With layoutScale ≈ 0.992, sideTileWidth = (int)71.4 = 71 and sideTileHeight = (int)52.2
        // = 52. The back sizes are 1.3 times those: 92 and 67.
        sideTileWidth = (int) (120 * layoutScale * 0.6);
        sideTileHeight = (int) (81 * layoutScale * 0.65);
        backTileWidth = (int) (sideTileWidth * 1.3);
        backTileHeight = (int) (sideTileHeight * 1.3);
        // With tileWidth 123 and tileHeight 198, sideTileStep = 59 and sideTileHeightStep = 95.
        // These two are also the size of the top-seat faces and of the small discard images.
        sideTileStep = (int) (tileWidth * 0.48);
        sideTileHeightStep = (int) (tileHeight * 0.48);
        sideTileWidthScaled = sideTileWidth;
        sideTileHeightScaled = sideTileHeight;
        // The wall stacks are handTileStep × gangOffset. With the sizes above that is 49 × 79, the
        // gap is 198/7 = 28, and the selected tile lifts by 33.
        handTileStep = (int) (tileWidth * 0.4);
        gangOffset = (int) (tileHeight * 0.4);
        int gap = tileHeight / 7;
        sideTileGap = gap;
        selectedLift = tileHeight / 6;
        // Centers 13 stack steps; drawWall places 14 stacks, from wallStartX to wallStartX +
        // 13·handTileStep.
        wallStartX = (innerRight - innerLeft - handTileStep * 13) / 2 + innerLeft;
        // innerRight − innerLeft + innerLeft is just innerRight. The right wall starts two stack
        // heights plus one gap in from the right edge: 1884 − 158 − 28 = 1698 in the 1920×1080
        // example.
        int wallRight = innerRight - innerLeft + innerLeft - gangOffset * 2 - gap;
        rightX = wallRight;
        sideX = innerLeft + gangOffset + gap;
        // bottomWallY below uses this buttonSize.
        buttonSize = (wallRight - (sideX + handTileStep)) / 10;
        // The bottom wall sits above the hand, one tile, one stack, one gap and one button size up
        // from the table bottom: 1068 − 198 − 79 − 28 − 150 = 613 in the example. buttonSize there
        // is (1698 − (143 + 49)) / 10 = 150.
        bottomWallY = innerBottom - tileHeight - gangOffset - gap - buttonSize;
        handX2 = wallStartX;
        // The top wall starts one top-tile height plus a gap below the table top: 95 + 12 + 28 =
        // 135 in the example.
        topWallY = sideTileHeightStep + innerTop + gap;
        // Provisional only: drawWall recomputes wallStartY and sideStartY on every frame from the
        // side-wall step.
        sideStartY = wallStartY = (innerBottom - innerTop - gangOffset * 17) / 2 + innerTop;
        centerX = (innerRight - innerLeft - 74) / 2 + innerLeft;
        centerY = (innerBottom - innerTop - 33) / 2 + innerTop;
        // This centers 14½ tile widths, which is 13 hand slots plus the new tile with its gap. In
        // the example (1848 − 1722 − 61) / 2 + 36 = 68, so slot i starts at x = 68 + 123·i.
        selfHandX = (innerRight - innerLeft - tileWidth * 14 - tileWidth / 2) / 2 + innerLeft;
        selfHandY = innerBottom - tileHeight;
        // This centers the top seat's 13 face-down tiles, at sideTileStep apart, plus half a tile
        // for the new tile drawn beyond slot 12.
        topHandX = (innerRight - innerLeft - sideTileStep * 12 - tileWidth / 2) / 2 + innerLeft;
        topHandY = innerTop;
        leftHandX = innerLeft;
        // The side hands start below the top wall area. The right column's x is one stack height
        // in from the right edge.
        leftHandY = gap + gangOffset;
        rightHandX = innerRight - innerLeft + innerLeft - gangOffset;
        rightHandY = tileWidth;
        buttonGap = 5;
        // Recomputed now that sideX is set. buttonBarX, buttonBarY and every button image use this
        // value.
        buttonSize = (wallRight - (sideX + handTileStep)) / 10;
        // This centers six button slots of buttonSize + 5. The seventh slot, the direction arrow,
        // extends past that centered span to the right. In the example (1848 − 930) / 2 + 36 =
        // 495.
        buttonBarX = (innerRight - innerLeft - (buttonSize + 5) * 6) / 2 + innerLeft;
        // The button row ends 15 px above the hand, so its touch box never overlaps a hand slot.
        // In the example it starts at 870 − 15 − 150 = 705.
        buttonBarY = selfHandY - 5 * 3 - buttonSize;
        arrowSize = tileWidth / 2;

        // A die is 8% of the table width, capped at 120 px; in the example 147 is capped to 120.
        // diceUnit scales that by the screen density, for example 360 at density 3, and it is the
        // cell size of the dice sheet that loadAllBitmaps prepares.
        diceSize = (innerRight - innerLeft) * 8 / 100;
        if (diceSize > 120) {
            diceSize = 120;
        }
        diceUnit = (int) (MainUI.uiinstance.density * diceSize);

        // This fits a 16:9 splash to 95% of the width and shrinks it by height if it is too tall.
        // 1920 wide gives 1824 × 1026, which fits within 1080.
        splashWidth = (int) (width * 0.95);
        splashHeight = splashWidth * 1080 / 1920;
        int height = longEdge - top;
        if (splashHeight > height) {
            splashHeight = height;
            splashWidth = height * 1920 / 1080;
        }
    }

    public void postEmptyTask(int delay) {
        emptyHandler.postDelayed(emptyTask, delay);
    }

    public void postStateTask(int delay) {
        stateHandler.postDelayed(stateTask, delay);
    }

    /**
     * This schedules goonTask unless one is already pending. actionPending is set here and cleared
     * only when goonTask starts, so several calls within one delay collapse into a single run.
     */
    public void postGoon(int delay) {
        if (actionPending) return;
        actionPending = true;
        goonHandler.postDelayed(goonTask, delay);
    }

    /**
     * This behaves the same as postGoon: it uses the same flag and the same task, and a call made
     * while a step is pending does nothing.
     */
    public void postGoonDelayed(int delay) {
        if (actionPending) return;
        actionPending = true;
        goonHandler.postDelayed(goonTask, delay);
    }

    /**
     * Null bitmaps are skipped, so frames drawn before loading finishes, or with an image that
     * failed to decode, draw nothing there instead of throwing.
     */
    public void drawBitmapIfSet(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
        if (bitmap != null){
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    public void drawBitmapOverlay(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
        if (bitmap != null){
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    /**
     * The index is shifted to 1-based first: 1–9 are 万, 10–18 are 条, 19–27 are 筒, and 28–34 are
     * the winds and dragons. For example, index 10 becomes 11, which gives "2条". Anything outside
     * 0–33 gives an empty string.
     */
    String tileName(int lp) {
        lp++;
        if (lp > -1 && lp <= 34) {
            if (lp >= 1 && lp <= 9) {
                return (lp) + "万";
            } else if (lp >= 10 && lp <= 18) {
                return (lp - 9) + "条";
            } else if (lp >= 19 && lp <= 27) {
                return (lp - 18) + "筒";
            } else {
                switch (lp) {
                    case 28:
                        return "东风";
                    case 29:
                        return "南风";
                    case 30:
                        return "西风";
                    case 31:
                        return "北风";
                    case 32:
                        return "中";
                    case 33:
                        return "发";
                    case 34:
                        return "白";
                    default:
                        return "";
                }
            }
        }
        return "";
    }

    /**
     * This adds 0.5 before truncating, which rounds to the nearest pixel. For example, 7 dp at
     * density 1.5 is 10.5, and 10.5 + 0.5 = 11.
     */
    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f); // 四舍五入
    }

    /**
     * textSizePx is computed once, on the first drawTitle call, and stays fixed afterwards.
     */
    private float textSizePx; // 计算后的px值
    /**
     * This is the touch box of the title text in view pixels. drawTitle sets it, and onTouchEvent
     * opens the rules dialog when it is hit. It stays null until drawTitle first runs.
     */
    private Rect scoreTextBounds; // 存储文字的边界
    private String scoreText;
    private float textX, textBaseline;
    private static float TEXT_SIZE_DP = 20; // 使用dp单位的文字大小
    private static float TEXT_OFFSET_DP = 16;
    private Paint titlePaint;

    /**
     * diceSize is the side in pixels of each drawn die. diceUnit is the side of one cell in the
     * scaled dice sheet.
     */
    public static int diceSize;
    public static int diceUnit;

    /**
     * This is true only in ting-select mode, for a value found among the first tingHintCount
     * entries of canTingTiles. drawSelfHand passes hand slot positions (0–12, and 14 for the new
     * tile), so the entries are compared as positions.
     */
    boolean isTileFlagged(int lpLatSel) {
        if(!inTingSelect)
            return false;

        for(int i=0;i< tingHintCount;i++){
            if (canTingTiles[i] == lpLatSel)
                return true;
        }
        return false;
    }

    /**
     * This passes one move to the engine. SetMousePai records the code (a slot 0–12, 14, a button
     * code 101–105, or -1), and PutDown(0, 0) applies it. Results 1 and 6 fall through to
     * postGoonDelayed. Results 4, 7, 8 and 10 call postGoon. Results 2, 3, 5, 9, 11 and unknown
     * codes schedule nothing, so the player must act again.
     */
    void handleAction(int code) {
        MainUI.uiinstance.SetMousePai(code);
        switch (putDownResult = MainUI.uiinstance.PutDown(0, 0)) {
            case 1: { // 出牌
                canTing = false;
                invalidate();
                int justOut = MainUI.uiinstance.GetJustOutPai();
                if (justOut > -1 && justOut < 34) {
                    MainUI.uiinstance.Lemon.playCardSound(0, justOut + 1);
                }
                break;
            }
            // This plays sound 37, the id goonTask plays for its gang codes 4 and 7. The ting
            // button is re-read because the hand has changed, and the player keeps the turn.
            case 2:
                MainUI.uiinstance.Lemon.playCardSound(0, 37);
                canTing = MainUI.uiinstance.GetIsCanTing();
                invalidate();
                return;
            case 3:
                MainUI.uiinstance.Lemon.playCardSound(0, 35);
                canTing = MainUI.uiinstance.GetIsCanTing();
                invalidate();
                return;
            // A win plays sound 38, fills fan numbers in the mode that uses them, and may open the
            // result dialog. The Goon chain continues either way.
            case 4: // 胡牌
                MainUI.uiinstance.Lemon.playCardSound(0, 38);
                updateFanNumbers();
                if (MainUI.uiinstance.IsOverWhenHu()) {
                    MainUI.uiinstance.ShowResultDialogzhong();
                }
                postGoon(DELAY_LONG);
                invalidate();
                return;
            case 5:
                canTing = MainUI.uiinstance.GetIsCanTing();
                MainUI.uiinstance.Lemon.playCardSound(0, 36);
                invalidate();
                return;
            // The discard sound only plays before ting, so automatic plays after ting are silent.
            // The chain then continues through postGoonDelayed.
            case 6:
                if (!MainUI.uiinstance.GetHasInTinged(0)) {
                    MainUI.uiinstance.Lemon.playDiscardSound(0);
                }
                invalidate();
                break;
            case 7: // 选吃
                postGoon(DELAY_LONG);
                gangSelectMode = false;
                invalidate();
                return;
            case 8: // 选杠
                postGoon(DELAY_LONG);
                gangSelectMode = true;
                invalidate();
                return;
            // The chosen ting discard was rejected. Selection mode ends and MainUI's error alert
            // is shown, while canTing stays set so the button is still offered.
            case 9: // 听牌出牌不合法
                inTingSelect = false;
                MainUI.uiinstance.errorAlert();
                invalidate();
                return;
            // This is a discard made after choosing ting: selection and the ting button are
            // cleared, the discarded tile's sound is played, and the next engine step is
            // scheduled.
            case 10: { // 听牌后出牌
                inTingSelect = false;
                canTing = false;
                invalidate();
                int justOut = MainUI.uiinstance.GetJustOutPai();
                if (justOut > -1 && justOut < 34) {
                    MainUI.uiinstance.Lemon.playCardSound(0, justOut + 1);
                }
                postGoon(DELAY_LONG);
                return;
            }
            // No step is scheduled here; only the result dialog is opened.
            case 11:
                invalidate();
                MainUI.uiinstance.ShowResultDialogzhong();
                return;
            default:
                return;
        }

        postGoonDelayed(DELAY_LONG);
    }

    /**
     * This enters ting-select mode. ReadCanTingChu fills canTingTiles with the slots whose discard
     * keeps ting, and drawSelfHand marks those slots with arrows. Setting tingpai makes
     * onTouchEvent ignore board touches once the engine reports seat 0 as tinged.
     */
    void enterTingMode() {
        inTingSelect = true;
        tingHintCount = MainUI.uiinstance.ReadCanTingChu(canTingTiles);
        MainUI.uiinstance.ToInTingSelect();
        MainUI.uiinstance.tingpai = true;
        invalidate();
    }

    // [0-3][0-15] 玩家×16个番数
    public int[][] fanNumbers = new int[4][16];

    /**
     * This only acts when m_PlayType is PLAY_CHUAN. The first seat whose row starts with -1 has
     * its 16 values filled by GetFanNumbers16. If no row starts with -1, nothing changes.
     */
    public void updateFanNumbers() {
        if(MainUI.uiinstance.m_PlayType != MainUI.uiinstance.PLAY_CHUAN)
            return;

        int user = -1;
        for(int i=0;i< 4;i++){
            if (fanNumbers[i] != null && fanNumbers[i].length > 0 && fanNumbers[i][0] == -1){
                user = i;
                break;
            }
        }
        if (user > -1 && user < 4) {
            MainUI.uiinstance.GetFanNumbers16(fanNumbers[user]);
        }
    }

    /**
     * One dialog instance is shared by the help button and by a tap on the title. Each opening
     * sets its content and close listener again.
     */
    Dialog helpDialog;
    /**
     * This collects tile index + 1 for the tiles recorded during one play frame: exposed tiles
     * before GetPaiStart in each hand, and the first row or column of each discard area. onDraw
     * clears it before drawing.
     */
    List<Integer> reportedTiles;
    /**
     * drawRightHand writes these offsets and drawLeftHand reads them, so the left column's backs
     * line up with the right column's.
     */
    int handOffsetX;
    int handOffsetY;
    public String[] tileNames;
    public Paint winPaint;
    public List<RectF> zimoRects;
    public List<RectF> zhuaRects;
    /**
     * This is the number of wall entries per side: 14 stacks of two.
     */
    int tileCountInRow;
    /**
     * Each face array has 35 entries: indexes 0–33 are tile faces and 34 is the back.
     * handFaceBitmaps and selfFaceBitmaps are tileWidth × tileHeight. leftFaceBitmaps and
     * sideFaceBitmaps are backTileWidth × backTileHeight. topFaceBitmaps and smallFaceBitmaps are
     * sideTileStep × sideTileHeightStep.
     */
    Bitmap[] handFaceBitmaps;
    Bitmap[] selfFaceBitmaps;
    Bitmap[] leftFaceBitmaps;
    Bitmap[] sideFaceBitmaps;
    Bitmap[] topFaceBitmaps;
    Bitmap[] smallFaceBitmaps;

    public PanelViewzhong(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MainUI.uiinstance must already be set when this view is inflated, because the dialog is
        // built on it.
        helpDialog = new Dialog(MainUI.uiinstance, net.telvinia.ad.R.style.POLICY_about);
        reportedTiles = new ArrayList<Integer>();
        this.handOffsetX = 0;
        this.handOffsetY = 0;
        this.tileNames = new String[]{"一万", "二万", "三万", "四万", "五万", "六万", "七万", "八万", "九万",
                "一条", "二条", "三条", "四条", "五条", "六条", "七条", "八条", "九条",
                "一饼", "二饼", "三饼", "四饼", "五饼", "六饼", "七饼", "八饼", "九饼",
                "东风", "南风", "西风", "北风", "中", "发", "白"};
        this.winPaint = new Paint();
        this.zimoRects = new ArrayList<RectF>();
        this.zhuaRects = new ArrayList<RectF>();
        this.tileCountInRow = 28;
        this.selectedTiles = new ArrayList<Integer>();
        // The wall starts empty (-1) and is filled from the engine on each drawWall call.
        this.paiQiangData = new int[136];
        for (int i = 0; i < 136; ++i) {
            this.paiQiangData[i] = -1;
        }
        this.handFaceBitmaps = new Bitmap[35];
        this.selfFaceBitmaps = new Bitmap[35];
        this.leftFaceBitmaps = new Bitmap[35];
        this.sideFaceBitmaps = new Bitmap[35];
        this.topFaceBitmaps = new Bitmap[35];
        this.smallFaceBitmaps = new Bitmap[35]; // 弃牌区小图
        // This array has room for 64 ting discard choices, but only the first tingHintCount
        // entries are valid.
        this.canTingTiles = new int[64];
        this.hoveredIndex = -1;
        this.gangSelectMode = false;
        this.scorePaint = new Paint();
        this.scorePaint.setColor(Color.WHITE);
        this.scorePaint.setAntiAlias(true);
        this.scorePaint.setTextSize(30.0f);
    }

    /**
     * This draws the background and hongzhongBitmap on every frame and returns right after them
     * until loading reaches 10. After that, gameState picks the table parts to draw. The ting hint
     * tiles and the ting and hu badges come last, so they sit on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBitmapIfSet(canvas,backgroundBitmap, 0, 0, null);
        int playType = MainUI.uiinstance.Lemon.bgIndex;
        drawBitmapIfSet(canvas,hongzhongBitmap, hongzhongX, hongzhongY, null);

        // 图片未加载完时不绘制牌桌
        if (loadProgress < 10) {
            return;
        }
        // STATE_DEAL (4) and any other unlisted state draw no table, only the background, banner,
        // hint tiles and badges.
        switch (gameState) {
            case 2: // 等待开局
                drawWall(canvas);
                break;
            case STATE_DICE: // 摇色子
                drawWall(canvas);
                drawDice(canvas);
                break;
            // Order matters here. drawActionButtons sets the can* flags that the next touch reads.
            // drawWall recomputes wallStartY and sideStartY, which drawDiscards reads later in
            // this same frame.
            case STATE_PLAY: // 对局中
                // The list is cleared so it reflects only the tiles recorded in this frame.
                reportedTiles.clear();
                drawActionButtons(canvas);
                if (MainUI.uiinstance.Lemon.bgIndex != -1) {
                    // The score text is a quarter of a tile high, for example 198/4 = 49 px. It is
                    // drawn just above the hand at sideX, and only after a background has been
                    // chosen (bgIndex other than -1).
                    scorePaint.setTextSize(tileHeight / 4);
                    canvas.drawText("积分:" + MainUI.uiinstance.m_Score[0], sideX, selfHandY - 2, scorePaint);
                }
                drawWall(canvas);
                drawHands(canvas);
                drawSelfHand(canvas, hoveredIndex);
                int discardSum = MainUI.uiinstance.GetOutNum(0) + MainUI.uiinstance.GetOutNum(2);

                drawDiscards(canvas);
                break;
            default:
                break;
        }

        // The zimo and zhua hint rows are drawn in every state once seat 0 is tinged. Drawing them
        // also rebuilds zimoRects and zhuaRects, which onTouchEvent tests on the next press.
        if (MainUI.uiinstance.GetHasInTinged(0)) {
            drawZimoTiles(canvas);
            drawZhuaTiles(canvas);
        }
        drawTingMarks(canvas);

        super.onDraw(canvas);
    }

    /**
     * Touches are handled in order: ting hint tiles, then the title text, then the new-game prompt
     * after the end, then the start area, then the lockouts, and finally tile and button
     * selection. A down or move only updates hoveredIndex and the lifted tile; the move itself is
     * sent to handleAction on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After ting, a tap on a hint tile only shows the toast and
        // ends the touch here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (MainUI.uiinstance.GetHasInTinged(0)) {
                for (RectF rect : zimoRects) {
                    if (rect.contains(x, y)) {
                        showTingToast();
                        return true;
                    }
                }
                for (RectF rect : zhuaRects) {
                    if (rect.contains(x, y)) {
                        showTingToast();
                        return true;
                    }
                }
            }
        }
        // This hit-tests the title text box. Before drawTitle has run, scoreTextBounds is null and
        // the catch block swallows the exception, so the touch carries on to the checks below.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            System.out.println("触摸坐标：(" + x + "," + y + ")");
            try {
                if (scoreTextBounds.contains((int) x, (int) y)) {
                    System.out.println("点击命中文字！");
                    showRulesDialog();
                    return true;
                }
                System.out.println("未命中文字区域");
            } catch (Exception e) {
            }
        }
        // After the game is over and MainUI's wancheng flag is set, any touch offers a new game
        // instead of acting on the board.
        if (MainUI.uiinstance.Lemon.bgIndex != -1 && MainUI.uiinstance.wancheng && MainUI.uiinstance.GetbOver()) {
            if (!MainUI.uiinstance.isFinishing()) {
                MainUI.uiinstance.newbeginAlert();
            }
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        // The touch is converted to fractions of the view size. On the start screen (bgIndex -1),
        // the start area is 30–70% across and 70–92% down; on a 1920×1080 view that is x 576–1344
        // and y 756–993.
        float ratioX = x / viewWidth;
        float ratioY = y / viewHeight;
        if (MainUI.uiinstance.Lemon.bgIndex == -1) {
            if (ratioX > 0.3 && ratioX < 0.7) {
                if (ratioY > 0.7 && ratioY < 0.92) {
                    // 点击开始按钮
                    System.out.println("######onTouchEvent#######");
                    MainUI.isbeginclick = true;
                    MainUI.uiinstance.Lemon.loadSettings();
                    // loadBackground reads bgIndex before showErrorDialog(7) below, so it picks from
                    // the value left by loadSettings.
                    MainUI.uiinstance.panelview_zhong.loadBackground();
                    MainUI.uiinstance.Lemon.showErrorDialog(7);
                    MainUI.uiinstance.TestOneOne();
                    MainUI.uiinstance.Lemon.playCardSound(0, 77);
                    MainUI.uiinstance.DoBegin();
                    MainUI.uiinstance.tingpai = false;
                    MainUI.uiinstance.MenuButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // Touches are ignored while goonTask is running.
        if (goonRunning) {
            return true;
        }
        // Once seat 0 has declared ting and tingpai is set, the player plays no tiles by touch;
        // checkAutoPass plays them instead.
        if (MainUI.uiinstance.GetHasInTinged(0) && MainUI.uiinstance.tingpai) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Outside STATE_PLAY a press is consumed without selecting anything.
            if (gameState != STATE_PLAY) {
                return true;
            }
            handleTouchSelect((int) x, (int) y);
            int hovered = hoveredIndex;
            if (-1 != hovered) {
                // In chi or gang choice mode (GetbSelect), touching a hand tile picks that
                // combination, and gangSelectMode decides which engine call records it.
                if (hovered < 100 && MainUI.uiinstance.GetbSelect()) {
                    if (gangSelectMode) {
                        MainUI.uiinstance.CheckInAndSetGang(hoveredIndex);
                    } else {
                        MainUI.uiinstance.CheckInAndSetEat(hoveredIndex);
                    }
                    invalidate();
                    return super.onTouchEvent(event);
                }
                // Pressing the ting button only enters selection mode here; the discard itself
                // comes from a later tile touch.
                if (ACTION_TING_PICK == hoveredIndex) {
                    enterTingMode();
                    return super.onTouchEvent(event);
                }
            } else if (inTingSelect) {
                // A press on nothing while choosing a ting discard cancels the choice, restores
                // the ting button and tells the engine to leave selection.
                inTingSelect = false;
                tingHintCount = 0;
                canTing = true;
                MainUI.uiinstance.CancelTingSelect();
                invalidate();
            }
        } else {
            // The move is played on release, using the
            // hoveredIndex from the last down or move; sliding off before release sends -1.
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                // Any action other than down and move, including cancel, ends here, and only an up
                // in STATE_PLAY sends a move.
                if (event.getAction() == MotionEvent.ACTION_UP && gameState == STATE_PLAY) {
                    // The lifted tile is dropped before the move, so the hand redraws level
                    // whatever PutDown returns.
                    selectedTiles.clear();
                    handleAction(hoveredIndex);
                }
                return true;
            }
            if (gameState != STATE_PLAY) {
                return true;
            }
            handleTouchSelect((int) x, (int) y);
        }
        invalidate();
        return true;
    }

    /**
     * This draws the tiles the engine reports for GetTingPaiAsZhua one row below the zimo row, at
     * 60% opacity (alpha 153 of 255). It records each drawn rectangle so a press on it shows the
     * ting toast.
     */
    public void drawZhuaTiles(Canvas canvas) {
        this.zhuaRects.clear();
        this.winPaint.setAntiAlias(true);
        this.winPaint.setAlpha(153);
        int[] mopai = new int[36];
        int mpNums = MainUI.uiinstance.GetTingPaiAsZhua(mopai);
        // Both hint rows start at the ting button slot, 4 × (buttonSize + buttonGap) right of
        // buttonBarX: 495 + 620 = 1115 in the example. Each tile then follows its predecessor
        // without a gap.
        int paiX = buttonBarX + (buttonSize + buttonGap) * 4;
        for (int i = 0; i < mpNums; ++i) {
            int lnPai = mopai[i];
            Bitmap toBtm = smallFaceBitmaps[lnPai];
            if (toBtm != null) {
                float x1 = paiX;
                // The zhua row is offset by one small-tile height below buttonBarY, so it sits
                // under the zimo row, which starts at buttonBarY.
                float y1 = buttonBarY + toBtm.getHeight();
                float x2 = x1 + toBtm.getWidth();
                float y2 = y1 + toBtm.getHeight();
                drawBitmapOverlay(canvas,toBtm, x1, y1, winPaint);
                this.zhuaRects.add(new RectF(x1, y1, x2, y2));
                paiX += toBtm.getWidth();
            }
        }
    }

    /**
     * This draws the GetTingPaiAsZimo tiles on the button row and records their rectangles. It
     * uses the same translucent paint as drawZhuaTiles, and it rebuilds the list on every frame.
     */
    public void drawZimoTiles(Canvas canvas) {
        this.zimoRects.clear();
        this.winPaint.setAntiAlias(true);
        this.winPaint.setAlpha(153);
        int[] zuopai = new int[36];
        int lpNum0 = MainUI.uiinstance.GetTingPaiAsZimo(zuopai);
        int paiX = buttonBarX + (buttonSize + buttonGap) * 4;
        for (int i = 0; i < lpNum0; ++i) {
            int lnPai = zuopai[i];
            Bitmap face = smallFaceBitmaps[lnPai];
            if (face != null) {
                float x1 = paiX;
                float y1 = buttonBarY;
                float x2 = x1 + face.getWidth();
                float y2 = y1 + face.getHeight();
                drawBitmapOverlay(canvas,face, x1, y1, winPaint);
                this.zimoRects.add(new RectF(x1, y1, x2, y2));
                paiX += face.getWidth();
            }
        }
    }

    /**
     * Each seat shows at most one badge: hu takes precedence over ting. In PLAY_TWO mode only
     * engine seat 1's ting badge is drawn, at the top-seat position (index 2). Otherwise seats 1–3
     * use their own images and positions.
     */
    private void drawTingMarks(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (MainUI.uiinstance.GetHasInHued(0)) {
            drawPieceAt(canvas,huBadgeBitmaps[0], badgePoints[0]);
        } else if (MainUI.uiinstance.GetHasInTinged(0)) {
            drawPieceAt(canvas,tingBadgeBitmaps[0], badgePoints[0]);
        }

        if (MainUI.uiinstance.m_PlayType == MainUI.uiinstance.PLAY_TWO) {
            if (MainUI.uiinstance.GetHasInTinged(1)) {
                drawPieceAt(canvas,tingBadgeBitmaps[2], badgePoints[2]);
            }
        } else {
            for (int i = 1; i < 4; ++i) {
                if (MainUI.uiinstance.GetHasInHued(i)) {
                    drawPieceAt(canvas,huBadgeBitmaps[i], badgePoints[i]);
                } else if (MainUI.uiinstance.GetHasInTinged(i)) {
                    drawPieceAt(canvas,tingBadgeBitmaps[i], badgePoints[i]);
                }
            }
        }
    }

    /**
     * Null arguments are skipped, so badges are absent until loadBadgeBitmaps has filled the
     * arrays.
     */
    private void drawPieceAt(Canvas canvas, Bitmap bitmap, Point point) {
        if (canvas == null || bitmap == null || point == null) {
            return;
        }
        canvas.drawBitmap(bitmap, point.x, point.y, null);
    }

    /**
     * This decodes a ting and a hu badge for each of the four seats and scales them: seat 0 to
     * 2·buttonSize square, the others to buttonSize. It also places them. It needs buttonSize, the
     * table bounds and the hand positions from layoutTable.
     */
    private void loadBadgeBitmaps() {
        this.tingBadgeBitmaps[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.ting);
        this.tingBadgeBitmaps[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingr);
        this.tingBadgeBitmaps[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingu);
        this.tingBadgeBitmaps[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingl);
        this.huBadgeBitmaps[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hule);
        this.huBadgeBitmaps[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huler);
        this.huBadgeBitmaps[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huleu);
        this.huBadgeBitmaps[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hulel);
        this.tingBadgeBitmaps[0] = Bitmap.createScaledBitmap(this.tingBadgeBitmaps[0], this.buttonSize * 2, this.buttonSize * 2, true);
        for (int i = 1; i < 4; ++i) {
            this.tingBadgeBitmaps[i] = Bitmap.createScaledBitmap(this.tingBadgeBitmaps[i], this.buttonSize, this.buttonSize, true);
        }
        this.huBadgeBitmaps[0] = Bitmap.createScaledBitmap(this.huBadgeBitmaps[0], this.buttonSize * 2, this.buttonSize * 2, true);
        for (int i = 1; i < 4; ++i) {
            this.huBadgeBitmaps[i] = Bitmap.createScaledBitmap(this.huBadgeBitmaps[i], this.buttonSize, this.buttonSize, true);
        }
        // Seat 0's badge is centered across the table, 2.5 tile heights above the table bottom;
        // with the example sizes, 1068 − 495 = 573.
        int x = this.tableLeft + (this.tableRight - this.tableLeft - this.buttonSize * 2) / 2;
        int y = (int) (this.tableBottom - tileHeight * 2.5f);
        this.badgePoints[0] = new Point(x, y);
        // The badges for seats 1 and 3 are centered vertically on the table, next to their hand
        // columns. Seat 2's badge is centered across the table, sideTileGap from the top.
        this.badgePoints[1] = new Point(this.rightHandX + sideTileWidth - this.buttonSize, this.tableTop + (this.tableBottom - this.tableTop - this.buttonSize) / 2);
        this.badgePoints[2] = new Point(this.tableLeft + (this.tableRight - this.tableLeft - this.buttonSize) / 2, this.sideTileGap);
        this.badgePoints[3] = new Point(this.leftHandX + this.sideTileGap, this.tableTop + (this.tableBottom - this.tableTop - this.buttonSize) / 2);
    }

    /**
     * Both close listeners only dismiss the shared dialog.
     */
    private void onHelpCloseTouched(View view) {
        helpDialog.dismiss();
    }

    private void onRulesCloseTouched(View view) {
        helpDialog.dismiss();
    }

    // 听牌后点击提示牌时用 Toast 显示可自摸/可抓和的牌
    private void showTingToast() {
        System.out.println("停牌后，toast弹框");
        int[] zimoTiles = new int[36];
        // Each list becomes "label【names joined by 、】". For example, zimo tiles 0 and 31 give
        // 可自摸【一万、中】. An empty list gives an empty line, so only one of the two lines may have
        // text.
        int zimoCount = MainUI.uiinstance.GetTingPaiAsZimo(zimoTiles);
        StringBuilder zimoText = new StringBuilder("可自摸【");
        int j = 0;
        if (zimoCount > 0) {
            for (int i = 0; i < zimoCount; i++) {
                int tile = zimoTiles[i];
                if (tile >= 0 && tile < tileNames.length) {
                    zimoText.append(tileNames[tile]);
                }
                if (i < zimoCount - 1) {
                    zimoText.append("、");
                }
            }
            zimoText.append("】");
        } else {
            zimoText.setLength(0);
            zimoText.append("");
        }
        int[] zhuaTiles = new int[36];
        int zhuaCount = MainUI.uiinstance.GetTingPaiAsZhua(zhuaTiles);
        StringBuilder zhuaText = new StringBuilder("可抓和【");
        if (zhuaCount > 0) {
            for (; j < zhuaCount; j++) {
                int tile = zhuaTiles[j];
                if (tile >= 0 && tile < tileNames.length) {
                    zhuaText.append(tileNames[tile]);
                }
                if (j < zhuaCount - 1) {
                    zhuaText.append("、");
                }
            }
            zhuaText.append("】");
        } else {
            zhuaText.setLength(0);
            zhuaText.append("");
        }
        // The toast is raised by one tile height above the bottom of the screen.
        showToast(MainUI.uiinstance.getApplicationContext(), zimoText.toString() + "\n" + zhuaText.toString(), tileHeight);
    }

    /**
     * This is opened by a tap on the title text. It fills the shared dialog with the rules layout
     * and text, and it only calls show if the dialog is not already visible.
     */
    @SuppressLint("SetTextI18n")
    public void showRulesDialog() {
        helpDialog.setCanceledOnTouchOutside(true);
        helpDialog.setCancelable(true);
        helpDialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_jieshao);
        helpDialog.create();
        ((TextView) helpDialog.findViewById(com.tencent.tmgp.majiangall.R.id.tvClose)).setOnClickListener(this::onRulesCloseTouched);
        ((TextView) helpDialog.findViewById(net.telvinia.ad.R.id.tvMessage)).setText("1、红中是自由牌，可以当任意万、饼、条\n2、可碰、杠，不能吃\n3、获得4个红中，视为和牌\n4、大胡可以抓胡，小胡只能自摸\n5、抓鸟:平胡一只，大胡两只，超大胡四只\n抓鸟翻倍:1,5,9对全部输家加倍;3,7对对面加倍;2,6对右手边加倍;4,8对左手边加倍\n");
        if (!helpDialog.isShowing()) {
            helpDialog.show();
        }
    }

    public void showToast(Context context, String text, int yOffset) {
        // At the bottom, raised by yOffset, which is tileHeight at the call site.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }

    /**
     * Both dice sit at 25% of the display height. They are centered side by side across the table
     * width, measured from 0 rather than from tableLeft. With a width of 1848 and size 120, dice1X
     * = 804 and dice2X = 924.
     */
    public void setDicePositions(int size, int spacing) {
        DisplayMetrics metrics = new DisplayMetrics();
        MainUI.uiinstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int y = (int) (metrics.heightPixels * 0.25);
        dice1X = (tableRight - tableLeft - size * 2) / 2;
        dice1Y = y;
        dice2X = dice1X + size;
        dice2Y = y;
    }

    /**
     * The whole asset is read into one array sized by available(). The bytes then pass through
     * MainUI's GetPaiBytes before being decoded from that same array. An IOException returns null,
     * and callers pass the result straight to createScaledBitmap.
     */
    Bitmap loadAssetBitmap(String name) {
        AssetManager assets = MainUI.uiinstance.getAssets();
        try (InputStream stream = assets.open(name)) {
            int available = stream.available();
            byte[] data = new byte[available];
            int read = stream.read(data, 0, available);
            MainUI.uiinstance.GetPaiBytes(data, read);
            return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The right hand is drawn before the left hand because drawLeftHand reuses the offsets that
     * drawRightHand sets.
     */
    void drawHands(Canvas canvas) {
        this.drawRightHand(canvas);
        this.drawTopHand(canvas);
        this.drawLeftHand(canvas);
    }

    /**
     * Draws player 1, whose column sits at rightHandX by the right table edge and runs top to
     * bottom. While the round is on and player 1 has not won, slots from GetPaiStart(1) to 12 show
     * backs; otherwise all 13 faces show. It sets handOffsetX and handOffsetY, which drawLeftHand
     * reuses, so it must run first in drawHands.
     */
    void drawRightHand(Canvas canvas) {
        int start = MainUI.uiinstance.GetPaiStart(1);
        int[] handTiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(1, handTiles);
        // The column starts two back heights down. Its slots are 70% of a back height apart: with
        // backTileHeight 67 that gives startOffset 134 and step 46.
        int startOffset = backTileHeight * 2;
        int step = backTileHeight * 70 / 100;
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(1)) { // 未结束且未胡牌：显示牌背
            int backWidth = backTileHeight * 40 / 100;
            int backHeight = step * 200 / 100;
            // The back image is the right half of the standing back tile, scaled to 40% of a back
            // height wide and two steps tall: 26 × 92 in the example. handOffsetX becomes -26 and
            // handOffsetY -30.
            Bitmap back = Bitmap.createBitmap(
                handFaceBitmaps[34], tileWidth / 2, 0, tileWidth / 2, tileHeight);
            back = Bitmap.createScaledBitmap(back, backWidth, backHeight, true);
            this.handOffsetX = -backWidth;
            this.handOffsetY = -backHeight / 3;
            // A GetwjState of 1 means the seat holds a drawn tile. One extra back is drawn above
            // slot 0 for it.
            if (MainUI.uiinstance.GetwjState(1)==1) {
                drawBitmapIfSet(canvas, back, rightHandX + sideTileWidth + handOffsetX, rightHandY - sideTileHeight - 8
                        + handOffsetY + startOffset, null);
            }

            // Slots before start are exposed melds and are drawn face up. The slots from start to
            // 12 stay face down.
            if (start > 0) {
                int backX = rightHandX + sideTileWidth + this.handOffsetX;
                int i = 0;
                while (i < start) {
                    reportedTiles.add(handTiles[i] + 1);
                    if (isValidTileIndex(handTiles[i], sideFaceBitmaps)) {
                        drawBitmapIfSet(canvas, sideFaceBitmaps[handTiles[i]], rightHandX,
                                rightHandY + i * step + startOffset, null);
                    }
                    ++i;
                }

                int[] gangTypes = new int[4];
                MainUI.uiinstance.GetGangPai(1, gangTypes);
                int lift = sideTileHeight * 3 / 10;
                int gi = 0;
                while (gi < 4) {
                    int gangType = gangTypes[gi];
                    if (gangType != 0) {
                        // Gang group gi covers slots 3gi to 3gi+2, and the fourth tile is drawn
                        // over the middle slot, lifted by 30% of sideTileHeight. Type 1 shows that
                        // slot's face; any other nonzero type covers all three slots with backs.
                        // For example, gi = 2 uses slots 6–8 and lifts slot 7.
                        int pos = gi * 3 + 1;
                        if (gangType == 1) {
                            if (isValidTileIndex(handTiles[pos], sideFaceBitmaps)) {
                                drawBitmapIfSet(canvas, sideFaceBitmaps[handTiles[pos]], rightHandX,
                                        rightHandY + pos * step - lift + startOffset, null);
                            }
                        } else {
                            drawBitmapIfSet(canvas, sideFaceBitmaps[34], rightHandX,
                                    rightHandY + (pos - 1) * step + startOffset, null);
                            drawBitmapIfSet(canvas, sideFaceBitmaps[34], rightHandX,
                                    rightHandY + (pos + 1) * step + startOffset, null);
                            drawBitmapIfSet(canvas, sideFaceBitmaps[34], rightHandX,
                                    rightHandY + pos * step - lift + startOffset, null);
                        }
                    }
                    ++gi;
                }
                // The remaining concealed slots are drawn as backs, shifted by the same offsets as
                // the drawn-tile back.
                while (start < 13) {
                    drawBitmapIfSet(canvas, back, backX,
                            rightHandY + start * step + handOffsetY + startOffset, null);
                    ++start;
                }
            } else {
                int backX = rightHandX + sideTileWidth + this.handOffsetX;
                int i = 0;
                while (i < 13) {
                    drawBitmapIfSet(canvas, back, backX,
                            rightHandY + i * step + handOffsetY + startOffset, null);
                    ++i;
                }
            }
        } else {
            // After the game, or once this seat has won, the drawn tile, all 13 slots and the gang
            // overlays are shown face up.
            if (MainUI.uiinstance.GetwjState(1) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(1);
                if (newPai >= 0 && isValidTileIndex(newPai, sideFaceBitmaps)) {
                    drawBitmapIfSet(canvas, sideFaceBitmaps[newPai], rightHandX, rightHandY - backTileHeight - 8 + startOffset, null);
                }
            }
            for (int idx = 0; idx < 13; ++idx) {
                if (isValidTileIndex(handTiles[idx], sideFaceBitmaps)) {
                    drawBitmapIfSet(canvas, sideFaceBitmaps[handTiles[idx]], rightHandX, rightHandY + idx * step + startOffset, null);
                }
            }
            int[] gangTypes = new int[4];
            MainUI.uiinstance.GetGangPai(1, gangTypes);
            int lift = sideTileHeight * 3 / 10;
            for (int gi = 0; gi < 4; ++gi) {
                int gt = gangTypes[gi];
                if (gt != 0) {
                    int slt = gi * 3 + 1;
                    if (gt == 1) {
                        if (isValidTileIndex(handTiles[slt], sideFaceBitmaps)) {
                            drawBitmapIfSet(canvas, sideFaceBitmaps[handTiles[slt]], rightHandX, rightHandY + slt * step - lift + startOffset, null);
                        }
                    } else {
                        drawBitmapIfSet(canvas, sideFaceBitmaps[34], rightHandX, rightHandY + (slt - 1) * step + startOffset, null);
                        drawBitmapIfSet(canvas, sideFaceBitmaps[34], rightHandX, rightHandY + (slt + 1) * step + startOffset, null);
                        drawBitmapIfSet(canvas, sideFaceBitmaps[34], rightHandX, rightHandY + slt * step - lift + startOffset, null);
                    }
                }
            }
        }
    }

    /**
     * This draws seat 2 mirrored: slot i goes to topHandX + (12 − i)·sideTileStep, so slot 0 is at
     * the right end, and a drawn tile goes beyond it, 8 px past position 13. Concealed slots use
     * topFaceBitmaps[34]. Exposed melds and gangs follow the same slot and group rules as
     * drawRightHand, and the gang lift is gangOffset / 6.
     */
    void drawTopHand(Canvas canvas) {
        int start = MainUI.uiinstance.GetPaiStart(2);
        int[] tiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(2, tiles);
        int step = backTileHeight*70/100;
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(2)) {
            // topFaceBitmaps are already sideTileStep × sideTileHeightStep, so this crop copies
            // the whole back image.
            Bitmap face = Bitmap.createBitmap(topFaceBitmaps[34], 0, 0, sideTileStep,sideTileHeightStep);
            if (MainUI.uiinstance.GetwjState(2) == 1) {
                this.drawBitmapIfSet(canvas , face, this.topHandX + 13 * sideTileStep + 8, this.topHandY, null);
            }
            // Backs are drawn from slot 12 down to start, then meld faces from start − 1 down to
            // 0, so the concealed tiles fill the left end.
            if (start > 0) {
                for (int i = 12; i >= start; --i) {
                    this.drawBitmapIfSet(canvas , face, this.topHandX + (12 - i) * sideTileStep, this.topHandY, null);
                }
                int i = start - 1;
                while (i >= 0) {
                    if (tiles[i] >= 0) {
                        this.reportedTiles.add(tiles[i] + 1);
                        if (isValidTileIndex(tiles[i], this.topFaceBitmaps)) {
                            this.drawBitmapIfSet(canvas , this.topFaceBitmaps[tiles[i]], this.topHandX + (12 - i) * sideTileStep, this.topHandY, null);
                        }
                    }
                    --i;
                }
                int[] gangType = new int[4];
                MainUI.uiinstance.GetGangPai(2, gangType);
                // With gangOffset 79 the fourth gang tile rises 13 px. Gangs of any type other
                // than 1 are covered with smallFaceBitmaps[34], which has the same size as the top
                // faces.
                int k = gangOffset / 6;
                int i2 = 0;
                while (i2 < 4) {
                    int tt = gangType[i2];
                    if (tt != 0) {
                        int n;
                        int ut = i2 * 3 + 1;
                        if (tt == 1) {
                            n = ut;
                            if (isValidTileIndex(tiles[n], this.topFaceBitmaps)) {
                                this.drawBitmapIfSet(canvas , this.topFaceBitmaps[tiles[n]],
                                    this.topHandX + (12 - n) * sideTileStep,
                                    this.topHandY - k, null);
                            }
                        } else {
                            n = ut;
                            this.drawBitmapIfSet(canvas , this.smallFaceBitmaps[34],
                                this.topHandX + (12 - (n - 1)) * sideTileStep,
                                this.topHandY, null);
                            this.drawBitmapIfSet(canvas , this.smallFaceBitmaps[34],
                                this.topHandX + (12 - (n + 1)) * sideTileStep,
                                this.topHandY, null);
                            this.drawBitmapIfSet(canvas , this.smallFaceBitmaps[34],
                                this.topHandX + (12 - n) * sideTileStep,
                                this.topHandY - k, null);
                        }
                    }
                    ++i2;
                }

            } else {
                int i3 = 12;
                while (i3 >= 0) {
                    this.drawBitmapIfSet(canvas , face, this.topHandX + (12 - i3) * sideTileStep, this.topHandY, null);
                    --i3;
                }
            }
        } else {
            // After the game, or once this seat has won, the drawn tile, all 13 faces and the gang
            // overlays are shown face up.
            if (MainUI.uiinstance.GetwjState(2) == 1) {
                int tp = MainUI.uiinstance.GetwjNewPai(2);
                if (tp >= 0 && isValidTileIndex(tp, this.topFaceBitmaps)) {
                    this.drawBitmapIfSet(canvas , this.topFaceBitmaps[tp], this.topHandX + 13 * sideTileStep + 8, this.topHandY, null);
                }
            }
            for (int i4 = 12; i4 >= 0; --i4) {
                if (isValidTileIndex(tiles[i4], this.topFaceBitmaps)) {
                    this.drawBitmapIfSet(canvas , this.topFaceBitmaps[tiles[i4]], this.topHandX + (12 - i4) * sideTileStep, this.topHandY, null);
                }
            }
            int[] gangType = new int[4];
            MainUI.uiinstance.GetGangPai(2, gangType);
            int k = gangOffset / 6;
            for (int i5 = 0; i5 < 4; ++i5) {
                int tt = gangType[i5];
                if (tt != 0) {
                    int ut = i5 * 3 + 1;
                    if (tt == 1) {
                        if (isValidTileIndex(tiles[ut], this.topFaceBitmaps)) {
                            this.drawBitmapIfSet(canvas , this.topFaceBitmaps[tiles[ut]], this.topHandX + (12 - ut) * sideTileStep, this.topHandY - k, null);
                        }
                    } else {
                        this.drawBitmapIfSet(canvas , this.smallFaceBitmaps[34], this.topHandX + (12 - (ut - 1)) * sideTileStep, this.topHandY, null);
                        this.drawBitmapIfSet(canvas , this.smallFaceBitmaps[34], this.topHandX + (12 - (ut + 1)) * sideTileStep, this.topHandY, null);
                        this.drawBitmapIfSet(canvas , this.smallFaceBitmaps[34], this.topHandX + (12 - ut) * sideTileStep, this.topHandY - k, null);
                    }
                }
            }
        }
    }

    /**
     * Draws player 3 at leftHandX by the left edge, top to bottom, using handOffsetX and
     * handOffsetY from drawRightHand. If player 1 has finished and player 3 has not, those are
     * values from an earlier frame (0 before any).
     */
    void drawLeftHand(Canvas canvas) {
        int start = MainUI.uiinstance.GetPaiStart(3);
        int[] tiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(3, tiles);
        // Left slots use the same 70%-of-back-height spacing as the right column, starting at
        // leftHandY with no extra start offset.
        int step = backTileHeight*70/100; // 纵向牌间步进
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(3)) {
            int backWidth = backTileHeight * 40 / 100;
            int backHeight = step * 200 / 100;
            // This back strip is the left half of handFaceBitmaps[34], the mirror of
            // drawRightHand's crop.
            Bitmap face = Bitmap.createBitmap(handFaceBitmaps[34], 0, 0, tileWidth/2, tileHeight);
            face = Bitmap.createScaledBitmap(face, backWidth, backHeight, true);
            // All backs share one x, shifted left by the width stored in handOffsetX.
            int startx = this.leftHandX + sideTileWidth + this.handOffsetX;
            if (start > 0) {
                for (int i = 0; i < start; ++i) {
                    this.reportedTiles.add(tiles[i] + 1);
                    if (isValidTileIndex(tiles[i], this.leftFaceBitmaps)) {
                        this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[tiles[i]], this.leftHandX, this.leftHandY + i * step, null);
                    }
                }
                int[] gangType = new int[4];
                MainUI.uiinstance.GetGangPai(3, gangType);
                int k = sideTileHeight * 3 / 10;
                int i2 = 0;
                while (i2 < 4) {
                    int tt = gangType[i2];
                    if (tt != 0) {
                        int ut = i2 * 3 + 1;
                        if (tt == 1) {
                            if (isValidTileIndex(tiles[ut], this.leftFaceBitmaps)) {
                                this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[tiles[ut]], this.leftHandX, this.leftHandY + ut * step - k, null);
                            }
                        } else {
                            this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[34], this.leftHandX, this.leftHandY + (ut - 1) * step, null);
                            this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[34], this.leftHandX, this.leftHandY + (ut + 1) * step, null);
                            this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[34], this.leftHandX, this.leftHandY + ut * step - k, null);
                        }
                    }
                    ++i2;
                }
                while (start < 13) {
                    this.drawBitmapIfSet(canvas , face, startx, this.leftHandY + start * step + this.handOffsetY, null);
                    ++start;
                }
            } else {
                for (int i3 = 0; i3 < 13; ++i3) {
                    this.drawBitmapIfSet(canvas , face, startx, this.leftHandY + i3 * step + this.handOffsetY, null);
                }
            }
            // The held drawn tile's back goes below slot 12, 8 px past position 13.
            if (MainUI.uiinstance.GetwjState(3) == 1) {
                this.drawBitmapIfSet(canvas , face, this.leftHandX + sideTileWidth + this.handOffsetX, this.leftHandY + step * 13 + 8 + this.handOffsetY, null);
            }
        } else {
            // 游戏结束：先画13张手牌
            for (int i4 = 0; i4 < 13; ++i4) {
                if (isValidTileIndex(tiles[i4], this.leftFaceBitmaps)) {
                    this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[tiles[i4]], this.leftHandX, this.leftHandY + i4 * step, null);
                }
            }
            // 再画新牌，在第13个位置之后
            if (MainUI.uiinstance.GetwjState(3) == 1) {
                // After the game, the drawn tile is shown face up at the same place as its back.
                int nn = MainUI.uiinstance.GetwjNewPai(3);
                if (nn >= 0 && isValidTileIndex(nn, this.leftFaceBitmaps)) {
                    this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[nn], this.leftHandX, this.leftHandY + step * 13 + 8, null);
                }
            }
            int[] gangType = new int[4];
            MainUI.uiinstance.GetGangPai(3, gangType);
            int k = sideTileHeight * 3 / 10;
            int i6 = 0;
            while (i6 < 4) {
                int tt = gangType[i6];
                if (tt != 0) {
                    int ut = i6 * 3 + 1;
                    if (tt == 1) {
                        if (isValidTileIndex(tiles[ut], this.leftFaceBitmaps)) {
                            this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[tiles[ut]], this.leftHandX, this.leftHandY + ut * step - k, null);
                        }
                    } else {
                        this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[34], this.leftHandX, this.leftHandY + (ut - 1) * step, null);
                        this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[34], this.leftHandX, this.leftHandY + (ut + 1) * step, null);
                        this.drawBitmapIfSet(canvas , this.leftFaceBitmaps[34], this.leftHandX, this.leftHandY + ut * step - k, null);
                    }
                }
                ++i6;
            }
        }
    }

    /**
     * Draws every player's discards, sets maxRowDiscards and puts the arrow on the most recent
     * discard. It relies on wallStartY and sideStartY from drawWall in the same frame, and on
     * smallFaceBitmaps[0] being loaded.
     */
    void drawDiscards(Canvas canvas) {
        // 各方出牌数组、长度
        int[] discard0 = new int[64], discard1 = new int[64];
        // These buffers allow 64 discards per seat, and GetOutNum gives how many entries are
        // valid.
        int[] discard2 = new int[64], discard3 = new int[64];
        MainUI.uiinstance.GetOutPai(0, discard0);
        MainUI.uiinstance.GetOutPai(1, discard1);
        MainUI.uiinstance.GetOutPai(2, discard2);
        MainUI.uiinstance.GetOutPai(3, discard3);
        int out0Num = MainUI.uiinstance.GetOutNum(0);
        int out1Num = MainUI.uiinstance.GetOutNum(1);
        int out2Num = MainUI.uiinstance.GetOutNum(2);
        int out3Num = MainUI.uiinstance.GetOutNum(3);
        // The next two statements set this frame's limits. Side columns hold 15 discards, or 12 on
        // devices where MainUI's tablet check is true. A top or bottom row holds as many small
        // tiles as fit in the six-button width: (150 + 5)·6 / 59 = 15 in the example. This needs
        // smallFaceBitmaps[0].
        if (MainUI.isXiaomiTablet()) {
            maxVisibleDiscards = 12;
        }

        // 上下两家每排可放的弃牌数按按钮行宽度估算
        maxRowDiscards = (buttonSize + buttonGap) * 6 / smallFaceBitmaps[0].getWidth();
        int topLineY = tileHeight / 8;

        // The first row of the local discards sits one small-tile height plus an eighth of a tile
        // above the bottom wall: 613 − 95 − 24 = 494 in the example.
        int discard1Y = bottomWallY - sideTileHeightStep - topLineY;
        int discard1StartX = (layoutRight - layoutLeft - smallFaceBitmaps[0].getWidth() * maxRowDiscards) / 2;

        // 右家弃牌两列的X坐标
        int discard2X1 = rightX - backTileWidth;
        // The right seat's first column sits one back width left of rightX, and its overflow
        // column one more back width to the left.
        int discard2X = discard2X1 - backTileWidth;
        // 左家弃牌两列的X坐标
        int discard3X1 = sideX + backTileWidth;
        // The left seat's first column sits one back width right of sideX, and its overflow column
        // one more back width to the right.
        int discard3X = backTileWidth + discard3X1;
        // The local and top rows both start at buttonBarX, so they line up with the button row.
        int selfDiscardBaseX = buttonBarX;

        // Side discards are 70% of a back height apart, the same spacing as the side hands.
        int sideStep = (backTileHeight * 70) / 100;

        // 最后出牌的玩家，尚无出牌时为-1
        int cuser = MainUI.uiinstance.GetChuPaiUser();
        // A seat with no discards gets no arrow. Each section below sets cuser to -1 after drawing
        // the arrow, so each frame draws at most one arrow, on the last discard.
        if (cuser != 0) {
            if (cuser==1)
            {
                if (out1Num == 0) cuser = -1;
            }
            else if (cuser==2)
            {
                if (out2Num == 0) cuser = -1;
            }
            else if (cuser==3)
            {
                if (out3Num == 0) cuser = -1;
            }
        } else {
            if (out0Num == 0) cuser = -1;
        }

        // 自家第一排
        int maxDisplay0 = Math.min(out0Num, maxRowDiscards);
        // The local discards run left to right, sideTileStep apart, with each tile shifted down by
        // a third of its height.
        for (int i = 0; i < maxDisplay0; i++) {
            int tileIndex = discard0[i];
            int x = selfDiscardBaseX + sideTileStep * i;
            if (isValidTileIndex(tileIndex, smallFaceBitmaps)) {
                Bitmap bitmap = smallFaceBitmaps[tileIndex];
                drawBitmapIfSet(canvas,bitmap, x, discard1Y + bitmap.getHeight() / 3, null);
                reportedTiles.add(tileIndex + 1);
            }
        }
        // The arrow goes over the last tile when all discards fit in the first row. With 4
        // discards it sits over position 3, centered in that tile's width.
        if (out0Num <= maxRowDiscards && cuser == 0) {
            int x = (maxDisplay0 - 1) * sideTileStep + selfDiscardBaseX + (sideTileStep - arrowSize) / 2;
            int y = discard1Y - arrowSize * 2 / 3 + smallFaceBitmaps[0].getHeight() / 3;
            drawBitmapIfSet(canvas,arrowBitmap, x, y, null);
        }

        // 对家，从右往左排
        int discard2StartY = topWallY + gangOffset + topLineY - sideTileHeightStep / 4;
        // The top seat's first row sits a stack height plus an eighth of a tile below the top
        // wall, pulled up by a quarter of a small-tile height.
        int maxDisplay = Math.min(out2Num, maxRowDiscards);
        for (int i = 0; i < maxDisplay; i++) {
            int tileIndex = discard2[i];
            // The top row runs right to left: with 15 per row, discard 0 is at position 14 and
            // discard 14 at position 0.
            int x = (maxRowDiscards - 1 - i) * sideTileStep + selfDiscardBaseX;
            if (isValidTileIndex(tileIndex, topFaceBitmaps)) {
                drawBitmapIfSet(canvas,topFaceBitmaps[tileIndex], x, discard2StartY, null);
                reportedTiles.add(tileIndex + 1);
            }
        }

        if (out2Num <= maxRowDiscards && cuser == 2) {
            int x2 = (maxRowDiscards - 1 - (maxDisplay - 1)) * sideTileStep + selfDiscardBaseX + (sideTileStep - arrowSize) / 2;
            int y2 = discard2StartY - arrowSize * 2 / 3;
            drawBitmapIfSet(canvas,arrowBitmap, x2, y2, null);
            cuser = -1;
        }

        // Top discards beyond the first row continue right to left in a second row one small-tile
        // height lower. For example, with 15 per row, discard 17 is at position 12.
        if (out2Num > maxRowDiscards) {
            for (int i = maxRowDiscards; i < out2Num; i++) {
                int tileIndex = discard2[i];
                int max = maxRowDiscards;
                int x = (max - 1 - (i - max)) * sideTileStep + selfDiscardBaseX;
                if (isValidTileIndex(tileIndex, topFaceBitmaps)) {
                    drawBitmapIfSet(canvas,topFaceBitmaps[tileIndex], x, sideTileHeightStep + discard2StartY, null);
                }
            }
            if (cuser == 2) {
                int max = maxRowDiscards;
                // This is the position of the last top discard in the second row. With 15 per row
                // and 18 discards, it is 14 − 2 = 12.
                int lastIndex = max - 1 - (out2Num - 1 - max);
                int x2 = lastIndex * sideTileStep + selfDiscardBaseX + (sideTileStep - arrowSize) / 2;
                int y2 = discard2StartY + sideTileHeightStep - arrowSize * 2 / 3;
                drawBitmapIfSet(canvas,arrowBitmap, x2, y2, null);
                cuser = -1;
            }
        }

        // 自家第二排
        if (out0Num > maxRowDiscards) {
            // The local second row is drawn one small-tile height above the first and runs left to
            // right again. With 15 per row, discard 16 is at position 1.
            for (int i = maxRowDiscards; i < out0Num; i++) {
                int tileIndex = discard0[i];
                int discard0X = (i - maxRowDiscards) * sideTileStep + selfDiscardBaseX;
                if (isValidTileIndex(tileIndex, smallFaceBitmaps)) {
                    Bitmap bitmap = smallFaceBitmaps[tileIndex];
                    drawBitmapIfSet(canvas,bitmap, discard0X, discard1Y - sideTileHeightStep + bitmap.getHeight() / 3, null);
                }
            }
            if (cuser == 0) {
                int index = out0Num - 1 - maxRowDiscards;
                float x = selfDiscardBaseX + index * sideTileStep + (sideTileStep - arrowSize) / 2;
                int y = discard1Y - sideTileHeightStep - arrowSize * 2 / 3;
                drawBitmapIfSet(canvas,arrowBitmap, x, y + smallFaceBitmaps[0].getHeight() / 3, null);
                cuser = -1;
            }
        }

        // 右家
        int discard1StartY = sideStartY;
        // The right seat fills its first column from sideStartY downward. Its overflow fills the
        // outer column from the top again: with 15 per column and 18 discards, the outer column
        // holds rows 0–2 and the arrow goes on row 2.
        int maxDiscardCount = maxVisibleDiscards;
        int shown1;

        if (out1Num > maxDiscardCount) {
            for (int i = maxDiscardCount; i < out1Num; i++) {
                int tileIndex = discard1[i];
                int y = (i - maxVisibleDiscards) * sideStep + discard1StartY;
                if (isValidTileIndex(tileIndex, sideFaceBitmaps)) {
                    drawBitmapIfSet(canvas,sideFaceBitmaps[tileIndex], discard2X, y, null);
                }
            }
            shown1 = maxVisibleDiscards;
            if (cuser == 1) {
                drawBitmapIfSet(canvas,arrowBitmap,
                        (backTileWidth - arrowSize) / 2 + discard2X,
                        (out1Num - 1 - shown1) * sideStep + discard1StartY - arrowSize * 2 / 3,
                        null);
                cuser = -1;
            }
        } else {
            shown1 = out1Num;
        }

        for (int i = 0; i < shown1; i++) {
            int tileIndex = discard1[i];
            int y = i * sideStep + discard1StartY;
            if (isValidTileIndex(tileIndex, sideFaceBitmaps)) {
                drawBitmapIfSet(canvas,sideFaceBitmaps[tileIndex], discard2X1, y, null);
                reportedTiles.add(tileIndex + 1);
            }
        }
        if (cuser == 1) {
            drawBitmapIfSet(canvas,arrowBitmap,
                    (backTileWidth - arrowSize) / 2 + discard2X1,
                    discard1StartY + (shown1 - 1) * sideStep - arrowSize * 2 / 3,
                    null);
            cuser = -1;
        }

        // 左家，从下往上排
        int discard3StartY = wallStartY;
        // The left seat uses the same columns as the right seat but aligns them at the bottom. The
        // rows are shifted down so that the newest tile sits in row maxVisibleDiscards − 1.
        int maxDiscardCount2 = maxVisibleDiscards;
        int out3Num2;

        if (out3Num > maxDiscardCount2) {
            // In the overflow column the shift is max − (count − max). With 15 and 18 discards it
            // is 12, so discards 15–17 take rows 12–14 and the arrow goes on row 14.
            int yAdjust = maxDiscardCount2 - (out3Num - maxDiscardCount2);
            for (int i = maxDiscardCount2; i < out3Num; i++) {
                int tileIndex = discard3[i];
                int y = (i - maxVisibleDiscards + yAdjust) * sideStep + discard3StartY;
                if (isValidTileIndex(tileIndex, leftFaceBitmaps)) {
                    drawBitmapIfSet(canvas,leftFaceBitmaps[tileIndex], discard3X, y, null);
                }
            }
            out3Num2 = maxVisibleDiscards;
            if (cuser == 3) {
                drawBitmapIfSet(canvas,arrowBitmap,
                        (backTileWidth - arrowSize) / 2 + discard3X,
                        (out3Num - 1 - out3Num2 + yAdjust) * sideStep + discard3StartY - arrowSize * 2 / 3,
                        null);
                cuser = -1;
            }
        } else {
            out3Num2 = out3Num;
        }

        // In the first column the shift is max − shown. With 4 discards it is 11, so they take
        // rows 11–14. Each new discard moves the earlier ones up one row.
        int yAdjust = maxVisibleDiscards - out3Num2;
        for (int i = 0; i < out3Num2; i++) {
            int tileIndex = discard3[i];
            int y = (i + yAdjust) * sideStep + discard3StartY;
            if (isValidTileIndex(tileIndex, leftFaceBitmaps)) {
                drawBitmapIfSet(canvas,leftFaceBitmaps[tileIndex], discard3X1, y, null);
                reportedTiles.add(tileIndex + 1);
            }
        }
        if (cuser == 3) {
            drawBitmapIfSet(canvas,arrowBitmap,
                    discard3X1 + (backTileWidth - arrowSize) / 2,
                    discard3StartY + (out3Num2 - 1 + yAdjust) * sideStep - arrowSize * 2 / 3,
                    null);
        }
    }

    /**
     * Draws the four wall sides from paiQiangData (136 entries, -1 = empty). Each side reads 28
     * entries as 14 two-tile stacks: bottom 0–27 right to left, right 34–61 top to bottom, top
     * 68–95 left to right, and left 102–129 from the bottom up. It also recomputes wallStartY and
     * sideStartY, which drawDiscards reads.
     */
    void drawWall(Canvas canvas) {
        // The title is drawn as part of the wall, so it and its touch box exist in the waiting,
        // dice and play states.
        drawTitle(canvas);
        MainUI.uiinstance.GetPaiQiangData(paiQiangData);
        // The back image is the tileWidth × tileHeight crop of selfFaceBitmaps[34], which is the
        // whole image after scaling. It is reduced to one stack cell, handTileStep × gangOffset
        // (49 × 79 in the example), and rebuilt on each frame.
        Bitmap wallBack = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(selfFaceBitmaps[34], 0, 0, tileWidth, tileHeight), handTileStep, gangOffset, true);

        // 下方牌墙，每列两张，从右往左
        int index = 0;
        // Bottom wall tiles are drawn a third of their height lower than the computed position.
        int column = 0;
        while (index < tileCountInRow) {
            int topIndex = index;
            int bottomIndex = topIndex + 1;
            // Column c shows entries 2c and 2c+1 at x = wallStartX + (13 − c)·handTileStep. The
            // odd entry is the lower tile. The even entry sits on it, raised by gangOffset/5 (16
            // px at 80), or takes its place when the odd entry is empty.
            if (paiQiangData[bottomIndex] != -1) {
                drawBitmapIfSet(canvas, wallBack, wallStartX + handTileStep * (13 - column), bottomWallY + wallBack.getHeight() / 3, null);
            }
            if (paiQiangData[topIndex] != -1) {
                float x;
                int y;
                if (paiQiangData[bottomIndex] != -1) {
                    x = wallStartX + handTileStep * (13 - column);
                    y = bottomWallY - gangOffset / 5;
                } else {
                    x = wallStartX + handTileStep * (13 - column);
                    y = bottomWallY;
                }
                drawBitmapIfSet(canvas, wallBack, x, y + wallBack.getHeight() / 3, null);
            }
            index += 2;
            column++;
        }

        // 上方牌墙
        int topWallIndex = 0;
        // In the top wall, column c shows entries 68 + 2c and 69 + 2c at x = wallStartX +
        // c·handTileStep, so it runs left to right. It has the same lower and upper tile rules as
        // the bottom wall but no downward shift.
        int topColumn = 0;
        while (topWallIndex < tileCountInRow) {
            int topIndex = topWallIndex + 68;
            int bottomIndex = topIndex + 1;
            if (paiQiangData[bottomIndex] != -1) {
                drawBitmapIfSet(canvas, wallBack, wallStartX + handTileStep * topColumn, topWallY, null);
            }
            if (paiQiangData[topIndex] != -1) {
                float x;
                int y;
                if (paiQiangData[bottomIndex] != -1) {
                    x = wallStartX + handTileStep * topColumn;
                    y = topWallY - gangOffset / 5;
                } else {
                    x = wallStartX + handTileStep * topColumn;
                    y = topWallY;
                }
                drawBitmapIfSet(canvas, wallBack, x, y, null);
            }
            topWallIndex += 2;
            topColumn++;
        }

        // Side wall cells are the back of the left-seat faces scaled to sideTileWidth ×
        // sideTileHeight. The rows are 78% of that height apart: with sideTileHeight 52, the step
        // is 40.
        Bitmap sideBack = Bitmap.createBitmap(leftFaceBitmaps[34], 0, 0, backTileWidth, backTileHeight);
        Bitmap sideWallBack = Bitmap.createScaledBitmap(sideBack, sideTileWidth, sideTileHeight, true);
        int step = sideTileHeight * 78 / 100;
        int wallHeight = step * 17;
        wallStartY = tableTop + (tableBottom - tableTop - wallHeight - tileHeight) / 2 + sideWallBack.getHeight();
        // This centers 17 steps plus one tile height vertically in the table. With the example
        // bounds (12–1068), step 40 and tileHeight 198, it gives 12 + (1056 − 680 − 198) / 2 =
        // 101. drawDiscards uses this same value for the side discard columns.
        sideStartY = wallStartY = tableTop + (tableBottom - tableTop - wallHeight - tileHeight) / 2;
        // When both tiles of a side stack are present, the upper one is raised by a third of
        // sideTileHeight.
        int lift = sideTileHeight / 3;

        // 左侧牌墙，从下往上
        int leftIndex = tileCountInRow - 1;
        // Left row r reads entries 129 − 2r as the lower tile and 128 − 2r as the upper tile. So
        // row 0 at the top holds 128 and 129, and row 13 at the bottom holds 102 and 103.
        int leftRow = 0;
        while (leftIndex >= 0) {
            int bottomIndex = leftIndex + 102;
            if (paiQiangData[bottomIndex] != -1) {
                drawBitmapIfSet(canvas, sideWallBack, sideX, wallStartY + step * leftRow, null);
            }
            if (paiQiangData[bottomIndex - 1] != -1) {
                float x;
                int y;
                if (paiQiangData[bottomIndex] != -1) {
                    x = sideX;
                    y = wallStartY + step * leftRow - lift;
                } else {
                    x = sideX;
                    y = wallStartY + step * leftRow;
                }
                drawBitmapIfSet(canvas, sideWallBack, x, y, null);
            }
            leftIndex -= 2;
            leftRow++;
        }

        // 右侧牌墙
        int rightIndex = 0;
        // Right row r reads 35 + 2r as the lower tile and 34 + 2r as the upper tile, top to
        // bottom. They are drawn half a cell right of rightX.
        int rightRow = 0;
        while (rightIndex < tileCountInRow) {
            int topIndex = rightIndex + 34;
            int bottomIndex = topIndex + 1;
            if (paiQiangData[bottomIndex] != -1) {
                drawBitmapIfSet(canvas, sideWallBack, rightX + sideWallBack.getWidth() / 2, wallStartY + step * rightRow, null);
            }
            if (paiQiangData[topIndex] != -1) {
                float x;
                int y;
                if (paiQiangData[bottomIndex] != -1) {
                    x = rightX + sideWallBack.getWidth() / 2;
                    y = wallStartY + step * rightRow - lift;
                } else {
                    x = rightX + sideWallBack.getWidth() / 2;
                    y = wallStartY + step * rightRow;
                }
                drawBitmapIfSet(canvas, sideWallBack, x, y, null);
            }
            rightIndex += 2;
            rightRow++;
        }
    }

    // 绘制牌桌顶部的标题文字，并记录其点击区域
    void drawTitle(Canvas canvas) {
        // The paint and touch box are created lazily on the first call, and the text size is
        // computed once from TEXT_SIZE_DP and the scaled density: 20 sp at 3.0 gives 60 px.
        if (this.titlePaint == null) {
            (this.titlePaint = new Paint()).setColor(Color.WHITE);
            this.titlePaint.setAntiAlias(true);
            this.titlePaint.setTextAlign(Paint.Align.LEFT);
        }
        if (scoreTextBounds == null) {
            scoreTextBounds = new Rect();
        }
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        float density = getResources().getDisplayMetrics().density;
        if (textSizePx == 0.0F) {
            float size = textSizePx = TEXT_SIZE_DP * scaledDensity;
            this.titlePaint.setTextSize(size);
        }
        MainUI.uiinstance.GetHuNumber();
        String text = MainUI.uiinstance.Lemon.extraText;
        this.scoreText = text;
        if (text != null && !text.isEmpty()) {
            this.titlePaint.getTextBounds(this.scoreText, 0, this.scoreText.length(), scoreTextBounds);
            int height = scoreTextBounds.height();
            int left = this.selfHandX;
            // The touch box starts at selfHandX and spans the text's measured width. It runs from
            // y = 0 to the text height, and the text is drawn with its baseline at that height, so
            // it sits against the top edge.
            textX = (TEXT_OFFSET_DP = left) * density;
            textBaseline = height;
            int right = scoreTextBounds.width() + left;
            int bottom = (int) textBaseline;
            scoreTextBounds.set(left, 0, right, bottom);
            canvas.drawText(this.scoreText, this.selfHandX, textBaseline, this.titlePaint);
        }
    }

    /**
     * This draws seat 0. Slots before GetPaiStart(0) use selfFaceBitmaps. The rest stand in
     * handFaceBitmaps and can be lifted. The drawn tile goes beyond slot 12, followed by the gang
     * overlays and the arrows on chi or gang candidates and ting choices. In select mode it also
     * sends the highlighted choice to the engine through SetSelectGang or SetSelectEat, which the
     * next PutDown reads.
     */
    void drawSelfHand(Canvas canvas, int hoveredPai) {
        int start = MainUI.uiinstance.GetPaiStart(0);
        int[] handTiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(0, handTiles);
        List<Integer> selectedIndices = new ArrayList<Integer>();
        List<Integer> markedIndices = new ArrayList<Integer>();
        Bitmap firstBtm = handFaceBitmaps[0];
        if (firstBtm != null) {
            int sliceWidth = firstBtm.getWidth() / 6;
        }
        // The first gang candidate whose slot (14 if it is the drawn tile, otherwise FindPaiPos)
        // equals hoveredPai or GetSelectGang() is lifted and stored with SetSelectGang. Each
        // non-matching candidate before it clears the selection when hoveredPai is below 100.
        if (MainUI.uiinstance.GetbSelect()) {
            if (gangSelectMode) {
                int[] gangVal = new int[32];
                int gangCount = MainUI.uiinstance.GetCanGang(gangVal);
                for (int i = 0; i < gangCount; ++i) {
                    int gangPai = MainUI.uiinstance.GetwjNewPai(0) == gangVal[i] ? 14 : MainUI.uiinstance.FindPaiPos(0, gangVal[i]);
                    if (hoveredPai == gangPai || MainUI.uiinstance.GetSelectGang() == gangPai) {
                        selectedIndices.add(gangPai);
                        MainUI.uiinstance.SetSelectGang(gangVal[i]);
                        break;
                    }
                    if (hoveredPai < 100) {
                        MainUI.uiinstance.SetSelectGang(-1);
                    }
                }
                // Every gang candidate's slot gets an arrow, whether or not it is selected.
                for (int i = 0; i < gangCount; ++i) {
                    int mnp = MainUI.uiinstance.GetwjNewPai(0);
                    markedIndices.add(mnp == gangVal[i] ? 14 : MainUI.uiinstance.FindPaiPos(0, gangVal[i]));
                }
            } else {
                // GetCanEat fills pairs of hand slots, so chiNum counts slots, not options: 4
                // means two options. The pair containing hoveredPai is lifted, or failing that the
                // pair holding the engine's current choice, and its first tile is stored with
                // SetSelectEat.
                int[] chiType = new int[32];
                int chiNum = MainUI.uiinstance.GetCanEat(chiType);
                int selectedIdx = 0;
                while (selectedIdx < chiNum / 2) {
                    int first = selectedIdx * 2;
                    int second = first + 1;
                    if (hoveredPai == chiType[first] || hoveredPai == chiType[second]) {
                        selectedIndices.add(chiType[first]);
                        selectedIndices.add(chiType[second]);
                        if (isValidTile(handTiles[chiType[first]])) {
                            MainUI.uiinstance.SetSelectEat(handTiles[chiType[first]]);
                        }
                        break;
                    }
                    int selectEat = MainUI.uiinstance.GetSelectEat();
                    if (selectEat != -1) {
                        int chiPos = MainUI.uiinstance.FindPaiPos(0, selectEat);
                        if (chiPos == chiType[first] || chiPos == chiType[second]) {
                            selectedIndices.add(chiType[first]);
                            selectedIndices.add(chiType[second]);
                            if (isValidTile(handTiles[chiType[first]])) {
                                MainUI.uiinstance.SetSelectEat(handTiles[chiType[first]]);
                            }
                            break;
                        }
                        if (hoveredPai < 100) {
                            MainUI.uiinstance.SetSelectEat(-1);
                        }
                    }
                    ++selectedIdx;
                }
                // Arrows are only drawn when there is more than one option to choose from.
                if (chiNum > 2) {
                    for (int i = 0; i < chiNum; ++i) {
                        markedIndices.add(chiType[i]);
                    }
                }
            }
        }
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(0)) {
            // 游戏进行中：画手牌和新摸的牌
            start = MainUI.uiinstance.GetPaiStart(0);
            // Exposed melds are drawn first with selfFaceBitmaps. They aren't lifted or marked,
            // but they are recorded in reportedTiles.
            for (int i = 0; i < start; ++i) {
                reportedTiles.add(handTiles[i] + 1);
                if (isValidTileIndex(handTiles[i], selfFaceBitmaps)) {
                    drawBitmapIfSet(canvas,selfFaceBitmaps[handTiles[i]], selfHandX + tileWidth * i, selfHandY, null);
                }
            }
            // A chi or gang candidate rises by tileHeight / 6, 33 px in the example. The touched
            // tile rises a further selectedLift on top of that.
            int selectedPad = tileHeight / 6;
            for (int i = start; i < 13; ++i) {
                int _selY = (selectedIndices.indexOf(Integer.valueOf(i)) == -1) ? 0 : -selectedPad;
                if (selectedTiles.size() <= 0) {
                    if (isValidTileIndex(handTiles[i], handFaceBitmaps)) {
                        drawBitmapIfSet(canvas,handFaceBitmaps[handTiles[i]], selfHandX + i * tileWidth, selfHandY + _selY, null);
                    }
                    // Tile 31 (中 in tileNames) gets the naiBitmap mark, drawn a fifth of a tile
                    // height below the tile's top.
                    if (handTiles[i] == 31) {
                        canvas.drawBitmap(naiBitmap, selfHandX + i * tileWidth, selfHandY + _selY + handFaceBitmaps[handTiles[i]].getHeight() / 5, null);
                    }
                } else if (i == selectedTiles.get(0)) {
                    // Only the slot in selectedTiles gets the extra selectedLift; the other slots
                    // keep just their candidate offset.
                    if (isValidTileIndex(handTiles[i], handFaceBitmaps)) {
                        drawBitmapIfSet(canvas,handFaceBitmaps[handTiles[i]], selfHandX + tileWidth * i, selfHandY + _selY - selectedLift, null);
                    }
                    if (handTiles[i] == 31) {
                        canvas.drawBitmap(naiBitmap, selfHandX + i * tileWidth, selfHandY + _selY - selectedLift + handFaceBitmaps[handTiles[i]].getHeight() / 5, null);
                    }
                } else {
                    if (isValidTileIndex(handTiles[i], handFaceBitmaps)) {
                        drawBitmapIfSet(canvas,handFaceBitmaps[handTiles[i]], selfHandX + i * tileWidth, selfHandY + _selY, null);
                    }
                    if (handTiles[i] == 31) {
                        canvas.drawBitmap(naiBitmap, selfHandX + i * tileWidth, selfHandY + _selY + handFaceBitmaps[handTiles[i]].getHeight() / 5, null);
                    }
                }
                // An arrow above a slot marks either a chi or gang candidate or an allowed ting
                // discard. Both use the same position, so a slot that is both shows one arrow.
                if (markedIndices.indexOf(Integer.valueOf(i)) != -1) {
                    drawBitmapIfSet(canvas,arrowBitmap, selfHandX + tileWidth * i + (tileWidth - arrowSize) / 2, selfHandY + _selY - arrowSize * 2 / 3, null);
                }
                if (isTileFlagged(i)) {
                    drawBitmapIfSet(canvas,arrowBitmap, selfHandX + tileWidth * i + (tileWidth - arrowSize) / 2, selfHandY + _selY - arrowSize * 2 / 3, null);
                }
            }
            // The drawn tile sits at 13·tileWidth + 8 + width/5, which is 1632 px right of
            // selfHandX in the example. handleTouchSelect tests the same box for slot 14.
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int newTile = MainUI.uiinstance.GetwjNewPai(0);
                if (selectedTiles.size() > 0) {
                    if (14 == selectedTiles.get(0)) {
                        if (isValidTileIndex(newTile, handFaceBitmaps)) {
                            Bitmap newBtm = handFaceBitmaps[newTile];
                            drawBitmapIfSet(canvas,newBtm, selfHandX + tileWidth * 13 + 8 + newBtm.getWidth() / 5, selfHandY - selectedLift, null);
                        }
                        if (newTile == 31) {
                            canvas.drawBitmap(naiBitmap, selfHandX + tileWidth * 13 + 8 + handFaceBitmaps[newTile].getWidth() / 5, selfHandY - selectedLift + handFaceBitmaps[newTile].getHeight() / 5, null);
                        }
                    } else {
                        if (isValidTileIndex(newTile, handFaceBitmaps)) {
                            Bitmap newBtm = handFaceBitmaps[newTile];
                            drawBitmapIfSet(canvas,newBtm, selfHandX + tileWidth * 13 + 8 + newBtm.getWidth() / 5, selfHandY, null);
                        }
                        if (newTile == 31) {
                            canvas.drawBitmap(naiBitmap, selfHandX + tileWidth * 13 + 8 + handFaceBitmaps[newTile].getWidth() / 5, selfHandY + handFaceBitmaps[newTile].getHeight() / 5, null);
                        }
                    }
                } else {
                    if (isValidTileIndex(newTile, handFaceBitmaps)) {
                        Bitmap newBtm = handFaceBitmaps[newTile];
                        drawBitmapIfSet(canvas,newBtm, selfHandX + tileWidth * 13 + 8 + newBtm.getWidth() / 5, selfHandY, null);

                        if (newTile == 31) {
                            canvas.drawBitmap(naiBitmap, selfHandX + tileWidth * 13 + 8 + handFaceBitmaps[newTile].getWidth() / 5, selfHandY + handFaceBitmaps[newTile].getHeight() / 5, null);
                        }
                    }
                }
                // The candidate arrow over the drawn tile is offset by two fifths of a tile width,
                // while the ting arrow uses the centered offset, so the two arrows don't land at
                // the same x.
                if (markedIndices.indexOf(Integer.valueOf(14)) != -1) {
                    drawBitmapIfSet(canvas,arrowBitmap, selfHandX + tileWidth * 13 + 8 + (tileWidth * 2 / 5) + handFaceBitmaps[newTile].getWidth() / 5, selfHandY - arrowSize * 2 / 3, null);
                }
                if (isTileFlagged(14)) {
                    drawBitmapIfSet(canvas,arrowBitmap, selfHandX + tileWidth * 13 + 8 + (tileWidth - arrowSize) / 2 + handFaceBitmaps[newTile].getWidth() / 5, selfHandY - arrowSize * 2 / 3, null);
                }
            }
        } else {
            // 游戏结束：显示全部手牌
            for (int i = 0; i < 13; ++i) {
                // After the game, or once seat 0 has won, all 13 slots and the drawn tile are
                // shown with selfFaceBitmaps and nothing can be lifted.
                if (isValidTileIndex(handTiles[i], selfFaceBitmaps)) {
                    drawBitmapIfSet(canvas,selfFaceBitmaps[handTiles[i]], selfHandX + tileWidth * i, selfHandY, null);
                }
                if (handTiles[i] == 31) {
                    canvas.drawBitmap(naiBitmap, selfHandX + tileWidth * i, selfHandY, null);
                }
            }
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int newTile = MainUI.uiinstance.GetwjNewPai(0);
                if (isValidTileIndex(newTile, selfFaceBitmaps)) {
                    drawBitmapIfSet(canvas,selfFaceBitmaps[newTile], selfHandX + tileWidth * 13 + 8 + handFaceBitmaps[newTile].getWidth() / 5, selfHandY, null);
                }
                if (newTile == 31) {
                    canvas.drawBitmap(naiBitmap, selfHandX + tileWidth * 13 + 8 + handFaceBitmaps[newTile].getWidth() / 5, selfHandY, null);
                }
            }
        }
        int[] gangTypes = new int[4];
        MainUI.uiinstance.GetGangPai(0, gangTypes);
        // Gang group i covers slots 3i to 3i+2, and the fourth tile is drawn over slot 3i+1,
        // raised by tileHeight / 5. Type 1 shows the face of slot 3i; any other nonzero type shows
        // a back.
        int lift = tileHeight / 5;
        for (int i = 0; i < 4; ++i) {
            int gangType = gangTypes[i];
            if (gangType != 0) {
                if (gangType == 1) {
                    int pos = i * 3;
                    if (isValidTileIndex(handTiles[pos], selfFaceBitmaps)) {
                        drawBitmapIfSet(canvas,selfFaceBitmaps[handTiles[pos]], selfHandX + (pos + 1) * tileWidth, selfHandY - lift, null);
                    }
                } else {
                    drawBitmapIfSet(canvas,selfFaceBitmaps[34], selfHandX + (i * 3 + 1) * tileWidth, selfHandY - lift, null);
                }
            }
        }
    }

    public void drawDice(Canvas canvas) {
        if (diceBitmap != null) {
            // The sheet is 10 × 3 cells of diceUnit, and each die reads its cell from column dice1
            // or dice2 of the third row. For example, with dice1 = 4 and diceUnit 360, the source
            // is x 1440–1800 and y 720–1080, drawn into a diceSize square.
            canvas.drawBitmap(diceBitmap, new Rect(dice1 * diceUnit, diceUnit*2, (dice1 + 1) * diceUnit, diceUnit *3), new Rect(dice1X, dice1Y, dice1X + diceSize, diceSize + dice1Y), null);
            canvas.drawBitmap(diceBitmap, new Rect(dice2 * diceUnit, diceUnit*2, (dice2 + 1) * diceUnit, diceUnit *3), new Rect(dice2X, dice2Y, dice2X + diceSize, diceSize + dice2Y), null);
        }
    }

    // 摸牌后自动处理：能胡则胡，能暗杠则杠，否则打出新牌或过
    void checkAfterDraw(int arg) {
        // This runs after DELAY_LONG when checkAutoPass finds something to decide. A hu is taken
        // first. A gang is taken only when CheckGangNoChange holds, and then this check runs again
        // after the gang. Otherwise the drawn tile is played if it is a real tile, or the turn is
        // passed.
        if (MainUI.uiinstance.GetbCanHu()) {
            handleAction(ACTION_HU);
        } else if (MainUI.uiinstance.GetbCanGang()) {
            // After a gang, ReDoTing asks the engine to recompute ting, and postCheckTask runs
            // this method again for the position the gang leaves.
            if (MainUI.uiinstance.CheckGangNoChange()) {
                handleAction(ACTION_GANG);
                MainUI.uiinstance.ReDoTing();
                postCheckTask(DELAY_LONG);
            } else if (isPlayableTile(MainUI.uiinstance.GetwjNewPai(0))) {
                invalidate();
                handleAction(14);
            } else {
                handleAction(ACTION_PASS);
            }
        } else if (isPlayableTile(MainUI.uiinstance.GetwjNewPai(0))) {
            invalidate();
            handleAction(14);
        } else {
            handleAction(ACTION_PASS);
        }
    }

    /**
     * arg is only the delay in milliseconds; it is passed on to checkAfterDraw, which doesn't use
     * it.
     */
    void postCheckTask(int arg) {
        drawHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAfterDraw(arg);
            }
        }, arg);
    }

    void startNewRound() {
        // The dice sum, 0–10, goes to the engine before SetPai deals, so the deal can depend on
        // it.
        MainUI.uiinstance.SetSezi(dice1 + dice2);
        roundStarted = false;
        MainUI.uiinstance.SetPai();                 // 洗牌发牌
        new Random();
        canTing = false;
        inTingSelect = false;
        // This starts the Goon chain for the new round, unless a step is already pending, in which
        // case nothing new is scheduled.
        postGoonDelayed(DELAY_LONG);
    }

    public boolean isPlayableTile(int tile) {
        return tile >= 0;
    }

    public void loadBackground() {
        MainUI uiinstance = MainUI.uiinstance;
        Bitmap bitmap;
        // bgIndex values -1 and 1 both use b1, 2–6 use b2–b6, and any other value uses b0. The
        // image is scaled to viewWidth × viewHeight, so layoutTable must have run.
        switch (uiinstance.Lemon.bgIndex) {
            case -1:
            case 1:
                bitmap = BitmapFactory.decodeResource(uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b1);
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b2);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b3);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b4);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b5);
                break;
            case 6:
                bitmap = BitmapFactory.decodeResource(uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b6);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b0);
                break;
        }
        backgroundBitmap = bitmap;
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, viewWidth, viewHeight, true);
        // The portrait and icon widths derive from 1/12.5 of the width beyond tableLeft: unitX is
        // 148 for (1920 − 36)·10/125, which gives a 98 px portrait.
        int unitX = (viewWidth - tableLeft) * 10 / 125;
        int unitY = (viewHeight - tableTop) * 10 / 52;
        if (portraitBitmap != null) {
            int width = unitX * 2 / 3;
            portraitBitmap = Bitmap.createScaledBitmap(portraitBitmap, width, (int) (width / 0.69), true);
        }
        if (iconBitmap != null) {
            float width = unitX * 0.7F;
            iconBitmap = Bitmap.createScaledBitmap(iconBitmap, (int) width, (int) (width / 0.92), true);
        }
        if (splashBitmap != null) {
            splashBitmap = Bitmap.createScaledBitmap(splashBitmap, splashWidth, splashHeight, true);
        }
        hongzhongBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(),
                com.tencent.tmgp.majiangall.R.drawable.hongzhong_mid);
        // The banner is half the layout width and 23% as tall as it is wide, for example 960 ×
        // 220. It is centered horizontally with its bottom edge on the vertical center.
        int hongzhongWidth = layoutRight / 2;
        hongzhongBitmap = Bitmap.createScaledBitmap(hongzhongBitmap, hongzhongWidth, hongzhongWidth * 230 / 1000, true);
        hongzhongX = layoutRight / 2 - hongzhongBitmap.getWidth() / 2;
        hongzhongY = layoutBottom / 2 - hongzhongBitmap.getHeight();
    }

    public void loadAllBitmaps() {
        // 加载进度
        loadProgress = 0;
        // This loads and scales the dice, five face sets, the buttons, direction arrows, marker
        // and badges to the current layout, so layoutTable must run first. File n of each set goes
        // into index n − 1, and the 35th file becomes the back at index 34.
        loadTotal = 16;

        // 骰子图
        diceBitmap = loadAssetBitmap("sezi.dmt");
        // The sheet is stretched to exactly 10 × 3 cells of diceUnit, which is the grid drawDice
        // reads.
        diceBitmap = Bitmap.createScaledBitmap(diceBitmap, diceUnit*10, diceUnit*3, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // 自家手牌面图
        int hIdx = 0;
        // The standing hand faces are scaled to tileWidth × tileHeight below. The back crops in
        // drawRightHand and drawLeftHand take half of that width.
        handFaceBitmaps[hIdx] = loadAssetBitmap("paidownli1.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli2.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli3.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli4.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli5.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli6.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli7.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli8.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli9.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli10.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli11.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli12.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli13.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli14.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli15.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli16.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli17.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli18.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli19.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli20.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli21.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli22.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli23.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli24.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli25.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli26.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli27.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli28.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli29.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli30.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli31.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli32.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli33.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli34.dmt");
        handFaceBitmaps[++hIdx] = loadAssetBitmap("paidownli35.dmt");
        // 全部按 tileWidth x tileHeight 缩放
        for (int j = 0; j < 35; j++) {
            handFaceBitmaps[j] = Bitmap.createScaledBitmap(handFaceBitmaps[j], tileWidth, tileHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // 自家倒下的牌面图
        hIdx = 0;
        // Each flat face is used twice: once at full tile size, and once at discard size as
        // smallFaceBitmaps.
        selfFaceBitmaps[hIdx] = loadAssetBitmap("paidowntang1.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang2.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang3.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang4.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang5.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang6.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang7.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang8.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang9.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang10.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang11.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang12.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang13.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang14.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang15.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang16.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang17.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang18.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang19.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang20.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang21.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang22.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang23.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang24.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang25.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang26.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang27.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang28.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang29.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang30.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang31.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang32.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang33.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang34.dmt");
        selfFaceBitmaps[++hIdx] = loadAssetBitmap("paidowntang35.dmt");
        // 同时生成弃牌区小图 smallFaceBitmaps
        for (int j = 0; j < 35; j++) {
            // The small copy is made from the unscaled image before the next line replaces
            // selfFaceBitmaps[j].
            smallFaceBitmaps[j] = Bitmap.createScaledBitmap(selfFaceBitmaps[j], sideTileStep, sideTileHeightStep, true);
            selfFaceBitmaps[j] = Bitmap.createScaledBitmap(selfFaceBitmaps[j], tileWidth, tileHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // 左家牌面图
        hIdx = 0;
        leftFaceBitmaps[hIdx] = loadAssetBitmap("paizuo1.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo2.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo3.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo4.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo5.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo6.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo7.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo8.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo9.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo10.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo11.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo12.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo13.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo14.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo15.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo16.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo17.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo18.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo19.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo20.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo21.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo22.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo23.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo24.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo25.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo26.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo27.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo28.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo29.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo30.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo31.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo32.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo33.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo34.dmt");
        leftFaceBitmaps[++hIdx] = loadAssetBitmap("paizuo35.dmt");
        // 全部按 backTileWidth x backTileHeight 缩放
        for (int j = 0; j < 35; j++) {
            leftFaceBitmaps[j] = Bitmap.createScaledBitmap(leftFaceBitmaps[j], backTileWidth, backTileHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // 右家牌面图
        hIdx = 0;
        sideFaceBitmaps[hIdx] = loadAssetBitmap("paiyou1.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou2.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou3.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou4.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou5.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou6.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou7.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou8.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou9.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou10.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou11.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou12.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou13.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou14.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou15.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou16.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou17.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou18.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou19.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou20.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou21.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou22.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou23.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou24.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou25.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou26.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou27.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou28.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou29.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou30.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou31.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou32.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou33.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou34.dmt");
        sideFaceBitmaps[++hIdx] = loadAssetBitmap("paiyou35.dmt");
        // 全部按 backTileWidth x backTileHeight 缩放
        for (int j = 0; j < 35; j++) {
            sideFaceBitmaps[j] = Bitmap.createScaledBitmap(sideFaceBitmaps[j], backTileWidth, backTileHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // 对家牌面图
        hIdx = 0;
        topFaceBitmaps[hIdx] = loadAssetBitmap("paidownping1.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping2.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping3.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping4.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping5.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping6.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping7.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping8.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping9.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping10.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping11.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping12.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping13.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping14.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping15.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping16.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping17.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping18.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping19.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping20.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping21.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping22.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping23.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping24.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping25.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping26.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping27.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping28.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping29.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping30.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping31.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping32.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping33.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping34.dmt");
        topFaceBitmaps[++hIdx] = loadAssetBitmap("paidownping35.dmt");
        // 全部按 sideTileStep x sideTileHeightStep 缩放
        for (int j = 0; j < 35; j++) {
            topFaceBitmaps[j] = Bitmap.createScaledBitmap(topFaceBitmaps[j], sideTileStep, sideTileHeightStep, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // 规则说明按钮
        helpBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.help);
        // Both help images use the same resource and are scaled to one button size.
        helpBitmapSmall = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.help);
        helpBitmap = Bitmap.createScaledBitmap(helpBitmap, buttonSize, buttonSize, true);
        helpBitmapSmall = Bitmap.createScaledBitmap(helpBitmapSmall, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // 操作按钮
        pengOnBitmap = loadAssetBitmap("p1.dmt");
        // Each button has a lit and a grey image, both scaled to buttonSize square;
        // drawActionButtons picks between them by its flags.
        pengOffBitmap = loadAssetBitmap("p2.dmt");
        pengOnBitmap = Bitmap.createScaledBitmap(pengOnBitmap, buttonSize, buttonSize, true);
        pengOffBitmap = Bitmap.createScaledBitmap(pengOffBitmap, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        gangOnBitmap = loadAssetBitmap("g1.dmt");
        gangOffBitmap = loadAssetBitmap("g2.dmt");
        gangOnBitmap = Bitmap.createScaledBitmap(gangOnBitmap, buttonSize, buttonSize, true);
        gangOffBitmap = Bitmap.createScaledBitmap(gangOffBitmap, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        huOnBitmap = loadAssetBitmap("hu.dmt");
        huOffBitmap = loadAssetBitmap("h2.dmt");
        huOnBitmap = Bitmap.createScaledBitmap(huOnBitmap, buttonSize, buttonSize, true);
        huOffBitmap = Bitmap.createScaledBitmap(huOffBitmap, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        guoOnBitmap = loadAssetBitmap("guo1.dmt");   // 过按钮亮态
        guoOffBitmap = loadAssetBitmap("guo2.dmt");  // 过按钮灰态
        guoOnBitmap = Bitmap.createScaledBitmap(guoOnBitmap, buttonSize, buttonSize, true);
        guoOffBitmap = Bitmap.createScaledBitmap(guoOffBitmap, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        tingOnBitmap = loadAssetBitmap("t1.dmt");  // 听牌按钮亮态
        tingOffBitmap = loadAssetBitmap("t2.dmt"); // 听牌按钮灰态
        tingOnBitmap = Bitmap.createScaledBitmap(tingOnBitmap, buttonSize, buttonSize, true);
        tingOffBitmap = Bitmap.createScaledBitmap(tingOffBitmap, buttonSize, buttonSize, true);

        // The four direction images show whose turn it is in the seventh button slot.
        downBitmap = loadAssetBitmap("rdown.dmt");
        rightBitmap = loadAssetBitmap("rright.dmt");
        upBitmap = loadAssetBitmap("rup.dmt");
        leftBitmap = loadAssetBitmap("rleft.dmt");
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        downBitmap = Bitmap.createScaledBitmap(downBitmap, buttonSize, buttonSize, true);
        rightBitmap = Bitmap.createScaledBitmap(rightBitmap, buttonSize, buttonSize, true);
        upBitmap = Bitmap.createScaledBitmap(upBitmap, buttonSize, buttonSize, true);
        leftBitmap = Bitmap.createScaledBitmap(leftBitmap, buttonSize, buttonSize, true);

        // The arrow is half a tile wide and is used for the last discard and for marked hand
        // tiles.
        arrowBitmap = loadAssetBitmap("arror.dmt");
        arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, arrowSize, arrowSize, true);
        // "奶"字标记图
        naiBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.nai);
        // The mark on tile 31 is a square one third of tileWidth wide.
        naiBitmap = Bitmap.createScaledBitmap(naiBitmap, tileWidth / 3, tileWidth / 3, true);
        // The badges are loaded last because they need buttonSize and the hand positions.
        loadBadgeBitmaps();
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
    }

    /**
     * This draws the button row and refreshes the flags the next touch reads. Outside GetbRun
     * every button is grey. Peng and chi are only offered while GetbwjState holds, and select mode
     * forces the gang or chi flag on. Pass lights when any of chi, peng, gang or hu is available.
     * canTing is not changed here.
     */
    void drawActionButtons(Canvas canvas) {
        canGang = false;
        canHu = false;
        canEat = false;
        canPeng = false;
        canAnyAction = false;

        if (MainUI.uiinstance.GetbRun()) {
            if (MainUI.uiinstance.GetbCanGang()) {
                // canGang is set from GetbCanGang or gang-select mode; it lights
                // the gang button and makes slot 2 report ACTION_GANG.
                canGang = true;
            }

            if (MainUI.uiinstance.GetbCanHu()) {
                canHu = true;
            }

            if (MainUI.uiinstance.GetbwjState()) {
                if (MainUI.uiinstance.GetbCanChi()) {
                    canEat = true;
                }
                if (MainUI.uiinstance.GetbCanPeng()) {
                    canPeng = true;
                }
            }

            if (MainUI.uiinstance.GetbSelect()) {
                if (gangSelectMode) {
                    canGang = true;
                } else {
                    canEat = true;
                }
            }

            // canEat counts toward lighting the pass button even though no chi button is drawn.
            canAnyAction = canEat || canPeng || canGang || canHu;
        }

        // 按钮行：帮助、碰、杠、胡、听、过、当前出牌方向
        drawBitmapIfSet(canvas, helpBitmap, buttonBarX + (buttonSize + buttonGap) * 0, buttonBarY, null);
        // The slots are help, peng, gang, hu, ting, pass and turn direction. Each slot starts at
        // buttonBarX + n·(buttonSize + buttonGap).
        drawBitmapIfSet(canvas, canPeng ? pengOnBitmap : pengOffBitmap, buttonBarX + (buttonSize + buttonGap) * 1, buttonBarY, null);
        drawBitmapIfSet(canvas, canGang ? gangOnBitmap : gangOffBitmap, buttonBarX + (buttonSize + buttonGap) * 2, buttonBarY, null);
        drawBitmapIfSet(canvas, canHu ? huOnBitmap : huOffBitmap, buttonBarX + (buttonSize + buttonGap) * 3, buttonBarY, null);
        drawBitmapIfSet(canvas, canTing ? tingOnBitmap : tingOffBitmap, buttonBarX + 4 * (buttonSize + buttonGap), buttonBarY, null);
        drawBitmapIfSet(canvas, canAnyAction ? guoOnBitmap : guoOffBitmap, buttonBarX + 5 * (buttonSize + buttonGap), buttonBarY, null);
        // Seat 0 shows down, seat 1 right, seat 2 up and seat 3 left. Any other active value falls
        // back to down.
        Bitmap direction = this.downBitmap;
        int active = MainUI.uiinstance.GetnActive();
        if (active != 0) {
            if (active != 1) {
                if (active != 2) {
                    if (active == 3) {
                        direction = leftBitmap;
                    }
                } else {
                    direction = upBitmap;
                }
            } else {
                direction = rightBitmap;
            }
        } else {
            direction = this.downBitmap;
        }
        drawBitmapIfSet(canvas, direction, buttonBarX + 6 * (buttonSize + buttonGap), buttonBarY, null);
    }

    void handleTouchSelect(int x, int y) {
        // hoveredIndex starts at -1 on every call, so a touch that misses everything deselects.
        hoveredIndex = -1;

        // 按钮行：帮助、碰、杠、胡、听、过
        if (x > buttonBarX && x < (buttonSize + buttonGap) * 6 + buttonBarX) {
            // With buttonSize 60 and buttonGap 5, the slots are 65 px wide. A touch 140 px right
            // of buttonBarX lands in slot 2 (gang). The gap after a button counts toward that
            // button's slot, and the direction slot lies outside the tested span.
            if (y > buttonBarY && y < buttonBarY + buttonSize) {
                // Example: buttonSize 60 and buttonGap 5 give 65-px slots, so x = 140 px right of
                // buttonBarX is slot 2 (gang). Each gap counts toward the slot on its left. The
                // seventh drawn slot (direction) lies outside the tested range.
                int slot = (x - buttonBarX) / (buttonSize + buttonGap);
                // A button only sets hoveredIndex when its flag was set in the last
                // drawActionButtons call, so a grey button does nothing. Slot 0 opens the help
                // dialog straight away instead.
                switch (slot) {
                    case 0: // 规则说明
                    {
                        if (canEat) {
                            helpDialog.setCanceledOnTouchOutside(true);
                        }
                        helpDialog.setCancelable(true);
                        helpDialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_jieshao);
                        helpDialog.create();
                        TextView text0 = ((TextView) helpDialog.findViewById(net.telvinia.ad.R.id.tvMessage));

                        ((TextView) helpDialog.findViewById(com.tencent.tmgp.majiangall.R.id.tvClose)).setOnClickListener(this::onHelpCloseTouched);
                        text0.setText("1、红中是自由牌，可以当任意万、饼、条\n2、可碰、杠，不能吃\n3、获得4个红中，视为和牌\n4、大胡可以抓胡，小胡只能自摸\n5、抓鸟:平胡一只，大胡两只，超大胡四只\n抓鸟翻倍:1,5,9对全部输家加倍;3,7对对面加倍;2,6对右手边加倍;4,8对左手边加倍\n");
                        if (!helpDialog.isShowing()) {
                            helpDialog.show();
                        }
                        break;
                    }
                    case 1: // 碰
                        if (canPeng) {
                            hoveredIndex = ACTION_PENG;
                        }
                        break;
                    case 2: // 杠
                        if (canGang) {
                            hoveredIndex = ACTION_GANG;
                        }
                        break;
                    case 3: // 胡
                        if (canHu) {
                            hoveredIndex = ACTION_HU;
                        }
                        break;
                    case 4: // 听
                        if (canTing) {
                            hoveredIndex = ACTION_TING_PICK;
                        }
                        break;
                    case 5: // 过
                        if (canAnyAction) {
                            hoveredIndex = ACTION_PASS;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // 已听牌时不能再选手牌
        if (MainUI.uiinstance.GetHasInTinged(0)) return;
        // 只有自家回合才处理手牌点击
        if (MainUI.uiinstance.GetnActive() == 0) {
            // Hand slots are tileWidth wide from selfHandX. With tileWidth 123, x = selfHandX +
            // 400 gives slot 3. Slots before GetPaiStart(0) are exposed melds and become -1.
            if (x > selfHandX && x < tileWidth * 13 + selfHandX) {
                if (y > selfHandY && y < selfHandY + tileHeight) {
                    hoveredIndex = (x - selfHandX) / tileWidth;
                    if (hoveredIndex < MainUI.uiinstance.GetPaiStart(0)) {
                        hoveredIndex = -1;
                    }
                }
            }

            // 新摸的牌
            if (x > tileWidth * 13 + selfHandX + 8 + tileWidth / 5 && x < selfHandX + tileWidth * 14 + 8 + tileWidth / 5) {
                // This box starts 8 px and width/5 past slot 12 and is one tileWidth wide, where
                // drawSelfHand draws the new tile.
                if (y > selfHandY && y < selfHandY + tileHeight) {
                    // Slot 14 stands for the drawn tile, in both drawSelfHand and handleAction.
                    hoveredIndex = 14; // 新牌索引为14
                }
            }
        }

        // 更新 selectedTiles
        if (selectedTiles.size() > 0) {
            // The click sound plays when the selection moves to a different target, including a
            // button or nothing. Only tile slots below 100 are kept as the new selection.
            if (selectedTiles.get(0) != hoveredIndex) {
                selectedTiles.clear();
                MainUI.uiinstance.Lemon.playSound(80);

                if (hoveredIndex != -1 && hoveredIndex < 100) {
                    selectedTiles.add(hoveredIndex);
                }
            }

            if (hoveredIndex == -1) {
                selectedTiles.clear();
            }

        } else {
            // On a fresh selection the click sound only plays on seat 0's turn, when a tile was
            // actually picked.
            selectedTiles.clear();
            if (hoveredIndex != -1 && hoveredIndex < 100) {
                selectedTiles.add(hoveredIndex);
            }

            if (MainUI.uiinstance.GetnActive() == 0 && selectedTiles.size() > 0) {
                MainUI.uiinstance.Lemon.playSound(80);
            }
        }
        // The engine is told the current hover target on every call, including -1 and button
        // codes.
        MainUI.uiinstance.SetnFirst(hoveredIndex);
    }

    /**
     * These are indexed by seat 0–3. loadBadgeBitmaps fills them, and they stay null until it
     * runs, which drawPieceAt tolerates.
     */
    private Bitmap[] tingBadgeBitmaps = new Bitmap[4];
    private Bitmap[] huBadgeBitmaps = new Bitmap[4];
    private Point[] badgePoints = new Point[4];

}
