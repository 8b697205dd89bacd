/*
 * Draws one player's view of a four-seat tile game on an Android View and feeds that player's
 * touches into the game kept by MainUI.uiinstance. layoutBoard first works out the table geometry
 * and tile sizes. loadAllBitmaps, loadBackground and loadMarkBitmaps then load images and scale
 * them to those sizes, and onDraw paints the scene for the current phase. A dice animation in
 * phaseRunnable moves phase forward until startNewRound begins play. From then on actionRunnable
 * calls MainUI's Goon and reposts itself after a delay, while touches pass through
 * updateSelectedTile and handlePutDown into MainUI's PutDown. The static actionPending flag keeps
 * at most one actionRunnable waiting through scheduleAction and scheduleNextAction, and actionBusy
 * makes touches be ignored while that runnable runs.
 */
package com.lemon.play.majiang;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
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

public class PanelView extends View {
    public static final int STATE_ONE = 1;
    static final int STATE_TWO = 2;
    static final int STATE_THREE = 3;
    static final int STATE_FOUR = 4;
    static final int STATE_FIVE = 5;
    /**
     * Selection codes at or above ACTION_CHI_BASE (100) name buttons; values below it are hand
     * positions, 0–12 for the concealed slots or 14 for the drawn tile, as produced by
     * updateSelectedTile. handlePutDown passes either kind unchanged to MainUI's SetMousePai, and
     * the "< ACTION_CHI_BASE" tests throughout tell the two kinds apart.
     */
    static final int ACTION_CHI_BASE = 100;
    static final int ACTION_PENG = 101;
    static final int ACTION_GANG = 102;
    static final int ACTION_HU = 103;
    static final int ACTION_PASS = 104;
    static final int ACTION_TING = 105;
    /**
     * Delay in milliseconds between automatic steps: every repost of actionRunnable and every
     * scheduleCheck from handlePostAction and tryAutoPass waits this long.
     */
    static final int DELAY_LONG = 800;
    /**
     * Number of discards in a side seat's inner column before the rest go to an outer column.
     * drawDiscards lowers it to 12 when the tablet check in MainUI returns true and never raises
     * it again. TOP_ROW_COUNT is recomputed on every drawDiscards call.
     */
    static int ROW_WRAP_COUNT = 15;
    static int TOP_ROW_COUNT = 10;
    /**
     * Both flags are static, so every PanelView instance shares them. actionPending is set by
     * scheduleAction or scheduleNextAction and cleared as the first step of actionRunnable, so a
     * request made while a run is waiting is dropped rather than queued. roundBusy is only cleared
     * here, in startNewRound.
     */
    static boolean actionPending;
    static boolean roundBusy;
    /**
     * These constants only seed the size fields below. layoutBoard overwrites every one of those
     * fields from its own 124 by 200 base, and because the fields are static the last layoutBoard
     * call on any instance decides the sizes every instance draws with.
     */
    static final int BASE_TILE_WIDTH = 129;
    static final int BASE_TILE_HEIGHT = 200;
    static final int BASE_SIDE_WIDTH = 120;
    static final int BASE_SIDE_HEIGHT = 80;
    static int tileWidth = BASE_TILE_WIDTH;
    static int tileHeight = BASE_TILE_HEIGHT;
    static int sideTileWidth = BASE_SIDE_WIDTH;
    static int sideTileHeight = BASE_SIDE_HEIGHT;
    static int backTileWidth = BASE_SIDE_WIDTH;
    static int backTileHeight = BASE_SIDE_HEIGHT;
    static int sideDiscardWidth = BASE_SIDE_WIDTH;
    static int sideDiscardHeight = BASE_SIDE_HEIGHT;
    static int wallTileWidth = BASE_TILE_WIDTH;
    static int wallTileHeight = BASE_TILE_HEIGHT;
    static int outTileWidth = BASE_TILE_WIDTH;
    static int outTileHeight = BASE_TILE_HEIGHT;
    /**
     * Ratio of the scaled tile width to 124, set by layoutBoard; it stays 0 until layoutBoard has
     * run.
     */
    static float layoutScale = 0.0F;
    /**
     * On-screen edge of each die in pixels, capped at 120 by layoutBoard. diceCellSize is that
     * value times MainUI's density and is the cell size of the scaled dice sprite sheet that
     * drawDice cuts from.
     */
    public static int diceDrawSize = 0;
    public static int diceCellSize;
    private static float titleFontDp = 20.0F;
    private static float titleLeft = 16F;
    private static final String downloadDir = Environment.getExternalStorageDirectory() + "/download_test/";

    /**
     * Each action button has an on and an off image, both scaled to a cellSize square;
     * drawActionButtons picks one by the matching can flag.
     */
    Bitmap pengOn;
    Bitmap pengOff;
    Bitmap huOn;
    Bitmap huOff;
    Bitmap gangOn;
    Bitmap gangOff;
    Bitmap passOn;
    Bitmap passOff;
    Bitmap tingOn;
    Bitmap tingOff;
    public Bitmap diceSprite;
    Bitmap backgroundBitmap;
    Bitmap reverseWord;
    public Bitmap chuanmaBanner;
    /**
     * Top-left corner of chuanmaBanner, set by loadBackground so the banner is centered
     * horizontally with its bottom edge at the vertical middle of the view.
     */
    public float bannerX;
    public float bannerY;
    public Bitmap shilingBitmap;
    public Bitmap jinduBitmap;
    Bitmap arrowUp;
    Bitmap arrowDown;
    Bitmap arrowLeft;
    Bitmap arrowRight;
    Bitmap arrowMark;
    Bitmap helpButton;
    Bitmap helpButtonAlt;
    Bitmap extraBitmap;

    /**
     * Table rectangle inside the view margins, set by layoutBoard; almost every position below is
     * derived from these four values.
     */
    int tableLeft;
    int tableTop;
    int tableRight;
    int tableBottom;
    public int viewWidth;
    public int viewHeight;
    int tingCount;
    /**
     * Wall anchors: wallRowX is the left end of the bottom and top wall rows, bottomY and topRowY
     * are their tops, and leftColumnX and rightColumnX are the side columns. sideRowY and
     * sideStartY start out in layoutBoard, but drawWall recomputes them on every frame.
     */
    int wallRowX;
    int bottomY;
    int topWallX;
    int topRowY;
    int leftColumnX;
    int sideRowY;
    int rightColumnX;
    int sideStartY;
    /**
     * Round-start step. STATE_TWO draws the wall, STATE_THREE adds the dice, STATE_FIVE is normal
     * play. For any other value onDraw draws only the background and banner, and touch input needs
     * STATE_FIVE.
     */
    public int phase;
    /**
     * Pixels a hovered hand tile is raised; layoutBoard sets it to a sixth of tileHeight.
     */
    int selectLift = 30;
    int ownHandX;
    /**
     * Last code returned by MainUI's PutDown in handlePutDown.
     */
    int putDownResult;
    int ownHandY;
    int topHandX;
    int topHandY;
    int leftHandX;
    /**
     * Size of the full-view overlay for background index -1: 95% of the view width at 16:9, or the
     * full view height with a matching width when that would be too tall.
     */
    int overlayWidth;
    int leftHandY;
    int overlayHeight;
    int rightHandX;
    int viewRight;
    int rightHandY;
    int viewLeft;
    int titleX;
    int viewBottom;
    int titleY;
    int viewTop;
    /**
     * Left edge of the button bar, which is centered on six cells of cellSize plus a 5 px gap.
     * Seat 0 and seat 2 discard rows also start at this x.
     */
    int discardStartX;
    int sideGap;
    /**
     * Top of the button bar: cellSize plus 15 px above ownHandY.
     */
    int buttonBarY;
    int tileGap;
    /**
     * Edge of the square button, turn-arrow and seat-mark images; layoutBoard sets it to a tenth
     * of the gap between the two side wall columns.
     */
    int cellSize;
    int arrowSize;
    /**
     * Zero-based die faces 0–5, rolled in phaseRunnable. drawDice uses them as sprite columns and
     * startNewRound passes their sum to SetSezi.
     */
    int diceFaceA;
    int diceFaceB;
    public int diceAX;
    public int diceAY;
    public int diceBX;
    public int diceBY;

    /**
     * Created lazily in drawTitleText. After a frame that draws text, titleBounds also serves as
     * the touch target, holding the text's on-screen rectangle.
     */
    private Paint titlePaint;
    private String titleText;
    private Rect titleBounds;
    private float titleLeftPx;
    private float titleHeight;
    private float titleTextSize;

    /**
     * drawActionButtons recomputes these from MainUI on every frame, except canTing. Only
     * actionRunnable, startNewRound, handlePutDown and the tap that cancels a ting selection
     * change canTing. updateSelectedTile only accepts a button press whose flag is set.
     */
    boolean canGang = false;
    boolean canHu = false;
    boolean canChi = false;
    boolean canPeng = false;
    boolean canAct = false;
    boolean canTing = false;
    boolean inTingSelect = false;
    /**
     * Progress counter advanced by loadAllBitmaps; onDraw draws nothing past the banner until it
     * reaches 10.
     */
    public int loadStep = 0;
    public int loadTotal = 10;
    /**
     * A Handler created with no argument binds to the looper of the thread that builds this view,
     * so every Runnable posted through these handlers runs on that thread.
     */
    Handler delayHandler = new Handler();
    /**
     * Discards whatever sits in the drawn-tile slot, position 14, through the same handlePutDown
     * path as a touch.
     */
    Runnable autoDiscardRunnable = new Runnable() {
        @Override
        public void run() {
            handlePutDown(14);
        }
    };
    Handler actionHandler = new Handler();
    public boolean actionBusy = false;
    Runnable actionRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that the scheduleAction calls below can post the next run.
            // actionBusy makes onTouchEvent ignore input until the end of this run.
            actionPending = false;
            actionBusy = true;
            // Goon's code chooses the next step. Codes 3 through 10 repost this runnable after
            // DELAY_LONG and so continue the automatic loop. Codes -1, 1, 2, 20 and any other
            // value stop the loop, leaving the next move to the player's handlePutDown or to
            // tryAutoPass, either of which can start it again.
            int code = MainUI.uiinstance.Goon();
            System.out.println("Goon=" + code);
            switch (code) {
                case -1:
                    MainUI.uiinstance.GetbOver();
                    break;
                case 1:
                    // Once in ting the turn is played automatically
                    if (MainUI.uiinstance.GetHasInTinged(0)) {
                        tryAutoPass();
                        hoverSelection.clear();
                    }
                    break;
                case 20:
                    // If seat 0 has not entered ting, the ting button state is refreshed and the
                    // turn waits for a touch; once in ting, tryAutoPass plays the turn and the
                    // hover is cleared.
                    if (!MainUI.uiinstance.GetHasInTinged(0)) {
                        canTing = MainUI.uiinstance.GetIsCanTing();
                    } else {
                        tryAutoPass();
                        hoverSelection.clear();
                    }
                    break;
                case 2:
                    // Shows the result dialog without reposting, so the automatic loop ends here.
                    MainUI.uiinstance.ShowResultDialogsichuan();
                    break;
                case 3: {
                    // Cases 3 and 6 run identical steps: play sound 38 for the active seat, record
                    // fan numbers, show the result dialog when IsOverWhenHu is true, then continue
                    // the loop.
                    int nPlay = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(nPlay, 38);
                    loadFanNumbers();
                    if (MainUI.uiinstance.IsOverWhenHu()) {
                        MainUI.uiinstance.ShowResultDialogsichuan();
                    }
                    scheduleAction(DELAY_LONG);
                    break;
                }
                case 4:
                case 7: {
                    int nPlay = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(nPlay, 37);
                    // ClearGangScore runs for the active seat before the loop continues.
                    MainUI.uiinstance.ClearGangScore(nPlay);
                    scheduleAction(DELAY_LONG);
                    break;
                }
                case 5: {
                    int nPlay = MainUI.uiinstance.GetChuPaiUser();
                    int nPai = MainUI.uiinstance.GetJustOutPai();
                    // Only codes 0–33 have a per-tile sound, played as number nPai + 1; any other
                    // value, such as -1, plays nothing.
                    if (nPai > -1 && nPai < 34) {
                        MainUI.uiinstance.Lemon.playCardSound(nPlay, nPai + 1);
                    }
                    scheduleAction(DELAY_LONG);
                    break;
                }
                case 6: {
                    int nPlay = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(nPlay, 38);
                    loadFanNumbers();
                    if (MainUI.uiinstance.IsOverWhenHu()) {
                        MainUI.uiinstance.ShowResultDialogsichuan();
                    }
                    scheduleAction(DELAY_LONG);
                    break;
                }
                case 8: {
                    int nPlay = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(nPlay, 36);
                    scheduleAction(DELAY_LONG);
                    break;
                }
                case 9: {
                    int nPlay = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(nPlay, 35);
                    scheduleAction(DELAY_LONG);
                    break;
                }
                case 10:
                    scheduleAction(DELAY_LONG);
                    break;
            }

            invalidate();
            actionBusy = false;
        }
    };
    Handler endHandler = new Handler();
    /**
     * Does nothing when run, so scheduleEmptyRun only places a delayed no-op on endHandler.
     */
    Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    Handler diceHandler = new Handler();
    Runnable phaseRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run advances one step. STATE_TWO rolls both faces and moves to STATE_THREE.
            // STATE_THREE moves to STATE_FOUR 1000 ms later, and STATE_FOUR starts the round 500
            // ms after that and moves to STATE_FIVE. Any other phase ends the chain without a
            // redraw.
            switch (phase) {
                case STATE_TWO:
                    phase = STATE_THREE;
                    // The next step is posted before the roll, so its 1000 ms countdown already
                    // includes the 300 ms sleep below, which blocks the handler's thread.
                    schedulePhase(1000);
                    // Math.random() * 6 truncated to int gives 0–5; for example 0.74 * 6 = 4.44
                    // gives face 4.
                    diceFaceA = (int) (Math.random() * 6.0);
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    diceFaceB = (int) (Math.random() * 6.0);
                    MainUI.uiinstance.HideSezi();
                    break;
                case STATE_THREE:
                    phase = STATE_FOUR;
                    MainUI.uiinstance.panelview_sichuan.invalidate();
                    schedulePhase(500);
                    return;
                case STATE_FOUR:
                    // startNewRound runs while phase is still STATE_FOUR and phase becomes
                    // STATE_FIVE right after it returns; the first Goon it schedules waits
                    // DELAY_LONG, so it always sees STATE_FIVE.
                    startNewRound();
                    phase = STATE_FIVE;
                    break;
                default:
                    return;
            }
            MainUI.uiinstance.panelview_sichuan.invalidate();
        }
    };
    /**
     * Indexed by seat: 0 at the bottom, 1 on the right, 2 at the top, 3 on the left, the same
     * seats the hand-drawing methods use. loadMarkBitmaps fills all three arrays.
     */
    private Bitmap[] tingMarks = new Bitmap[4];
    private Bitmap[] huMarks = new Bitmap[4];
    private Point[] markPoints = new Point[4];
    /**
     * One 16-entry row per seat; loadFanNumbers fills the first row whose element 0 is -1.
     */
    public int[][] fanNumberRows;
    Dialog infoDialog;
    /**
     * Collects tile code + 1 for the melded tiles of each hand and for the first discard row or
     * column of each seat as they are drawn. onDraw clears it at the start of every STATE_FIVE
     * frame, so it holds only the current frame.
     */
    List visibleTileCodes;
    /**
     * Set by the closed-hand branch of drawRightHand and read by drawLeftHand in the same frame;
     * both are 0 until that branch has run once.
     */
    int backOffsetX;
    int backOffsetY;
    public String[] tileNames;
    public Paint highlightPaint;
    /**
     * Rebuilt on every frame by drawZimoTiles and drawZhuaTiles; onTouchEvent tests a press
     * against them to show the ting toast.
     */
    public List<RectF> zimoHitRects;
    public List<RectF> zhuaHitRects;
    /**
     * Number of wallTiles entries per wall side, read as 14 stacks of two; drawWall shows which
     * index ranges this covers.
     */
    int wallPairCount;
    /**
     * Holds at most one hand position, 0–12 or 14. drawOwnHand raises that tile by selectLift, and
     * the list is cleared on release.
     */
    List<Integer> hoverSelection;
    /**
     * 136 wall entries copied from MainUI's GetPaiQiangData on each drawWall call; -1 marks an
     * empty place, and the constructor fills every entry with -1 so nothing is drawn before the
     * first copy.
     */
    int[] wallTiles;
    /**
     * 35 images per array: tile codes 0–33 plus image 34, which the closed-hand, kong and wall
     * drawing use in place of a tile face.
     */
    Bitmap[] ownHandImages;
    Bitmap[] ownLaidImages;
    Bitmap[] leftHandImages;
    Bitmap[] rightHandImages;
    Bitmap[] topHandImages;
    Bitmap[] discardImages;
    /**
     * Hand positions returned by ReadCanTingChu; only the first tingCount entries are valid.
     */
    int[] tingCandidates;
    /**
     * Result of the latest updateSelectedTile call: -1, a hand position or an ACTION_ code.
     * onTouchEvent passes it to handlePutDown on release.
     */
    public int selectedIndex;
    /**
     * Set by handlePutDown from PutDown codes 7 (false) and 8 (true). While MainUI's GetbSelect is
     * on, it decides whether selection picks a gang or an eat, and which button drawActionButtons
     * forces on.
     */
    boolean gangMode;
    public Paint scorePaint;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px.
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Skips the draw when any argument is null, so mark arrays that are not loaded yet draw
     * nothing.
     */
    private void drawTileAt(Canvas canvas, Bitmap bitmap, Point pos) {
        if (canvas == null || bitmap == null || pos == null)
            return;
        canvas.drawBitmap(bitmap, pos.x, pos.y, null);
    }

    /**
     * For each seat a hu mark takes precedence over a ting mark. In PLAY_TWO only seat 0 and
     * MainUI seat 1 are checked: seat 1's ting mark is drawn with the top image at the top
     * position (index 2), and no hu mark is drawn for seat 1.
     */
    private void drawTingAndHuMarks(Canvas canvas) {
        if (canvas == null)
            return;
        if (MainUI.uiinstance.GetHasInHued(0)) {
            drawTileAt(canvas, huMarks[0], markPoints[0]);
        } else if (MainUI.uiinstance.GetHasInTinged(0)) {
            drawTileAt(canvas, tingMarks[0], markPoints[0]);
        }

        if (MainUI.uiinstance.m_PlayType == MainUI.uiinstance.PLAY_TWO) {
            if (MainUI.uiinstance.GetHasInTinged(1)) {
                drawTileAt(canvas, tingMarks[2], markPoints[2]);
            }
        } else {
            for (int player = 1; player < 4; player++) {
                if (MainUI.uiinstance.GetHasInHued(player)) {
                    drawTileAt(canvas, huMarks[player], markPoints[player]);
                } else if (MainUI.uiinstance.GetHasInTinged(player)) {
                    drawTileAt(canvas, tingMarks[player], markPoints[player]);
                }
            }
        }
    }

    /**
     * Must run after layoutBoard, because it scales to cellSize and places the marks from the
     * table edges and hand positions. Seat 0 marks are drawn at twice cellSize and the other seats
     * at cellSize.
     */
    private void loadMarkBitmaps() {
        tingMarks[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.ting);
        tingMarks[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingr);
        tingMarks[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingu);
        tingMarks[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingl);
        huMarks[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hule);
        huMarks[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huler);
        huMarks[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huleu);
        huMarks[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hulel);

        tingMarks[0] = Bitmap.createScaledBitmap(tingMarks[0], cellSize * 2, cellSize * 2, true);
        for (int i = 1; i < 4; i++) {
            tingMarks[i] = Bitmap.createScaledBitmap(tingMarks[i], cellSize, cellSize, true);
        }

        huMarks[0] = Bitmap.createScaledBitmap(huMarks[0], cellSize * 2, cellSize * 2, true);
        for (int i = 1; i < 4; i++) {
            huMarks[i] = Bitmap.createScaledBitmap(huMarks[i], cellSize, cellSize, true);
        }

        // Seat 0 is centered horizontally 2.5 tile heights above the table bottom. Seats 1 and 3
        // are centered vertically beside their hands, and seat 2 is centered horizontally at y =
        // sideGap.
        markPoints[0] = new Point(tableLeft + (tableRight - tableLeft - cellSize * 2) / 2, (int) (tableBottom - tileHeight * 2.5f));
        markPoints[1] = new Point(rightHandX + sideTileWidth - cellSize, tableTop + (tableBottom - tableTop - cellSize) / 2);
        markPoints[2] = new Point(tableLeft + (tableRight - tableLeft - cellSize) / 2, sideGap);
        markPoints[3] = new Point(leftHandX + sideGap, tableTop + (tableBottom - tableTop - cellSize) / 2);
    }

    private void helpDismiss(View view) {
        infoDialog.dismiss();
    }

    private void introDismiss(View view) {
        infoDialog.dismiss();
    }

    /**
     * Builds two bracketed, "、"-separated name lists from MainUI's zimo and zhua tiles, read into
     * 36-slot buffers. A code outside tileNames is skipped but still gets a separator. An empty
     * list becomes an empty string, so with no zimo tiles the toast text begins with the newline.
     * For example, codes 0 and 10 give the zimo prefix, then "一万、二条", then the closing bracket.
     */
    private void showTingTilesToast() {
        System.out.println("停牌后，toast弹框");
        int[] zimoTiles = new int[36];
        int zimoCount = MainUI.uiinstance.GetTingPaiAsZimo(zimoTiles);
        StringBuilder zimoBuilder = new StringBuilder("可自摸【");
        if (zimoCount > 0) {
            for (int i = 0; i < zimoCount; i++) {
                int code = zimoTiles[i];
                if (code >= 0 && code < tileNames.length) {
                    zimoBuilder.append(tileNames[code]);
                }
                if (i < zimoCount - 1) {
                    zimoBuilder.append("、");
                }
            }
            zimoBuilder.append("】");
        } else {
            zimoBuilder.setLength(0);
            zimoBuilder.append("");
        }

        int[] zhuaTiles = new int[36];
        int zhuaCount = MainUI.uiinstance.GetTingPaiAsZhua(zhuaTiles);
        StringBuilder zhuaBuilder = new StringBuilder("可抓和【");
        if (zhuaCount > 0) {
            for (int i = 0; i < zhuaCount; i++) {
                int code = zhuaTiles[i];
                if (code >= 0 && code < tileNames.length) {
                    zhuaBuilder.append(tileNames[code]);
                }
                if (i < zhuaCount - 1) {
                    zhuaBuilder.append("、");
                }
            }
            zhuaBuilder.append("】");
        } else {
            zhuaBuilder.setLength(0);
            zhuaBuilder.append("");
        }

        StringBuilder totalBuilder = new StringBuilder();
        totalBuilder.append(zimoBuilder.toString()).append("\n").append(zhuaBuilder.toString());
        // The toast is placed at the bottom of the screen, raised by one tileHeight.
        showGravityToast(MainUI.uiinstance.getApplicationContext(), totalBuilder.toString(), tileHeight);
    }

    public static boolean isNonNegative(int v) {
        return v >= 0;
    }

    /**
     * True only for 0 <= idx < arr.length. With the 35-entry image arrays it admits 0–34, so image
     * 34 also passes.
     */
    public static boolean isInBounds(int idx, Bitmap[] arr) {
        if (idx >= arr.length) return false;
        return idx >= 0;
    }

    /**
     * Must run before loadAllBitmaps, loadBackground and loadMarkBitmaps, which scale to the sizes
     * set here. viewWidth and viewHeight take right and bottom directly, so they equal the view
     * size only when left and top are 0.
     */
    public void layoutBoard(int left, int top, int right, int bottom) {
        viewRight = right;
        viewLeft = left;
        viewBottom = bottom;
        viewTop = top;
        viewWidth = right;
        viewHeight = bottom;
        tileWidth = 124;
        tileHeight = 200;
        sideTileWidth = 120;
        sideTileHeight = 81;
        backTileWidth = 120;
        backTileHeight = 81;
        int width = right - left;
        // The margin is 1/160 of the width: 1920 px gives 12, so the table is inset 36 px at the
        // sides and 12 px at the top and bottom.
        int margin = width / 160;
        tableLeft = left + margin * 3;
        tableTop = top + margin;
        tableRight = right - margin * 3;
        tableBottom = bottom - margin;
        int available;
        float scale;
        // Wide screens fit 19 tile widths across the table, others 15
        if (right / bottom >= 2) {
            available = (tableRight - tableLeft) / 19;
        } else {
            available = (tableRight - tableLeft) / 15;
        }
        // For 1920 by 1080 the table is 1848 px wide, 1848 / 15 = 123 and scale is about 0.992,
        // which gives tileHeight 198, sideGap 198 / 7 = 28 and selectLift 198 / 6 = 33.
        scale = (float) available / 124;
        layoutScale = scale;
        tileWidth = (int) (124 * scale);
        tileHeight = (int) (200 * scale);
        // Side tiles are 60% and 65% of a scaled 120 by 81 base and back tiles 1.3 times those.
        // Out tiles are 48% of the upright tile and wall tiles 40%.
        sideTileWidth = (int) (120 * scale * 0.6);
        sideTileHeight = (int) (81 * scale * 0.65);
        backTileWidth = (int) (sideTileWidth * 1.3);
        backTileHeight = (int) (sideTileHeight * 1.3);
        outTileWidth = (int) (tileWidth * 0.48);
        outTileHeight = (int) (tileHeight * 0.48);
        sideDiscardWidth = sideTileWidth;
        sideDiscardHeight = sideTileHeight;
        wallTileWidth = (int) (tileWidth * 0.4);
        wallTileHeight = (int) (tileHeight * 0.4);
        sideGap = tileHeight / 7;
        selectLift = tileHeight / 6;

        // Centers 13 wall-tile widths across the table. drawWall places its 14 stacks at 0 to 13
        // widths from this x.
        wallRowX = tableLeft + (tableRight - tableLeft - wallTileWidth * 13) / 2;
        rightColumnX = tableLeft + (tableRight - tableLeft) - wallTileHeight * 2 - sideGap;
        leftColumnX = tableLeft + wallTileHeight + sideGap;
        cellSize = (rightColumnX - (leftColumnX + wallTileWidth)) / 10;
        // Puts the bottom wall row above the own hand, its wall height, the side gap and one
        // button cell.
        bottomY = tableBottom - tileHeight - wallTileHeight - sideGap - cellSize;
        topWallX = wallRowX;
        topRowY = outTileHeight + tableTop + sideGap;
        // Centers 17 wall-tile heights vertically; drawWall replaces both values on each frame.
        sideStartY = sideRowY = (tableBottom - tableTop - wallTileHeight * 17) / 2 + tableTop;
        titleX = (tableRight - tableLeft - 74) / 2 + tableLeft;
        titleY = (tableBottom - tableTop - 33) / 2 + tableTop;
        // Centers 14.5 tile widths: the 13 hand slots, the drawn-tile slot and its gap.
        ownHandX = (tableRight - tableLeft - tileWidth * 14 - tileWidth / 2) / 2 + tableLeft;
        ownHandY = tableBottom - tileHeight;
        topHandX = (tableRight - tableLeft - outTileWidth * 12 - tileWidth / 2) / 2 + tableLeft;
        topHandY = tableTop;
        leftHandX = tableLeft;
        leftHandY = sideGap + wallTileHeight;
        rightHandX = tableRight - wallTileHeight;
        rightHandY = tileWidth;
        tileGap = 5;
        // Computed again from the same values as above. The button bar, the marks and
        // the discard rows use this result.
        cellSize = (rightColumnX - (leftColumnX + wallTileWidth)) / 10;
        // Centers six cells of cellSize + 5 px; for example cellSize 60 makes the bar 390 px wide.
        discardStartX = (tableRight - tableLeft - (cellSize + 5) * 6) / 2 + tableLeft;
        buttonBarY = ownHandY - 5 * 3 - cellSize;
        arrowSize = tileWidth / 2;
        // Dice are 8% of the table width but at most 120 px; a 1848 px table would give 147,
        // capped to 120.
        diceDrawSize = ((tableRight - tableLeft) * 8) / 100;
        if (diceDrawSize > 120) diceDrawSize = 120;
        diceCellSize = (int) (MainUI.uiinstance.density * diceDrawSize);
        // 95% of the width at a 1920:1080 ratio; when that is taller than the view, height takes
        // the view height and width follows it. For 1920 by 1080, width 1824 gives height 1026,
        // which fits.
        overlayWidth = (int) (width * 0.95);
        overlayHeight = (overlayWidth * 1080 / 1920);
        int view_h = bottom - top;
        if (overlayHeight > view_h) {
            overlayHeight = view_h;
            overlayWidth = (overlayHeight * 1920 / 1080);
        }
    }

    public void scheduleEmptyRun(int ms) {
        endHandler.postDelayed(emptyRunnable, ms);
    }

    /**
     * Earlier posts are not cancelled, so each call adds another pending phaseRunnable.
     */
    public void schedulePhase(int ms) {
        diceHandler.postDelayed(phaseRunnable, ms);
    }

    /**
     * Posts a new Runnable on every call, with no pending guard unlike scheduleAction; delay is
     * only forwarded because handlePostAction takes a parameter.
     */
    void scheduleCheck(final int delay) {
        delayHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        handlePostAction(delay);
                    }
                },
                delay);
    }

    /**
     * Runs the automatic turn in a fixed order: hu if possible. Otherwise, a gang when
     * CheckGangNoChange allows it, after which ting is redone and this check runs again after
     * DELAY_LONG. Otherwise, discard position 14 if the drawn tile is valid, and pass as the last
     * resort. For example, gang possible but CheckGangNoChange false with drawn tile 5 discards
     * position 14.
     */
    void handlePostAction(int delay) {
        if (MainUI.uiinstance.GetbCanHu()) {
            handlePutDown(ACTION_HU);
        } else {
            if (MainUI.uiinstance.GetbCanGang()) {
                if (MainUI.uiinstance.CheckGangNoChange()) {
                    handlePutDown(ACTION_GANG);
                    MainUI.uiinstance.ReDoTing();
                    scheduleCheck(DELAY_LONG);
                    return;
                }
                if (isValidTile(MainUI.uiinstance.GetwjNewPai(0))) {
                    invalidate();
                    handlePutDown(14);
                    return;
                }
            } else if (isValidTile(MainUI.uiinstance.GetwjNewPai(0))) {
                invalidate();
                handlePutDown(14);
                return;
            }

            handlePutDown(ACTION_PASS);
        }
    }

    /**
     * SetSezi receives the sum of the two zero-based faces, 0–10; faces 2 and 4 give 6. The ting
     * state is reset before the first Goon, which waits DELAY_LONG and is skipped if one is
     * already pending.
     */
    void startNewRound() {
        MainUI.uiinstance.SetSezi(diceFaceA + diceFaceB);
        roundBusy = false;
        MainUI.uiinstance.SetPai();
        new Random();
        canTing = false;
        inTingSelect = false;
        scheduleNextAction(DELAY_LONG);
    }

    /**
     * Maps a touch point to selectedIndex, then mirrors it into hoverSelection and MainUI's
     * SetnFirst. The button bar is tested first, but a later hand hit overwrites its result.
     */
    void updateSelectedTile(int x, int y) {
        selectedIndex = -1;

        // Action button bar
        if (x > discardStartX
                && x < discardStartX + (cellSize + tileGap) * 6
                && y > buttonBarY
                && y < buttonBarY + cellSize) {
            // Each cell is cellSize + tileGap wide: with cellSize 60 and gap 5, x = discardStartX
            // + 140 gives 140 / 65 = 2, the gang cell.
            int cell = (x - discardStartX) / (cellSize + tileGap);
            switch (cell) {
                // Cell 0 opens the help dialog at once, with the same content as showIntroDialog,
                // and leaves selectedIndex at -1.
                case 0:
                    infoDialog.setCanceledOnTouchOutside(true);
                    infoDialog.setCancelable(true);
                    infoDialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_jieshao);
                    infoDialog.create();
                    TextView tv = (TextView) infoDialog.findViewById(net.telvinia.ad.R.id.tvMessage);
                    ((TextView) infoDialog.findViewById(com.tencent.tmgp.majiangall.R.id.tvClose)).setOnClickListener(v -> {
                        helpDismiss(v);
                    });

                    tv.setText(
                            "1、可碰、杠，不能吃\n"
                                    + "2、必须缺门才能和\n"
                                    + "3、记分规则：\n"
                                    + "(龙七对、清一色杠3番)\n"
                                    + "(七对、清一色2番)\n"
                                    + " (对对胡1番)\n※得分:2^番数次方*12,自摸再*3\n"
                                    + "※所有“有叫”玩家以可能胡的最大番收取“无叫”玩家积分\n"
                                    + "※刮风下雨以12的基数计分");

                    if (!infoDialog.isShowing()) {
                        infoDialog.show();
                    }
                    break;
                case 1:
                    if (canPeng) selectedIndex = ACTION_PENG;
                    break;
                case 2:
                    if (canGang) selectedIndex = ACTION_GANG;
                    break;
                case 3:
                    if (canHu) selectedIndex = ACTION_HU;
                    break;
                case 4:
                    if (canTing) selectedIndex = ACTION_TING;
                    break;
                case 5:
                    if (canAct) selectedIndex = ACTION_PASS;
                    break;
            }
        }

        // Once seat 0 is in ting the hand is not hit-tested, so only a button code or -1 can
        // result.
        if (MainUI.uiinstance.GetHasInTinged(0)) return;

        // Own hand (position 0)
        if (MainUI.uiinstance.GetnActive() == 0) {
            if (x > ownHandX && x < ownHandX + tileWidth * 13) {
                if (y > ownHandY && y < ownHandY + tileHeight) {
                    int slot = (x - ownHandX) / tileWidth;
                    selectedIndex = (slot < MainUI.uiinstance.GetPaiStart(0)) ? -1 : slot;
                }
            }
            // The drawn-tile slot starts 8 px and a fifth of a tile right of the 13 hand slots, as
            // in drawOwnHand.
            if (x > ownHandX + tileWidth * 13 + 8 + tileWidth / 5
                    && x < ownHandX + tileWidth * 14 + 8 + tileWidth / 5
                    && y > ownHandY
                    && y < ownHandY + tileHeight) {
                selectedIndex = 14;
            }
        }

        // Only hand positions are kept as hover selection
        if (hoverSelection.size() > 0) {
            if (hoverSelection.get(0) != selectedIndex) {
                hoverSelection.clear();
                MainUI.uiinstance.Lemon.playSound(80);
                if (selectedIndex != -1 && selectedIndex < ACTION_CHI_BASE)
                    hoverSelection.add(selectedIndex);
            }
            if (selectedIndex == -1) hoverSelection.clear();
        } else {
            hoverSelection.clear();
            if (selectedIndex != -1 && selectedIndex < ACTION_CHI_BASE) hoverSelection.add(selectedIndex);
            if (MainUI.uiinstance.GetnActive() == 0) {
                if (hoverSelection.size() > 0) MainUI.uiinstance.Lemon.playSound(80);
            }
        }

        // Every result reaches SetnFirst, including -1 and button codes.
        MainUI.uiinstance.SetnFirst(selectedIndex);
    }

    /**
     * Places die A so both dice are centered across the table width, measured from the view's left
     * edge, at a quarter of the display height, with die B directly to its right.
     */
    public void layoutDiceFaces(int faceW, int faceH) {
        DisplayMetrics dm = new DisplayMetrics();
        MainUI.uiinstance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int startY = (int) (dm.heightPixels * 0.25);
        diceAX = (tableRight - tableLeft - faceW * 2) / 2;
        diceAY = startY;
        diceBX = diceAX + faceW;
        diceBY = startY;
    }

    /**
     * Reads the whole asset into one buffer and hands it, with the count read, to MainUI's
     * GetPaiBytes before decoding. It returns null when opening or reading throws, or when
     * BitmapFactory cannot decode the bytes. The stream is closed by try-with-resources in every
     * case.
     */
    Bitmap loadAssetBitmap(String assetName) {
        Bitmap bmp = null;
        AssetManager assets = MainUI.uiinstance.getAssets();

        try (InputStream is = assets.open(assetName)) {
            int len = is.available();
            byte[] buffer = new byte[len];
            len = is.read(buffer, 0, len);
            MainUI.uiinstance.GetPaiBytes(buffer, len);
            bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(buffer));

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bmp;
    }

    /**
     * Recomputes the can flags before drawing. Gang and hu come from MainUI whenever GetbRun is
     * true, but chi and peng only when GetbwjState is also true. A pending GetbSelect forces gang
     * or chi on according to gangMode. canAct lights the pass button when any of the four is on,
     * and canChi has no button of its own.
     */
    void drawActionButtons(Canvas c) {
        Paint paint = null;
        canGang = false;
        canHu = false;
        canChi = false;
        canPeng = false;
        canAct = false;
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
            canAct = (canChi || canPeng || canGang || canHu);
        }

        // Cell n sits at discardStartX + n * (cellSize + tileGap), the grid updateSelectedTile
        // tests. Cell 6, beyond the six tested cells, holds the turn arrow.
        drawBitmapIfSet(c, helpButton, discardStartX + (cellSize + tileGap) * 0, buttonBarY, paint);
        drawBitmapIfSet(c, canPeng ? pengOn : pengOff, discardStartX + (cellSize + tileGap) * 1, buttonBarY, paint);
        drawBitmapIfSet(c, canGang ? gangOn : gangOff, discardStartX + (cellSize + tileGap) * 2, buttonBarY, paint);
        drawBitmapIfSet(c, canHu ? huOn : huOff, discardStartX + (cellSize + tileGap) * 3, buttonBarY, paint);
        drawBitmapIfSet(c, canTing ? tingOn : tingOff, discardStartX + (cellSize + tileGap) * 4, buttonBarY, paint);
        drawBitmapIfSet(c, canAct ? passOn : passOff, discardStartX + (cellSize + tileGap) * 5, buttonBarY, paint);

        // Arrow pointing at the active player
        Bitmap arrowBitmap = arrowDown;
        // Seat 0 points down, 1 right, 2 up and 3 left; any other value keeps the down arrow.
        switch (MainUI.uiinstance.GetnActive()) {
            case 0:
                arrowBitmap = arrowDown;
                break;
            case 1:
                arrowBitmap = arrowRight;
                break;
            case 2:
                arrowBitmap = arrowUp;
                break;
            case 3:
                arrowBitmap = arrowLeft;
                break;
        }
        drawBitmapIfSet(c, arrowBitmap, discardStartX + (cellSize + tileGap) * 6, buttonBarY, paint);
    }

    /**
     * Draws Lemon.extraText in white at the top of the view, starting at ownHandX, and keeps its
     * rectangle for touch hits. Text size is fixed on the first call from titleFontDp times
     * scaledDensity and is not recomputed later.
     */
    void drawTitleText(Canvas c) {
        if (titlePaint == null) {
            titlePaint = new Paint();
            titlePaint.setColor(Color.WHITE);
            titlePaint.setAntiAlias(true);
            titlePaint.setTextAlign(Paint.Align.LEFT);
        }
        if (titleBounds == null) {
            titleBounds = new Rect();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.scaledDensity;
        float scale = dm.density;

        if (titleTextSize == 0f) {
            titleTextSize = titleFontDp * density;
            titlePaint.setTextSize(titleTextSize);
        }

        // GetHuNumber is called before extraText is read; its return value is not used here.
        MainUI.uiinstance.GetHuNumber();
        titleText = MainUI.uiinstance.Lemon.extraText;

        if (titleText != null && !titleText.isEmpty()) {
            titlePaint.getTextBounds(titleText, 0, titleText.length(), titleBounds);
            int textHeight = titleBounds.height();

            titleLeft = ownHandX;
            titleLeftPx = titleLeft * scale;
            titleHeight = textHeight;

            // Keep the drawn text area for touch hit testing
            titleBounds.set(ownHandX, 0, ownHandX + titleBounds.width(), (int) titleHeight);

            c.drawText(titleText, ownHandX, titleHeight, titlePaint);
        }
    }

    /**
     * Lays the zhua tiles left to right from the ting button's cell, one tile height below the
     * button bar, which places them under the zimo row. Alpha 153 of 255 draws them at 60%
     * opacity. A null image is skipped without advancing x or adding a hit rectangle.
     */
    public void drawZhuaTiles(Canvas c) {
        zhuaHitRects.clear();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setAlpha(153);
        int[] tiles = new int[36];
        int count = MainUI.uiinstance.GetTingPaiAsZhua(tiles);
        int xStart = discardStartX + (cellSize + tileGap) * 4;
        for (int i = 0; i < count; i++) {
            Bitmap tile = discardImages[tiles[i]];
            if (tile != null) {
                float left = xStart;
                float top = buttonBarY + tile.getHeight();
                float right = left + tile.getWidth();
                float bottom = top + tile.getHeight();
                drawFadedBitmap(c, tile, left, top, highlightPaint);
                zhuaHitRects.add(new RectF(left, top, right, bottom));
                xStart += tile.getWidth();
            }
        }
    }

    /**
     * Same as drawZhuaTiles but on the button-bar row itself, starting at the ting cell; both
     * methods share highlightPaint.
     */
    public void drawZimoTiles(Canvas c) {
        zimoHitRects.clear();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setAlpha(153);
        int[] tiles = new int[36];
        int count = MainUI.uiinstance.GetTingPaiAsZimo(tiles);
        int xStart = discardStartX + (cellSize + tileGap) * 4;
        for (int i = 0; i < count; i++) {
            Bitmap tile = discardImages[tiles[i]];
            if (tile != null) {
                float left = xStart;
                float top = buttonBarY;
                float right = left + tile.getWidth();
                float bottom = top + tile.getHeight();
                drawFadedBitmap(c, tile, left, top, highlightPaint);
                zimoHitRects.add(new RectF(left, top, right, bottom));
                xStart += tile.getWidth();
            }
        }
    }

    /**
     * Right is drawn before left because drawRightHand sets backOffsetX and backOffsetY, which
     * drawLeftHand reads.
     */
    void drawAllHands(Canvas cv) {
        drawRightHand(cv);
        drawTopHand(cv);
        drawLeftHand(cv);
    }

    /**
     * Draws seat 1 as a vertical column at rightHandX, two back-tile heights below rightHandY,
     * with each slot 70% of backTileHeight lower than the one before. When the round is over or
     * seat 1 has hu, every slot shows its face. Otherwise slots below GetPaiStart(1) show faces
     * and the rest show backs.
     */
    void drawRightHand(Canvas cv) {
        int start = MainUI.uiinstance.GetPaiStart(1);
        int[] tiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(1, tiles);
        int offset = backTileHeight * 2;
        int tileSpacing = backTileHeight * 70 / 100;

        if (MainUI.uiinstance.GetbOver() || MainUI.uiinstance.GetHasInHued(1)) {
            // Open hand
            if (MainUI.uiinstance.GetwjState(1) == 1) {
                // The drawn tile goes above the column, one back height plus 8 px higher than slot
                // 0.
                int newPai = MainUI.uiinstance.GetwjNewPai(1);
                if (newPai >= 0 && isInBounds(newPai, rightHandImages))
                    drawBitmapIfSet(cv, rightHandImages[newPai], rightHandX, rightHandY - backTileHeight - 8 + offset, null);
            }

            for (int i = 0; i < 13; i++) {
                if (isInBounds(tiles[i], rightHandImages))
                    drawBitmapIfSet(cv, rightHandImages[tiles[i]], rightHandX, rightHandY + i * tileSpacing + offset, null);
            }

            // Kong overlay
            int[] gangArr = new int[4];
            MainUI.uiinstance.GetGangPai(1, gangArr);
            // Gang entry g covers slots 3g to 3g+2 with middle slot i = 3g+1. Type 1 draws the
            // middle face again, raised by meldOffset. Any other non-zero type draws image 34 on
            // all three slots, the middle one raised. For example g = 2 gives i = 7, with slots 6
            // and 8 beside it.
            int meldOffset = sideTileHeight * 3 / 10;
            for (int g = 0; g < 4; g++) {
                if (gangArr[g] == 0) continue;
                int i = g * 3 + 1;
                if (gangArr[g] == 1) {
                    if (isInBounds(tiles[i], rightHandImages))
                        drawBitmapIfSet(cv, rightHandImages[tiles[i]], rightHandX, rightHandY + i * tileSpacing - meldOffset + offset, null);
                } else {
                    drawBitmapIfSet(cv, rightHandImages[34], rightHandX, rightHandY + (i - 1) * tileSpacing + offset, null);
                    drawBitmapIfSet(cv, rightHandImages[34], rightHandX, rightHandY + (i + 1) * tileSpacing + offset, null);
                    drawBitmapIfSet(cv, rightHandImages[34], rightHandX, rightHandY + i * tileSpacing - meldOffset + offset, null);
                }
            }
            return;
        }

        // Closed hand: tile backs cut from the own-hand tile back
        int backW = backTileHeight * 40 / 100;
        int backH = tileSpacing * 200 / 100;
        // Cut from the right half of the own-hand image 34; drawLeftHand cuts the left half.
        Bitmap bmp = Bitmap.createBitmap(ownHandImages[34], tileWidth / 2, 0, tileWidth / 2, tileHeight);
        bmp = Bitmap.createScaledBitmap(bmp, backW, backH, true);
        backOffsetX = -backW;
        backOffsetY = -backH / 3;

        if (MainUI.uiinstance.GetwjState(1) == 1) {
            drawBitmapIfSet(cv, bmp, rightHandX + sideTileWidth + backOffsetX, rightHandY - sideTileHeight - 8 + backOffsetY + offset, null);
        }

        int base = rightHandX + sideTileWidth;
        int x = base + backOffsetX;

        if (start > 0) {
            for (int i = 0; i < start; i++) {
                // Melded tiles are face-up, so their codes (plus 1) join visibleTileCodes.
                visibleTileCodes.add(tiles[i] + 1);
                if (isInBounds(tiles[i], rightHandImages))
                    drawBitmapIfSet(cv, rightHandImages[tiles[i]], rightHandX, rightHandY + i * tileSpacing + offset, null);
            }

            int[] gangArr = new int[4];
            MainUI.uiinstance.GetGangPai(1, gangArr);
            int meldOffset = sideTileHeight * 3 / 10;
            for (int g = 0; g < 4; g++) {
                if (gangArr[g] == 0) continue;
                int i = g * 3 + 1;
                if (gangArr[g] == 1) {
                    if (isInBounds(tiles[i], rightHandImages))
                        drawBitmapIfSet(cv, rightHandImages[tiles[i]], rightHandX, rightHandY + i * tileSpacing - meldOffset + offset, null);
                } else {
                    drawBitmapIfSet(cv, rightHandImages[34], rightHandX, rightHandY + (i - 1) * tileSpacing + offset, null);
                    drawBitmapIfSet(cv, rightHandImages[34], rightHandX, rightHandY + (i + 1) * tileSpacing + offset, null);
                    drawBitmapIfSet(cv, rightHandImages[34], rightHandX, rightHandY + i * tileSpacing - meldOffset + offset, null);
                }
            }

            for (int i = start; i < 13; i++) {
                drawBitmapIfSet(cv, bmp, x, rightHandY + i * tileSpacing + backOffsetY + offset, null);
            }
        } else {
            for (int i = 0; i < 13; i++) {
                drawBitmapIfSet(cv, bmp, x, rightHandY + i * tileSpacing + backOffsetY + offset, null);
            }
        }
    }

    /**
     * Draws seat 2 mirrored, right to left: slot i sits at (12 - i) outTile widths from topHandX,
     * so slot 12 is leftmost and slot 0 is at 12 widths. The drawn tile goes past the row at 13
     * widths plus 8 px. Open and closed hands follow the same rules as drawRightHand.
     */
    void drawTopHand(Canvas c) {
        int start = MainUI.uiinstance.GetPaiStart(2);
        Paint p = null;
        int[] tiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(2, tiles);

        if (MainUI.uiinstance.GetbOver() || MainUI.uiinstance.GetHasInHued(2)) {
            if (MainUI.uiinstance.GetwjState(2) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(2);
                if (newPai >= 0 && isInBounds(newPai, topHandImages))
                    drawBitmapIfSet(c, topHandImages[newPai], topHandX + outTileWidth * 13 + 8, topHandY, p);
            }

            for (int i = 12; i >= 0; i--) {
                if (isInBounds(tiles[i], topHandImages))
                    drawBitmapIfSet(c, topHandImages[tiles[i]], topHandX + (12 - i) * outTileWidth, topHandY, p);
            }
            int[] gongBuff = new int[4];
            MainUI.uiinstance.GetGangPai(2, gongBuff);
            // Gang middle tiles are raised by a sixth of the wall tile height, and non-type-1
            // gangs use discardImages[34], sized like the top-hand images.
            int liftY = wallTileHeight / 6;
            for (int i = 0; i < 4; i++) {
                if (gongBuff[i] == 0) continue;
                if (gongBuff[i] == 1) {
                    int tileIndex = i * 3 + 1;
                    if (isInBounds(tiles[tileIndex], topHandImages))
                        drawBitmapIfSet(c, topHandImages[tiles[tileIndex]], topHandX + (12 - tileIndex) * outTileWidth, topHandY - liftY, p);
                } else {
                    int tileIndex = i * 3 + 1;
                    drawBitmapIfSet(c, discardImages[34], topHandX + (12 - (tileIndex - 1)) * outTileWidth, topHandY, p);
                    drawBitmapIfSet(c, discardImages[34], topHandX + (12 - (tileIndex + 1)) * outTileWidth, topHandY, p);
                    drawBitmapIfSet(c, discardImages[34], topHandX + (12 - tileIndex) * outTileWidth, topHandY - liftY, p);
                }
            }
            return;
        }

        // Closed hand
        Bitmap bmp = Bitmap.createBitmap(topHandImages[34], 0, 0, outTileWidth, outTileHeight);
        if (MainUI.uiinstance.GetwjState(2) == 1) {
            drawBitmapIfSet(c, bmp, topHandX + outTileWidth * 13 + 8, topHandY, p);
        }
        if (start > 0) {
            for (int i = 12; i >= start; i--) {
                drawBitmapIfSet(c, bmp, topHandX + (12 - i) * outTileWidth, topHandY, p);
            }

            for (int i = start - 1; i >= 0; i--) {
                int paiIndex = tiles[i];
                // Negative codes are skipped in this loop only, before they can reach
                // visibleTileCodes.
                if (paiIndex < 0) continue;
                visibleTileCodes.add(tiles[i] + 1);
                if (isInBounds(tiles[i], topHandImages))
                    drawBitmapIfSet(c, topHandImages[tiles[i]], topHandX + (12 - i) * outTileWidth, topHandY, p);
            }
            int[] gangArray = new int[4];
            MainUI.uiinstance.GetGangPai(2, gangArray);
            int liftY = wallTileHeight / 6;
            for (int i = 0; i < 4; i++) {
                if (gangArray[i] == 0) continue;
                if (gangArray[i] == 1) {
                    int tileIndex = i * 3 + 1;
                    if (isInBounds(tiles[tileIndex], topHandImages))
                        drawBitmapIfSet(c, topHandImages[tiles[tileIndex]], topHandX + (12 - tileIndex) * outTileWidth, topHandY - liftY, p);
                } else {
                    int tileIndex = i * 3 + 1;
                    drawBitmapIfSet(c, discardImages[34], topHandX + (12 - (tileIndex - 1)) * outTileWidth, topHandY, p);
                    drawBitmapIfSet(c, discardImages[34], topHandX + (12 - (tileIndex + 1)) * outTileWidth, topHandY, p);
                    drawBitmapIfSet(c, discardImages[34], topHandX + (12 - tileIndex) * outTileWidth, topHandY - liftY, p);
                }
            }
        } else {
            for (int i = 12; i >= 0; i--)
                drawBitmapIfSet(c, bmp, topHandX + (12 - i) * outTileWidth, topHandY, p);
        }
    }

    /**
     * Same layout as drawRightHand but at leftHandX from leftHandY, without the two-tile offset,
     * and the drawn tile goes below slot 12 instead of above the column.
     */
    void drawLeftHand(Canvas cv) {
        int start = MainUI.uiinstance.GetPaiStart(3);
        int[] tiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(3, tiles);
        int spacing = backTileHeight * 70 / 100;

        if (MainUI.uiinstance.GetbOver() || MainUI.uiinstance.GetHasInHued(3)) {
            for (int i = 0; i < 13; i++) {
                if (isInBounds(tiles[i], leftHandImages))
                    drawBitmapIfSet(cv, leftHandImages[tiles[i]], leftHandX, leftHandY + i * spacing, null);
            }
            if (MainUI.uiinstance.GetwjState(3) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(3);
                if (newPai >= 0 && isInBounds(newPai, leftHandImages))
                    drawBitmapIfSet(cv, leftHandImages[newPai], leftHandX, leftHandY + spacing * 13 + 8, null);
            }

            int[] gangBuff = new int[4];
            MainUI.uiinstance.GetGangPai(3, gangBuff);
            int liftY = sideTileHeight * 3 / 10;
            for (int g = 0; g < 4; g++) {
                if (gangBuff[g] == 0) continue;
                int i = g * 3 + 1;
                if (gangBuff[g] == 1) {
                    if (isInBounds(tiles[i], leftHandImages))
                        drawBitmapIfSet(cv, leftHandImages[tiles[i]], leftHandX, leftHandY + i * spacing - liftY, null);
                } else {
                    drawBitmapIfSet(cv, leftHandImages[34], leftHandX, leftHandY + (i - 1) * spacing, null);
                    drawBitmapIfSet(cv, leftHandImages[34], leftHandX, leftHandY + (i + 1) * spacing, null);
                    drawBitmapIfSet(cv, leftHandImages[34], leftHandX, leftHandY + i * spacing - liftY, null);
                }
            }
            return;
        }

        int tileW = backTileHeight * 40 / 100;
        int tileH = spacing * 200 / 100;
        // Cut from the left half of the own-hand image 34, at the same back size as drawRightHand.
        Bitmap bmp = Bitmap.createBitmap(ownHandImages[34], 0, 0, tileWidth / 2, tileHeight);
        bmp = Bitmap.createScaledBitmap(bmp, tileW, tileH, true);

        // backOffsetX was set by drawRightHand earlier in the same frame.
        int base = leftHandX + sideTileWidth;
        int x = base + backOffsetX;

        if (start > 0) {
            for (int i = 0; i < start; i++) {
                visibleTileCodes.add(tiles[i] + 1);
                if (isInBounds(tiles[i], leftHandImages))
                    drawBitmapIfSet(cv, leftHandImages[tiles[i]], leftHandX, leftHandY + i * spacing, null);
            }

            int[] gangBuff = new int[4];
            MainUI.uiinstance.GetGangPai(3, gangBuff);
            int liftY = sideTileHeight * 3 / 10;
            for (int g = 0; g < 4; g++) {
                if (gangBuff[g] == 0) continue;
                int i = g * 3 + 1;
                if (gangBuff[g] == 1) {
                    if (isInBounds(tiles[i], leftHandImages))
                        drawBitmapIfSet(cv, leftHandImages[tiles[i]], leftHandX, leftHandY + i * spacing - liftY, null);
                } else {
                    drawBitmapIfSet(cv, leftHandImages[34], leftHandX, leftHandY + (i - 1) * spacing, null);
                    drawBitmapIfSet(cv, leftHandImages[34], leftHandX, leftHandY + (i + 1) * spacing, null);
                    drawBitmapIfSet(cv, leftHandImages[34], leftHandX, leftHandY + i * spacing - liftY, null);
                }
            }

            for (int i = start; i < 13; i++) {
                drawBitmapIfSet(cv, bmp, x, leftHandY + i * spacing + backOffsetY, null);
            }
        } else {
            for (int i = 0; i < 13; i++) {
                drawBitmapIfSet(cv, bmp, x, leftHandY + i * spacing + backOffsetY, null);
            }
        }

        // The drawn tile's back goes below the column, 8 px past slot 13's place, with the same
        // offsets as the other backs.
        if (MainUI.uiinstance.GetwjState(3) == 1) {
            drawBitmapIfSet(cv, bmp, leftHandX + sideTileWidth + backOffsetX, leftHandY + spacing * 13 + 8 + backOffsetY, null);
        }
    }

    /**
     * Needs discardImages loaded, since the row length and offsets read discardImages[0]'s size;
     * onDraw only reaches this once loadStep is at least 10. Discards come from 64-slot buffers,
     * and only the first GetOutNum entries per seat are read.
     */
    void drawDiscards(Canvas c) {
        int[] seat0Discards = new int[64];
        int[] seat1Discards = new int[64];
        int[] seat2Discards = new int[64];
        int[] seat3Discards = new int[64];

        MainUI.uiinstance.GetOutPai(0, seat0Discards);
        MainUI.uiinstance.GetOutPai(1, seat1Discards);
        MainUI.uiinstance.GetOutPai(2, seat2Discards);
        MainUI.uiinstance.GetOutPai(3, seat3Discards);

        int count0 = MainUI.uiinstance.GetOutNum(0);
        int count1 = MainUI.uiinstance.GetOutNum(1);
        int count2 = MainUI.uiinstance.GetOutNum(2);
        int count3 = MainUI.uiinstance.GetOutNum(3);

        if (MainUI.isXiaomiTablet()) ROW_WRAP_COUNT = 12;

        // Fits as many discard tiles as the six button cells are wide: with cellSize 60 and a 59
        // px discard tile, 390 / 59 = 6.
        TOP_ROW_COUNT = (cellSize + tileGap) * 6 / discardImages[0].getWidth();

        int rowGap = tileHeight / 8;
        int topY = bottomY - outTileHeight - rowGap;
        int centerOffsetX = (viewRight - viewLeft - discardImages[0].getWidth() * TOP_ROW_COUNT) / 2;

        // The inner right column sits one back-tile width left of the right wall column and the
        // outer one another width further; the left columns mirror this to the right of the left
        // wall.
        int rightColX = rightColumnX - backTileWidth;
        int outerRightColX = rightColX - backTileWidth;
        int leftColX = leftColumnX + backTileWidth;
        int outerLeftColX = backTileWidth + leftColX;

        int startX = discardStartX;
        int sideSpacing = backTileHeight * 70 / 100;
        int highlightSeat = MainUI.uiinstance.GetChuPaiUser();

        // No arrow for a seat that has not discarded yet
        boolean seatEmpty;
        if (highlightSeat == 0) {
            seatEmpty = count0 == 0;
        } else if (highlightSeat == 1) {
            seatEmpty = count1 == 0;
        } else if (highlightSeat == 2) {
            seatEmpty = count2 == 0;
        } else {
            seatEmpty = highlightSeat == 3 && count3 == 0;
        }
        if (seatEmpty) highlightSeat = -1;

        // ========== Player 0, first row ==========
        int p0count1 = count0 > TOP_ROW_COUNT ? TOP_ROW_COUNT : count0;
        for (int i = 0; i < p0count1; i++) {
            int tileIdx = seat0Discards[i];
            int xPos = startX + outTileWidth * i;
            if (isInBounds(tileIdx, discardImages)) {
                Bitmap tile = discardImages[tileIdx];
                // Seat 0's first row sits a third of a tile height below topY. The second row is
                // drawn one outTileHeight higher, so it grows toward the center.
                drawBitmapIfSet(c, tile, xPos, topY + tile.getHeight() / 3, null);
                visibleTileCodes.add(tileIdx + 1);
            }
        }
        // The arrow marks the last discard and is drawn here only when all of seat 0's discards
        // fit in the first row; with TOP_ROW_COUNT 6 and 4 discards it sits over slot 3.
        if (count0 <= TOP_ROW_COUNT && highlightSeat == 0) {
            drawBitmapIfSet(c, arrowMark,
                    (p0count1 - 1) * outTileWidth + startX + (outTileWidth - arrowSize) / 2,
                    topY - arrowSize * 2 / 3 + discardImages[0].getHeight() / 3, null);
        }

        // ========== Player 2, first row (right to left) ==========
        int p2y = topRowY + wallTileHeight + rowGap - outTileHeight / 4;
        int p2count1 = count2 > TOP_ROW_COUNT ? TOP_ROW_COUNT : count2;
        for (int i = 0; i < p2count1; i++) {
            int tileIdx = seat2Discards[i];
            // Seat 2 fills right to left: with TOP_ROW_COUNT 6, discard 0 goes to slot 5 and
            // discard 5 to slot 0.
            int xPos = (TOP_ROW_COUNT - 1 - i) * outTileWidth + startX;
            if (isInBounds(tileIdx, topHandImages)) {
                drawBitmapIfSet(c, topHandImages[tileIdx], xPos, p2y, null);
                visibleTileCodes.add(tileIdx + 1);
            }
        }
        if (count2 <= TOP_ROW_COUNT && highlightSeat == 2) {
            drawBitmapIfSet(c, arrowMark,
                    (TOP_ROW_COUNT - 1 - (p2count1 - 1)) * outTileWidth + startX + (outTileWidth - arrowSize) / 2,
                    p2y - arrowSize * 2 / 3, null);
            // Each arrow sets highlightSeat to -1, so no later section draws a second arrow in
            // this frame.
            highlightSeat = -1;
        }
        // ========== Player 2, second row ==========
        if (count2 > TOP_ROW_COUNT) {
            for (int i = TOP_ROW_COUNT; i < count2; i++) {
                int tileIdx = seat2Discards[i];
                int xPos = (TOP_ROW_COUNT - 1 - (i - TOP_ROW_COUNT)) * outTileWidth + startX;
                if (isInBounds(tileIdx, topHandImages)) {
                    drawBitmapIfSet(c, topHandImages[tileIdx], xPos, outTileHeight + p2y, null);
                }
            }
            if (highlightSeat == 2) {
                drawBitmapIfSet(c, arrowMark,
                        (TOP_ROW_COUNT - 1 - (count2 - 1 - TOP_ROW_COUNT)) * outTileWidth + startX + (outTileWidth - arrowSize) / 2,
                        p2y + outTileHeight - arrowSize * 2 / 3, null);
                highlightSeat = -1;
            }
        }

        // ========== Player 0, second row ==========
        if (count0 > TOP_ROW_COUNT) {
            for (int i = TOP_ROW_COUNT; i < count0; i++) {
                int tileIdx = seat0Discards[i];
                int xPos = (i - TOP_ROW_COUNT) * outTileWidth + startX;
                if (isInBounds(tileIdx, discardImages)) {
                    Bitmap tile = discardImages[tileIdx];
                    drawBitmapIfSet(c, tile, xPos, topY - outTileHeight + tile.getHeight() / 3, null);
                }
            }
            if (highlightSeat == 0) {
                drawBitmapIfSet(c, arrowMark,
                        startX + (count0 - 1 - TOP_ROW_COUNT) * outTileWidth + (outTileWidth - arrowSize) / 2,
                        topY - outTileHeight - arrowSize * 2 / 3 + discardImages[0].getHeight() / 3, null);
                highlightSeat = -1;
            }
        }

        // ========== Player 1 (right columns) ==========
        int p1y = sideStartY;
        int p1count1;
        if (count1 > ROW_WRAP_COUNT) {
            for (int i = ROW_WRAP_COUNT; i < count1; i++) {
                int tileIdx = seat1Discards[i];
                int yPos = (i - ROW_WRAP_COUNT) * sideSpacing + p1y;
                if (isInBounds(tileIdx, rightHandImages)) {
                    drawBitmapIfSet(c, rightHandImages[tileIdx], outerRightColX, yPos, null);
                }
            }
            p1count1 = ROW_WRAP_COUNT;
            if (highlightSeat == 1) {
                drawBitmapIfSet(c, arrowMark,
                        (backTileWidth - arrowSize) / 2 + outerRightColX,
                        (count1 - 1 - p1count1) * sideSpacing + p1y - arrowSize * 2 / 3, null);
                highlightSeat = -1;
            }
        } else {
            p1count1 = count1;
        }
        for (int i = 0; i < p1count1; i++) {
            int tileIdx = seat1Discards[i];
            int yPos = i * sideSpacing + p1y;
            if (isInBounds(tileIdx, rightHandImages)) {
                drawBitmapIfSet(c, rightHandImages[tileIdx], rightColX, yPos, null);
                visibleTileCodes.add(tileIdx + 1);
            }
        }
        if (highlightSeat == 1) {
            drawBitmapIfSet(c, arrowMark,
                    (backTileWidth - arrowSize) / 2 + rightColX,
                    p1y + (p1count1 - 1) * sideSpacing - arrowSize * 2 / 3, null);
            highlightSeat = -1;
        }

        // ========== Player 3 (left columns, aligned to the bottom) ==========
        int p3y = sideRowY;
        int p3count1;
        if (count3 > ROW_WRAP_COUNT) {
            // Seat 3's columns are bottom-aligned: with ROW_WRAP_COUNT 15 and 18 discards, shift
            // is 15 - 3 = 12, so the three overflow tiles fill rows 12–14 of the outer column.
            int shift = ROW_WRAP_COUNT - (count3 - ROW_WRAP_COUNT);
            for (int i = ROW_WRAP_COUNT; i < count3; i++) {
                int tileIdx = seat3Discards[i];
                int yPos = (i - ROW_WRAP_COUNT + shift) * sideSpacing + p3y;
                if (isInBounds(tileIdx, leftHandImages)) {
                    drawBitmapIfSet(c, leftHandImages[tileIdx], outerLeftColX, yPos, null);
                }
            }
            p3count1 = ROW_WRAP_COUNT;
            if (highlightSeat == 3) {
                drawBitmapIfSet(c, arrowMark,
                        (backTileWidth - arrowSize) / 2 + outerLeftColX,
                        (count3 - 1 - p3count1 + shift) * sideSpacing + p3y - arrowSize * 2 / 3, null);
                highlightSeat = -1;
            }
        } else {
            p3count1 = count3;
        }
        // Likewise the inner column starts ROW_WRAP_COUNT - p3count1 rows down: 5 discards occupy
        // rows 10–14.
        int p3shift = ROW_WRAP_COUNT - p3count1;
        for (int i = 0; i < p3count1; i++) {
            int tileIdx = seat3Discards[i];
            int yPos = (i + p3shift) * sideSpacing + p3y;
            if (isInBounds(tileIdx, leftHandImages)) {
                drawBitmapIfSet(c, leftHandImages[tileIdx], leftColX, yPos, null);
                visibleTileCodes.add(tileIdx + 1);
            }
        }
        if (highlightSeat == 3) {
            drawBitmapIfSet(c, arrowMark,
                    leftColX + (backTileWidth - arrowSize) / 2,
                    p3y + (p3count1 - 1 + p3shift) * sideSpacing - arrowSize * 2 / 3, null);
        }
    }

    /**
     * Draws the title text, refreshes wallTiles from MainUI and draws four sides of two-high
     * stacks, skipping -1 entries. With wallPairCount 28 the sides read entries 0–27 (bottom row,
     * right to left), 68–95 (top row), 34–61 (right column) and 102–129 (left column, highest
     * indices at the top). Entries between these ranges are not read.
     */
    void drawWall(Canvas cv) {
        drawTitleText(cv);
        MainUI.uiinstance.GetPaiQiangData(wallTiles);
        int tileX, tileY;

        // Every wall tile is the laid image 34 shrunk to wall size.
        Bitmap baseTile = Bitmap.createBitmap(ownLaidImages[34], 0, 0, tileWidth, tileHeight);
        baseTile = Bitmap.createScaledBitmap(baseTile, wallTileWidth, wallTileHeight, true);

        // Bottom row, right to left
        for (int i = 0, idx = 0; idx < wallPairCount; i++, idx += 2) {
            // In each stack the odd entry (idx + 1) is the lower tile. The even entry is drawn
            // wallTileHeight / 5 higher when the lower one is present and at the lower position
            // when it is not. Stack i = 0 sits 13 widths right of wallRowX and stack 13 at
            // wallRowX.
            if (wallTiles[idx + 1] != -1) {
                drawBitmapIfSet(cv, baseTile, wallRowX + wallTileWidth * (13 - i), bottomY + baseTile.getHeight() / 3, null);
            }
            if (wallTiles[idx] != -1) {
                tileX = wallRowX + wallTileWidth * (13 - i);
                tileY = (wallTiles[idx + 1] != -1) ? (bottomY - wallTileHeight / 5) : (bottomY);
                drawBitmapIfSet(cv, baseTile, tileX, tileY + baseTile.getHeight() / 3, null);
            }
        }

        // Top row
        for (int i = 0, idx = 0; idx < wallPairCount; idx += 2, i++) {
            if (wallTiles[idx + 69] != -1) {
                drawBitmapIfSet(cv, baseTile, wallRowX + wallTileWidth * i, topRowY, null);
            }
            if (wallTiles[idx + 68] != -1) {
                tileX = wallRowX + wallTileWidth * i;
                tileY = (wallTiles[idx + 69] != -1) ? (topRowY - wallTileHeight / 5) : (topRowY);
                drawBitmapIfSet(cv, baseTile, tileX, tileY, null);
            }
        }

        // Side wall tile
        Bitmap sideTile = Bitmap.createBitmap(leftHandImages[34], 0, 0, backTileWidth, backTileHeight);
        sideTile = Bitmap.createScaledBitmap(sideTile, sideTileWidth, sideTileHeight, true);
        // Side stacks overlap: each is 78% of a side-tile height below the one before.
        int sideSpacing = sideTileHeight * 78 / 100;
        // sideRowY and sideStartY are recomputed here on every call to center 17 side spacings
        // plus one tileHeight. onDraw runs drawDiscards after drawWall, so the side discard
        // columns use these values, and layoutBoard's values apply only before the first wall
        // draw.
        sideRowY = tableTop + ((tableBottom - tableTop - sideSpacing * 17) - tileHeight) / 2 + sideTile.getHeight();
        sideStartY = sideRowY = tableTop + (tableBottom - tableTop - sideSpacing * 17 - tileHeight) / 2;

        int yOff = sideTileHeight / 3;

        // Left column
        for (int i = 0, idx = wallPairCount - 1; idx >= 0; i++, idx -= 2) {
            if (wallTiles[idx + 102] != -1) drawBitmapIfSet(cv, sideTile, leftColumnX, sideRowY + sideSpacing * i, null);
            if (wallTiles[idx + 101] != -1) {
                tileX = leftColumnX;
                tileY = (wallTiles[idx + 102] != -1) ? (sideRowY + sideSpacing * i - yOff) : (sideRowY + sideSpacing * i);
                drawBitmapIfSet(cv, sideTile, tileX, tileY, null);
            }
        }

        // Right column
        for (int i = 0, idx = 0; idx < wallPairCount; i++, idx += 2) {
            // The right column is shifted by half a side-tile width from rightColumnX.
            if (wallTiles[idx + 35] != -1) drawBitmapIfSet(cv, sideTile, rightColumnX + sideTile.getWidth() / 2, sideRowY + sideSpacing * i, null);
            if (wallTiles[idx + 34] != -1) {
                tileX = rightColumnX + sideTile.getWidth() / 2;
                tileY = (wallTiles[idx + 35] != -1) ? (sideRowY + sideSpacing * i - yOff) : (sideRowY + sideSpacing * i);
                drawBitmapIfSet(cv, sideTile, tileX, tileY, null);
            }
        }
    }

    /**
     * inTile is the current selectedIndex. While MainUI's GetbSelect is on, it first works out
     * which hand positions to lift (validIdx) and which to mark with arrows (hoverIdx), writing
     * the choice back through SetSelectGang or SetSelectEat. It then draws the melds, the
     * concealed slots, the drawn tile at position 14 and the kong overlays.
     */
    void drawOwnHand(Canvas c, int inTile) {
        Paint clearPaint = null;
        MainUI.uiinstance.GetPaiStart(0);
        int[] handTiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(0, handTiles);
        List<Integer> validIdx = new ArrayList<>();
        List<Integer> hoverIdx = new ArrayList<>();

        int tileImgW = (ownHandImages[0] != null) ? ownHandImages[0].getWidth() / 6 : 0;

        if (MainUI.uiinstance.GetbSelect()) {
            if (gangMode) {
                int[] gangOpts = new int[32];
                int gangCnt = MainUI.uiinstance.GetCanGang(gangOpts);
                for (int i = 0; i < gangCnt; i++) {
                    int drawnPai = MainUI.uiinstance.GetwjNewPai(0);
                    int targetFace = gangOpts[i];
                    // An option equal to the drawn tile maps to position 14; any other option maps
                    // to its hand position from FindPaiPos.
                    int paiPos = (drawnPai == targetFace) ? 14 : MainUI.uiinstance.FindPaiPos(0, targetFace);
                    // A match on the touched or saved position lifts that tile and stores its
                    // face. A miss clears the choice unless inTile is a button code, so pressing a
                    // button keeps the earlier choice.
                    if (inTile == paiPos || MainUI.uiinstance.GetSelectGang() == paiPos) {
                        validIdx.add(paiPos);
                        MainUI.uiinstance.SetSelectGang(gangOpts[i]);
                        break;
                    } else {
                        if (inTile >= ACTION_CHI_BASE) continue;
                        MainUI.uiinstance.SetSelectGang(-1);
                    }
                }
                for (int i = 0; i < gangCnt; i++) {
                    int drawnPai = MainUI.uiinstance.GetwjNewPai(0);
                    int targetFace = gangOpts[i];
                    hoverIdx.add(drawnPai == targetFace ? 14 : MainUI.uiinstance.FindPaiPos(0, targetFace));
                }
            } else {
                // GetCanEat fills pairs of hand positions and chiCnt counts entries, giving chiCnt
                // / 2 pairs. A pair is chosen if it contains inTile or, failing that, the position
                // of the saved eat tile. SetSelectEat then stores the face at the pair's first
                // position.
                int[] chiOpts = new int[32];
                int chiCnt = MainUI.uiinstance.GetCanEat(chiOpts);
                for (int i = 0; i < chiCnt / 2; i++) {
                    if (inTile != chiOpts[i * 2] && inTile != chiOpts[i * 2 + 1]) {
                        int savedPai = MainUI.uiinstance.GetSelectEat();
                        if (-1 != savedPai) {
                            int savedPos = MainUI.uiinstance.FindPaiPos(0, savedPai);
                            if (savedPos == chiOpts[i * 2] || savedPos == chiOpts[i * 2 + 1]) {
                                validIdx.add(chiOpts[i * 2]);
                                validIdx.add(chiOpts[i * 2 + 1]);
                                if (isNonNegative(handTiles[chiOpts[i * 2]]))
                                    MainUI.uiinstance.SetSelectEat(handTiles[chiOpts[i * 2]]);
                                break;
                            } else {
                                if (inTile >= ACTION_CHI_BASE) continue;
                                MainUI.uiinstance.SetSelectEat(-1);
                            }
                        }
                    } else {
                        validIdx.add(chiOpts[i * 2]);
                        validIdx.add(chiOpts[i * 2 + 1]);
                        if (isNonNegative(handTiles[chiOpts[i * 2]]))
                            MainUI.uiinstance.SetSelectEat(handTiles[chiOpts[i * 2]]);
                        break;
                    }
                }
                // Arrows appear only when there is more than one pair to choose from.
                if (chiCnt > 2) {
                    for (int i = 0; i < chiCnt; i++) hoverIdx.add(chiOpts[i]);
                }
            }
        }

        // In normal play, melded slots use the laid images and the rest the upright ones. Once the
        // round is over or seat 0 has hu, every slot uses the laid images.
        if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(0)) {
            int paiStart = MainUI.uiinstance.GetPaiStart(0);

            // Melded tiles
            for (int i = 0; i < paiStart; i++) {
                visibleTileCodes.add(handTiles[i] + 1);
                if (isInBounds(handTiles[i], ownLaidImages))
                    drawBitmapIfSet(c, ownLaidImages[handTiles[i]], ownHandX + tileWidth * i, ownHandY, clearPaint);
            }

            int liftY = tileHeight / 6;
            for (int i = paiStart; i < 13; i++) {
                // Chosen meld tiles rise a sixth of tileHeight (33 px at height 198), and the
                // hovered tile rises selectLift more.
                int iy = (validIdx.indexOf(i) == -1) ? 0 : -liftY;
                if (hoverSelection.size() > 0) {
                    if (i == hoverSelection.get(0)) {
                        if (isInBounds(handTiles[i], ownHandImages))
                            drawBitmapIfSet(c, ownHandImages[handTiles[i]], ownHandX + tileWidth * i, ownHandY + iy - selectLift, clearPaint);
                    } else {
                        if (isInBounds(handTiles[i], ownHandImages))
                            drawBitmapIfSet(c, ownHandImages[handTiles[i]], ownHandX + tileWidth * i, ownHandY + iy, clearPaint);
                    }
                } else if (isInBounds(handTiles[i], ownHandImages)) {
                    drawBitmapIfSet(c, ownHandImages[handTiles[i]], ownHandX + tileWidth * i, ownHandY + iy, clearPaint);
                }
                if (hoverIdx.indexOf(i) != -1) {
                    int offX = (tileWidth - arrowSize) / 2;
                    drawBitmapIfSet(c, arrowMark, ownHandX + tileWidth * i + offX, ownHandY + iy - arrowSize * 2 / 3, clearPaint);
                }
                if (isHighlighted(i)) {
                    int offX = (tileWidth - arrowSize) / 2;
                    drawBitmapIfSet(c, arrowMark, ownHandX + tileWidth * i + offX, ownHandY + iy - arrowSize * 2 / 3, clearPaint);
                }
            }

            // The drawn tile sits 13 tile widths plus 8 px plus a fifth of its own width from
            // ownHandX, the same span updateSelectedTile tests for position 14.
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int drawnPai = MainUI.uiinstance.GetwjNewPai(0);
                if (hoverSelection.size() > 0) {
                    if (14 == hoverSelection.get(0)) {
                        if (isInBounds(drawnPai, ownHandImages))
                            drawBitmapIfSet(c, ownHandImages[drawnPai],
                                    ownHandX + tileWidth * 13 + 8 + ownHandImages[drawnPai].getWidth() / 5, ownHandY - selectLift, clearPaint);
                    } else if (isInBounds(drawnPai, ownHandImages)) {
                        drawBitmapIfSet(c, ownHandImages[drawnPai],
                                ownHandX + tileWidth * 13 + 8 + ownHandImages[drawnPai].getWidth() / 5, ownHandY, clearPaint);
                    }
                } else {
                    if (isInBounds(drawnPai, ownHandImages))
                        drawBitmapIfSet(c, ownHandImages[drawnPai],
                                ownHandX + tileWidth * 13 + 8 + ownHandImages[drawnPai].getWidth() / 5, ownHandY, clearPaint);
                }

                // A gang option on the drawn tile gets its arrow 2/5 of a tile in, not centered
                // like the ting arrow below.
                if (hoverIdx.indexOf(14) != -1) {
                    drawBitmapIfSet(c, arrowMark,
                            ownHandX + tileWidth * 13 + 8 + tileWidth * 2 / 5 + ownHandImages[drawnPai].getWidth() / 5,
                            ownHandY - arrowSize * 2 / 3, clearPaint);
                }
                if (isHighlighted(14)) {
                    int offX = (tileWidth - arrowSize) / 2;
                    drawBitmapIfSet(c, arrowMark,
                            ownHandX + tileWidth * 13 + 8 + offX + ownHandImages[drawnPai].getWidth() / 5, ownHandY - arrowSize * 2 / 3, clearPaint);
                }
            }
        } else {
            for (int i = 0; i < 13; i++) {
                if (isInBounds(handTiles[i], ownLaidImages))
                    drawBitmapIfSet(c, ownLaidImages[handTiles[i]], ownHandX + tileWidth * i, ownHandY, clearPaint);
            }
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int drawnPai = MainUI.uiinstance.GetwjNewPai(0);
                // The x offset reads ownHandImages' width, which matches ownLaidImages after
                // loading, so the opened drawn tile lands where the upright one did.
                if (isInBounds(drawnPai, ownLaidImages))
                    drawBitmapIfSet(c, ownLaidImages[drawnPai],
                            ownHandX + tileWidth * 13 + 8 + ownHandImages[drawnPai].getWidth() / 5, ownHandY, clearPaint);
            }
        }

        // Kong overlays are drawn in both branches. Type 1 draws the face of slot 3i over slot
        // 3i+1, raised a fifth of tileHeight: for i = 1, slot 3's face goes over slot 4. Any other
        // non-zero type draws image 34 there instead.
        int[] gongBuff = new int[4];
        MainUI.uiinstance.GetGangPai(0, gongBuff);
        int meldLift = tileHeight / 5;
        for (int i = 0; i < 4; i++) {
            int gangType = gongBuff[i];
            Bitmap tileImg;
            float tx;
            if (gangType == 0) continue;
            if (gangType == 1) {
                int tileIndex = i * 3;
                if (!isInBounds(handTiles[tileIndex], ownLaidImages)) continue;
                tileImg = ownLaidImages[handTiles[tileIndex]];
                tx = ownHandX + (tileIndex + 1) * tileWidth;
            } else {
                tileImg = ownLaidImages[34];
                tx = ownHandX + (i * 3 + 1) * tileWidth;
            }
            drawBitmapIfSet(c, tileImg, tx, ownHandY - meldLift, clearPaint);
        }
    }

    /**
     * The sprite sheet is scaled to 10 by 3 cells of diceCellSize, and each die is cut from row 2
     * at its face's column: face 4 takes x from 4 to 5 cells. Each die is drawn as a diceDrawSize
     * square.
     */
    void drawDice(Canvas c) {
        if (diceSprite == null) return;
        int leftA = diceCellSize * diceFaceA;
        int rightA = diceCellSize * (diceFaceA + 1);
        Rect srcA = new Rect(leftA, diceCellSize * 2, rightA, diceCellSize * 3);
        Rect dstA = new Rect(diceAX, diceAY, diceAX + diceDrawSize, diceDrawSize + diceAY);
        c.drawBitmap(diceSprite, srcA, dstA, null);
        int leftB = diceCellSize * diceFaceB;
        int rightB = diceCellSize * (diceFaceB + 1);
        Rect srcB = new Rect(leftB, diceCellSize * 2, rightB, diceCellSize * 3);
        Rect dstB = new Rect(diceBX, diceBY, diceBX + diceDrawSize, diceDrawSize + diceBY);
        c.drawBitmap(diceSprite, srcB, dstB, null);
    }

    /**
     * Used while ting plays automatically. If any automatic action is available, handlePostAction
     * runs after DELAY_LONG; otherwise the turn passes at once.
     */
    void tryAutoPass() {
        boolean hasAutoAction = false;
        if (MainUI.uiinstance.GetbCanHu()) {
            hasAutoAction = true;
        } else if (MainUI.uiinstance.GetbCanGang()) {
            if (MainUI.uiinstance.CheckGangNoChange()) {
                hasAutoAction = true;
            } else if (isValidTile(MainUI.uiinstance.GetwjNewPai(0))) {
                hasAutoAction = true;
            }
        } else if (isValidTile(MainUI.uiinstance.GetwjNewPai(0))) {
            hasAutoAction = true;
        }

        if (hasAutoAction) {
            scheduleCheck(DELAY_LONG);
        } else {
            handlePutDown(ACTION_PASS);
        }
    }

    /**
     * A call made while a run is already waiting does nothing, so at most one actionRunnable is
     * queued through this method and scheduleNextAction.
     */
    public void scheduleAction(int ms) {
        if (PanelView.actionPending) {
            return;
        }
        PanelView.actionPending = true;
        actionHandler.postDelayed(actionRunnable, ms);
    }

    // Same as scheduleAction
    public void scheduleNextAction(int ms) {
        if (PanelView.actionPending) {
            return;
        }
        PanelView.actionPending = true;
        actionHandler.postDelayed(actionRunnable, ms);
    }

    /**
     * Every draw goes through this null check, so images that are not loaded yet are skipped
     * instead of throwing.
     */
    public void drawBitmapIfSet(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    public void drawFadedBitmap(Canvas canvas, Bitmap bitmap, float x, float y, Paint fadePaint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y, fadePaint);
        }
    }

    /**
     * Converts a zero-based code to a suffixed name: index 12 gives code 13, so 13 - 9 = 4
     * followed by the second suit suffix. Codes 28–34 map to fixed names. Any other value gives an
     * empty string.
     */
    String tileName(int index) {
        int code = index + 1;
        if (code > -1 && code <= 34) {
            if (code >= 1 && code <= 9) {
                return code + "万";
            } else if (code >= 10 && code <= 18) {
                return (code - 9) + "条";
            } else if (code >= 19 && code <= 27) {
                return (code - 18) + "筒";
            }
            switch (code) {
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
        return "";
    }

    @SuppressLint("SetTextI18n")
    public void showIntroDialog() {
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.setCancelable(true);
        infoDialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_jieshao);
        infoDialog.create();
        ((TextView) infoDialog.findViewById(com.tencent.tmgp.majiangall.R.id.tvClose)).setOnClickListener(v -> {
            introDismiss(v);
        });
        ((TextView) infoDialog.findViewById(net.telvinia.ad.R.id.tvMessage)).setText(
                "1、可碰、杠，不能吃\n"
                        + "2、必须缺门才能和\n"
                        + "3、记分规则：\n"
                        + "(龙七对、清一色杠3番)\n"
                        + "(七对、清一色2番)\n"
                        + " (对对胡1番)\n※得分:2^番数次方*12,自摸再*3\n"
                        + "※所有“有叫”玩家以可能胡的最大番收取“无叫”玩家积分\n"
                        + "※刮风下雨以12的基数计分");
        if (!infoDialog.isShowing()) {
            infoDialog.show();
        }
    }

    /**
     * LENGTH_LONG toast anchored at the bottom and raised by yOffset pixels.
     */
    public void showGravityToast(Context context, String text, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }

    /**
     * Must run after layoutBoard, because it scales to viewWidth x viewHeight and to the overlay
     * size. Only bgIndex -1 loads the overlay, shiling and jindu images.
     */
    public void loadBackground() {
        MainUI uiinstance = MainUI.uiinstance;
        int bgIndex = uiinstance.Lemon.bgIndex;
        Resources resources = uiinstance.getResources();
        switch (bgIndex) {
            case -1:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.qfgoin);
                reverseWord = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.qufanword);
                shilingBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.shiling);
                jinduBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.jindu);
                break;
            case 0:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.b0);
                break;
            case 1:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.b1);
                break;
            case 2:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.b2);
                break;
            case 3:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.b3);
                break;
            case 4:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.b4);
                break;
            case 5:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.b5);
                break;
            case 6:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.b6);
                break;
            default:
                backgroundBitmap = BitmapFactory.decodeResource(resources, com.tencent.tmgp.majiangall.R.drawable.b10);
                break;
        }
        // The chosen background is stretched to viewWidth by viewHeight without keeping its aspect
        // ratio. For index -1 the extra images keep any values from an earlier call with another
        // index.
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, viewWidth, viewHeight, true);
        // Side images are sized from a unit of 8% of the width past tableLeft; shiling is two
        // thirds of it wide with height width / 0.69, and jindu 0.7 of it with height width /
        // 0.92.
        int unitW = (viewWidth - tableLeft) * 10 / 125;
        int unitH = (viewHeight - tableTop) * 10 / 52;
        if (shilingBitmap != null) {
            int w = unitW * 2 / 3;
            shilingBitmap = Bitmap.createScaledBitmap(shilingBitmap, w, (int) (w / 0.69), true);
        }
        if (jinduBitmap != null) {
            float w = unitW * 0.7F;
            jinduBitmap = Bitmap.createScaledBitmap(jinduBitmap, (int) w, (int) (w / 0.92), true);
        }
        if (reverseWord != null) {
            reverseWord = Bitmap.createScaledBitmap(reverseWord, overlayWidth, overlayHeight, true);
        }
        chuanmaBanner = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.chuanma_mid);
        int halfWidth = viewRight / 2;
        // The banner is half the view width wide and 23% of that tall: a 1920 px view gives 960 by
        // 220.
        chuanmaBanner = Bitmap.createScaledBitmap(chuanmaBanner, halfWidth, halfWidth * 230 / 1000, true);
        bannerX = viewRight / 2 - chuanmaBanner.getWidth() / 2;
        bannerY = viewBottom / 2 - chuanmaBanner.getHeight();
    }

    /**
     * Needs layoutBoard first for the tile sizes, cellSize, arrowSize and diceCellSize. loadStep
     * reaches 9 after the right-hand set and 11 after the top-hand set, so onDraw's threshold of
     * 10 opens once all five tile sets are in; button images loaded after that are skipped while
     * still null.
     */
    public void loadAllBitmaps() {
        loadStep = 0;
        loadTotal = 16;
        diceSprite = loadAssetBitmap("sezi.dmt");
        diceSprite = Bitmap.createScaledBitmap(diceSprite, diceCellSize * 10, diceCellSize * 3, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();

        for (int n = 0; n < 35; n++) {
            ownHandImages[n] = loadAssetBitmap("paidownli" + (n + 1) + ".dmt");
        }
        for (int n = 0; n < 35; n++) {
            ownHandImages[n] = Bitmap.createScaledBitmap(ownHandImages[n], tileWidth, tileHeight, true);
        }
        loadStep += 2;
        MainUI.uiinstance.RefreshViewPos();

        for (int n = 0; n < 35; n++) {
            ownLaidImages[n] = loadAssetBitmap("paidowntang" + (n + 1) + ".dmt");
        }
        for (int n = 0; n < 35; n++) {
            // discardImages are scaled from the raw laid images before ownLaidImages is replaced,
            // so both come from the full-resolution asset.
            discardImages[n] = Bitmap.createScaledBitmap(ownLaidImages[n], outTileWidth, outTileHeight, true);
            ownLaidImages[n] = Bitmap.createScaledBitmap(ownLaidImages[n], tileWidth, tileHeight, true);
        }
        loadStep += 2;
        MainUI.uiinstance.RefreshViewPos();

        for (int n = 0; n < 35; n++) {
            leftHandImages[n] = loadAssetBitmap("paizuo" + (n + 1) + ".dmt");
        }
        for (int n = 0; n < 35; n++) {
            leftHandImages[n] = Bitmap.createScaledBitmap(leftHandImages[n], backTileWidth, backTileHeight, true);
        }
        loadStep += 2;
        MainUI.uiinstance.RefreshViewPos();

        for (int n = 0; n < 35; n++) {
            rightHandImages[n] = loadAssetBitmap("paiyou" + (n + 1) + ".dmt");
        }
        for (int n = 0; n < 35; n++) {
            rightHandImages[n] = Bitmap.createScaledBitmap(rightHandImages[n], backTileWidth, backTileHeight, true);
        }
        loadStep += 2;
        MainUI.uiinstance.RefreshViewPos();

        for (int n = 0; n < 35; n++) {
            topHandImages[n] = loadAssetBitmap("paidownping" + (n + 1) + ".dmt");
        }
        for (int n = 0; n < 35; n++) {
            topHandImages[n] = Bitmap.createScaledBitmap(topHandImages[n], outTileWidth, outTileHeight, true);
        }
        loadStep += 2;
        MainUI.uiinstance.RefreshViewPos();

        helpButton = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.help);
        helpButtonAlt = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.help);
        helpButton = Bitmap.createScaledBitmap(helpButton, cellSize, cellSize, true);
        helpButtonAlt = Bitmap.createScaledBitmap(helpButtonAlt, cellSize, cellSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();

        pengOn = loadAssetBitmap("p1.dmt");
        pengOff = loadAssetBitmap("p2.dmt");
        pengOn = Bitmap.createScaledBitmap(pengOn, cellSize, cellSize, true);
        pengOff = Bitmap.createScaledBitmap(pengOff, cellSize, cellSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();

        gangOn = loadAssetBitmap("g1.dmt");
        gangOff = loadAssetBitmap("g2.dmt");
        gangOn = Bitmap.createScaledBitmap(gangOn, cellSize, cellSize, true);
        gangOff = Bitmap.createScaledBitmap(gangOff, cellSize, cellSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();

        huOn = loadAssetBitmap("hu.dmt");
        huOff = loadAssetBitmap("h2.dmt");
        huOn = Bitmap.createScaledBitmap(huOn, cellSize, cellSize, true);
        huOff = Bitmap.createScaledBitmap(huOff, cellSize, cellSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();

        passOn = loadAssetBitmap("guo1.dmt");
        passOff = loadAssetBitmap("guo2.dmt");
        passOn = Bitmap.createScaledBitmap(passOn, cellSize, cellSize, true);
        passOff = Bitmap.createScaledBitmap(passOff, cellSize, cellSize, true);
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();

        tingOn = loadAssetBitmap("t1.dmt");
        tingOff = loadAssetBitmap("t2.dmt");
        tingOn = Bitmap.createScaledBitmap(tingOn, cellSize, cellSize, true);
        tingOff = Bitmap.createScaledBitmap(tingOff, cellSize, cellSize, true);
        arrowDown = loadAssetBitmap("rdown.dmt");
        arrowRight = loadAssetBitmap("rright.dmt");
        arrowUp = loadAssetBitmap("rup.dmt");
        arrowLeft = loadAssetBitmap("rleft.dmt");
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();

        arrowDown = Bitmap.createScaledBitmap(arrowDown, cellSize, cellSize, true);
        arrowRight = Bitmap.createScaledBitmap(arrowRight, cellSize, cellSize, true);
        arrowUp = Bitmap.createScaledBitmap(arrowUp, cellSize, cellSize, true);
        arrowLeft = Bitmap.createScaledBitmap(arrowLeft, cellSize, cellSize, true);
        arrowMark = loadAssetBitmap("arror.dmt");
        arrowMark = Bitmap.createScaledBitmap(arrowMark, arrowSize, arrowSize, true);
        loadMarkBitmaps();
        loadStep++;
        MainUI.uiinstance.RefreshViewPos();
    }

    /**
     * Needs MainUI.uiinstance set beforehand, since the info dialog is built on it.
     */
    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fanNumberRows = new int[4][16];
        infoDialog = new Dialog(MainUI.uiinstance, net.telvinia.ad.R.style.POLICY_about);
        visibleTileCodes = new ArrayList<>();
        backOffsetX = 0;
        backOffsetY = 0;
        tileNames = new String[] {"一万", "二万", "三万", "四万", "五万",
                "六万", "七万", "八万", "九万", "一条",
                "二条", "三条", "四条", "五条", "六条",
                "七条", "八条", "九条", "一饼", "二饼",
                "三饼", "四饼", "五饼", "六饼", "七饼",
                "八饼", "九饼", "东风", "南风", "西风",
                "北风", "中", "发", "白"};
        highlightPaint = new Paint();
        zimoHitRects = new ArrayList<>();
        zhuaHitRects = new ArrayList<>();
        wallPairCount = 28;
        hoverSelection = new ArrayList<>();
        wallTiles = new int[136];
        // Starting every wall entry at -1 means drawWall draws no stacks until MainUI has supplied
        // data.
        for (int i = 0; i < 136; i++) {
            wallTiles[i] = -1;
        }
        ownHandImages = new Bitmap[35];
        ownLaidImages = new Bitmap[35];
        leftHandImages = new Bitmap[35];
        rightHandImages = new Bitmap[35];
        topHandImages = new Bitmap[35];
        discardImages = new Bitmap[35];
        tingCandidates = new int[64];
        selectedIndex = -1;
        gangMode = false;
        scorePaint = new Paint();
        scorePaint.setColor(Color.WHITE);
        scorePaint.setAntiAlias(true);
        scorePaint.setTextSize(30);
    }

    @Override
    protected void onDraw(Canvas c) {
        // The background is drawn first. With index -1 the overlay and side images come next,
        // placed at 75% and 85% of panelview_sichuan's tableRight and 5% of its tableBottom; board
        // drawing needs a different index and MainUI.isbeginclick.
        drawBitmapIfSet(c, backgroundBitmap, 0, 0, null);
        if (MainUI.uiinstance.Lemon.bgIndex == -1) {
            drawBitmapIfSet(c, reverseWord, (viewRight - viewLeft - overlayWidth) / 2, (viewBottom - viewTop - overlayHeight) / 2, null);
            drawBitmapIfSet(c, shilingBitmap, (float) (MainUI.uiinstance.panelview_sichuan.tableRight * 0.75), (float) (MainUI.uiinstance.panelview_sichuan.tableBottom * 0.05), null);
            drawBitmapIfSet(c, jinduBitmap, (float) (MainUI.uiinstance.panelview_sichuan.tableRight * 0.85), (float) (MainUI.uiinstance.panelview_sichuan.tableBottom * 0.05), null);
        }

        if (MainUI.uiinstance.Lemon.bgIndex != -1 && MainUI.isbeginclick) {
            drawBitmapIfSet(c, chuanmaBanner, bannerX, bannerY, null);
            if (loadStep < 10) {
                return;
            }
            switch (phase) {
                case STATE_TWO:
                    drawWall(c);
                    break;
                case STATE_THREE:
                    drawWall(c);
                    drawDice(c);
                    break;
                case STATE_FIVE:
                    // The order matters: drawWall recomputes sideRowY before drawDiscards reads
                    // it, and drawAllHands draws the right hand before the left so backOffsetX is
                    // set.
                    visibleTileCodes.clear();
                    drawActionButtons(c);
                    if (MainUI.uiinstance.Lemon.bgIndex != -1) {
                        int textSize = tileHeight / 4;
                        scorePaint.setTextSize(textSize);
                        c.drawText("积分:" + MainUI.uiinstance.m_Score[0], leftColumnX, ownHandY - 2, scorePaint);
                    }
                    drawWall(c);
                    drawAllHands(c);
                    drawOwnHand(c, selectedIndex);

                    int user1hand = MainUI.uiinstance.GetOutNum(0) + MainUI.uiinstance.GetOutNum(2);
                    drawDiscards(c);

                    if (MainUI.uiinstance.GetHasInTinged(0)) {
                        drawZimoTiles(c);
                        drawZhuaTiles(c);
                    }

                    drawTingAndHuMarks(c);
                    break;
            }
        }
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float tx = event.getX();
            float ty = event.getY();
            if (MainUI.uiinstance.GetHasInTinged(0)) {
                for (RectF r : zimoHitRects) {
                    if (r.contains(tx, ty)) {
                        showTingTilesToast();
                        return true;
                    }
                }
                for (RectF r : zhuaHitRects) {
                    if (r.contains(tx, ty)) {
                        showTingTilesToast();
                        return true;
                    }
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float tx = event.getX();
            float ty = event.getY();
            System.out.println("触摸坐标：(" + tx + "," + ty + ")");
            try {
                // titleBounds is null until the first frame draws text; the empty catch then also
                // swallows that case.
                if (titleBounds.contains((int) tx, (int) ty)) {
                    System.out.println("点击命中文字！");
                    showIntroDialog();
                    return true;
                } else {
                    System.out.println("未命中文字区域");
                }
            } catch (Exception e) {
            }
        }
        // After a finished round, any touch opens newbeginAlert unless the activity is closing.
        if (MainUI.uiinstance.Lemon.bgIndex != -1 && MainUI.uiinstance.wancheng && MainUI.uiinstance.GetbOver()) {
            if (!MainUI.uiinstance.isFinishing()) {
                MainUI.uiinstance.newbeginAlert();
            }
            return super.onTouchEvent(event);
        }

        float touchX = event.getX();
        float touchY = event.getY();
        float ratio = touchX / viewWidth;

        if (MainUI.uiinstance.Lemon.bgIndex == -1) {
            double ratioD = ratio;
            if (ratioD > 0.3) {
                int side = ratioD < 0.7 ? -1 : ratioD == 0.7 ? 0 : 1;
            }
            return super.onTouchEvent(event);
        }

        // Touches are consumed without effect while actionRunnable is running.
        if (actionBusy) return true;

        // No hand input once in ting
        if (MainUI.uiinstance.GetHasInTinged(0)) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (phase != STATE_FIVE) {
                return true;
            }
            updateSelectedTile((int) touchX, (int) touchY);
            if (-1 != selectedIndex) {
                // A hand position while MainUI's GetbSelect is on goes to CheckInAndSetGang or
                // CheckInAndSetEat according to gangMode. The ting button enters ting selection at
                // once. Other button codes wait for release, where handlePutDown receives them.
                if (selectedIndex < ACTION_CHI_BASE && MainUI.uiinstance.GetbSelect()) {
                    if (gangMode) {
                        MainUI.uiinstance.CheckInAndSetGang(selectedIndex);
                    } else {
                        MainUI.uiinstance.CheckInAndSetEat(selectedIndex);
                    }
                    invalidate();
                    return super.onTouchEvent(event);
                } else if (ACTION_TING == selectedIndex) {
                    enterTingSelect();
                    return super.onTouchEvent(event);
                }
            } else if (inTingSelect) {
                // Tapping empty space cancels the ting selection
                inTingSelect = false;
                tingCount = 0;
                canTing = true;
                MainUI.uiinstance.CancelTingSelect();
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (phase != STATE_FIVE) {
                return true;
            }
            updateSelectedTile((int) touchX, (int) touchY);
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP && phase == STATE_FIVE) {
                hoverSelection.clear();
                handlePutDown(selectedIndex);
            }
            return true;
        }
        invalidate();
        return true;
    }

    /**
     * Any non-negative code counts as a tile; -1 from GetwjNewPai means no drawn tile.
     */
    boolean isValidTile(int index) {
        return index >= 0;
    }

    /**
     * True only during ting selection for positions among the first tingCount candidates;
     * drawOwnHand draws an arrow over each.
     */
    boolean isHighlighted(int idx) {
        if (!inTingSelect) return false;
        for (int i = 0; i < tingCount; i++) {
            if (tingCandidates[i] == idx) return true;
        }
        return false;
    }

    // Player-side entry point for discards and actions
    void handlePutDown(int idx) {
        MainUI.uiinstance.SetMousePai(idx);
        switch (putDownResult = MainUI.uiinstance.PutDown(0, 0)) {
            case 1: {
                canTing = false;
                invalidate();
                int tn = MainUI.uiinstance.GetJustOutPai();
                if (tn > -1 && tn < 34) {
                    MainUI.uiinstance.Lemon.playCardSound(0, tn + 1);
                }
                break;
            }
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
            case 4:
                MainUI.uiinstance.Lemon.playCardSound(0, 38);
                loadFanNumbers();
                if (MainUI.uiinstance.IsOverWhenHu()) {
                    MainUI.uiinstance.ShowResultDialogsichuan();
                }
                scheduleAction(DELAY_LONG);
                invalidate();
                return;
            case 5:
                canTing = MainUI.uiinstance.GetIsCanTing();
                MainUI.uiinstance.Lemon.playCardSound(0, 36);
                invalidate();
                return;
            case 6:
                if (!MainUI.uiinstance.GetHasInTinged(0)) {
                    MainUI.uiinstance.Lemon.playDiscardSound(0);
                }
                invalidate();
                break;
            case 7:
                scheduleAction(DELAY_LONG);
                gangMode = false;
                invalidate();
                return;
            case 8:
                scheduleAction(DELAY_LONG);
                gangMode = true;
                invalidate();
                return;
            case 9:
                // Code 9 leaves ting selection and shows MainUI's error alert, without scheduling
                // anything.
                inTingSelect = false;
                MainUI.uiinstance.errorAlert();
                invalidate();
                return;
            case 10: {
                inTingSelect = false;
                canTing = false;
                invalidate();
                int tn = MainUI.uiinstance.GetJustOutPai();
                if (tn > -1 && tn < 34) {
                    MainUI.uiinstance.Lemon.playCardSound(0, tn + 1);
                }
                scheduleAction(DELAY_LONG);
                return;
            }
            case 11:
                invalidate();
                MainUI.uiinstance.ShowResultDialogsichuan();
                return;
            default:
                return;
        }
        scheduleNextAction(DELAY_LONG);
    }

    /**
     * Reads the discardable ting positions into tingCandidates, then switches MainUI into ting
     * selection; tapping empty space in onTouchEvent undoes this.
     */
    void enterTingSelect() {
        inTingSelect = true;
        tingCount = MainUI.uiinstance.ReadCanTingChu(tingCandidates);
        MainUI.uiinstance.ToInTingSelect();
        MainUI.uiinstance.tingpai = true;
        invalidate();
    }

    /**
     * Works only in PLAY_CHUAN. Fills the first seat whose row starts with -1; if no row does,
     * nothing is fetched. MainUI.DoBegin marks every row with -1 when a round starts.
     */
    public void loadFanNumbers() {
        if (MainUI.uiinstance.m_PlayType != MainUI.uiinstance.PLAY_CHUAN) return;
        int seat = -1;
        // The row filled is the first unfilled one in seat order 0–3, not the row of the active
        // seat.
        for (int p = 0; p < 4; p++) {
            if (fanNumberRows[p] != null && fanNumberRows[p].length > 0
                    && fanNumberRows[p][0] == -1) {
                seat = p;
                break;
            }
        }

        if (seat > -1 && seat < 4) {
            MainUI.uiinstance.GetFanNumbers16(fanNumberRows[seat]);
        }
    }
}
