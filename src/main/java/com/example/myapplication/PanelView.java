/*
 * Draws a menu screen made of a scaled background, a centred title image, two small images near
 * the top right and a row of five buttons, each with a normal and a pressed image. layoutPanel has
 * to run first, because it decodes and scales every bitmap and stores the positions in the public
 * fields. onDraw only reads those fields. onTouchEvent builds hit rectangles from them on every
 * event. A press on a button marks it pressed and calls
 * MainActivity.instance.privacyHelper.showErrorDialog(1). Releasing inside a button writes an
 * index into MainActivity.instance.currentIndex and starts MainUI.
 */
package com.example.myapplication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tmgp.majiangall.R;
import com.selnerio.play.majiang.MainUI;

public class PanelView extends View {

	Bitmap backgroundBitmap;
	Bitmap wordBitmap;
	Bitmap spareBitmap;
	
	public Bitmap hintBitmap;
	public Bitmap progressBitmap;
	
	/**
	 * Size of the scaled title bitmap, set in layoutPanel; onDraw reuses it to centre the title.
	 */
	public int wordWidth;
	public int wordHeight;
	
	/**
	 * Bounds passed to layoutPanel, in the parent's coordinates; the background is scaled to
	 * viewRight by viewBottom.
	 */
	public int viewRight;
	public int viewBottom;
	
	public int viewTop;
	public int viewLeft;
	
	/**
	 * Origin of the content area: the bounds inset by a margin derived from the width.
	 */
	public int contentTop;
	public int contentLeft;
	
	public Bitmap sichuanBtn;
	public Bitmap sichuanPressedBtn;
	
	public Bitmap standBtn;
	public Bitmap standPressedBtn;
	
	public Bitmap twoBtn;
	public Bitmap twoPressedBtn;
	
	public Bitmap guoBtn;
	public Bitmap guoPressedBtn;
	
	public Bitmap zhongBtn;
	public Bitmap zhongPressedBtn;
	
	/**
	 * Top-left corner of each button, used both for drawing and for the hit rectangles.
	 */
	public float sichuanX;
	public float sichuanY;
	public float standX;
	public float standY;
	public float twoX;
	public float twoY;
	public float guoX;
	public float guoY;
	public float zhongX;
	public float zhongY;	

	/**
	 * Pressed state per button. It is set on ACTION_DOWN inside the button and cleared on
	 * ACTION_UP inside it or on a move outside it.
	 */
	public boolean sichuanDown = false;
	public boolean standDown = false;
	public boolean twoDown = false;
	public boolean guoDown = false;
	public boolean zhongDown = false;
	
	
/**
 * Decodes and scales every bitmap for the given bounds and lays out the title and the button row.
 * The results are stored in fields, so the method must run again whenever the bounds change.
 */
public void layoutPanel(int left1, int top1, int right1, int bottom1)
{
	viewTop = top1;
	viewLeft = left1;	
	viewRight = right1;
	viewBottom = bottom1;
	
	int dw = right1 - left1;
	int dh = bottom1 - top1;
	// Integer division happens first: for dw = 1920 this gives 12 * 3 = 36, so contentLeft = left
	// + 36 and contentTop = top + 18. Any dw below 160 gives no margin.
	int rowMargDist = dw / 160 * 3;
	contentLeft = left1 + rowMargDist;
	contentTop = top1 + rowMargDist / 2;
	
	backgroundBitmap = BitmapFactory.decodeResource(
    MainActivity.instance.getResources(), R.drawable.qfgoin);

	wordBitmap = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.qufanword);

	hintBitmap = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.shiling);
	
	progressBitmap = BitmapFactory.decodeResource(
          MainActivity.instance.getResources(), R.drawable.jindu);
	
	// Scaling to viewRight by viewBottom fills the view exactly only when left and top are 0,
	// because onDraw draws this bitmap at 0,0.
	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,viewRight,viewBottom,true);
	
	// Base unit for the two small images. With right = 1920 and contentLeft = 36 it is 1884 * 10 /
	// 125 = 150.
	int iTwoColComSpace = (viewRight - contentLeft)*10/125;
	int iTuoColComSpace = (viewBottom-contentTop)*10/52;
	// The title takes 95% of the width at a 1920:868 aspect ratio. For dw = 1920 that is 1824 by
	// 824. If the height exceeds dh it is clamped: for dh = 700 the size becomes 1548 by 700.
	int titleWidth = (int)(dw*0.95);
	wordWidth = titleWidth;
	wordHeight = titleWidth*868/1920;
	if(wordHeight>dh){
		wordHeight = dh;
		wordWidth = wordHeight*1920/868;
	}
	if (null != hintBitmap) {
		// Two thirds of the base unit, at a height of width / 0.69: a unit of 150 gives 100 by
		// 144.
		int rWidth = iTwoColComSpace*2/3;
		int rHeight = (int) (rWidth / 0.69);
		hintBitmap = Bitmap.createScaledBitmap(hintBitmap, rWidth, rHeight, true);
	}
	if (null != progressBitmap) {
		// 70% of the base unit, at a height of width / 0.92: a unit of 150 gives 105 by 114.
		float rWidth = iTwoColComSpace*0.7F;
		int rHeight = (int) ((rWidth) / 0.92);
		progressBitmap = Bitmap.createScaledBitmap(progressBitmap, (int) rWidth, rHeight, true);
	}
	
	wordBitmap = Bitmap.createScaledBitmap(wordBitmap,wordWidth,wordHeight,true);
	
	this.sichuanBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btnsichuan);
	this.sichuanPressedBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btnsichuan_d);
	
	this.standBtn= BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btnstand);
	this.standPressedBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btnstand_d);
	
	this.twoBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btntwo);
	this.twoPressedBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btntwo_d);
	
	this.guoBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btnguo);
	this.guoPressedBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btnguo_d);
	
	this.zhongBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btnzhong);
	this.zhongPressedBtn = BitmapFactory.decodeResource(
            MainActivity.instance.getResources(), R.drawable.btnzhong_d);
	
	// Every button is one seventh of right1 wide at a 343:144 ratio: right1 = 1920 gives 274 by
	// 115.
	int btnWidth = right1/7;
	int btnHeight = (btnWidth*144)/343;
	
	this.sichuanBtn = Bitmap.createScaledBitmap(this.sichuanBtn, btnWidth, btnHeight, true);
	this.sichuanPressedBtn = Bitmap.createScaledBitmap(this.sichuanPressedBtn, btnWidth, btnHeight, true);
	
	this.standBtn = Bitmap.createScaledBitmap(this.standBtn, btnWidth, btnHeight, true);
	this.standPressedBtn = Bitmap.createScaledBitmap(this.standPressedBtn, btnWidth, btnHeight, true);

	this.twoBtn = Bitmap.createScaledBitmap(this.twoBtn, btnWidth, btnHeight, true);
	this.twoPressedBtn = Bitmap.createScaledBitmap(this.twoPressedBtn, btnWidth, btnHeight, true);

	this.guoBtn = Bitmap.createScaledBitmap(this.guoBtn, btnWidth, btnHeight, true);
	this.guoPressedBtn = Bitmap.createScaledBitmap(this.guoPressedBtn, btnWidth, btnHeight, true);

	this.zhongBtn = Bitmap.createScaledBitmap(this.zhongBtn, btnWidth, btnHeight, true);
	this.zhongPressedBtn = Bitmap.createScaledBitmap(this.zhongPressedBtn, btnWidth, btnHeight, true);
	
	// Centres five buttons plus four gaps of a fifth of a button width. With a width of 274, each
	// gap is 54 and the row is 1370 + 216 = 1586 wide, so the left margin is (1920 - 1586) / 2 =
	// 167. All buttons share one scale, so standBtn's width stands for every button.
	int iLeftMagine = (viewRight - (this.standBtn.getWidth()*5 + this.standBtn.getWidth()/5*4))/2;
	int iSpace = this.standBtn.getWidth()/5;
	// This is the same top offset onDraw uses for the title. With bottom 1080, contentTop 18 and a
	// title height of 824, it is 119, so the row's top is at 824 * 0.62 + 119 ≈ 629.9, 62% of the
	// way down the title.
	int iMagin = (viewBottom - contentTop - wordHeight)/2;
	
	standX = iLeftMagine;
	standY = (float) (wordHeight*0.62 + iMagin);
	
	// From left to right the order is stand, sichuan, two, guo, zhong. Each x is the previous x
	// plus one width plus the gap.
	sichuanX = standX + this.standBtn.getWidth() + iSpace;
	sichuanY = standY;
	
	twoX = sichuanX + this.sichuanBtn.getWidth() + iSpace;
	twoY = standY;
	
	guoX = twoX + this.twoBtn.getWidth() + iSpace;
	guoY = standY;
	
	zhongX = guoX + this.guoBtn.getWidth() + iSpace;
	zhongY = standY;
}

/**
 * Skips null bitmaps, so onDraw before layoutPanel, or a failed decode of the hint or progress
 * image, draws nothing instead of throwing.
 */
public void drawIfPresent(Canvas canvas, Bitmap bitmap, float x, float y, Paint surfacePaint) {
	if (bitmap != null) {
		canvas.drawBitmap(bitmap, x, y, surfacePaint);
	}
}
	
	public PanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onDraw(Canvas gc) {
		drawIfPresent(gc, backgroundBitmap, 0, 0, null);
		
		// Centres the title across viewRight - viewLeft, vertically using the same offset
		// layoutPanel used to place the buttons.
		int iLeftMagine = (viewRight - viewLeft - wordWidth)/2;
		int iMagin = (viewBottom - contentTop - wordHeight)/2;
		
		drawIfPresent(gc, wordBitmap, iLeftMagine,iMagin,  null);	
		
		// The hint and progress images sit at 70% and 85% of viewRight and 5% of viewBottom.
		drawIfPresent(gc, hintBitmap, (float)(viewRight*0.7), (float)(viewBottom*0.05), null);
		drawIfPresent(gc, progressBitmap, (float)(viewRight*0.85), (float)(viewBottom*0.05), null);
		
		// Each button shows its pressed image only while its flag is set.
		if(standDown)
		{
			drawIfPresent(gc, this.standPressedBtn, standX, standY,  null);	
		}
		else
		{
			drawIfPresent(gc, this.standBtn, standX, standY,  null);	
		}
     		
		if(sichuanDown)
		{
			drawIfPresent(gc, this.sichuanPressedBtn, sichuanX, sichuanY,  null);	
		}
		else
		{
			drawIfPresent(gc, this.sichuanBtn, sichuanX, sichuanY,  null);	
		}
		
		if(twoDown)
		{
			drawIfPresent(gc, this.twoPressedBtn, twoX, twoY,  null);	
		}
		else
		{
			drawIfPresent(gc, this.twoBtn, twoX, twoY,  null);	
		}
		
		if(guoDown)
		{
			drawIfPresent(gc, this.guoPressedBtn, guoX, guoY,  null);	
		}
		else
		{
			drawIfPresent(gc, this.guoBtn, guoX, guoY,  null);	
		}
		
		if(zhongDown)
		{
			drawIfPresent(gc, this.zhongPressedBtn, zhongX, zhongY,  null);	
		}
		else
		{
			drawIfPresent(gc, this.zhongBtn, zhongX, zhongY,  null);	
		}
	}
	
	
	public boolean onTouchEvent(MotionEvent event) {
		
		float x = event.getX();
        float y = event.getY();
        
		// The rectangles are rebuilt on each event from the current positions and sizes; the int
		// casts truncate, so 629.9 becomes 629. They read the button widths, so layoutPanel must
		// have run. Right and bottom edges are exclusive in Rect.contains, and adjacent buttons
		// are separated by the gap, so at most one rectangle contains the point.
		Rect sichuan = new Rect((int)sichuanX,(int)sichuanY, (int)sichuanX+ sichuanBtn.getWidth(),(int)sichuanY+sichuanBtn.getHeight());
		Rect stand = new Rect((int)standX,(int)standY, (int)standX+ standBtn.getWidth(),(int)standY+standBtn.getHeight());
		Rect two = new Rect((int)twoX,(int)twoY, (int)twoX + twoBtn.getWidth(),(int)twoY+twoBtn.getHeight());
		Rect guo = new Rect((int)guoX,(int)guoY, (int)guoX+ guoBtn.getWidth(),(int)guoY+guoBtn.getHeight());
		Rect zhong = new Rect((int)zhongX,(int)zhongY, (int)zhongX+ zhongBtn.getWidth(),(int)zhongY+zhongBtn.getHeight());
				 
		// On a press inside a button, its pressed image is requested with invalidate and the
		// dialog with argument 1 is shown.
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
		if (sichuan.contains((int) x, (int) y)) {
				sichuanDown = true;
				invalidate();
				MainActivity.instance.privacyHelper.showErrorDialog(1);
			}	 
			if(stand.contains((int) x, (int) y)) {
				standDown = true;
				invalidate();
				MainActivity.instance.privacyHelper.showErrorDialog(1);
			}	 
			if(two.contains((int) x, (int) y)) {
				twoDown = true;
				invalidate();
				MainActivity.instance.privacyHelper.showErrorDialog(1);
			}
			if(guo.contains((int) x, (int) y)) {
				guoDown = true;
				invalidate();
				MainActivity.instance.privacyHelper.showErrorDialog(1);
			}
			if(zhong.contains((int) x, (int) y)) {
				zhongDown = true;
				invalidate();
				MainActivity.instance.privacyHelper.showErrorDialog(1);
			}
        }
		// Releasing inside a button records its index, which Settings switches on to pick its
		// preference layout, and then starts MainUI.
		if (MotionEvent.ACTION_UP == event.getAction()) {//用户按下BUTTON_UP	   
			// Only containment is tested here, so a release inside a button starts MainUI even if
			// the press began elsewhere. The indices do not follow screen order: sichuan 0, two 1,
			// stand 2, guo 3, zhong 4. CLEAR_TOP with SINGLE_TOP reuses a MainUI already in the
			// task and removes the activities above it.
			if (sichuan.contains((int) x, (int) y)) {
				sichuanDown = false;
				invalidate();
				MainActivity.instance.currentIndex = 0;
				Intent intent = new Intent(MainActivity.instance, MainUI.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MainActivity.instance.startActivity(intent);	
			}
			
			if (stand.contains((int) x, (int) y)) {
				System.out.println("第二张图片范围");
				standDown = false;
				invalidate();
				MainActivity.instance.currentIndex = 2;
				Intent  intent = new Intent(MainActivity.instance, MainUI.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MainActivity.instance.startActivity(intent);
			}
			
			if (two.contains((int) x, (int) y)) {
				twoDown = false;
				invalidate();
				MainActivity.instance.currentIndex = 1;
				Intent intent = new Intent(MainActivity.instance, MainUI.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MainActivity.instance.startActivity(intent);
			}	
			
			if (guo.contains((int) x, (int) y)) {
				guoDown = false;
				invalidate();
				MainActivity.instance.currentIndex = 3;
				Intent intent = new Intent(MainActivity.instance, MainUI.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MainActivity.instance.startActivity(intent);	
			}	 
			
			if (zhong.contains((int) x, (int) y)) {
				zhongDown = false;
				invalidate();
				MainActivity.instance.currentIndex = 4;
				Intent intent = new Intent(MainActivity.instance, MainUI.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MainActivity.instance.startActivity(intent);	
			}	
		} 
		// Leaving a button clears its pressed image, and moving back onto it does not restore it.
		if (MotionEvent.ACTION_MOVE == event.getAction()) {
			// invalidate runs for every button the pointer is outside of, even one that was not
			// pressed, so most moves request a redraw.
			if (!sichuan.contains((int) x, (int) y)) {
				sichuanDown = false;
				invalidate();
			}
			if (!stand.contains((int) x, (int) y)) {
				standDown = false;
				invalidate();
			}
			if (!two.contains((int) x, (int) y)) {
				twoDown = false;
				invalidate();
			}
			if (!guo.contains((int) x, (int) y)) {
				guoDown = false;
				invalidate();
			}
			if (!zhong.contains((int) x, (int) y)) {
				zhongDown = false;
				invalidate();
			}
		}
		// Returning true for every event keeps the MOVE and UP events of a gesture coming to this
		// view after its DOWN.
		return true;
	}


}
