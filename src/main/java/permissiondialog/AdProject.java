/*
 * Keeps interstitial gating state in a shared preferences file: total and daily click counts, the
 * date they were last reset, and a time until which interstitials are suspended. canShowAd reloads
 * that state and refuses once a click limit is reached or while the suspension is running.
 * AdManager raises the counts through onAdClicked and sets the suspension through setNoAdUntil.
 * Tip flags in the same file decide, through tryGrantReward, how often a reward offer is allowed.
 */
package permissiondialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AdProject {
    static AdProject instance;


    /**
     * Replaced on every getInstance call. Every preference read and write uses this Activity and
     * prefsName, so getInstance must run before any other method.
     */
    public static Activity activity;
    public static String prefsName;

    // 点击次数统计
    public int clickCount;
    public int dailyClickCount;
    /**
     * Both limits are compared with >=. With 10 and 3, ads are refused once the total reaches 10
     * or today's count reaches 3.
     */
    public int maxClickCount = 10;
    public int maxDailyClicks = 3;

    /**
     * Held as yyyy-MM-dd HH:mm:ss text, the format written by setNoAdUntil. The empty string means
     * no suspension was set.
     */
    public String noAdDate = ""; //免除广告到期时间
    public String lastClickDate; //最后点击日期
    public String rewardTipText = "　　播放激励视频可以免除一小时插屏广告，可在“菜单-关于”中查看结果，请问您是否免除插屏广告？";
    public String rewardTipDesc = "等视频倒计时完成后，您将得到1小时无插屏广告！";
    public int tipType=1;
    public String dialogTitle;
    public String dialogMessage;
    public String dialogConfirmText;
    public String dialogCancelText;
    RewardState rewardState = new RewardState();

    /**
     * Each field is 0 or 1 and marks whether a stage of the reward offer has been passed.
     * tryGrantReward moves through the stages in order.
     */
    class RewardState{
        public int tipOneShown = 0;
        public int tipTwoShown = 0;
        public int tipThreeShown = 0;
        public int tipFourShown = 0;
        public int tipFiveShown = 0;
    }

    /**
     * Returns one shared instance, but updates the static activity and prefsName on each call.
     */
    public static AdProject getInstance(Activity activity, String prefsName) {
        AdProject.activity = activity;
        AdProject.prefsName = prefsName;

        if (instance == null) {
            instance = new AdProject();
        }
        return instance;
    }
    public boolean canShowAd() {
        // Counts are reloaded first, so a change of day since the last reset clears both counts
        // before the limits are checked.
        loadClickData();
        if (clickCount >= maxClickCount) {
            return false;
        }
        if (dailyClickCount >= maxDailyClicks) {
            return false;
        }
        if(noAdDate != "" || !"".equals(noAdDate)){
            // 获取当前时间
            Date currentDate = new Date();
            // 定义日期时间格式
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateString = formatter.format(currentDate);
            // Plain string comparison works because the fixed-width, zero-padded format sorts in
            // time order. While the current time string is smaller than noAdDate, the suspension
            // is still active.
            int compareResult = currentDateString.compareTo(noAdDate);
            if(compareResult < 0){
                return false;
            }
        }
        return true;
    }

    public void onAdClicked() {

        // Both counts rise by one and are saved without touching the stored date. That date
        // therefore still marks the day the counts were last reset.
        clickCount++;
        dailyClickCount++;
        saveClickData();
    }




    /**
     * 重置点击次数
     */
    public void resetClicks() {
        // Only the daily count is cleared. The total count is kept and saved again.
        loadClickData();
        dailyClickCount = 0;
        saveClickData();
    }

    /* 获取当前使用情况 */

    public int getClickCount() {
        return clickCount;
    }

    /**
     * Returns 1 when the total click limit is reached, 2 while a suspension is still running, and
     * 0 otherwise. It uses the clickCount already in memory rather than reloading it.
     */
    public int getAdStatus() {
        if (clickCount >= maxClickCount) {
            return 1;
        }
        SharedPreferences settings = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Refreshes noAdDate from storage, so getAdStatusText called afterwards shows the stored
        // value.
        noAdDate = settings.getString("NoGGDate_Add", "");
        int ggAdCount = settings.getInt("gg_adcount", 0);
        if(noAdDate != "" || !"".equals(noAdDate)){
            // 获取当前时间
            Date currentDate = new Date();
            // 定义日期时间格式
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateString = formatter.format(currentDate);
            int compareResult = currentDateString.compareTo(noAdDate);
            if(compareResult < 0){
                return 2;
            }
        }
        return 0;
    }

    /**
     * 加载奖励提示记录
     */
    public void loadRewardState() {
        SharedPreferences settings = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Each flag defaults to 0 when it has never been saved.
        rewardState.tipOneShown = settings.getInt("record.bTipone", 0);
        rewardState.tipTwoShown = settings.getInt("record.bTiptwo", 0);
        rewardState.tipThreeShown = settings.getInt("record.bTipthree", 0);
        rewardState.tipFourShown = settings.getInt("record.bTipfour", 0);
        rewardState.tipFiveShown = settings.getInt("record.bTipfive", 0);
    }

    public String getAdStatusText() {
        String val ="";
        if(!"".equals(noAdDate) && noAdDate!=""){
            // Relies on noAdDate having the setNoAdUntil format. The first ten characters give the
            // date with slashes, and characters 11 to 15 give hours and minutes, dropping the
            // seconds.
            val ="广告状态：免至" + noAdDate.substring(0, 10).replace("-", "/") + " " + noAdDate.substring(11, 16);
        }else{
            val ="";
        }
        return val;
    }

    /**
     * 是否下次不再看广告
     *
     * @return 是否开启免广告
     */
    public boolean isAdRemovalEnabled() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read from the app's default preferences file, not from prefsName.
        Boolean bAdFree =sp.getBoolean("pre_keyad", false);
        if(bAdFree){
            return true;
        }
        return false;
    }
    /**
     * 是否启动发放奖励
     *
     * @return 是否发放奖励
     */
    public boolean tryGrantReward() {
        loadRewardState();
        Random random = new Random();
        int minValue = 1; // 最小值
        int maxValue = 10; // 最大值
        // Draws from 1 to 10. rd is the single winning value, so each stage succeeds with a chance
        // of one in the size of its range.
        int randomValue = minValue + random.nextInt(maxValue - minValue + 1); // 生成随机数
        int rd =1;
        // Stages run in order. The call that finds tipOneShown at 0 always succeeds without a
        // draw. The next stages succeed with chances of one in 10, one in 50, then one in 100.
        // Once tipFourShown is 1, every call returns false. Failed draws leave the flags unchanged
        // and unsaved.
        if(rewardState.tipOneShown==0){
            rewardState.tipOneShown=1;
        }else{
            if(rewardState.tipTwoShown==0){
                //十分之一概率
                if(rd != randomValue){
                    return false;
                }
                rewardState.tipOneShown=1;
                rewardState.tipTwoShown=1;
            }else{
                if(rewardState.tipThreeShown==0){
                    //五十分之一概率
                    minValue = 1;
                    maxValue = 50;
                    randomValue = minValue + random.nextInt(maxValue - minValue + 1);
                    if(rd != randomValue){
                        return false;
                    }
                    rewardState.tipOneShown=1;
                    rewardState.tipTwoShown=1;
                    rewardState.tipThreeShown=1;
                }else{
                    if(rewardState.tipFourShown==0){
                        //一百分之一概率
                        minValue = 1;
                        maxValue = 100;
                        randomValue = minValue + random.nextInt(maxValue - minValue + 1);
                        if(rd != randomValue){
                            return false;
                        }
                        rewardState.tipOneShown=1;
                        rewardState.tipTwoShown=1;
                        rewardState.tipThreeShown=1;
                        rewardState.tipFourShown=1;
                    }else{
                        return false;
                    }
                }
            }
        }
        // Flags are saved only on success.
        saveRewardState();
        return true;
    }


    /**
     * 加载点击数据
     *
     * @return 当天点击次数
     */
    public int loadClickData() {
        SharedPreferences settings = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        lastClickDate = settings.getString("gg_date", "");
        noAdDate = settings.getString("NoGGDate_Add", "");
        int ggAdCount = settings.getInt("gg_adcount", 0);
        // There are three outcomes. No stored date, or a date other than today, resets both
        // counts, saves them with today's date and returns 0. The same day loads both counts and
        // returns the total. A parse failure leaves the fields as they were and still returns the
        // stored total.
        if(lastClickDate != "" && !"".equals(lastClickDate)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date lastDate = sdf.parse(lastClickDate);
                Date currentDate = new Date();

                // 比较日期
                boolean isSameDate = sdf.format(currentDate).equals(sdf.format(lastDate));
                if(!isSameDate){
                    clickCount =0;
                    dailyClickCount = 0;
                    saveDailyClickData();
                    return 0;
                }else if (isSameDate) {
                    if(ggAdCount!=0){
                        // A stored 0 and a missing value both give clickCount 0.
                        clickCount = ggAdCount;
                    }else{
                        clickCount = 0;
                    }
                    dailyClickCount = settings.getInt("gg_dailycount", 0);
                }
            }catch (Exception e){

            }
        }else{
            clickCount = 0;
            dailyClickCount = 0;
            saveDailyClickData();
            return 0;
        }
        return ggAdCount;
    }
    // 保存点击数据
    public void saveDailyClickData() {
        // 保存广告状态
        SharedPreferences settings = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("gg_adcount", clickCount);
        editor.putInt("gg_dailycount", dailyClickCount);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Writing today's date here is what lets loadClickData tell a new day from the same day.
        editor.putString("gg_date", sdf.format(new Date()));
        editor.apply();
        // Reads back the stored count for the console message. apply has already updated the
        // in-memory preferences.
        int savedCount = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("gg_adcount", 0);
        System.out.println("SaveNowAnadClickDatas存的点击数="+savedCount);
    }
    // 保存点击数据
    public void saveClickData() {
        // 保存广告状态
        SharedPreferences settings = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("gg_adcount", clickCount);
        editor.putInt("gg_dailycount", dailyClickCount);
        editor.apply();
        int savedCount = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("gg_adcount", 0);
        System.out.println("SaveOnlyClickData存的点击数="+savedCount);
    }
    //设置多少时间以后不触发广告
    public void setNoAdUntil(int minutes){
        // 获取当前时间
        long currentTime = System.currentTimeMillis();
        // Minutes become milliseconds in int arithmetic before being added to the long time; 60
        // minutes gives 3,600,000 ms.
        long noAdTime = currentTime + minutes * 60 * 1000;
        // 格式化日期时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stored as text so that canShowAd and getAdStatus can compare it with the current time
        // formatted the same way.
        noAdDate = formatter.format(new Date(noAdTime));

        // 保存广告状态
        SharedPreferences settings = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("NoGGDate_Add", noAdDate);
        editor.apply();
    }

    //重置记录
    public void resetRewardState(){
        // Leaves only the first stage open. The next tryGrantReward call succeeds without a draw,
        // and every later call reaches the final false branch.
        rewardState.tipOneShown =0;
        rewardState.tipTwoShown =1;
        rewardState.tipThreeShown =1;
        rewardState.tipFourShown =1;
        rewardState.tipFiveShown =1;
        saveRewardState();
    }

    /**
     * 保存奖励提示记录
     */
    public void saveRewardState() {
        SharedPreferences settings = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Keys must match those read by loadRewardState.
        editor.putInt("record.bTipone", rewardState.tipOneShown);
        editor.putInt("record.bTiptwo", rewardState.tipTwoShown);
        editor.putInt("record.bTipthree", rewardState.tipThreeShown);
        editor.putInt("record.bTipfour", rewardState.tipFourShown);
        editor.putInt("record.bTipfive", rewardState.tipFiveShown);
        editor.apply();
    }
}
