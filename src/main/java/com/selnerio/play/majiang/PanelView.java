/*
 * Draws a four-seat mahjong table on one custom View and turns touches into game moves, reading
 * hands, walls and legal moves through MainUI.uiinstance. layoutSizes must run before
 * loadAllAssets and loadBackgrounds, because both scale bitmaps to the sizes it computes, many of
 * them static and so shared by every instance; loadAllAssets also needs diceUnit and buttonSize
 * from it. diceTask steps gameState from dice rolling through dealing to discarding. After that,
 * goonTask calls MainUI.Goon and reposts itself until a result code ends the chain; isDelayed
 * keeps at most one run pending. Touches become hoverIndex codes (hand slots 0 to 12, 14 for the
 * drawn tile, 100 and up for buttons) that handleAction passes to MainUI.PutDown. onDraw repaints
 * from MainUI state and records the tap areas the next touch tests.
 */
package com.selnerio.play.majiang;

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

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PanelView extends View {

	/* 游戏阶段 */
	static final int GAMESTATE_INIT = 1;
	/**
	 * MainUI and the tests set and read gameState by number, so these values must stay as they are.
	 */
	static final int GAMESTATE_DICE_ROLLING = 2;
	static final int GAMESTATE_DICE_ROLLED = 3;
	/**
	 * diceTask moves gameState from DICE_ROLLING through DICE_ROLLED and DEALING to DISCARDING.
	 * onDraw has cases only for DICE_ROLLING, DICE_ROLLED and DISCARDING, so in INIT and DEALING
	 * at most the background and jdMidBitmap appear, and hand and button touches are acted on only
	 * in DISCARDING.
	 */
	static final int GAMESTATE_DEALING = 4;
	static final int GAMESTATE_DISCARDING = 5;

	// 选择操作时的动作
	static final int ACTION_CHI = 100;
	/**
	 * Together with ACTION_CHI these are the hoverIndex codes of the six buttons. Hand slots use 0
	 * to 12 and 14, so onTouchEvent (hoverIndex < ACTION_CHI) and updateHoverTile (hoverIndex <
	 * 100) tell a tile from a button by comparing with 100; any new code has to stay at 100 or
	 * above.
	 */
	static final int ACTION_PENG = 101;
	static final int ACTION_GANG = 102;
	static final int ACTION_HU = 103;
	/**
	 * The numbers do not follow the button order: updateHoverTile maps cell 4 to ACTION_TING and
	 * cell 5 to ACTION_PASS, and drawActionButtons draws the ting and pass buttons in those cells.
	 */
	static final int ACTION_PASS = 104;
	static final int ACTION_TING = 105;

	/**
	 * Delay in milliseconds that handleAction, goonTask, checkHuOrGang, checkAfterDiscard and
	 * dealTiles pass when they schedule the next step; the dice steps use their own 1000 and 500
	 * ms.
	 */
	static final int DELAY_SHORT = 800;

	/* 左右两家弃牌每列最多张数 */
	static int maxRowOther = 15;
	/* 上下两家弃牌每行张数 */
	static int visibleCount = 10;

	/* 行动处理标记 */
	static boolean isDelayed;
	/**
	 * isDelayed is set when goonTask is posted and cleared when it starts running; postAction and
	 * postActionAfterDiscard return without posting while it is set, so at most one goonTask waits
	 * in actionHandler. Being static, the flag is shared by every PanelView.
	 */
	static boolean isDealing;

	/* 尺寸默认值 */
	static final int TILE_W_DEFAULT = 129, TILE_H_DEFAULT = 200;
	/**
	 * These defaults hold only until layoutSizes runs. The size fields below are static, so each
	 * layoutSizes call overwrites them for every PanelView instance and for any code reading them
	 * through the class.
	 */
	static final int SIDE_W_DEFAULT = 120, SIDE_H_DEFAULT = 80;

	/* 尺寸（由 layoutSizes 动态计算赋值） */
	// 牌宽高
	static int tileWidth = TILE_W_DEFAULT;
	static int tileHeight = TILE_H_DEFAULT;
	// 侧牌宽高
	static int sideTileWidth = SIDE_W_DEFAULT;
	static int sideTileHeight = SIDE_H_DEFAULT;
	// 侧牌区域宽高
	static int sideWidth = SIDE_W_DEFAULT;
	static int sideHeight = SIDE_H_DEFAULT;
	// 侧牌宽高基准值
	static int sideWidthBase = SIDE_W_DEFAULT;
	static int sideHeightBase = SIDE_H_DEFAULT;
	// 牌墙小牌宽高
	static int smallTileWidth = TILE_W_DEFAULT;
	static int smallTileHeight = TILE_H_DEFAULT;
	// 对家牌和弃牌宽高
	static int handTileWidth = TILE_W_DEFAULT;
	static int handTileHeight = TILE_H_DEFAULT;
	// 缩放比例
	static float scaleFactor;

	// 骰子尺寸
	public static int diceSize;
	/**
	 * diceUnit is diceSize multiplied by MainUI's density, the pixel size of one cell in the
	 * scaled dice sheet; drawDice copies a diceUnit cell into a diceSize square on screen. With
	 * diceSize 120 and density 3 the cell is 360 px and the sheet 3600 by 1080.
	 */
	public static int diceUnit;

	private static float labelTextSizeBase = 20f;

	private static float labelTextSize = 16f;

	private static final String downloadDir = Environment.getExternalStorageDirectory() + "/download_test/";

	private float labelTextWidth;
	private float labelHeight;
	/**
	 * labelTextPx stays 0 until the first drawHuLabel call, which takes that zero as its cue to
	 * set the label text size once.
	 */
	private float labelTextPx;

	/** 根据 dp 值计算像素 */
	private int dpToPx(Context context, float dp) {
		// Adds 0.5 before the int cast so positive results round to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Decodes every tile, button and marker bitmap and scales each to sizes that layoutSizes must
	 * already have set, since a zero width or height makes createScaledBitmap throw. After each
	 * group it raises loadStep and calls RefreshViewPos. onDraw waits for loadStep 10, reached
	 * once the paidownping faces are in (1 + 2 + 2 + 2 + 2 + 2 = 11), so the first table frames
	 * can lack buttons; drawBitmapSafe skips those null bitmaps.
	 */
	public void loadAllAssets() {
		// 初始化进度
		loadStep = 0;
		loadTotal = 16;

		Bitmap raw;
		int i;

		// ===== 1. 骰子 =====
		raw = loadAssetBitmap("sezi.dmt");
		// The dice sheet is scaled to 10 by 3 cells of diceUnit, which layoutSizes must
		// already have set. drawDice takes each face from the third row, with the column equal to
		// the die value.
		diceBitmap = Bitmap.createScaledBitmap(raw, 10 * diceUnit, 3 * diceUnit, true);
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 2. 自己的立牌（paidownli1~35）=====
		paiDownLiBitmaps[0] = loadAssetBitmap("paidownli1.dmt");
		// Index i holds asset number i + 1. Indexes 0 to 33 are the same tile indexes used for
		// tileNames, and every face-down tile in this class comes from index 34 of one of these
		// arrays, cropped or scaled as each seat needs.
		paiDownLiBitmaps[1] = loadAssetBitmap("paidownli2.dmt");
		paiDownLiBitmaps[2] = loadAssetBitmap("paidownli3.dmt");
		paiDownLiBitmaps[3] = loadAssetBitmap("paidownli4.dmt");
		paiDownLiBitmaps[4] = loadAssetBitmap("paidownli5.dmt");
		paiDownLiBitmaps[5] = loadAssetBitmap("paidownli6.dmt");
		paiDownLiBitmaps[6] = loadAssetBitmap("paidownli7.dmt");
		paiDownLiBitmaps[7] = loadAssetBitmap("paidownli8.dmt");
		paiDownLiBitmaps[8] = loadAssetBitmap("paidownli9.dmt");
		paiDownLiBitmaps[9] = loadAssetBitmap("paidownli10.dmt");
		paiDownLiBitmaps[10] = loadAssetBitmap("paidownli11.dmt");
		paiDownLiBitmaps[11] = loadAssetBitmap("paidownli12.dmt");
		paiDownLiBitmaps[12] = loadAssetBitmap("paidownli13.dmt");
		paiDownLiBitmaps[13] = loadAssetBitmap("paidownli14.dmt");
		paiDownLiBitmaps[14] = loadAssetBitmap("paidownli15.dmt");
		paiDownLiBitmaps[15] = loadAssetBitmap("paidownli16.dmt");
		paiDownLiBitmaps[16] = loadAssetBitmap("paidownli17.dmt");
		paiDownLiBitmaps[17] = loadAssetBitmap("paidownli18.dmt");
		paiDownLiBitmaps[18] = loadAssetBitmap("paidownli19.dmt");
		paiDownLiBitmaps[19] = loadAssetBitmap("paidownli20.dmt");
		paiDownLiBitmaps[20] = loadAssetBitmap("paidownli21.dmt");
		paiDownLiBitmaps[21] = loadAssetBitmap("paidownli22.dmt");
		paiDownLiBitmaps[22] = loadAssetBitmap("paidownli23.dmt");
		paiDownLiBitmaps[23] = loadAssetBitmap("paidownli24.dmt");
		paiDownLiBitmaps[24] = loadAssetBitmap("paidownli25.dmt");
		paiDownLiBitmaps[25] = loadAssetBitmap("paidownli26.dmt");
		paiDownLiBitmaps[26] = loadAssetBitmap("paidownli27.dmt");
		paiDownLiBitmaps[27] = loadAssetBitmap("paidownli28.dmt");
		paiDownLiBitmaps[28] = loadAssetBitmap("paidownli29.dmt");
		paiDownLiBitmaps[29] = loadAssetBitmap("paidownli30.dmt");
		paiDownLiBitmaps[30] = loadAssetBitmap("paidownli31.dmt");
		paiDownLiBitmaps[31] = loadAssetBitmap("paidownli32.dmt");
		paiDownLiBitmaps[32] = loadAssetBitmap("paidownli33.dmt");
		paiDownLiBitmaps[33] = loadAssetBitmap("paidownli34.dmt");
		paiDownLiBitmaps[34] = loadAssetBitmap("paidownli35.dmt");
		// Every standing tile is scaled to the full tileWidth by tileHeight. A failed load leaves
		// a null entry, and createScaledBitmap on null throws, so one missing asset stops the
		// whole load.
		for (i = 0; i < 35; i++) {
			paiDownLiBitmaps[i] = Bitmap.createScaledBitmap(paiDownLiBitmaps[i], tileWidth, tileHeight, true);
		}
		// Each 35-bitmap group counts as two progress steps.
		loadStep++;
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 3. 自己倒下的牌（paidowntang1~35），同时生成牌墙/弃牌用的小牌 =====
		paiDownTangBitmaps[0] = loadAssetBitmap("paidowntang1.dmt");
		paiDownTangBitmaps[1] = loadAssetBitmap("paidowntang2.dmt");
		paiDownTangBitmaps[2] = loadAssetBitmap("paidowntang3.dmt");
		paiDownTangBitmaps[3] = loadAssetBitmap("paidowntang4.dmt");
		paiDownTangBitmaps[4] = loadAssetBitmap("paidowntang5.dmt");
		paiDownTangBitmaps[5] = loadAssetBitmap("paidowntang6.dmt");
		paiDownTangBitmaps[6] = loadAssetBitmap("paidowntang7.dmt");
		paiDownTangBitmaps[7] = loadAssetBitmap("paidowntang8.dmt");
		paiDownTangBitmaps[8] = loadAssetBitmap("paidowntang9.dmt");
		paiDownTangBitmaps[9] = loadAssetBitmap("paidowntang10.dmt");
		paiDownTangBitmaps[10] = loadAssetBitmap("paidowntang11.dmt");
		paiDownTangBitmaps[11] = loadAssetBitmap("paidowntang12.dmt");
		paiDownTangBitmaps[12] = loadAssetBitmap("paidowntang13.dmt");
		paiDownTangBitmaps[13] = loadAssetBitmap("paidowntang14.dmt");
		paiDownTangBitmaps[14] = loadAssetBitmap("paidowntang15.dmt");
		paiDownTangBitmaps[15] = loadAssetBitmap("paidowntang16.dmt");
		paiDownTangBitmaps[16] = loadAssetBitmap("paidowntang17.dmt");
		paiDownTangBitmaps[17] = loadAssetBitmap("paidowntang18.dmt");
		paiDownTangBitmaps[18] = loadAssetBitmap("paidowntang19.dmt");
		paiDownTangBitmaps[19] = loadAssetBitmap("paidowntang20.dmt");
		paiDownTangBitmaps[20] = loadAssetBitmap("paidowntang21.dmt");
		paiDownTangBitmaps[21] = loadAssetBitmap("paidowntang22.dmt");
		paiDownTangBitmaps[22] = loadAssetBitmap("paidowntang23.dmt");
		paiDownTangBitmaps[23] = loadAssetBitmap("paidowntang24.dmt");
		paiDownTangBitmaps[24] = loadAssetBitmap("paidowntang25.dmt");
		paiDownTangBitmaps[25] = loadAssetBitmap("paidowntang26.dmt");
		paiDownTangBitmaps[26] = loadAssetBitmap("paidowntang27.dmt");
		paiDownTangBitmaps[27] = loadAssetBitmap("paidowntang28.dmt");
		paiDownTangBitmaps[28] = loadAssetBitmap("paidowntang29.dmt");
		paiDownTangBitmaps[29] = loadAssetBitmap("paidowntang30.dmt");
		paiDownTangBitmaps[30] = loadAssetBitmap("paidowntang31.dmt");
		paiDownTangBitmaps[31] = loadAssetBitmap("paidowntang32.dmt");
		paiDownTangBitmaps[32] = loadAssetBitmap("paidowntang33.dmt");
		paiDownTangBitmaps[33] = loadAssetBitmap("paidowntang34.dmt");
		paiDownTangBitmaps[34] = loadAssetBitmap("paidowntang35.dmt");
		for (i = 0; i < 35; i++) {
			// smallTileBitmaps must be scaled from the source first, because the next statement
			// replaces the array entry with its tileWidth by tileHeight copy. The small set uses
			// handTileWidth and handTileHeight (0.48 of a tile, for example 56 by 90 for a 117 by
			// 188 tile), not smallTileWidth, and drawDiscards measures its rows by this width.
			smallTileBitmaps[i] = Bitmap.createScaledBitmap(paiDownTangBitmaps[i], handTileWidth, handTileHeight, true);
			paiDownTangBitmaps[i] = Bitmap.createScaledBitmap(paiDownTangBitmaps[i], tileWidth, tileHeight, true);
		}
		loadStep++;
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 4-6. 左家(paizuo)、右家(paiyou)、对家(paidownping) 的牌面 =====
		loadPaiFaceBitmaps("paizuo", paiZuoBitmaps, sideWidth, sideHeight);
		loadStep++;
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		loadPaiFaceBitmaps("paiyou", paiYouBitmaps, sideWidth, sideHeight);
		loadStep++;
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		loadPaiFaceBitmaps("paidownping", paiDownPingBitmaps, handTileWidth, handTileHeight);
		loadStep++;
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 7. 操作按钮 - 吃 (c1, c2) =====
		chiBitmap = loadAssetBitmap("c1.dmt");
		chiGrayBitmap = loadAssetBitmap("c2.dmt");
		// 缩放到按钮尺寸
		chiBitmap = Bitmap.createScaledBitmap(chiBitmap, buttonSize, buttonSize, true);
		chiGrayBitmap = Bitmap.createScaledBitmap(chiGrayBitmap, buttonSize, buttonSize, true);
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 8. 操作按钮 - 碰 (p1, p2) =====
		pengBitmap = loadAssetBitmap("p1.dmt");
		pengGrayBitmap = loadAssetBitmap("p2.dmt");
		pengBitmap = Bitmap.createScaledBitmap(pengBitmap, buttonSize, buttonSize, true);
		pengGrayBitmap = Bitmap.createScaledBitmap(pengGrayBitmap, buttonSize, buttonSize, true);
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 9. 操作按钮 - 杠 (g1, g2) =====
		gangBitmap = loadAssetBitmap("g1.dmt");
		gangGrayBitmap = loadAssetBitmap("g2.dmt"); // 杠的灰色版本
		gangBitmap = Bitmap.createScaledBitmap(gangBitmap, buttonSize, buttonSize, true);
		gangGrayBitmap = Bitmap.createScaledBitmap(gangGrayBitmap, buttonSize, buttonSize, true);
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 10. 操作按钮 - 胡 (hu, h2) =====
		huBitmap = loadAssetBitmap("hu.dmt");
		huGrayBitmap = loadAssetBitmap("h2.dmt");
		huBitmap = Bitmap.createScaledBitmap(huBitmap, buttonSize, buttonSize, true);
		huGrayBitmap = Bitmap.createScaledBitmap(huGrayBitmap, buttonSize, buttonSize, true);
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 11. 操作按钮 - 过 (guo1, guo2) =====
		guoBitmap = loadAssetBitmap("guo1.dmt");
		guoGrayBitmap = loadAssetBitmap("guo2.dmt");
		guoBitmap = Bitmap.createScaledBitmap(guoBitmap, buttonSize, buttonSize, true);
		guoGrayBitmap = Bitmap.createScaledBitmap(guoGrayBitmap, buttonSize, buttonSize, true);
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 12. 操作按钮 - 听 (t1, t2) 与当前出牌方向 =====
		tingBitmap = loadAssetBitmap("t1.dmt");
		tingGrayBitmap = loadAssetBitmap("t2.dmt");
		tingBitmap = Bitmap.createScaledBitmap(tingBitmap, buttonSize, buttonSize, true);
		tingGrayBitmap = Bitmap.createScaledBitmap(tingGrayBitmap, buttonSize, buttonSize, true);
		// The four direction markers are decoded here and scaled in the next group;
		// drawActionButtons picks one by GetnActive.
		downBitmap = loadAssetBitmap("rdown.dmt");
		rightBitmap = loadAssetBitmap("rright.dmt");
		upBitmap = loadAssetBitmap("rup.dmt");
		leftBitmap = loadAssetBitmap("rleft.dmt");
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();

		// ===== 13. 标记箭头 (arror.dmt) =====
		downBitmap = Bitmap.createScaledBitmap(downBitmap, buttonSize, buttonSize, true);
		rightBitmap = Bitmap.createScaledBitmap(rightBitmap, buttonSize, buttonSize, true);
		upBitmap = Bitmap.createScaledBitmap(upBitmap, buttonSize, buttonSize, true);
		leftBitmap = Bitmap.createScaledBitmap(leftBitmap, buttonSize, buttonSize, true);
		// The marker arrow is a markSize square, half a tile wide. It is drawn over chi or gang
		// options, over ting discard candidates, and over the latest discard of the seat that just
		// played.
		arrowBitmap = loadAssetBitmap("arror.dmt");
		arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, markSize, markSize, true);

		// ===== 14. 听牌和胡牌图标 =====
		loadTileBitmaps();

		// ===== 15. 资源加载完毕 =====
		loadStep++;

		MainUI.uiinstance.RefreshViewPos();
	}

	/** 按 前缀+序号 加载 35 张牌面并缩放 */
	private void loadPaiFaceBitmaps(String prefix, Bitmap[] targets, int width, int height) {
		// Decodes all 35 faces named prefix1 to prefix35 first and scales them in a second pass,
		// writing into targets in place; the caller's array must hold at least 35 entries.
		for (int i = 0; i < 35; i++) {
			targets[i] = loadAssetBitmap(prefix + (i + 1) + ".dmt");
		}
		for (int i = 0; i < 35; i++) {
			targets[i] = Bitmap.createScaledBitmap(targets[i], width, height, true);
		}
	}

	/**
	 * Reads the whole asset into memory, passes the buffer and the count actually read to
	 * MainUI.GetPaiBytes, then decodes the buffer. It returns null on IOException, and
	 * BitmapFactory also returns null when the bytes do not decode, so callers get null rather
	 * than an exception for an unusable asset.
	 */
	Bitmap loadAssetBitmap(String filename) {
		AssetManager am = MainUI.uiinstance.getAssets();
		try (InputStream is = am.open(filename)) {
			// The buffer is sized from available() and filled by a single read; read returns the
			// number of bytes actually copied, which is the count GetPaiBytes receives.
			int length = is.available();
			byte[] data = new byte[length];
			int read = is.read(data, 0, length);
			// 资源文件需先经过处理再解码
			MainUI.uiinstance.GetPaiBytes(data, read);
			return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// 选中的牌向上抬起的偏移
	int hoverOffset = 30;

	public void postIdle(int time) {
		idleHandler.postDelayed(idleTask, time);
	}

	Handler idleHandler = new Handler();

	Runnable idleTask = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Null bitmaps are skipped, so drawing before assets load or after a failed load leaves that
	 * spot empty instead of throwing.
	 */
	public void drawBitmapSafe(Canvas canvas, Bitmap bmp, float left, float top, Paint paint) {
		if (bmp != null)
			canvas.drawBitmap(bmp, left, top, paint);
	}

	/**
	 * Schedules diceTask on diceHandler; diceTask posts itself again with its own delay for each
	 * following dice state.
	 */
	public void postNextTurn(int time) {
		diceHandler.postDelayed(diceTask, time);
	}

	Handler diceHandler = new Handler();

	/** 头像资源 */
	public Bitmap avatarBitmap;
	/**
	 * The avatar bitmaps are public and assigned elsewhere; loadBackgrounds rescales them only
	 * when they are non-null.
	 */
	public Bitmap avatarFrameBitmap;
	public Bitmap diceBitmap;

	/**
	 * Runs one step of the opening per post. DICE_ROLLING schedules the next step in 1000 ms,
	 * picks both dice and hides the dice view through HideSezi. DICE_ROLLED redraws and schedules
	 * dealing in 500 ms. DEALING deals and leaves the view in DISCARDING without reposting, and
	 * goonTask drives play from then on. Any other state returns without effect.
	 */
	Runnable diceTask = new Runnable() {

		@Override
		public void run() {
			switch (gameState) {
			case GAMESTATE_DICE_ROLLING: { // 摇骰子
				gameState = GAMESTATE_DICE_ROLLED;
				postNextTurn(1000);
				// Math.random() * 6 truncated gives 0 to 5; for example 0.74 * 6 = 4.44 gives 4.
				// drawDice uses the value as the sheet column, and dealTiles passes the sum, 0 to
				// 10, to SetSezi.
				dice1 = (int) (Math.random() * 6);
				try {
					// The sleep blocks the handler's thread for 300 ms between the two dice
					// values.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dice2 = (int) (Math.random() * 6);
				MainUI.uiinstance.HideSezi();
				break;
			}
			case GAMESTATE_DICE_ROLLED: { // 摇完骰子
				gameState = GAMESTATE_DEALING;
				MainUI.uiinstance.panelview_jd.invalidate();
				postNextTurn(500);
				return;
			}
			case GAMESTATE_DEALING: { // 发牌
				dealTiles();
				// gameState changes after dealTiles returns, but dealTiles only posts goonTask
				// with a delay on a handler of the same thread, so the state is DISCARDING before
				// goonTask first runs.
				gameState = GAMESTATE_DISCARDING;
				break;
			}
			default:
				return;
			}
			MainUI.uiinstance.panelview_jd.invalidate();
		}
	};

	/**
	 * Posts checkHuOrGang after delay, with a new Runnable on every call; unlike postAction there
	 * is no flag, so each call schedules its own check.
	 */
	void postCheckHu(final int delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkHuOrGang(delay);
			}
		}, delay);
	}

	Handler handler = new Handler();

	Runnable delayedTurnTask = new Runnable() {
		@Override
		public void run() {
			handleAction(14); // 打出刚摸的牌
		}
	};

	Handler actionHandler = new Handler();

	/**
	 * If a goonTask is already waiting, the request is dropped; otherwise isDelayed is set and
	 * goonTask runs after delayMs. goonTask clears the flag as its first step, so its own calls to
	 * postAction can queue the next run.
	 */
	public void postAction(int delayMs) {
		if (isDelayed) {
			return;
		}
		isDelayed = true;
		actionHandler.postDelayed(goonTask, delayMs);
	}

	/**
	 * True while the selection mode picks a gang rather than a chi: handleAction sets it for
	 * PutDown result 8 and clears it for 7. onTouchEvent, drawPlayer0Tiles and drawActionButtons
	 * branch on it whenever GetbSelect is true.
	 */
	boolean isSelectingGang;

	// 视图尺寸（由 layoutSizes() 动态计算赋值）
	public int viewWidth;
	public int viewHeight;

	// 游戏状态
	public int gameState;

	/* 骰子点数 */
	int dice1, dice2;
	// 骰子位置
	public int dice1X, dice1Y, dice2X, dice2Y;

	Bitmap spareBitmap;

	// 屏幕尺寸（由 layoutSizes() 动态计算赋值）
	int screenWidth;
	int screenHeight;
	int screenMarginX;
	int screenMarginY;
	// 背景
	Bitmap backgroundBitmap;
	// 标题
	Bitmap titleBitmap;
	int titleWidth;
	int titleHeight;

	// 牌区域边界
	int wallLeft;
	/**
	 * With wallLeft these four edges bound the play area in view pixels, and layoutSizes derives
	 * most other positions from them. For a 2400 by 1080 panel with margin 80 and no top padding
	 * they are 122, 14, 2358 and 1066.
	 */
	int wallTop;
	int wallRight;
	int wallBottom;
	int topRowX;
	int topRowY;
	int rightColumnX;
	int bottomColumnY;
	int leftColumnX;
	int tileStartY;
	int tileOriginX;
	int sideTileStepY;
	/**
	 * The button row is six cells of buttonSize + gapWidth starting at handRowX, plus a seventh
	 * for the direction marker; markSize is the side of the arrow marker.
	 */
	int gapWidth, buttonSize, markSize;
	int sideRowY;
	int sideStartX;
	int sideStartY;
	int sideRightX;
	int sideBoxSize;
	int labelX;
	int labelY;
	// 操作按钮行位置
	int handRowX;
	/**
	 * actionY is the top of the button row, three gaps above the hand's top edge.
	 */
	int actionY;
	/**
	 * loadBackgrounds sets jdX and jdY so that jdMidBitmap is centred horizontally with its bottom
	 * edge on the screen's vertical middle.
	 */
	public float jdX;
	public float jdY;
	/* 底部手牌 */
	int handStartX;
	int handY;
	/* 对家手牌 */
	int handStartXOther;
	int handStartYOther;
	public Bitmap jdMidBitmap;

	/* 资源加载进度 */
	public int loadStep = 0, loadTotal = 10;

	/* 牌墙数据 */
	int[] paiQiang = new int[136];

	// 当前触摸到的牌或按钮
	public int hoverIndex = -1;

	// 最近一次出牌操作的结果
	int lastAction;

	/**
	 * Each array is indexed by tile index 0 to 33 plus 34 for the back; isValidTile checks an
	 * index against the array length before most reads.
	 */
	Bitmap[] paiDownLiBitmaps = new Bitmap[35];
	Bitmap[] paiDownTangBitmaps = new Bitmap[35];
	Bitmap[] paiZuoBitmaps = new Bitmap[35];
	Bitmap[] paiYouBitmaps = new Bitmap[35];
	Bitmap[] paiDownPingBitmaps = new Bitmap[35];
	Bitmap[] smallTileBitmaps = new Bitmap[35];
	/**
	 * Each button has a normal and a gray bitmap; drawActionButtons chooses between them by the
	 * can flags it recomputes every frame.
	 */
	Bitmap pengBitmap, gangBitmap, huBitmap, guoBitmap, chiBitmap;
	Bitmap pengGrayBitmap, huGrayBitmap, guoGrayBitmap;
	Bitmap chiGrayBitmap, tingBitmap, tingGrayBitmap, gangGrayBitmap, upBitmap, downBitmap, leftBitmap, rightBitmap;
	Bitmap arrowBitmap;

	/**
	 * 34 names in tile index order: nine for each of three suits, then seven honour tiles. There
	 * is no name for index 34, so showTingHint adds no name for such an index.
	 */
	public String[] tileNames = new String[] { "一万", "二万", "三万", "四万", "五万", "六万", "七万", "八万", "九万",
			"一条", "二条", "三条", "四条", "五条", "六条", "七条", "八条", "九条", "一饼", "二饼", "三饼", "四饼", "五饼", "六饼", "七饼", "八饼", "九饼",
			"东风", "南风", "西风", "北风", "中", "发", "白" };
	/**
	 * Indexed by seat, as labelPoints is: 0 own seat, 1 right, 2 across, 3 left. loadTileBitmaps
	 * scales the own-seat icons to twice buttonSize.
	 */
	private Bitmap[] tingTiles = new Bitmap[4];
	private Bitmap[] huTiles = new Bitmap[4];
	private Point[] labelPoints = new Point[4];

	public Paint overlayPaint = new Paint();
	/**
	 * drawTingZimoTiles and drawTingZhuaTiles rebuild these lists on each frame that draws them.
	 * onTouchEvent tests taps against the rectangles from the last such frame, so the lists stay
	 * empty until a ting frame has been drawn.
	 */
	public List<RectF> tingZimoRects = new ArrayList<>();
	public List<RectF> tingZhuaRects = new ArrayList<>();

	/**
	 * One 16-entry row per recorded win. checkFanNumbers fills the first row whose first entry is
	 * -1; Java starts every entry at 0, so a row is chosen only after other code writes -1 into
	 * it.
	 */
	public int[][] fanNumbers = new int[4][16];

	/**
	 * Built during construction with MainUI.uiinstance as its context, so that instance has to
	 * exist before this view is inflated; showIntro reuses this one Dialog for every call.
	 */
	Dialog dialog = new Dialog(MainUI.uiinstance, net.telvinia.ad.R.style.POLICY_about);

	/** 初始化尺寸计算（需要在加载图片前调用） */
	public void layoutSizes(int margin, int paddingTop, int panelW, int panelH) {
		// 屏幕尺寸
		screenWidth = panelW;
		screenMarginX = margin;
		screenHeight = panelH;
		screenMarginY = paddingTop;
		// 视图尺寸
		viewWidth = panelW;
		viewHeight = panelH;

		// 基础牌尺寸
		tileWidth = 124;
		tileHeight = 200;
		sideTileWidth = 120;
		sideTileHeight = 81;
		sideWidth = 120;
		sideHeight = 81;

		// 牌区域边距
		int span = panelW - margin;
		// unit is 1/160 of the width right of the margin and sets all four wall margins. Example:
		// panelW 2400 and margin 80 give span 2320 and unit 14 by integer division, so wallLeft =
		// 80 + 42 = 122 and wallRight = 2400 − 42 = 2358. With panelH 1080 and paddingTop 0,
		// wallTop is 14 and wallBottom 1066.
		int unit = span / 160;
		int margin3 = unit * 3;
		wallLeft = margin + margin3;
		wallTop = paddingTop + unit;
		wallRight = panelW - margin3;
		wallBottom = panelH - unit;

		// 根据牌区域宽度计算缩放比例，宽屏（宽高比≥2）按 19 张牌宽，否则按 15 张
		int availWidth = wallRight - wallLeft;
		// panelW / panelH is integer division, so any ratio from 2.0 up counts as wide and fits 19
		// tile widths, while 1.99 fits 15. For 2400 by 1080, 2400 / 1080 = 2 and availWidth 2236 /
		// 19 = 117, so scale = 117 / 124, about 0.94.
		float scale = (float) (panelW / panelH >= 2 ? availWidth / 19 : availWidth / 15) / 124;
		scaleFactor = scale;

		// Every later size comes from scale and is truncated: tileWidth is about 117 and
		// tileHeight 188 in the example. The side tiles shrink further by 0.6 and 0.65 (67 by 49),
		// and the side areas are 1.3 times that (87 by 63). The across and discard tiles take 0.48
		// of a tile (56 by 90), the wall tiles 0.4 (46 by 75), and sideBoxSize is 188 / 7 = 26.
		tileWidth = (int) (124 * scale);
		tileHeight = (int) (200 * scale);
		sideTileWidth = (int) (120 * scale * 0.6);
		sideTileHeight = (int) (81 * scale * 0.65);
		sideWidth = (int) (sideTileWidth * 1.3);
		sideHeight = (int) (sideTileHeight * 1.3);
		handTileWidth = (int) (tileWidth * 0.48);
		handTileHeight = (int) (tileHeight * 0.48);
		sideWidthBase = sideTileWidth;
		sideHeightBase = sideTileHeight;
		smallTileWidth = (int) (tileWidth * 0.4);
		smallTileHeight = (int) (tileHeight * 0.4);
		sideBoxSize = tileHeight / 7;

		// 选中抬起偏移
		hoverOffset = tileHeight / 6;

		// 牌墙位置
		tileOriginX = (availWidth - smallTileWidth * 17) / 2 + wallLeft;
		// wallRight − wallLeft + wallLeft is wallRight, so this column sits two wall-tile heights
		// and one sideBoxSize left of wallRight (2182 in the example). drawWall draws the
		// right-hand wall and drawDiscards the right seat's discards from it, while rightColumnX
		// (223) plays the same part on the left.
		leftColumnX = wallRight - wallLeft + wallLeft - smallTileHeight * 2 - sideBoxSize;
		rightColumnX = wallLeft + smallTileHeight + sideBoxSize;
		// One tenth of the gap between the inner edges of the two wall columns: (2182 − (223 +
		// 46)) / 10 = 191 in the example.
		buttonSize = (leftColumnX - (rightColumnX + smallTileWidth)) / 10;
		// tileStartY uses the buttonSize just computed. buttonSize itself is computed again further
		// down.
		tileStartY = wallBottom - tileHeight - smallTileHeight - sideBoxSize - buttonSize;
		topRowX = tileOriginX;
		sideRowY = handTileHeight + wallTop + sideBoxSize;
		// Both start the vertical walls so that 17 wall-tile heights are centred between wallTop
		// and wallBottom; drawWall overwrites both on each frame.
		bottomColumnY = topRowY = (wallBottom - wallTop - smallTileHeight * 17) / 2 + wallTop;

		// 标签位置
		labelX = (wallRight - wallLeft - 74) / 2 + wallLeft;
		labelY = (wallBottom - wallTop - 33) / 2 + wallTop;

		// 手牌位置
		handStartX = (wallRight - wallLeft - tileWidth * 14 - tileWidth / 2) / 2 + wallLeft;
		handY = wallBottom - tileHeight;
		// The across hand is centred on 12 hand-size tiles plus half a full tile and starts at
		// wallTop.
		handStartXOther = (wallRight - wallLeft - handTileWidth * 12 - tileWidth / 2) / 2 + wallLeft;
		handStartYOther = wallTop;

		// 侧牌位置
		sideStartX = wallLeft;
		sideStartY = sideBoxSize + smallTileHeight;
		sideRightX = wallRight - wallLeft + wallLeft - smallTileHeight;
		// Used as a y coordinate: the right seat's column starts tileWidth pixels from the top,
		// before drawPlayer1Tiles adds its offsets.
		sideTileStepY = tileWidth;

		// 操作按钮位置
		gapWidth = 5;
		buttonSize = (leftColumnX - (rightColumnX + smallTileWidth)) / 10;
		// Centres the six button cells: (2236 − 196 × 6) / 2 + 122 = 652 in the example. The
		// direction marker drawn in a seventh cell lies outside this centred span.
		handRowX = (wallRight - wallLeft - (buttonSize + gapWidth) * 6) / 2 + wallLeft;
		actionY = handY - gapWidth * 3 - buttonSize;
		markSize = tileWidth / 2;

		// 骰子尺寸
		diceSize = (wallRight - wallLeft) * 8 / 100;
		if (diceSize > 120) {
			diceSize = 120;
		}
		diceUnit = (int) (MainUI.uiinstance.density * diceSize);

		// 标题尺寸（16:9，不超过可用高度）
		titleWidth = (int) (span * 0.95);
		titleHeight = titleWidth * 1080 / 1920;
		int maxTitleHeight = panelH - paddingTop;
		if (titleHeight > maxTitleHeight) {
			titleHeight = maxTitleHeight;
			titleWidth = maxTitleHeight * 1920 / 1080;
		}
	}

	public void loadBackgrounds() {
		// bgIndex -1 shares the b1 image with 1, and any value not listed falls back to b0. The
		// image is stretched to viewWidth by viewHeight, so layoutSizes has to run first. bgIndex
		// -1 also marks the start screen for onTouchEvent and onDraw.
		int bgIndex = MainUI.uiinstance.Lemon.bgIndex;
		switch (bgIndex) {
		case -1:
		case 1:
			backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b1);
			break;
		case 2:
			backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b2);
			break;
		case 3:
			backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b3);
			break;
		case 4:
			backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b4);
			break;
		case 5:
			backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b5);
			break;
		case 6:
			backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b6);
			break;
		default:
			backgroundBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.b0);
			break;
		}
		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, viewWidth, viewHeight, true);
		// 头像资源（动态缩放到游戏尺寸）
		int avatarSize = (viewWidth - wallLeft) * 10 / 125;
		int frameSize = (viewHeight - wallTop) * 10 / 52;
		if (avatarBitmap != null) {
			int avatarW = avatarSize * 2 / 3;
			avatarBitmap = Bitmap.createScaledBitmap(avatarBitmap, avatarW, (int) (avatarW / 0.69), true);
		}
		if (avatarFrameBitmap != null) {
			float frameW = avatarSize * 0.7f;
			avatarFrameBitmap = Bitmap.createScaledBitmap(avatarFrameBitmap, (int) frameW, (int) (frameW / 0.92), true);
		}

		if (titleBitmap != null) {
			titleBitmap = Bitmap.createScaledBitmap(titleBitmap, titleWidth, titleHeight, true);
		}

		jdMidBitmap = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.majiangjd_mid);
		// Half the screen wide with a height of 0.23 of that: 1200 by 276 for a 2400 px screen.
		// That gives jdX 600 and, on a 1080 px screen, jdY 540 − 276 = 264.
		jdMidBitmap = Bitmap.createScaledBitmap(jdMidBitmap, screenWidth / 2, screenWidth / 2 * 230 / 1000, true);
		jdX = (screenWidth / 2 - jdMidBitmap.getWidth() / 2);
		jdY = (screenHeight / 2 - jdMidBitmap.getHeight());
	}

	/**
	 * Checks run in this order: ting hint areas and the label on a press, the game-over prompt,
	 * the start area, the isProcessing and own-ting locks, and last the hand and buttons. A press
	 * sets hoverIndex and the selection, and a move updates them. A release in DISCARDING hands
	 * hoverIndex to handleAction, so nothing is committed until the finger lifts. Coordinates are
	 * view pixels, except in the start area, which uses fractions of the view size.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();

			// 听牌后点击自摸/抓和提示区，弹出可和的牌
			if (MainUI.uiinstance.GetHasInTinged(0)) {
				// The rectangles are those recorded by the last frame's ting overlay; a tap on any
				// of them shows the toast instead of acting on the table.
				for (RectF rect : tingZimoRects) {
					if (rect.contains(x, y)) {
						showTingHint();
						return true;
					}
				}
				for (RectF rect : tingZhuaRects) {
					if (rect.contains(x, y)) {
						showTingHint();
						return true;
					}
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			System.out.println("触摸坐标：(" + x + "," + y + ")");
			// labelBounds stays null until drawHuLabel has run, and contains then throws; the
			// empty catch lets such a touch go on to the checks below.
			try {
				if (labelBounds.contains((int) x, (int) y)) {
					System.out.println("点击命中文字！");
					showIntro();
					return true;
				} else {
					System.out.println("未命中文字区域");
				}
			} catch (Exception e) {
			}
		}
		MainUI wjg = MainUI.uiinstance;
		// While bgIndex is not -1 and both wancheng and GetbOver hold, every touch event opens
		// MainUI's new-round prompt (unless the activity is finishing) and goes no further.
		if (wjg.Lemon.bgIndex != -1 && wjg.wancheng && wjg.GetbOver()) { // 游戏结束
			if (!MainUI.uiinstance.isFinishing()) {
				MainUI.uiinstance.newbeginAlert();
			}
			return super.onTouchEvent(event);
		}

		float xx = event.getX();
		float yy = event.getY();
		// Fractions of the view size for the start area: on a 2400 by 1080 view the area is x 720
		// to 1680 and y 756 to about 994. The branch does not return, so the same touch then meets
		// the checks below.
		float x = xx / viewWidth;
		float y = yy / viewHeight;

		// 开始界面点击开始区域
		if (MainUI.uiinstance.Lemon.bgIndex == -1
				&& x > 0.3 && x < 0.7 && y > 0.7 && y < 0.92) {
			System.out.println("######onTouchEvent#######");
			MainUI.isbeginclick = true;
			MainUI.uiinstance.Lemon.loadSettings();
			MainUI.uiinstance.panelview_jd.loadBackgrounds();
			MainUI.uiinstance.Lemon.showErrorDialog(7);
			MainUI.uiinstance.TestOneOne();
			MainUI.uiinstance.Lemon.playCardSound(0, 77);
			MainUI.uiinstance.DoBegin();
			MainUI.uiinstance.tingpai = false;
			MainUI.uiinstance.MenuButton.setVisibility(View.VISIBLE);
		}

		// isProcessing is set while goonTask runs; touches that arrive then are consumed without
		// effect.
		if (isProcessing) {
			return true;
		}
		// Once the own seat has declared ting, hand and button touches are ignored and
		// checkAfterDiscard plays for it from goonTask.
		if (MainUI.uiinstance.GetHasInTinged(0)) {
			System.out.println("已经听牌");
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Presses outside DISCARDING are consumed, so the dice and dealing phases take no hand
			// or button input.
			if (GAMESTATE_DISCARDING != gameState) {
				return true;
			}
			updateHoverTile((int) xx, (int) yy);

			if (-1 != hoverIndex) {
				// In selection mode a hand slot picks the gang or chi tiles through MainUI instead
				// of discarding, and the view redraws at once to lift the chosen tiles.
				if (hoverIndex < ACTION_CHI && MainUI.uiinstance.GetbSelect()) {
					if (isSelectingGang) {
						MainUI.uiinstance.CheckInAndSetGang(hoverIndex);
					} else
						MainUI.uiinstance.CheckInAndSetEat(hoverIndex);
					invalidate();
					return super.onTouchEvent(event);
				}
				if (ACTION_TING == hoverIndex) {
					enterTingMode();
					return super.onTouchEvent(event);
				}
			} else if (inTingSelect) { // 取消听牌
				inTingSelect = false;
				canTingCount = 0;
				canTing = true;
				MainUI.uiinstance.CancelTingSelect();
				invalidate();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (gameState != GAMESTATE_DISCARDING) {
				return true;
			}
			updateHoverTile((int) xx, (int) yy);
		} else {
			// Every event other than press and move ends here, and only a release in DISCARDING
			// acts. The selection is cleared first so the lifted tile drops, then hoverIndex,
			// which may be -1 or a button code, goes to handleAction.
			if (event.getAction() == MotionEvent.ACTION_UP && gameState == GAMESTATE_DISCARDING) {
				selectedIds.clear();
				handleAction(hoverIndex);
			}
			return true;
		}

		invalidate();
		return true;
	}

	/**
	 * Only rejects negatives; there is no upper bound, so a value can pass that is not a valid
	 * array index.
	 */
	public static boolean isValidIndex(int index) {
		return index >= 0;
	}

	/**
	 * True for 0 up to bitmaps.length − 1: with a 35-entry array, 34 passes while 35 and -1 fail.
	 */
	public static boolean isValidTile(int index, Bitmap[] bitmaps) {
		if (index >= bitmaps.length)
			return false;
		return index >= 0;
	}

	/**
	 * The background is always drawn. The table appears only after the start tap (bgIndex not -1
	 * and isbeginclick) and once loadStep reaches 10. The dice states draw the wall, with the dice
	 * once rolled; DISCARDING draws the full table.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		drawBitmapSafe(canvas, backgroundBitmap, 0f, 0f, null);

		if (MainUI.uiinstance.Lemon.bgIndex != -1 && MainUI.isbeginclick) {
			drawBitmapSafe(canvas, jdMidBitmap, jdX, jdY, null);
			if (loadStep < 10) {
				return;
			}

			switch (gameState) {
			case GAMESTATE_DICE_ROLLING: { // 摇骰子前
				drawWall(canvas);
				break;
			}
			case GAMESTATE_DICE_ROLLED: { // 摇骰子
				drawWall(canvas);
				drawDice(canvas);
				break;
			}
			case GAMESTATE_DISCARDING: {
				// shownTileIds is rebuilt each frame: it is cleared here and refilled with tile
				// index + 1 by the hand and discard drawing below. drawActionButtons runs first,
				// so the can flags used by the next touch match the buttons on screen. drawWall
				// runs before drawDiscards because it resets topRowY and bottomColumnY.
				shownTileIds.clear();
				/* 绘制操作按钮 */
				drawActionButtons(canvas);
				/* 绘制积分 */
				if (MainUI.uiinstance.Lemon.bgIndex != -1) {
					// The score text is a quarter tile high and drawn just above the hand at
					// rightColumnX.
					int textSize = tileHeight / 4;
					textPaint.setTextSize(textSize);
					canvas.drawText("积分:" + MainUI.uiinstance.m_Score[0], rightColumnX,
							handY - 2, textPaint);
				}
				/* 绘制牌墙 */
				drawWall(canvas);
				/* 绘制其他三家手牌 */
				drawPlayerTiles(canvas);
				/* 绘制自己的手牌 */
				drawPlayer0Tiles(canvas, hoverIndex);
				int m_OutNum = MainUI.uiinstance.GetOutNum(0) + MainUI.uiinstance.GetOutNum(2);
				/* 绘制各家弃牌 */
				drawDiscards(canvas);
				// The ting overlays are drawn only while the own seat is in ting, and the
				// rectangles they record are what onTouchEvent tests.
				if (MainUI.uiinstance.GetHasInTinged(0)) {
					drawTingZimoTiles(canvas);
					drawTingZhuaTiles(canvas);
				}
				/* 绘制听牌/胡牌图标 */
				drawHandBitmaps(canvas);
				break;
			}
			default:
				break;
			}
		}

		super.onDraw(canvas);
	}

	/** 绘制各家的听牌/胡牌图标 */
	private void drawHandBitmaps(Canvas canvas) {
		// A seat's hu icon replaces its ting icon. With m_PlayType PLAY_TWO only seat 1's ting is
		// drawn, using the across icon and position (index 2), and no hu icon is drawn for that
		// seat.
		if (canvas == null) {
			return;
		}
		// 绘制自己
		if (MainUI.uiinstance.GetHasInHued(0)) {
			// 胡了
			drawBitmapAt(canvas, huTiles[0], labelPoints[0]);
		} else if (MainUI.uiinstance.GetHasInTinged(0)) {
			// 听牌了
			drawBitmapAt(canvas, tingTiles[0], labelPoints[0]);
		}
		// 两人玩法只绘制对家
		if (MainUI.uiinstance.m_PlayType == MainUI.uiinstance.PLAY_TWO) {
			if (MainUI.uiinstance.GetHasInTinged(1)) {
				drawBitmapAt(canvas, tingTiles[2], labelPoints[2]);
			}
		} else {
			// 绘制其他三家
			for (int i = 1; i < 4; i++) {
				if (MainUI.uiinstance.GetHasInHued(i)) {
					drawBitmapAt(canvas, huTiles[i], labelPoints[i]);
				} else if (MainUI.uiinstance.GetHasInTinged(i)) {
					drawBitmapAt(canvas, tingTiles[i], labelPoints[i]);
				}
			}
		}
	}

	/** 加载听牌/胡牌图标并计算各家图标位置 */
	private void loadTileBitmaps() {
		// 听牌图标
		tingTiles[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.ting);
		// Icons are indexed as labelPoints is: index 1 is placed from sideRightX, index 2 near the
		// top of the view and index 3 from sideStartX.
		tingTiles[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingr);
		tingTiles[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingu);
		tingTiles[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.tingl);

		// 胡牌图标
		huTiles[0] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hule);
		huTiles[1] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huler);
		huTiles[2] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.huleu);
		huTiles[3] = BitmapFactory.decodeResource(MainUI.uiinstance.getResources(), com.tencent.tmgp.majiangall.R.drawable.hulel);

		// 自己的图标为按钮尺寸的两倍，其他三家与按钮同大
		int iconSize = buttonSize;
		tingTiles[0] = Bitmap.createScaledBitmap(tingTiles[0], iconSize * 2, iconSize * 2, true);
		for (int i = 1; i < 4; i++)
			tingTiles[i] = Bitmap.createScaledBitmap(tingTiles[i], iconSize, iconSize, true);
		huTiles[0] = Bitmap.createScaledBitmap(huTiles[0], iconSize * 2, iconSize * 2, true);
		for (int i = 1; i < 4; i++)
			huTiles[i] = Bitmap.createScaledBitmap(huTiles[i], iconSize, iconSize, true);
		// 图标位置
		labelPoints[0] = new Point(wallLeft + (wallRight - wallLeft - buttonSize * 2) / 2, (int) (wallBottom - tileHeight * 2.5f));
		// The icon positions use the layout fields at load time, so a later layoutSizes call does
		// not move them until loadAllAssets runs again. The own icon is centred for a width of 2 ×
		// buttonSize and sits 2.5 tile heights above wallBottom; the right and left icons are
		// centred vertically.
		labelPoints[1] = new Point(sideRightX + sideTileWidth - buttonSize, wallTop + (wallBottom - wallTop - buttonSize) / 2);
		labelPoints[2] = new Point(wallLeft + (wallRight - wallLeft - buttonSize) / 2, sideBoxSize);
		labelPoints[3] = new Point(sideStartX + sideBoxSize, wallTop + (wallBottom - wallTop - buttonSize) / 2);
	}

	/**
	 * Skips the draw when the canvas, bitmap or point is null, so icons whose positions are not
	 * yet computed are not drawn.
	 */
	private void drawBitmapAt(Canvas canvas, Bitmap bitmap, Point point) {
		if (canvas == null || bitmap == null || point == null) {
			return;
		}
		canvas.drawBitmap(bitmap, point.x, point.y, null);
	}

	public void drawBitmapOverlay(Canvas canvas, Bitmap bmp, float left, float top, Paint paint) {
		if (bmp == null)
			return;
		canvas.drawBitmap(bmp, left, top, paint);
	}

	///////////////////////////////////听牌///////////////////////////////

	public void drawTingZhuaTiles(Canvas canvas) {
		// Draws the tiles listed by GetTingPaiAsZhua as translucent small tiles, one tile height
		// below the row drawTingZimoTiles uses, and records one rectangle per tile for
		// onTouchEvent. The indexes come from MainUI and go straight into smallTileBitmaps.
		tingZhuaRects.clear();
		// 设置画笔透明度为60%（255 * 0.6 ≈ 153）
		overlayPaint.setAntiAlias(true);
		overlayPaint.setAlpha(153);

		// 抓和的牌画在自摸牌的下一行
		int[] zhuaTiles = new int[36];
		int cnt = MainUI.uiinstance.GetTingPaiAsZhua(zhuaTiles);
		// Both ting rows start at the fifth button cell, handRowX + 4 × (191 + 5) = 1436 in the
		// example, and step right by each tile's width, so they lie over the ting and pass
		// buttons.
		int twidth = handRowX + 4 * (buttonSize + gapWidth);
		for (int i = 0; i < cnt; ++i) {
			Bitmap bm = smallTileBitmaps[zhuaTiles[i]];
			if (bm != null) {
				float left = twidth;
				float top = actionY + bm.getHeight();
				float right = left + bm.getWidth();
				float bottom = top + bm.getHeight();
				drawBitmapOverlay(canvas, bm, left, top, overlayPaint);
				tingZhuaRects.add(new RectF(left, top, right, bottom));
				twidth += bm.getWidth();
			}
		}
	}

	public void drawTingZimoTiles(Canvas canvas) {
		// Same layout as drawTingZhuaTiles, but in the button row itself at actionY.
		tingZimoRects.clear();
		// 设置画笔透明度为60%（255 * 0.6 ≈ 153）
		overlayPaint.setAntiAlias(true);
		overlayPaint.setAlpha(153);

		// 自摸的牌画在操作按钮行
		int[] zimoTiles = new int[36];
		int cnt = MainUI.uiinstance.GetTingPaiAsZimo(zimoTiles);
		int tzwidth = handRowX + 4 * (buttonSize + gapWidth);
		for (int i = 0; i < cnt; ++i) {
			Bitmap bm = smallTileBitmaps[zimoTiles[i]];
			if (bm != null) {
				float left = tzwidth;
				float top = actionY;
				float right = left + bm.getWidth();
				float bottom = top + bm.getHeight();
				drawBitmapOverlay(canvas, bm, left, top, overlayPaint);
				tingZimoRects.add(new RectF(left, top, right, bottom));
				tzwidth += bm.getWidth();
			}
		}
	}

	/** 听牌后提示可和的牌 */
	private void showTingHint() {
		// Builds one line per source, joining tile names with 、. Example: GetTingPaiAsZimo
		// returning 0 and 27 gives 可自摸【一万、东风】. An index outside tileNames adds no name but still
		// gets a separator. A zero count leaves that line empty, so the toast then starts or ends
		// with the line break.
		System.out.println("停牌后，toast弹框");
		// 1. 自摸
		int[] zimoTiles = new int[36];
		int cnt1 = MainUI.uiinstance.GetTingPaiAsZimo(zimoTiles);
		StringBuilder sb1 = new StringBuilder("可自摸【");
		if (cnt1 > 0) {
			// 拼接成「牌名1、牌名2...」格式
			for (int k = 0; k < cnt1; k++) {
				int tileIdx = zimoTiles[k];
				if (tileIdx >= 0 && tileIdx < tileNames.length) {
					sb1.append(tileNames[tileIdx]);
				}
				// 不是最后一个则加顿号
				if (k < cnt1 - 1) {
					sb1.append("、");
				}
			}
			sb1.append("】");
		} else {
			sb1.setLength(0);
			sb1.append("");
		}
		// 2. 抓和
		int[] zhuaTiles = new int[36];
		int cnt2 = MainUI.uiinstance.GetTingPaiAsZhua(zhuaTiles);
		StringBuilder sb2 = new StringBuilder("可抓和【");
		if (cnt2 > 0) {
			for (int k = 0; k < cnt2; k++) {
				int tileIdx = zhuaTiles[k];
				if (tileIdx >= 0 && tileIdx < tileNames.length) {
					sb2.append(tileNames[tileIdx]);
				}
				if (k < cnt2 - 1) {
					sb2.append("、");
				}
			}
			sb2.append("】");
		} else {
			sb2.setLength(0);
			sb2.append("");
		}
		String s = sb1.toString() + "\n" + sb2.toString();
		// The toast is anchored to the bottom and lifted by tileHeight pixels.
		showToast(MainUI.uiinstance.getApplicationContext(), s, tileHeight);
	}

	/** 牌序号转牌名 */
	String getTileName(int index) {
		// Builds the name from index + 1: 1–9 give a digit and 万, 10–18 a digit and 条, 19–27 a
		// digit and 筒, and 28–34 the seven honour names. Example: index 20 gives 21 − 18 = 3, so
		// 3筒. Index -1 passes the first test with num 0 and gets an empty result from the switch
		// default. Unlike tileNames, the suits use digits and 筒.
		int num = index + 1;
		if (num > -1 && num <= 34) {
			StringBuilder builder;
			String suffix;
			if (num >= 1 && num <= 9) {
				builder = new StringBuilder();
				builder.append(num);
				suffix = "万";
			} else if (num >= 10 && num <= 18) {
				builder = new StringBuilder();
				builder.append(num - 9);
				suffix = "条";
			} else {
				if (num < 19 || num > 27) {
					switch (num) {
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
				builder = new StringBuilder();
				builder.append(num - 18);
				suffix = "筒";
			}
			return builder.append(suffix).toString();
		}
		return "";
	}

	/**
	 * Reuses the single dialog field: each call sets the layout again, re-wires the close button
	 * and the text, and shows the dialog only when it is not already showing.
	 */
	@SuppressLint("SetTextI18n")
	public void showIntro() {
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(com.tencent.tmgp.majiangall.R.layout.dialog_jieshao);
		dialog.create();
		// 关闭按钮 → 关闭弹窗
		((TextView) dialog.findViewById(com.tencent.tmgp.majiangall.R.id.tvClose)).setOnClickListener(v -> dismissDialog(v));
		// 设置文本内容
		TextView tvMessage = dialog.findViewById(net.telvinia.ad.R.id.tvMessage);
		tvMessage.setText(
				"1、无起和番数限制\n" +
						"2、可吃、碰、杠\n" +
						"3、支持7对、全不靠、组合龙特殊番种\n" +
						"4、不设任何限制，可以自由玩，适合初学者"
		);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Shows a LENGTH_LONG toast with bottom gravity; bottom is the upward offset in pixels.
	 */
	public void showToast(Context context, String message, int bottom) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		// 显示在底部，向上偏移 bottom
		toast.setGravity(Gravity.BOTTOM, 0, bottom);
		toast.show();
	}

	private void dismissDialog(View view) {
		dialog.dismiss();
	}

	public Paint textPaint = new Paint();

	/**
	 * Same gate as postAction: both share isDelayed and post the same goonTask, so whichever is
	 * called first wins.
	 */
	public void postActionAfterDiscard(int delayMs) {
		if (isDelayed) {
			return;
		}
		isDelayed = true;
		actionHandler.postDelayed(goonTask, delayMs);
	}

	// 绘制自己的手牌
	void drawPlayer0Tiles(Canvas canvas, int inPai) {
		// inPai is the current hoverIndex. The first GetPaiStart(0) slots of pai are exposed melds
		// drawn lying; the rest stand. cPeng collects slots to lift by optionLift as the current
		// gang or chi choice, cHua collects slots to mark with an arrow as candidates, and slot 14
		// stands for the drawn tile.
		MainUI.uiinstance.GetPaiStart(0);
		int[] pai = new int[13];
		MainUI.uiinstance.GetPaiInHand(0, pai);
		List<Integer> cPeng = new ArrayList<Integer>();
		List<Integer> cHua = new ArrayList<Integer>();
		Bitmap pw = paiDownLiBitmaps[0];
		if (pw != null) {
			int 化牌 = pw.getWidth() / 6;
		}
		if (MainUI.uiinstance.GetbSelect()) {
			if (isSelectingGang) {
				// 选择杠哪张牌
				int 杠牌[] = new int[32];
				// A gang candidate maps to slot 14 when it equals the drawn tile, otherwise to its
				// hand position. The first candidate under the finger, or matching the stored
				// choice, is lifted and stored with SetSelectGang. A non-matching candidate clears
				// the stored choice when hoverIndex is below 100, -1 included, while hovering a
				// button keeps it.
				int 杠牌齐 = MainUI.uiinstance.GetCanGang(杠牌);
				for (int m = 0; m < 杠牌齐; m++) {
					int gangPos;
					if (MainUI.uiinstance.GetwjNewPai(0) == 杠牌[m])
						gangPos = 14;
					else
						gangPos = MainUI.uiinstance.FindPaiPos(0, 杠牌[m]);
					if (inPai == gangPos || MainUI.uiinstance.GetSelectGang() == gangPos) {
						cPeng.add(gangPos);
						MainUI.uiinstance.SetSelectGang(杠牌[m]);
						break;
					}
					if (inPai < 100) {
						MainUI.uiinstance.SetSelectGang(-1);
					}
				}
				for (int i = 0; i < 杠牌齐; i++) {
					if (MainUI.uiinstance.GetwjNewPai(0) == 杠牌[i])
						cHua.add(14);
					else
						cHua.add(MainUI.uiinstance.FindPaiPos(0, 杠牌[i]));
				}
			} else {
				// 选择怎么吃
				int 吃牌[] = new int[32];
				// GetCanEat fills pairs of hand slots, one pair per chi option, and returns the
				// number of entries: 4 means two options, pairs (0,1) and (2,3). Touching either
				// slot of an option lifts both and stores its first slot's tile as the choice.
				// Otherwise a stored choice is found by position and lifted again.
				int 吃牌齐 = MainUI.uiinstance.GetCanEat(吃牌);
				for (int m = 0; m < 吃牌齐 / 2; m++) {
					if (inPai == 吃牌[m * 2] || inPai == 吃牌[m * 2 + 1]) {
						cPeng.add(吃牌[m * 2]);
						cPeng.add(吃牌[m * 2 + 1]);
						if (isValidIndex(pai[吃牌[m * 2]])) {
							MainUI.uiinstance.SetSelectEat(pai[吃牌[m * 2]]);
						}
						break;
					}
					int 选定吃牌 = MainUI.uiinstance.GetSelectEat();
					if (-1 != 选定吃牌) {
						int eatPos = MainUI.uiinstance.FindPaiPos(0, 选定吃牌);
						if (eatPos == 吃牌[m * 2] || eatPos == 吃牌[m * 2 + 1]) {
							cPeng.add(吃牌[m * 2]);
							cPeng.add(吃牌[m * 2 + 1]);
							if (isValidIndex(pai[吃牌[m * 2]])) {
								MainUI.uiinstance.SetSelectEat(pai[吃牌[m * 2]]);
							}
							break;
						}
						if (inPai < 100) {
							MainUI.uiinstance.SetSelectEat(-1);
						}
					}
				}
				// Arrows mark the candidates only when there are at least two options, that is
				// more than two entries.
				if (吃牌齐 > 2) {
					for (int i = 0; i < 吃牌齐; i++)
						cHua.add(吃牌[i]);
				}
			}
		}
		// While play runs and the own seat has not won, concealed tiles stand; otherwise the
		// branch below lays all 13 down.
		if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(0)) {
			int mi = MainUI.uiinstance.GetPaiStart(0);
			// 已吃碰杠的牌倒下
			for (int i = 0; i < mi; i++) {
				// Only melded slots are recorded here; standing tiles stay out of shownTileIds.
				shownTileIds.add(pai[i] + 1);
				if (isValidTile(pai[i], paiDownTangBitmaps)) {
					drawBitmapSafe(canvas, paiDownTangBitmaps[pai[i]],
							handStartX + i * tileWidth, handY, null);
				}
			}
			// Option tiles rise by a sixth of a tile, and the selected slot rises a further
			// hoverOffset on top of that.
			int optionLift = tileHeight / 6;
			for (int iI = mi; iI < 13; iI++) {
				int liftY = 0;
				if (cPeng.indexOf(iI) != -1) {
					liftY = 0 - optionLift;
				}
				if (selectedIds.size() > 0) {
					if (iI == selectedIds.get(0)) { // 选中的牌抬起
						if (isValidTile(pai[iI], paiDownLiBitmaps)) {
							drawBitmapSafe(canvas, paiDownLiBitmaps[pai[iI]],
									handStartX + iI * tileWidth, handY
									+ liftY - hoverOffset, null);
						}
					} else {
						if (isValidTile(pai[iI], paiDownLiBitmaps)) {
							drawBitmapSafe(canvas, paiDownLiBitmaps[pai[iI]],
									handStartX + iI * tileWidth, handY
									+ liftY, null);
						}
					}
				} else {
					if (isValidTile(pai[iI], paiDownLiBitmaps)) {
						drawBitmapSafe(canvas, paiDownLiBitmaps[pai[iI]],
								handStartX + iI * tileWidth, handY
								+ liftY, null);
					}
				}
				// Both arrow checks use the same spot, centred over the slot and two thirds of
				// markSize above its top.
				if (cHua.indexOf(iI) != -1) {
					drawBitmapSafe(canvas, arrowBitmap, handStartX + iI * tileWidth
							+ (tileWidth - markSize) / 2, handY
							+ liftY - markSize * 2 / 3, null);
				}
				if (isTileSelected(iI)) {
					drawBitmapSafe(canvas, arrowBitmap, handStartX + iI * tileWidth
							+ (tileWidth - markSize) / 2, handY
							+ liftY - markSize * 2 / 3, null);
				}
			}
			// When GetwjState(0) is 1, the drawn tile is drawn 13 slots right of handStartX, plus
			// 8 px and a fifth of its width: 392 + 1521 + 8 + 23 = 1944 in the example.
			// updateHoverTile hit-tests slot 14 at the same place.
			if (MainUI.uiinstance.GetwjState(0) == 1) {
				// 刚摸的牌
				int newPai = MainUI.uiinstance.GetwjNewPai(0);
				if (selectedIds.size() > 0) {
					if (14 == selectedIds.get(0)) {
						if (isValidTile(newPai, paiDownLiBitmaps)) {
							Bitmap bm = paiDownLiBitmaps[newPai];
							drawBitmapSafe(canvas, bm, handStartX + 13 * tileWidth + 8 + bm.getWidth() / 5,
									handY - hoverOffset, null);
						}
					} else {
						if (isValidTile(newPai, paiDownLiBitmaps)) {
							Bitmap bm = paiDownLiBitmaps[newPai];
							drawBitmapSafe(canvas, bm, handStartX + 13 * tileWidth + 8 + bm.getWidth() / 5,
									handY, null);
						}
					}
				} else {
					if (isValidTile(newPai, paiDownLiBitmaps)) {
						Bitmap bm = paiDownLiBitmaps[newPai];
						drawBitmapSafe(canvas, bm, handStartX + 13 * tileWidth + 8 + bm.getWidth() / 5,
								handY, null);
					}
				}
				if (cHua.indexOf(14) != -1) {
					drawBitmapSafe(canvas, arrowBitmap, handStartX + 13 * tileWidth + 8
							+ tileWidth * 2 / 5
							+ paiDownLiBitmaps[newPai].getWidth() / 5,
							handY - markSize * 2 / 3, null);
				}
				if (isTileSelected(14)) {
					drawBitmapSafe(canvas, arrowBitmap, handStartX + 13 * tileWidth + 8
							+ (tileWidth - markSize) / 2
							+ paiDownLiBitmaps[newPai].getWidth() / 5,
							handY - markSize * 2 / 3, null);
				}
			}
		} else {
			// 结束或已胡：全部倒下
			for (int i = 0; i < 13; i++) {
				if (isValidTile(pai[i], paiDownTangBitmaps)) {
					drawBitmapSafe(canvas, paiDownTangBitmaps[pai[i]],
							handStartX + i * tileWidth, handY, null);
				}
			}
			if (MainUI.uiinstance.GetwjState(0) == 1) {
				int newPai = MainUI.uiinstance.GetwjNewPai(0);
				if (isValidTile(newPai, paiDownTangBitmaps)) {
					drawBitmapSafe(canvas, paiDownTangBitmaps[newPai],
							handStartX + 13 * tileWidth + 8 + paiDownLiBitmaps[newPai].getWidth() / 5, handY, null);
				}
			}
		}
		// 杠牌叠在中间一张上
		int[] gangTypes = new int[4];
		// gangTypes holds one entry per meld group of three slots. 0 means none. 1 draws the
		// group's first tile again, raised a fifth of a tile over the middle slot (group 1 at slot
		// 4). Any other value draws the back there instead.
		MainUI.uiinstance.GetGangPai(0, gangTypes);
		int gangLift = tileHeight / 5;
		for (int iI = 0; iI < 4; iI++) {
			if (gangTypes[iI] == 0) {
				continue;
			} else if (gangTypes[iI] == 1) {
				if (!isValidTile(pai[iI * 3], paiDownTangBitmaps))
					continue;
				drawBitmapSafe(canvas, paiDownTangBitmaps[pai[iI * 3]],
						handStartX + (iI * 3 + 1) * tileWidth, handY - gangLift, null);
			} else {
				drawBitmapSafe(canvas, paiDownTangBitmaps[34],
						handStartX + (iI * 3 + 1) * tileWidth, handY - gangLift, null);
			}
		}
	}

	// 绘制其他三家手牌
	void drawPlayerTiles(Canvas canvas) {
		// drawPlayer3Tiles reads the sideOffsetX and sideOffsetY that drawPlayer1Tiles sets, so
		// the right seat has to be drawn first.
		drawPlayer1Tiles(canvas);
		drawPlayer2Tiles(canvas);
		drawPlayer3Tiles(canvas);
	}

	// 绘制第一玩家（右边）手牌
	void drawPlayer1Tiles(Canvas canvas) {
		// Right seat: exposed tiles lie face up in a column at sideRightX, concealed tiles are
		// backs cut from the right half of the standing back, and the drawn tile sits above the
		// column. The back bitmap is cropped and scaled again on every frame. With sideHeight 63,
		// rows are 44 px apart and the back is 25 by 88; topOffset moves the column down by two
		// side heights.
		int di = MainUI.uiinstance.GetPaiStart(1);
		int[] pai = new int[13];
		MainUI.uiinstance.GetPaiInHand(1, pai);
		int topOffset = sideHeight * 2;
		int sideStep = sideHeight * 70 / 100;

		if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(1)) {
			int backWidth = sideHeight * 40 / 100;
			int backHeight = sideStep * 200 / 100;
			// 取立牌背面的右半部分作为侧面牌背
			Bitmap p = Bitmap.createScaledBitmap(Bitmap.createBitmap(paiDownLiBitmaps[34], tileWidth / 2, 0,
					tileWidth / 2, tileHeight), backWidth, backHeight, true);
			// These fields shift the backs left by their width and up by a third of their height.
			// They keep their values for drawPlayer3Tiles, which uses them without setting them.
			sideOffsetX = -backWidth;
			sideOffsetY = -backHeight / 3;
			if (MainUI.uiinstance.GetwjState(1) == 1) {
				drawBitmapSafe(canvas, p, sideRightX + sideTileWidth + sideOffsetX,
						sideTileStepY - sideTileHeight - 8 + sideOffsetY + topOffset, null);
			}
			int j = sideRightX + sideTileWidth + sideOffsetX;
			// di is the number of exposed slots; with none, all 13 slots are drawn as backs.
			if (di > 0) {
				for (int i = 0; i < di; i++) {
					shownTileIds.add(pai[i] + 1);
					if (isValidTile(pai[i], paiYouBitmaps)) {
						drawBitmapSafe(canvas, paiYouBitmaps[pai[i]], sideRightX,
								sideTileStepY + i * sideStep + topOffset, null);
					}
				}
				int[] gangTypes = new int[4];
				MainUI.uiinstance.GetGangPai(1, gangTypes);
				int gangLift = sideTileHeight * 3 / 10;
				for (int i = 0; i < 4; i++) {
					if (gangTypes[i] == 0) {
						continue;
					}
					int mid = i * 3 + 1;
					if (gangTypes[i] == 1) {
						if (!isValidTile(pai[mid], paiYouBitmaps))
							continue;
						drawBitmapSafe(canvas, paiYouBitmaps[pai[mid]], sideRightX,
								sideTileStepY + mid * sideStep - gangLift + topOffset, null);
					} else {
						drawBitmapSafe(canvas, paiYouBitmaps[34], sideRightX,
								sideTileStepY + (mid - 1) * sideStep + topOffset, null);
						drawBitmapSafe(canvas, paiYouBitmaps[34], sideRightX,
								sideTileStepY + (mid + 1) * sideStep + topOffset, null);
						drawBitmapSafe(canvas, paiYouBitmaps[34], sideRightX,
								sideTileStepY + mid * sideStep - gangLift + topOffset, null);
					}
				}
				// di continues from the exposed count, filling slots di to 12 with backs.
				for (; di < 13; di++) {
					drawBitmapSafe(canvas, p, j, sideTileStepY + di * sideStep + sideOffsetY + topOffset, null);
				}
			} else {
				for (int i = 0; i < 13; i++) {
					drawBitmapSafe(canvas, p, j, sideTileStepY + i * sideStep + sideOffsetY + topOffset, null);
				}
			}
		} else {
			// On game over or after this seat's hu, every slot is shown face up, with the drawn
			// tile above the column.
			if (MainUI.uiinstance.GetwjState(1) == 1) {
				int newPai = MainUI.uiinstance.GetwjNewPai(1);
				if (newPai >= 0 && isValidTile(newPai, paiYouBitmaps)) {
					drawBitmapSafe(canvas, paiYouBitmaps[newPai], sideRightX,
							sideTileStepY - sideHeight - 8 + topOffset, null);
				}
			}
			for (int i = 0; i < 13; i++) {
				if (isValidTile(pai[i], paiYouBitmaps)) {
					drawBitmapSafe(canvas, paiYouBitmaps[pai[i]], sideRightX,
							sideTileStepY + i * sideStep + topOffset, null);
				}
			}
			int[] gangTypes = new int[4];
			MainUI.uiinstance.GetGangPai(1, gangTypes);
			int gangLift = sideTileHeight * 3 / 10;
			for (int i = 0; i < 4; i++) {
				if (gangTypes[i] == 0) {
					continue;
				}
				int mid = i * 3 + 1;
				if (gangTypes[i] == 1) {
					if (!isValidTile(pai[mid], paiYouBitmaps))
						continue;
					drawBitmapSafe(canvas, paiYouBitmaps[pai[mid]], sideRightX,
							sideTileStepY + mid * sideStep - gangLift + topOffset, null);
				} else {
					drawBitmapSafe(canvas, paiYouBitmaps[34], sideRightX,
							sideTileStepY + (mid - 1) * sideStep + topOffset, null);
					drawBitmapSafe(canvas, paiYouBitmaps[34], sideRightX,
							sideTileStepY + (mid + 1) * sideStep + topOffset, null);
					drawBitmapSafe(canvas, paiYouBitmaps[34], sideRightX,
							sideTileStepY + mid * sideStep - gangLift + topOffset, null);
				}
			}
		}
	}

	// 绘制第二玩家（对面）手牌
	void drawPlayer2Tiles(Canvas canvas) {
		// Across seat, mirrored: slot i is drawn (12 − i) hand widths from handStartXOther, so
		// slot 0 is rightmost, and the drawn tile goes 13 hand widths plus 8 px out. A gang's
		// fourth tile rises a sixth of a wall-tile height, and a gang type other than 1 draws
		// three backs from smallTileBitmaps.
		int di = MainUI.uiinstance.GetPaiStart(2);
		int[] pai = new int[13];
		MainUI.uiinstance.GetPaiInHand(2, pai);
		int sideStep = sideHeight * 70 / 100;

		if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(2)) {
			// paiDownPingBitmaps[34] is already hand size, so this crop copies the whole back.
			Bitmap back = Bitmap.createBitmap(paiDownPingBitmaps[34], 0, 0, handTileWidth, handTileHeight);
			if (MainUI.uiinstance.GetwjState(2) == 1) {
				drawBitmapSafe(canvas, back, handStartXOther + handTileWidth * 13 + 8,
						handStartYOther, null);
			}
			if (di > 0) {
				for (int i = 12; i >= di; i--) {
					drawBitmapSafe(canvas, back, handStartXOther + (12 - i) * handTileWidth,
							handStartYOther, null);
				}
				for (int i = di - 1; i >= 0; i--) {
					// Negative entries are skipped here, before being recorded in shownTileIds.
					if (pai[i] < 0)
						continue;
					shownTileIds.add(pai[i] + 1);
					if (isValidTile(pai[i], paiDownPingBitmaps)) {
						drawBitmapSafe(canvas, paiDownPingBitmaps[pai[i]],
								handStartXOther + (12 - i) * handTileWidth,
								handStartYOther, null);
					}
				}
				int[] gangTypes = new int[4];
				MainUI.uiinstance.GetGangPai(2, gangTypes);
				int gangLift = smallTileHeight / 6;
				for (int iI = 0; iI < 4; iI++) {
					if (gangTypes[iI] == 0) {
						continue;
					}
					int mid = iI * 3 + 1;
					if (gangTypes[iI] == 1) {
						if (!isValidTile(pai[mid], paiDownPingBitmaps))
							continue;
						drawBitmapSafe(canvas, paiDownPingBitmaps[pai[mid]],
								handStartXOther + (12 - mid) * handTileWidth,
								handStartYOther - gangLift, null);
					} else {
						drawBitmapSafe(canvas, smallTileBitmaps[34],
								handStartXOther + (12 - (mid - 1)) * handTileWidth,
								handStartYOther, null);
						drawBitmapSafe(canvas, smallTileBitmaps[34],
								handStartXOther + (12 - (mid + 1)) * handTileWidth,
								handStartYOther, null);
						drawBitmapSafe(canvas, smallTileBitmaps[34],
								handStartXOther + (12 - mid) * handTileWidth,
								handStartYOther - gangLift, null);
					}
				}
			} else {
				for (int i = 12; i >= 0; i--) {
					drawBitmapSafe(canvas, back, handStartXOther + (12 - i) * handTileWidth,
							handStartYOther, null);
				}
			}
		} else {
			if (MainUI.uiinstance.GetwjState(2) == 1) {
				int newPai = MainUI.uiinstance.GetwjNewPai(2);
				if (newPai >= 0 && isValidTile(newPai, paiDownPingBitmaps)) {
					drawBitmapSafe(canvas, paiDownPingBitmaps[newPai],
							handStartXOther + handTileWidth * 13 + 8,
							handStartYOther, null);
				}
			}
			for (int i = 12; i >= 0; i--) {
				if (isValidTile(pai[i], paiDownPingBitmaps)) {
					drawBitmapSafe(canvas, paiDownPingBitmaps[pai[i]],
							handStartXOther + (12 - i) * handTileWidth,
							handStartYOther, null);
				}
			}
			int[] gangTypes = new int[4];
			MainUI.uiinstance.GetGangPai(2, gangTypes);
			int gangLift = smallTileHeight / 6;
			for (int iI = 0; iI < 4; iI++) {
				if (gangTypes[iI] == 0) {
					continue;
				}
				int mid = iI * 3 + 1;
				if (gangTypes[iI] == 1) {
					if (!isValidTile(pai[mid], paiDownPingBitmaps))
						continue;
					drawBitmapSafe(canvas, paiDownPingBitmaps[pai[mid]],
							handStartXOther + (12 - mid) * handTileWidth,
							handStartYOther - gangLift, null);
				} else {
					drawBitmapSafe(canvas, smallTileBitmaps[34],
							handStartXOther + (12 - (mid - 1)) * handTileWidth,
							handStartYOther, null);
					drawBitmapSafe(canvas, smallTileBitmaps[34],
							handStartXOther + (12 - (mid + 1)) * handTileWidth,
							handStartYOther, null);
					drawBitmapSafe(canvas, smallTileBitmaps[34],
							handStartXOther + (12 - mid) * handTileWidth,
							handStartYOther - gangLift, null);
				}
			}
		}
	}

	// 绘制第三玩家（左边）手牌
	void drawPlayer3Tiles(Canvas canvas) {
		// Left seat: the column runs down from sideStartY, backs come from the left half of the
		// standing back, and the drawn tile sits one row past slot 12 plus 8 px. It adds
		// sideOffsetX and sideOffsetY as the right seat left them.
		int di = MainUI.uiinstance.GetPaiStart(3);
		int[] pai = new int[13];
		MainUI.uiinstance.GetPaiInHand(3, pai);
		int sideStep = sideHeight * 70 / 100;

		if (!MainUI.uiinstance.GetbOver() && !MainUI.uiinstance.GetHasInHued(3)) {
			int backWidth = sideHeight * 40 / 100;
			int backHeight = sideStep * 200 / 100;
			// 取立牌背面的左半部分作为侧面牌背
			Bitmap p = Bitmap.createScaledBitmap(Bitmap.createBitmap(paiDownLiBitmaps[34], 0, 0,
					tileWidth / 2, tileHeight), backWidth, backHeight, true);
			int j = sideStartX + sideTileWidth + sideOffsetX;
			if (di > 0) {
				for (int i = 0; i < di; i++) {
					shownTileIds.add(pai[i] + 1);
					if (isValidTile(pai[i], paiZuoBitmaps)) {
						drawBitmapSafe(canvas, paiZuoBitmaps[pai[i]], sideStartX,
								sideStartY + sideStep * i, null);
					}
				}
				int[] gangTypes = new int[4];
				MainUI.uiinstance.GetGangPai(3, gangTypes);
				int gangLift = sideTileHeight * 3 / 10;
				for (int i = 0; i < 4; i++) {
					if (gangTypes[i] == 0) {
						continue;
					}
					int mid = i * 3 + 1;
					if (gangTypes[i] == 1) {
						if (!isValidTile(pai[mid], paiZuoBitmaps))
							continue;
						drawBitmapSafe(canvas, paiZuoBitmaps[pai[mid]], sideStartX,
								sideStartY + sideStep * mid - gangLift, null);
					} else {
						drawBitmapSafe(canvas, paiZuoBitmaps[34], sideStartX,
								sideStartY + sideStep * (mid - 1), null);
						drawBitmapSafe(canvas, paiZuoBitmaps[34], sideStartX,
								sideStartY + sideStep * (mid + 1), null);
						drawBitmapSafe(canvas, paiZuoBitmaps[34], sideStartX,
								sideStartY + sideStep * mid - gangLift, null);
					}
				}
				// As for the right seat, di counts on from the exposed slots to fill the rest with
				// backs.
				for (; di < 13; di++) {
					drawBitmapSafe(canvas, p, j, sideStartY + sideStep * di + sideOffsetY, null);
				}
			} else {
				for (int i = 0; i < 13; i++) {
					drawBitmapSafe(canvas, p, j, sideStartY + sideStep * i + sideOffsetY, null);
				}
			}
			if (MainUI.uiinstance.GetwjState(3) == 1) {
				drawBitmapSafe(canvas, p, sideStartX + sideTileWidth + sideOffsetX,
						sideStartY + sideStep * 13 + 8 + sideOffsetY, null);
			}
		} else {
			for (int i = 0; i < 13; i++) {
				if (isValidTile(pai[i], paiZuoBitmaps)) {
					drawBitmapSafe(canvas, paiZuoBitmaps[pai[i]], sideStartX,
							sideStartY + sideStep * i, null);
				}
			}
			if (MainUI.uiinstance.GetwjState(3) == 1) {
				int newPai = MainUI.uiinstance.GetwjNewPai(3);
				if (newPai >= 0 && isValidTile(newPai, paiZuoBitmaps)) {
					drawBitmapSafe(canvas, paiZuoBitmaps[newPai],
							sideStartX, sideStartY + sideStep * 13 + 8, null);
				}
			}

			int[] gangTypes = new int[4];
			MainUI.uiinstance.GetGangPai(3, gangTypes);
			int gangLift = sideTileHeight * 3 / 10;
			for (int i = 0; i < 4; i++) {
				if (gangTypes[i] == 0) {
					continue;
				}
				int mid = i * 3 + 1;
				if (gangTypes[i] == 1) {
					if (!isValidTile(pai[mid], paiZuoBitmaps))
						continue;
					drawBitmapSafe(canvas, paiZuoBitmaps[pai[mid]], sideStartX,
							sideStartY + sideStep * mid - gangLift, null);
				} else {
					drawBitmapSafe(canvas, paiZuoBitmaps[34], sideStartX,
							sideStartY + sideStep * (mid - 1), null);
					drawBitmapSafe(canvas, paiZuoBitmaps[34], sideStartX,
							sideStartY + sideStep * (mid + 1), null);
					drawBitmapSafe(canvas, paiZuoBitmaps[34], sideStartX,
							sideStartY + sideStep * mid - gangLift, null);
				}
			}
		}
	}

	// 绘制各家弃牌
	void drawDiscards(Canvas canvas) {
		// Buffers of 64 per seat receive the discards, and GetOutNum gives how many entries are
		// valid. Own and across discards run in rows of visibleCount from handRowX, two rows each.
		// The right and left seats use a column of maxRowOther with the overflow in a second
		// column further from the wall.
		int[] 牌0 = new int[64];
		int[] 牌1 = new int[64];
		int[] 牌2 = new int[64];
		int[] 牌3 = new int[64];
		MainUI.uiinstance.GetOutPai(0, 牌0);
		MainUI.uiinstance.GetOutPai(1, 牌1);
		MainUI.uiinstance.GetOutPai(2, 牌2);
		MainUI.uiinstance.GetOutPai(3, 牌3);
		int outCount0 = MainUI.uiinstance.GetOutNum(0);
		int outCount1 = MainUI.uiinstance.GetOutNum(1);
		int outCount2 = MainUI.uiinstance.GetOutNum(2);
		int outCount3 = MainUI.uiinstance.GetOutNum(3);
		// On the devices MainUI's check selects, the static maxRowOther drops to 12 and stays
		// there for the rest of the process.
		if (MainUI.isXiaomiTablet()) {
			maxRowOther = 12;
		}
		// Tiles per row for the own and across discards, fitted to the width of the six button
		// cells. buttonSize 197, gapWidth 5 and 58 px small tiles give 1212 / 58 = 20.
		visibleCount = (gapWidth + buttonSize) * 6 / smallTileBitmaps[0].getWidth();
		int dy = tileHeight / 8;
		int bottomLineY = tileStartY - handTileHeight - dy;
		int width = (screenWidth - screenMarginX - smallTileBitmaps[0].getWidth() * visibleCount) / 2;
		// The right seat's columns step left from leftColumnX and the left seat's step right from
		// rightColumnX, one side width each; the near column holds the first maxRowOther tiles.
		int p1NearX = leftColumnX - sideWidth;
		int p1FarX = p1NearX - sideWidth;
		int p3NearX = rightColumnX + sideWidth;
		int p3FarX = sideWidth + p3NearX;
		int startX = handRowX;
		int sideStep = sideHeight * 70 / 100;

		// 刚出牌的玩家，没出过牌则不标记
		int chuPaiSeat = MainUI.uiinstance.GetChuPaiUser();
		// The just-discarded marker goes to the GetChuPaiUser player, and only if that player has
		// discarded. Each block sets chuPaiSeat to -1 after drawing it, so at most one marker appears.
		if ((0 == chuPaiSeat && outCount0 == 0)
				|| (1 == chuPaiSeat && outCount1 == 0)
				|| (2 == chuPaiSeat && outCount2 == 0)
				|| (3 == chuPaiSeat && outCount3 == 0)) {
			chuPaiSeat = -1;
		}
		// 自己：第一行
		int out0 = visibleCount;
		// out0 becomes the smaller of outCount0 and visibleCount, the length of the first row.
		if (outCount0 <= out0)
			out0 = outCount0;
		for (int i = 0; i < out0; i++) {
			int p = 牌0[i];
			int x = startX + handTileWidth * i;
			if (isValidTile(p, smallTileBitmaps)) {
				Bitmap pic = smallTileBitmaps[p];
				drawBitmapSafe(canvas, pic, x, bottomLineY + pic.getHeight() / 3, null);
				shownTileIds.add(p + 1);
			}
		}
		// This arrow does not reset chuPaiSeat, but the second-row marker needs outCount0 above
		// visibleCount, so only one own-seat arrow can appear.
		if (outCount0 <= visibleCount && chuPaiSeat == 0)
			drawBitmapSafe(canvas, arrowBitmap,
					(out0 - 1) * handTileWidth + startX + (handTileWidth - markSize) / 2,
					bottomLineY - markSize * 2 / 3 + smallTileBitmaps[0].getHeight() / 3, null);

		// 对家：第一行
		int m_top = sideRowY + smallTileHeight + dy - handTileHeight / 4;
		int out2 = visibleCount;
		if (outCount2 <= out2)
			out2 = outCount2;
		for (int i = 0; i < out2; i++) {
			int p = 牌2[i];
			// Across discards fill from the row's right end: with visibleCount 21 and
			// handTileWidth 56, tile 0 is at startX + 20 × 56 = startX + 1120.
			int x = (visibleCount - 1 - i) * handTileWidth + startX;
			if (isValidTile(p, paiDownPingBitmaps)) {
				drawBitmapSafe(canvas, paiDownPingBitmaps[p], x, m_top, null);
				shownTileIds.add(p + 1);
			}
		}
		if (outCount2 <= visibleCount && chuPaiSeat == 2) {
			drawBitmapSafe(canvas, arrowBitmap,
					(visibleCount - 1 - (out2 - 1)) * handTileWidth + startX
							+ (handTileWidth - markSize) / 2,
					m_top - markSize * 2 / 3, null);
			chuPaiSeat = -1;
		}
		// 对家：第二行
		if (outCount2 > visibleCount) {
			for (int i = visibleCount; i < outCount2; i++) {
				int p = 牌2[i];
				int x = (visibleCount - 1 - (i - visibleCount)) * handTileWidth + startX;
				if (isValidTile(p, paiDownPingBitmaps)) {
					drawBitmapSafe(canvas, paiDownPingBitmaps[p], x, handTileHeight + m_top, null);
				}
			}
			if (chuPaiSeat == 2) {
				drawBitmapSafe(canvas, arrowBitmap,
						(visibleCount - 1 - (outCount2 - 1 - visibleCount)) * handTileWidth + startX
								+ (handTileWidth - markSize) / 2,
						m_top + handTileHeight - markSize * 2 / 3, null);
				chuPaiSeat = -1;
			}
		}
		// 自己：第二行
		if (outCount0 > visibleCount) {
			// The own second row is drawn one hand-tile height above the first, left to right.
			for (int i = visibleCount; i < outCount0; i++) {
				int p = 牌0[i];
				int x = (i - visibleCount) * handTileWidth + startX;
				if (isValidTile(p, smallTileBitmaps)) {
					Bitmap pic = smallTileBitmaps[p];
					drawBitmapSafe(canvas, pic, x, bottomLineY - handTileHeight + pic.getHeight() / 3, null);
				}
			}
			if (chuPaiSeat == 0) {
				drawBitmapSafe(canvas, arrowBitmap,
						startX + (outCount0 - 1 - visibleCount) * handTileWidth
								+ (handTileWidth - markSize) / 2,
						bottomLineY - handTileHeight - markSize * 2 / 3 + smallTileBitmaps[0].getHeight() / 3, null);
				chuPaiSeat = -1;
			}
		}

		// 右家
		int top = bottomColumnY;
		int rightCount;
		// Right seat: the first maxRowOther discards go down the near column and the rest down the
		// far one from the top. With 18 discards and maxRowOther 15, three sit in the far column
		// at rows 0 to 2 and the arrow marks row 2.
		if (outCount1 > maxRowOther) {
			for (int i = maxRowOther; i < outCount1; i++) {
				int p = 牌1[i];
				int y = (i - maxRowOther) * sideStep + top;
				if (isValidTile(p, paiYouBitmaps))
					drawBitmapSafe(canvas, paiYouBitmaps[p], p1FarX, y, null);
			}
			rightCount = maxRowOther;
			if (chuPaiSeat == 1) {
				drawBitmapSafe(canvas, arrowBitmap, (sideWidth - markSize) / 2 + p1FarX,
						(outCount1 - 1 - rightCount) * sideStep + top - markSize * 2 / 3, null);
				chuPaiSeat = -1;
			}
		} else {
			rightCount = outCount1;
		}
		for (int i = 0; i < rightCount; i++) {
			int p = 牌1[i];
			int y = i * sideStep + top;
			if (isValidTile(p, paiYouBitmaps)) {
				drawBitmapSafe(canvas, paiYouBitmaps[p], p1NearX, y, null);
				shownTileIds.add(p + 1);
			}
		}
		if (chuPaiSeat == 1) {
			drawBitmapSafe(canvas, arrowBitmap, (sideWidth - markSize) / 2 + p1NearX,
					top + (rightCount - 1) * sideStep - markSize * 2 / 3, null);
			chuPaiSeat = -1;
		}

		// 左家（自下往上排）
		int topY = topRowY;
		int leftCount;
		if (outCount3 > maxRowOther) {
			// The left seat's columns are bottom-aligned. shift places the overflow so its last
			// tile sits on the bottom row: 18 discards give shift 12 and rows 12 to 14. d does the
			// same for the near column, so 4 discards sit on rows 11 to 14.
			int shift = maxRowOther - (outCount3 - maxRowOther);
			for (int i = maxRowOther; i < outCount3; i++) {
				int p = 牌3[i];
				int y = (i - maxRowOther + shift) * sideStep + topY;
				if (isValidTile(p, paiZuoBitmaps))
					drawBitmapSafe(canvas, paiZuoBitmaps[p], p3FarX, y, null);
			}
			leftCount = maxRowOther;
			if (chuPaiSeat == 3) {
				drawBitmapSafe(canvas, arrowBitmap, (sideWidth - markSize) / 2 + p3FarX,
						(outCount3 - 1 - leftCount + shift) * sideStep + topY - markSize * 2 / 3, null);
				chuPaiSeat = -1;
			}
		} else {
			leftCount = outCount3;
		}
		int d = maxRowOther - leftCount;
		for (int i = 0; i < leftCount; i++) {
			int p = 牌3[i];
			int y = (i + d) * sideStep + topY;
			if (isValidTile(p, paiZuoBitmaps)) {
				drawBitmapSafe(canvas, paiZuoBitmaps[p], p3NearX, y, null);
				shownTileIds.add(p + 1);
			}
		}
		if (chuPaiSeat == 3) {
			drawBitmapSafe(canvas, arrowBitmap, p3NearX + (sideWidth - markSize) / 2,
					topY + (leftCount - 1 + d) * sideStep - markSize * 2 / 3, null);
		}
	}

	void updateHoverTile(int x, int y) {
		// Starts from -1 so an empty spot clears the hover. Buttons are tested first and hand
		// slots second, on this seat's turn only, so a slot hit overwrites a button hit. The
		// one-entry selectedIds list is updated last, and SetnFirst receives the result.
		hoverIndex = -1;
		// 操作按钮行
		if (handRowX < x && x < handRowX + (buttonSize + gapWidth) * 6) {
			// Six cells of buttonSize + gapWidth from handRowX. For example, with a 202 px cell, x =
			// handRowX + 450 gives cell 2, the gang button. A disabled button leaves hoverIndex at
			// -1.
			int hy = actionY;
			int scx = buttonSize + gapWidth;
			if (hy < y && y < hy + buttonSize) {
				int p = (x - handRowX) / scx;
				switch (p) {
				case 0:
					if (canChi)
						hoverIndex = ACTION_CHI;
					break;
				case 1:
					if (canPeng)
						hoverIndex = ACTION_PENG;
					break;
				case 2:
					if (canGang)
						hoverIndex = ACTION_GANG;
					break;
				case 3:
					if (canHu)
						hoverIndex = ACTION_HU;
					break;
				case 4:
					if (canTing)
						hoverIndex = ACTION_TING;
					break;
				case 5:
					if (canAnyAction)
						hoverIndex = ACTION_PASS;
					break;
				}
			}
		}
		// In ting the hand is not tested and the selection and SetnFirst are left untouched, so
		// only buttons can be hovered.
		if (MainUI.uiinstance.GetHasInTinged(0)) {
			return;
		}
		// 轮到自己时检测手牌
		if (MainUI.uiinstance.GetnActive() == 0) {
			if (handStartX < x && x < handStartX + tileWidth * 13) {
				int hy = handY;
				if (hy < y && y < hy + tileHeight) {
					// The slot is the offset divided by tileWidth: x = handStartX + 608 with
					// tileWidth 117 gives 5. Slots below GetPaiStart(0) are melds and give -1.
					hoverIndex = (x - handStartX) / tileWidth;
					if (hoverIndex < MainUI.uiinstance.GetPaiStart(0)) {
						hoverIndex = -1;
					}
				}
			}
			// Slot 14 is the drawn tile, hit-tested over one tile width where drawHands draws it,
			// 8 px and a fifth of a tile past the 13th slot.
			if (handStartX + tileWidth * 13 + 8 + tileWidth / 5 < x
					&& x < handStartX + tileWidth * 14 + 8 + tileWidth / 5) {
				int hy = handY;
				if (hy < y && y < hy + tileHeight) {
					hoverIndex = 14;
				}
			}
		}
		// While a slot is held, moving to another target clears it, plays sound 80 and selects the
		// new target if it is a slot; leaving all targets clears it. A fresh press selects the
		// slot and plays the sound only on this seat's turn.
		if (selectedIds.size() > 0) { // 拖动
			if (selectedIds.get(0) != hoverIndex) {
				selectedIds.clear();
				MainUI.uiinstance.Lemon.playSound(80);
				if (hoverIndex != -1 && hoverIndex < 100) {
					selectedIds.add(hoverIndex);
				}
			}
			if (-1 == hoverIndex) {
				selectedIds.clear();
			}
		} else { // 点击
			selectedIds.clear();
			if (hoverIndex != -1 && hoverIndex < 100) {
				selectedIds.add(hoverIndex);
			}
			if (MainUI.uiinstance.GetnActive() == 0 &&
					selectedIds.size() > 0)
				MainUI.uiinstance.Lemon.playSound(80);
		}
		// SetnFirst receives hoverIndex as it is, including -1 and button codes.
		MainUI.uiinstance.SetnFirst(hoverIndex);
	}

	List shownTileIds = new ArrayList();

	int sideOffsetX = 0;
	int sideOffsetY = 0;

	/** 执行自己的出牌或吃碰杠胡操作 */
	void handleAction(int action) {
		// Hands the chosen slot or button to MainUI with SetMousePai, applies it with PutDown(0,
		// 0) and acts on the result code. Only codes 1 and 6 reach the postActionAfterDiscard at
		// the end. 4, 7, 8 and 10 post goonTask through postAction, and the rest return without
		// scheduling. Codes 2, 3 and 5 re-read whether ting is possible.
		MainUI.uiinstance.SetMousePai(action);
		int ret = MainUI.uiinstance.PutDown(0, 0);
		lastAction = ret;
		switch (ret) {
		case 1: // 出牌
			canTing = false;
			invalidate();
			int touch = MainUI.uiinstance.GetJustOutPai();
			// Tile indexes 0 to 33 map to sound ids 1 to 34.
			if (-1 < touch && touch < 34)
				MainUI.uiinstance.Lemon.playCardSound(0, touch + 1);
			break;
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
		case 4: // 胡
			MainUI.uiinstance.Lemon.playCardSound(0, 38);
			checkFanNumbers();
			if (MainUI.uiinstance.IsOverWhenHu()) {
				MainUI.uiinstance.ShowResultDialog();
			}
			postAction(DELAY_SHORT);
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
			postAction(DELAY_SHORT);
			isSelectingGang = false;
			invalidate();
			return;
		case 8:
			postAction(DELAY_SHORT);
			isSelectingGang = true;
			invalidate();
			return;
		case 9:
			inTingSelect = false;
			MainUI.uiinstance.errorAlert();
			invalidate();
			return;
		case 10:
			inTingSelect = false;
			canTing = false;
			invalidate();
			int touch2 = MainUI.uiinstance.GetJustOutPai();
			if (-1 < touch2 && touch2 < 34)
				MainUI.uiinstance.Lemon.playCardSound(0, touch2 + 1);
			postAction(DELAY_SHORT);
			return;
		case 11:
			invalidate();
			MainUI.uiinstance.ShowResultDialog();
			return;
		default:
			return;
		}
		postActionAfterDiscard(DELAY_SHORT);
	}

	/**
	 * Unlike the other can flags, canTing is not recomputed while drawing. handleAction, goonTask,
	 * dealTiles and a cancelled ting choice set it.
	 */
	boolean canTing;
	boolean canGang = false, canHu = false, canChi = false, canPeng = false, canAnyAction = false;

	void drawActionButtons(Canvas canvas) {
		// The flags are rebuilt on each frame from MainUI, and updateHoverTile uses the values
		// from the last drawn frame. Chi and peng also need GetbwjState, and selection mode forces
		// its own button on. Pass is enabled when any of chi, peng, gang or hu is; ting does not
		// count.
		canGang = false;
		canHu = false;
		canChi = false;
		canPeng = false;
		canAnyAction = false;
		if (MainUI.uiinstance.GetbRun()) {
			if (MainUI.uiinstance.GetbCanGang()) {
				canGang = true;
			}
			if (MainUI.uiinstance.GetbCanHu())
				canHu = true;
			if (MainUI.uiinstance.GetbwjState()) {
				if (MainUI.uiinstance.GetbCanChi()) {
					canChi = true;
				}
				if (MainUI.uiinstance.GetbCanPeng()) {
					canPeng = true;
				}
			}
			if (MainUI.uiinstance.GetbSelect()) {
				if (isSelectingGang) {
					canGang = true;
				} else
					canChi = true;
			}
			canAnyAction = (canChi || canPeng || canGang || canHu);
		}
		int buttonX = handRowX + (buttonSize + gapWidth) * 0;
		int buttonY = actionY;
		drawBitmapSafe(canvas, canChi ? chiBitmap : chiGrayBitmap,
				buttonX, buttonY, null);

		buttonX = handRowX + (buttonSize + gapWidth) * 1;
		drawBitmapSafe(canvas, canPeng ? pengBitmap : pengGrayBitmap, buttonX,
				buttonY, null);
		buttonX = handRowX + (buttonSize + gapWidth) * 2;
		drawBitmapSafe(canvas, canGang ? gangBitmap : gangGrayBitmap, buttonX,
				buttonY, null);
		buttonX = handRowX + (buttonSize + gapWidth) * 3;
		drawBitmapSafe(canvas, canHu ? huBitmap : huGrayBitmap, buttonX,
				buttonY, null);
		buttonX = handRowX + (buttonSize + gapWidth) * 4;
		drawBitmapSafe(canvas, canTing ? tingBitmap : tingGrayBitmap,
				buttonX, buttonY, null);
		buttonX = handRowX + (buttonSize + gapWidth) * 5;
		drawBitmapSafe(canvas, canAnyAction ? guoBitmap : guoGrayBitmap,
				buttonX, buttonY, null);
		// 当前行动玩家的方向
		Bitmap select = downBitmap;
		// The direction marker takes a seventh cell after the six buttons; a GetnActive value
		// outside 0 to 3 keeps the down marker.
		int nAct = MainUI.uiinstance.GetnActive();
		switch (nAct) {
		case 0:
			select = downBitmap;
			break;
		case 1:
			select = rightBitmap;
			break;
		case 2:
			select = upBitmap;
			break;
		case 3:
			select = leftBitmap;
			break;
		}

		buttonX = handRowX + (buttonSize + gapWidth) * 6;
		drawBitmapSafe(canvas, select, buttonX, actionY, null);
	}

	private Paint labelPaint;
	// 标签文字区域，点击时用于命中判断
	private Rect labelBounds;
	// 标签文字
	private String labelText;

	void drawHuLabel(Canvas canvas) {
		// 初始化画笔（只初始化一次）
		if (labelPaint == null) {
			labelPaint = new Paint();
			labelPaint.setColor(Color.WHITE);
			labelPaint.setAntiAlias(true);
			labelPaint.setTextAlign(Paint.Align.LEFT);
		}

		// 初始化文字边界矩形（只初始化一次）
		if (labelBounds == null) {
			labelBounds = new Rect();
		}

		// The text size is fixed on the first call from labelTextSizeBase × scaledDensity, 20 × 3
		// = 60 px at scaledDensity 3. Later calls keep it because labelTextPx is no longer 0.
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		float density = getResources().getDisplayMetrics().density;

		// 首次绘制时设置文字大小
		if (labelTextPx == 0) {
			labelTextPx = labelTextSizeBase * scaledDensity;
			labelPaint.setTextSize(labelTextPx);
		}

		MainUI.uiinstance.GetHuNumber();
		labelText = MainUI.uiinstance.Lemon.extraText;

		if (labelText != null && !labelText.isEmpty()) {
			// 获取文字的实际边界尺寸
			labelPaint.getTextBounds(labelText, 0, labelText.length(), labelBounds);

			int textHeight = labelBounds.height();
			labelTextSize = handStartX;
			labelTextWidth = labelTextSize * density;
			labelHeight = textHeight;

			// labelBounds is moved to where the text is drawn, left at handStartX and top at 0
			// with the measured height, so onTouchEvent's hit test matches the text. The baseline
			// is at that height, so descenders fall below the box.
			labelBounds.set(handStartX, 0, handStartX + labelBounds.width(), (int) labelHeight);

			canvas.drawText(labelText, handStartX, labelHeight, labelPaint);
		}
	}

	/**
	 * Places both dice on a row a quarter of the display height down. The first x is half of the
	 * wall width less two marginX, and the second die sits marginX further right. Example: wall
	 * 2236, marginX 150 and a 1080 px display give x 968 and 1118 and y 270; the x values do not
	 * add wallLeft.
	 */
	public void computeScreenOffsets(int marginX, int cardWidth) {
		DisplayMetrics metrics = new DisplayMetrics();
		MainUI.uiinstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int diceY = (int) (metrics.heightPixels * 0.25);
		int dice0X = (wallRight - wallLeft - marginX * 2) / 2;
		dice1X = dice0X;
		dice1Y = diceY;
		dice2X = dice0X + marginX;
		dice2Y = diceY;
	}

	// 绘制两颗骰子
	void drawDice(Canvas canvas) {
		if (diceBitmap != null) {
			// The source cell is column = die value in the third row of the sheet, drawn into an
			// diceSize square.
			canvas.drawBitmap(diceBitmap,
					new Rect(dice1 * diceUnit, diceUnit * 2,
							(dice1 + 1) * diceUnit, diceUnit * 3),
					new Rect(dice1X, dice1Y, dice1X + diceSize, dice1Y + diceSize), null);
			canvas.drawBitmap(diceBitmap, new Rect(dice2 * diceUnit, diceUnit * 2,
							(dice2 + 1) * diceUnit, diceUnit * 3),
					new Rect(dice2X, dice2Y, dice2X + diceSize,
							dice2Y + diceSize), null);
		}
	}

	void drawWall(Canvas canvas) {
		// Draws the label first, then pulls the 136 wall entries from MainUI on each frame; -1
		// marks an empty place. Indexes 0–33 are the bottom wall, 34–67 the right column, 68–101
		// the top and 102–135 the left column, each pair of indexes one two-tile stack.
		drawHuLabel(canvas);
		/* 更新牌墙数据 */
		MainUI.uiinstance.GetPaiQiangData(paiQiang);
		// The wall back is cut from paiDownTangBitmaps[34], which is already tileWidth by
		// tileHeight, and shrunk to the wall size again on every frame.
		Bitmap pi = Bitmap.createBitmap(paiDownTangBitmaps[34], 0, 0, tileWidth, tileHeight);
		pi = Bitmap.createScaledBitmap(pi, smallTileWidth, smallTileHeight, true);
		// 下方牌墙，每墩两张，从右往左
		int i = 0;
		int m = 0;
		// Bottom wall: stack m covers indexes 2m and 2m + 1 and is drawn at column 16 − m, so
		// indexes 0 and 1 are rightmost. The odd index is the lower tile. The even one sits a
		// fifth of a tile higher when both are present and drops into the lower place when alone.
		while (i < 34) {
			int x = tileOriginX + smallTileWidth * (16 - m);
			if (paiQiang[i + 1] != -1) {
				drawBitmapSafe(canvas, pi, x, tileStartY + pi.getHeight() / 3, null);
			}
			if (paiQiang[i] != -1) {
				if (paiQiang[i + 1] != -1)
					drawBitmapSafe(canvas, pi, x,
							tileStartY - smallTileHeight / 5 + pi.getHeight() / 3, null);
				else
					drawBitmapSafe(canvas, pi, x, tileStartY + pi.getHeight() / 3, null);
			}
			i += 2;
			m += 1;
		}
		// 上方牌墙
		i = 0;
		m = 0;
		while (i < 34) {
			int x = tileOriginX + smallTileWidth * m;
			if (paiQiang[i + 68 + 1] != -1) {
				drawBitmapSafe(canvas, pi, x, sideRowY, null);
			}
			if (paiQiang[i + 68] != -1) {
				if (paiQiang[i + 68 + 1] != -1)
					drawBitmapSafe(canvas, pi, x, sideRowY - smallTileHeight / 5, null);
				else
					drawBitmapSafe(canvas, pi, x, sideRowY, null);
			}
			i += 2;
			m += 1;
		}
		// The side wall tile is cut from paiZuoBitmaps[34] at its full sideWidth by sideHeight and
		// shrunk to the side tile size. Both side columns use it, with stacks 78% of its height
		// apart (38 px for a 49 px tile).
		Bitmap swn = Bitmap.createBitmap(paiZuoBitmaps[34], 0, 0, sideWidth, sideHeight);
		swn = Bitmap.createScaledBitmap(swn, sideTileWidth, sideTileHeight, true);
		int stackStep = sideTileHeight * 78 / 100;
		topRowY = wallTop + ((wallBottom - wallTop) - stackStep * 17 - tileHeight) / 2
				+ swn.getHeight();
		// drawWall recomputes topRowY and bottomColumnY on every frame, overriding layoutSizes.
		// drawDiscards reads both, so onDraw has to call drawWall before drawDiscards. Example:
		// wallTop 15, wallBottom 1065, stackStep 39 and tileHeight 195 give (1050 − 663 − 195) / 2 +
		// 15 = 111.
		bottomColumnY = topRowY = wallTop + ((wallBottom - wallTop) - stackStep * 17 - tileHeight) / 2;
		// In the side columns the upper tile of a stack rises a third of a tile.
		int stackLift = sideTileHeight / 3;
		// 左侧牌墙，从下往上
		int iLastPos = 0;
		m = 33;
		// Left column, drawn at rightColumnX: m runs down the odd numbers from 33, so stack
		// 134/135 is the top row and 102/103 the bottom one.
		while (m >= 0) {
			int y = topRowY + stackStep * iLastPos;
			if (paiQiang[m + 102] != -1) {
				drawBitmapSafe(canvas, swn, rightColumnX, y, null);
			}
			if (paiQiang[m + 101] != -1) {
				if (paiQiang[m + 102] != -1)
					drawBitmapSafe(canvas, swn, rightColumnX, y - stackLift, null);
				else
					drawBitmapSafe(canvas, swn, rightColumnX, y, null);
			}
			m -= 2;
			iLastPos++;
		}
		// 右侧牌墙
		iLastPos = 0;
		m = 0;
		// Right column, drawn at leftColumnX plus half a tile: stack 34/35 is the top row, going
		// down to 66/67.
		while (m < 34) {
			int y = topRowY + stackStep * iLastPos;
			if (paiQiang[m + 34 + 1] != -1) {
				drawBitmapSafe(canvas, swn, leftColumnX + swn.getWidth() / 2, y, null);
			}
			if (paiQiang[m + 34] != -1) {
				if (paiQiang[m + 34 + 1] != -1)
					drawBitmapSafe(canvas, swn, leftColumnX + swn.getWidth() / 2, y - stackLift, null);
				else
					drawBitmapSafe(canvas, swn, leftColumnX + swn.getWidth() / 2, y, null);
			}
			m += 2;
			iLastPos++;
		}
	}

	// 判断自己能否胡、杠或打出刚摸的牌
	void checkHuOrGang(int time) {
		// Acts for the own seat in order: win if possible; else gang when CheckGangNoChange
		// allows, then redo ting and check again in 800 ms; else discard the drawn tile (slot 14)
		// if GetwjNewPai(0) is not negative; else pass. A gang that is possible but not taken
		// falls through to the same discard.
		if (MainUI.uiinstance.GetbCanHu()) {
			handleAction(ACTION_HU);
			return;
		}
		if (MainUI.uiinstance.GetbCanGang()) {
			if (MainUI.uiinstance.CheckGangNoChange()) {
				handleAction(ACTION_GANG);
				MainUI.uiinstance.ReDoTing();
				postCheckHu(DELAY_SHORT);
				return;
			}
			if (isTileIndexValid(MainUI.uiinstance.GetwjNewPai(0))) {
				invalidate();
				handleAction(14); // 打出刚摸的牌
				return;
			}
		} else if (isTileIndexValid(MainUI.uiinstance.GetwjNewPai(0))) {
			invalidate();
			handleAction(14); // 打出刚摸的牌
			return;
		}
		handleAction(ACTION_PASS);
	}

	public boolean isProcessing = false;

	/** 推进游戏流程并处理结果 */
	Runnable goonTask = new Runnable() {

		@Override
		public void run() {
			// isDelayed is cleared before anything else so the postAction calls below can queue
			// the next run, and isProcessing brackets the work so onTouchEvent ignores touches
			// meanwhile. Codes -1, 1, 2, 20 and unknown codes end the chain; handleAction or
			// checkAfterDiscard start it again.
			isDelayed = false;
			isProcessing = true;
			int iRet = MainUI.uiinstance.Goon();
			System.out.println("Goon=" + iRet);
			switch (iRet) {
			case -1:
				MainUI.uiinstance.GetbOver();
				break;
			case 1:
				// 已听牌时自动处理刚摸的牌
				if (MainUI.uiinstance.GetHasInTinged(0)) {
					checkAfterDiscard();
					selectedIds.clear();
				}
				break;
			case 20:
				if (!MainUI.uiinstance.GetHasInTinged(0)) {
					canTing = MainUI.uiinstance.GetIsCanTing();
				} else {
					checkAfterDiscard();
					selectedIds.clear();
				}
				break;
			case 2:
				MainUI.uiinstance.ShowResultDialog();
				break;
			case 3:
			case 6: {
				int active = MainUI.uiinstance.GetnActive();
				MainUI.uiinstance.Lemon.playCardSound(active, 38);
				checkFanNumbers();
				if (MainUI.uiinstance.IsOverWhenHu()) {
					MainUI.uiinstance.ShowResultDialog();
				}
				postAction(DELAY_SHORT);
				break;
			}
			case 4:
			case 7: {
				int active = MainUI.uiinstance.GetnActive();
				MainUI.uiinstance.Lemon.playCardSound(active, 37);
				MainUI.uiinstance.ClearGangScore(active);
				postAction(DELAY_SHORT);
				break;
			}
			case 5: { // 出牌
				int iUid = MainUI.uiinstance.GetChuPaiUser();
				int c = MainUI.uiinstance.GetJustOutPai();
				if (-1 < c && c < 34)
					MainUI.uiinstance.Lemon.playCardSound(iUid, c + 1);
				postAction(DELAY_SHORT);
				break;
			}
			case 8:
				MainUI.uiinstance.Lemon.playCardSound(MainUI.uiinstance.GetnActive(), 36);
				postAction(DELAY_SHORT);
				break;
			case 9:
				MainUI.uiinstance.Lemon.playCardSound(MainUI.uiinstance.GetnActive(), 35);
				postAction(DELAY_SHORT);
				break;
			case 10:
				postAction(DELAY_SHORT);
				break;
			default:
				break;
			}
			invalidate();
			isProcessing = false;
		}
	};

	/**
	 * Any value from 0 up counts, so this only separates a tile index from a negative value.
	 */
	boolean isTileIndexValid(int i) {
		return (-1 < i);
	}

	// 听牌后摸牌：能胡或能杠或有新牌时延迟处理，否则过
	void checkAfterDiscard() {
		// With a possible gang but neither CheckGangNoChange nor a drawn tile, it passes at once.
		// Every other case schedules checkHuOrGang in 800 ms, which reads the state again before
		// acting.
		if (MainUI.uiinstance.GetbCanHu()) {
			postCheckHu(DELAY_SHORT);
		} else if (MainUI.uiinstance.GetbCanGang()) {
			if (MainUI.uiinstance.CheckGangNoChange()
					|| isTileIndexValid(MainUI.uiinstance.GetwjNewPai(0))) {
				postCheckHu(DELAY_SHORT);
			} else {
				handleAction(ACTION_PASS);
			}
		} else if (isTileIndexValid(MainUI.uiinstance.GetwjNewPai(0))) {
			postCheckHu(DELAY_SHORT);
		} else {
			handleAction(ACTION_PASS);
		}
	}

	// 发牌
	void dealTiles() {
		// The dice sum, 0 to 10, goes to SetSezi before SetPai; dice 2 and 4 give 6. Ting state is
		// reset and goonTask is posted, unless one is already waiting under isDelayed, in which
		// case this post is dropped.
		MainUI.uiinstance.SetSezi(dice1 + dice2);
		isDealing = false;
		MainUI.uiinstance.SetPai();
		new Random();
		canTing = false;
		inTingSelect = false;
		postActionAfterDiscard(DELAY_SHORT);
	}

	boolean inTingSelect = false;
	/**
	 * canTingTiles holds canTingCount entries from ReadCanTingChu; isTileSelected compares them
	 * with hand slot numbers, 14 included, to mark ting discard candidates.
	 */
	int[] canTingTiles = new int[64];
	int canTingCount;

	/**
	 * Holds at most one hand slot, the lifted tile, because updateHoverTile always clears the list
	 * before adding.
	 */
	List<Integer> selectedIds = new ArrayList<>();

	/** 进入听牌选择 */
	void enterTingMode() {
		// Reads the allowed ting discards, switches MainUI into ting selection and redraws so that
		// arrows mark them; a later press on empty space cancels the selection in onTouchEvent.
		inTingSelect = true;
		canTingCount = MainUI.uiinstance.ReadCanTingChu(canTingTiles);
		MainUI.uiinstance.ToInTingSelect();
		MainUI.uiinstance.tingpai = true;
		invalidate();
	}

	/**
	 * False outside ting selection; otherwise a linear search over the canTingCount candidates.
	 */
	boolean isTileSelected(int iI) {
		if (!inTingSelect)
			return false;
		for (int i = 0; i < canTingCount; i++) {
			if (canTingTiles[i] == iI)
				return true;
		}
		return false;
	}

	/**
	 * paiQiang starts as all -1, an empty wall, until drawWall fills it from MainUI. textPaint
	 * starts at 30 px, and onDraw resizes it to a quarter tile for the score.
	 */
	public PanelView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 136; i++) {
			paiQiang[i] = -1;
		}
		textPaint.setColor(Color.WHITE); // 字体颜色
		textPaint.setAntiAlias(true); // 抗锯齿
		textPaint.setTextSize(30); // 字体大小
	}

	public void checkFanNumbers() {
		// Only PLAY_CHUAN records fan numbers. The loop finds the first of the four rows whose
		// first entry is -1 and passes it to GetFanNumbers16; with no such row, i becomes -1 and
		// nothing is written.
		if (MainUI.uiinstance.m_PlayType != MainUI.uiinstance.PLAY_CHUAN) {
			return;
		}
		// 找到第一个未填写的番数记录
		int i = 0;
		while (true) {
			if (i >= 4) {
				i = -1;
				break;
			}
			int[] fans = fanNumbers[i];
			if (fans != null && fans.length > 0 && fans[0] == -1) {
				break;
			}
			i++;
		}
		if (-1 < i && i < 4)
			MainUI.uiinstance.GetFanNumbers16(fanNumbers[i]);
	}
}
