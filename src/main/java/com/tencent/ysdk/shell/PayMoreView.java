/*
 * Payment offer popup built from one PayPopData and shown through PayPageManager. Construction
 * inflates a layout for the current orientation, binds the views, fills them by pop type, starts
 * an optional auto-close countdown, then reports the exposure and saves the pop data. Pop type 1
 * shows a coupon panel whose confirm button first claims the coupon and, once claimed, restarts
 * payment. Pop type 2 shows an image loaded in the background and opens a tab page from the jump
 * URL. The close button and the countdown both leave through hidePopWindow, which stops the timer
 * before dismissing.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.ysdk.shell.framework.Framework;

import java.util.Timer;
import java.util.TimerTask;

public class PayMoreView extends RelativeLayout implements View.OnClickListener {

    /**
     * Not used by startCountdown, which falls back to 10 when the configured value is not
     * positive.
     */
    private final int COUNT_DOWN_DEFAULT = 15;
    /**
     * Seconds left before auto-close; it is decremented on the Timer thread, not the UI thread.
     */
    private int countdownSeconds = COUNT_DOWN_DEFAULT;
    /**
     * Time of the last accepted confirm click, used for the 2000 ms debounce.
     */
    private long lastClickTime;

    private ImageView closeButton;
    private Button confirmButton;

    private TextView titleView;
    private TextView subTitleView;
    private TextView valueView;
    private TextView thresholdView;
    private ImageView iconView;
    private RelativeLayout couponLayout;

    /**
     * Present only in the landscape layout and null in portrait, which is why every use is
     * null-checked.
     */
    private View backgroundView;

    /**
     * Non-null only while a countdown runs; cancelTimer sets it back to null.
     */
    private Timer countdownTimer = null;
    private final PayPopData payPopData;

    /**
     * initLayout must run before initViews, because the views are looked up in the inflated layout
     * and backgroundView is assigned during inflation.
     */
    public PayMoreView(final Context context, PayPopData payPopData) {
        super(context);
        this.payPopData = payPopData;
        initLayout(context);
        initViews();
        startCountdown();
        PayReporter.reportExpose(payPopData);
        PayReporter.savePopData(this.payPopData);
    }

    /**
     * 初始化页面布局
     */
    private void initLayout(Context context) {
        // Orientation is read from the Framework context rather than the context passed in.
        int deviceOrientation = DeviceUtil.getOrientation(Framework.getInstance().getContext());
        LayoutInflater inflater = LayoutInflater.from(context);

        if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
            inflater.inflate(ResourceHelper.getLayout("com_tencent_ysdk_pay_pop_window_vertical"), this);
        } else {
            inflater.inflate(ResourceHelper.getLayout("com_tencent_ysdk_pay_pop_window"), this);
            backgroundView = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_background"));
        }
    }

    /**
     * 初始化页面元素
     */
    private void initViews() {
        closeButton = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_close"));
        confirmButton = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_button"));
        titleView = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_title"));
        subTitleView = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_sub_title"));
        valueView = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_value"));
        thresholdView = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_threshold"));
        iconView = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_icon"));
        couponLayout = findViewById(ResourceHelper.getId("com_tencent_ysdk_pay_pop_window_coupon"));

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        titleView.setText(payPopData.getTitle());
        confirmButton.setText(payPopData.getButtonText());

        // Any pop type other than 1 or 2 matches no case, so visibility and texts stay as the
        // layout defines them, apart from the title and button.
        int popType = payPopData.getPopType();
        switch (popType) {
            case 1:
                iconView.setVisibility(GONE);
                couponLayout.setVisibility(VISIBLE);
                if (backgroundView != null) {
                    backgroundView.setVisibility(VISIBLE);
                }
                subTitleView.setText(payPopData.getSubTitle());
                valueView.setText(payPopData.getValue());
                thresholdView.setText(payPopData.getThreshold());
                break;
            case 2:
                iconView.setVisibility(VISIBLE);
                couponLayout.setVisibility(GONE);
                if (backgroundView != null) {
                    backgroundView.setVisibility(GONE);
                }
                // A null or empty URL skips loading, so the icon keeps whatever the layout shows.
                final String imageUrl = payPopData.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ThreadManager.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // The image is fetched off the UI thread and only the finished bitmap
                            // is posted back; a failed load changes nothing.
                            ViewUtil.loadImage(imageUrl, new ViewUtil.ImageLoadCallback() {
                                @Override
                                public void onLoadFailed() {
                                }

                                @Override
                                public void onLoaded(final Bitmap bitmap) {
                                    ThreadManager.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iconView.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                break;
        }
    }

    /**
     * Cancelling the timer first stops further ticks from calling dismiss again.
     */
    private void hidePopWindow() {
        LogUtil.log("YSDKPayMoreView", "hidePopWindow");
        cancelTimer();
        PayPageManager.getInstance().dismissPopWindow();
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        if (payPopData.isCountdownEnabled()) {
            // A value of 0 or less becomes 10. For example, 5 counts down 4, 3, 2, 1, 0, and the
            // fifth tick, about five seconds after showing, hides the popup.
            countdownSeconds = payPopData.getCountdownSeconds() <= 0 ? 10 : payPopData
                    .getCountdownSeconds();
            countdownTimer = new Timer();
            // The first tick comes after 1000 ms and then repeats every 1000 ms.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        hidePopWindow();
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * 打开指定的标签页
     */
    private void openTabPage() {
        // Without a jump URL the confirm click only hides the popup.
        if (TextUtils.isEmpty(payPopData.getJumpUrl())) {
            return;
        }
        Uri uri = Uri.parse(payPopData.getJumpUrl());
        // For a URL ending in ?tab_id=3 this yields "3"; if the parameter is absent it is null,
        // and it is still passed along with the full URL.
        String queryParameter = uri.getQueryParameter("tab_id");
        JumpManager.getInstance().openTab(queryParameter, payPopData.getJumpUrl());
    }

    /**
     * Submits a CouponRequest to TaskScheduler, so the result comes back asynchronously. On code 0
     * the button text changes to the received text, which is what sends the next confirm click
     * down the recharge branch.
     */
    private void receiveCoupon() {
        int couponId = payPopData.getCouponId();
        CouponRequest couponRequest = new CouponRequest(couponId, new ResultCallback() {
            public void onCouponResult(CouponResult couponResult) {
                if (couponResult.code == 0) {
                    ThreadManager.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The received flag is persisted with the pop data so the claimed
                            // state is kept.
                            payPopData.setCouponReceived(true);
                            PayReporter.savePopData(payPopData);
                            if (confirmButton != null) {
                                confirmButton.setText(payPopData.getReceivedButtonText());
                            }
                        }
                    });
                    // showToast posts to the UI thread itself, so it can be called directly from
                    // the callback thread.
                    showToast("领取宝券成功!");
                } else {
                    // Any non-zero code shows the message text from the result.
                    showToast(couponResult.message);
                }
            }

            @Override
            public void onResult(Object result) {
                onCouponResult((CouponResult) result);
            }
        });
        TaskScheduler.getInstance().submit(couponRequest);
    }

    /**
     * Can be called any number of times; after the first call the null check makes it a no-op.
     */
    public void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 将消息id存到本地
     */
    private void saveMessageId() {
        // An empty id stores nothing. Otherwise each id is added to the end of the stored string,
        // so ids a then b become "enc(a),enc(b),".
        String msgId = payPopData.getMessageId();
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        // The encoded id is appended to the stored set with a trailing comma as a separator.
        String msgIdString = ParseUtils.encode(msgId);
        LocalStorage.putString("message_id_set_key", LocalStorage.getString("message_id_set_key", "") + msgIdString + ",");
    }

    @Override
    public void onClick(View view) {
        // The close button has no debounce; it reports the close, records the message id and hides
        // the popup.
        if (view == closeButton) {
            LogUtil.debug("YSDKPayMoreView", "on click close");
            PayReporter.reportClose(payPopData);
            saveMessageId();
            hidePopWindow();

        } else if (view == confirmButton) {
            // A second click within 2000 ms, for example 1500 ms after the first, is dropped;
            // dropped clicks do not move lastClickTime.
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                // 防止连续点击两次
                return;
            }
            lastClickTime = System.currentTimeMillis();

            LogUtil.debug("YSDKPayMoreView", "on click confirmBtn");
            PayReporter.reportConfirmClick(payPopData);

            int popType = payPopData.getPopType();
            switch (popType) {
                case 1:
                    // The trimmed text still equals the original button text only until a coupon
                    // claim succeeds and replaces it.
                    String btnText = confirmButton.getText().toString().trim();
                    if (btnText.equals(payPopData.getButtonText())) {
                        // 领取宝券
                        receiveCoupon();
                    } else {
                        // 去充值
                        cancelTimer();
                        // The recharge path dismisses every pay page and closes the APMidasPayAPI
                        // screens before restarting payment, rather than hiding only this popup.
                        PayPageManager.getInstance().dismissAll();
                        APMidasPayAPI.closeAll();
                        JumpManager.getInstance().restartPay();
                        showToast("优惠已到账，充值更高金额享优惠~");
                    }
                    break;
                case 2:
                    // 打开tab
                    hidePopWindow();
                    openTabPage();
                    break;
            }
        }
    }

    private void showToast(final String message) {
        ThreadManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Framework context is used, so the toast does not depend on this view still
                // being attached.
                Context context = Framework.getInstance().getContext();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
