/*
 * Full-screen share panel added straight to the activity's WindowManager as a sub panel. It
 * inflates one layout and sends clicks on five share targets, and on the panel itself, to a single
 * handler. A target click calls the matching ShareListener method, marks the panel as clicked,
 * shows a toast and dismisses; a tap on the background only dismisses. show() adds the window or
 * updates its layout, sizes the icons to 54 dp, and sets a logo that is either cached or fetched
 * on a worker thread. The DismissListener fires on dismiss only when no target was chosen.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.Framework;

import java.io.InputStream;
import java.net.URL;

public class SharePanelView extends RelativeLayout implements
		View.OnClickListener {

	public interface DismissListener {
		void onDismiss();
	}

	/**
	 * Set when a share target is chosen and never cleared, so any later dismiss of this instance
	 * also skips the DismissListener.
	 */
	private boolean clicked = false;
	private TextView bbsView;
	private Context context;
	private DismissListener dismissListener;
	/**
	 * Cached after the first successful download and reused by later calls to show.
	 */
	private Bitmap logo;
	private ShareListener shareListener;
	private LinearLayout shareContainer;
	/**
	 * Guards show against adding the view to the window twice.
	 */
	private boolean showing = false;
	/**
	 * Obtained lazily from the Framework activity in getWindowManager.
	 */
	private WindowManager windowManager;
	private TextView wxView;
	private TextView wxTimelineView;
	private TextView qqView;
	private TextView qzoneView;

	public SharePanelView(Context paramContext) {
		super(paramContext);
		this.context = paramContext;
		initViews();
		bindClicks();
	}

	private void bindClicks() {
		this.bbsView.setOnClickListener(this);
		this.wxView.setOnClickListener(this);
		this.wxTimelineView.setOnClickListener(this);
		this.qqView.setOnClickListener(this);
		this.qzoneView.setOnClickListener(this);
		this.setOnClickListener(this);
	}

	/**
	 * Inflates the same layout whatever the orientation, and all lookups depend on these ids being
	 * present in it.
	 */
	private void initViews() {
		LayoutInflater.from(this.context).inflate(ResourceHelper.getLayout("com_tencent_ysdk_share_panel_view_land"), this);
		this.shareContainer = ((LinearLayout) findViewById(ResourceHelper.getId("com_tencent_ysdk_container")));
		this.bbsView = ((TextView) findViewById(ResourceHelper.getId("com_tencent_ysdk_bbs")));
		this.wxView = ((TextView) findViewById(ResourceHelper.getId("com_tencent_ysdk_wx")));
		this.wxTimelineView =((TextView) findViewById(ResourceHelper.getId("com_tencent_ysdk_wx_time_line")));
		this.qqView = ((TextView) findViewById(ResourceHelper.getId("com_tencent_ysdk_qq")));
		this.qzoneView = ((TextView) findViewById(ResourceHelper.getId("com_tencent_ysdk_qzone")));
	}

	/**
	 * A cached logo is applied at once; otherwise it is downloaded on a new thread and set as the
	 * top drawable of bbsView.
	 */
	private void loadLogo() {
		if (this.bbsView == null) {
			return;
		}
		if (this.logo != null) {
			Drawable localDrawable = new BitmapDrawable(this.logo);
			// Logo drawables are sized to a 54 dp square, the same as the icons in sizeIcons.
			int iconSize = ViewUtil.dip2px(this.bbsView.getContext(), 54.0F);
			localDrawable.setBounds(new Rect(0, 0, iconSize, iconSize));
			this.bbsView.setCompoundDrawables(null, localDrawable, null, null);
			return;
		}
		// Network I/O runs on a plain thread, and the drawable is applied through bbsView.post so
		// the view is changed on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				// try-with-resources closes the stream even when decoding throws; the query uses
				// the Framework app id.
				try (InputStream logoStream = new URL(
						"https://icons.example/iconshare/query_icon_logo/?appid="
								+ Framework.getInstance().getAppId()).openStream()) {
					Bitmap localBitmap = BitmapFactory.decodeStream(logoStream);
					// decodeStream returns null for data it cannot decode, and bbsView then keeps
					// its layout icon.
					if (localBitmap != null) {
						SharePanelView.this.logo = localBitmap;
						SharePanelView.this.bbsView.post(new Runnable() {
							public void run() {
								Drawable localDrawable = new BitmapDrawable(SharePanelView.this.logo);
								int iconSize = ViewUtil.dip2px(SharePanelView.this.bbsView.getContext(), 54.0F);
								localDrawable.setBounds(new Rect(0, 0, iconSize, iconSize));
								SharePanelView.this.bbsView.setCompoundDrawables(null, localDrawable, null, null);
							}
						});
					}
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}).start();
	}

	private void showSharingToast() {
		Toast.makeText(Framework.getInstance().getContext(), "正在分享...",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Gives each target's top drawable the same 54 dp square bounds.
	 */
	private void sizeIcons() {
		try {
			int iconSize = ViewUtil.dip2px(this.getContext(), 54.0F);
			Rect localRect = new Rect(0, 0, iconSize, iconSize);
			// getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon; a
			// view with no top icon throws, and the views after it stay unsized.
			Drawable localDrawable = this.bbsView.getCompoundDrawables()[1];
			localDrawable.setBounds(localRect);
			this.bbsView.setCompoundDrawables(null, localDrawable, null, null);
			localDrawable = this.wxView.getCompoundDrawables()[1];
			localDrawable.setBounds(localRect);
			this.wxView.setCompoundDrawables(null, localDrawable, null, null);
			localDrawable = this.wxTimelineView.getCompoundDrawables()[1];
			localDrawable.setBounds(localRect);
			this.wxTimelineView.setCompoundDrawables(null, localDrawable, null, null);
			localDrawable = this.qqView.getCompoundDrawables()[1];
			localDrawable.setBounds(localRect);
			this.qqView.setCompoundDrawables(null, localDrawable, null, null);
			localDrawable = this.qzoneView.getCompoundDrawables()[1];
			localDrawable.setBounds(localRect);
			this.qzoneView.setCompoundDrawables(null, localDrawable, null, null);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Removes the view from the window and fires the DismissListener only when no share target was
	 * clicked.
	 */
	public void dismiss() {
		this.windowManager = getWindowManager();
		this.windowManager.removeView(this);
		this.showing = false;
		if (!this.clicked && this.dismissListener != null) {
			this.dismissListener.onDismiss();
		}
	}

	private WindowManager getWindowManager() {
		if (this.windowManager == null) {
			this.windowManager = ((WindowManager) Framework.getInstance().getActivity()
					.getSystemService("window"));
		}
		return this.windowManager;
	}

	/**
	 * Without a ShareListener, every click, including a background tap, is ignored and the panel
	 * stays open.
	 */
	public void onClick(View view) {
		if (this.shareListener == null) {
			return;
		}
		if (view == this.bbsView) {
			this.clicked = true;
			this.shareListener.onBbsShare();
		} else if (view == this.wxView) {
			this.clicked = true;
			this.shareListener.onWxShare();
		} else if (view == this.wxTimelineView) {
			this.clicked = true;
			this.shareListener.onWxTimelineShare();
		} else if (view == this.qqView) {
			this.clicked = true;
			this.shareListener.onQqShare();
		} else if (view == this.qzoneView) {
			this.clicked = true;
			this.shareListener.onQzoneShare();
		}
		// A background tap (view == this) dismisses without the sharing toast.
		if (view != this) {
			showSharingToast();
		}
		this.dismiss();
	}

	public void setDismissListener(DismissListener paramDismissListener) {
		this.dismissListener = paramDismissListener;
	}

	/**
	 * A null or recycled bitmap leaves the image as it was. Portrait divides by 1.5 and other
	 * orientations by 2.5, so 1080x1920 becomes 720x1280 and 1920x1080 becomes 768x432.
	 */
	public void setScreenshot(Bitmap bmp) {
		try {
			ImageView imageView = (ImageView) findViewById(ResourceHelper.getId(
					"com_tencent_ysdk_screenshot"));
			if (bmp == null || bmp.isRecycled()) {
				return;
			}
			imageView.setImageBitmap(bmp);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			int h = bmp.getHeight();
			int w = bmp.getWidth();
			double scale = 1.5;
			if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				scale = 2.5;
			}
			// The cast truncates, so 1001 / 1.5 gives 667.
			layoutParams.height = (int) (h / scale);
			layoutParams.width = (int) (w / scale);
			imageView.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setScreenshotVisible(boolean visible) {
		((RelativeLayout) findViewById(ResourceHelper.getId("com_tencent_ysdk_screenshot_container"))).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setShareListener(ShareListener paramShareListener) {
		this.shareListener = paramShareListener;
	}

	public void setBbsVisible(boolean b){
	    this.bbsView.setVisibility(b? View.VISIBLE : View.GONE);
    }
	
	/**
	 * Does nothing while already showing. Otherwise it adds the panel, or updates its layout if it
	 * already has a parent, as a translucent full-screen sub panel, then takes focus.
	 */
	public void show() {
		if (this.showing) {
			return;
		}
		this.windowManager = this.getWindowManager();
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
		localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		localLayoutParams.format = PixelFormat.TRANSLUCENT;
		if (getParent() == null) {
			this.windowManager.addView(this, localLayoutParams);
		} else {
			this.windowManager.updateViewLayout(this, localLayoutParams);
		}
		// Icon sizing and logo loading run after the view is attached.
		sizeIcons();
		loadLogo();
		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) this.shareContainer
				.getLayoutParams();
		this.shareContainer.setLayoutParams(containerParams);
		this.setVisibility(View.VISIBLE);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setClickable(true);
		this.showing = true;
	}

	/**
	 * One callback per share target, called from onClick before the panel dismisses.
	 */
	public static abstract interface ShareListener {
		public abstract void onBbsShare();

		public abstract void onWxShare();

		public abstract void onWxTimelineShare();

		public abstract void onQqShare();

		public abstract void onQzoneShare();
	}
}
