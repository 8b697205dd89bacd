/*
 * Rotates banner ads among four SDK platforms (baidu, gdt, anwo, inmobi), each loaded through
 * reflection and shown inside two caller-supplied containers. init stores the context and
 * containers. checkConfig then fetches an XML config on a background task, and applyConfig
 * reconciles it with the copy saved in SharedPreferences, setting the static ratios and ids.
 * initAds resolves each SDK and drops any that fail to load from the ratios. After that,
 * rotateRunnable runs on mainHandler: it draws a platform by ratio, calls showAdByType, and
 * re-posts itself every requestInterval milliseconds. uiHandler reacts to numbered messages by
 * moving a platform's view into outerContainer, recording currentPlatform and scheduling the close
 * button.
 */
package net.telvinia.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The static runnables and the static ratio, id and interval fields are shared by every instance,
 * while views, reflected classes and methods live on the instance reached through getInstance(),
 * so init must be called on the instance getInstance() returns.
 */
public class BannerAdManager {
    Message message = new Message();
    //各平台加载计数，切换到该平台时清零
    public int baiduLoadCount=0;
    public int gdtLoadCount=0;
    public int anwoLoadCount =0;
    public int inmobiLoadCount =0;
    public void setCurrentPlatform(AdPlatform currentPlatform) {
        this.currentPlatform = currentPlatform;
    }
    public AdPlatform getCurrentPlatform() {
        return currentPlatform;
    }
    /**
     * bannerWidth and bannerHeight are set from the screen in init and overwritten with 320x50 dp
     * in createInmobiAd; in this class they only size inmobiLayoutParams.
     */
    int screenWidth;
    int screenHeight;
    int bannerWidth;
    int bannerHeight;
    /**
     * Scales dp by the display density and rounds to the nearest pixel: at density 3.0, 728 dp
     * becomes 2184 px and 60 dp becomes 180 px. Needs context, so it only works after init.
     */
    private int dpToPx(int dp) {
        float densityDpi = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * densityDpi);
    }
    /**
     * Tags for currentPlatform; none means no platform's view has been placed yet. The numeric
     * codes elsewhere follow the same order: 1 to 4 in showAdByType and uiHandler, 0 to 3 in
     * normalizeRatios.
     */
    enum AdPlatform{
        baidu,
        gdt,
        anwo,
        inmobi,
        none
    }
    /**
     * Within this class it is written only by init (to none) and by uiHandler cases 1 to 4, so it
     * names the platform whose view was last moved into outerContainer, not the one most recently
     * requested by showAdByType.
     */
    public  AdPlatform currentPlatform;
    public  Context context;
    /**
     * outerContainer holds the ad on screen plus the close button. adContainer is where gdt, anwo
     * and inmobi views are added while they load, before uiHandler moves them out.
     */
    public  ViewGroup outerContainer,adContainer;
    /**
     * Returns the app's package name and caches it in appPackageName; the version lookups do not
     * affect the result. On any failure it returns null, which string concatenation in
     * ConfigFetchTask turns into the text null inside the URL.
     */
    private String readPackageName(Context context) {
        try {
            String packageName = context.getPackageName();
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            this.appPackageName = packageName;
            return packageName;
        } catch (Exception e) {
            Log.e("","异常："+e.getMessage());
            return null;
        }
    }
    private static BannerAdManager instance;

    /**
     * Lazily creates the single instance reached by the static runnables. It has no locking, and
     * constructing it binds uiHandler and delayHandler to the current thread's Looper, so first
     * use belongs on the main thread.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    /**
     * Spans the screen width at a 6.4:1 aspect: a 1080-pixel-wide screen gives 1080 by 169 (168.75
     * rounded). The cast throws ClassCastException unless context is an Activity.
     */
    private FrameLayout.LayoutParams createFullWidthParams() {

        int scrWidth;
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
        scrWidth=point.x;
        return new FrameLayout.LayoutParams(scrWidth,Math.round(scrWidth/6.4f));

    }
    /**
     * Drops references only; no teardown method is invoked on the inmobi banner.
     */
    public void resetInmobi() {
        inmobiInitResult=null;
        inmobiBanner=null;
        inmobiSetListenerMethod=null;
    }
    /**
     * Calls the banner's no-argument pause reflectively. It does nothing before a banner exists,
     * and any reflection failure is logged rather than thrown.
     */
    public void pauseInmobi() {
        try {
            if (inmobiBanner!=null) {
                Method method = inmobiBannerClass.getDeclaredMethod("pause");
                method.invoke(inmobiBanner);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            AdLogger.log("inmobiPause",e.getMessage());
        }
    }
    Constructor inmobiConstructor;
    /**
     * Asks an existing inmobi banner to fetch a new ad and is a no-op until createInmobiAd has
     * built one. It looks load up again on every call instead of using the cached
     * inmobiLoadMethod.
     */
    public void loadInmobi() {
        try {
            if (inmobiBanner!=null) {
                Method method = inmobiBannerClass.getDeclaredMethod("load");
                method.invoke(inmobiBanner);
            }
        }catch (Exception e){

            AdLogger.log("inmobiload","异常："+e.getMessage());
        }
    }

    Constructor anwoConstructor;
    /**
     * Constructs the anwo view only while anwoView is null, then re-attaches the listener proxy on
     * every call. It relies on initAnwo having set anwoConstructor, anwoViewClass and the listener
     * types and args; otherwise the first dereference throws and the catch only logs. The cast to
     * RelativeLayout requires the SDK view to extend it.
     */
    public void createAnwoAd() {
        try {
            if (anwoView==null) {
                anwoView = anwoConstructor.newInstance(context, anwoAppId, false, 20);
            }

            anwoSetListenerMethod = anwoViewClass.getDeclaredMethod("setListener", anwoListenerTypes);
            anwoSetListenerMethod.invoke(anwoView, anwoListenerArgs);
            // Fresh params on each call, centring the view horizontally in adContainer, where
            // addAnwoView places it.
            anwoLayoutParams=new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            anwoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (anwoBannerView==null) {
                anwoBannerView=(RelativeLayout)anwoView;
            }
        }catch (Exception e){
            AdLogger.log("loadAdAnwo",e.getMessage());
        }

    }
    Constructor baiduAdViewConstructor;
    /**
     * Same pattern as createAnwoAd. The view is constructed once with (context, baiduPlaceId), and
     * the listener is set again on every call. baiduView keeps the RelativeLayout cast that
     * addBaiduView and addCloseViewRunnable use. The constructor and listener types come from
     * initBaidu.
     */
    public void createBaiduAd(){
        try {
            if (baiduAdView==null) {
                baiduAdView = baiduAdViewConstructor.newInstance(context, baiduPlaceId);
            }
            baiduSetListenerMethod = baiduViewClass.getDeclaredMethod("setListener", baiduListenerTypes);
            baiduSetListenerMethod.invoke(baiduAdView, baiduListenerArgs);
            if (baiduView ==null) {
                baiduView = (RelativeLayout) baiduAdView;
            }
        } catch (Exception e) {
            AdLogger.log("loadAdBaidu",e.getMessage());
        }
    }
    Constructor gdtConstructor;
    /**
     * Unlike the other platforms, the listener proxy goes into the constructor instead of a
     * setListener call. No ad is requested here: addGdtView invokes loadAD after the view is
     * attached. The params put the 728x60 dp banner at the bottom centre of adContainer.
     */
    public void createGdtAd(){
        try {

            AdLogger.log("loadAdGdt","===========" + gdtBannerView);

            if (gdtBannerView==null) {
                // The arguments must fit gdtConstructorParamTypes chosen in initGdt.
                // Constructor.newInstance throws IllegalArgumentException on a mismatch, which the
                // catch below only logs.
                gdtBannerView = gdtConstructor.newInstance(context, gdtPlaceId, gdtListenerProxy);
            }
            AdLogger.log("loadAdGdt",""+gdtBannerView);

            //只在首次创建时设置刷新间隔
            if (gdtSetRefreshMethod==null) {
                gdtSetRefreshMethod = gdtBannerClass.getDeclaredMethod("setRefresh", gdtRefreshParamTypes);
                gdtSetRefreshMethod.invoke(gdtBannerView, 30);
            }

            if (gdtBannerContainer==null) {
                gdtBannerContainer=(FrameLayout)gdtBannerView;
            }
            if (gdtLayoutParams==null) {
                gdtLayoutParams=new RelativeLayout.LayoutParams(
                        dpToPx(728),dpToPx(60));
                gdtLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                gdtLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

        }catch (Exception e) {
            AdLogger.log("loadAdGdt",e.getMessage());
            e.printStackTrace();
        }

    }

    RelativeLayout.LayoutParams anwoLayoutParams;
    RelativeLayout.LayoutParams baiduLayoutParams;
    RelativeLayout.LayoutParams gdtLayoutParams;
    RelativeLayout.LayoutParams inmobiLayoutParams;
    RelativeLayout.LayoutParams closeLayoutParams;
    FrameLayout.LayoutParams fallbackParams;
    /**
     * One ImageView, created in init, reused for every platform; addCloseViewRunnable re-anchors
     * it to whichever view is current.
     */
    ImageView closeButton;
    /**
     * The list last parsed by ConfigFetchTask; it is still null if no fetch has parsed a document.
     */
    List<AdConfigItem> adConfigs;

    /**
     * inmobiPlaceId is parsed as a long, so it must be numeric: an empty or non-numeric value
     * throws NumberFormatException and leaves no banner. The listener and refresh interval are set
     * on every call, and a load is requested immediately.
     */
    public void createInmobiAd() {
        try {
            if (inmobiBanner==null) {
                inmobiBanner = inmobiConstructor.newInstance(context, Long.parseLong(inmobiPlaceId));
            }
            inmobiSetListenerMethod = inmobiBannerClass.getDeclaredMethod("setListener", inmobiListenerTypes);
            inmobiSetListenerMethod.invoke(inmobiBanner, inmobiListenerArgs);
            inmobiSetRefreshMethod = inmobiBannerClass.getDeclaredMethod("setRefreshInterval", inmobiRefreshParamTypes);
            inmobiSetRefreshMethod.invoke(inmobiBanner, 30);


            // At density 2.0 these come to 640 by 100 pixels; they overwrite the screen-based
            // values from init.
            bannerWidth = dpToPx(320);
            bannerHeight = dpToPx(50);
            if (inmobiLayoutParams==null) {
                inmobiLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
                inmobiLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                inmobiLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }


            // Uses inmobiLoadMethod, which initInmobi assigns before calling this method. If it
            // were still null, the invoke would throw NullPointerException before inmobiBannerView
            // is assigned below.
            inmobiLoadMethod.invoke(inmobiBanner);

            if (inmobiBannerView==null) {
                inmobiBannerView=(RelativeLayout)inmobiBanner;
            }
        } catch (Exception e) {
            AdLogger.log("loadAdInmobi",e.getMessage());
        }

    }
    //比较网络配置与本地保存的配置，选用较新的一份并写回本地
    public void  applyConfig(List<AdConfigItem> list){
        // The saved copy lives in a private SharedPreferences file named after the package;
        // configsave marks that a copy has been written at least once.
        try {
            String packageName= context.getPackageName().toString();
            SharedPreferences config = context.getSharedPreferences(packageName,Activity.MODE_PRIVATE);
            Boolean ifsave=config.getBoolean("configsave", false);
            if (ifsave){
                AdLogger.log("localconfig","对比配置");
                String localupdatetime=config.getString("configtime","");//本地配置时间
                AdLogger.log("localconfig","本地更新时间"+localupdatetime);
                AdLogger.log("localconfig","网络更新时间"+remoteUpdateTime);//网络配置时间
                // String.compareTo is lexicographic, so it picks the later timestamp only when
                // both strings share a fixed-width layout that puts the most significant field
                // first.
                if (remoteUpdateTime.compareTo(localupdatetime)>0){//网络配置更新
                    AdLogger.log("localconfig","网络配置更新，选用网络配置");
                    SharedPreferences config1 = context.getSharedPreferences(packageName,Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = config.edit();//获取编辑器
                    editor.putString("configtime", remoteUpdateTime);
                    editor.putString("adstate", remoteAdState);
                    editor.putString("interval", remoteInterval);
                    // Takes effect at the next rotation, because rotateRunnable parses
                    // requestInterval each time it reposts.
                    requestInterval=remoteInterval;
                    AdLogger.log("localconfig","网络配置使用并更新到本地");
                    AdLogger.log("localconfig","网络配置更新时间"+remoteUpdateTime+"\n");
                    AdLogger.log("localconfig","申请间隔时间"+requestInterval+"\n");
                    // Items are matched by exact, case-sensitive adName; unknown names are
                    // ignored, and a later duplicate overwrites an earlier one. A missing or
                    // non-numeric RATIO makes parseDouble throw, and the empty catch then skips
                    // the commit. The saved copy stays unchanged, although fields already assigned
                    // in memory keep their new values.
                    for(int i=0;i<list.size();i++){
                        AdConfigItem item= list.get(i);
                        if("baidu".equals(item.getAdName())){
                            editor.putString("baiduAPPID", item.getAppId());
                            editor.putString("baiduPLACEID", item.getPlaceId());
                            editor.putString("baiduOpen", item.getOpenFlag());
                            baiduAppId=item.getAppId();
                            baiduPlaceId=item.getPlaceId();
                            baiduRatio=Double.parseDouble(item.getRatio());
                        }
                        if("gdt".equals(item.getAdName())){
                            editor.putString("gdtAPPID", item.getAppId());
                            editor.putString("gdtPLACEID", item.getPlaceId());
                            editor.putString("gdtOpen", item.getOpenFlag());
                            gdtAppId=item.getAppId();
                            gdtPlaceId=item.getPlaceId();
                            gdtRatio=Double.parseDouble(item.getRatio());
                        }
                        if("anwo".equals(item.getAdName())){
                            editor.putString("anwoAPPID", item.getAppId());
                            editor.putString("anwoOpen", item.getOpenFlag());
                            anwoAppId=item.getAppId();
                            anwoRatio=Double.parseDouble(item.getRatio());
                        }
                        if("inmobi".equals(item.getAdName())){
                            editor.putString("inmobiAPPID", item.getAppId());
                            editor.putString("inmobiPLACEID", item.getPlaceId());
                            editor.putString("inmobiOpen", item.getOpenFlag());
                            inmobiAppId=item.getAppId();
                            inmobiPlaceId=item.getPlaceId();
                            inmobiRatio=Double.parseDouble(item.getRatio());
                        }
                    }
                    // Ratios are saved from the in-memory doubles, so a platform absent from the
                    // list keeps and saves whatever ratio it already had, such as the 0.25 default
                    // written as 0.25.
                    editor.putString("baiduRATIO", String.valueOf(baiduRatio));
                    editor.putString("gdtRATIO", String.valueOf(gdtRatio));
                    editor.putString("anwoRATIO", String.valueOf(anwoRatio));
                    editor.putString("inmobiRATIO", String.valueOf(inmobiRatio));
                    editor.putBoolean("configsave", true);
                    //提交保存
                    editor.commit();
                }else{
                    AdLogger.log("localconfig","网络配置不是最新的，选用本地保存的配置");
                    // The second arguments apply only to keys never saved. Saved RATIO strings are
                    // parsed back to doubles, so an unparsable value throws and the fields after
                    // it keep their previous values.
                    requestInterval=config.getString("interval", "60000");
                    baiduAppId=config.getString("baiduAPPID","");
                    baiduPlaceId=config.getString("baiduPLACEID","");
                    baiduRatio=Double.parseDouble(config.getString("baiduRATIO","0.01"));
                    gdtAppId=config.getString("gdtAPPID","YOUR_GDT_APP_ID");
                    gdtPlaceId=config.getString("gdtPLACEID","YOUR_GDT_PLACE_ID");
                    gdtRatio=Double.parseDouble(config.getString("gdtRATIO","1"));
                    anwoAppId=config.getString("anwoAPPID","");
                    anwoRatio=Double.parseDouble(config.getString("anwoRATIO","0.01"));
                    inmobiAppId=config.getString("inmobiAPPID","");
                    inmobiPlaceId=config.getString("inmobiPLACEID","");
                    inmobiRatio=Double.parseDouble(config.getString("inmobiRATIO","0.01"));
                    AdLogger.log("localconfig","本地配置使用");
                    AdLogger.log("localconfig","本地配置"+config.getString("configtime","2017-12-12")+"\n");
                    AdLogger.log("localconfig","本地配置申请间隔时间"+config.getString("interval","60000")+"\n");
                    AdLogger.log("localconfig","本地配置：baiduAPPID="+baiduAppId+",baiduPLACEID="+baiduPlaceId+",baiduRATIO="+baiduRatio+"\n");
                    AdLogger.log("localconfig","本地配置：gdtAPPID="+gdtAppId+",gdtPLACEID="+gdtPlaceId+",gdtRATIO="+gdtRatio+"\n");
                    AdLogger.log("localconfig","本地配置：anwoAPPID="+anwoAppId+",anwoRATIO="+anwoRatio+"\n");
                    AdLogger.log("localconfig","本地配置：inmobiAPPID="+inmobiAppId+",inmobiPLACEID="+inmobiPlaceId+",inmobiRATIO="+inmobiRatio+"\n");
                }
            }else{
                // First save: the list's values are written as given, including the raw RATIO
                // strings, and configsave is set so later runs take the comparison branch. If the
                // fetch failed before parsing, the list is null, list.size() throws before commit,
                // and nothing is saved.
                AdLogger.log("localconfig","创建一条默认配置"+remoteUpdateTime);
                SharedPreferences config1 = context.getSharedPreferences(packageName,Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = config.edit();//本地没保存过，就用传入的值
                editor.putString("configtime", remoteUpdateTime);
                editor.putString("interval", remoteInterval);
                for(int i=0;i<list.size();i++){
                    AdConfigItem item= list.get(i);
                    if("baidu".equals(item.getAdName())){
                        editor.putString("baiduAPPID", item.getAppId());
                        editor.putString("baiduPLACEID", item.getPlaceId());
                        editor.putString("baiduOpen", item.getOpenFlag());
                        editor.putString("baiduRATIO", item.getRatio());
                        baiduAppId=item.getAppId();
                        baiduPlaceId=item.getPlaceId();
                        baiduRatio=Double.parseDouble(item.getRatio());
                    }
                    if("gdt".equals(item.getAdName())){
                        editor.putString("gdtAPPID", item.getAppId());
                        editor.putString("gdtPLACEID", item.getPlaceId());
                        editor.putString("gdtOpen", item.getOpenFlag());
                        editor.putString("gdtRATIO", item.getRatio());
                        gdtAppId=item.getAppId();
                        gdtPlaceId=item.getPlaceId();
                        gdtRatio=Double.parseDouble(item.getRatio());
                    }
                    if("anwo".equals(item.getAdName())){
                        editor.putString("anwoAPPID", item.getAppId());
                        editor.putString("anwoOpen", item.getOpenFlag());
                        editor.putString("anwoRATIO", item.getRatio());
                        anwoAppId=item.getAppId();
                        anwoRatio=Double.parseDouble(item.getRatio());
                    }
                    if("inmobi".equals(item.getAdName())){
                        editor.putString("inmobiAPPID", item.getAppId());
                        editor.putString("inmobiPLACEID", item.getPlaceId());
                        editor.putString("inmobiOpen", item.getOpenFlag());
                        editor.putString("inmobiRATIO", item.getRatio());
                        inmobiAppId=item.getAppId();
                        inmobiPlaceId=item.getPlaceId();
                        inmobiRatio=Double.parseDouble(item.getRatio());
                    }
                }
                editor.putBoolean("configsave", true);
                editor.commit();
            }}
        catch (Exception e){
        }
    }
    /**
     * The listener is used by the close button and by uiHandler cases 1 to 4, 9 and 10, none of
     * which check it for null.
     */
    public void setAdListener(AdEventListener adEventListener) {
        this.adListener = adEventListener;
    }
    AdEventListener adListener;
    /**
     * Must run before checkConfig and before any show, because every create and add method reads
     * context and the containers. The banner size is the shorter screen side at a 20:3 aspect: a
     * 1080x1920 portrait screen gives 1080 by 162.
     */
    public void init(Context context, ViewGroup outerContainer, ViewGroup adContainer) {
        this.context = context;
        this.outerContainer = outerContainer;
        this.adContainer= adContainer;
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        screenWidth=outMetrics.widthPixels;
        screenHeight=outMetrics.heightPixels;
        bannerWidth= Math.min(screenWidth,screenHeight);
        bannerHeight= bannerWidth*3/20;

        baiduLayoutParams = new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        baiduLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        baiduLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Starting at none lets the uiHandler failure cases 5, 6 and 8 restart rotation before any
        // ad has been shown.
        setCurrentPlatform(AdPlatform.none);
        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.close);
        closeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The click calls adListener directly, so setAdListener must have run first or the click
        // throws NullPointerException.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onClose();
            }
        });
        FrameLayout.LayoutParams fallbackParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);//匹配父控件
        // adContainer is hidden from the start, so views that addGdtView, addAnwoView and
        // addInmobiView place there load out of sight until uiHandler moves them to
        // outerContainer.
        this.adContainer.setVisibility(View.INVISIBLE);
        this.adContainer.setLayoutParams(fallbackParams);
    }
    /**
     * Places platform typeIndex (1 baidu, 2 gdt, 3 anwo, 4 inmobi) into its container and resets
     * its load count; other indices do nothing. It returns early when the platform is already
     * currentPlatform, so an ad on screen is not torn down. Because only uiHandler sets
     * currentPlatform, a platform that was added but has not yet been reported is cleared and
     * added again.
     */
    public void showAdByType(int typeIndex) {
        try {

            AdLogger.log("InitAD","根据随机数加载广告到界面="+typeIndex);
            AdLogger.log("InitAD","已经展示的广告类型="+getInstance().getCurrentPlatform());
            switch (typeIndex) {
                case 1:
                    AdLogger.log("InitAD","loadview_baidu="+baiduAdView);
                    baiduLoadCount=0;
                    if (baiduAdView!=null){
                        if (getInstance().getCurrentPlatform()==AdPlatform.baidu){return;}
                        getInstance().adContainer.removeAllViews();
                        getInstance().outerContainer.removeAllViews();
                    }else{
                        createBaiduAd();
                        if (getInstance().getCurrentPlatform()==AdPlatform.baidu){return;}
                        getInstance().adContainer.removeAllViews();
                        getInstance().outerContainer.removeAllViews();
                    }
                    // Baidu goes straight into outerContainer with top-centred params; every other
                    // platform starts in adContainer.
                    addBaiduView();
                    break;
                case 2:
                    AdLogger.log("InitAD","loadview_gdt="+gdtBannerView);
                    gdtLoadCount=0;
                    if (gdtBannerView!=null){
                        if (getInstance().getCurrentPlatform()==AdPlatform.gdt){return;}
                        getInstance().adContainer.removeAllViews();
                        getInstance().outerContainer.removeAllViews();
                    }else{
                        createGdtAd();
                        if (getInstance().getCurrentPlatform()==AdPlatform.gdt){return;}
                        getInstance().adContainer.removeAllViews();
                        getInstance().outerContainer.removeAllViews();
                    }
                    // addGdtView also issues loadAD, so each switch to gdt requests a new ad.
                    addGdtView();

                    break;
                case 3:
                    AdLogger.log("InitAD","loadview_anwo="+anwoView);
                    anwoLoadCount=0;
                    // Anwo and inmobi clear only adContainer, so outerContainer keeps showing the
                    // previous ad until uiHandler replaces it.
                    if (anwoView!=null){
                        if (getInstance().getCurrentPlatform()==AdPlatform.anwo){return;}
                        adContainer.removeAllViews();
                    }else{
                        createAnwoAd();
                        if (getInstance().getCurrentPlatform()==AdPlatform.anwo){return;}
                        adContainer.removeAllViews();
                    }addAnwoView();
                    break;
                case 4:
                    AdLogger.log("InitAD","loadview_inmobi="+inmobiBanner);
                    inmobiLoadCount=0;
                    if (inmobiBanner!=null){
                        if (getInstance().getCurrentPlatform()==AdPlatform.inmobi){return;}
                        adContainer.removeAllViews();
                    }else{
                        createInmobiAd();
                        if (getInstance().getCurrentPlatform()==AdPlatform.inmobi){return;}
                        adContainer.removeAllViews();
                    }
                    addInmobiView();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AdLogger.log("Exception","异常："+e.getMessage());
        }
    }
    /**
     * Walks cumulative ranges in the order baidu, gdt, anwo, inmobi and returns 1 to 4; a draw on
     * a shared edge goes to the earlier platform. With all ratios at 0.25, a draw of 0.30 fails
     * the first test and lands in [0.25, 0.50], giving 2. When the ratios sum below 1, as after
     * normalizeRatios rounds three thirds to 0.33, a draw above 0.99 matches nothing and falls
     * back to 1.
     */
    public int randomPlatform(){ //按各平台比例划分的闭区间选择平台
        int whichAd=0;
        double rand = Math.random();
        if (rand >= 0 && rand <= baiduRatio) {
            whichAd=1;
        }else if (rand >= baiduRatio && rand <= baiduRatio+gdtRatio) {
            whichAd=2;
        }else if (rand >= baiduRatio+gdtRatio && rand <= baiduRatio+gdtRatio+anwoRatio) {
            whichAd=3;
        }else if (rand >= baiduRatio+gdtRatio+anwoRatio && rand <= baiduRatio+gdtRatio+anwoRatio+inmobiRatio) {
            whichAd=4;
        }else{
            whichAd=1;
        }
        return whichAd;
    }
    public void addAnwoView() {
        adContainer.addView(anwoBannerView, anwoLayoutParams);
    }
    public void addBaiduView() {
        outerContainer.addView(baiduView, baiduLayoutParams);
    }
    /**
     * The view is attached before loadAD is invoked, so the ad loads inside adContainer. The
     * method is looked up again on each call and kept in gdtAdMethod.
     */
    public void addGdtView() {
        try {
            adContainer.addView(gdtBannerContainer, gdtLayoutParams);
            gdtAdMethod = gdtBannerClass.getDeclaredMethod("loadAD");
            gdtAdMethod.invoke(gdtBannerView);
        } catch (Exception e) {
            AdLogger.log("loadAdGdt",e.getMessage());
        }
    }
    /**
     * createInmobiAd has already requested a load, so a first show of inmobi requests two.
     */
    public void addInmobiView() {
        try {
            adContainer.addView(inmobiBannerView, inmobiLayoutParams);
            inmobiLoadMethod.invoke(inmobiBanner);
        } catch (Exception e) {
            AdLogger.log("addAD_inmobiView","异常："+e.getMessage());
        }
    }
    /**
     * These return the cast view fields read by uiHandler and addCloseViewRunnable; each is null
     * until its create method has run.
     */
    public RelativeLayout getAnwoView() {
        return anwoBannerView;
    }
    public RelativeLayout getBaiduView() {
        return baiduView;
    }
    public FrameLayout getGdtView() { return gdtBannerContainer; }
    public RelativeLayout getInmobiView() {
        return inmobiBannerView;
    }
    /**
     * Drops references only; no teardown method is invoked on the anwo view.
     */
    public void resetAnwo() {
        anwoView=null;
        anwoSetListenerMethod=null;
    }
    /**
     * Clearing baiduAdView makes the next createBaiduAd construct a new view instead of reusing
     * this one.
     */
    public void destroyBaidu() {
        try {
            if (baiduAdView!=null) {
                Method method = baiduViewClass.getDeclaredMethod("destroy");
                method.invoke(baiduAdView);
            }
            baiduAdView=null;
            baiduSetListenerMethod=null;
        } catch (Exception e) {
            AdLogger.log("baiduDestroy",e.getMessage());
        }
    }
    /**
     * Set by initAds; checkConfig uses it to decide whether to fetch or only to schedule rotation.
     */
    public boolean configLoaded=false;
    /**
     * The first call starts the fetch, whose completion schedules rotation itself. Later calls
     * only schedule rotation one second out. postDelayed queues a further run instead of replacing
     * a pending one, so each extra call adds another rotation chain.
     */
    public void checkConfig(){
        System.out.println("checkADconfig"+configLoaded);
        if (!configLoaded) {
            new ConfigFetchTask().execute();
        } else {
            mainHandler.postDelayed(rotateRunnable,1000);
        }
    }
    /**
     * Shares used by randomPlatform, meant to sum to about 1. applyConfig overwrites them from the
     * config, and normalizeRatios zeroes and rescales them when an SDK fails to load.
     */
    public static double baiduRatio=0.25;
    public static double gdtRatio=0.25;
    public static double anwoRatio=0.25;
    public static double inmobiRatio=0.25;
    /**
     * Parsed with Long.parseLong on every rotation, so it must contain digits only.
     */
    public static String requestInterval="60000";//轮换间隔（毫秒）

    /**
     * Filled by applyConfig and read by the init and create methods; inmobiPlaceId must parse as a
     * long for createInmobiAd.
     */
    public static String baiduAppId="";
    public static String baiduPlaceId="";
    public static String gdtAppId="";
    public static String gdtPlaceId="YOUR_GDT_PLACE_ID";
    public static String anwoAppId="";
    public static String inmobiAppId ="";
    public static String inmobiPlaceId="";
    /**
     * Zeroes the static show counters and releases each platform's objects. It does not remove
     * rotateRunnable from mainHandler, so rotation keeps running.
     */
    public void reset(){
        baiduShowCount=0;
        gdtShowCount=0;
        anwoShowCount=0;
        inmobiShowCount =0;
        destroyBaidu();
        destroyGdt();
        resetAnwo();
        resetInmobi();
    }
    //将指定平台的比例置零，其余平台按总和重新归一化
    public void normalizeRatios(int platformType){//0百度，1广点通，2安沃，3inmobi
        // platformType runs 0 to 3, one less than the 1 to 4 codes of randomPlatform. Each
        // remaining nonzero share is divided by their sum and rounded half-up to two places.
        // Example: with all at 0.25 and gdt removed, the sum is 0.75, and baidu, anwo and inmobi
        // each become 0.3333, rounded to 0.33, for a total of 0.99. Removing anwo next gives
        // 0.33/0.66 = 0.5 for the other two.
        if (platformType==0){
            baiduRatio=0;
        }
        if (platformType==1){
            gdtRatio=0;
        }
        if (platformType==2){
            anwoRatio=0;
        }
        if (platformType==3){
            inmobiRatio=0;
        }
        double newRate0=0;
        double newRate1=0;
        double newRate2=0;
        double newRate3=0;
        double rateSum=0;
        // If all four shares are zero, every branch below is skipped, so no division by zero
        // occurs and all ratios stay 0.
        rateSum=rateSum+baiduRatio+gdtRatio+anwoRatio+inmobiRatio;
        if (baiduRatio!=0) {
            newRate0 = baiduRatio/rateSum;
            // 除不尽时
            BigDecimal b = new BigDecimal(newRate0);
            double mm = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            newRate0=mm;
            baiduRatio=newRate0;
        }
        if (gdtRatio!=0) {
            newRate1 = gdtRatio/rateSum;
            // 除不尽时
            BigDecimal b = new BigDecimal(newRate1);
            double mm = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            newRate1=mm;
            gdtRatio=newRate1;
        }
        if (anwoRatio!=0) {
            newRate2 = anwoRatio/rateSum;
            // 除不尽时
            BigDecimal b = new BigDecimal(newRate2);
            double mm = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            newRate2=mm;
            anwoRatio=newRate2;
        }
        if (inmobiRatio!=0) {
            newRate3 = inmobiRatio/rateSum;
            // 除不尽时
            BigDecimal b = new BigDecimal(newRate3);
            double mm = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            newRate3=mm;
            inmobiRatio=newRate3;
        }
        AdLogger.log("分配率总和未能达到100%，弥补不足的分配率","rate0="+baiduRatio);
        AdLogger.log("分配率总和未能达到100%，弥补不足的分配率","rate1="+gdtRatio);
        AdLogger.log("分配率总和未能达到100%，弥补不足的分配率","rate2="+anwoRatio);
        AdLogger.log("分配率总和未能达到100%，弥补不足的分配率","rate3="+inmobiRatio);
    }
    public  String appPackageName="";
    /**
     * configFileName is not part of the request, which is built from configUrlBase, the package
     * name and configSuffix.
     */
    public String configFileName ="configAD.xml";
    public String configUrlBase="http://updates.example/update/";
    public static String configSuffix ="";
    //从服务器读取广告配置
    class ConfigFetchTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(configUrlBase + readPackageName(context) + "/" + configSuffix);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();  //打开连接
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                conn.connect();
                // try-with-resources closes the stream before the finally disconnects, and a parse
                // failure still disconnects before the outer catch returns "error".
                try (InputStream is = conn.getInputStream()) {
                    adConfigs = parseConfig(is);
                } finally {
                    conn.disconnect();
                }
                return null;
            } catch (Exception e) {
                AdLogger.log("checkAD","异常："+e.getMessage());
                return "error";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            if ("error".equals(result)){
                AdLogger.log("checkAD","读取配置数据发生异常");
                String packageName= context.getPackageName().toString();
                SharedPreferences config = context.getSharedPreferences(packageName,Activity.MODE_PRIVATE);
                if (config.getBoolean("configsave", false)) {
                    applyConfig(adConfigs);
                    if (!configLoaded) {initAds();}
                } else {
                    applyConfig(adConfigs);
                    if (!configLoaded) {initAds();}
                }
            }else{
                applyConfig(adConfigs);
                if (!configLoaded) {
                    initAds();
                }
            }
            //在配置读取完毕后，开始轮询选中的广告平台
            mainHandler.postDelayed(rotateRunnable,1000);
        }
    }
    /**
     * Resolves the SDKs in a fixed order. Each one that fails is removed from the ratios before
     * the next runs, so later failures rescale shares that were already rescaled. configLoaded is
     * set even if every SDK failed, so checkConfig will not fetch again.
     */
    public void initAds() {
        AdLogger.log("initAD","配置：baiduAPPID="+baiduAppId+",baiduPLACEID="+baiduPlaceId+",baiduRATIO="+baiduRatio+"\n");
        AdLogger.log("initAD","配置：gdtAPPID="+gdtAppId+",gdtPLACEID="+gdtPlaceId+",gdtRATIO="+gdtRatio+"\n");
        AdLogger.log("initAD","配置：anwoAPPID="+anwoAppId+",anwoRATIO="+anwoRatio+"\n");
        AdLogger.log("initAD","配置：inmobiAPPID="+inmobiAppId+",inmobiPLACEID="+inmobiPlaceId+",inmobiRATIO="+inmobiRatio+"\n");
        initBaidu();
        initGdt();
        initAnwo();
        initInmobi();
        configLoaded=true;
    }
    /**
     * new Handler() binds to the Looper of the thread that initialises the class, so this class
     * must first be touched on the main thread for rotation to run there.
     */
    public static final Handler mainHandler = new Handler();

    public static final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            //按比例随机选择平台并切换广告
            try {
                int kind = getInstance().randomPlatform();
                AdLogger.log("runnable", "根据概率随机==" + kind);
                AdLogger.log("runnable", "百度=" + baiduShowCount + "次");
                AdLogger.log("runnable", "广点通=" + gdtShowCount + "次");
                AdLogger.log("runnable", "安沃=" + anwoShowCount + "次");
                AdLogger.log("runnable", "inmobi=" + inmobiShowCount + "次");
                // Only baidu and gdt are shown from here: draws of 3 or 4, and 5, which
                // randomPlatform never returns, are turned into 1, so the anwo and inmobi shares
                // go to baidu.
                if (kind == 3 || kind == 4 || kind == 5) {
                    AdLogger.log("runnable", "重新提交概率数字==" + 1);
                    kind = 1;
                }
                switch (kind) {
                    case 1:
                        getInstance().showAdByType(1);
                        // The counters increase even when showAdByType returned early because that
                        // platform was already on screen.
                        baiduShowCount++;
                        break;
                    case 2:
                        getInstance().showAdByType(2);
                        gdtShowCount++;
                        break;
                    case 3:
                        getInstance().showAdByType(3);
                        anwoShowCount++;
                        break;
                    case 4:
                        getInstance().showAdByType(4);
                        inmobiShowCount++;
                        break;
                    default:
                        break;
                }
                System.gc();
                // Rescheduling sits inside the try, so an exception before it, including a
                // non-numeric requestInterval, stops rotation until something posts rotateRunnable
                // again.
                mainHandler.postDelayed(BannerAdManager.rotateRunnable, Long.parseLong(requestInterval));
            } catch (Exception e) {
                AdLogger.log("Runnable", "异常：" + e.getMessage());
            }
        }
    };
/**
 * Invokes the SDK's destroy and then clears the view and load-method references, so the next
 * showAdByType(2) goes through createGdtAd again.
 */
public void destroyGdt() {
    try {
        if (gdtBannerView!=null) {
            Method method = gdtBannerClass.getDeclaredMethod("destroy");
            method.invoke(gdtBannerView);
        }
        gdtBannerView=null;
        gdtAdMethod=null;
        gdtLoadAdMethod=null;
    } catch (Exception e) {
        AdLogger.log("gdtDestroy",e.getMessage());
    }

}
public static String defaultUpdateTime ="2017-12-13 16:00:05";
    /**
     * parseConfig fills these three as a side effect and applyConfig reads them. They are never
     * reset, so after a failed fetch they keep the values from the last successful one.
     */
    public String remoteUpdateTime ="";//网络获取到的更新时间
    public String remoteInterval="";//网络获取到的轮换间隔
    public String remoteAdState="";//网络获取到的广告状态

    /**
     * Reads the stream as GBK and returns one AdConfigItem per ad element, in document order.
     * updatetime, adstate and interval are stored in the remote fields wherever they appear rather
     * than returned. Tag matching is case-sensitive, with upper-case names for item fields. A
     * field tag before the first ad element dereferences a null item and throws. For
     * <ad><ADNAME>gdt</ADNAME><RATIO>0.5</RATIO></ad> the list gains one item with adName gdt,
     * ratio 0.5 and the other fields null.
     */
    public List<AdConfigItem> parseConfig(InputStream xml) throws XmlPullParserException, IOException {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(xml, "gbk");
        //获得当前位置的记录的事件类型信息
        int eventType = xpp.getEventType();
        List<AdConfigItem> list = null;
        AdConfigItem item = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                // getEventType reports START_DOCUMENT first, so the list exists before any END_TAG
                // tries to add to it.
                list = new ArrayList<>();
                break;
            case XmlPullParser.START_TAG:
                if("updatetime".equals(xpp.getName())) {
                    // nextText returns the element's text and leaves the parser on its end tag;
                    // the xpp.next() below then moves past it, so END_TAG events for field
                    // elements never reach this switch.
                    remoteUpdateTime =xpp.nextText();
                }else if("adstate".equals(xpp.getName())) {
                    remoteAdState =xpp.nextText();
                }else if("interval".equals(xpp.getName())) {
                    remoteInterval=xpp.nextText();
                }else if("ad".equals(xpp.getName())) {
                    item = new AdConfigItem();
                }else if ("ADNAME".equals(xpp.getName())) {
                    item.setAdName(xpp.nextText());
                }else if ("APPID".equals(xpp.getName())) {
                    item.setAppId(xpp.nextText());
                }else if("PLACEID".equals(xpp.getName())) {
                    item.setPlaceId(xpp.nextText());
                }else if("RATIO".equals(xpp.getName())) {
                    item.setRatio(xpp.nextText());
                }else if ("OPEN".equals(xpp.getName())) {
                    item.setOpenFlag(xpp.nextText());
                }
                break;
            case XmlPullParser.END_TAG:
                if ("ad".equals(xpp.getName())) {
                    list.add(item);
                }
                break;
        }
        eventType = xpp.next();
        }
        return list;
        }

    /**
     * Holds the strings from one ad element; every value stays text, and applyConfig parses ratio
     * itself. As an inner class, each item also keeps a reference to the manager.
     */
    class AdConfigItem {

        public String getAdName() {
            return this.adName;
        }

        public void setAdName(String adName) {
            this.adName = adName;
        }

        String adName;
        public String getAppId() {
            return this.appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        String appId;

        public String getPlaceId() {
            return this.placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        String placeId;

        public String getRatio() {
            return this.ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        String ratio;
        public String getOpenFlag() {
            return this.openFlag;
        }

        public void setOpenFlag(String openFlag) {
            this.openFlag = openFlag;
        }

        String openFlag;
    }
    RelativeLayout inmobiBannerView=null;
    /**
     * Counts of how often rotateRunnable chose each platform; only reset() zeroes them.
     */
    public static int baiduShowCount =0;
    public static int gdtShowCount =0;
    public static int anwoShowCount =0;
    public static int inmobiShowCount =0;//各平台被选中展示的次数
    //把关闭按钮对齐到当前广告视图的右上角
    public static final Runnable addCloseViewRunnable=new Runnable() {
        // delayHandler runs this 1.5 s after uiHandler places a baidu, gdt, anwo or inmobi view.
        // No branch handles gdt, so a gdt ad gets no close button.
        @SuppressLint("ResourceType")
        @Override
        public void run() {
            try {
                // Removing the button first means it is never added twice; addView throws
                // IllegalStateException for a view that already has a parent.
                getInstance().outerContainer.removeView(getInstance().closeButton);
                if (getInstance().getCurrentPlatform() == AdPlatform.baidu) {
                    // The fixed ids give the RelativeLayout rules an anchor inside outerContainer.
                    // addRule replaces the earlier anchor for the same verb, so the one
                    // closeLayoutParams is retargeted on each run.
                    getInstance().getBaiduView().setId(1001);
                    getInstance().closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,1001);
                    getInstance().closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP,1001);
                    getInstance().outerContainer.addView(getInstance().closeButton, getInstance().closeLayoutParams);
                }
                if (getInstance().getCurrentPlatform() == AdPlatform.anwo) {
                    getInstance().getAnwoView().setId(1003);
                    getInstance().closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,1003);
                    getInstance().closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP,1003);
                    getInstance().outerContainer.addView(getInstance().closeButton, getInstance().closeLayoutParams);
                }
                if (getInstance().getCurrentPlatform() == AdPlatform.inmobi) {
                    getInstance().getInmobiView().setId(1004);
                    getInstance().closeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT,1004);
                    getInstance().closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP,1004);
                    getInstance().outerContainer.addView(getInstance().closeButton, getInstance().closeLayoutParams);
                }
            }catch (Exception e){
                AdLogger.log("runadd","异常："+e.getMessage());
            }
        }
    };

    //1-4：展示对应平台的广告；5-8：对应平台加载失败时重新随机；9：点击；10：关闭
    @SuppressLint("HandlerLeak")
    Handler uiHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The code is read from arg1 only. Built with new Handler(), this handler runs on the
            // thread whose Looper was current when the manager was constructed.
            AdLogger.log("uihandler","收到消息通知"+ msg.arg1);
            try {
                switch (msg.arg1){
                    case 1:
                        // Clearing both containers detaches the view from whichever parent holds
                        // it: adContainer for gdt, anwo and inmobi, and outerContainer for baidu.
                        // addView without params reuses the LayoutParams the view kept from its
                        // earlier addView.
                        adContainer.removeAllViews();
                        outerContainer.removeAllViews();
                        outerContainer.addView(getBaiduView());
                        setCurrentPlatform(AdPlatform.baidu);
                        // This runs on delayHandler rather than mainHandler, so removing
                        // rotateRunnable in the failure cases does not cancel a pending
                        // close-button placement.
                        delayHandler.postDelayed(addCloseViewRunnable,1500);
                        adListener.onShow();
                        break;
                    case 2:
                        getInstance().outerContainer.removeView(getInstance().closeButton);
                        adContainer.removeAllViews();
                        outerContainer.removeAllViews();
                        outerContainer.addView(getGdtView());
                        setCurrentPlatform(AdPlatform.gdt);
                        delayHandler.postDelayed(addCloseViewRunnable,1500);
                        adListener.onShow();
                        break;
                    case 3:
                        getInstance().outerContainer.removeView(getInstance().closeButton);
                        adContainer.removeAllViews();
                        outerContainer.removeAllViews();
                        outerContainer.addView(getAnwoView());
                        setCurrentPlatform(AdPlatform.anwo);
                        delayHandler.postDelayed(addCloseViewRunnable,1500);
                        adListener.onShow();
                        break;
                    case 4:
                        getInstance().outerContainer.removeView(getInstance().closeButton);
                        adContainer.removeAllViews();
                        outerContainer.removeAllViews();
                        outerContainer.addView(getInmobiView());
                        setCurrentPlatform(AdPlatform.inmobi);
                        delayHandler.postDelayed(addCloseViewRunnable,1500);
                        adListener.onShow();
                        break;
                    case 5:
                        // A failure reported by a platform other than the one on screen is
                        // ignored, so a background load failing cannot replace a working ad. none
                        // counts as a match, so a failure before the first show still triggers a
                        // new draw.
                        if (getInstance().getCurrentPlatform()!=AdPlatform.baidu&&getInstance().getCurrentPlatform()!=AdPlatform.none){return;}
                        getInstance().outerContainer.removeView(getInstance().closeButton);
                        getInstance().adContainer.removeAllViews();
                        getInstance().outerContainer.removeAllViews();
                        // removeCallbacks drops the pending timed run so that posting immediately
                        // does not leave two rotation chains queued.
                        mainHandler.removeCallbacks(rotateRunnable);
                        mainHandler.post(rotateRunnable);
                        break;
                    case 6:
                        if (getInstance().getCurrentPlatform()!=AdPlatform.gdt&&getInstance().getCurrentPlatform()!=AdPlatform.none){return;}
                        getInstance().outerContainer.removeView(getInstance().closeButton);
                        getInstance().adContainer.removeAllViews();
                        getInstance().outerContainer.removeAllViews();
                        mainHandler.removeCallbacks(rotateRunnable);
                        AdLogger.log("uihandler","收到消息通知6重新随机"+ getInstance().getCurrentPlatform());
                        AdLogger.log("uihandler","收到消息通知6重新随机");
                        mainHandler.post(rotateRunnable);
                        break;
                    case 7:
                        // Unlike cases 5, 6 and 8, this case requires anwo to be on screen
                        // already, and it leaves both containers as they are.
                        if (getInstance().getCurrentPlatform()!=AdPlatform.anwo){return;}
                        getInstance().outerContainer.removeView(getInstance().closeButton);
                        mainHandler.removeCallbacks(rotateRunnable);
                        mainHandler.post(rotateRunnable);
                        break;
                    case 8:
                        if (getInstance().getCurrentPlatform()!=AdPlatform.inmobi&&getInstance().getCurrentPlatform()!=AdPlatform.none){return;}
                        getInstance().outerContainer.removeView(getInstance().closeButton);
                        mainHandler.removeCallbacks(rotateRunnable);
                        mainHandler.post(rotateRunnable);
                        break;
                    case 9:
                        adListener.onClick();
                        break;
                    case 10:
                        adListener.onClose();
                        break;
                        default:
                            break;
                }
            }catch (Exception e){
                e.printStackTrace();
                AdLogger.log("uihandler","异常："+e.getMessage());
            }
        }
    };
    public final Handler delayHandler = new Handler();
    Class adErrorClass=null;
    Method adErrorGetCodeMethod=null;
    //通过反射加载百度SDK，失败时把百度的比例分给其他平台
    public void initBaidu(){
        // Only lookups and invocations in this block reach the catch. createBaiduAd logs its own
        // exceptions, so a failed construction still leaves baidu's share in the ratios.
        try{
            baiduViewClass= Class.forName("com.baidu.mobads.AdView");
            baiduListenerClass=Class.forName("com.baidu.mobads.AdViewListener");
            permissionSettingsClass=Class.forName("com.baidu.mobads.MobadsPermissionSettings");
            Method method_setPermissionReadDeviceID=permissionSettingsClass.getMethod("setPermissionReadDeviceID", boolean.class);
            // Static methods are invoked with a null receiver; these two turn on the SDK's
            // device-ID and app-list permission switches before any view exists.
            Object object_setPermissionReadDeviceID= method_setPermissionReadDeviceID.invoke(null,true);
            AdLogger.log("method_setPermissionReadDeviceID=",""+ object_setPermissionReadDeviceID);
            Method method_setPermissionAppList=permissionSettingsClass.getMethod("setPermissionAppList", boolean.class);
            Object object_setPermissionAppList= method_setPermissionAppList.invoke(null,true);//静态方法，对象传null
            AdLogger.log("method_setPermissionAppList=",""+object_setPermissionAppList);


            baiduSetAppSidMethod=baiduViewClass.getDeclaredMethod("setAppSid", Context.class, String.class);
            // The receiver passed is the Class object, which Method.invoke accepts only when
            // setAppSid is static. The app sid is set before the view is constructed.
            baiduSetAppSidMethod.invoke(baiduViewClass,context,baiduAppId);
            Class[] baiduAdViewConstructorTypes=new Class[]{Context.class, String.class};
            baiduAdViewConstructor=baiduViewClass.getConstructor(baiduAdViewConstructorTypes);
            baiduHandler=new BaiduListenerHandler();//监听器的动态代理处理类
            baiduListenerTypes=new Class[]{baiduListenerClass};
            // The proxy implements the SDK's listener interface and forwards every call on it to
            // baiduHandler. It is created with the SDK class's loader so the interface resolves as
            // the SDK sees it.
            baiduListenerArgs=new Object[]{(baiduListenerProxy = Proxy.newProxyInstance(baiduViewClass.getClassLoader(),baiduListenerTypes,baiduHandler))};
            createBaiduAd();
        }catch(Exception e){
            normalizeRatios(0);
            AdLogger.log("initClassload_baidu","异常："+e.getMessage());

        }
    }
    Class errorCodeClass=null;
    Method anwoErrorCodeMethod=null;
    /**
     * Follows the initBaidu pattern: it resolves the view constructor taking (Context, String,
     * boolean, int) to match what createAnwoAd passes, then builds the listener proxy and the
     * view. Any failure removes anwo's share through normalizeRatios(2).
     */
    public void initAnwo(){
        try {
            // The error-code class is resolved first, so if it is missing, anwo is removed even
            // when the view class exists.
            errorCodeClass=Class.forName("com.sixth.adwoad.ErrorCode");
            anwoErrorCodeMethod=errorCodeClass.getDeclaredMethod("getErrorCode");
            anwoViewClass = Class.forName("com.sixth.adwoad.AdwoAdView");
            anwoListenerClass = Class.forName("com.sixth.adwoad.AdListener");
            Class[] anwoConstructorTypes = {Context.class, String.class, boolean.class, int.class};
            anwoConstructor = anwoViewClass.getConstructor(anwoConstructorTypes);
            anwoHandler=new AnwoListenerHandler();
            anwoListenerTypes=new Class[]{anwoListenerClass};
            anwoListenerArgs=new Object[]{(anwoListenerProxy = Proxy.newProxyInstance(anwoViewClass.getClassLoader(),anwoListenerTypes,anwoHandler))};
            createAnwoAd();
        }catch(Exception e) {
            normalizeRatios(2);
            AdLogger.log("initClassload_anwo","异常："+e.getMessage());

        }
    }


    /**
     * Creates no view, unlike the other init methods; the gdt banner is built only on the first
     * showAdByType(2). The listener interface and AdError are referenced directly, and only
     * UnifiedBannerView is looked up by name.
     */
    public void initGdt(){
        try {
            gdtBannerClass=Class.forName("com.qq.e.ads.banner2.UnifiedBannerView");
            unifiedBannerListenerClass=UnifiedBannerADListener.class;
            adErrorClass=AdError.class;
            adErrorGetCodeMethod=AdError.class.getDeclaredMethod("getErrorCode");
            //取第一个声明的构造方法的参数类型
            Constructor constructor = gdtBannerClass.getDeclaredConstructors()[0];
            gdtConstructorParamTypes = constructor.getParameterTypes();
            Class[] parameterTypes = constructor.getParameterTypes();
            for (int i = 0; i < parameterTypes.length; i++) {
            }
            gdtConstructor = gdtBannerClass.getConstructor(gdtConstructorParamTypes);
            gdtHandler = new GdtListenerHandler();
            gdtListenerTypes = new Class[]{unifiedBannerListenerClass};
            gdtListenerArgs = new Object[]{(gdtListenerProxy = Proxy.newProxyInstance(gdtBannerClass.getClassLoader(), gdtListenerTypes, gdtHandler))};
            gdtRefreshParamTypes = new Class[]{int.class};

        }catch (Exception e){
            normalizeRatios(1);
            AdLogger.log("initClassload_gdt","异常："+e.getMessage());
        }
    }
    public void initInmobi(){
        try {
            inmobiSdkClass=Class.forName("com.inmobi.sdk.InMobiSdk");
            // newInstance needs an accessible no-argument constructor, and the SDK's init is then
            // invoked on that instance with the app id, before any banner is built.
            inmobiSdkInstance=inmobiSdkClass.newInstance();
            inmobiBannerClass = Class.forName("com.inmobi.ads.InMobiBanner");
            inmobiListenerClass = Class.forName("com.inmobi.ads.InMobiBanner$BannerAdListener");
            inmobiInitParamTypes = new Class[]{Context.class, String.class};
            inmobiInitMethod = inmobiSdkClass.getDeclaredMethod("init", inmobiInitParamTypes);
            Class[] inmobiConstructorParamTypes = new Class[]{Context.class, long.class};
            inmobiConstructor= inmobiBannerClass.getConstructor(inmobiConstructorParamTypes);
            inmobiHandler=new InmobiListenerHandler();
            inmobiListenerTypes=new Class[]{inmobiListenerClass};
            inmobiListenerArgs=new Object[]{(inmobiListenerProxy = Proxy.newProxyInstance(inmobiBannerClass.getClassLoader(),inmobiListenerTypes,inmobiHandler))};

            // The load method and refresh parameter types are resolved before createInmobiAd runs,
            // because that method uses both.
            inmobiLoadMethod = inmobiBannerClass.getDeclaredMethod("load");
            inmobiInitResult=inmobiInitMethod.invoke(inmobiSdkInstance, context,inmobiAppId);
            inmobiRefreshParamTypes = new Class[]{int.class};

            createInmobiAd();

        }catch(Exception e) {
            normalizeRatios(3);
            AdLogger.log("initClassload_inmobi","异常："+e.getMessage());
        }
    }

    /**
     * Each reflected class and method stays null until its init method succeeds; the create
     * methods fill the SDK objects, and the proxies and argument arrays are what setListener
     * receives.
     */
    Class baiduViewClass =null;
    Class baiduListenerClass =null;
    Class adViewParamsClass=null;
    Object baiduAdView = null;
    Object[] baiduListenerArgs=null;
    Class[] baiduListenerTypes=null;
    Object baiduListenerProxy=null;
    BaiduListenerHandler baiduHandler=null;
    Method baiduSetAppSidMethod=null;
    Method baiduSetListenerMethod=null;
    RelativeLayout baiduView=null;
    Class permissionSettingsClass=null;
    Class gdtBannerClass =null;


    Class[] gdtConstructorParamTypes=null;
    Class<?> unifiedBannerListenerClass =null;
    /**
     * gdtBannerView and gdtBannerContainer hold the same object: once typed as Object for
     * reflective calls and once cast to FrameLayout for view operations.
     */
    Object gdtBannerView = null;
    FrameLayout gdtBannerContainer=null;
    GdtListenerHandler gdtHandler=null;
    Object gdtListenerProxy=null;
    Class[] gdtListenerTypes=null;
    Object[] gdtListenerArgs=null;
    Method gdtAdMethod=null;
    Method gdtLoadAdMethod=null;
    Method gdtSetRefreshMethod=null;
    Class[] gdtRefreshParamTypes=null;
    Object[] emptyArgs = new Object[0];


    Class anwoViewClass = null;
    Class<?> anwoListenerClass = null;
    /**
     * anwoView and anwoBannerView, like baiduAdView and baiduView, are one SDK object held both as
     * Object and as its RelativeLayout cast.
     */
    Object anwoView = null;
    AnwoListenerHandler anwoHandler=null;
    Class[] anwoListenerTypes=null;
    Object anwoListenerProxy=null;
    Object[] anwoListenerArgs=null;
    Method anwoSetListenerMethod=null;

    RelativeLayout anwoBannerView=null;

    Class inmobiSdkClass=null;
    Class inmobiBannerClass =null;
    Class<?> inmobiListenerClass =null;
    Object inmobiInitResult=null;
    /**
     * inmobiBanner is the object reflective calls go to; inmobiBannerView is the same object cast
     * for adding to containers.
     */
    Object inmobiBanner = null;
    InmobiListenerHandler inmobiHandler=null;
    Class[] inmobiListenerTypes=null;
    Class[] inmobiRefreshParamTypes=null;
    Object[] inmobiListenerArgs=null;
    Object inmobiListenerProxy = null;
    Method inmobiInitMethod = null;
    Method inmobiSetListenerMethod = null;
    Method inmobiSetRefreshMethod = null;
    Method inmobiLoadMethod = null;
    Class[] inmobiInitParamTypes = null;
    Object inmobiSdkInstance=null;
}
