/*
 * Keeps a daily ad-click count in shared preferences, along with the date it belongs to, so
 * callers can tell whether today's limit has been passed. The date is stored as three separate
 * integers and rebuilt into a Calendar. It is then compared with today at day precision by
 * formatting both to yyyy-MM-dd. isClickLimitReached combines the stored date and count, and
 * callers keep the two in step through saveCurrentDate and saveAdClickCount.
 */
package permissiondialog;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AdDateUtil {
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String KEY_DATE = "dateKey";
    public static final String KEY_AD_COUNT = "dateAD";
    /**
     * Shared by every caller. isClickLimitReached treats a count above this value as over the
     * limit, so with 20 the limit is hit at a stored count of 21.
     */
    public static int maxClicks = 20; // 定义一个全局点击限制
    public static int clickCount;

    /**
     * 比较存储的日期与给定日期
     *
     * @param mContext
     * @param date1
     * @return 是否为同一天
     */
    public static Boolean isSameDay(Context mContext, Calendar date1) {

        // Reads the stored date. When nothing was saved, year, month and day all default to 0,
        // which never formats to today's date, so the result is false.
        Calendar date2 = getSavedDate(mContext);
        Boolean isSame = false;
        // 指定日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // 将Calendar转换为字符串
        String dateString1 = sdf.format(date2.getTime());
        String dateString2 = sdf.format(date1.getTime());
        int compareResult = date2.compareTo(date1);
        try {
            // Formatting and parsing back drops the time of day, so two calendars on the same date
            // but at different hours compare equal.
            Date d1 = sdf.parse(dateString1);
            Date d2 = sdf.parse(dateString2);

            // 比较日期
            if (d1.equals(d2)) {
                System.out.println("两个日期相等");
                isSame = true;
            } else if (d1.before(d2)) {
                System.out.println(dateString1 + " 早于 " + dateString2);
            } else {
                System.out.println(dateString1 + " 晚于 " + dateString2);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isSame;
    }


    /**
     * 判断当前日期广告点击情况
     */
    public static Boolean isClickLimitReached(Context mContext) {

        Calendar calendar = Calendar.getInstance();
        // Setting year, month and day from the same instance leaves the date as today. Only the
        // date part matters, because isSameDay compares at day precision.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        int count = getAdClickCount(mContext);

        // A stored date other than today means the saved count belongs to an earlier day. In that
        // case the limit is reported as not reached, whatever the count is.
        if (isSameDay(mContext, calendar)) {
            // Strictly greater: with maxClicks at 20, a count of 20 still returns false and 21
            // returns true.
            if (count > maxClicks) {
                //超出当前日期点击极限
                System.out.println("超出当前日期点击极限");
                return true;
            } else {
                System.out.println("未超出当前日期点击极限");
                return false;
            }
        }
        return false;

    }

    /**
     * 获取记录的点击次数
     */
    public static int getAdClickCount(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 when no count has been saved yet.
        return settings.getInt(KEY_AD_COUNT, 0);
    }

    /**
     * 存储点击次数
     *
     * @param mContext
     */
    public static void saveAdClickCount(Context mContext, int count) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_AD_COUNT, count);
        // apply writes to disk in the background, but later reads through the same
        // SharedPreferences see the new value at once.
        editor.apply();

    }

    /**
     * 获取存储的日期
     */
    public static Calendar getSavedDate(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int year = settings.getInt(KEY_DATE + "year", 0);
        int month = settings.getInt(KEY_DATE + "month", 0);
        int day = settings.getInt(KEY_DATE + "day", 0);

        Calendar savedDate = Calendar.getInstance();
        // saveCurrentDate stores the month as Calendar's zero-based value, so it is passed back
        // unchanged. The time of day stays at the current time.
        savedDate.set(year, month, day); // 设置日期
        return savedDate;
    }

    /**
     * 存储当前日期
     *
     * @param mContext
     */
    public static void saveCurrentDate(Context mContext) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Kept zero-based to match how getSavedDate hands it back to Calendar.set.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY_DATE + "year", year);
        editor.putInt(KEY_DATE + "month", month);
        editor.putInt(KEY_DATE + "day", day);
        editor.apply();
    }
}
