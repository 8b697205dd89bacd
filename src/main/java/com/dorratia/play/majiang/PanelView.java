/*
 * Draws a mahjong table on a Canvas and turns touches into game actions, while the game rules and
 * state live in the MainUI.uiinstance engine, which is queried on every frame. layoutSizes must
 * run first, because it derives every size and position from the panel size. loadAllBitmaps then
 * loads and scales the tile and button images to those sizes, and onDraw draws the wall, hands,
 * discards, buttons and marks according to pageState. turnRunnable moves pageState through the
 * dice roll and deal to play state 5. From then on, each touch goes through handleTouchHit to
 * selectedTile, and a release commits it through doPutDown, whose engine result code decides
 * whether to post actionRunnable. actionRunnable steps the engine with Goon and may post itself
 * again, and the static isOpAnimating flag keeps at most one such step pending.
 */
package com.dorratia.play.majiang;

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

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds per-frame UI state (the selected tile, the action-button flags and the ting selection)
 * next to cached, pre-scaled bitmaps. Nearly every method reads or writes engine state through
 * MainUI.uiinstance instead of keeping its own copy of the game.
 */
public class PanelView extends View {
    /**
     * The screen* and view* fields copy layoutSizes' arguments. screenWidth and viewWidth take
     * panelWidth, screenBottom and viewHeight take panelHeight, and screenLeft and screenTop take
     * the offsets.
     */
    int screenWidth;
    int screenLeft;
    int screenBottom;
    int screenTop;
    public int viewWidth;
    public int viewHeight;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    static final int ACTION_CHI = 3;
    static final int ACTION_GANG = 4;
    static final int ACTION_OUT = 5;

    /**
     * Button codes start at SELECT_LIMIT so that handleTouchHit can store either a hand position
     * (0..12, or 14 for the drawn tile) or a button in selectedTile. The rest of the code tells
     * them apart with a "< SELECT_LIMIT" test.
     */
    static final int SELECT_LIMIT = 100;
    static final int SELECT_PENG = 101;
    static final int SELECT_GANG = 102;
    static final int SELECT_HU = 103;
    static final int SELECT_PASS = 104;
    static final int SELECT_TING = 105;

    /**
     * Milliseconds between automated engine steps, passed to Handler.postDelayed by
     * scheduleNextTurn, scheduleNextTurnDelayed and scheduleAutoDiscard.
     */
    static final int DELAY_LONG = 800;

    /**
     * maxOutRow is recomputed by drawOutPai on every draw, so this initial value only matters
     * before the first frame in play state.
     */
    static int maxVisibleTiles = 15;
    static int maxOutRow = 10;
    /**
     * Static, so the pending-step guard is shared by every PanelView instance. scheduleNextTurn
     * sets it when it posts actionRunnable, and actionRunnable clears it as soon as it runs.
     */
    static boolean isOpAnimating;
    static boolean isRoundEnded;

    /**
     * turnRunnable advances it from 2 to 3 to 4 to 5, and onTouchEvent only acts on a tap when it
     * is 5. onDraw draws table contents for 2 (wall), 3 (wall and dice) and 5 (full table) and
     * nothing else for other values.
     */
    public int pageState;

    /**
     * Reference tile sizes in pixels. layoutSizes multiplies them by the ratio of the screen's
     * hand slot width to TILE_W_BASE - 5, so these are only starting values.
     */
    static final int TILE_W_BASE = 129;
    static final int TILE_H_BASE = 200;
    static final int SIDE_W_BASE = 120;
    static final int SIDE_H_BASE = 80;

    /**
     * Static sizes written by layoutSizes and read by the bitmap loaders and every draw method.
     * They must be set before loadAllBitmaps, because each bitmap is scaled to them exactly once.
     */
    static int tileWidth = TILE_W_BASE;
    static int tileHeight = TILE_H_BASE;
    static int sideTileWidth = SIDE_W_BASE;
    static int sideTileHeight = SIDE_H_BASE;
    static int sideWidth = SIDE_W_BASE;
    static int sideHeight = SIDE_H_BASE;
    static int scaledSideTileWidth = SIDE_W_BASE;
    static int scaledSideTileHeight = SIDE_H_BASE;
    static int outTileWidth = TILE_W_BASE;
    static int outTileHeight = TILE_H_BASE;
    static int handTileWidth = TILE_W_BASE;
    static int handTileHeight = TILE_H_BASE;

    /**
     * Holds the ratio that layoutSizes applied to the base sizes; about 1.0 when a hand slot is as
     * wide as TILE_W_BASE - 5.
     */
    static float scaleFactor;
    int boardLeft;
    int boardTop;
    int boardRight;
    int boardBottom;
    int wallStartX;
    int handStartY;
    int topStartX;
    int topStartY;
    int leftStartX;
    int leftStartY;
    int availableWidth;
    int rightStartY;
    /**
     * Extra upward lift in pixels for the tile the user tapped. layoutSizes resets it to
     * tileHeight / 6.
     */
    int selectedOffsetY = 30;
    /**
     * -1 for nothing, 0..12 for a hand position, 14 for the drawn tile, or one of the SELECT_*
     * codes for an action button. onTouchEvent hands it to doPutDown on release.
     */
    public int selectedTile;
    /**
     * Last code returned by the engine's PutDown; doPutDown switches on it.
     */
    int actionResult;
    int handLeftX;
    int handBottomY;
    int topHandX;
    int topHandY;
    int tingStartX;
    int tingSpacing;
    int rightPosX;
    int wallTileSize;
    int leftTopX;
    int rightTopY;
    int actionBarX;
    int topGapY;
    int actionBarY;
    int actionSpacing;
    int buttonSize;
    int arrowSize;

    /**
     * Dice faces 0..5 from Math.random() * 6. Each one is both the sprite column in drawDice and a
     * term of the sum given to SetSezi.
     */
    int dice1;
    int dice2;
    public int dice1X;
    public int dice1Y;
    public int dice2X;
    public int dice2Y;
    /**
     * diceWidth is the on-screen size of one die. diceUnit is the pixel size of one cell of the
     * dice sheet, which loadAllBitmaps scales to 10 by 3 cells.
     */
    public static int diceWidth;
    public static int diceUnit;

    /**
     * Chooses which candidates drawPlayerHand marks and which engine call a tile tap goes to
     * during a selection phase. doPutDown sets it false on result 7 and true on result 8.
     */
    boolean isSelectGangMode;
    /**
     * drawActionButtons recomputes these on every frame, apart from canTingFlag, and
     * handleTouchHit reads them. A button can therefore be pressed only if it was drawn lit on the
     * last frame.
     */
    boolean canGangFlag = false;
    boolean canHuFlag = false;
    boolean canChiFlag = false;
    boolean canPengFlag = false;
    boolean anyActionFlag = false;
    boolean canTingFlag = false;
    /**
     * While true, isInTingList reports the positions in canTingIds so that drawPlayerHand puts
     * arrows over the tiles allowed as a ting discard.
     */
    boolean tingSelectMode = false;
    private static float TEXT_SIZE_SP = 20.0F;
    private static float TEXT_PADDING_DP = 16.0F;
    /**
     * loadAllBitmaps resets loadProgress to 0 and counts it up. onDraw starts drawing game content
     * once it reaches 10, which happens when the pai4 tile set has been scaled.
     */
    public int loadProgress = 0;
    public int loadTotal = 10;
    Handler uiHandler = new Handler();
    /**
     * Discards the drawn tile (position 14) through doPutDown. It is posted by postUpdateDelayed.
     */
    Runnable autoActionRunnable = new Runnable() {
        public void run() {
            doPutDown(14);
        }
    };

    void clearPendingActions() {
    }

    /**
     * Skips null bitmaps, which is what the bitmap fields hold until loadAllBitmaps and
     * initLayoutBitmaps fill them, so onDraw can run before loading ends.
     */
    public void drawBitmapIfPresent(Canvas canvas, Bitmap bmp, float x, float y, Paint paint) {
        if (bmp != null) {
            canvas.drawBitmap(bmp, x, y, paint);
        }
    }

    /**
     * Same guard as drawBitmapIfPresent. The two ting-row draw methods call it with drawPaint so
     * that their translucent alpha applies.
     */
    public void drawBitmapIfPresentCopy(Canvas canvas, Bitmap bmp, float x, float y, Paint paint) {
        if (bmp != null) {
            canvas.drawBitmap(bmp, x, y, paint);
        }
    }

    /**
     * Each call posts the same Runnable again, so several calls before it runs queue several
     * discards.
     */
    public void postUpdateDelayed(int delay) {
        uiHandler.postDelayed(autoActionRunnable, delay);
    }

    /**
     * Posts a fresh Runnable each time and has no pending guard, unlike scheduleNextTurn. After
     * delay milliseconds onAutoAction picks what to do for seat 0.
     */
    void scheduleAutoDiscard(int delay) {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                onAutoAction(delay);
            }
        }, delay);
    }

    /**
     * Drops the call if a step is already pending, so at most one actionRunnable is queued at a
     * time. For example, two results arriving within 800 ms still give one engine step.
     */
    public void scheduleNextTurn(int delay) {
        if (isOpAnimating) {
            return;
        }
        isOpAnimating = true;
        actionHandler.postDelayed(actionRunnable, delay);
    }

    /**
     * Same guard and effect as scheduleNextTurn; both post actionRunnable after delay
     * milliseconds.
     */
    public void scheduleNextTurnDelayed(int delay) {
        if (isOpAnimating) {
            return;
        }
        isOpAnimating = true;
        actionHandler.postDelayed(actionRunnable, delay);
    }

    Handler actionHandler = new Handler();
    public boolean isActionRunning = false;
    /**
     * One engine step. Goon returns a code, and most codes play a sound and then call
     * scheduleNextTurn, which chains the next step. Codes 1, 2, 20, -1 and unknown codes end the
     * chain, and play waits for a touch, the result dialog or the ting autoplay. Sound ids 1..34
     * are tile ids plus one, and ids 35..38 are played for codes 9, 8, 4 or 7, and 3 or 6.
     */
    Runnable actionRunnable = new Runnable() {
        public void run() {
            // Cleared before the switch so that the scheduleNextTurn calls inside it can queue the
            // following step instead of being dropped.
            isOpAnimating = false;
            // onTouchEvent returns early while this is set, so taps that arrive during the step
            // are ignored.
            isActionRunning = true;
            int goonResult = MainUI.uiinstance.Goon();
            System.out.println("Goon=" + goonResult);

            switch (goonResult) {
                case -1:
                    MainUI.uiinstance.GetbOver();
                    break;
                case 1:
                    // When seat 0 has already declared ting, the computer plays for it. The
                    // lifted-tile selection is cleared so that no stale highlight stays on the
                    // hand.
                    if (MainUI.uiinstance.GetHasInTinged(0)) {
                        autoPlayInTing();
                        selectedIndices.clear();
                    }
                    break;
                case 2:
                    MainUI.uiinstance.ShowResultDialog();
                    break;
                case 3: {
                    int huSeat = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(huSeat, 38);
                    // Fills fan numbers for the first seat with an unfilled row before
                    // IsOverWhenHu decides whether the result dialog opens now.
                    checkChuanFan();
                    if (MainUI.uiinstance.IsOverWhenHu()) {
                        MainUI.uiinstance.ShowResultDialog();
                    }
                    scheduleNextTurn(DELAY_LONG);
                    break;
                }
                case 4:
                case 7: {
                    int gangSeat = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(gangSeat, 37);
                    // Called with the seat that has just ganged, right after its sound and before
                    // the next step is queued.
                    MainUI.uiinstance.ClearGangScore(gangSeat);
                    scheduleNextTurn(DELAY_LONG);
                    break;
                }
                case 5: {
                    int activeSeat = MainUI.uiinstance.GetChuPaiUser();
                    int paiIndex = MainUI.uiinstance.GetJustOutPai();
                    // Only engine tile ids 0..33 have a sound. -1 (no tile) is skipped, and id 5,
                    // for example, plays sound 6.
                    if (paiIndex > -1 && paiIndex < 34) {
                        MainUI.uiinstance.Lemon.playCardSound(activeSeat, paiIndex + 1);
                    }
                    scheduleNextTurn(DELAY_LONG);
                    break;
                }
                case 6: {
                    int moHuSeat = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(moHuSeat, 38);
                    checkChuanFan();
                    if (MainUI.uiinstance.IsOverWhenHu()) {
                        MainUI.uiinstance.ShowResultDialog();
                    }
                    scheduleNextTurn(DELAY_LONG);
                    break;
                }
                case 8: {
                    int pengSeat = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(pengSeat, 36);
                    scheduleNextTurn(DELAY_LONG);
                    break;
                }
                case 9: {
                    int eatSeat = MainUI.uiinstance.GetnActive();
                    MainUI.uiinstance.Lemon.playCardSound(eatSeat, 35);
                    scheduleNextTurn(DELAY_LONG);
                    break;
                }
                // Plays no sound and only chains the next step.
                case 10:
                    scheduleNextTurn(DELAY_LONG);
                    break;
                // If seat 0 is not yet ting, the engine decides whether the Ting button lights up,
                // and the chain stops for the user. Otherwise the ting autoplay takes over as in
                // code 1.
                case 20:
                    if (!MainUI.uiinstance.GetHasInTinged(0)) {
                        canTingFlag = MainUI.uiinstance.GetIsCanTing();
                    } else {
                        autoPlayInTing();
                        selectedIndices.clear();
                    }
                    break;
                default:
                    break;
            }
            // Redraws after every code, including ones that schedule nothing, so that the engine's
            // latest state is shown.
            invalidate();
            isActionRunning = false;
        }
    };
    Handler introHandler = new Handler();
    Runnable introRunnable = new Runnable() {
        public void run() {
        }
    };
    Handler turnHandler = new Handler();
    /**
     * Runs the opening sequence one state per post. State 2 rolls the dice and re-posts in 1000
     * ms, state 3 redraws and re-posts in 500 ms, and state 4 deals and enters play state 5. Other
     * states do nothing.
     */
    Runnable turnRunnable = new Runnable() {
        public void run() {
            switch (pageState) {
                case 2:
                    pageState = 3;
                    scheduleTurnTask(1000);
                    // The re-post above only runs after this Runnable returns, because the handler
                    // dispatches on the same thread. Both dice are set before state 3 draws them.
                    dice1 = (int) (Math.random() * 6.0);
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    dice2 = (int) (Math.random() * 6.0);
                    MainUI.uiinstance.HideSezi();
                    break;
                // Returns early because it already redraws the panel itself before the next post.
                case 3:
                    pageState = 4;
                    MainUI.uiinstance.panelview_two.invalidate();
                    scheduleTurnTask(500);
                    return;
                // startNewRound reads dice1 and dice2 for SetSezi, so the dice must have been
                // rolled in state 2 first.
                case 4:
                    startNewRound();
                    pageState = 5;
                    break;
                default:
                    return;
            }
            MainUI.uiinstance.panelview_two.invalidate();
        }
    };
    /**
     * Hit rectangles of the translucent ting tiles. drawTingPaiZimo and drawTingPaiZhua rebuild
     * them on every frame while seat 0 is ting, and onTouchEvent tests them to show the ting tip
     * toast.
     */
    public List<RectF> zimoRects;
    public List<RectF> zhuaRects;
    /**
     * Holds at most one entry, the lifted tile's position (0..12 or 14), because handleTouchHit
     * clears the list before each add.
     */
    List<Integer> selectedIndices;
    /**
     * Number of valid leading entries in canTingIds, as returned by ReadCanTingChu.
     */
    int tingCount;
    /**
     * 136 wall entries, where -1 means the slot is empty. Entries 0..67 are the bottom wall and
     * 68..135 the top wall, and each even/odd pair is one two-tile stack.
     */
    int[] wallPaiQiang;
    Bitmap bgBitmap;
    /**
     * Each set holds 35 entries: 0–33 are tile faces by engine id and 34 is the back. pai0 is the
     * standing player hand, and pai1 is the same size lying down. pai5 is pai1 at hand-tile size,
     * pai4 is the opponent's size, and pai2 and pai3 are side-tile size.
     */
    Bitmap[] pai0Bitmaps;
    Bitmap[] pai1Bitmaps;
    Bitmap[] pai2Bitmaps;
    Bitmap[] pai3Bitmaps;
    Bitmap[] pai4Bitmaps;
    Bitmap[] pai5Bitmaps;
    /**
     * Hand positions (0..12 or 14) from which a ting discard is allowed. isInTingList compares
     * them with draw positions.
     */
    int[] canTingIds;
    public Bitmap midBitmap;
    /**
     * On/off pairs for each action button; drawActionButtons picks one of each pair from its flag.
     */
    Bitmap btnPengOn;
    Bitmap btnPengOff;
    Bitmap btnHuOn;
    Bitmap btnHuOff;
    Bitmap btnGangOn;
    Bitmap btnGangOff;
    Bitmap btnPassOn;
    Bitmap btnPassOff;
    Bitmap btnTingOn;
    Bitmap btnTingOff;
    Bitmap btnUp;
    Bitmap btnDown;
    Bitmap btnLeft;
    Bitmap btnRight;
    Bitmap arrowBitmap;

    /**
     * helpBitmap is drawn in action-bar slot 0, whose tap opens the rules dialog. Both copies are
     * decoded from the same resource and scaled to buttonSize.
     */
    Bitmap helpBitmap;
    Bitmap helpBitmapCopy;
    Bitmap spareBitmap;

    Bitmap tableBitmap;
    public float logoX;
    public float logoY;
    public Bitmap smallBg;
    public Bitmap smallBgTwo;
    /**
     * Size of bgBitmap; layoutSizes computes a 16:9 box inside the panel.
     */
    int bgWidth;
    int bgHeight;
    /**
     * One Dialog reused for both the rules text (action-bar slot 0) and the intro text (tap on the
     * hu count). Each opening calls setContentView again, which replaces the earlier content.
     */
    Dialog ruleDialog;
    public Paint textPaintBase;
    /**
     * The hu-count text fields are created lazily by drawHuCount. huTextBounds becomes the tap
     * area that onTouchEvent checks before opening showIntroDialog.
     */
    private String huText;
    private float huTextSize;
    private float huTextX;
    private Rect huTextBounds;
    private Paint textPaint;
    private float huTextY;

    /**
     * For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f); // +0.5f用于四舍五入
    }

    /**
     * Hu marks take precedence over ting marks for each seat. In two-player mode, only engine seat
     * 1 is checked for the opponent, and its mark uses the seat 2 bitmap and position at the top.
     * The method then returns before the loop over seats 1..3.
     */
    private void drawTingMarks(Canvas canvas) {
        if (canvas == null) return;

        if (MainUI.uiinstance.GetHasInHued(0)) {
            drawBitmapAtPoint(canvas, huBitmaps[0], bitmapPoints[0]);
        } else if (MainUI.uiinstance.GetHasInTinged(0)) {
            drawBitmapAtPoint(canvas, tingBitmaps[0], bitmapPoints[0]);
        }

        if (MainUI.uiinstance.m_PlayType == MainUI.uiinstance.PLAY_TWO) {
            // 二人模式下对家坐在上方
            if (MainUI.uiinstance.GetHasInTinged(1)) {
                drawBitmapAtPoint(canvas, tingBitmaps[2], bitmapPoints[2]);
            }
            return;
        }

        for (int seat = 1; seat < 4; seat++) {
            if (MainUI.uiinstance.GetHasInHued(seat)) {
                drawBitmapAtPoint(canvas, huBitmaps[seat], bitmapPoints[seat]);
            } else if (MainUI.uiinstance.GetHasInTinged(seat)) {
                drawBitmapAtPoint(canvas, tingBitmaps[seat], bitmapPoints[seat]);
            }
        }
    }

    /**
     * bitmapPoints and the mark bitmaps stay null until loadTileBitmaps runs, so these guards let
     * onDraw call this method early.
     */
    private void drawBitmapAtPoint(Canvas canvas, Bitmap bitmap, Point point) {
        if (canvas == null || bitmap == null || point == null) return;
        canvas.drawBitmap(bitmap, point.x, point.y, null);
    }

    /**
     * Indexed by board side: 0 bottom, 1 right, 2 top, 3 left. This matches the positions
     * loadTileBitmaps computes.
     */
    private Bitmap[] tingBitmaps = new Bitmap[4];
    private Bitmap[] huBitmaps = new Bitmap[4];
    private Point[] bitmapPoints = new Point[4];

    /**
     * Seat 0's marks are 2*buttonSize square and the other seats' are buttonSize square. Seat 0's
     * mark is centred 2.5 tile heights above boardBottom. Example: a board 0..1000 wide with
     * buttonSize 50 puts it at x 450.
     */
    private void loadTileBitmaps() {
        // The index suffix in the resource names matches the board side: plain for bottom, then
        // right, up and left.
        tingBitmaps[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.ting);
        tingBitmaps[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingr);
        tingBitmaps[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingu);
        tingBitmaps[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingl);

        huBitmaps[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hule);
        huBitmaps[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huler);
        huBitmaps[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huleu);
        huBitmaps[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hulel);

        // Each decoded bitmap is replaced by its scaled copy, so buttonSize must already be set by
        // layoutSizes.
        tingBitmaps[0] = Bitmap.createScaledBitmap(tingBitmaps[0], this.buttonSize * 2, this.buttonSize * 2, true);
        for (int i = 1; i < 4; i++) {
            tingBitmaps[i] = Bitmap.createScaledBitmap(tingBitmaps[i], this.buttonSize, this.buttonSize, true);
        }
        huBitmaps[0] = Bitmap.createScaledBitmap(huBitmaps[0], this.buttonSize * 2, this.buttonSize * 2, true);
        for (int index = 1; index < 4; index++) {
            huBitmaps[index] = Bitmap.createScaledBitmap(huBitmaps[index], this.buttonSize, this.buttonSize, true);
        }

        bitmapPoints[0] = new Point(
                this.boardLeft + (this.boardRight - this.boardLeft - this.buttonSize * 2) / 2,
                (int) (this.boardBottom - tileHeight * 2.5F)
        );
        // Right side: right-aligned to the side tile column and centred vertically. For example, a
        // board from 0 to 700 high with buttonSize 50 gives y 325.
        bitmapPoints[1] = new Point(
                this.rightPosX + sideTileWidth - this.buttonSize,
                this.boardTop + (this.boardBottom - this.boardTop - this.buttonSize) / 2
        );
        // Top side: centred horizontally and placed topGapY below the view top.
        bitmapPoints[2] = new Point(
                this.boardLeft + (this.boardRight - this.boardLeft - this.buttonSize) / 2,
                topGapY
        );
        // Left side: topGapY right of the board's left edge and centred vertically like the right
        // side.
        bitmapPoints[3] = new Point(
                this.tingStartX + topGapY,
                this.boardTop + (this.boardBottom - this.boardTop - this.buttonSize) / 2
        );
    }

    /**
     * Both dismiss handlers close the shared ruleDialog, whichever content it is showing.
     */
    private void dismissRuleDialog(android.view.View view) {
        ruleDialog.dismiss();
    }

    private void dismissIntroDialog(android.view.View view) {
        ruleDialog.dismiss();
    }

    /**
     * Builds a two-line toast of seat 0's waiting tiles from the engine's two lists,
     * GetTingPaiAsZimo and GetTingPaiAsZhua. Tile ids are turned into names through tileNames and
     * joined with "、". For example, a count of 2 with ids 2 and 31 gives "可自摸【三万、中】". An empty
     * list leaves its line blank.
     */
    private void showTingTipToast() {
        System.out.println("停牌后，toast弹框");
        // 1. 生成可自摸提示
        int[] zimoTiles = new int[36];
        int tingcountzimo = MainUI.uiinstance.GetTingPaiAsZimo(zimoTiles);
        StringBuilder sbZimo = new StringBuilder("可自摸【");
        if (tingcountzimo > 0) {
            for (int i = 0; i < tingcountzimo; i++) {
                // An id outside tileNames adds no name, but the separator is still written, so the
                // count of "、" always follows the engine's count.
                if (zimoTiles[i] >= 0 && zimoTiles[i] < tileNames.length) {
                    sbZimo.append(tileNames[zimoTiles[i]]);
                }
                if (i < tingcountzimo - 1) {
                    sbZimo.append("、");
                }
            }
            sbZimo.append("】");
        } else {
            sbZimo.setLength(0); // 清空，不显示
            sbZimo.append("");
        }

        // 2. 生成可抓和提示
        int[] zhuaTiles = new int[36];
        int tingcountzhua = MainUI.uiinstance.GetTingPaiAsZhua(zhuaTiles);
        StringBuilder sbZhua = new StringBuilder("可抓和【");
        if (tingcountzhua > 0) {
            for (int i = 0; i < tingcountzhua; i++) {
                if (zhuaTiles[i] >= 0 && zhuaTiles[i] < tileNames.length) {
                    sbZhua.append(tileNames[zhuaTiles[i]]);
                }
                if (i < tingcountzhua - 1) {
                    sbZhua.append("、");
                }
            }
            sbZhua.append("】");
        } else {
            sbZhua.setLength(0); // 清空，不显示
            sbZhua.append("");
        }
        // Gravity.BOTTOM with a y offset of tileHeight lifts the toast about one tile above the
        // bottom edge.
        showToast(MainUI.uiinstance.getApplicationContext(), sbZimo.toString() + "\n" + sbZhua.toString(), tileHeight);
    }

    /**
     * Checks only the lower bound: negative values mark empty slots, and 0 passes.
     */
    public static boolean isValidTileIndex(int index) {
        return index >= 0;
    }

    /**
     * Keeps an id within the array before indexing. With 35 entries, 34 (the back image) passes,
     * while 35 and -1 fail.
     */
    public static boolean isIndexInBitmaps(int index, Bitmap[] bitmaps) {
        if (index >= bitmaps.length) {
            return false;
        }
        return index >= 0;
    }

    /**
     * Converts the engine index to a 1-based id and names it by suit range. For example, index 12
     * gives id 13, which is 13 - 9 = "4条". Index 27 gives "东风". Anything outside 0..33 gives "".
     */
    String getTileName(int index) {
        int tileId = index + 1;
        if (tileId > -1 && tileId <= 34) {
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
        return "";
    }

    /**
     * setContentView must come before findViewById, or the close button and message views would
     * not be found. The show call is skipped if the dialog is already open.
     */
    @SuppressLint("SetTextI18n")
    public void showIntroDialog() {
        ruleDialog.setCanceledOnTouchOutside(true);
        ruleDialog.setCancelable(true);
        ruleDialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_jieshao);
        ruleDialog.create();
        TextView closeButton = ruleDialog.findViewById(com.tencent.tmgp.majiangall.R.id.tvClose);
        closeButton.setOnClickListener(v -> dismissIntroDialog(v));

        //获取需要设置数据的TextView
        TextView message = ruleDialog.findViewById(net.telvinia.ad.R.id.tvMessage);
        //设置文本内容
        message.setText("1、无起和番数限制\n2、可碰、杠，不能吃\n3、支持7对、全不靠、组合龙特殊番种\n4、不设任何限制，人数少，节奏快，适合初学者");
        if (!ruleDialog.isShowing()) {
            ruleDialog.show();
        }
    }

    /**
     * The y offset h is measured from the bottom edge because of Gravity.BOTTOM.
     */
    public void showToast(Context context, String s, int h) {
        Toast toast = Toast.makeText(context,
                s,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, h);
        toast.show();
    }

    /**
     * Chooses seat 0's automatic move in priority order: hu, then a gang that CheckGangNoChange
     * allows, then discarding the drawn tile (position 14) if one exists, otherwise pass. After an
     * automatic gang, ReDoTing runs and another pass is scheduled in DELAY_LONG to deal with the
     * replacement tile.
     */
    void onAutoAction(int delay) {
        if (MainUI.uiinstance.GetbCanHu()) {
            doPutDown(SELECT_HU);
            return;
        }
        if (MainUI.uiinstance.GetbCanGang()) {
            if (MainUI.uiinstance.CheckGangNoChange()) {
                doPutDown(SELECT_GANG);
                MainUI.uiinstance.ReDoTing();
                scheduleAutoDiscard(DELAY_LONG);
                return;
            }
            // Reached when a gang is possible but the engine's check rejects it, so the drawn tile
            // is discarded instead of ganging.
            if (isValidPai(MainUI.uiinstance.GetwjNewPai(0))) {
                invalidate();
                doPutDown(14);
                return;
            }
        } else if (isValidPai(MainUI.uiinstance.GetwjNewPai(0))) {
            invalidate();
            doPutDown(14);
            return;
        }
        // No hu, no gang and no drawn tile: the turn is passed.
        doPutDown(SELECT_PASS);
    }

    /**
     * Gives the engine the dice sum before SetPai, resets ting state from the last round and
     * starts the engine chain. For example, dice 3 and 4 give SetSezi(7).
     */
    void startNewRound() {
        MainUI.uiinstance.SetSezi(dice1 + dice2);
        isRoundEnded = false;
        MainUI.uiinstance.SetPai();
        new Random();
        canTingFlag = false;
        tingSelectMode = false;
        scheduleNextTurnDelayed(DELAY_LONG);
    }

    /**
     * Hit-tests the action bar first, then the hand. Action-bar slots are
     * buttonSize+actionSpacing wide. Example: actionBarX 300, buttonSize 60, spacing 5 and x 440
     * give (440-300)/65 = 2, the gang slot. A tap in the gap after a button counts toward that
     * button.
     */
    void handleTouchHit(int x, int y) {
        // Reset first so that a tap that hits nothing leaves -1.
        selectedTile = -1;
        // The bar region is six slots wide, for slots 0..5. The direction arrow in slot 6 is drawn
        // but cannot be tapped.
        if (x > actionBarX && x < (buttonSize + actionSpacing) * 6 + actionBarX) {
            if (y > actionBarY && y < actionBarY + buttonSize) {
                switch ((x - actionBarX) / (buttonSize + actionSpacing)) {
                    case 0: {
                        // Slot 0 opens the rules dialog directly and leaves selectedTile at -1, so
                        // the release that follows commits nothing through doPutDown.
                        ruleDialog.setCanceledOnTouchOutside(true);
                        ruleDialog.setCancelable(true);
                        ruleDialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_jieshao);
                        ruleDialog.create();
                        TextView message = ruleDialog.findViewById(net.telvinia.ad.R.id.tvMessage);
                        TextView closeButton = ruleDialog.findViewById(com.tencent.tmgp.majiangall.R.id.tvClose);
                        closeButton.setOnClickListener(v -> dismissRuleDialog(v));
                        message.setText(
                                "二人麻将规则：\r\n" +
                                        "1、不能吃，可以碰、杠 \n" +
                                        "2、玩家与机器人对战，交替抓牌  \n" +
                                        "3、不设胡牌最底番，任何番种都能胡\n" +
                                        "适合初学者，无限制，自由玩，二人对战，节奏快，欢迎进入！"
                        );
                        // 显示对话框
                        if (!ruleDialog.isShowing()) {
                            ruleDialog.show();
                        }
                        break;
                    }
                    case 1:
                        if (canPengFlag) {
                            selectedTile = SELECT_PENG;
                        }
                        break;
                    case 2:
                        if (canGangFlag) {
                            selectedTile = SELECT_GANG;
                        }
                        break;
                    case 3:
                        if (canHuFlag) {
                            selectedTile = SELECT_HU;
                        }
                        break;
                    case 4:
                        if (canTingFlag) {
                            selectedTile = SELECT_TING;
                        }
                        break;
                    case 5:
                        if (anyActionFlag) {
                            selectedTile = SELECT_PASS;
                        }
                        break;
                }
            }
        }

        // After seat 0 declares ting, hand taps are ignored. The method returns here with any
        // button result already set and skips both the selection update and SetnFirst.
        if (MainUI.uiinstance.GetHasInTinged(0)) {
            return;
        }
        // Hand taps count only on seat 0's turn.
        if (MainUI.uiinstance.GetnActive() == 0) {
            if (x > handLeftX && x < handLeftX + tileWidth * 13 &&
                    y > handBottomY && y < handBottomY + tileHeight) {
                selectedTile = (x - handLeftX) / tileWidth;
                // Positions below GetPaiStart(0) hold melded tiles and cannot be picked. For
                // example, handLeftX 100, tileWidth 80 and x 350 give position 3, which is
                // rejected when PaiStart is 4.
                if (selectedTile < MainUI.uiinstance.GetPaiStart(0)) {
                    selectedTile = -1;
                }
            }
            // The drawn tile sits 8 px and a fifth of a tile right of the 13th slot and maps to
            // position 14; position 13 is never produced.
            if (x > handLeftX + tileWidth * 13 + 8 + tileWidth / 5 &&
                    x < handLeftX + tileWidth * 14 + 8 + tileWidth / 5 &&
                    y > handBottomY &&
                    y < handBottomY + tileHeight) {
                selectedTile = 14;
            }
        }

        // Tapping the lifted tile again keeps it. Tapping another tile replaces the lift and plays
        // sound 80. Tapping a button or empty space clears the lift, because a button code is
        // never added and -1 clears the list.
        if (selectedIndices.size() > 0) { //已经选定
            if (selectedIndices.get(0) != selectedTile) { // 非已选定牌
                selectedIndices.clear();
                MainUI.uiinstance.Lemon.playSound(80);
                if (selectedTile != -1 && selectedTile < SELECT_LIMIT) {
                    selectedIndices.add(selectedTile);
                }
            }
            if (selectedTile == -1) {
                selectedIndices.clear();
            }
        } else { // 未选定牌
            selectedIndices.clear();
            if (selectedTile != -1 && selectedTile < SELECT_LIMIT) {
                selectedIndices.add(selectedTile);
            }
            if (MainUI.uiinstance.GetnActive() == 0 && selectedIndices.size() > 0) {
                MainUI.uiinstance.Lemon.playSound(80);
            }
        }
        // The engine receives the raw result, including -1 and button codes.
        MainUI.uiinstance.SetnFirst(selectedTile);
    }

    /**
     * Places both dice at a quarter of the display height. dice1X centres a pair offsetX apart
     * across the board width. For example, a board width of 1000 with offsetX 100 gives dice1X 400
     * and dice2X 500. offsetX is read, offsetY is not.
     */
    public void computePanelOffsets(int offsetX, int offsetY) {
        DisplayMetrics metrics = new DisplayMetrics();
        MainUI.uiinstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int panelBottomY = (int) (metrics.heightPixels * 0.25);
        dice1X = (boardRight - boardLeft - offsetX * 2) / 2;
        dice1Y = panelBottomY;
        dice2X = dice1X + offsetX;
        dice2Y = panelBottomY;
    }

    /**
     * Reads the whole asset into memory, lets the engine's GetPaiBytes process the buffer in
     * place, and then decodes the result. It returns null on an IOException.
     */
    Bitmap loadAssetBitmap(String assetName) {
        AssetManager assetManager = MainUI.uiinstance.getAssets();
        try (InputStream inputStream = assetManager.open(assetName)) {
            int available = inputStream.available();
            // The buffer is sized from available() and filled with one read. bytesRead tells
            // GetPaiBytes how many bytes to use.
            byte[] buffer = new byte[available];
            int bytesRead = inputStream.read(buffer, 0, available);

            // 资源文件经解码后再生成位图
            MainUI.uiinstance.GetPaiBytes(buffer, bytesRead);

            // Decoding runs on the buffer after GetPaiBytes has processed it, so that call must
            // come first.
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
            return BitmapFactory.decodeStream(byteStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recomputes the button flags from the engine only while GetbRun is true. Chi and peng need
     * GetbwjState, and during a selection phase the current mode lights gang or chi. Pass lights
     * up when any action is possible. Six buttons are then drawn in the slots that handleTouchHit
     * tests, and slot 6 shows an arrow for the active seat.
     */
    void drawActionButtons(Canvas canvas) {
        canGangFlag = false;
        canHuFlag = false;
        canChiFlag = false;
        canPengFlag = false;
        anyActionFlag = false;

        // When the engine is not running, all the flags stay false from the reset above, and every
        // button except Ting is drawn off.
        if (MainUI.uiinstance.GetbRun()) {
            if (MainUI.uiinstance.GetbCanGang()) {
                canGangFlag = true;
            }
            if (MainUI.uiinstance.GetbCanHu()) {
                canHuFlag = true;
            }

            if (MainUI.uiinstance.GetbwjState()) {
                if (MainUI.uiinstance.GetbCanChi()) {
                    canChiFlag = true;
                }
                if (MainUI.uiinstance.GetbCanPeng()) {
                    canPengFlag = true;
                }
            }

            // In a selection phase the pending choice keeps its button lit even if the engine
            // flags above are false.
            if (MainUI.uiinstance.GetbSelect()) {
                if (isSelectGangMode) {
                    canGangFlag = true;
                } else {
                    canChiFlag = true;
                }
            }
            // canTingFlag is left out here, so Pass does not light for ting alone.
            anyActionFlag = canChiFlag || canPengFlag || canGangFlag || canHuFlag;
        }

        drawBitmapIfPresent(canvas, helpBitmap,
                actionBarX + (buttonSize + actionSpacing) * 0,
                actionBarY, null);

        drawBitmapIfPresent(canvas, canPengFlag ? btnPengOn : btnPengOff,
                actionBarX + (buttonSize + actionSpacing) * 1,
                actionBarY, null);
        drawBitmapIfPresent(canvas, canGangFlag ? btnGangOn : btnGangOff,
                actionBarX + (buttonSize + actionSpacing) * 2,
                actionBarY, null);
        drawBitmapIfPresent(canvas, canHuFlag ? btnHuOn : btnHuOff,
                actionBarX + (buttonSize + actionSpacing) * 3,
                actionBarY, null);
        drawBitmapIfPresent(canvas, canTingFlag ? btnTingOn : btnTingOff,
                actionBarX + (buttonSize + actionSpacing) * 4,
                actionBarY, null);
        drawBitmapIfPresent(canvas, anyActionFlag ? btnPassOn : btnPassOff,
                actionBarX + (buttonSize + actionSpacing) * 5,
                actionBarY, null);

        // Seat 0 gets the down arrow, seats 1 and 2 the up arrow, and seat 3 the left arrow. Any
        // other seat value keeps the down arrow.
        Bitmap actionDirBitmap = btnDown;
        switch (MainUI.uiinstance.GetnActive()) {
            case 0:
                actionDirBitmap = btnDown;
                break;
            case 1:
            case 2:
                actionDirBitmap = btnUp;
                break;
            case 3:
                actionDirBitmap = btnLeft;
                break;
        }
        drawBitmapIfPresent(canvas, actionDirBitmap,
                actionBarX + (buttonSize + actionSpacing) * 6,
                actionBarY, null);
    }

    /**
     * Draws the engine's extra text at the top edge starting at handLeftX, and records the text's
     * box in huTextBounds so that a tap on it opens the intro dialog.
     */
    void drawHuCount(Canvas canvas) {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
        if (huTextBounds == null) {
            huTextBounds = new Rect();
        }
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        float density = getResources().getDisplayMetrics().density;

        // The size is computed once from 20 sp, because huTextSize stays non-zero after the first
        // pass.
        if (huTextSize == 0.0F) {
            huTextSize = TEXT_SIZE_SP * scaledDensity;
            textPaint.setTextSize(huTextSize);
        }
        // Called for its effect before Lemon.extraText is read; its return value is not used.
        MainUI.uiinstance.GetHuNumber();
        huText = MainUI.uiinstance.Lemon.extraText;
        if (huText != null && !huText.isEmpty()) {
            // Measures the text into huTextBounds, whose height gives the baseline y. The same
            // Rect is then overwritten with the tap area.
            textPaint.getTextBounds(huText, 0, huText.length(), huTextBounds);

            int textHeight = huTextBounds.height();

            TEXT_PADDING_DP = handLeftX;
            huTextX = TEXT_PADDING_DP * density;
            huTextY = textHeight;

            // 记录文字区域，点击时弹出说明
            huTextBounds.set(handLeftX, 0, huTextBounds.width() + handLeftX, (int) huTextY);
            canvas.drawText(huText, handLeftX, huTextY, textPaint);
        }
    }

    /**
     * Draws the second ting row, the tiles from GetTingPaiAsZhua, at hand-tile size. It starts at
     * the Ting button's slot and sits one tile height below the bar top, and it records each
     * tile's rectangle for onTouchEvent.
     */
    public void drawTingPaiZhua(Canvas canvas) {
        zhuaRects.clear();
        this.drawPaint.setAntiAlias(true);
        // Alpha 153 of 255 is 60% opacity. drawPaint is shared with drawTingPaiZimo, which sets
        // the same values.
        this.drawPaint.setAlpha(153);
        int[] tingTiles = new int[36];
        int count = MainUI.uiinstance.GetTingPaiAsZhua(tingTiles);
        int currentX = actionBarX + (buttonSize + actionSpacing) * 4;
        for (int i = 0; i < count; i++) {
            Bitmap tileImage = pai5Bitmaps[tingTiles[i]];
            if (tileImage != null) {
                float left = currentX;
                // One tile height below actionBarY, so this row lies directly under the row drawn
                // by drawTingPaiZimo.
                float top = actionBarY + tileImage.getHeight();
                float right = left + tileImage.getWidth();
                float bottom = top + tileImage.getHeight();

                drawBitmapIfPresentCopy(canvas, tileImage, left, top, this.drawPaint);

                RectF rect = new RectF(left, top, right, bottom);
                zhuaRects.add(rect);

                currentX += tileImage.getWidth();
            }
        }
    }

    /**
     * Draws the first ting row, the tiles from GetTingPaiAsZimo, at the bar top, and rebuilds
     * zimoRects.
     */
    public void drawTingPaiZimo(Canvas canvas) {
        zimoRects.clear();
        this.drawPaint.setAntiAlias(true);
        this.drawPaint.setAlpha(153);
        int[] tingTiles = new int[36];
        int count = MainUI.uiinstance.GetTingPaiAsZimo(tingTiles);
        // Starts at action-bar slot 4. For example, actionBarX 300, buttonSize 60 and spacing 5
        // give x 560, and each tile moves the next one right by its own width.
        int currentX = actionBarX + (buttonSize + actionSpacing) * 4;
        for (int i = 0; i < count; i++) {
            Bitmap tileImage = pai5Bitmaps[tingTiles[i]];
            if (tileImage != null) {
                float left = currentX;
                float top = actionBarY;
                float right = left + tileImage.getWidth();
                float bottom = top + tileImage.getHeight();

                drawBitmapIfPresentCopy(canvas, tileImage, left, top, this.drawPaint);

                RectF rect = new RectF(left, top, right, bottom);
                zimoRects.add(rect);

                currentX += tileImage.getWidth();
            }
        }
    }

    /**
     * Draws the top opponent's hand from engine seat 1, mirrored so that position i lands at
     * topHandX + (12 - i) * handTileWidth. For example, with handTileWidth 30, position 0 is drawn
     * at topHandX + 360. Faces are shown when the game is over. Otherwise concealed tiles show
     * backs and melded positions below GetPaiStart(1) show faces.
     */
    void drawHands(Canvas canvas) {
        int startIdxA1 = MainUI.uiinstance.GetPaiStart(1);
        int[] handTilesA1 = new int[13];
        MainUI.uiinstance.GetPaiInHand(1, handTilesA1);
        MainUI.uiinstance.GetPaiStart(2);
        int[] handTilesB1 = new int[13];
        MainUI.uiinstance.GetPaiInHand(2, handTilesB1);
        MainUI.uiinstance.GetPaiStart(3);
        int[] handTilesC1 = new int[13];
        MainUI.uiinstance.GetPaiInHand(3, handTilesC1);

        int handWidth = sideHeight * 70 / 100;
        // Once the game is over, every hand position is drawn face up, as well as the drawn tile
        // when GetwjState(1) is 1.
        if (MainUI.uiinstance.GetbOver()) {
            if (MainUI.uiinstance.GetwjState(1) == 1) {
                int newPaiD1 = MainUI.uiinstance.GetwjNewPai(1);
                if (newPaiD1 >= 0 && isIndexInBitmaps(newPaiD1, pai4Bitmaps)) {
                    drawBitmapIfPresent(canvas, pai4Bitmaps[newPaiD1], topHandX + handTileWidth * 13 + 8, topHandY, null);
                }
            }

            for (int i = 12; i >= 0; i--) {
                if (isIndexInBitmaps(handTilesA1[i], pai4Bitmaps)) {
                    Bitmap tileBitmap = pai4Bitmaps[handTilesA1[i]];
                    int handx = topHandX + (12 - i) * handTileWidth;
                    drawBitmapIfPresent(canvas, tileBitmap, handx, topHandY, null);
                }
            }

            // Gang group i covers positions 3i..3i+2. Its fourth tile is drawn over the middle
            // position 3i+1, raised by outTileHeight / 6. Type 1 shows the face, and other
            // non-zero types show backs.
            int[] gangFlags = new int[4];
            MainUI.uiinstance.GetGangPai(1, gangFlags);
            int yFraction = outTileHeight / 6;

            for (int i = 0; i < 4; i++) {
                int gangType = gangFlags[i];
                if (gangType != 0) {
                    int baseIdx = i * 3 + 1;
                    if (gangType == 1) {
                        if (isIndexInBitmaps(handTilesA1[baseIdx], pai4Bitmaps)) {
                            Bitmap gangBitmap = pai4Bitmaps[handTilesA1[baseIdx]];
                            int x = topHandX + (12 - baseIdx) * handTileWidth;
                            int y = topHandY - yFraction;
                            drawBitmapIfPresent(canvas, gangBitmap, x, y, null);
                        }
                    } else {
                        // 暗杠：两侧背面，中间背面上移
                        drawBitmapIfPresent(canvas, pai5Bitmaps[34], topHandX + (12 - (baseIdx - 1)) * handTileWidth, topHandY, null);
                        drawBitmapIfPresent(canvas, pai5Bitmaps[34], topHandX + (12 - (baseIdx + 1)) * handTileWidth, topHandY, null);
                        drawBitmapIfPresent(canvas, pai5Bitmaps[34], topHandX + (12 - baseIdx) * handTileWidth, topHandY - yFraction, null);
                    }
                }
            }
        } else {
            int width = sideHeight * 40 / 100;
            int height = handWidth * 200 / 100;

            Bitmap tempBmp1 = Bitmap.createBitmap(pai0Bitmaps[34], tileWidth / 2, 0, tileWidth / 2, tileHeight);
            Bitmap scaledLeft = Bitmap.createScaledBitmap(tempBmp1, width, height, true);

            tempBmp1 = Bitmap.createBitmap(pai0Bitmaps[34], 0, 0, tileWidth / 2, tileHeight);
            Bitmap scaledRight = Bitmap.createScaledBitmap(tempBmp1, width, height, true);

            int yOffset = -height / 3;
            // Back image of the opponent's tile size, used for every concealed position and for
            // the opponent's drawn tile.
            Bitmap handBmp = Bitmap.createBitmap(pai4Bitmaps[34], 0, 0, handTileWidth, handTileHeight);

            // The drawn tile sits 13 hand widths plus 8 px from topHandX, right of position 0 in
            // the mirrored row.
            if (MainUI.uiinstance.GetwjState(1) == 1) {
                drawBitmapIfPresent(canvas, handBmp, topHandX + handTileWidth * 13 + 8, topHandY, null);
            }

            // Positions startIdxA1..12 are concealed and drawn as backs. Lower positions are
            // melds, drawn as faces and added to outPaiIds as id + 1.
            if (startIdxA1 > 0) {
                int idx = 12;
                while (idx >= startIdxA1) {
                    drawBitmapIfPresent(canvas, handBmp, topHandX + (12 - idx) * handTileWidth, topHandY, null);
                    idx--;
                }
                idx = startIdxA1 - 1;
                while (idx >= 0) {
                    if (handTilesA1[idx] >= 0) {
                        outPaiIds.add(handTilesA1[idx] + 1);
                        if (isIndexInBitmaps(handTilesA1[idx], pai4Bitmaps)) {
                            int x = topHandX + (12 - idx) * handTileWidth;
                            drawBitmapIfPresent(canvas, pai4Bitmaps[handTilesA1[idx]], x, topHandY, null);
                        }
                    }
                    idx--;
                }

                int[] gangFlags = new int[4];
                MainUI.uiinstance.GetGangPai(1, gangFlags);
                int yFraction = outTileHeight / 6;

                for (int i = 0; i < 4; i++) {
                    int gangType = gangFlags[i];
                    if (gangType != 0) {
                        int gangIdx = i * 3 + 1;
                        if (gangType == 1) {
                            if (isIndexInBitmaps(handTilesA1[gangIdx], pai4Bitmaps)) {
                                drawBitmapIfPresent(canvas, pai4Bitmaps[handTilesA1[gangIdx]], topHandX + (12 - gangIdx) * handTileWidth, topHandY - yFraction, null);
                            }
                        } else {
                            drawBitmapIfPresent(canvas, pai5Bitmaps[34], topHandX + (12 - (gangIdx - 1)) * handTileWidth, topHandY, null);
                            drawBitmapIfPresent(canvas, pai5Bitmaps[34], topHandX + (12 - (gangIdx + 1)) * handTileWidth, topHandY, null);
                            drawBitmapIfPresent(canvas, pai5Bitmaps[34], topHandX + (12 - gangIdx) * handTileWidth, topHandY - yFraction, null);
                        }
                    }
                }
            } else {
                // No melds yet, so all 13 positions are backs.
                int idx = 12;
                while (idx >= 0) {
                    drawBitmapIfPresent(canvas, handBmp, topHandX + (12 - idx) * handTileWidth, topHandY, null);
                    idx--;
                }
            }
        }
    }

    /**
     * Draws seat 0's discards above the wall at the bottom and seat 1's discards near the top.
     * Each row holds maxOutRow tiles and further tiles go to a second row, with an arrow over the
     * most recent discard of the seat in GetChuPaiUser. Seat 1's rows run right to left to mirror
     * seat 0's.
     */
    void drawOutPai(Canvas canvas) {
        int[] outPai0 = new int[64], outPai1 = new int[64], outPai2 = new int[64], outPai3 = new int[64];

        MainUI.uiinstance.GetOutPai(0, outPai0);
        MainUI.uiinstance.GetOutPai(1, outPai1);
        MainUI.uiinstance.GetOutPai(2, outPai2);
        MainUI.uiinstance.GetOutPai(3, outPai3);

        int outCount0 = MainUI.uiinstance.GetOutNum(0);
        int outCount1 = MainUI.uiinstance.GetOutNum(1);
        int outCount2 = MainUI.uiinstance.GetOutNum(2);
        int outCount3 = MainUI.uiinstance.GetOutNum(3);

        if (MainUI.isXiaomiTablet()) {
            maxVisibleTiles = 12;
        }
        //墙总宽度=墙牌个数*牌宽
        maxOutRow = outTileWidth * 34 / handTileWidth;
        // Centres the discard rows under the wall. For example, tileWidth 100 gives outTileWidth
        // 40 and handTileWidth 48, so maxOutRow = 1360 / 48 = 28, and the margin is (1360 - 1344)
        // / 2 = 8.
        int extraMargin = (outTileWidth * 34 > handTileWidth * maxOutRow) ? (outTileWidth * 34 - handTileWidth * maxOutRow) / 2 : 0;
        int lineOffset = tileHeight / 8;
        int bottomLineY = handStartY - handTileHeight - lineOffset;
        int rowOffsetX = (screenWidth - screenLeft - pai5Bitmaps[0].getWidth() * maxOutRow) / 2;
        int rowStartX = wallStartX + extraMargin;
        int moveOffset = sideHeight * 70 / 100;

        int lastUser = MainUI.uiinstance.GetChuPaiUser();
        int pendingUser = -1;
        // 出牌者尚无出牌时不显示箭头
        if (lastUser == 0 ? outCount0 == 0
                : lastUser == 1 ? outCount1 == 0
                : lastUser == 2 ? outCount2 == 0
                : lastUser == 3 && outCount3 == 0) {
            // The arrow is suppressed when the last discarder has nothing on the table yet.
            lastUser = -1;
        }

        // The first row holds at most maxOutRow tiles; anything beyond goes to the row drawn
        // further down.
        int bottomCount = outCount0 <= maxOutRow ? outCount0 : maxOutRow;
        for (int i = 0; i < bottomCount; i++) {
            int paiId = outPai0[i];
            int xBottom = rowStartX + handTileWidth * i;
            if (isIndexInBitmaps(paiId, pai5Bitmaps)) {
                Bitmap pieceBottom = pai5Bitmaps[paiId];
                drawBitmapIfPresent(canvas, pieceBottom, xBottom, bottomLineY + pieceBottom.getHeight() / 3, null);
                outPaiIds.add(paiId + 1);
            }
        }
        // The arrow goes here only when seat 0's newest tile is in the first row. Otherwise the
        // second-row branch below draws it through pendingUser.
        if (outCount0 <= maxOutRow && lastUser == 0) {
            int arrowX = rowStartX + (bottomCount - 1) * handTileWidth + (handTileWidth - arrowSize) / 2;
            int arrowY = bottomLineY - arrowSize * 2 / 3 + pai5Bitmaps[0].getHeight() / 3;
            drawBitmapIfPresent(canvas, arrowBitmap, arrowX, arrowY, null);
        }

        // Seat 1's first row sits just below the top wall, and its second row is handTileHeight
        // further down, toward the table centre.
        int topLineY = topStartY + outTileHeight + lineOffset - handTileHeight / 4;
        int topCount = outCount1 <= maxOutRow ? outCount1 : maxOutRow;

        for (int i = 0; i < topCount; i++) {
            int paiId = outPai1[i];
            // Mirrored column: with maxOutRow 28, the first tile goes to column 27 and the second
            // to column 26.
            int xTop = rowStartX + (maxOutRow - 1 - i) * handTileWidth;
            if (isIndexInBitmaps(paiId, pai4Bitmaps)) {
                drawBitmapIfPresent(canvas, pai4Bitmaps[paiId], xTop, topLineY, null);
                outPaiIds.add(paiId + 1);
            }
        }
        if (outCount1 <= maxOutRow && lastUser == 1) {
            int arrowX = rowStartX + (maxOutRow - 1 - (topCount - 1)) * handTileWidth + (handTileWidth - arrowSize) / 2;
            int arrowY = topLineY - arrowSize * 2 / 3;
            drawBitmapIfPresent(canvas, arrowBitmap, arrowX, arrowY, null);
            lastUser = -1;
        }

        // pendingUser passes lastUser on to seat 0's second-row arrow check. It is set in both
        // branches unless seat 1's second-row arrow has used it.
        if (outCount1 > maxOutRow) {
            for (int i = maxOutRow; i < outCount1; i++) {
                int paiId = outPai1[i];
                int xTop = rowStartX + (maxOutRow - 1 - (i - maxOutRow)) * handTileWidth;
                if (isIndexInBitmaps(paiId, pai4Bitmaps)) {
                    drawBitmapIfPresent(canvas, pai4Bitmaps[paiId], xTop, handTileHeight + topLineY, null);
                }
            }
            if (lastUser == 1) {
                int arrowX = rowStartX + (maxOutRow - 1 - (outCount1 - 1 - maxOutRow)) * handTileWidth + (handTileWidth - arrowSize) / 2;
                int arrowY = topLineY + handTileHeight - arrowSize * 2 / 3;
                drawBitmapIfPresent(canvas, arrowBitmap, arrowX, arrowY, null);
            } else {
                pendingUser = lastUser;
            }
        } else {
            pendingUser = lastUser;
        }

        // Seat 0's second row is handTileHeight above the first, so newer discards stack upward
        // from the player's side.
        if (outCount0 > maxOutRow) {
            for (int i = maxOutRow; i < outCount0; i++) {
                int paiId = outPai0[i];
                int xBottom = rowStartX + (i - maxOutRow) * handTileWidth;
                if (isIndexInBitmaps(paiId, pai5Bitmaps)) {
                    Bitmap pieceBottom = pai5Bitmaps[paiId];
                    drawBitmapIfPresent(canvas, pieceBottom, xBottom, bottomLineY - handTileHeight + pieceBottom.getHeight() / 3, null);
                }
            }
            if (pendingUser == 0) {
                int arrowX = rowStartX + (outCount0 - 1 - maxOutRow) * handTileWidth + (handTileWidth - arrowSize) / 2;
                int arrowY = bottomLineY - handTileHeight - arrowSize * 2 / 3 + pai5Bitmaps[0].getHeight() / 3;
                drawBitmapIfPresent(canvas, arrowBitmap, arrowX, arrowY, null);
            }
        }
    }

    /**
     * Draws the hu-count text first, then both wall rows as backs. Bottom stacks run right to left
     * from column 33 and top stacks run left to right. In each stack the odd entry is the lower
     * tile and the even entry is drawn above it, raised by outTileHeight / 5.
     */
    void drawWall(Canvas canvas) {
        drawHuCount(canvas);
        MainUI.uiinstance.GetPaiQiangData(wallPaiQiang);
        // Crops the full back image of pai1Bitmaps and scales it to wall-tile size; this is
        // rebuilt on every frame.
        Bitmap wallBitmap = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(pai1Bitmaps[34], 0, 0, tileWidth, tileHeight), outTileWidth, outTileHeight, true);
        // 每墩两张，上层牌上移绘制
        int column = 0;
        // Stack k uses entries 2k and 2k + 1. For example, stack 0 at column 33 is entries 0 and
        // 1. The lower tile is drawn first so that the raised upper tile overlaps it.
        for (int i = 0; i < 68; i += 2) {
            if (wallPaiQiang[i + 1] != -1) {
                drawBitmapIfPresent(canvas, wallBitmap, wallStartX + outTileWidth * (33 - column),
                        handStartY + wallBitmap.getHeight() / 3, null);
            }
            if (wallPaiQiang[i] != -1) {
                // Without a lower tile, the upper tile drops to the base line instead of floating.
                int wallY = wallPaiQiang[i + 1] != -1 ? handStartY - outTileHeight / 5 : handStartY;
                drawBitmapIfPresent(canvas, wallBitmap, wallStartX + outTileWidth * (33 - column),
                        wallY + wallBitmap.getHeight() / 3, null);
            }
            column++;
        }
        column = 0;
        // Top wall entries start at 68 and are laid out left to right from wallStartX at
        // topStartY.
        for (int i = 0; i < 68; i += 2) {
            int upperIndex = i + 68;
            if (wallPaiQiang[upperIndex + 1] != -1) {
                drawBitmapIfPresent(canvas, wallBitmap, wallStartX + outTileWidth * column, topStartY, null);
            }
            if (wallPaiQiang[upperIndex] != -1) {
                int wallY = wallPaiQiang[upperIndex + 1] != -1 ? topStartY - outTileHeight / 5 : topStartY;
                drawBitmapIfPresent(canvas, wallBitmap, wallStartX + outTileWidth * column, wallY, null);
            }
            column++;
        }
    }

    /**
     * Draws seat 0's hand. Melded positions use lying faces and concealed ones standing faces, and
     * the drawn tile sits right of position 12. During a selection phase, candidate tiles get
     * arrows and the chosen group is raised. The tapped tile is lifted by selectedOffsetY on top
     * of any candidate raise.
     */
    void drawPlayerHand(Canvas canvas, int selectedTile) {
        MainUI.uiinstance.GetPaiStart(0);
        int[] handTiles = new int[13];
        MainUI.uiinstance.GetPaiInHand(0, handTiles);
        List<Integer> selectedTiles = new ArrayList<Integer>();
        List<Integer> partnerSelection = new ArrayList<Integer>();
        // After scaling this equals tileWidth / 6, or 0 before the bitmaps load.
        int pieceLengthAdjustX = pai0Bitmaps[0] != null ? pai0Bitmaps[0].getWidth() / 6 : 0;

        if (MainUI.uiinstance.GetbSelect()) {
            int[] candidates;
            int maxCandidateCount;
            // Gang mode turns each candidate tile id into a position: 14 if it is the drawn tile,
            // otherwise FindPaiPos. The first candidate that matches the tap or the engine's
            // current choice is raised and sent to SetSelectGang. A tap on a non-matching tile
            // clears the engine choice with -1.
            if (isSelectGangMode) {
                candidates = new int[32];
                int gangSelectCount = MainUI.uiinstance.GetCanGang(candidates);

                for (int i = 0; i < gangSelectCount; i++) {
                    int gangTargetPos;
                    int newPai = MainUI.uiinstance.GetwjNewPai(0);
                    if (newPai == candidates[i]) {
                        gangTargetPos = 14;
                    } else {
                        gangTargetPos = MainUI.uiinstance.FindPaiPos(0, candidates[i]);
                    }

                    if (selectedTile != gangTargetPos && MainUI.uiinstance.GetSelectGang() != gangTargetPos) {
                        if (selectedTile < SELECT_LIMIT) {
                            MainUI.uiinstance.SetSelectGang(-1);
                        }
                    } else {
                        selectedTiles.add(gangTargetPos);
                        MainUI.uiinstance.SetSelectGang(candidates[i]);
                        break;
                    }
                }

                // Every gang candidate gets an arrow, whatever has been chosen.
                for (int i = 0; i < gangSelectCount; i++) {
                    int gangTargetPos;
                    int newPai = MainUI.uiinstance.GetwjNewPai(0);
                    if (newPai == candidates[i]) {
                        gangTargetPos = 14;
                    } else {
                        gangTargetPos = MainUI.uiinstance.FindPaiPos(0, candidates[i]);
                    }
                    partnerSelection.add(gangTargetPos);
                }

            } else {
                // Chi mode reads hand positions in pairs, each pair being two tiles that eat
                // together.
                candidates = new int[32];
                maxCandidateCount = MainUI.uiinstance.GetCanEat(candidates);
                int chiCount = maxCandidateCount / 2;

                for (int i = 0; i < chiCount; i++) {
                    int firstIndex = i * 2;
                    int secondIndex = firstIndex + 1;
                    // For example, candidates [3, 4, 4, 5] with a tap on 4 match the first pair,
                    // so positions 3 and 4 are raised and SetSelectEat gets the tile at position
                    // 3.
                    if (selectedTile == candidates[firstIndex] || selectedTile == candidates[secondIndex]) {
                        selectedTiles.add(candidates[firstIndex]);
                        selectedTiles.add(candidates[secondIndex]);
                        if (isValidTileIndex(handTiles[candidates[firstIndex]])) {
                            MainUI.uiinstance.SetSelectEat(handTiles[candidates[firstIndex]]);
                        }
                        break;
                    }
                    // Without a matching tap, the engine's remembered choice is mapped back to a
                    // position so that the chosen pair stays raised across redraws.
                    int globalEatSelection = MainUI.uiinstance.GetSelectEat();
                    if (-1 != globalEatSelection) {
                        int targetPos = MainUI.uiinstance.FindPaiPos(0, globalEatSelection);
                        if (targetPos == candidates[firstIndex] || targetPos == candidates[secondIndex]) {
                            selectedTiles.add(candidates[firstIndex]);
                            selectedTiles.add(candidates[secondIndex]);
                            if (isValidTileIndex(handTiles[candidates[firstIndex]])) {
                                MainUI.uiinstance.SetSelectEat(handTiles[candidates[firstIndex]]);
                            }
                            break;
                        }
                        if (selectedTile < SELECT_LIMIT) {
                            MainUI.uiinstance.SetSelectEat(-1);
                        }
                    }
                }

                // Arrows appear only when there is more than one pair to choose from, that is,
                // more than two entries.
                if (maxCandidateCount > 2) {
                    for (int i = 0; i < maxCandidateCount; i++) {
                        partnerSelection.add(candidates[i]);
                    }
                }
            }
        }

        Bitmap tileBitmap;
        float xPosition;
        int yPosition;

        // At game over all 13 positions are drawn with lying faces, and no selection offsets
        // apply.
        if (MainUI.uiinstance.GetbOver()) {
            for (int i = 0; i < 13; i++) {
                if (isIndexInBitmaps(handTiles[i], pai1Bitmaps)) {
                    tileBitmap = pai1Bitmaps[handTiles[i]];
                    xPosition = handLeftX + tileWidth * i;
                    yPosition = handBottomY;
                    drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                }
            }

            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(0);
                if (isIndexInBitmaps(newPai, pai1Bitmaps)) {
                    tileBitmap = pai1Bitmaps[newPai];
                    xPosition = handLeftX + tileWidth * 13 + 8 + pai0Bitmaps[newPai].getWidth() / 5;
                    yPosition = handBottomY;
                    drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                }
            }
        } else {
            // Positions below GetPaiStart(0) are melds, drawn lying and added to outPaiIds as id +
            // 1.
            int startIndex = MainUI.uiinstance.GetPaiStart(0);
            for (int i = 0; i < startIndex; i++) {
                outPaiIds.add(handTiles[i] + 1);
                if (isIndexInBitmaps(handTiles[i], pai1Bitmaps)) {
                    tileBitmap = pai1Bitmaps[handTiles[i]];
                    xPosition = handLeftX + tileWidth * i;
                    yPosition = handBottomY;
                    drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                }
            }

            // The raise for a chosen chi or gang group, separate from the touch lift
            // selectedOffsetY; the two add up on one tile.
            int selectedOffset = tileHeight / 6;

            for (int i = startIndex; i < 13; i++) {
                // A negative offset moves the tile up the screen.
                int actualSelectOffset = selectedTiles.indexOf(i) == -1 ? 0 : -selectedOffset;

                if (selectedIndices.size() > 0) {
                    if (i == selectedIndices.get(0)) {
                        if (isIndexInBitmaps(handTiles[i], pai0Bitmaps)) { //点到的牌提起
                            tileBitmap = pai0Bitmaps[handTiles[i]];
                            xPosition = handLeftX + tileWidth * i;
                            yPosition = handBottomY + actualSelectOffset - selectedOffsetY;
                            drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                        }
                    } else {
                        if (isIndexInBitmaps(handTiles[i], pai0Bitmaps)) {
                            tileBitmap = pai0Bitmaps[handTiles[i]];
                            xPosition = handLeftX + tileWidth * i;
                            yPosition = handBottomY + actualSelectOffset;
                            drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                        }
                    }
                } else {
                    if (isIndexInBitmaps(handTiles[i], pai0Bitmaps)) {
                        tileBitmap = pai0Bitmaps[handTiles[i]];
                        xPosition = handLeftX + tileWidth * i;
                        yPosition = handBottomY + actualSelectOffset; //不选定情况下正常绘制
                        drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                    }
                }

                if (partnerSelection.indexOf(i) != -1) {
                    int arrowXOffset = (tileWidth - arrowSize) / 2;
                    xPosition = handLeftX + tileWidth * i + arrowXOffset;
                    yPosition = handBottomY + actualSelectOffset - arrowSize * 2 / 3;
                    drawBitmapIfPresent(canvas, arrowBitmap, xPosition, yPosition, null);
                }

                // 听牌选择时，可打出的牌加箭头
                if (isInTingList(i)) {
                    int offsetX = (tileWidth - arrowSize) / 2;
                    xPosition = handLeftX + tileWidth * i + offsetX;
                    yPosition = handBottomY + actualSelectOffset - arrowSize * 2 / 3;
                    drawBitmapIfPresent(canvas, arrowBitmap, xPosition, yPosition, null);
                }
            }

            // The drawn tile's x, 13 widths plus 8 px plus a fifth of its width, matches the tap
            // range handleTouchHit maps to position 14.
            if (MainUI.uiinstance.GetwjState(0) == 1) {
                int newPai = MainUI.uiinstance.GetwjNewPai(0);

                if (selectedIndices.size() > 0) {
                    if (14 == selectedIndices.get(0)) {
                        if (isIndexInBitmaps(newPai, pai0Bitmaps)) { //点到的牌提起
                            tileBitmap = pai0Bitmaps[newPai];
                            xPosition = handLeftX + tileWidth * 13 + 8 + tileBitmap.getWidth() / 5;
                            yPosition = handBottomY - selectedOffsetY;
                            drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                        }
                    } else {
                        if (isIndexInBitmaps(newPai, pai0Bitmaps)) {
                            tileBitmap = pai0Bitmaps[newPai];
                            xPosition = handLeftX + tileWidth * 13 + 8 + tileBitmap.getWidth() / 5;
                            yPosition = handBottomY;
                            drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                        }
                    }
                } else {
                    if (isIndexInBitmaps(newPai, pai0Bitmaps)) {
                        tileBitmap = pai0Bitmaps[newPai];
                        xPosition = handLeftX + tileWidth * 13 + 8 + tileBitmap.getWidth() / 5;
                        yPosition = handBottomY; //不选定情况下正常绘制
                        drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                    }
                }

                // The drawn tile's candidate arrow uses a 2/5-tile offset, while the ting arrow
                // below centres on the tile.
                if (partnerSelection.indexOf(14) != -1) {
                    int arrowXOffset = tileWidth * 2 / 5;
                    xPosition = handLeftX + tileWidth * 13 + 8 + arrowXOffset + pai0Bitmaps[newPai].getWidth() / 5;
                    yPosition = handBottomY - arrowSize * 2 / 3;
                    drawBitmapIfPresent(canvas, arrowBitmap, xPosition, yPosition, null);
                }

                if (isInTingList(14)) {
                    int offsetX = (tileWidth - arrowSize) / 2;
                    int offsetY = arrowSize * 2 / 3;
                    xPosition = handLeftX + tileWidth * 13 + 8 + offsetX + pai0Bitmaps[newPai].getWidth() / 5;
                    yPosition = handBottomY - offsetY;
                    drawBitmapIfPresent(canvas, arrowBitmap, xPosition, yPosition, null);
                }
            }
        }

        // A gang's fourth tile is drawn over the group's middle position 3i + 1, raised by
        // tileHeight / 5. Its face comes from the group's first position, and non-1 types show the
        // back.
        int[] gangTypes = new int[4];
        MainUI.uiinstance.GetGangPai(0, gangTypes);
        int yOffset = tileHeight / 5;
        for (int i = 0; i < 4; i++) {
            int gangType = gangTypes[i];
            if (gangType != 0) {
                if (gangType == 1) {
                    if (isIndexInBitmaps(handTiles[i * 3], pai1Bitmaps)) {
                        tileBitmap = pai1Bitmaps[handTiles[i * 3]];
                        xPosition = handLeftX + (i * 3 + 1) * tileWidth;
                        yPosition = handBottomY - yOffset;
                        drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                    }
                } else {
                    tileBitmap = pai1Bitmaps[34];
                    xPosition = handLeftX + (i * 3 + 1) * tileWidth;
                    yPosition = handBottomY - yOffset;
                    drawBitmapIfPresent(canvas, tileBitmap, xPosition, yPosition, null);
                }
            }
        }
    }

    /**
     * The dice sheet is 10 by 3 cells of diceUnit, and both dice read row 2 at the column given by
     * their value. For example, dice1 = 4 takes the source box x 4u..5u, y 2u..3u, drawn into a
     * diceWidth square.
     */
    void drawDice(Canvas canvas) {
        if (diceBitmap != null) {
            canvas.drawBitmap(diceBitmap,
                    new Rect(diceUnit * dice1, diceUnit * 2, diceUnit * (dice1 + 1), diceUnit * 3),
                    new Rect(dice1X, dice1Y, dice1X + diceWidth, dice1Y + diceWidth),
                    null);
            canvas.drawBitmap(diceBitmap,
                    new Rect(diceUnit * dice2, diceUnit * 2, diceUnit * (dice2 + 1), diceUnit * 3),
                    new Rect(dice2X, dice2Y, dice2X + diceWidth, dice2Y + diceWidth),
                    null);
        }
    }

    // 听牌后由电脑代为胡、杠或摸打
    void autoPlayInTing() {
        // Same conditions as onAutoAction. When any automatic move exists, onAutoAction runs after
        // DELAY_LONG; otherwise the turn is passed at once.
        if (MainUI.uiinstance.GetbCanHu() || (MainUI.uiinstance.GetbCanGang()
                ? MainUI.uiinstance.CheckGangNoChange() || isValidPai(MainUI.uiinstance.GetwjNewPai(0))
                : isValidPai(MainUI.uiinstance.GetwjNewPai(0)))) {
            scheduleAutoDiscard(DELAY_LONG);
        } else {
            doPutDown(SELECT_PASS);
        }
    }

    /**
     * Picks the table background by Lemon.bgIndex (-1 and 1 share b1, 2..6 have their own,
     * anything else uses b0) and scales it to the view. It also scales the optional small
     * backgrounds and places the logo image.
     */
    public void initLayoutBitmaps() {
        Bitmap tempBitmap;

        switch (MainUI.uiinstance.Lemon.bgIndex) {
            case -1:
            case 1: {
                tempBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b1);
                break;
            }
            case 2: {
                tempBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b2);
                break;
            }
            case 3: {
                tempBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b3);
                break;
            }
            case 4: {
                tempBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b4);
                break;
            }
            case 5: {
                tempBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b5);
                break;
            }
            case 6: {
                tempBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b6);
                break;
            }
            default: {
                tempBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b0);
                break;
            }
        }

        tableBitmap = tempBitmap;
        tableBitmap = Bitmap.createScaledBitmap(tableBitmap, viewWidth, viewHeight, true);
        // For example, viewWidth 2000 and boardLeft 20 give scale 1980 * 10 / 125 = 158, so
        // smallBg becomes 105 wide and 105 / 0.69 = 152 high.
        int scale = (viewWidth - boardLeft) * 10 / 125;
        int scaleTwo = (viewHeight - boardTop) * 10 / 52;
        if (smallBg != null) {
            int w = scale * 2 / 3;
            int h = (int) (w / 0.69);
            smallBg = Bitmap.createScaledBitmap(smallBg, w, h, true);
        }
        if (smallBgTwo != null) {
            float w = scale * 0.7F;
            smallBgTwo = Bitmap.createScaledBitmap(smallBgTwo, (int) w, (int) (w / 0.92), true);
        }
        if (bgBitmap != null) {
            bgBitmap = Bitmap.createScaledBitmap(bgBitmap, bgWidth, bgHeight, true);
        }
        // Half the screen width, with a height of 23% of that width. For example, screenWidth 2000
        // gives 1000 by 230, logoX 500, and a bottom edge at the vertical middle of screenBottom.
        midBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.twomj_mid);
        midBitmap = Bitmap.createScaledBitmap(midBitmap, screenWidth / 2, screenWidth / 2 * 230 / 1000, true);
        logoX = screenWidth / 2 - midBitmap.getWidth() / 2;
        logoY = screenBottom / 2 - midBitmap.getHeight();
    }

    /**
     * Must run after layoutSizes, because every bitmap is scaled once to the sizes it computed.
     * RefreshViewPos is called after each step so the loading progress can be shown.
     */
    public void loadAllBitmaps() {
        loadProgress = 0;
        loadTotal = 16;
        // The dice sheet is scaled to 10 by 3 cells of diceUnit, the grid drawDice cuts from.
        diceBitmap = loadAssetBitmap("sezi.dmt");
        diceBitmap = Bitmap.createScaledBitmap(diceBitmap, diceUnit * 10, diceUnit * 3, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        pai0Bitmaps[0] = loadAssetBitmap("paidownli1.dmt");
        pai0Bitmaps[1] = loadAssetBitmap("paidownli2.dmt");
        pai0Bitmaps[2] = loadAssetBitmap("paidownli3.dmt");
        pai0Bitmaps[3] = loadAssetBitmap("paidownli4.dmt");
        pai0Bitmaps[4] = loadAssetBitmap("paidownli5.dmt");
        pai0Bitmaps[5] = loadAssetBitmap("paidownli6.dmt");
        pai0Bitmaps[6] = loadAssetBitmap("paidownli7.dmt");
        pai0Bitmaps[7] = loadAssetBitmap("paidownli8.dmt");
        pai0Bitmaps[8] = loadAssetBitmap("paidownli9.dmt");
        pai0Bitmaps[9] = loadAssetBitmap("paidownli10.dmt");
        pai0Bitmaps[10] = loadAssetBitmap("paidownli11.dmt");
        pai0Bitmaps[11] = loadAssetBitmap("paidownli12.dmt");
        pai0Bitmaps[12] = loadAssetBitmap("paidownli13.dmt");
        pai0Bitmaps[13] = loadAssetBitmap("paidownli14.dmt");
        pai0Bitmaps[14] = loadAssetBitmap("paidownli15.dmt");
        pai0Bitmaps[15] = loadAssetBitmap("paidownli16.dmt");
        pai0Bitmaps[16] = loadAssetBitmap("paidownli17.dmt");
        pai0Bitmaps[17] = loadAssetBitmap("paidownli18.dmt");
        pai0Bitmaps[18] = loadAssetBitmap("paidownli19.dmt");
        pai0Bitmaps[19] = loadAssetBitmap("paidownli20.dmt");
        pai0Bitmaps[20] = loadAssetBitmap("paidownli21.dmt");
        pai0Bitmaps[21] = loadAssetBitmap("paidownli22.dmt");
        pai0Bitmaps[22] = loadAssetBitmap("paidownli23.dmt");
        pai0Bitmaps[23] = loadAssetBitmap("paidownli24.dmt");
        pai0Bitmaps[24] = loadAssetBitmap("paidownli25.dmt");
        pai0Bitmaps[25] = loadAssetBitmap("paidownli26.dmt");
        pai0Bitmaps[26] = loadAssetBitmap("paidownli27.dmt");
        pai0Bitmaps[27] = loadAssetBitmap("paidownli28.dmt");
        pai0Bitmaps[28] = loadAssetBitmap("paidownli29.dmt");
        pai0Bitmaps[29] = loadAssetBitmap("paidownli30.dmt");
        pai0Bitmaps[30] = loadAssetBitmap("paidownli31.dmt");
        pai0Bitmaps[31] = loadAssetBitmap("paidownli32.dmt");
        pai0Bitmaps[32] = loadAssetBitmap("paidownli33.dmt");
        pai0Bitmaps[33] = loadAssetBitmap("paidownli34.dmt");
        pai0Bitmaps[34] = loadAssetBitmap("paidownli35.dmt");

        // Standing faces at full tile size, used for seat 0's concealed tiles.
        for (int i = 0; i < 35; i++) {
            pai0Bitmaps[i] = Bitmap.createScaledBitmap(pai0Bitmaps[i], tileWidth, tileHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        pai1Bitmaps[0] = loadAssetBitmap("paidowntang1.dmt");
        pai1Bitmaps[1] = loadAssetBitmap("paidowntang2.dmt");
        pai1Bitmaps[2] = loadAssetBitmap("paidowntang3.dmt");
        pai1Bitmaps[3] = loadAssetBitmap("paidowntang4.dmt");
        pai1Bitmaps[4] = loadAssetBitmap("paidowntang5.dmt");
        pai1Bitmaps[5] = loadAssetBitmap("paidowntang6.dmt");
        pai1Bitmaps[6] = loadAssetBitmap("paidowntang7.dmt");
        pai1Bitmaps[7] = loadAssetBitmap("paidowntang8.dmt");
        pai1Bitmaps[8] = loadAssetBitmap("paidowntang9.dmt");
        pai1Bitmaps[9] = loadAssetBitmap("paidowntang10.dmt");
        pai1Bitmaps[10] = loadAssetBitmap("paidowntang11.dmt");
        pai1Bitmaps[11] = loadAssetBitmap("paidowntang12.dmt");
        pai1Bitmaps[12] = loadAssetBitmap("paidowntang13.dmt");
        pai1Bitmaps[13] = loadAssetBitmap("paidowntang14.dmt");
        pai1Bitmaps[14] = loadAssetBitmap("paidowntang15.dmt");
        pai1Bitmaps[15] = loadAssetBitmap("paidowntang16.dmt");
        pai1Bitmaps[16] = loadAssetBitmap("paidowntang17.dmt");
        pai1Bitmaps[17] = loadAssetBitmap("paidowntang18.dmt");
        pai1Bitmaps[18] = loadAssetBitmap("paidowntang19.dmt");
        pai1Bitmaps[19] = loadAssetBitmap("paidowntang20.dmt");
        pai1Bitmaps[20] = loadAssetBitmap("paidowntang21.dmt");
        pai1Bitmaps[21] = loadAssetBitmap("paidowntang22.dmt");
        pai1Bitmaps[22] = loadAssetBitmap("paidowntang23.dmt");
        pai1Bitmaps[23] = loadAssetBitmap("paidowntang24.dmt");
        pai1Bitmaps[24] = loadAssetBitmap("paidowntang25.dmt");
        pai1Bitmaps[25] = loadAssetBitmap("paidowntang26.dmt");
        pai1Bitmaps[26] = loadAssetBitmap("paidowntang27.dmt");
        pai1Bitmaps[27] = loadAssetBitmap("paidowntang28.dmt");
        pai1Bitmaps[28] = loadAssetBitmap("paidowntang29.dmt");
        pai1Bitmaps[29] = loadAssetBitmap("paidowntang30.dmt");
        pai1Bitmaps[30] = loadAssetBitmap("paidowntang31.dmt");
        pai1Bitmaps[31] = loadAssetBitmap("paidowntang32.dmt");
        pai1Bitmaps[32] = loadAssetBitmap("paidowntang33.dmt");
        pai1Bitmaps[33] = loadAssetBitmap("paidowntang34.dmt");
        pai1Bitmaps[34] = loadAssetBitmap("paidowntang35.dmt");

        // pai5 is scaled from the unscaled source before pai1 is replaced, so the smaller copy is
        // not a resample of an already resized image.
        for (int i = 0; i < 35; i++) {
            pai5Bitmaps[i] = Bitmap.createScaledBitmap(pai1Bitmaps[i], handTileWidth, handTileHeight, true);
            pai1Bitmaps[i] = Bitmap.createScaledBitmap(pai1Bitmaps[i], tileWidth, tileHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        pai2Bitmaps[0] = loadAssetBitmap("paizuo1.dmt");
        pai2Bitmaps[1] = loadAssetBitmap("paizuo2.dmt");
        pai2Bitmaps[2] = loadAssetBitmap("paizuo3.dmt");
        pai2Bitmaps[3] = loadAssetBitmap("paizuo4.dmt");
        pai2Bitmaps[4] = loadAssetBitmap("paizuo5.dmt");
        pai2Bitmaps[5] = loadAssetBitmap("paizuo6.dmt");
        pai2Bitmaps[6] = loadAssetBitmap("paizuo7.dmt");
        pai2Bitmaps[7] = loadAssetBitmap("paizuo8.dmt");
        pai2Bitmaps[8] = loadAssetBitmap("paizuo9.dmt");
        pai2Bitmaps[9] = loadAssetBitmap("paizuo10.dmt");
        pai2Bitmaps[10] = loadAssetBitmap("paizuo11.dmt");
        pai2Bitmaps[11] = loadAssetBitmap("paizuo12.dmt");
        pai2Bitmaps[12] = loadAssetBitmap("paizuo13.dmt");
        pai2Bitmaps[13] = loadAssetBitmap("paizuo14.dmt");
        pai2Bitmaps[14] = loadAssetBitmap("paizuo15.dmt");
        pai2Bitmaps[15] = loadAssetBitmap("paizuo16.dmt");
        pai2Bitmaps[16] = loadAssetBitmap("paizuo17.dmt");
        pai2Bitmaps[17] = loadAssetBitmap("paizuo18.dmt");
        pai2Bitmaps[18] = loadAssetBitmap("paizuo19.dmt");
        pai2Bitmaps[19] = loadAssetBitmap("paizuo20.dmt");
        pai2Bitmaps[20] = loadAssetBitmap("paizuo21.dmt");
        pai2Bitmaps[21] = loadAssetBitmap("paizuo22.dmt");
        pai2Bitmaps[22] = loadAssetBitmap("paizuo23.dmt");
        pai2Bitmaps[23] = loadAssetBitmap("paizuo24.dmt");
        pai2Bitmaps[24] = loadAssetBitmap("paizuo25.dmt");
        pai2Bitmaps[25] = loadAssetBitmap("paizuo26.dmt");
        pai2Bitmaps[26] = loadAssetBitmap("paizuo27.dmt");
        pai2Bitmaps[27] = loadAssetBitmap("paizuo28.dmt");
        pai2Bitmaps[28] = loadAssetBitmap("paizuo29.dmt");
        pai2Bitmaps[29] = loadAssetBitmap("paizuo30.dmt");
        pai2Bitmaps[30] = loadAssetBitmap("paizuo31.dmt");
        pai2Bitmaps[31] = loadAssetBitmap("paizuo32.dmt");
        pai2Bitmaps[32] = loadAssetBitmap("paizuo33.dmt");
        pai2Bitmaps[33] = loadAssetBitmap("paizuo34.dmt");
        pai2Bitmaps[34] = loadAssetBitmap("paizuo35.dmt");

        // The side sets pai2 and pai3 are scaled to sideWidth by sideHeight.
        for (int i = 0; i < 35; i++) {
            pai2Bitmaps[i] = Bitmap.createScaledBitmap(pai2Bitmaps[i], sideWidth, sideHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        pai3Bitmaps[0] = loadAssetBitmap("paiyou1.dmt");
        pai3Bitmaps[1] = loadAssetBitmap("paiyou2.dmt");
        pai3Bitmaps[2] = loadAssetBitmap("paiyou3.dmt");
        pai3Bitmaps[3] = loadAssetBitmap("paiyou4.dmt");
        pai3Bitmaps[4] = loadAssetBitmap("paiyou5.dmt");
        pai3Bitmaps[5] = loadAssetBitmap("paiyou6.dmt");
        pai3Bitmaps[6] = loadAssetBitmap("paiyou7.dmt");
        pai3Bitmaps[7] = loadAssetBitmap("paiyou8.dmt");
        pai3Bitmaps[8] = loadAssetBitmap("paiyou9.dmt");
        pai3Bitmaps[9] = loadAssetBitmap("paiyou10.dmt");
        pai3Bitmaps[10] = loadAssetBitmap("paiyou11.dmt");
        pai3Bitmaps[11] = loadAssetBitmap("paiyou12.dmt");
        pai3Bitmaps[12] = loadAssetBitmap("paiyou13.dmt");
        pai3Bitmaps[13] = loadAssetBitmap("paiyou14.dmt");
        pai3Bitmaps[14] = loadAssetBitmap("paiyou15.dmt");
        pai3Bitmaps[15] = loadAssetBitmap("paiyou16.dmt");
        pai3Bitmaps[16] = loadAssetBitmap("paiyou17.dmt");
        pai3Bitmaps[17] = loadAssetBitmap("paiyou18.dmt");
        pai3Bitmaps[18] = loadAssetBitmap("paiyou19.dmt");
        pai3Bitmaps[19] = loadAssetBitmap("paiyou20.dmt");
        pai3Bitmaps[20] = loadAssetBitmap("paiyou21.dmt");
        pai3Bitmaps[21] = loadAssetBitmap("paiyou22.dmt");
        pai3Bitmaps[22] = loadAssetBitmap("paiyou23.dmt");
        pai3Bitmaps[23] = loadAssetBitmap("paiyou24.dmt");
        pai3Bitmaps[24] = loadAssetBitmap("paiyou25.dmt");
        pai3Bitmaps[25] = loadAssetBitmap("paiyou26.dmt");
        pai3Bitmaps[26] = loadAssetBitmap("paiyou27.dmt");
        pai3Bitmaps[27] = loadAssetBitmap("paiyou28.dmt");
        pai3Bitmaps[28] = loadAssetBitmap("paiyou29.dmt");
        pai3Bitmaps[29] = loadAssetBitmap("paiyou30.dmt");
        pai3Bitmaps[30] = loadAssetBitmap("paiyou31.dmt");
        pai3Bitmaps[31] = loadAssetBitmap("paiyou32.dmt");
        pai3Bitmaps[32] = loadAssetBitmap("paiyou33.dmt");
        pai3Bitmaps[33] = loadAssetBitmap("paiyou34.dmt");
        pai3Bitmaps[34] = loadAssetBitmap("paiyou35.dmt");

        for (int i = 0; i < 35; i++) {
            pai3Bitmaps[i] = Bitmap.createScaledBitmap(pai3Bitmaps[i], sideWidth, sideHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        pai4Bitmaps[0] = loadAssetBitmap("paidownping1.dmt");
        pai4Bitmaps[1] = loadAssetBitmap("paidownping2.dmt");
        pai4Bitmaps[2] = loadAssetBitmap("paidownping3.dmt");
        pai4Bitmaps[3] = loadAssetBitmap("paidownping4.dmt");
        pai4Bitmaps[4] = loadAssetBitmap("paidownping5.dmt");
        pai4Bitmaps[5] = loadAssetBitmap("paidownping6.dmt");
        pai4Bitmaps[6] = loadAssetBitmap("paidownping7.dmt");
        pai4Bitmaps[7] = loadAssetBitmap("paidownping8.dmt");
        pai4Bitmaps[8] = loadAssetBitmap("paidownping9.dmt");
        pai4Bitmaps[9] = loadAssetBitmap("paidownping10.dmt");
        pai4Bitmaps[10] = loadAssetBitmap("paidownping11.dmt");
        pai4Bitmaps[11] = loadAssetBitmap("paidownping12.dmt");
        pai4Bitmaps[12] = loadAssetBitmap("paidownping13.dmt");
        pai4Bitmaps[13] = loadAssetBitmap("paidownping14.dmt");
        pai4Bitmaps[14] = loadAssetBitmap("paidownping15.dmt");
        pai4Bitmaps[15] = loadAssetBitmap("paidownping16.dmt");
        pai4Bitmaps[16] = loadAssetBitmap("paidownping17.dmt");
        pai4Bitmaps[17] = loadAssetBitmap("paidownping18.dmt");
        pai4Bitmaps[18] = loadAssetBitmap("paidownping19.dmt");
        pai4Bitmaps[19] = loadAssetBitmap("paidownping20.dmt");
        pai4Bitmaps[20] = loadAssetBitmap("paidownping21.dmt");
        pai4Bitmaps[21] = loadAssetBitmap("paidownping22.dmt");
        pai4Bitmaps[22] = loadAssetBitmap("paidownping23.dmt");
        pai4Bitmaps[23] = loadAssetBitmap("paidownping24.dmt");
        pai4Bitmaps[24] = loadAssetBitmap("paidownping25.dmt");
        pai4Bitmaps[25] = loadAssetBitmap("paidownping26.dmt");
        pai4Bitmaps[26] = loadAssetBitmap("paidownping27.dmt");
        pai4Bitmaps[27] = loadAssetBitmap("paidownping28.dmt");
        pai4Bitmaps[28] = loadAssetBitmap("paidownping29.dmt");
        pai4Bitmaps[29] = loadAssetBitmap("paidownping30.dmt");
        pai4Bitmaps[30] = loadAssetBitmap("paidownping31.dmt");
        pai4Bitmaps[31] = loadAssetBitmap("paidownping32.dmt");
        pai4Bitmaps[32] = loadAssetBitmap("paidownping33.dmt");
        pai4Bitmaps[33] = loadAssetBitmap("paidownping34.dmt");
        pai4Bitmaps[34] = loadAssetBitmap("paidownping35.dmt");

        for (int i = 0; i < 35; i++) {
            pai4Bitmaps[i] = Bitmap.createScaledBitmap(pai4Bitmaps[i], handTileWidth, handTileHeight, true);
        }
        loadProgress++;
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        // The action-bar images are all scaled to buttonSize squares, so they fit the slots that
        // handleTouchHit measures.
        helpBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.help);
        helpBitmapCopy = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.help);
        helpBitmap = Bitmap.createScaledBitmap(helpBitmap, buttonSize, buttonSize, true);
        helpBitmapCopy = Bitmap.createScaledBitmap(helpBitmapCopy, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        btnPengOn = loadAssetBitmap("p1.dmt");
        btnPengOff = loadAssetBitmap("p2.dmt");
        btnPengOn = Bitmap.createScaledBitmap(btnPengOn, buttonSize, buttonSize, true);
        btnPengOff = Bitmap.createScaledBitmap(btnPengOff, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        btnGangOn = loadAssetBitmap("g1.dmt");
        btnGangOff = loadAssetBitmap("g2.dmt");
        btnGangOn = Bitmap.createScaledBitmap(btnGangOn, buttonSize, buttonSize, true);
        btnGangOff = Bitmap.createScaledBitmap(btnGangOff, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        btnHuOn = loadAssetBitmap("hu.dmt");
        btnHuOff = loadAssetBitmap("h2.dmt");
        btnHuOn = Bitmap.createScaledBitmap(btnHuOn, buttonSize, buttonSize, true);
        btnHuOff = Bitmap.createScaledBitmap(btnHuOff, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        btnPassOn = loadAssetBitmap("guo1.dmt");
        btnPassOff = loadAssetBitmap("guo2.dmt");
        btnPassOn = Bitmap.createScaledBitmap(btnPassOn, buttonSize, buttonSize, true);
        btnPassOff = Bitmap.createScaledBitmap(btnPassOff, buttonSize, buttonSize, true);
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        btnTingOn = loadAssetBitmap("t1.dmt");
        btnTingOff = loadAssetBitmap("t2.dmt");
        btnTingOn = Bitmap.createScaledBitmap(btnTingOn, buttonSize, buttonSize, true);
        btnTingOff = Bitmap.createScaledBitmap(btnTingOff, buttonSize, buttonSize, true);

        btnDown = loadAssetBitmap("rdown.dmt");
        btnRight = loadAssetBitmap("rright.dmt");
        btnUp = loadAssetBitmap("rup.dmt");
        btnLeft = loadAssetBitmap("rleft.dmt");
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();

        btnDown = Bitmap.createScaledBitmap(btnDown, buttonSize, buttonSize, true);
        btnRight = Bitmap.createScaledBitmap(btnRight, buttonSize, buttonSize, true);
        btnUp = Bitmap.createScaledBitmap(btnUp, buttonSize, buttonSize, true);
        btnLeft = Bitmap.createScaledBitmap(btnLeft, buttonSize, buttonSize, true);
        arrowBitmap = loadAssetBitmap("arror.dmt");
        arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, arrowSize, arrowSize, true);
        // The ting and hu marks are sized from buttonSize, so they load last, after layoutSizes.
        loadTileBitmaps();
        loadProgress++;
        MainUI.uiinstance.RefreshViewPos();
    }

    public Bitmap diceBitmap;

    /**
     * Engine tile values below 0 mean no tile, for example when seat 0 has no drawn tile.
     */
    boolean isValidPai(int i) {
        return i >= 0;
    }

    /**
     * Returns false outside ting selection. Otherwise it scans the first tingCount entries of
     * canTingIds for the hand position.
     */
    boolean isInTingList(int pai) {
        if (!tingSelectMode) {
            return false;
        }
        for (int idx = 0; idx < tingCount; idx++) {
            if (canTingIds[idx] == pai) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes seat 0's choice to the engine and reacts to the result code. 1 and 10 are discards
     * that play the tile sound and start the engine chain, and 6 does the same with a discard
     * sound. 2, 3 and 5 play sounds 37, 35 and 36, re-check Ting and wait. 4 and 11 open the
     * result dialog. 7 and 8 enter a selection phase for eat or gang candidates. 9 leaves ting
     * selection with an error alert.
     */
    void doPutDown(int action) {
        MainUI.uiinstance.SetMousePai(action);
        // SetMousePai must come first, because PutDown acts on the choice stored there.
        actionResult = MainUI.uiinstance.PutDown(0, 0);
        switch (actionResult) {
            case 1: {
                canTingFlag = false;
                invalidate();
                int paiIndex = MainUI.uiinstance.GetJustOutPai();
                if (paiIndex > -1 && paiIndex < 34) {
                    MainUI.uiinstance.Lemon.playCardSound(0, paiIndex + 1);
                }
                scheduleNextTurnDelayed(DELAY_LONG);
                return;
            }
            // No scheduling here: the same player must still discard, so the Ting button state is
            // refreshed for that next touch.
            case 2:
                MainUI.uiinstance.Lemon.playCardSound(0, 37);
                canTingFlag = MainUI.uiinstance.GetIsCanTing();
                invalidate();
                return;
            case 3:
                MainUI.uiinstance.Lemon.playCardSound(0, 35);
                canTingFlag = MainUI.uiinstance.GetIsCanTing();
                invalidate();
                return;
            // Sound 38 plays before a 500 ms pause on the calling thread, and the result dialog
            // opens after it.
            case 4:
                MainUI.uiinstance.Lemon.playCardSound(0, 38);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainUI.uiinstance.ShowResultDialog();
                return;
            case 5:
                canTingFlag = MainUI.uiinstance.GetIsCanTing();
                MainUI.uiinstance.Lemon.playCardSound(0, 36);
                invalidate();
                return;
            // Once seat 0 is ting, the discard sound is skipped because the autoplay acts instead.
            case 6:
                if (!MainUI.uiinstance.GetHasInTinged(0)) {
                    MainUI.uiinstance.Lemon.playDiscardSound(0);
                }
                invalidate();
                scheduleNextTurnDelayed(DELAY_LONG);
                return;
            // Code 7 picks eat candidates and code 8 gang candidates. drawPlayerHand marks them on
            // the next draw.
            case 7:
                scheduleNextTurn(DELAY_LONG);
                isSelectGangMode = false;
                invalidate();
                return;
            case 8:
                scheduleNextTurn(DELAY_LONG);
                isSelectGangMode = true;
                invalidate();
                return;
            // Leaves ting selection so that the discard arrows go away.
            case 9:
                tingSelectMode = false;
                MainUI.uiinstance.errorAlert();
                invalidate();
                return;
            // A ting discard: both ting flags are reset before the sound plays and the engine
            // chain resumes.
            case 10: {
                tingSelectMode = false;
                canTingFlag = false;
                invalidate();
                int paiIndex = MainUI.uiinstance.GetJustOutPai();
                if (paiIndex > -1 && paiIndex < 34) {
                    MainUI.uiinstance.Lemon.playCardSound(0, paiIndex + 1);
                }
                scheduleNextTurn(DELAY_LONG);
                return;
            }
            case 11:
                invalidate();
                MainUI.uiinstance.ShowResultDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Loads the allowed ting discard positions, tells the engine selection has begun and redraws
     * so the arrows appear. A tap on nothing cancels it in onTouchEvent, which also lights the
     * Ting button again.
     */
    void enterTingMode() {
        tingSelectMode = true;
        tingCount = MainUI.uiinstance.ReadCanTingChu(canTingIds);
        MainUI.uiinstance.ToInTingSelect();
        MainUI.uiinstance.tingpai = true;
        invalidate();
    }

    /**
     * Runs only in PLAY_CHUAN mode. It passes the first seat whose fanNumbers row starts with -1 to
     * GetFanNumbers16.
     */
    public void checkChuanFan() {
        // Other play types keep fanNumbers untouched.
        if (MainUI.uiinstance.m_PlayType != MainUI.uiinstance.PLAY_CHUAN) {
            return;
        }
        int pos = -1;
        // A row whose first value is -1 counts as unfilled, and only the first such seat is passed
        // to the engine.
        for (int i = 0; i < 4; ++i) {
            int[] fans = fanNumbers[i];
            if (fans != null && fans.length > 0 && fans[0] == -1) {
                pos = i;
                break;
            }
        }
        if (pos > -1 && pos < 4) {
            MainUI.uiinstance.GetFanNumbers16(fanNumbers[pos]);
        }
    }

    /**
     * Derives every size and position from the panel. A hand slot is a fifteenth of the board
     * width, or a nineteenth when the integer width/height ratio is at least 2, and the other
     * sizes follow from it. For example, 2400 by 1080 gives ratio 2, padding 15, board x 45..2355,
     * and hand slot 2310 / 19 = 121.
     */
    public void layoutSizes(int offsetX, int offsetY, int panelWidth, int panelHeight) {
        screenWidth = panelWidth;
        screenLeft = offsetX;
        screenBottom = panelHeight;
        screenTop = offsetY;
        viewWidth = panelWidth;
        viewHeight = panelHeight;

        // Temporary values; all of them are overwritten below from the screen ratio.
        tileWidth = TILE_W_BASE - 5;
        tileHeight = TILE_H_BASE;
        sideTileWidth = SIDE_W_BASE;
        sideTileHeight = SIDE_H_BASE + 1;
        sideWidth = SIDE_W_BASE;
        sideHeight = SIDE_H_BASE + 1;

        // The side padding is three times the top and bottom padding: panelSpan / 160 each.
        int panelSpan = panelWidth - offsetX;
        int boardPadding = panelSpan / 160;
        boardLeft = offsetX + 3 * boardPadding;
        boardTop = offsetY + boardPadding;
        boardRight = panelWidth - 3 * boardPadding;
        boardBottom = panelHeight - boardPadding;
        int handSpacing = (boardRight - boardLeft) / 15;
        if (panelWidth / panelHeight >= 2) {
            handSpacing = (boardRight - boardLeft) / 19;
        }
        // Base size times this ratio makes tileWidth about one hand slot wide.
        float screenRatio = (float) handSpacing / (TILE_W_BASE - 5);
        scaleFactor = screenRatio;
        tileWidth = (int) ((TILE_W_BASE - 5) * screenRatio);
        tileHeight = (int) (TILE_H_BASE * screenRatio);
        sideTileWidth = (int) (SIDE_W_BASE * screenRatio * 0.6);
        sideTileHeight = (int) ((SIDE_H_BASE + 1) * screenRatio * 0.65);
        sideWidth = (int) (sideTileWidth * 1.3);
        sideHeight = (int) (sideTileHeight * 1.3);
        handTileWidth = (int) (tileWidth * 0.48);
        handTileHeight = (int) (tileHeight * 0.48);
        scaledSideTileWidth = sideTileWidth;
        scaledSideTileHeight = sideTileHeight;
        outTileWidth = (int) (tileWidth * 0.4);
        outTileHeight = (int) (tileHeight * 0.4);
        topGapY = tileHeight / 7;
        selectedOffsetY = tileHeight / 6;
        // Centres a 34-stack wall row on the board.
        wallStartX = (boardRight - boardLeft - outTileWidth * 34) / 2 + boardLeft;

        // The boardLeft terms cancel, so this is boardRight minus two out-tile heights and
        // topGapY.
        availableWidth = ((boardRight - boardLeft + boardLeft) - outTileHeight * 2) - topGapY;
        leftStartX = boardLeft + outTileHeight + topGapY;
        buttonSize = (availableWidth - (leftStartX + outTileWidth)) / 10;

        // The wall row sits above the hand, the discards and the action bar: one tile height, one
        // out-tile height, topGapY and one buttonSize up from boardBottom.
        handStartY = boardBottom - tileHeight - outTileHeight - topGapY - buttonSize;
        topStartX = wallStartX;
        topStartY = handTileHeight + boardTop + topGapY;
        leftStartY = (boardBottom - boardTop - outTileHeight * 17) / 2 + boardTop;
        rightStartY = leftStartY;
        leftTopX = (boardRight - boardLeft - 74) / 2 + boardLeft;
        rightTopY = (boardBottom - boardTop - 33) / 2 + boardTop;
        // Centres 14.5 tile widths: 13 hand tiles, the drawn tile and the gap before it.
        handLeftX = (boardRight - boardLeft - tileWidth * 14 - tileWidth / 2) / 2 + boardLeft;
        handBottomY = boardBottom - tileHeight;
        // The opponent row is centred by the same rule as the player's hand, but with hand-tile
        // widths.
        topHandX = (boardRight - boardLeft - handTileWidth * 12 - tileWidth / 2) / 2 + boardLeft;
        topHandY = boardTop;
        tingStartX = boardLeft;
        tingSpacing = topGapY + outTileHeight;
        rightPosX = (boardRight - boardLeft + boardLeft) - outTileHeight;

        wallTileSize = tileWidth;

        actionSpacing = 5;
        // Recomputed from the same inputs, so it equals the earlier value.
        buttonSize = (availableWidth - (leftStartX + outTileWidth)) / 10;

        // Centres the six tappable slots, and the direction arrow goes in a seventh slot to their
        // right. The bar sits three spacings plus one button above the hand.
        actionBarX = (boardRight - boardLeft - (buttonSize + actionSpacing) * 6) / 2 + boardLeft;
        actionBarY = handBottomY - actionSpacing * 3 - buttonSize;
        arrowSize = tileWidth / 2;

        // 8% of the board width, capped at 120 px.
        diceWidth = (boardRight - boardLeft) * 8 / 100;
        if (diceWidth > 120) {
            diceWidth = 120;
        }
        // The dice sheet cell grows with screen density, while diceWidth stays the on-screen size.
        diceUnit = (int) (MainUI.uiinstance.density * diceWidth);

        // 95% of the span at 16:9, shrunk to the panel height if too tall. For example, span 2400
        // gives 2280 by 1282, and a height limit of 1080 then gives 1920 by 1080.
        bgWidth = (int) (panelSpan * 0.95);
        bgHeight = bgWidth * 1080 / 1920;
        int maxHeight = panelHeight - offsetY;
        if (bgHeight > maxHeight) {
            bgHeight = maxHeight;
            bgWidth = maxHeight * 1920 / 1080;
        }
    }

    /**
     * Posts introRunnable after delay milliseconds.
     */
    public void scheduleIntroTask(int delay) {
        introHandler.postDelayed(introRunnable, delay);
    }

    /**
     * Each call posts turnRunnable once. turnRunnable re-posts itself through this method while it
     * moves pageState forward.
     */
    public void scheduleTurnTask(int delay) {
        turnHandler.postDelayed(turnRunnable, delay);
    }

    /**
     * Used for layout inflation. The instance initializer below runs before this body and builds a
     * Dialog on MainUI.uiinstance, so that activity must already be set when the view is created.
     */
    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One row of 16 fan values per seat. checkChuanFan treats a row starting with -1 as unfilled
     * and passes it to the engine.
     */
    public int[][] fanNumbers = new int[4][16];

    /**
     * Raw list of tile id + 1 for tiles on show. It is cleared at the start of each play-state
     * frame and refilled by drawHands, drawPlayerHand and drawOutPai.
     */
    List outPaiIds = new ArrayList();

    /**
     * Indexed by engine tile id 0..33 in the same suit order getTileName uses: 万, 条, 饼, winds,
     * dragons.
     */
    public String[] tileNames = {"一万", "二万", "三万", "四万", "五万", "六万", "七万", "八万", "九万", "一条", "二条", "三条", "四条", "五条", "六条", "七条", "八条", "九条", "一饼", "二饼", "三饼", "四饼", "五饼", "六饼", "七饼", "八饼", "九饼", "东风", "南风", "西风", "北风", "中", "发", "白"};

    /**
     * Shared by both ting rows, which set it to 60% alpha.
     */
    public Paint drawPaint = new Paint();

    {
        zimoRects = new ArrayList<>();
        zhuaRects = new ArrayList<>();
        selectedIndices = new ArrayList<>();
        ruleDialog = new Dialog(MainUI.uiinstance, net.telvinia.ad.R.style.POLICY_about);
        // All slots start at -1 so that drawWall draws nothing before the engine fills the wall.
        wallPaiQiang = new int[136];
        for (int i = 0; i < 136; i++) {
            wallPaiQiang[i] = -1;
        }
        pai0Bitmaps = new Bitmap[35];
        pai1Bitmaps = new Bitmap[35];
        pai2Bitmaps = new Bitmap[35];
        pai3Bitmaps = new Bitmap[35];
        pai4Bitmaps = new Bitmap[35];
        pai5Bitmaps = new Bitmap[35];
        canTingIds = new int[64];

        selectedTile = -1;
        isSelectGangMode = false;
        textPaintBase = new Paint();
        textPaintBase.setColor(Color.WHITE);
        textPaintBase.setAntiAlias(true);
        textPaintBase.setTextSize(30.0F);
    }

    /**
     * Draws in layers: table background, logo, and then, once loading has reached 10, the content
     * for the current pageState. In play state, buttons, score, wall, opponent hand, player hand
     * and discards are drawn in that order, so later items cover earlier ones. Ting rows and seat
     * marks go on top for any state after loading.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBitmapIfPresent(canvas, tableBitmap, 0.0F, 0.0F, null);
        int bgType = MainUI.uiinstance.Lemon.bgIndex;
        drawBitmapIfPresent(canvas, midBitmap, logoX, logoY, null);
        // The background and logo show during loading; nothing that needs tile bitmaps is drawn
        // before this point.
        if (loadProgress < 10) return;

        switch (pageState) {
            case 2:
                drawWall(canvas);
                break;
            case 3:
                drawWall(canvas);
                drawDice(canvas);
                break;
            case 5:
                // Cleared before the three draw calls that append to it, so it only lists this
                // frame's tiles.
                outPaiIds.clear();

                drawActionButtons(canvas);
                // bgIndex -1 is the start screen, so the score text is hidden there.
                if (MainUI.uiinstance.Lemon.bgIndex != -1) {
                    int textSize = tileHeight / 4;
                    textPaintBase.setTextSize(textSize);
                    canvas.drawText("积分:" + MainUI.uiinstance.m_Score[0], leftStartX, handBottomY - 2, textPaintBase);
                }

                drawWall(canvas);
                drawHands(canvas);
                drawPlayerHand(canvas, selectedTile);

                int remaining = MainUI.uiinstance.GetOutNum(0) + MainUI.uiinstance.GetOutNum(2);

                drawOutPai(canvas);
                break;
        }

        if (MainUI.uiinstance.GetHasInTinged(0)) {
            drawTingPaiZimo(canvas);
            drawTingPaiZhua(canvas);
        }
        drawTingMarks(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps on the translucent ting rows show the waiting-tile toast and consume the event
        // before any game handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (MainUI.uiinstance.GetHasInTinged(0)) {
                for (RectF rect : zimoRects) {
                    if (rect.contains(x, y)) {
                        showTingTipToast();
                        return true; // 命中并处理，停止后续逻辑
                    }
                }
                for (RectF rect : zhuaRects) {
                    if (rect.contains(x, y)) {
                        showTingTipToast();
                        return true; // 命中并处理，停止后续逻辑
                    }
                }
            }
        }

        // huTextBounds stays null until drawHuCount has run with non-empty text, and the catch
        // lets the touch go on in that case.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            System.out.println("触摸坐标：(" + x + "," + y + ")");
            try {
                if (huTextBounds.contains((int) x, (int) y)) {
                    System.out.println("点击命中文字！");
                    showIntroDialog();
                    return true;
                }
                System.out.println("未命中文字区域");
            } catch (Exception e) {
            }
        }
        // After a finished game, any touch offers a new game unless the activity is closing.
        if (MainUI.uiinstance.Lemon.bgIndex != -1 && MainUI.uiinstance.wancheng && MainUI.uiinstance.GetbOver()) {
            if (!MainUI.uiinstance.isFinishing()) {
                MainUI.uiinstance.newbeginAlert();
            }
            return super.onTouchEvent(event);
        }

        // 检查，摆脱开始界面
        float x = event.getX();
        float y = event.getY();
        float relX = x / viewWidth;
        float relY = y / viewHeight;
        // On the start screen, only the lower middle region starts a game: 30..70% of the width
        // and 70..92% of the height. For example, a 2000 by 1000 view accepts (1000, 800).
        if (MainUI.uiinstance.Lemon.bgIndex == -1 && relX > 0.3 && relX < 0.7 && relY > 0.7 && relY < 0.92) {
            System.out.println("######onTouchEvent#######");
            MainUI.isbeginclick = true;
            MainUI.uiinstance.Lemon.loadSettings();
            MainUI.uiinstance.panelview_two.initLayoutBitmaps();
            MainUI.uiinstance.Lemon.showErrorDialog(7);
            MainUI.uiinstance.TestOneOne();
            MainUI.uiinstance.Lemon.playCardSound(0, 77);
            MainUI.uiinstance.DoBegin();
            MainUI.uiinstance.tingpai = false;
            MainUI.uiinstance.MenuButton.setVisibility(View.VISIBLE);
        }

        // Touches are dropped while an engine step runs or after seat 0 declares ting, when the
        // autoplay acts instead.
        if (isActionRunning) {
            return true;
        }
        if (MainUI.uiinstance.GetHasInTinged(0)) {
            return true;
        }

        // A press hit-tests and handles immediate actions. A tile tap in a selection phase goes to
        // the engine's gang or eat setter, Ting enters selection, and a tap on nothing cancels
        // ting selection. Everything else waits for the release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (pageState != 5) {
                return true;
            }
            handleTouchHit((int) x, (int) y);

            int action = selectedTile;
            if (-1 != action) {
                // In a selection phase a tile tap only marks the choice; the commit comes later
                // through a button.
                if (action < SELECT_LIMIT && MainUI.uiinstance.GetbSelect()) {
                    if (isSelectGangMode) {
                        MainUI.uiinstance.CheckInAndSetGang(selectedTile);
                    } else {
                        MainUI.uiinstance.CheckInAndSetEat(selectedTile);
                    }
                    invalidate();
                    return super.onTouchEvent(event);
                }

                if (SELECT_TING == action) {
                    enterTingMode();
                    return super.onTouchEvent(event);
                }
            } else if (tingSelectMode) {
                // Cancelling restores canTingFlag, so the Ting button is lit again for another
                // try.
                tingSelectMode = false;
                tingCount = 0;
                canTingFlag = true;
                MainUI.uiinstance.CancelTingSelect();
                invalidate();
            }
        } else {
            // A release commits whatever the last press or move hit, through doPutDown. Other
            // non-move actions are consumed.
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                if (event.getAction() == MotionEvent.ACTION_UP && pageState == 5) {
                    selectedIndices.clear();
                    doPutDown(selectedTile);
                }
                return true;
            }
            // A drag hit-tests again, so sliding to another tile or button changes what the
            // release commits.
            if (pageState != 5) {
                return true;
            }
            handleTouchHit((int) x, (int) y);
        }
        invalidate();
        return true;
    }

    /**
     * Folder under the external storage root, built when the class loads.
     */
    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/download_test/";

    /**
     * Writes the bitmap as a PNG named bitmapName.png in DOWNLOAD_DIR. Flush and close errors are
     * printed and not rethrown.
     */
    public void saveBitmapAsPng(String bitmapName, Bitmap bitmap) throws IOException {
        File file = new File(DOWNLOAD_DIR);
        if (!file.exists()) {
            // mkdir creates only the last folder level, which is enough because the storage root
            // already exists.
            file.mkdir();
        }
        File fileName = new File(DOWNLOAD_DIR + bitmapName + ".png");
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
        // PNG compression is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        try {
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
