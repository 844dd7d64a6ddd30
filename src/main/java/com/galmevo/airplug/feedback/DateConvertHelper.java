/*
 * Formats millisecond timestamps as display strings, choosing a Chinese or English layout from the
 * app's current language, and parses one Chinese-layout string back to milliseconds. Each method
 * builds a fresh Calendar or SimpleDateFormat in the device's default locale and time zone, so no
 * formatting state is shared between calls. The only held state is the context used for weekday
 * strings and the creation time read once in the constructor. Weekday names come from string
 * resources, English month abbreviations from a fixed table.
 */
package com.galmevo.airplug.feedback;

import android.content.Context;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.LanguageManager.LanguageId;
import com.galmevo.airplug.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/***
 * 本类用来日期时间格式转换（时间戳到时间）、获取时间片段
 */

public class DateConvertHelper {
    private long time;// 创建时的时间
    private Context context;

    private static final String FORMAT_DATE_ALL_CHINESE = "yyyy年MM月dd日 HH:mm";
    private static final String FORMAT_DATE_ALL_ENGLISH = "yyyy/MM/dd HH:mm";
    private static final String FORMAT_DATE_MONTH_AND_DAY_CHINESE = "MM月dd日";
    private static final String FORMAT_DATE_YEAR_AND_MONTH = "yyyy年MM月dd日";

    // 构造函数，传进上下文
    public DateConvertHelper(Context context) {
        super();
        this.context = context;
        time = System.currentTimeMillis();
    }

    // 获取指定时间的某个字段
    private int getTimeBase(int field, long time) {
        // A new Calendar per call uses the default time zone, so fields such as HOUR_OF_DAY follow
        // the device's zone, not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int calendarBase = calendar.get(field);
        return calendarBase;
    }

    // 获取星期几的名称
    private String getWeek(int dayWeek) {
        // Expects Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday; any other
        // value leaves week null.
        String week = null;
        switch (dayWeek) {
            case 1:
                week = context.getString(R.string.timer_week_sun1);
                break;
            case 2:
                week = context.getString(R.string.timer_week_mon1);
                break;
            case 3:
                week = context.getString(R.string.timer_week_tues1);
                break;
            case 4:
                week = context.getString(R.string.timer_week_wed1);
                break;
            case 5:
                week = context.getString(R.string.timer_week_thur1);
                break;
            case 6:
                week = context.getString(R.string.timer_week_fri1);
                break;
            case 7:
                week = context.getString(R.string.timer_week_sat1);
                break;
        }
        return week;
    }

    // 获取英文月份
    private String getMonthEnglish(int month) {
        // Indexed by Calendar.MONTH, which counts from 0, so 0 is Jan and 11 is Dec; values
        // outside 0 to 11 return null.
        String monthEnglish = null;
        switch (month) {
            case 0:
                monthEnglish = "Jan";
                break;
            case 1:
                monthEnglish = "Feb";
                break;
            case 2:
                monthEnglish = "Mar";
                break;
            case 3:
                monthEnglish = "Apr";
                break;
            case 4:
                monthEnglish = "May";
                break;
            case 5:
                monthEnglish = "Jun";
                break;
            case 6:
                monthEnglish = "Jul";
                break;
            case 7:
                monthEnglish = "Aug";
                break;
            case 8:
                monthEnglish = "Sep";
                break;
            case 9:
                monthEnglish = "Oct";
                break;
            case 10:
                monthEnglish = "Nov";
                break;
            case 11:
                monthEnglish = "Dec";
                break;
        }
        return monthEnglish;
    }

    /**
     * Characters that are not pattern letters, such as 年, 月 and 日 in the Chinese patterns, pass
     * through to the output unchanged.
     */
    private String getFormat(String format, long mineSecondTime) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(mineSecondTime);
        return formatter.format(date);
    }


    /**
     * Builds month, day and weekday separately: a Calendar month of 2, day 5 and day-of-week 4
     * give "Mar 5 " followed by the Wednesday string; the day number is not zero-padded.
     */
    private String getDateAndWeekEnglish(long mineSecondTime) {
        int calendarMonth = getTimeBase(Calendar.MONTH, mineSecondTime);
        int calendarDay = getTimeBase(Calendar.DAY_OF_MONTH, mineSecondTime);
        int calendarDayOfWeek = getTimeBase(Calendar.DAY_OF_WEEK, mineSecondTime);
        String monthEnglish = getMonthEnglish(calendarMonth);
        String week = getWeek(calendarDayOfWeek);
        return monthEnglish + " " + calendarDay + " " + week;
    }

    /**
     * Here month and day come from the MM月dd日 pattern, so both are zero-padded, unlike the English
     * form.
     */
    private String getDateAndWeekChinese(long mineSecondTime) {
        String monthAndDay = getFormat(FORMAT_DATE_MONTH_AND_DAY_CHINESE, mineSecondTime);
        int calendarDayOfWeek = getTimeBase(Calendar.DAY_OF_WEEK, mineSecondTime);
        String week = getWeek(calendarDayOfWeek);
        return monthAndDay + " " + week;
    }

    // 获取几月几日和星期
    public String getDateAndWeek(long mineSecondTime) {
        LanguageManager languageManager = LanguageManager.getInstance();
        // Only Chinese gets the Chinese layout; every other language falls through to the English
        // one.
        if (languageManager.isLanguage(LanguageId.LANG_ZH)) {
            return getDateAndWeekChinese(mineSecondTime);
        } else {
            return getDateAndWeekEnglish(mineSecondTime);
        }
    }

    // 获取完整时间
    public String getDateAll(long mineSecondTime) {
        LanguageManager languageManager = LanguageManager.getInstance();
        String format = languageManager.isLanguage(LanguageId.LANG_ZH) ? FORMAT_DATE_ALL_CHINESE : FORMAT_DATE_ALL_ENGLISH;
        return getFormat(format, mineSecondTime);

    }

    // 获取年月日
    public String getDateYearAndMonth(long mineSecondTime) {
        return getFormat(FORMAT_DATE_YEAR_AND_MONTH, mineSecondTime);
    }

    // 获取小时
    public String getDateHour(long mineSecondTime) {
        // %02d pads single digits, so hour 7 becomes "07"; HOUR_OF_DAY is the 0 to 23 clock.
        return String.format(Locale.getDefault(), "%02d", getTimeBase(Calendar.HOUR_OF_DAY, mineSecondTime));
    }

    // 获取分钟
    public String getDateMin(long mineSecondTime) {
        return String.format(Locale.getDefault(), "%02d", getTimeBase(Calendar.MINUTE, mineSecondTime));
    }

    // 将时间串转换成毫秒
    public long strToMillions(String time) {
        // The input must match FORMAT_DATE_ALL_CHINESE from its start, including the 年, 月 and 日
        // characters and the space before HH:mm, and is read in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_DATE_ALL_CHINESE, Locale.getDefault());
        ParsePosition pos = new ParsePosition(0);
        AtomicReference<Date> atomicReference = new AtomicReference<>(formatter.parse(time, pos));
        Date date = atomicReference.get();
        return date.getTime();

    }

    /**
     * Returns the time captured once in the constructor, not the current time.
     */
    public long getTime() {
        return time;
    }
}
