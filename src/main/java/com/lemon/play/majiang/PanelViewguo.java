/*
 * Draws a four-seat mahjong table on an Android View and turns touches into moves, while the game
 * rules and state sit behind MainUI.uiinstance. setupLayout derives every size and anchor from the
 * view bounds, and loadAllTileBitmaps and rescaleBackgroundBitmaps then build the scaled image
 * sets that onDraw paints according to gameState. Progress is driven by Handler callbacks:
 * turnRunnable steps the dice stage from state 2 to 5, and goonRunnable asks MainUI.Goon() for the
 * next event and usually reschedules itself. Touch down and move update hoverIndex, and touch up
 * submits it through handleAction.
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

public class PanelViewguo extends View {

    /**
     * Needs MainUI.uiinstance to exist already, because the intro dialog is built from it here.
     * Every slot of paiQiangData starts at -1, which drawWall treats as an empty wall position, so
     * no wall is painted until MainUI fills the array. Each of the six tile image arrays has 35
     * slots: indices 0-33 match the tile ids used in tileNames, and index 34 is the image the
     * drawing code paints for face-down tiles.
     */
    public PanelViewguo(Context context, AttributeSet attrs) {
        super(context, attrs);
        fanCounts = new int[4][16];
        introDialog = new Dialog(MainUI.uiinstance, net.telvinia.ad.R.style.POLICY_about);
        playedTiles = new ArrayList<>();
        shiftX = 0;
        shiftY = 0;
        // Index i names tile id i: 0-8 are the 万 suit, 9-17 条, 18-26 饼, 27-30 the four winds and
        // 31-33 the three dragons; showTingHintToast looks names up with the ids MainUI returns.
        tileNames = new String[]{"一万", "二万", "三万", "四万", "五万", "六万",
                "七万", "八万", "九万", "一条", "二条", "三条", "四条", "五条", "六条", "七条",
                "八条", "九条", "一饼", "二饼", "三饼", "四饼", "五饼", "六饼", "七饼", "八饼",
                "九饼", "东风", "南风", "西风", "北风", "中", "发", "白"};
        tilePaint = new Paint();
        zimoRects = new ArrayList<>();
        zhuaRects = new ArrayList<>();
        selectedIndices = new ArrayList<>();
        paiQiangData = new int[136];
        for (int i = 0; i < 136; i++) {
            paiQiangData[i] = -1; // 初始化为-1
        }
        tilesDownLi = new Bitmap[35];
        tilesDownTang = new Bitmap[35];
        tilesLeftZuo = new Bitmap[35];
        this.tilesRightYou = new Bitmap[35];
        tilesDownPing = new Bitmap[35];
        smallTiles = new Bitmap[35];
        tingChoices = new int[64];
        hoverIndex = -1;
        gangMode = false;
        scorePaint = new Paint();
        scorePaint.setColor(Color.WHITE);
        scorePaint.setAntiAlias(true);
        scorePaint.setTextSize(30);
    }

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    static final int CALL_TYPE_THREE = 3;
    static final int CALL_TYPE_FOUR = 4;
    static final int CALL_TYPE_FIVE = 5;
    // 操作按钮编号
    static final int ACTION_CHI = 100;
    /**
     * Like ACTION_CHI above, every action code is 100 or more, so it never overlaps hand slot
     * indices 0-14; updateHover and onTouchEvent use the test index < 100 to tell a tile slot from
     * a button.
     */
    static final int ACTION_PENG = 101;
    static final int ACTION_GANG = 102;
    static final int ACTION_HU = 103;
    static final int ACTION_PASS = 104;
    static final int ACTION_TING = 105;
    /**
     * Delay used for every goon step and every automatic check, so the automatic game advances at
     * most one step per 800 ms.
     */
    static final int DELAY_LONG_MS = 800;
    // 弃牌区每行显示的数量
    static int maxVisibleRow = 15;
    /**
     * Overwritten on every drawDiscards call with the number of small tiles that fit across the
     * six-button bar; 10 is only the value before the first frame. maxVisibleRow, above, caps each
     * side discard column and is set to 12 on the tablet branch in drawDiscards.
     */
    static int visibleDiscardCount = 10;
    /**
     * goonRunning is true from scheduleGoon until goonRunnable starts, so a second request in that
     * window is dropped and at most one goon step is queued. Being static, it is shared by every
     * instance of this view.
     */
    static boolean goonRunning;
    static boolean roundBusy;
    /**
     * Base pixel sizes; setupLayout replaces all the static sizes below with values scaled to the
     * view, so these only apply before layout.
     */
    static final int BASE_TILE_WIDTH = 129;
    static final int BASE_TILE_HEIGHT = 200;
    static final int BASE_SIDE_WIDTH = 120;
    static final int BASE_SIDE_HEIGHT = 80;
    static int tileWidth = BASE_TILE_WIDTH;
    static int tileHeight = BASE_TILE_HEIGHT;
    static int sideTileWidth = BASE_SIDE_WIDTH;
    static int sideTileHeight = BASE_SIDE_HEIGHT;
    static int wallTileWidth = BASE_SIDE_WIDTH;
    static int wallTileHeight = BASE_SIDE_HEIGHT;
    static int bigTileWidth = BASE_SIDE_WIDTH;
    static int bigTileHeight = BASE_SIDE_HEIGHT;
    static int discardTileWidth = BASE_TILE_WIDTH;
    static int discardTileHeight = BASE_TILE_HEIGHT;
    static int handTileWidth = BASE_TILE_WIDTH;
    static int handTileHeight = BASE_TILE_HEIGHT;
    /**
     * Factor setupLayout applied to the 124-pixel base tile width, e.g. 123/124 ≈ 0.99 on a 1920 ×
     * 1080 view.
     */
    static float layoutScale;
    /**
     * Drawn side length of each die; diceUnit is one cell of the dice sprite sheet, which
     * loadAllTileBitmaps scales to 10 cells wide and 3 cells tall.
     */
    public static int diceSize;
    public static int diceUnit;
    /**
     * Base size of the hu text before scaledDensity is applied in drawHuText; textOffset is
     * overwritten there with handStartX on every draw.
     */
    private static float titleTextSize = 20.0F;
    private static float textOffset = 16.0F;
    private static final String downloadDir = Environment.getExternalStorageDirectory() + "/download_test/";

    // 图形资源
    public Bitmap diceBitmap;
    Bitmap backgroundBitmap;
    Bitmap bannerBitmap;
    public Bitmap logoBitmap;
    public float logoX;
    public float logoY;
    public Bitmap flowerBitmap1;
    public Bitmap flowerBitmap2;
    Bitmap upTileBitmap;
    Bitmap downTileBitmap;
    Bitmap leftTileBitmap;
    Bitmap rightTileBitmap;
    Bitmap arrowBitmap;
    Bitmap chiOneBitmap;
    Bitmap chiTwoBitmap;
    Bitmap pengOneBitmap;
    Bitmap pengTwoBitmap;
    Bitmap huOneBitmap;
    Bitmap huTwoBitmap;
    Bitmap gangOneBitmap;
    Bitmap gangTwoBitmap;
    Bitmap guoOneBitmap;
    Bitmap guoTwoBitmap;
    Bitmap tingOneBitmap;
    Bitmap tingTwoBitmap;
    Bitmap bitmapTemp;
    /**
     * Tile image sets indexed by tile id 0-33 plus 34 for the back: tilesDownLi for standing
     * bottom-hand tiles, tilesDownTang for flat bottom tiles and the wall, tilesLeftZuo and
     * tilesRightYou for the side seats, tilesDownPing for the top seat, and smallTiles for the
     * bottom discard row and the ting thumbnails.
     */
    Bitmap[] tilesDownLi;
    Bitmap[] tilesDownTang;
    Bitmap[] tilesLeftZuo;
    Bitmap[] tilesRightYou;
    Bitmap[] tilesDownPing;
    Bitmap[] smallTiles;
    /**
     * One marker per seat, indexed by seat number; seat 0's images are twice the size of the
     * others, and bitmapPoints holds where each is drawn. All three arrays are filled by
     * loadTileBitmaps.
     */
    private Bitmap[] tingBitmaps = new Bitmap[4];
    private Bitmap[] huBitmaps = new Bitmap[4];
    private Point[] bitmapPoints = new Point[4];

    // 布局坐标
    int leftX;
    int topY;
    int rightX;
    int bottomY;
    public int screenWidth;
    public int screenHeight;
    int wallStartX;
    int bottomWallY;
    int tileLeftX;
    int topWallY;
    int leftDiscardX;
    int wallStartY;
    int rightDiscardX;
    int sideStartY;
    /**
     * How far the currently selected bottom tile is lifted; setupLayout resets it to a sixth of
     * tileHeight.
     */
    int raiseOffset = 30;
    /**
     * handStartX and handRowY anchor the bottom player's hand, handOffsetX and handRowY2 the top
     * seat's hand.
     */
    int handStartX;
    int handRowY;
    int handOffsetX;
    int handRowY2;
    int leftHandX;
    int leftHandY;
    int rightHandX;
    int rightHandY;
    int centerX;
    int centerY;
    /**
     * Left edge and top of the row of seven button slots, each buttonSize wide plus buttonGap;
     * updateHover and drawActionButtons must use the same geometry so taps land on the drawn
     * buttons.
     */
    int buttonBarX;
    int buttonBarY;
    int buttonGap;
    int buttonSize;
    int markSize;
    public int diceValue1;
    public int diceValue2;
    public int diceX1;
    public int diceY1;
    public int diceX2;
    public int diceY2;
    int dialogWidth;
    int dialogHeight;
    int layoutWidth;
    int layoutLeft;
    int layoutHeight;
    int layoutTop;
    int tileSpacing;
    /**
     * Last code returned by MainUI.PutDown in handleAction.
     */
    int actionResult;
    /**
     * 2 shows only the wall, 3 the wall and dice, 4 is a short pause and 5 is play; turnRunnable
     * moves 2 → 3 → 4 → 5, and touch input only acts in state 5.
     */
    public int gameState;

    // 按钮状态
    boolean canGang = false;
    boolean canHu = false;
    boolean canChi = false;
    boolean canPeng = false;
    boolean canAnyAction = false;
    boolean canTingAfter = false;
    /**
     * True while the player picks which tile to discard to declare ting;
     * tingChoices[0..tingChoiceCount) then holds the allowed positions as filled by
     * ReadCanTingChu.
     */
    boolean tingSelecting = false;
    int tingChoiceCount;
    public int[] tingChoices;

    // 加载进度
    public int loadProgress = 0;
    public int loadTotal = 10;

    Handler delayHandler = new Handler();
    /**
     * Submits action 14, the slot of the newly drawn tile, as if the player had tapped it.
     */
    Runnable autoDiscardRunnable = new Runnable() {
        @Override
        public void run() {
            handleAction(14);
        }
    };
    Handler goonHandler = new Handler();
    public boolean goonPending = false;
    /**
     * Runs one step of the game loop. goonRunning is cleared first so the step can queue its own
     * successor, and goonPending makes onTouchEvent swallow touches while the step runs. Most
     * event codes from Goon() play a sound and reschedule after 800 ms; code 20, code 1 and the
     * ending codes do not, so the loop then waits until handleAction or a new round schedules it
     * again.
     */
    Runnable goonRunnable = new Runnable() {
        @Override
        public void run() {
            goonRunning = false;
            goonPending = true;
            int result = MainUI.uiinstance.Goon();
            System.out.println("Goon=" + result);
            // -1 ends the run; the return value of GetbOver is ignored here.
            if (result == -1) {
                MainUI.uiinstance.GetbOver();
            } else if (result == 20) {
                if (MainUI.uiinstance.GetHasInTinged(0)) {
                    checkHuOrGangAvailable();
                    selectedIndices.clear();
                } else {
                    canTingAfter = MainUI.uiinstance.GetIsCanTing();
                }
            } else {
                switch (result) {
                    // 1 gives the same automatic continuation for a ting player, but leaves
                    // canTingAfter unchanged.
                    case 1:
                        if (MainUI.uiinstance.GetHasInTinged(0)) {
                            checkHuOrGangAvailable();
                            selectedIndices.clear();
                        }
                        break;
                    case 2:
                        MainUI.uiinstance.ShowResultDialog();
                        break;
                    // 3 and 6 play sound 38, the id handleAction uses for hu, record fan numbers,
                    // show the result dialog when the hu ends the round, and keep the loop going.
                    case 3:
                    case 6: {
                        int active = MainUI.uiinstance.GetnActive();
                        MainUI.uiinstance.Lemon.playCardSound(active, 38);
                        showFanNumbers();
                        if (MainUI.uiinstance.IsOverWhenHu()) {
                            MainUI.uiinstance.ShowResultDialog();
                        }
                        scheduleGoon(DELAY_LONG_MS);
                        break;
                    }
                    // 4 and 7 play sound 37, the gang id in handleAction, and call ClearGangScore
                    // for the active seat before continuing.
                    case 4:
                    case 7: {
                        int active = MainUI.uiinstance.GetnActive();
                        MainUI.uiinstance.Lemon.playCardSound(active, 37);
                        MainUI.uiinstance.ClearGangScore(active);
                        scheduleGoon(DELAY_LONG_MS);
                        break;
                    }
                    // 5 voices the tile just discarded: the sound id is tile id + 1, so only ids
                    // 0-33 map to a sound, e.g. tile 27 plays sound 28.
                    case 5: {
                        int user = MainUI.uiinstance.GetChuPaiUser();
                        int justOut = MainUI.uiinstance.GetJustOutPai();
                        if (justOut > -1 && justOut < 34) {
                            MainUI.uiinstance.Lemon.playCardSound(user, justOut + 1);
                        }
                        scheduleGoon(DELAY_LONG_MS);
                        break;
                    }
                    // 8 and 9 play sounds 36 and 35, the same ids handleAction plays for its
                    // results 5 and 3, then continue.
                    case 8:
                        MainUI.uiinstance.Lemon.playCardSound(MainUI.uiinstance.GetnActive(), 36);
                        scheduleGoon(DELAY_LONG_MS);
                        break;
                    case 9:
                        MainUI.uiinstance.Lemon.playCardSound(MainUI.uiinstance.GetnActive(), 35);
                        scheduleGoon(DELAY_LONG_MS);
                        break;
                    case 10:
                        scheduleGoon(DELAY_LONG_MS);
                        break;
                    default:
                        break;
                }
            }
            // Repaint after every step; goonPending is cleared only afterwards, so touches stay
            // ignored for the whole step.
            invalidate();
            goonPending = false;
        }
    };
    Handler emptyHandler = new Handler();
    Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    Handler turnHandler = new Handler();
    // 掷骰子动画的状态推进
    Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            // Each call advances one stage: in state 2 it picks two dice faces 0-5, switches to 3
            // and comes back after 1000 ms; in 3 it switches to 4 and comes back after 500 ms; in
            // 4 it starts the round and settles in 5. Any other state ends the chain.
            int state = gameState;
            if (state != 2) {
                if (state == 3) {
                    gameState = 4;
                    MainUI.uiinstance.panelview_guo.invalidate();
                    postTurnDelayed(500);
                    return;
                }
                if (state != 4) {
                    return;
                }
                // startNewRound reads diceValue1 + diceValue2, so the dice must have been rolled
                // in state 2 before this stage is reached.
                startNewRound();
                gameState = 5;
            } else {
                gameState = 3;
                postTurnDelayed(1000);
                // Values are 0-based face indices that drawDice uses as sprite columns; the 300 ms
                // pause sits between the two random draws.
                diceValue1 = (int) (Math.random() * 6.0);
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                diceValue2 = (int) (Math.random() * 6.0);
                MainUI.uiinstance.HideSezi();
            }
            MainUI.uiinstance.panelview_guo.invalidate();
        }
    };

    /**
     * Four rows of 16 fan values; showFanNumbers fills the first row whose entry 0 is -1.
     */
    public int[][] fanCounts;
    Dialog introDialog;
    /**
     * Raw list of tile id + 1 for each face-up meld or discard tile drawn; onDraw clears it at the
     * start of each play frame, so it only reflects the latest paint.
     */
    List playedTiles;
    /**
     * Offsets for the side seats' face-down tiles, set by drawRightHand and read by drawLeftHand,
     * so the right hand must be drawn first in a frame; both start at 0.
     */
    int shiftX;
    int shiftY;
    public String[] tileNames;
    public Paint tilePaint;
    /**
     * Hit boxes of the ting thumbnails drawn by drawZimoTiles and drawZhuaTiles, rebuilt every
     * frame and tested in onTouchEvent.
     */
    public List<RectF> zimoRects;
    public List<RectF> zhuaRects;
    /**
     * Holds at most one entry, the hand slot (0-12 or 14) currently picked; drawBottomHand lifts
     * that tile by raiseOffset.
     */
    List<Integer> selectedIndices;
    // 牌墙数据
    int[] paiQiangData;
    /**
     * -1 for nothing, 0-12 for a hand slot, 14 for the newly drawn tile, or an ACTION_ code for a
     * button; onTouchEvent passes this value to handleAction on touch up.
     */
    public int hoverIndex;
    /**
     * Chooses what selection mode (GetbSelect) picks: true for gang candidates, false for chi
     * pairs; handleAction sets it from results 8 and 7.
     */
    boolean gangMode;
    public Paint scorePaint;
    /**
     * Created lazily by drawHuText; huBounds doubles as the tap area that opens the intro dialog
     * and stays null until drawHuText first runs.
     */
    private Paint huPaint;
    private String huText;
    private Rect huBounds;
    private float huTextX;
    private float huTextY;
    private float huTextSize;

    /**
     * Converts dp to pixels with rounding, e.g. 10 dp at density 2.75 gives (int)(27.5 + 0.5) =
     * 28.
     */
    private int dipToPx(Context context, float f) {
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Skips the draw when any argument is null, so markers whose bitmaps or positions are not
     * built yet are simply not painted.
     */
    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, Point point) {
        if (canvas == null || bitmap == null || point == null) {
            return;
        }
        canvas.drawBitmap(bitmap, point.x, point.y, null);
    }

    /**
     * Seat 0's hu marker takes priority over its ting marker. In two-player mode the only opponent
     * is seat 1, shown with the top-seat image and position (index 2); in four-player mode seats
     * 1-3 each use their own index.
     */
    private void drawTingMarkers(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (MainUI.uiinstance.GetHasInHued(0)) {
            drawBitmapAt(canvas, huBitmaps[0], bitmapPoints[0]);
        } else if (MainUI.uiinstance.GetHasInTinged(0)) {
            drawBitmapAt(canvas, tingBitmaps[0], bitmapPoints[0]);
        }

        if (MainUI.uiinstance.m_PlayType == MainUI.uiinstance.PLAY_TWO) {
            if (MainUI.uiinstance.GetHasInTinged(1)) {
                drawBitmapAt(canvas, tingBitmaps[2], bitmapPoints[2]);
            }
            return;
        }

        for (int i = 1; i < 4; i++) {
            if (MainUI.uiinstance.GetHasInHued(i)) {
                drawBitmapAt(canvas, huBitmaps[i], bitmapPoints[i]);
            } else if (MainUI.uiinstance.GetHasInTinged(i)) {
                drawBitmapAt(canvas, tingBitmaps[i], bitmapPoints[i]);
            }
        }
    }

    /**
     * Needs buttonSize and the hand anchors from setupLayout, which is why it runs at the end of
     * loadAllTileBitmaps. Seat 0's markers are scaled to 2 × buttonSize and centred horizontally
     * 2.5 tile heights above the bottom edge; the others use buttonSize, with seats 1 and 3
     * centred vertically beside their hands and seat 2 centred at the top, tileSpacing down.
     */
    private void loadTileBitmaps() {
        tingBitmaps[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.ting);
        tingBitmaps[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingr);
        tingBitmaps[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingu);
        tingBitmaps[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingl);
        huBitmaps[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hule);
        huBitmaps[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huler);
        huBitmaps[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huleu);
        huBitmaps[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hulel);

        tingBitmaps[0] = Bitmap.createScaledBitmap(tingBitmaps[0], buttonSize * 2, buttonSize * 2, true);
        for (int i = 1; i < 4; i++) {
            tingBitmaps[i] = Bitmap.createScaledBitmap(tingBitmaps[i], buttonSize, buttonSize, true);
        }

        huBitmaps[0] = Bitmap.createScaledBitmap(huBitmaps[0], buttonSize * 2, buttonSize * 2, true);
        for (int i2 = 1; i2 < 4; i2++) {
            huBitmaps[i2] = Bitmap.createScaledBitmap(huBitmaps[i2], buttonSize, buttonSize, true);
        }

        bitmapPoints[0] = new Point(leftX + ((rightX - leftX) - (buttonSize * 2)) / 2,
                (int) (bottomY - (tileHeight * 2.5f)));
        bitmapPoints[1] = new Point(rightHandX + sideTileWidth - buttonSize, topY + ((bottomY - topY) - buttonSize) / 2);
        bitmapPoints[2] = new Point(leftX + ((rightX - leftX) - buttonSize) / 2, tileSpacing);
        bitmapPoints[3] = new Point(leftHandX + tileSpacing, topY + ((bottomY - topY) - buttonSize) / 2);
    }

    private void dismissIntro(View view) {
        introDialog.dismiss();
    }

    /**
     * Builds two lines from the lists returned by GetTingPaiAsZimo and GetTingPaiAsZhua, each tile
     * named through tileNames and joined with 、. A list with no tiles gives an empty line. Ids
     * outside tileNames are skipped but their separator is still written; ids {0, 27} give
     * 可自摸【一万、东风】.
     */
    private void showTingHintToast() {
        System.out.println("停牌后，toast弹框");
        int[] dd_line = new int[36];
        int count = MainUI.uiinstance.GetTingPaiAsZimo(dd_line);
        StringBuilder sbTing = new StringBuilder("可自摸【");
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (dd_line[i] >= 0 && dd_line[i] < tileNames.length) {
                    sbTing.append(tileNames[dd_line[i]]);
                }
                if (i < count - 1) {
                    sbTing.append("、");// 多个牌用顿号分隔
                }
            }
            sbTing.append("】");
        } else {
            sbTing.setLength(0);
            sbTing.append("");
        }
        // 构建第二行：可抓和的牌，如无则置空
        int[] dd_line2 = new int[36];
        int count2 = MainUI.uiinstance.GetTingPaiAsZhua(dd_line2);
        StringBuilder sbZhua = new StringBuilder("可抓和【");
        if (count2 > 0) {
            for (int j = 0; j < count2; j++) {
                if (dd_line2[j] >= 0 && dd_line2[j] < tileNames.length)
                    sbZhua.append(tileNames[dd_line2[j]]);
                if (j < count2 - 1)
                    sbZhua.append("、");// 多个牌用顿号分隔
            }
            sbZhua.append("】");
        } else {
            sbZhua.setLength(0);
            sbZhua.append("");
        }
        // The toast sits at the bottom, offset upward by one tile height.
        showToast(MainUI.uiinstance.getApplicationContext(),
                sbTing.toString() + "\n" + sbZhua.toString(),
                tileHeight);
    }

    public static boolean isNonNegative(int i) {
        return i >= 0;
    }

    /**
     * Used for tile ids: rejects -1 and any id past the array end, so an empty or unknown slot is
     * skipped instead of indexing out of range.
     */
    public static boolean isIndexInBounds(int index, Bitmap[] bitmapArr) {
        if (index >= bitmapArr.length) {
            return false;
        }
        return index >= 0;
    }

    public void postEmptyDelayed(int delayMs) {
        emptyHandler.postDelayed(emptyRunnable, delayMs);
    }

    /**
     * turnRunnable chains its stages by calling this with the delay to the next stage.
     */
    public void postTurnDelayed(int delayMs) {
        turnHandler.postDelayed(turnRunnable, delayMs);
    }

    /**
     * Each call posts a new Runnable, so repeated calls queue repeated checks.
     */
    void postCheckAfterDiscard(int delayMs) {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PanelViewguo.this.checkAfterDiscard(delayMs);
            }
        }, delayMs);
    }

    /**
     * Queues goonRunnable unless one is already waiting; the flag is cleared when the runnable
     * starts, not when it finishes, so the step itself may schedule the next one.
     */
    public void scheduleGoon(int delayMs) {
        if (goonRunning) {
            return;
        }
        goonRunning = true;
        goonHandler.postDelayed(goonRunnable, delayMs);
    }

    /**
     * Same guard and behaviour as scheduleGoon.
     */
    public void scheduleGoonRetry(int delayMs) {
        if (goonRunning) {
            return;
        }
        goonRunning = true;
        goonHandler.postDelayed(goonRunnable, delayMs);
    }

    /**
     * Null-tolerant drawBitmap, so an image that is not loaded is skipped rather than drawn;
     * drawOverlayBitmap below does the same.
     */
    public void drawBitmapIfPresent(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    public void drawOverlayBitmap(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    /**
     * Works on id + 1: 1-9 万, 10-18 条, 19-27 筒, 28-34 winds and dragons. E.g. index 12 becomes 13
     * and returns 4条. Index -1 gives 0, which passes the first check but matches no range, so it
     * also returns the empty string.
     */
    String tileLabel(int index) {
        int tileId = index + 1;
        if (tileId <= -1 || tileId > 34) {
            return "";
        }
        if (tileId >= 1 && tileId <= 9) {
            return tileId + "万";
        }
        if (tileId >= 10 && tileId <= 18) {
            return (tileId - 9) + "条";
        }
        if (tileId >= 19 && tileId <= 27) {
            return (tileId - 18) + "筒";
        }
        switch (tileId) {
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

    /**
     * Sets content, close handler and rules text on every call, then shows the dialog only if it
     * is not already visible, so repeated taps do not stack dialogs.
     */
    @SuppressLint("SetTextI18n")
    public void showIntroDialog() {
        introDialog.setCanceledOnTouchOutside(true);
        introDialog.setCancelable(true);
        introDialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_jieshao);
        introDialog.create();

        TextView tvClose1 = (TextView) introDialog.
                findViewById(com.tencent.tmgp.majiangall.R.id.tvClose);
        tvClose1.setOnClickListener(v -> dismissIntro(v));

        TextView message = (TextView) introDialog.
                findViewById(net.telvinia.ad.R.id.tvMessage);
        message.setText("1、8番起和\n" +
                "2、可吃、碰、杠\n" +
                "3、支持7对、全不靠、组合龙特殊番种\n" +
                "4、杠上花时所和不一定要在听牌列表\n" +
                "5、有难度，适合有一定麻将基础玩家");
        if (!introDialog.isShowing()) {
            introDialog.show();
        }
    }

    public void showToast(Context context, String message, int yOffset) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }

    /**
     * Automatic move for a player in ting, in priority order: hu if possible; a gang if possible
     * and CheckGangNoChange allows it, followed by ReDoTing and another check after 800 ms since
     * the gang changes the hand; otherwise discard the newly drawn tile (action 14) if one exists;
     * otherwise pass.
     */
    void checkAfterDiscard(int delayMs) {
        if (MainUI.uiinstance.GetbCanHu()) {
            handleAction(ACTION_HU);
        } else {
            if (MainUI.uiinstance.GetbCanGang()) {
                if (MainUI.uiinstance.CheckGangNoChange()) {
                    handleAction(ACTION_GANG);
                    MainUI.uiinstance.ReDoTing();
                    postCheckAfterDiscard(DELAY_LONG_MS);
                } else if (isValidTile(MainUI.uiinstance.GetwjNewPai(0))) {
                    invalidate();
                    handleAction(14);
                } else {
                    handleAction(ACTION_PASS);
                }
            } else if (isValidTile(MainUI.uiinstance.GetwjNewPai(0))) {
                invalidate();
                handleAction(14);
            } else {
                handleAction(ACTION_PASS);
            }
        }
    }

    /**
     * Hands the dice sum to MainUI (0-10, as each die is 0-5; faces 2 and 4 give 6), then deals
     * with SetPai, clears ting state and starts the goon loop after 800 ms.
     */
    void startNewRound() {
        MainUI.uiinstance.SetSezi(diceValue1 + diceValue2);
        roundBusy = false;
        MainUI.uiinstance.SetPai();
        new Random();
        canTingAfter = false;
        tingSelecting = false;
        scheduleGoonRetry(DELAY_LONG_MS);
    }

    /**
     * Maps a touch point to hoverIndex and keeps selectedIndices and MainUI's first-tile slot in
     * step with it. Buttons are tested first, using the enable flags from the last
     * drawActionButtons call, so a disabled button leaves hoverIndex at -1. Hand slots are tested
     * only on seat 0's turn.
     */
    void updateHover(int x, int y) {
        hoverIndex = -1;

        // 吃碰杠胡听过按钮区域
        if (x > buttonBarX && x < buttonBarX + (buttonSize + buttonGap) * 6) {
            if (y > buttonBarY && y < buttonBarY + buttonSize) {
                // 根据x坐标计算按钮位置
                int buttonIndex = (x - buttonBarX) / (buttonSize + buttonGap);

                // Example: with buttonSize 100 and buttonGap 5, x = buttonBarX + 320 gives 320 /
                // 105 = 3, the hu slot. The range test covers six slots; the seventh, the seat
                // indicator, is never hovered.
                switch (buttonIndex) {
                    case 0:
                        if (canChi) hoverIndex = ACTION_CHI;
                        break;
                    case 1:
                        if (canPeng) hoverIndex = ACTION_PENG;
                        break;
                    case 2:
                        if (canGang) hoverIndex = ACTION_GANG;
                        break;
                    case 3:
                        if (canHu) hoverIndex = ACTION_HU;
                        break;
                    case 4:
                        if (canTingAfter) hoverIndex = ACTION_TING;
                        break;
                    case 5:
                        if (canAnyAction) hoverIndex = ACTION_PASS;
                        break;
                }
            }
        }

        // 听牌后不能再选手牌
        if (MainUI.uiinstance.GetHasInTinged(0)) {
            // A ting player plays automatically, so the hand is not selectable, and neither the
            // selection nor SetnFirst is updated on this path.
            return;
        }

        // 手牌区
        if (MainUI.uiinstance.GetnActive() == 0) {
            // Slot = (x - handStartX) / tileWidth, and slots below GetPaiStart(0) hold melded
            // tiles that cannot be picked. E.g. tileWidth 123 and x = handStartX + 400 give slot
            // 3, rejected when GetPaiStart(0) is 4 or more.
            if (x > handStartX && x < handStartX + tileWidth * 13) {
                if (y > handRowY && y < handRowY + tileHeight) {
                    hoverIndex = (x - handStartX) / tileWidth;
                    if (hoverIndex < MainUI.uiinstance.GetPaiStart(0)) {
                        hoverIndex = -1;
                    }
                }
            }

            // 新摸的牌
            if (x > handStartX + tileWidth * 13 + 8 + tileWidth / 5 && x < handStartX + tileWidth * 14 + 8 + tileWidth / 5) {
                // The drawn tile sits one slot right of the hand after an 8 px gap plus a fifth of
                // a tile, matching where drawBottomHand paints it; its slot id is 14.
                if (y > handRowY && y < handRowY + tileHeight) {
                    hoverIndex = 14;
                }
            }
        }

        // A change of selection plays sound 80 and replaces the single selected slot; button codes
        // (100 and up) are never stored as a selection.
        if (selectedIndices.size() > 0) {
            if (selectedIndices.get(0).intValue() != hoverIndex) {
                selectedIndices.clear();
                MainUI.uiinstance.Lemon.playSound(80);
                if (hoverIndex != -1 && hoverIndex < 100) {
                    selectedIndices.add(Integer.valueOf(hoverIndex));
                }
            }
            if (hoverIndex == -1) {
                selectedIndices.clear();
            }
        } else {
            selectedIndices.clear();
            if (hoverIndex != -1 && hoverIndex < 100) {
                selectedIndices.add(Integer.valueOf(hoverIndex));
            }
            if (MainUI.uiinstance.GetnActive() == 0 && selectedIndices.size() > 0) {
                MainUI.uiinstance.Lemon.playSound(80);
            }
        }

        // Passes the hover value, button codes included, to MainUI.
        MainUI.uiinstance.SetnFirst(hoverIndex);
    }

    /**
     * Puts both dice 25% down the display, side by side and touching, centred within the table
     * width: baseX = (rightX - leftX - 2 × size) / 2, and the second die starts at baseX + size.
     */
    public void setDicePositions(int size, int spacing) {
        DisplayMetrics metrics = new DisplayMetrics();
        MainUI.uiinstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int y = (int) (metrics.heightPixels * 0.25);

        int baseX = (rightX - leftX - (size * 2)) / 2;
        diceX1 = baseX;
        diceY1 = y;
        diceX2 = baseX + size;
        diceY2 = y;
    }

    /**
     * Reads the whole asset, sized by available(), passes the buffer and the byte count to
     * MainUI.GetPaiBytes, then decodes that same array, so anything GetPaiBytes changes in the
     * buffer is reflected in the decoded image. Returns null when the asset cannot be opened or
     * read.
     */
    Bitmap loadAssetBitmap(String fileName) {
        AssetManager assets = MainUI.uiinstance.getAssets();
        try (InputStream open = assets.open(fileName)) {
            int length = open.available();
            byte[] bArr = new byte[length];
            int read = open.read(bArr, 0, length);
            MainUI.uiinstance.GetPaiBytes(bArr, read);
            return BitmapFactory.decodeStream(new ByteArrayInputStream(bArr));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recomputes the enable flags only while GetbRun is true; chi and peng are offered only when
     * GetbwjState holds, and in selection mode the gang or chi button is forced on depending on
     * gangMode. The pass button is enabled whenever chi, peng, gang or hu is. Each button draws
     * its first image when enabled and its second when not.
     */
    void drawActionButtons(Canvas canvas) {
        int btnWidth = buttonSize + buttonGap;

        // 判断吃碰杠胡/听牌/过的状态
        canGang = false;
        canHu = false;
        canChi = false;
        canPeng = false;
        canAnyAction = false;
        if (MainUI.uiinstance.GetbRun()) {
            if (MainUI.uiinstance.GetbCanGang()) {
                canGang = true;
            }
            if (MainUI.uiinstance.GetbCanHu()) {
                canHu = true;
            }
            if (MainUI.uiinstance.GetbwjState()) {
                if (MainUI.uiinstance.GetbCanChi()) {
                    canChi = true;
                }
                if (MainUI.uiinstance.GetbCanPeng()) {
                    canPeng = true;
                }
            }
            if (MainUI.uiinstance.GetbSelect()) {
                if (gangMode) {
                    canGang = true;
                } else {
                    canChi = true;
                }
            }
            canAnyAction = canChi || canPeng || canGang || canHu;
        }

        // 第一个按钮是吃
        drawBitmapIfPresent(canvas, canChi ? this.chiOneBitmap : this.chiTwoBitmap, buttonBarX + btnWidth * 0, buttonBarY, null);
        // 第二个按钮是碰
        drawBitmapIfPresent(canvas, canPeng ? this.pengOneBitmap : this.pengTwoBitmap, buttonBarX + btnWidth * 1, buttonBarY, null);
        // 第三个按钮是杠
        drawBitmapIfPresent(canvas, canGang ? this.gangOneBitmap : this.gangTwoBitmap, buttonBarX + btnWidth * 2, buttonBarY, null);
        // 第四个按钮是胡
        drawBitmapIfPresent(canvas, canHu ? this.huOneBitmap : this.huTwoBitmap, buttonBarX + btnWidth * 3, buttonBarY, null);
        // 第五个按钮是听
        drawBitmapIfPresent(canvas, canTingAfter ? this.tingOneBitmap : this.tingTwoBitmap, buttonBarX + btnWidth * 4, buttonBarY, null);
        // 第六个按钮是过
        drawBitmapIfPresent(canvas, canAnyAction ? this.guoOneBitmap : this.guoTwoBitmap, buttonBarX + btnWidth * 5, buttonBarY, null);

        // 第七个按钮是方位显示
        Bitmap currentPlayerBitmap = this.downTileBitmap; // 初始化默认为底部（玩家自己）
        // Seats run 0 bottom, 1 right, 2 top, 3 left, the same numbering the hand-drawing methods
        // use; any other value keeps the bottom image.
        switch (MainUI.uiinstance.GetnActive()) {
            case 0:
                currentPlayerBitmap = this.downTileBitmap;
                break;
            case 1:
                currentPlayerBitmap = this.rightTileBitmap;
                break;
            case 2:
                currentPlayerBitmap = this.upTileBitmap;
                break;
            case 3:
                currentPlayerBitmap = this.leftTileBitmap;
                break;
        }
        drawBitmapIfPresent(canvas, currentPlayerBitmap, buttonBarX + btnWidth * 6, buttonBarY, null);
    }

    /**
     * Text comes from Lemon.extraText after GetHuNumber() is called. It is drawn at handStartX
     * with its baseline at its own height, so it sits at the very top, and huBounds is set to that
     * box for the tap test in onTouchEvent. The size is fixed on the first call at 20 sp, e.g. 60
     * px at scaledDensity 3.
     */
    void drawHuText(Canvas canvas) {
        if (huPaint == null) {
            huPaint = new Paint();
            huPaint.setColor(Color.WHITE);
            huPaint.setAntiAlias(true);
            huPaint.setTextAlign(Paint.Align.LEFT);
        }
        if (huBounds == null) {
            huBounds = new Rect();
        }
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        float density = getResources().getDisplayMetrics().density;
        if (huTextSize == 0) {
            huTextSize = titleTextSize * scaledDensity;
            huPaint.setTextSize(huTextSize);
        }
        MainUI.uiinstance.GetHuNumber();
        huText = MainUI.uiinstance.Lemon.extraText;
        if (huText != null && !huText.isEmpty()) {
            huPaint.getTextBounds(huText, 0, huText.length(), huBounds);
            int textHeight = huBounds.height();
            textOffset = handStartX;
            huTextX = textOffset * density;
            huTextY = textHeight;
            huBounds.set(handStartX, 0, handStartX + huBounds.width(), (int) huTextY);
            canvas.drawText(huText, handStartX, huTextY, huPaint);
        }
    }

    /**
     * Draws the GetTingPaiAsZhua tiles as thumbnails at 153/255 opacity, starting at the ting
     * button's slot and one thumbnail height below the button row top, under the row from
     * drawZimoTiles. Each thumbnail's box goes into zhuaRects for touch handling, and x advances
     * only for tiles that have a bitmap.
     */
    public void drawZhuaTiles(Canvas canvas) {
        zhuaRects.clear();
        tilePaint.setAntiAlias(true);
        tilePaint.setAlpha(153);
        int[] dd_line = new int[36];
        int count2 = MainUI.uiinstance.GetTingPaiAsZhua(dd_line);
        float x = buttonBarX + ((buttonSize + buttonGap) * 4);
        int i2 = 0;
        while (i2 < count2) {
            Bitmap tileBitmap = this.smallTiles[dd_line[i2]];
            if (tileBitmap != null) {
                float left = x;
                float top = this.buttonBarY + tileBitmap.getHeight();
                float right = tileBitmap.getWidth() + left;
                float bottom = tileBitmap.getHeight() + top;
                drawOverlayBitmap(canvas, tileBitmap, left, top, tilePaint);
                zhuaRects.add(new RectF(left, top, right, bottom));
                x = tileBitmap.getWidth() + left;
            }
            i2++;
        }
    }

    /**
     * Same layout as drawZhuaTiles for the GetTingPaiAsZimo list, placed on the button row itself;
     * onDraw calls both only while seat 0 is in ting.
     */
    public void drawZimoTiles(Canvas canvas) {
        zimoRects.clear();
        tilePaint.setAntiAlias(true);
        tilePaint.setAlpha(153);
        int[] dd_line = new int[36];
        int count = MainUI.uiinstance.GetTingPaiAsZimo(dd_line);
        float x = buttonBarX + ((buttonSize + buttonGap) * 4);
        int i = 0;
        while (i < count) {
            Bitmap tileBitmap = this.smallTiles[dd_line[i]];
            if (tileBitmap != null) {
                float left = x;
                float top = this.buttonBarY;
                float right = tileBitmap.getWidth() + left;
                float bottom = tileBitmap.getHeight() + top;
                drawOverlayBitmap(canvas, tileBitmap, left, top, tilePaint);
                zimoRects.add(new RectF(left, top, right, bottom));
                x = tileBitmap.getWidth() + left;
            }
            i++;
        }
    }

    /**
     * Order matters: drawRightHand sets shiftX and shiftY, which drawLeftHand reads.
     */
    void drawHands(Canvas canvas) {
        drawRightHand(canvas);
        drawTopHand(canvas);
        drawLeftHand(canvas);
    }

    /**
     * Draws seat 1 as a vertical column whose rows are step = 70% of wallTileHeight apart, moved
     * down by two wall-tile heights. While the round runs and seat 1 has not won, melded slots [0,
     * paiStart) are face-up and the rest are narrow backs cut from the right half of the standing
     * back image; once the round is over or seat 1 has won, all 13 slots and the drawn tile are
     * face-up.
     */
    void drawRightHand(Canvas canvas) {
        int paiStart = MainUI.uiinstance.GetPaiStart(1);
        int[] dd_line = new int[13];
        MainUI.uiinstance.GetPaiInHand(1, dd_line);
        int offsetY = wallTileHeight * 2;
        int step = wallTileHeight * 70 / 100;
        //右边牌
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(1)) {
            // backWidth = 40% of wallTileHeight and backHeight = two row steps; e.g.
            // wallTileHeight 78 gives step 54 and a back of 31 × 108.
            int backWidth = wallTileHeight * 40 / 100;
            int backHeight = step * 200 / 100;
            Bitmap backBitmap = Bitmap.createScaledBitmap(
                    Bitmap.createBitmap(this.tilesDownLi[34], tileWidth / 2, 0, tileWidth / 2, tileHeight),
                    backWidth, backHeight, true);
            // These offsets are also used by drawLeftHand later in the same frame.
            this.shiftX = -backWidth;
            this.shiftY = -backHeight / 3;
            // wjState 1 adds the just-drawn tile as an extra back above the column.
            if (MainUI.uiinstance.GetwjState(1) == 1) {
                drawBitmapIfPresent(canvas, backBitmap, rightHandX + sideTileWidth + this.shiftX,
                        rightHandY - sideTileHeight - 8 + shiftY + offsetY, null);
            }
            int backX = rightHandX + sideTileWidth + this.shiftX;
            if (paiStart > 0) {
                for (int n = 0; n < paiStart; n++) {
                    // Each face-up melded tile is recorded as id + 1 in playedTiles.
                    playedTiles.add(Integer.valueOf(dd_line[n] + 1));
                    if (isIndexInBounds(dd_line[n], this.tilesRightYou)) {
                        drawBitmapIfPresent(canvas, this.tilesRightYou[dd_line[n]], rightHandX,
                                rightHandY + n * step + offsetY, null);
                    }
                }
                // GetGangPai gives one entry per meld group of three slots. Kind 1 adds the fourth
                // tile face-up, lifted over the group's middle slot; any other nonzero kind paints
                // the three slots with the back image plus a lifted back in the middle. E.g. g = 2
                // covers slots 6-8, so pos is 7.
                int[] gangs = new int[4];
                MainUI.uiinstance.GetGangPai(1, gangs);
                int lift = sideTileHeight * 3 / 10;
                for (int g = 0; g < 4; g++) {
                    int kind = gangs[g];
                    if (kind != 0) {
                        int pos = g * 3 + 1;
                        if (kind == 1) {
                            if (!isIndexInBounds(dd_line[pos], this.tilesRightYou)) {
                                continue;
                            }
                            drawBitmapIfPresent(canvas, this.tilesRightYou[dd_line[pos]], rightHandX,
                                    rightHandY + pos * step - lift + offsetY, null);
                        } else {
                            drawBitmapIfPresent(canvas, this.tilesRightYou[34], rightHandX,
                                    rightHandY + (pos - 1) * step + offsetY, null);
                            drawBitmapIfPresent(canvas, this.tilesRightYou[34], rightHandX,
                                    rightHandY + (pos + 1) * step + offsetY, null);
                            drawBitmapIfPresent(canvas, this.tilesRightYou[34], rightHandX,
                                    rightHandY + pos * step - lift + offsetY, null);
                        }
                    }
                }
                for (int n = paiStart; n < 13; n++) {
                    drawBitmapIfPresent(canvas, backBitmap, backX, rightHandY + n * step + shiftY + offsetY, null);
                }
            } else {
                for (int n = 0; n < 13; n++) {
                    drawBitmapIfPresent(canvas, backBitmap, backX, rightHandY + n * step + shiftY + offsetY, null);
                }
            }
        } else {
            // After the round, or once seat 1 has won, the drawn tile is shown above the column
            // and every valid hand slot face-up.
            if (MainUI.uiinstance.GetwjState(1) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(1);
                if (newPai >= 0 && isIndexInBounds(newPai, this.tilesRightYou)) {
                    drawBitmapIfPresent(canvas, this.tilesRightYou[newPai], rightHandX,
                            rightHandY - wallTileHeight - 8 + offsetY, null);
                }
            }
            for (int n = 0; n < 13; n++) {
                if (isIndexInBounds(dd_line[n], this.tilesRightYou)) {
                    drawBitmapIfPresent(canvas, this.tilesRightYou[dd_line[n]], rightHandX,
                            rightHandY + n * step + offsetY, null);
                }
            }
            // Meld overlays are drawn after the hand so the lifted fourth tile lands on top of it.
            int[] gangs = new int[4];
            MainUI.uiinstance.GetGangPai(1, gangs);
            int lift = sideTileHeight * 3 / 10;
            for (int g = 0; g < 4; g++) {
                int kind = gangs[g];
                if (kind != 0) {
                    int pos = g * 3 + 1;
                    if (kind == 1) {
                        if (!isIndexInBounds(dd_line[pos], this.tilesRightYou)) {
                            continue;
                        }
                        drawBitmapIfPresent(canvas, this.tilesRightYou[dd_line[pos]], rightHandX,
                                rightHandY + pos * step - lift + offsetY, null);
                    } else {
                        drawBitmapIfPresent(canvas, this.tilesRightYou[34], rightHandX,
                                rightHandY + (pos - 1) * step + offsetY, null);
                        drawBitmapIfPresent(canvas, this.tilesRightYou[34], rightHandX,
                                rightHandY + (pos + 1) * step + offsetY, null);
                        drawBitmapIfPresent(canvas, this.tilesRightYou[34], rightHandX,
                                rightHandY + pos * step - lift + offsetY, null);
                    }
                }
            }
        }
    }

    /**
     * Draws seat 2 mirrored along the top edge: slot n sits in column 12 - n, so slot 0 is on the
     * right, and the drawn tile goes past column 13 after an 8 px gap. Backs use the full
     * tilesDownPing[34] image, face-down meld groups use smallTiles[34], and lifted tiles rise by
     * a sixth of discardTileHeight. The face-up branch applies after the round or once seat 2 has
     * won.
     */
    void drawTopHand(Canvas canvas) {
        int startPai = MainUI.uiinstance.GetPaiStart(2);
        int[] dd_line = new int[13];
        MainUI.uiinstance.GetPaiInHand(2, dd_line);
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(2)) {
            Bitmap backBitmap = Bitmap.createBitmap(this.tilesDownPing[34], 0, 0, handTileWidth, handTileHeight);
            if (MainUI.uiinstance.GetwjState(2) == 1) {
                drawBitmapIfPresent(canvas, backBitmap, handOffsetX + handTileWidth * 13 + 8, handRowY2, null);
            }
            if (startPai > 0) {
                for (int n = 12; n >= startPai; n--) {
                    drawBitmapIfPresent(canvas, backBitmap, handOffsetX + (12 - n) * handTileWidth, handRowY2, null);
                }
                for (int n = startPai - 1; n >= 0; n--) {
                    // Unlike the side seats, negative slots are skipped before being recorded in
                    // playedTiles.
                    if (dd_line[n] >= 0) {
                        playedTiles.add(Integer.valueOf(dd_line[n] + 1));
                        if (isIndexInBounds(dd_line[n], this.tilesDownPing)) {
                            drawBitmapIfPresent(canvas, this.tilesDownPing[dd_line[n]],
                                    handOffsetX + (12 - n) * handTileWidth, handRowY2, null);
                        }
                    }
                }
                int[] gangs = new int[4];
                MainUI.uiinstance.GetGangPai(2, gangs);
                int lift = discardTileHeight / 6;
                for (int g = 0; g < 4; g++) {
                    int kind = gangs[g];
                    if (kind != 0) {
                        int pos = g * 3 + 1;
                        if (kind == 1) {
                            if (!isIndexInBounds(dd_line[pos], this.tilesDownPing)) {
                                continue;
                            }
                            drawBitmapIfPresent(canvas, this.tilesDownPing[dd_line[pos]],
                                    handOffsetX + (12 - pos) * handTileWidth, handRowY2 - lift, null);
                        } else {
                            drawBitmapIfPresent(canvas, this.smallTiles[34],
                                    handOffsetX + (12 - (pos - 1)) * handTileWidth, handRowY2, null);
                            drawBitmapIfPresent(canvas, this.smallTiles[34],
                                    handOffsetX + (12 - (pos + 1)) * handTileWidth, handRowY2, null);
                            drawBitmapIfPresent(canvas, this.smallTiles[34],
                                    handOffsetX + (12 - pos) * handTileWidth, handRowY2 - lift, null);
                        }
                    }
                }
            } else {
                for (int n = 12; n >= 0; n--) {
                    drawBitmapIfPresent(canvas, backBitmap, handOffsetX + (12 - n) * handTileWidth, handRowY2, null);
                }
            }
        } else {
            if (MainUI.uiinstance.GetwjState(2) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(2);
                if (newPai >= 0 && isIndexInBounds(newPai, this.tilesDownPing)) {
                    drawBitmapIfPresent(canvas, this.tilesDownPing[newPai], handOffsetX + handTileWidth * 13 + 8, handRowY2, null);
                }
            }
            for (int n = 12; n >= 0; n--) {
                if (isIndexInBounds(dd_line[n], this.tilesDownPing)) {
                    drawBitmapIfPresent(canvas, this.tilesDownPing[dd_line[n]],
                            handOffsetX + (12 - n) * handTileWidth, handRowY2, null);
                }
            }
            int[] gangs = new int[4];
            MainUI.uiinstance.GetGangPai(2, gangs);
            int lift = discardTileHeight / 6;
            for (int g = 0; g < 4; g++) {
                int kind = gangs[g];
                if (kind != 0) {
                    int pos = g * 3 + 1;
                    if (kind == 1) {
                        if (!isIndexInBounds(dd_line[pos], this.tilesDownPing)) {
                            continue;
                        }
                        drawBitmapIfPresent(canvas, this.tilesDownPing[dd_line[pos]],
                                handOffsetX + (12 - pos) * handTileWidth, handRowY2 - lift, null);
                    } else {
                        drawBitmapIfPresent(canvas, this.smallTiles[34],
                                handOffsetX + (12 - (pos - 1)) * handTileWidth, handRowY2, null);
                        drawBitmapIfPresent(canvas, this.smallTiles[34],
                                handOffsetX + (12 - (pos + 1)) * handTileWidth, handRowY2, null);
                        drawBitmapIfPresent(canvas, this.smallTiles[34],
                                handOffsetX + (12 - pos) * handTileWidth, handRowY2 - lift, null);
                    }
                }
            }
        }
    }

    /**
     * Draws seat 3 as a column from leftHandY with the same row step as the right seat. Backs are
     * cut from the left half of the standing back image and placed with the shiftX and shiftY left
     * by drawRightHand; the drawn tile goes below row 13 instead of above the column.
     */
    void drawLeftHand(Canvas canvas) {
        int paiStart = MainUI.uiinstance.GetPaiStart(3);
        int[] dd_line = new int[13];
        MainUI.uiinstance.GetPaiInHand(3, dd_line);
        int step = wallTileHeight * 70 / 100;
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(3)) {
            int backWidth = wallTileHeight * 40 / 100;
            int backHeight = step * 200 / 100;
            Bitmap backBitmap = Bitmap.createScaledBitmap(
                    Bitmap.createBitmap(this.tilesDownLi[34], 0, 0, tileWidth / 2, tileHeight),
                    backWidth, backHeight, true);
            int backX = leftHandX + sideTileWidth + this.shiftX;
            if (paiStart > 0) {
                for (int n = 0; n < paiStart; n++) {
                    playedTiles.add(Integer.valueOf(dd_line[n] + 1));
                    if (isIndexInBounds(dd_line[n], this.tilesLeftZuo)) {
                        drawBitmapIfPresent(canvas, this.tilesLeftZuo[dd_line[n]], leftHandX, leftHandY + n * step, null);
                    }
                }
                int[] gangs = new int[4];
                MainUI.uiinstance.GetGangPai(3, gangs);
                int lift = sideTileHeight * 3 / 10;
                for (int g = 0; g < 4; g++) {
                    int kind = gangs[g];
                    if (kind != 0) {
                        int pos = g * 3 + 1;
                        if (kind == 1) {
                            if (!isIndexInBounds(dd_line[pos], this.tilesLeftZuo)) {
                                continue;
                            }
                            drawBitmapIfPresent(canvas, this.tilesLeftZuo[dd_line[pos]], leftHandX,
                                    leftHandY + pos * step - lift, null);
                        } else {
                            drawBitmapIfPresent(canvas, this.tilesLeftZuo[34], leftHandX, leftHandY + (pos - 1) * step, null);
                            drawBitmapIfPresent(canvas, this.tilesLeftZuo[34], leftHandX, leftHandY + (pos + 1) * step, null);
                            drawBitmapIfPresent(canvas, this.tilesLeftZuo[34], leftHandX, leftHandY + pos * step - lift, null);
                        }
                    }
                }
                for (int n = paiStart; n < 13; n++) {
                    drawBitmapIfPresent(canvas, backBitmap, backX, leftHandY + n * step + shiftY, null);
                }
            } else {
                for (int n = 0; n < 13; n++) {
                    drawBitmapIfPresent(canvas, backBitmap, backX, leftHandY + n * step + shiftY, null);
                }
            }
            if (MainUI.uiinstance.GetwjState(3) == 1) {
                drawBitmapIfPresent(canvas, backBitmap, leftHandX + sideTileWidth + this.shiftX,
                        leftHandY + step * 13 + 8 + shiftY, null);
            }
        } else {
            for (int n = 0; n < 13; n++) {
                if (isIndexInBounds(dd_line[n], this.tilesLeftZuo)) {
                    drawBitmapIfPresent(canvas, this.tilesLeftZuo[dd_line[n]], leftHandX, leftHandY + n * step, null);
                }
            }
            if (MainUI.uiinstance.GetwjState(3) == 1) {
                int tile = MainUI.uiinstance.GetwjNewPai(3);
                if (tile >= 0 && isIndexInBounds(tile, this.tilesLeftZuo)) {
                    drawBitmapIfPresent(canvas, this.tilesLeftZuo[tile], leftHandX, leftHandY + step * 13 + 8, null);
                }
            }
            int[] gangs = new int[4];
            MainUI.uiinstance.GetGangPai(3, gangs);
            int lift = sideTileHeight * 3 / 10;
            for (int g = 0; g < 4; g++) {
                int kind = gangs[g];
                if (kind != 0) {
                    int pos = g * 3 + 1;
                    if (kind == 1) {
                        if (!isIndexInBounds(dd_line[pos], this.tilesLeftZuo)) {
                            continue;
                        }
                        drawBitmapIfPresent(canvas, this.tilesLeftZuo[dd_line[pos]], leftHandX,
                                leftHandY + pos * step - lift, null);
                    } else {
                        drawBitmapIfPresent(canvas, this.tilesLeftZuo[34], leftHandX, leftHandY + (pos - 1) * step, null);
                        drawBitmapIfPresent(canvas, this.tilesLeftZuo[34], leftHandX, leftHandY + (pos + 1) * step, null);
                        drawBitmapIfPresent(canvas, this.tilesLeftZuo[34], leftHandX, leftHandY + pos * step - lift, null);
                    }
                }
            }
        }
    }

    /**
     * Lays out all four discard piles plus an arrow over the last tile of the seat from
     * GetChuPaiUser. Bottom and top rows hold visibleDiscardCount tiles with overflow in a second
     * row toward the table centre; side columns hold maxVisibleRow tiles with overflow in a second
     * column toward the centre. turn becomes -1 once the arrow is drawn, so it appears once. Uses
     * sideStartY and wallStartY set by drawWall earlier in the frame.
     */
    void drawDiscards(Canvas canvas) {
        int[] paiDown = new int[64];
        int[] paiRight = new int[64];
        int[] paiUp = new int[64];
        int[] paiLeft = new int[64];
        MainUI.uiinstance.GetOutPai(0, paiDown);
        MainUI.uiinstance.GetOutPai(1, paiRight);
        MainUI.uiinstance.GetOutPai(2, paiUp);
        MainUI.uiinstance.GetOutPai(3, paiLeft);
        int outNumDown = MainUI.uiinstance.GetOutNum(0);
        int outNumRight = MainUI.uiinstance.GetOutNum(1);
        int outNumUp = MainUI.uiinstance.GetOutNum(2);
        int outNumLeft = MainUI.uiinstance.GetOutNum(3);
        // When MainUI's tablet check is true, side columns hold 12 tiles instead of 15, and the
        // static value stays 12 afterwards.
        if (MainUI.isXiaomiTablet()) {
            maxVisibleRow = 12;
        }
        // Row length = button bar width / small tile width, e.g. (100 + 5) × 6 = 630 and tiles 59
        // wide give 10 per row.
        visibleDiscardCount = (buttonSize + buttonGap) * 6 / this.smallTiles[0].getWidth();
        int rowGap = tileHeight / 8;
        int downY = bottomWallY - handTileHeight - rowGap;
        int rightFirstX = rightDiscardX - wallTileWidth;
        int rightSecondX = rightFirstX - wallTileWidth;
        int leftFirstX = leftDiscardX + wallTileWidth;
        int leftSecondX = leftFirstX + wallTileWidth;
        int baseX = this.buttonBarX;
        int sideStep = wallTileHeight * 70 / 100;
        int turn = MainUI.uiinstance.GetChuPaiUser();
        // If the seat that last discarded has an empty pile there is nothing to point at, so no
        // arrow is drawn.
        if (turn != 0 ? turn != 1 ? turn != 2 ? turn == 3 && outNumLeft == 0 : outNumUp == 0 : outNumRight == 0 : outNumDown == 0) {
            turn = -1;
        }

        // 下家弃牌第一行
        int downCount = visibleDiscardCount;
        if (outNumDown <= downCount) {
            downCount = outNumDown;
        }
        for (int k = 0; k < downCount; k++) {
            int tile = paiDown[k];
            int x = baseX + handTileWidth * k;
            if (isIndexInBounds(tile, this.smallTiles)) {
                Bitmap bmp = this.smallTiles[tile];
                // Bottom discards are drawn a third of their height below downY; the arrow below
                // uses the same offset.
                drawBitmapIfPresent(canvas, bmp, x, downY + bmp.getHeight() / 3, null);
                this.playedTiles.add(Integer.valueOf(tile + 1));
            }
        }
        if (outNumDown <= visibleDiscardCount && turn == 0) {
            drawBitmapIfPresent(canvas, this.arrowBitmap,
                    (downCount - 1) * handTileWidth + baseX + (handTileWidth - markSize) / 2,
                    downY - markSize * 2 / 3 + this.smallTiles[0].getHeight() / 3, null);
        }

        // 对家弃牌
        int upY = topWallY + discardTileHeight + rowGap - handTileHeight / 4;
        int upCount = visibleDiscardCount;
        if (outNumUp <= upCount) {
            upCount = outNumUp;
        }
        for (int t = 0; t < upCount; t++) {
            int tile = paiUp[t];
            // The top row runs right to left: tile t sits in column visibleDiscardCount - 1 - t.
            int x = (visibleDiscardCount - 1 - t) * handTileWidth + baseX;
            if (isIndexInBounds(tile, this.tilesDownPing)) {
                drawBitmapIfPresent(canvas, this.tilesDownPing[tile], x, upY, null);
                this.playedTiles.add(Integer.valueOf(tile + 1));
            }
        }
        if (outNumUp <= visibleDiscardCount && turn == 2) {
            drawBitmapIfPresent(canvas, this.arrowBitmap,
                    (visibleDiscardCount - 1 - (upCount - 1)) * handTileWidth + baseX + (handTileWidth - markSize) / 2,
                    upY - markSize * 2 / 3, null);
            turn = -1;
        }
        if (outNumUp > visibleDiscardCount) {
            for (int t = visibleDiscardCount; t < outNumUp; t++) {
                int tile = paiUp[t];
                int x = (visibleDiscardCount - 1 - (t - visibleDiscardCount)) * handTileWidth + baseX;
                if (isIndexInBounds(tile, this.tilesDownPing)) {
                    drawBitmapIfPresent(canvas, this.tilesDownPing[tile], x, handTileHeight + upY, null);
                }
            }
            if (turn == 2) {
                drawBitmapIfPresent(canvas, this.arrowBitmap,
                        (visibleDiscardCount - 1 - (outNumUp - 1 - visibleDiscardCount)) * handTileWidth + baseX + (handTileWidth - markSize) / 2,
                        upY + handTileHeight - markSize * 2 / 3, null);
                turn = -1;
            }
        }

        // 下家弃牌第二行
        if (outNumDown > visibleDiscardCount) {
            for (int k = visibleDiscardCount; k < outNumDown; k++) {
                int tile = paiDown[k];
                int x = (k - visibleDiscardCount) * handTileWidth + baseX;
                if (isIndexInBounds(tile, this.smallTiles)) {
                    Bitmap bmp = this.smallTiles[tile];
                    drawBitmapIfPresent(canvas, bmp, x, downY - handTileHeight + bmp.getHeight() / 3, null);
                }
            }
            if (turn == 0) {
                int column = outNumDown - 1 - visibleDiscardCount;
                drawBitmapIfPresent(canvas, this.arrowBitmap,
                        baseX + column * handTileWidth + (handTileWidth - markSize) / 2,
                        downY - handTileHeight - markSize * 2 / 3 + this.smallTiles[0].getHeight() / 3, null);
                turn = -1;
            }
        }

        // 右家弃牌
        int rightY = this.sideStartY;
        int rightCount;
        // Right overflow continues from the top of a second column further left; e.g. 17 discards
        // with 15 per column put entries 15 and 16 in rows 0 and 1 there.
        if (outNumRight > maxVisibleRow) {
            for (int n = maxVisibleRow; n < outNumRight; n++) {
                int tile = paiRight[n];
                int y = (n - maxVisibleRow) * sideStep + rightY;
                if (isIndexInBounds(tile, this.tilesRightYou)) {
                    drawBitmapIfPresent(canvas, this.tilesRightYou[tile], rightSecondX, y, null);
                }
            }
            rightCount = maxVisibleRow;
            if (turn == 1) {
                drawBitmapIfPresent(canvas, this.arrowBitmap, (wallTileWidth - markSize) / 2 + rightSecondX,
                        (outNumRight - 1 - rightCount) * sideStep + rightY - markSize * 2 / 3, null);
                turn = -1;
            }
        } else {
            rightCount = outNumRight;
        }
        for (int n = 0; n < rightCount; n++) {
            int tile = paiRight[n];
            int y = n * sideStep + rightY;
            if (isIndexInBounds(tile, this.tilesRightYou)) {
                drawBitmapIfPresent(canvas, this.tilesRightYou[tile], rightFirstX, y, null);
                this.playedTiles.add(Integer.valueOf(tile + 1));
            }
        }
        if (turn == 1) {
            drawBitmapIfPresent(canvas, this.arrowBitmap, (wallTileWidth - markSize) / 2 + rightFirstX,
                    rightY + (rightCount - 1) * sideStep - markSize * 2 / 3, null);
            turn = -1;
        }

        // 左家弃牌
        int leftY = this.wallStartY;
        int leftCount;
        if (outNumLeft > maxVisibleRow) {
            // The left pile is bottom-aligned: overflowShift = maxVisibleRow minus the overflow
            // count, e.g. 18 discards with 15 per column give a shift of 12, so entries 15-17 fill
            // rows 12-14 of the second column.
            int overflowShift = maxVisibleRow - (outNumLeft - maxVisibleRow);
            for (int n = maxVisibleRow; n < outNumLeft; n++) {
                int tile = paiLeft[n];
                int y = (n - maxVisibleRow + overflowShift) * sideStep + leftY;
                if (isIndexInBounds(tile, this.tilesLeftZuo)) {
                    drawBitmapIfPresent(canvas, this.tilesLeftZuo[tile], leftSecondX, y, null);
                }
            }
            leftCount = maxVisibleRow;
            if (turn == 3) {
                drawBitmapIfPresent(canvas, this.arrowBitmap, (wallTileWidth - markSize) / 2 + leftSecondX,
                        (outNumLeft - 1 - leftCount + overflowShift) * sideStep + leftY - markSize * 2 / 3, null);
                turn = -1;
            }
        } else {
            leftCount = outNumLeft;
        }
        // firstShift pushes a short column down so its last tile ends on row maxVisibleRow - 1;
        // with 5 discards it is 10, placing them in rows 10-14.
        int firstShift = maxVisibleRow - leftCount;
        for (int n = 0; n < leftCount; n++) {
            int tile = paiLeft[n];
            int y = (n + firstShift) * sideStep + leftY;
            if (isIndexInBounds(tile, this.tilesLeftZuo)) {
                drawBitmapIfPresent(canvas, this.tilesLeftZuo[tile], leftFirstX, y, null);
                this.playedTiles.add(Integer.valueOf(tile + 1));
            }
        }
        if (turn == 3) {
            drawBitmapIfPresent(canvas, this.arrowBitmap, leftFirstX + (wallTileWidth - markSize) / 2,
                    leftY + (leftCount - 1 + firstShift) * sideStep - markSize * 2 / 3, null);
        }
    }

    /**
     * Paints the hu text and the four wall sides from paiQiangData, fetched fresh every frame.
     * Each column is a stack of two positions: the lower one is drawn first, and the upper one is
     * raised (a fifth of discardTileHeight on top and bottom, a third of sideTileHeight on the
     * sides) when the lower is present, or drawn flat when it remains alone. It also recomputes
     * wallStartY and sideStartY for drawDiscards.
     */
    void drawWall(Canvas canvas) {
        drawHuText(canvas);
        MainUI.uiinstance.GetPaiQiangData(paiQiangData);
        // The back image is cropped at its full tileWidth × tileHeight and shrunk to discard size;
        // it is rebuilt every frame.
        Bitmap wallBitmap = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(this.tilesDownTang[34], 0, 0, tileWidth, tileHeight),
                discardTileWidth, discardTileHeight, true);
        // 下方牌墙
        for (int n = 0, col = 0; n < 34; n += 2, col++) {
            // Bottom side: entries 0-33 as 17 columns drawn right to left, column col at position
            // 16 - col, moved down by a third of the bitmap height.
            if (paiQiangData[n + 1] != -1) {
                drawBitmapIfPresent(canvas, wallBitmap, wallStartX + discardTileWidth * (16 - col),
                        bottomWallY + wallBitmap.getHeight() / 3, null);
            }
            if (paiQiangData[n] != -1) {
                int y = paiQiangData[n + 1] != -1 ? bottomWallY - discardTileHeight / 5 : bottomWallY;
                drawBitmapIfPresent(canvas, wallBitmap, wallStartX + discardTileWidth * (16 - col),
                        y + wallBitmap.getHeight() / 3, null);
            }
        }
        // 上方牌墙
        for (int n = 0, col = 0; n < 34; n += 2, col++) {
            // Top side: entries 68-101 as 17 columns left to right at topWallY.
            int idx = n + 68;
            if (paiQiangData[idx + 1] != -1) {
                drawBitmapIfPresent(canvas, wallBitmap, wallStartX + discardTileWidth * col, topWallY, null);
            }
            if (paiQiangData[idx] != -1) {
                int y = paiQiangData[idx + 1] != -1 ? topWallY - discardTileHeight / 5 : topWallY;
                drawBitmapIfPresent(canvas, wallBitmap, wallStartX + discardTileWidth * col, y, null);
            }
        }
        Bitmap sideBitmap = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(this.tilesLeftZuo[34], 0, 0, wallTileWidth, wallTileHeight),
                sideTileWidth, sideTileHeight, true);
        // Side rows step 78% of sideTileHeight, and the 17 rows plus one tileHeight are centred
        // between topY and bottomY.
        int sideStep = sideTileHeight * 78 / 100;
        wallStartY = topY + (bottomY - topY - sideStep * 17 - tileHeight) / 2 + sideBitmap.getHeight();
        sideStartY = wallStartY = topY + (bottomY - topY - sideStep * 17 - tileHeight) / 2;
        int lift = sideTileHeight / 3;
        // 左侧牌墙
        for (int n = 33, row = 0; n >= 0; n -= 2, row++) {
            // Left side: entries 135 down to 102, with row 0 at the top taking the pair 135/134.
            int idx = n + 102;
            if (paiQiangData[idx] != -1) {
                drawBitmapIfPresent(canvas, sideBitmap, leftDiscardX, wallStartY + sideStep * row, null);
            }
            if (paiQiangData[idx - 1] != -1) {
                int y = paiQiangData[idx] != -1 ? wallStartY + sideStep * row - lift : wallStartY + sideStep * row;
                drawBitmapIfPresent(canvas, sideBitmap, leftDiscardX, y, null);
            }
        }
        // 右侧牌墙
        for (int n = 0, row = 0; n < 34; n += 2, row++) {
            // Right side: entries 34-67 top to bottom, half a side tile right of rightDiscardX.
            int idx = n + 34;
            if (paiQiangData[idx + 1] != -1) {
                drawBitmapIfPresent(canvas, sideBitmap, rightDiscardX + sideBitmap.getWidth() / 2,
                        wallStartY + sideStep * row, null);
            }
            if (paiQiangData[idx] != -1) {
                int y = paiQiangData[idx + 1] != -1 ? wallStartY + sideStep * row - lift : wallStartY + sideStep * row;
                drawBitmapIfPresent(canvas, sideBitmap, rightDiscardX + sideBitmap.getWidth() / 2, y, null);
            }
        }
    }

    /**
     * Draws the player's hand; selected is the hover value passed from onDraw. In selection mode
     * it first works out which candidates to raise and mark and stores the choice in MainUI
     * (SetSelectGang or SetSelectEat); then it draws melded slots flat, standing tiles, arrows,
     * the drawn tile in slot 14 and the meld overlays. After the round, or once seat 0 has won,
     * every tile is drawn flat.
     */
    void drawBottomHand(Canvas canvas, int selected) {
        MainUI.uiinstance.GetPaiStart(0);
        int[] dd_line = new int[13];
        MainUI.uiinstance.GetPaiInHand(0, dd_line);
        List<Integer> raised = new ArrayList<>();
        List<Integer> marked = new ArrayList<>();
        Bitmap firstTile = this.tilesDownLi[0];
        if (firstTile != null) {
            int tileSixth = firstTile.getWidth() / 6;
        }
        if (MainUI.uiinstance.GetbSelect()) {
            if (gangMode) {
                int[] gangTiles = new int[32];
                // Gang candidates come back as tile ids; one equal to the drawn tile maps to slot
                // 14, otherwise FindPaiPos gives its hand slot. The first candidate matching the
                // tap or the stored choice is raised and stored, and every candidate gets an
                // arrow.
                int gangCount = MainUI.uiinstance.GetCanGang(gangTiles);
                for (int n = 0; n < gangCount; n++) {
                    int pos = MainUI.uiinstance.GetwjNewPai(0) == gangTiles[n]
                            ? 14 : MainUI.uiinstance.FindPaiPos(0, gangTiles[n]);
                    if (selected == pos || MainUI.uiinstance.GetSelectGang() == pos) {
                        raised.add(Integer.valueOf(pos));
                        MainUI.uiinstance.SetSelectGang(gangTiles[n]);
                        break;
                    }
                    if (selected < 100) {
                        MainUI.uiinstance.SetSelectGang(-1);
                    }
                }
                for (int n = 0; n < gangCount; n++) {
                    marked.add(MainUI.uiinstance.GetwjNewPai(0) == gangTiles[n]
                            ? Integer.valueOf(14) : Integer.valueOf(MainUI.uiinstance.FindPaiPos(0, gangTiles[n])));
                }
            } else {
                int[] eatTiles = new int[32];
                // GetCanEat returns hand-slot pairs, eatCount / 2 of them. Tapping either slot of
                // a pair raises both and stores the tile in the first slot; failing that, a
                // previously stored choice keeps its pair raised. E.g. pairs {3,4} and {4,5} with
                // a tap on slot 5 raise slots 4 and 5. Arrows appear only when more than one pair
                // is offered.
                int eatCount = MainUI.uiinstance.GetCanEat(eatTiles);
                int n = 0;
                while (n < eatCount / 2) {
                    int first = n * 2;
                    if (selected == eatTiles[first] || selected == eatTiles[first + 1]) {
                        raised.add(Integer.valueOf(eatTiles[first]));
                        raised.add(Integer.valueOf(eatTiles[first + 1]));
                        if (isNonNegative(dd_line[eatTiles[first]])) {
                            MainUI.uiinstance.SetSelectEat(dd_line[eatTiles[first]]);
                        }
                        break;
                    }
                    int selectedEat = MainUI.uiinstance.GetSelectEat();
                    if (-1 != selectedEat) {
                        int pos = MainUI.uiinstance.FindPaiPos(0, selectedEat);
                        if (pos == eatTiles[first] || pos == eatTiles[first + 1]) {
                            raised.add(Integer.valueOf(eatTiles[first]));
                            raised.add(Integer.valueOf(eatTiles[first + 1]));
                            if (isNonNegative(dd_line[eatTiles[first]])) {
                                MainUI.uiinstance.SetSelectEat(dd_line[eatTiles[first]]);
                            }
                            break;
                        }
                        if (selected < 100) {
                            MainUI.uiinstance.SetSelectEat(-1);
                        }
                    }
                    n++;
                }
                if (eatCount > 2) {
                    for (int m = 0; m < eatCount; m++) {
                        marked.add(Integer.valueOf(eatTiles[m]));
                    }
                }
            }
        }
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(0)) {
            int paiStart = MainUI.uiinstance.GetPaiStart(0);
            for (int n = 0; n < paiStart; n++) {
                playedTiles.add(Integer.valueOf(dd_line[n] + 1));
                if (isIndexInBounds(dd_line[n], this.tilesDownTang)) {
                    drawBitmapIfPresent(canvas, this.tilesDownTang[dd_line[n]], handStartX + tileWidth * n, handRowY, null);
                }
            }
            // Tiles of a raised pair or gang group rise by a sixth of tileHeight, and the selected
            // tile rises a further raiseOffset.
            int raiseHeight = tileHeight / 6;
            for (int n = paiStart; n < 13; n++) {
                int raise = raised.indexOf(Integer.valueOf(n)) == -1 ? 0 : -raiseHeight;
                if (selectedIndices.size() > 0 && n == selectedIndices.get(0).intValue()) {
                    if (isIndexInBounds(dd_line[n], this.tilesDownLi)) {
                        drawBitmapIfPresent(canvas, this.tilesDownLi[dd_line[n]], handStartX + tileWidth * n,
                                handRowY + raise - raiseOffset, null);
                    }
                } else if (isIndexInBounds(dd_line[n], this.tilesDownLi)) {
                    drawBitmapIfPresent(canvas, this.tilesDownLi[dd_line[n]], handStartX + tileWidth * n,
                            handRowY + raise, null);
                }
                if (marked.indexOf(Integer.valueOf(n)) != -1) {
                    drawBitmapIfPresent(canvas, this.arrowBitmap, handStartX + tileWidth * n + (tileWidth - markSize) / 2,
                            handRowY + raise - markSize * 2 / 3, null);
                }
                if (isTingChoice(n)) {
                    drawBitmapIfPresent(canvas, this.arrowBitmap, handStartX + tileWidth * n + (tileWidth - markSize) / 2,
                            handRowY + raise - markSize * 2 / 3, null);
                }
            }
            // The drawn tile sits after slot 12 with an 8 px gap plus a fifth of its width, where
            // updateHover expects slot 14.
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(0);
                boolean lifted = selectedIndices.size() > 0 && 14 == selectedIndices.get(0).intValue();
                if (isIndexInBounds(newPai, this.tilesDownLi)) {
                    Bitmap bmp = this.tilesDownLi[newPai];
                    drawBitmapIfPresent(canvas, bmp, handStartX + tileWidth * 13 + 8 + bmp.getWidth() / 5,
                            lifted ? handRowY - raiseOffset : handRowY, null);
                }
                if (marked.indexOf(Integer.valueOf(14)) != -1) {
                    drawBitmapIfPresent(canvas, this.arrowBitmap,
                            handStartX + tileWidth * 13 + 8 + tileWidth * 2 / 5 + this.tilesDownLi[newPai].getWidth() / 5,
                            handRowY - markSize * 2 / 3, null);
                }
                if (isTingChoice(14)) {
                    drawBitmapIfPresent(canvas, this.arrowBitmap,
                            handStartX + tileWidth * 13 + 8 + (tileWidth - markSize) / 2 + this.tilesDownLi[newPai].getWidth() / 5,
                            handRowY - markSize * 2 / 3, null);
                }
            }
        } else {
            for (int n = 0; n < 13; n++) {
                if (isIndexInBounds(dd_line[n], this.tilesDownTang)) {
                    drawBitmapIfPresent(canvas, this.tilesDownTang[dd_line[n]], handStartX + tileWidth * n, handRowY, null);
                }
            }
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(0);
                if (isIndexInBounds(newPai, this.tilesDownTang)) {
                    drawBitmapIfPresent(canvas, this.tilesDownTang[newPai],
                            handStartX + tileWidth * 13 + 8 + this.tilesDownLi[newPai].getWidth() / 5, handRowY, null);
                }
            }
        }
        // Meld overlays sit over slot g × 3 + 1 of each group, lifted by a fifth of tileHeight:
        // kind 1 repeats the tile from slot g × 3 face-up, other nonzero kinds show the back
        // image.
        int[] gangs = new int[4];
        MainUI.uiinstance.GetGangPai(0, gangs);
        int lift = tileHeight / 5;
        for (int g = 0; g < 4; g++) {
            int kind = gangs[g];
            if (kind != 0) {
                Bitmap bmp;
                float x;
                if (kind == 1) {
                    int pos = g * 3;
                    if (!isIndexInBounds(dd_line[pos], this.tilesDownTang)) {
                        continue;
                    }
                    bmp = this.tilesDownTang[dd_line[pos]];
                    x = handStartX + (pos + 1) * tileWidth;
                } else {
                    bmp = this.tilesDownTang[34];
                    x = handStartX + (g * 3 + 1) * tileWidth;
                }
                drawBitmapIfPresent(canvas, bmp, x, handRowY - lift, null);
            }
        }
    }

    /**
     * Each face value 0-5 picks a column of the dice sheet, always from its third row (y from 2 to
     * 3 diceUnit); e.g. value 3 copies x from 3 to 4 diceUnit into a diceSize square at the
     * positions from setDicePositions.
     */
    void drawDice(Canvas canvas) {
        Bitmap diceImg = this.diceBitmap;
        if (diceImg != null) {
            canvas.drawBitmap(diceImg,
                    new Rect(this.diceValue1 * diceUnit, diceUnit * 2, (this.diceValue1 + 1) * diceUnit, diceUnit * 3),
                    new Rect(this.diceX1, this.diceY1, this.diceX1 + diceSize, this.diceY1 + diceSize), null);
            canvas.drawBitmap(
                    this.diceBitmap,
                    new Rect(this.diceValue2 * diceUnit, diceUnit * 2, (this.diceValue2 + 1) * diceUnit, diceUnit * 3),
                    new Rect(this.diceX2, this.diceY2, this.diceX2 + diceSize, this.diceY2 + diceSize),
                    null);
        }
    }

    /**
     * Decides whether an automatic move is due for a ting player: when hu, an allowed gang or a
     * drawn tile is available, checkAfterDiscard runs after 800 ms to make it; when none applies,
     * the player passes at once.
     */
    void checkHuOrGangAvailable() {
        if (MainUI.uiinstance.GetbCanHu()) {
            postCheckAfterDiscard(DELAY_LONG_MS);
        } else {
            if (MainUI.uiinstance.GetbCanGang()) {
                if (MainUI.uiinstance.CheckGangNoChange()) {
                    postCheckAfterDiscard(DELAY_LONG_MS);
                    return;
                } else if (isValidTile(MainUI.uiinstance.GetwjNewPai(0))) {
                    postCheckAfterDiscard(DELAY_LONG_MS);
                    return;
                }
            } else if (isValidTile(MainUI.uiinstance.GetwjNewPai(0))) {
                postCheckAfterDiscard(DELAY_LONG_MS);
                return;
            }
            handleAction(ACTION_PASS);
        }
    }

    /**
     * Picks the table background by Lemon.bgIndex (-1 and 1 share one image, unknown values use
     * the default) and stretches it to the whole screen, so setupLayout must have set screenWidth
     * and screenHeight. The flower and banner bitmaps are rescaled only if present, and the logo
     * is reloaded at half the layout width with height 23% of that width, centred horizontally
     * with its bottom at mid-height.
     */
    public void rescaleBackgroundBitmaps() {
        Bitmap bgBitmap;
        switch (MainUI.uiinstance.Lemon.bgIndex) {
            case -1:
            case 1:
                bgBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b1);
                break;
            case 2:
                bgBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b2);
                break;
            case 3:
                bgBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b3);
                break;
            case 4:
                bgBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b4);
                break;
            case 5:
                bgBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b5);
                break;
            case 6:
                bgBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b6);
                break;
            default:
                bgBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b0);
                break;
        }
        backgroundBitmap = bgBitmap;
        backgroundBitmap = Bitmap.createScaledBitmap(this.backgroundBitmap, screenWidth, screenHeight, true);
        // h is the width right of leftX × 10 / 125, e.g. (1920 - 36) × 10 / 125 = 150; the flowers
        // get 2/3 and 0.7 of h as width, with heights width / 0.69 and width / 0.92.
        int h = (screenWidth - leftX) * 10 / 125;
        int h2 = (screenHeight - topY) * 10 / 52;
        if (this.flowerBitmap1 != null) {
            this.flowerBitmap1 = Bitmap.createScaledBitmap(this.flowerBitmap1, (h * 2) / 3, (int) (((h * 2) / 3) / 0.69d), true);
        }
        if (this.flowerBitmap2 != null) {
            this.flowerBitmap2 = Bitmap.createScaledBitmap(this.flowerBitmap2, (int) (h * 0.7f), (int) ((h * 0.7f) / 0.92d), true);
        }
        if (this.bannerBitmap != null) {
            this.bannerBitmap = Bitmap.createScaledBitmap(this.bannerBitmap, this.dialogWidth, this.dialogHeight, true);
        }
        this.logoBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.guobiao_mid);
        this.logoBitmap = Bitmap.createScaledBitmap(this.logoBitmap, this.layoutWidth / 2, ((this.layoutWidth / 2) * 230) / 1000, true);
        this.logoX = (this.layoutWidth / 2) - (this.logoBitmap.getWidth() / 2);
        this.logoY = (this.layoutHeight / 2) - this.logoBitmap.getHeight();
    }

    /**
     * Loads and scales every image in a fixed order, raising loadProgress after each group. Tile
     * sizes and buttonSize come from setupLayout, which must run first. onDraw's threshold of 10
     * is passed after the top-seat set, before the buttons and arrow load, so frames drawn in
     * between rely on drawBitmapIfPresent skipping missing images.
     */
    public void loadAllTileBitmaps() {
        this.loadProgress = 0;
        this.loadTotal = 16;
        this.diceBitmap = loadAssetBitmap("sezi.dmt");
        this.diceBitmap = Bitmap.createScaledBitmap(this.diceBitmap, diceUnit * 10, diceUnit * 3, true);

        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        this.tilesDownLi[0] = loadAssetBitmap("paidownli1.dmt");
        this.tilesDownLi[1] = loadAssetBitmap("paidownli2.dmt");
        this.tilesDownLi[2] = loadAssetBitmap("paidownli3.dmt");
        this.tilesDownLi[3] = loadAssetBitmap("paidownli4.dmt");
        this.tilesDownLi[4] = loadAssetBitmap("paidownli5.dmt");
        this.tilesDownLi[5] = loadAssetBitmap("paidownli6.dmt");
        this.tilesDownLi[6] = loadAssetBitmap("paidownli7.dmt");
        this.tilesDownLi[7] = loadAssetBitmap("paidownli8.dmt");
        this.tilesDownLi[8] = loadAssetBitmap("paidownli9.dmt");
        this.tilesDownLi[9] = loadAssetBitmap("paidownli10.dmt");
        this.tilesDownLi[10] = loadAssetBitmap("paidownli11.dmt");
        this.tilesDownLi[11] = loadAssetBitmap("paidownli12.dmt");
        this.tilesDownLi[12] = loadAssetBitmap("paidownli13.dmt");
        this.tilesDownLi[13] = loadAssetBitmap("paidownli14.dmt");
        this.tilesDownLi[14] = loadAssetBitmap("paidownli15.dmt");
        this.tilesDownLi[15] = loadAssetBitmap("paidownli16.dmt");
        this.tilesDownLi[16] = loadAssetBitmap("paidownli17.dmt");
        this.tilesDownLi[17] = loadAssetBitmap("paidownli18.dmt");
        this.tilesDownLi[18] = loadAssetBitmap("paidownli19.dmt");
        this.tilesDownLi[19] = loadAssetBitmap("paidownli20.dmt");
        this.tilesDownLi[20] = loadAssetBitmap("paidownli21.dmt");
        this.tilesDownLi[21] = loadAssetBitmap("paidownli22.dmt");
        this.tilesDownLi[22] = loadAssetBitmap("paidownli23.dmt");
        this.tilesDownLi[23] = loadAssetBitmap("paidownli24.dmt");
        this.tilesDownLi[24] = loadAssetBitmap("paidownli25.dmt");
        this.tilesDownLi[25] = loadAssetBitmap("paidownli26.dmt");
        this.tilesDownLi[26] = loadAssetBitmap("paidownli27.dmt");
        this.tilesDownLi[27] = loadAssetBitmap("paidownli28.dmt");
        this.tilesDownLi[28] = loadAssetBitmap("paidownli29.dmt");
        this.tilesDownLi[29] = loadAssetBitmap("paidownli30.dmt");
        this.tilesDownLi[30] = loadAssetBitmap("paidownli31.dmt");
        this.tilesDownLi[31] = loadAssetBitmap("paidownli32.dmt");
        this.tilesDownLi[32] = loadAssetBitmap("paidownli33.dmt");
        this.tilesDownLi[33] = loadAssetBitmap("paidownli34.dmt");
        this.tilesDownLi[34] = loadAssetBitmap("paidownli35.dmt");
        // Standing bottom-hand tiles get the full tile size; tilesLeftZuo and tilesRightYou use
        // wall-tile size and tilesDownPing hand-tile size.
        for (int i = 0; i < 35; i++) {
            this.tilesDownLi[i] = Bitmap.createScaledBitmap(this.tilesDownLi[i], tileWidth, tileHeight, true);
        }
        this.loadProgress++;
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        this.tilesDownTang[0] = loadAssetBitmap("paidowntang1.dmt");
        this.tilesDownTang[1] = loadAssetBitmap("paidowntang2.dmt");
        this.tilesDownTang[2] = loadAssetBitmap("paidowntang3.dmt");
        this.tilesDownTang[3] = loadAssetBitmap("paidowntang4.dmt");
        this.tilesDownTang[4] = loadAssetBitmap("paidowntang5.dmt");
        this.tilesDownTang[5] = loadAssetBitmap("paidowntang6.dmt");
        this.tilesDownTang[6] = loadAssetBitmap("paidowntang7.dmt");
        this.tilesDownTang[7] = loadAssetBitmap("paidowntang8.dmt");
        this.tilesDownTang[8] = loadAssetBitmap("paidowntang9.dmt");
        this.tilesDownTang[9] = loadAssetBitmap("paidowntang10.dmt");
        this.tilesDownTang[10] = loadAssetBitmap("paidowntang11.dmt");
        this.tilesDownTang[11] = loadAssetBitmap("paidowntang12.dmt");
        this.tilesDownTang[12] = loadAssetBitmap("paidowntang13.dmt");
        this.tilesDownTang[13] = loadAssetBitmap("paidowntang14.dmt");
        this.tilesDownTang[14] = loadAssetBitmap("paidowntang15.dmt");
        this.tilesDownTang[15] = loadAssetBitmap("paidowntang16.dmt");
        this.tilesDownTang[16] = loadAssetBitmap("paidowntang17.dmt");
        this.tilesDownTang[17] = loadAssetBitmap("paidowntang18.dmt");
        this.tilesDownTang[18] = loadAssetBitmap("paidowntang19.dmt");
        this.tilesDownTang[19] = loadAssetBitmap("paidowntang20.dmt");
        this.tilesDownTang[20] = loadAssetBitmap("paidowntang21.dmt");
        this.tilesDownTang[21] = loadAssetBitmap("paidowntang22.dmt");
        this.tilesDownTang[22] = loadAssetBitmap("paidowntang23.dmt");
        this.tilesDownTang[23] = loadAssetBitmap("paidowntang24.dmt");
        this.tilesDownTang[24] = loadAssetBitmap("paidowntang25.dmt");
        this.tilesDownTang[25] = loadAssetBitmap("paidowntang26.dmt");
        this.tilesDownTang[26] = loadAssetBitmap("paidowntang27.dmt");
        this.tilesDownTang[27] = loadAssetBitmap("paidowntang28.dmt");
        this.tilesDownTang[28] = loadAssetBitmap("paidowntang29.dmt");
        this.tilesDownTang[29] = loadAssetBitmap("paidowntang30.dmt");
        this.tilesDownTang[30] = loadAssetBitmap("paidowntang31.dmt");
        this.tilesDownTang[31] = loadAssetBitmap("paidowntang32.dmt");
        this.tilesDownTang[32] = loadAssetBitmap("paidowntang33.dmt");
        this.tilesDownTang[33] = loadAssetBitmap("paidowntang34.dmt");
        this.tilesDownTang[34] = loadAssetBitmap("paidowntang35.dmt");
        // smallTiles is scaled from the original flat image before tilesDownTang is replaced by
        // its full-size copy, so both are made from the same source; the two lines must keep this
        // order.
        for (int i2 = 0; i2 < 35; i2++) {
            this.smallTiles[i2] = Bitmap.createScaledBitmap(this.tilesDownTang[i2], handTileWidth, handTileHeight, true);
            this.tilesDownTang[i2] = Bitmap.createScaledBitmap(this.tilesDownTang[i2], tileWidth, tileHeight, true);
        }
        this.loadProgress++;
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        this.tilesLeftZuo[0] = loadAssetBitmap("paizuo1.dmt");
        this.tilesLeftZuo[1] = loadAssetBitmap("paizuo2.dmt");
        this.tilesLeftZuo[2] = loadAssetBitmap("paizuo3.dmt");
        this.tilesLeftZuo[3] = loadAssetBitmap("paizuo4.dmt");
        this.tilesLeftZuo[4] = loadAssetBitmap("paizuo5.dmt");
        this.tilesLeftZuo[5] = loadAssetBitmap("paizuo6.dmt");
        this.tilesLeftZuo[6] = loadAssetBitmap("paizuo7.dmt");
        this.tilesLeftZuo[7] = loadAssetBitmap("paizuo8.dmt");
        this.tilesLeftZuo[8] = loadAssetBitmap("paizuo9.dmt");
        this.tilesLeftZuo[9] = loadAssetBitmap("paizuo10.dmt");
        this.tilesLeftZuo[10] = loadAssetBitmap("paizuo11.dmt");
        this.tilesLeftZuo[11] = loadAssetBitmap("paizuo12.dmt");
        this.tilesLeftZuo[12] = loadAssetBitmap("paizuo13.dmt");
        this.tilesLeftZuo[13] = loadAssetBitmap("paizuo14.dmt");
        this.tilesLeftZuo[14] = loadAssetBitmap("paizuo15.dmt");
        this.tilesLeftZuo[15] = loadAssetBitmap("paizuo16.dmt");
        this.tilesLeftZuo[16] = loadAssetBitmap("paizuo17.dmt");
        this.tilesLeftZuo[17] = loadAssetBitmap("paizuo18.dmt");
        this.tilesLeftZuo[18] = loadAssetBitmap("paizuo19.dmt");
        this.tilesLeftZuo[19] = loadAssetBitmap("paizuo20.dmt");
        this.tilesLeftZuo[20] = loadAssetBitmap("paizuo21.dmt");
        this.tilesLeftZuo[21] = loadAssetBitmap("paizuo22.dmt");
        this.tilesLeftZuo[22] = loadAssetBitmap("paizuo23.dmt");
        this.tilesLeftZuo[23] = loadAssetBitmap("paizuo24.dmt");
        this.tilesLeftZuo[24] = loadAssetBitmap("paizuo25.dmt");
        this.tilesLeftZuo[25] = loadAssetBitmap("paizuo26.dmt");
        this.tilesLeftZuo[26] = loadAssetBitmap("paizuo27.dmt");
        this.tilesLeftZuo[27] = loadAssetBitmap("paizuo28.dmt");
        this.tilesLeftZuo[28] = loadAssetBitmap("paizuo29.dmt");
        this.tilesLeftZuo[29] = loadAssetBitmap("paizuo30.dmt");
        this.tilesLeftZuo[30] = loadAssetBitmap("paizuo31.dmt");
        this.tilesLeftZuo[31] = loadAssetBitmap("paizuo32.dmt");
        this.tilesLeftZuo[32] = loadAssetBitmap("paizuo33.dmt");
        this.tilesLeftZuo[33] = loadAssetBitmap("paizuo34.dmt");
        this.tilesLeftZuo[34] = loadAssetBitmap("paizuo35.dmt");
        for (int i3 = 0; i3 < 35; i3++) {
            this.tilesLeftZuo[i3] = Bitmap.createScaledBitmap(this.tilesLeftZuo[i3], wallTileWidth, wallTileHeight, true);
        }
        this.loadProgress++;
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        this.tilesRightYou[0] = loadAssetBitmap("paiyou1.dmt");
        this.tilesRightYou[1] = loadAssetBitmap("paiyou2.dmt");
        this.tilesRightYou[2] = loadAssetBitmap("paiyou3.dmt");
        this.tilesRightYou[3] = loadAssetBitmap("paiyou4.dmt");
        this.tilesRightYou[4] = loadAssetBitmap("paiyou5.dmt");
        this.tilesRightYou[5] = loadAssetBitmap("paiyou6.dmt");
        this.tilesRightYou[6] = loadAssetBitmap("paiyou7.dmt");
        this.tilesRightYou[7] = loadAssetBitmap("paiyou8.dmt");
        this.tilesRightYou[8] = loadAssetBitmap("paiyou9.dmt");
        this.tilesRightYou[9] = loadAssetBitmap("paiyou10.dmt");
        this.tilesRightYou[10] = loadAssetBitmap("paiyou11.dmt");
        this.tilesRightYou[11] = loadAssetBitmap("paiyou12.dmt");
        this.tilesRightYou[12] = loadAssetBitmap("paiyou13.dmt");
        this.tilesRightYou[13] = loadAssetBitmap("paiyou14.dmt");
        this.tilesRightYou[14] = loadAssetBitmap("paiyou15.dmt");
        this.tilesRightYou[15] = loadAssetBitmap("paiyou16.dmt");
        this.tilesRightYou[16] = loadAssetBitmap("paiyou17.dmt");
        this.tilesRightYou[17] = loadAssetBitmap("paiyou18.dmt");
        this.tilesRightYou[18] = loadAssetBitmap("paiyou19.dmt");
        this.tilesRightYou[19] = loadAssetBitmap("paiyou20.dmt");
        this.tilesRightYou[20] = loadAssetBitmap("paiyou21.dmt");
        this.tilesRightYou[21] = loadAssetBitmap("paiyou22.dmt");
        this.tilesRightYou[22] = loadAssetBitmap("paiyou23.dmt");
        this.tilesRightYou[23] = loadAssetBitmap("paiyou24.dmt");
        this.tilesRightYou[24] = loadAssetBitmap("paiyou25.dmt");
        this.tilesRightYou[25] = loadAssetBitmap("paiyou26.dmt");
        this.tilesRightYou[26] = loadAssetBitmap("paiyou27.dmt");
        this.tilesRightYou[27] = loadAssetBitmap("paiyou28.dmt");
        this.tilesRightYou[28] = loadAssetBitmap("paiyou29.dmt");
        this.tilesRightYou[29] = loadAssetBitmap("paiyou30.dmt");
        this.tilesRightYou[30] = loadAssetBitmap("paiyou31.dmt");
        this.tilesRightYou[31] = loadAssetBitmap("paiyou32.dmt");
        this.tilesRightYou[32] = loadAssetBitmap("paiyou33.dmt");
        this.tilesRightYou[33] = loadAssetBitmap("paiyou34.dmt");
        this.tilesRightYou[34] = loadAssetBitmap("paiyou35.dmt");
        for (int i4 = 0; i4 < 35; i4++) {
            this.tilesRightYou[i4] = Bitmap.createScaledBitmap(this.tilesRightYou[i4], wallTileWidth, wallTileHeight, true);
        }
        this.loadProgress++;
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        this.tilesDownPing[0] = loadAssetBitmap("paidownping1.dmt");
        this.tilesDownPing[1] = loadAssetBitmap("paidownping2.dmt");
        this.tilesDownPing[2] = loadAssetBitmap("paidownping3.dmt");
        this.tilesDownPing[3] = loadAssetBitmap("paidownping4.dmt");
        this.tilesDownPing[4] = loadAssetBitmap("paidownping5.dmt");
        this.tilesDownPing[5] = loadAssetBitmap("paidownping6.dmt");
        this.tilesDownPing[6] = loadAssetBitmap("paidownping7.dmt");
        this.tilesDownPing[7] = loadAssetBitmap("paidownping8.dmt");
        this.tilesDownPing[8] = loadAssetBitmap("paidownping9.dmt");
        this.tilesDownPing[9] = loadAssetBitmap("paidownping10.dmt");
        this.tilesDownPing[10] = loadAssetBitmap("paidownping11.dmt");
        this.tilesDownPing[11] = loadAssetBitmap("paidownping12.dmt");
        this.tilesDownPing[12] = loadAssetBitmap("paidownping13.dmt");
        this.tilesDownPing[13] = loadAssetBitmap("paidownping14.dmt");
        this.tilesDownPing[14] = loadAssetBitmap("paidownping15.dmt");
        this.tilesDownPing[15] = loadAssetBitmap("paidownping16.dmt");
        this.tilesDownPing[16] = loadAssetBitmap("paidownping17.dmt");
        this.tilesDownPing[17] = loadAssetBitmap("paidownping18.dmt");
        this.tilesDownPing[18] = loadAssetBitmap("paidownping19.dmt");
        this.tilesDownPing[19] = loadAssetBitmap("paidownping20.dmt");
        this.tilesDownPing[20] = loadAssetBitmap("paidownping21.dmt");
        this.tilesDownPing[21] = loadAssetBitmap("paidownping22.dmt");
        this.tilesDownPing[22] = loadAssetBitmap("paidownping23.dmt");
        this.tilesDownPing[23] = loadAssetBitmap("paidownping24.dmt");
        this.tilesDownPing[24] = loadAssetBitmap("paidownping25.dmt");
        this.tilesDownPing[25] = loadAssetBitmap("paidownping26.dmt");
        this.tilesDownPing[26] = loadAssetBitmap("paidownping27.dmt");
        this.tilesDownPing[27] = loadAssetBitmap("paidownping28.dmt");
        this.tilesDownPing[28] = loadAssetBitmap("paidownping29.dmt");
        this.tilesDownPing[29] = loadAssetBitmap("paidownping30.dmt");
        this.tilesDownPing[30] = loadAssetBitmap("paidownping31.dmt");
        this.tilesDownPing[31] = loadAssetBitmap("paidownping32.dmt");
        this.tilesDownPing[32] = loadAssetBitmap("paidownping33.dmt");
        this.tilesDownPing[33] = loadAssetBitmap("paidownping34.dmt");
        this.tilesDownPing[34] = loadAssetBitmap("paidownping35.dmt");
        for (int i5 = 0; i5 < 35; i5++) {
            this.tilesDownPing[i5] = Bitmap.createScaledBitmap(this.tilesDownPing[i5], handTileWidth, handTileHeight, true);
        }
        this.loadProgress++;
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        this.chiOneBitmap = loadAssetBitmap("c1.dmt");
        this.chiTwoBitmap = loadAssetBitmap("c2.dmt");
        this.chiOneBitmap = Bitmap.createScaledBitmap(this.chiOneBitmap, this.buttonSize, this.buttonSize, true);
        this.chiTwoBitmap = Bitmap.createScaledBitmap(this.chiTwoBitmap, this.buttonSize, this.buttonSize, true);
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        this.pengOneBitmap = loadAssetBitmap("p1.dmt");
        this.pengTwoBitmap = loadAssetBitmap("p2.dmt");
        this.pengOneBitmap = Bitmap.createScaledBitmap(this.pengOneBitmap, this.buttonSize, this.buttonSize, true);
        this.pengTwoBitmap = Bitmap.createScaledBitmap(this.pengTwoBitmap, this.buttonSize, this.buttonSize, true);
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        this.gangOneBitmap = loadAssetBitmap("g1.dmt");
        this.gangTwoBitmap = loadAssetBitmap("g2.dmt");
        this.gangOneBitmap = Bitmap.createScaledBitmap(this.gangOneBitmap, this.buttonSize, this.buttonSize, true);
        this.gangTwoBitmap = Bitmap.createScaledBitmap(this.gangTwoBitmap, this.buttonSize, this.buttonSize, true);
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        this.huOneBitmap = loadAssetBitmap("hu.dmt");
        this.huTwoBitmap = loadAssetBitmap("h2.dmt");
        this.huOneBitmap = Bitmap.createScaledBitmap(this.huOneBitmap, this.buttonSize, this.buttonSize, true);
        this.huTwoBitmap = Bitmap.createScaledBitmap(this.huTwoBitmap, this.buttonSize, this.buttonSize, true);
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        this.guoOneBitmap = loadAssetBitmap("guo1.dmt");
        this.guoTwoBitmap = loadAssetBitmap("guo2.dmt");
        this.guoOneBitmap = Bitmap.createScaledBitmap(this.guoOneBitmap, this.buttonSize, this.buttonSize, true);
        this.guoTwoBitmap = Bitmap.createScaledBitmap(this.guoTwoBitmap, this.buttonSize, this.buttonSize, true);
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        this.tingOneBitmap = loadAssetBitmap("t1.dmt");
        this.tingTwoBitmap = loadAssetBitmap("t2.dmt");
        this.tingOneBitmap = Bitmap.createScaledBitmap(this.tingOneBitmap, this.buttonSize, this.buttonSize, true);
        this.tingTwoBitmap = Bitmap.createScaledBitmap(this.tingTwoBitmap, this.buttonSize, this.buttonSize, true);
        this.downTileBitmap = loadAssetBitmap("rdown.dmt");
        this.rightTileBitmap = loadAssetBitmap("rright.dmt");
        this.upTileBitmap = loadAssetBitmap("rup.dmt");
        this.leftTileBitmap = loadAssetBitmap("rleft.dmt");
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
        this.downTileBitmap = Bitmap.createScaledBitmap(this.downTileBitmap, this.buttonSize, this.buttonSize, true);
        this.rightTileBitmap = Bitmap.createScaledBitmap(this.rightTileBitmap, this.buttonSize, this.buttonSize, true);
        this.upTileBitmap = Bitmap.createScaledBitmap(this.upTileBitmap, this.buttonSize, this.buttonSize, true);
        this.leftTileBitmap = Bitmap.createScaledBitmap(this.leftTileBitmap, this.buttonSize, this.buttonSize, true);
        this.arrowBitmap = loadAssetBitmap("arror.dmt");
        this.arrowBitmap = Bitmap.createScaledBitmap(this.arrowBitmap, this.markSize, this.markSize, true);
        // loadTileBitmaps runs last because it positions the markers from layout anchors and
        // buttonSize.
        loadTileBitmaps();
        this.loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
    }

    boolean isValidTile(int i) {
        return i >= 0;
    }

    /**
     * True only during ting selection and only for positions listed by ReadCanTingChu;
     * drawBottomHand uses it to put arrows on slots 0-12 and 14.
     */
    boolean isTingChoice(int i) {
        if (!tingSelecting) {
            return false;
        }
        for (int ss = 0; ss < tingChoiceCount; ss++) {
            if (tingChoices[ss] == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the slot or button code to MainUI through SetMousePai, lets PutDown apply it, then
     * reacts to the result: 1 and 10 play the discarded tile's sound, 2 gang, 3 peng and 5
     * re-evaluate canTingAfter and wait for the player, 4 is hu, 6 a plain discard, 7 and 8 set
     * gangMode false or true, 9 raises errorAlert, 11 shows the result dialog. Results 1, 4, 6, 7,
     * 8 and 10 continue the loop after 800 ms.
     */
    void handleAction(int action) {
        MainUI.uiinstance.SetMousePai(action);
        this.actionResult = MainUI.uiinstance.PutDown(0, 0);
        switch (this.actionResult) {
            case 1:
                canTingAfter = false;
                // 重绘
                invalidate();
                int chuPaiIndex = MainUI.uiinstance.GetJustOutPai();
                if (chuPaiIndex > -1 && chuPaiIndex < 34) {
                    // 获取要打出的牌的语音索引（牌ID+1）
                    int soundID = chuPaiIndex + 1;
                    MainUI.uiinstance.Lemon.playCardSound(0, soundID);//出牌音效
                }
                scheduleGoonRetry(DELAY_LONG_MS);
                break;
            case 2:
                MainUI.uiinstance.Lemon.playCardSound(0, 37);//杠牌音效
                canTingAfter = MainUI.uiinstance.GetIsCanTing();
                // 重绘
                invalidate();
                break;
            case 3:
                MainUI.uiinstance.Lemon.playCardSound(0, 35); //碰牌音效
                canTingAfter = MainUI.uiinstance.GetIsCanTing();
                // 重绘
                invalidate();
                break;
            case 4:
                MainUI.uiinstance.Lemon.playCardSound(0, 38);//胡
                showFanNumbers();

                // 判断是否结束
                if (MainUI.uiinstance.IsOverWhenHu()) {
                    MainUI.uiinstance.ShowResultDialog();
                }
                scheduleGoon(DELAY_LONG_MS);
                // 重绘
                invalidate();
                break;
            case 5:
                canTingAfter = MainUI.uiinstance.GetIsCanTing();
                MainUI.uiinstance.Lemon.playCardSound(0, 36);
                // 重绘
                invalidate();
                break;
            case 6:
                // The plain discard sound is skipped for a player in ting.
                if (!MainUI.uiinstance.GetHasInTinged(0)) {
                    MainUI.uiinstance.Lemon.playDiscardSound(0);//普通出牌音效
                }
                // 重绘
                invalidate();
                scheduleGoonRetry(DELAY_LONG_MS);
                break;
            case 7:
                scheduleGoon(DELAY_LONG_MS);
                gangMode = false;
                // 重绘
                invalidate();
                break;
            case 8:
                scheduleGoon(DELAY_LONG_MS);
                gangMode = true;
                // 重绘
                invalidate();
                break;
            case 9:
                tingSelecting = false;
                MainUI.uiinstance.errorAlert();
                // 重绘
                invalidate();
                break;
            case 10:
                // 停牌
                tingSelecting = false;
                canTingAfter = false;
                invalidate();
                // 播放停牌时打出的牌的音效
                int chuPaiIndexTing = MainUI.uiinstance.GetJustOutPai();
                if (chuPaiIndexTing > -1 && chuPaiIndexTing < 34) {
                    // 获取要打出的牌的语音索引
                    int soundID = chuPaiIndexTing + 1;
                    MainUI.uiinstance.Lemon.playCardSound(0, soundID);
                }
                scheduleGoon(DELAY_LONG_MS);
                break;
            case 11:
                // 重绘
                invalidate();
                MainUI.uiinstance.ShowResultDialog();
                // 游戏Over, 牌Over！
                break;
        }
    }

    /**
     * Enters ting selection: tingChoices receives the positions that may be discarded to declare
     * ting, which drawBottomHand marks with arrows. A touch on empty space cancels it in
     * onTouchEvent and re-enables the ting button.
     */
    void startTingSelection() {
        tingSelecting = true;
        tingChoiceCount = MainUI.uiinstance.ReadCanTingChu(tingChoices);
        MainUI.uiinstance.ToInTingSelect();
        MainUI.uiinstance.tingpai = true;
        invalidate();
    }

    /**
     * Only in PLAY_CHUAN mode; fills the first of the four fanCounts rows whose first value is -1,
     * and does nothing when no row has it.
     */
    public void showFanNumbers() {
        if (MainUI.uiinstance.m_PlayType != MainUI.uiinstance.PLAY_CHUAN) {
            return;
        }
        int index = -1;
        for (int i = 0; i < 4; i++) {
            if (fanCounts[i] != null && fanCounts[i].length > 0 && fanCounts[i][0] == -1) {
                index = i;
                break;
            }
        }
        if (index <= -1 || index >= 4) {
            return;
        }
        MainUI.uiinstance.GetFanNumbers16(fanCounts[index]);
    }

    /**
     * Derives every size and anchor from the view rectangle. The unit tile width is the table
     * width / 15, or / 19 when right / bottom in integer division is 2 or more: 1920 × 1080 gives
     * 1, a table from 36 to 1884, 1848 / 15 = 123, scale 123/124 and tiles 123 × 198, while 2400 ×
     * 1080 divides by 19. Must run before loadAllTileBitmaps and rescaleBackgroundBitmaps, which
     * scale images to these sizes.
     */
    public void setupLayout(int left, int top, int right, int bottom) {
        layoutWidth = right;
        layoutLeft = left;
        layoutHeight = bottom;
        layoutTop = top;
        this.screenWidth = right;
        this.screenHeight = bottom;
        tileWidth = 124;
        tileHeight = 200;
        sideTileWidth = 120;
        sideTileHeight = 81;
        wallTileWidth = 120;
        wallTileHeight = 81;
        int width = right - left;
        // margin = width / 160, e.g. 12 px on a 1920-wide view; the sides are inset by three
        // margins, top and bottom by one.
        int margin = width / 160;
        leftX = left + margin * 3;
        topY = top + margin;
        rightX = right - margin * 3;
        bottomY = bottom - margin;
        int narrowUnit = (rightX - leftX) / 15;
        float f = (float) (right / bottom >= 2 ? (rightX - leftX) / 19 : narrowUnit) / 124;
        layoutScale = f;
        tileWidth = (int) (124 * f);
        tileHeight = (int) (200 * f);
        sideTileWidth = (int) (120 * f * 0.6);
        sideTileHeight = (int) (81 * f * 0.65);
        wallTileWidth = (int) (sideTileWidth * 1.3);
        wallTileHeight = (int) (sideTileHeight * 1.3);
        handTileWidth = (int) (tileWidth * 0.48);
        handTileHeight = (int) (tileHeight * 0.48);
        bigTileWidth = sideTileWidth;
        bigTileHeight = sideTileHeight;
        discardTileWidth = (int) (tileWidth * 0.4);
        discardTileHeight = (int) (tileHeight * 0.4);
        this.tileSpacing = tileHeight / 7;
        this.raiseOffset = tileHeight / 6;
        this.wallStartX = (rightX - leftX - discardTileWidth * 17) / 2 + leftX;
        this.rightDiscardX = rightX - discardTileHeight * 2 - tileSpacing;
        this.leftDiscardX = leftX + discardTileHeight + tileSpacing;
        // buttonSize is assigned inside this expression because bottomWallY needs it; the same
        // formula sets it again below.
        this.bottomWallY = bottomY - tileHeight - discardTileHeight - tileSpacing
                - (this.buttonSize = (this.rightDiscardX - (this.leftDiscardX + discardTileWidth)) / 10);
        this.tileLeftX = this.wallStartX;
        this.topWallY = handTileHeight + topY + tileSpacing;
        this.sideStartY = this.wallStartY = (bottomY - topY - discardTileHeight * 17) / 2 + topY;
        this.centerX = (rightX - leftX - 74) / 2 + leftX;
        this.centerY = (bottomY - topY - 33) / 2 + topY;
        // Centres 14 tiles plus half a tile of gap, the 13-tile hand plus the separated drawn
        // tile.
        this.handStartX = (rightX - leftX - tileWidth * 14 - tileWidth / 2) / 2 + leftX;
        this.handRowY = bottomY - tileHeight;
        this.handOffsetX = (rightX - leftX - handTileWidth * 12 - tileWidth / 2) / 2 + leftX;
        this.handRowY2 = topY;
        this.leftHandX = leftX;
        this.leftHandY = tileSpacing + discardTileHeight;
        this.rightHandX = rightX - discardTileHeight;
        this.rightHandY = tileWidth;
        this.buttonGap = 5;
        this.buttonSize = (this.rightDiscardX - (this.leftDiscardX + discardTileWidth)) / 10;
        // Centres six button slots of buttonSize + 5 across the table and places the bar 15 px
        // above the hand.
        this.buttonBarX = (rightX - leftX - (this.buttonSize + 5) * 6) / 2 + leftX;
        this.buttonBarY = this.handRowY - 5 * 3 - this.buttonSize;
        this.markSize = tileWidth / 2;
        // Dice take 8% of the table width, capped at 120 px; diceUnit scales that by
        // MainUI.density to size the sheet cells.
        diceSize = (rightX - leftX) * 8 / 100;
        if (diceSize > 120) {
            diceSize = 120;
        }
        diceUnit = (int) (MainUI.uiinstance.density * diceSize);
        this.dialogWidth = (int) (width * 0.95);
        // The dialog keeps a 1920:1080 shape at 95% of the width, e.g. 1824 × 1026 on a 1920-wide
        // view; when that is taller than the view, the height is clamped and the width derived
        // from it.
        this.dialogHeight = (this.dialogWidth * 1080) / 1920;
        int usableHeight = bottom - top;
        if (this.dialogHeight > usableHeight) {
            this.dialogHeight = usableHeight;
            this.dialogWidth = (usableHeight * 1920) / 1080;
        }
    }

    /**
     * Always paints the background; the table appears only after the start tap (isbeginclick) with
     * a non-start background, and nothing past the logo is drawn until loadProgress reaches 10. In
     * play the order is fixed: buttons first so their flags are current for touches, the wall
     * before the discards because drawWall sets the side anchors, and the right hand before the
     * left through drawHands.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBitmapIfPresent(canvas, backgroundBitmap, 0.0F, 0.0F, null);
        if (MainUI.uiinstance.Lemon.bgIndex != -1 && MainUI.isbeginclick) {
            drawBitmapIfPresent(canvas, logoBitmap, logoX, logoY, null);
            if (loadProgress < 10) {
                return;
            }
            switch (gameState) {
                case 2:
                    drawWall(canvas);
                    break;
                case 3:
                    drawWall(canvas);
                    drawDice(canvas);
                    break;
                case 5:
                    // playedTiles is rebuilt from scratch by the drawing calls below.
                    playedTiles.clear();
                    drawActionButtons(canvas);
                    if (MainUI.uiinstance.Lemon.bgIndex != -1) {
                        this.scorePaint.setTextSize(tileHeight / 4);
                        canvas.drawText("积分:" + MainUI.uiinstance.m_Score[0], leftDiscardX, handRowY - 2, this.scorePaint);
                    }
                    drawWall(canvas);
                    drawHands(canvas); //draw right, up, left
                    drawBottomHand(canvas, hoverIndex);
                    int discardTotal = MainUI.uiinstance.GetOutNum(0) + MainUI.uiinstance.GetOutNum(2);
                    drawDiscards(canvas);

                    if (MainUI.uiinstance.GetHasInTinged(0)) {
                        drawZimoTiles(canvas);
                        drawZhuaTiles(canvas);
                    }
                    drawTingMarkers(canvas);
                    break;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Consumes almost every event. On touch down it first checks the ting thumbnails (toast) and
     * the hu text (intro dialog); after a finished round a touch raises the new-game prompt; on
     * the start screen a tap in the start area begins the game. During play, down and move update
     * hoverIndex and up submits the last hovered value, so a press slid onto another tile acts
     * where it is released.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();
            if (MainUI.uiinstance.GetHasInTinged(0)) {
                for (RectF rect : zimoRects) {
                    if (rect.contains(touchX, touchY)) {
                        showTingHintToast();
                        return true;
                    }
                }
                for (RectF rect : zhuaRects) {
                    if (rect.contains(touchX, touchY)) {
                        showTingHintToast();
                        return true;
                    }
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();
            System.out.println("触摸坐标：(" + touchX + "," + touchY + ")");
            // huBounds is null until drawHuText has run; the exception in that case is caught and
            // the touch falls through to the checks below.
            try {
                if (huBounds.contains((int) touchX, (int) touchY)) {
                    System.out.println("点击命中文字！");
                    showIntroDialog();
                    return true;
                }
                System.out.println("未命中文字区域");
            } catch (Exception ignored) {
            }
        }
        // wancheng together with GetbOver means the finished round is waiting for a new one; the
        // touch only raises the new-game prompt.
        if (MainUI.uiinstance.Lemon.bgIndex != -1 && MainUI.uiinstance.wancheng && MainUI.uiinstance.GetbOver()) {
            if (!MainUI.uiinstance.isFinishing()) {
                MainUI.uiinstance.newbeginAlert();
            }
            return super.onTouchEvent(event);
        }

        float ddx = event.getX();
        float ddy = event.getY();
        float ratioX = ddx / screenWidth;
        float ratioY = ddy / screenHeight;

        // 点击开始按钮区域
        if (MainUI.uiinstance.Lemon.bgIndex == -1) {
            // The start area is tested in fractions of the view size, e.g. a tap at (960, 900) on
            // 1920 × 1080 gives 0.5 and 0.83, inside it. Handling continues below afterwards.
            if (ratioX > 0.3 && ratioX < 0.7
                    && ratioY > 0.7 && ratioY < 0.92) {
                System.out.println("######onTouchEvent#######");
                MainUI.isbeginclick = true;
                MainUI.uiinstance.Lemon.loadSettings();
                MainUI.uiinstance.panelview_guo.rescaleBackgroundBitmaps();
                MainUI.uiinstance.Lemon.showErrorDialog(7);
                MainUI.uiinstance.TestOneOne();
                MainUI.uiinstance.Lemon.playCardSound(0, 77);
                MainUI.uiinstance.DoBegin();
                MainUI.uiinstance.tingpai = false;
                MainUI.uiinstance.MenuButton.setVisibility(View.VISIBLE);
            }
        }

        if (goonPending) {
            return true;
        }

        // Once seat 0 has declared ting and tingpai is set, the hand plays itself, so input is
        // dropped.
        if (MainUI.uiinstance.GetHasInTinged(0) && MainUI.uiinstance.tingpai) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (gameState != 5) {
                return true;
            }
            updateHover((int) ddx, (int) ddy);
            int hovered = hoverIndex;
            if (-1 != hovered) {
                // In selection mode a tap on a hand slot is passed to MainUI as the gang or chi
                // choice through CheckInAndSetGang or CheckInAndSetEat.
                if (hovered < 100 && MainUI.uiinstance.GetbSelect()) {
                    if (gangMode) {
                        MainUI.uiinstance.CheckInAndSetGang(hoverIndex);
                    } else {
                        MainUI.uiinstance.CheckInAndSetEat(hoverIndex);
                    }
                    invalidate();
                    return super.onTouchEvent(event);
                }
                // The ting button starts selection on touch down rather than on release.
                if (ACTION_TING == hoverIndex) {
                    startTingSelection();
                    return super.onTouchEvent(event);
                }
            } else if (tingSelecting) {
                // Touching empty space during ting selection cancels it and re-enables the ting
                // button.
                tingSelecting = false;
                tingChoiceCount = 0;
                canTingAfter = true;
                MainUI.uiinstance.CancelTingSelect();
                invalidate();
            }
        } else {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                // Release submits whatever was last hovered, including -1 for empty space, after
                // clearing the single-tile selection.
                if (event.getAction() == MotionEvent.ACTION_UP && gameState == 5) {
                    selectedIndices.clear();
                    handleAction(hoverIndex);
                }
                return true;
            }
            if (gameState != 5) {
                return true;
            }
            // Moves keep hover and selection following the finger during play.
            updateHover((int) ddx, (int) ddy);
        }
        // 重绘
        invalidate();
        return true;
    }
}
