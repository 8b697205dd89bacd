/*
 * Loads and shows interstitial full-screen and rewarded video ads through the ad SDK, and reports
 * outcomes back to the app. One shared instance receives the Activity, slot ids, an AdProject and
 * a Handler through static fields. Each load call builds an AdSlot, rebuilds its listeners and
 * requests an ad, and the load callback shows the ad at once. A granted reward suspends
 * interstitials through AdProject and posts what=1. A reward playback error posts what=3, and an
 * interstitial click is counted through AdProject.onAdClicked.
 */
package permissiondialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdManager {
    private static final String TAG = "RewardActivity";
    public static Activity activity;
    public static String rewardCodeId = "";
    public static String codeId ="";
    public static AdProject callback;
    private TTRewardVideoAd rewardVideoAd;
    private TTAdNative.RewardVideoAdListener rewardVideoListener;
    private TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener;
    private TTFullScreenVideoAd fullScreenVideoAd;
    private TTAdNative.FullScreenVideoAdListener fullScreenVideoListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenInteractionListener;
    public static Handler handler;
    /**
     * Passed to AdProject.setNoAdUntil when a reward arrives. At 0, the no-ad time becomes the
     * current time.
     */
    public int rewardMinutes = 0;
    /**
     * Built when the instance is constructed, so getInstance must set activity first. The load
     * methods create their own local AdNative rather than using this one.
     */
    TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
    public static AdManager instance;

    /**
     * Minimum gap between allowed requests in shouldRequestAd, 30 seconds by default.
     */
    public long reloadIntervalMs =30000;
    public RelativeLayout adContainer;
    private long lastRequestTime =0;
    /**
     * Overwrites the static activity, slot ids, callback and handler on every call, even when the
     * instance already exists. The latest caller's values are therefore the ones used by later
     * loads and callbacks.
     */
    public static AdManager getInstance(Activity activity, String rewardCodeId, String codeId, AdProject callback,Handler handler) {
        AdManager.activity = activity;
        AdManager.rewardCodeId = rewardCodeId;
        AdManager.codeId = codeId;
        AdManager.callback = callback;
        AdManager.handler=handler;
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
    public boolean isLoading = false;
    /**
     * Called by loadRewardAd before every request, replacing the previous listener objects.
     */
    private void initRewardListeners() {
        rewardVideoListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.i("ad load", "reward load fail: errCode: "+ errCode + ", errMsg: " + errMsg);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.i("ad load", "reward load success" );
                // The ad must be stored before showing, because showRewardAd reads it from the
                // field and returns without effect when it is null.
                rewardVideoAd = ad;
                // 展示广告
                showRewardAd();
            }

            @Override
            public void onRewardVideoCached() {
                Log.i("ad load", "reward cached success" );
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.i("ad load", "reward cached success 2" );
                // The cached ad replaces the one stored on load and is not shown from here.
                rewardVideoAd = ad;
            }
        };

        // 激励视频交互监听
        rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i("ad load", "reward show" );
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i("ad load", "reward click" );
            }

            @Override
            public void onAdClose() {
                Log.i("ad load", "reward close" );
            }

            @Override
            public void onVideoComplete() {
                Log.i("ad load", "reward onVideoComplete" );
            }

            @Override
            public void onVideoError() {
                Log.i("ad load", "reward onVideoError" );
                // 创建Message对象
                Message msg = handler.obtainMessage();
                // 设置消息内容
                msg.what = 3; // 可以自定义消息类型
                msg.obj ="激励广告展示失败";
                // 发送消息
                handler.sendMessage(msg);
            }

            @Override
            public void onRewardArrived(boolean b, int i, Bundle bundle) {
                Log.i("ad load", "reward onRewardArrived" );
                // Only when the first argument is true are interstitials suspended and AdProject's
                // reward-tip state reset. Otherwise nothing is reported.
                if (!b) return;
                callback.setNoAdUntil(rewardMinutes);
                callback.resetRewardState();
                // 创建Message对象
                Message msg = handler.obtainMessage();

                // 设置消息内容
                msg.what = 1; // 可以自定义消息类型
                msg.obj = "激励成功";

                // 发送消息
                handler.sendMessage(msg);
            }

            @Override
            public void onSkippedVideo() {
                Log.i("ad load", "reward onSkippedVideo" );
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Log.i("ad load", "reward onRewardVerify" );
            }
        };
    }
    // 全屏广告监听器初始化
    private void initFullScreenListeners() {
        // 全屏广告加载监听
        fullScreenVideoListener = new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("ad load", "InterstitialFull onError code = " + code + " msg = " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d("ad load", "InterstitialFull onFullScreenVideoLoaded");
                fullScreenVideoAd = ad;
                showFullScreenAd();
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.d("ad load", "InterstitialFull onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.d("ad load", "InterstitialFull onFullScreenVideoCached");
                fullScreenVideoAd = ad;
            }
        };

        // 全屏广告交互监听
        fullScreenInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d("ad load", "InterstitialFull onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("ad load", "InterstitialFull onAdVideoBarClick");
                // 处理广告点击事件
                callback.onAdClicked();
            }

            @Override
            public void onAdClose() {
                Log.d("ad load", "InterstitialFull onAdClose");
            }

            @Override
            public void onVideoComplete() {
                Log.d("ad load", "InterstitialFull onVideoComplete");

            }

            @Override
            public void onSkippedVideo() {
                Log.d("ad load", "InterstitialFull onSkippedVideo");
            }
        };
    }
    private void showFullScreenAd() {
        if (fullScreenVideoAd == null) {
            Log.d("ad load", "请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }
        // The interaction listener is attached before showing, so clicks and closes on this ad
        // reach the callbacks above.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenInteractionListener);
        fullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    private void showRewardAd() {
        if (rewardVideoAd == null) {
            return;
        }
        rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
        rewardVideoAd.showRewardVideoAd(activity);
    }


    /**
     * Throttles requests. It returns true and records the time when at least reloadIntervalMs has
     * passed since the last allowed request. For example, with 30000: a request is allowed at t, a
     * call at t+10000 returns false, and one at t+30000 returns true and becomes the new
     * reference.
     */
    public boolean shouldRequestAd() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRequestTime >= reloadIntervalMs) {
            lastRequestTime = currentTime; // 更新最后请求时间
            return true; // 允许请求广告
        }
        // Reached only when less than the interval has passed since lastRequestTime.
        return lastRequestTime == 0; // 第一次请求时允许，其他情况不允许
    }

    public void loadFullScreenAd() {


        // A horizontal, muted slot for the interstitial. The volume and bid-notify settings go to
        // the mediation layer as given.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.HORIZONTAL)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setVolume(0.7f)
                        .setBidNotify(true)
                        .build())
                .build();

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Listeners are rebuilt before each request, and the loaded ad is shown as soon as
        // onFullScreenVideoAdLoad fires.
        initFullScreenListeners();
        ttAdNative.loadFullScreenVideoAd(adSlot, fullScreenVideoListener);
    }


    public void loadRewardAd() {
        // A vertical slot for the rewarded video. The reward name and amount are passed to the
        // mediation layer as given.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardCodeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setRewardName("rewardName") // 视频广告投放的奖励名称
                        .setRewardAmount(100) // 视频广告投放的奖励数量
                        .build())
                .build();

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        initRewardListeners();
        // 请求广告
        ttAdNative.loadRewardVideoAd(adSlot, rewardVideoListener);
    }





}
