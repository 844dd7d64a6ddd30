/*
 * Converts between epoch seconds, minutes of the day, seven-bit week masks and display strings,
 * and builds the option lists and styling used by timer pickers. Week masks put Sunday in bit 0
 * through Saturday in bit 6, while the boolean arrays run Monday first and Sunday last. The zone
 * conversions all rest on getTimeZoneOffset, which gives seconds and is divided by 60 wherever
 * minutes of the day are shifted. getFormatTimeStr and isSameDay share one static formatter and
 * re-apply their pattern on every call, so each call leaves that pattern set for the next. The
 * wheel adapter factories wrap the sorted, de-duplicated lists made by the matching
 * getHourStrings, getMinStrings and getSecStrings.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Shared by getFormatTimeStr and isSameDay, which each call applyPattern before formatting, so
     * the pattern given here only holds until the first of those calls.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TimeUtils.FORMAT_MIN);

    public static final int SECOND_PER_SECOND = 60;
    public static final int SECOND_PER_MINUTE = 60;
    public static final int SECOND_PER_HOUR = 24;
    /**
     * SECOND_PER_HOUR holds 24, so this works out to 24*60*60 = 86400 and MINUTE_PER_DAY below to
     * 24*60 = 1440.
     */
    public static final int SECOND_PER_DAY = SECOND_PER_HOUR * SECOND_PER_MINUTE * SECOND_PER_SECOND;
    public static final int MINUTE_PER_DAY = SECOND_PER_HOUR * SECOND_PER_MINUTE;

    public static final String FORMAT_MIN = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DAY = "yyyy-MM-dd";
    public static final String FORMAT_TIME_SHORT = "HH:mm";
    //仅显示月日，不显示年
    public static final String FORMAT_DAY_SHORT = "MM-dd";
    //将当天时刻转换成HH:mm形式
    public static String daytimeToFormat(int daytime){
        // Takes today's local midnight and adds daytime minutes. Calendar.add rolls into the next
        // or previous day, so 1500 gives "01:00" and -60 gives "23:00".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        //当前时区下,还需要以 00:00:00为基准加上分钟数
        calendar.add(Calendar.MINUTE, daytime);
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_TIME_SHORT, Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getFormatTimeStr(String format, long milSec) {
        if (TextUtils.isEmpty(format)) {
            format = FORMAT_MIN;
        }

        // Null or empty format falls back to FORMAT_MIN above. The pattern stays on the shared
        // formatter after this call.
        simpleDateFormat.applyPattern(format);

        return simpleDateFormat.format(new Date(milSec));
    }

    public static String second2TimeString(int seconds, boolean forced_show_hour)
    {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        StringBuilder sb = new StringBuilder();

        int hour, min, sec;
        // Example: 3725 seconds gives hour 1, min 2, sec 5, so the result is "01:02:05". 125
        // seconds gives "02:05", or "00:02:05" when forced_show_hour is set.
        hour = seconds / 3600;
        min = (seconds % 3600) / 60;
        sec = ((seconds % 3600) % 60);

        if (hour > 0 || forced_show_hour) {
            sb.append(decimalFormat.format(hour)).append(":");
        }
        sb.append(decimalFormat.format(min)).append(":").append(decimalFormat.format(sec));

        return sb.toString();
    }

    public static String getUtcTimer() {
        Calendar ca = Calendar.getInstance();
        Date time = ca.getTime();
        // Whole seconds since the epoch, returned as a decimal string.
        long differ = time.getTime() / 1000;
        return "" + differ;
    }

    public static int weekLocal2Utc(int utcDaytime,int localWeek){
        // Shifts the minute of the day by the zone offset in minutes. Only whether the result
        // leaves the 0..1439 range matters, because that decides whether every selected day moves
        // back or forward by one.
        utcDaytime -= TimeUtils.getTimeZoneOffset()/60;
        // The byte cast keeps the low eight bits, sign-extended. When no shift happens, a mask
        // with bit 7 set comes back negative (0xFF gives -1), which is why getWeek also accepts
        // the negative forms.
        localWeek = (byte)localWeek;
        // Example at UTC+8 (offset 480 minutes): 120 - 480 = -360, so Monday (0x02) becomes Sunday
        // (0x01), because 02:00 Monday local is 18:00 Sunday in UTC. The right rotation moves
        // Sunday's bit 0 up to Saturday's bit 6.
        if(utcDaytime < 0){
            //星期日变星期六
            localWeek = ((localWeek&0x01)<<6)| ((localWeek&0x7f)>>1);
        }else if(utcDaytime >= MINUTE_PER_DAY){
            //星期六变星期日
            localWeek = ((localWeek<<1)&0x7f)|((localWeek>>6)&0x01);
        }
        return localWeek;
    }

    public static int weekUtc2Local(int utcDaytime,int localWeek){
        // Same rotation as weekLocal2Utc, but the offset is added, so a positive offset that
        // pushes the time to 1440 or more moves each day one later, with Saturday wrapping to
        // Sunday.
        utcDaytime += TimeUtils.getTimeZoneOffset()/60;
        localWeek = (byte)localWeek;
        if(utcDaytime < 0){
            //星期日变星期六
            localWeek = ((localWeek&0x01)<<6)| ((localWeek&0x7f)>>1);
        }else if(utcDaytime >= MINUTE_PER_DAY){
            //星期六变星期日
            localWeek = ((localWeek<<1)&0x7f)|((localWeek>>6)&0x01);
        }
        return localWeek;
    }

    public static int daytimeLocal2Utc(int localDaytime){
        // Adding MINUTE_PER_DAY before the modulo keeps the sum non-negative for inputs 0..1439.
        // At UTC+8, 120 + 1440 - 480 = 1080, which is 18:00 UTC.
        return (localDaytime + MINUTE_PER_DAY - TimeUtils.getTimeZoneOffset()/60 ) % MINUTE_PER_DAY;
    }

    public static int daytimeUtc2Local(int utcDaytime){
        // At UTC-5 (offset -300 minutes), 60 + 1440 - 300 = 1200, so 01:00 UTC becomes 20:00
        // local.
        return (utcDaytime + MINUTE_PER_DAY + TimeUtils.getTimeZoneOffset()/60 ) % MINUTE_PER_DAY;
    }

    public static int localTime2Utc(int localTime){
        // Unlike the daytime methods, this works in seconds and does not wrap, so it subtracts the
        // whole offset from a local seconds value such as the one getLocalTime returns.
        return localTime - TimeUtils.getTimeZoneOffset();
    }

    public static String getDateBySec(int date){
        return getDateBySec(date,FORMAT_MIN);
    }

    public static String getDateBySec(int date,String format){
        if(format == null || format.isEmpty()){
            format = FORMAT_MIN;
        }
        // The widening to long comes before the multiply. Current epoch seconds times 1000 would
        // overflow an int.
        long diffDate = ((long) date) *1000L;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date dt = new Date(diffDate);
        return sdf.format(dt);
    }

    public static String getDateDesp(int date){
        String desp = "";

        // A negative date returns the empty string.
        if(date >= 0){
            int diff_sec = (int) (System.currentTimeMillis()/1000 - date);
            Date now = new Date(System.currentTimeMillis());
            // Seconds already elapsed since local midnight today, built from the current hour,
            // minute and second.
            int today_start = now.getHours()*60*60
                    + now.getMinutes()*60
                    + now.getSeconds();

            // Integer division truncates toward zero. For a date later than today's midnight,
            // diff_sec - today_start is negative but above -86400, so diff_day is 0.
            int diff_day = (diff_sec - today_start)/TimeUtils.SECOND_PER_DAY;
            // Example at 10:00 (today_start 36000): two hours ago gives diff_sec 7200 < 36000,
            // shown as HH:mm. 20 hours ago gives (72000-36000)/86400 = 0, shown as yesterday. 40
            // hours ago gives 108000/86400 = 1, shown as the day before. Anything older is shown
            // as MM-dd.
            if(diff_sec < today_start && diff_day == 0){
                desp = new SimpleDateFormat("HH:mm").format(new Date(((long) date) *1000L));
            }else if(diff_day == 0){
                desp = CLibApplication.getAppContext().getString(R.string.time_day_yesterday);
            }else if(diff_day == 1){
                desp = CLibApplication.getAppContext().getString(R.string.time_day_before);
            }else {
                desp = new SimpleDateFormat("MM-dd").format(new Date(((long) date) *1000L));
            }
        }

        return desp;
    }

    //月日期列表
    public static ArrayList<String> getMonthDescs(){
        // Twelve zero-padded entries, "01" to "12".
        ArrayList<String> ret = new ArrayList<String>();
        for(int i=1;i<=12;i++){
            ret.add(String.format("%02d",i));
        }
        return ret;
    }
    //日期列表
    public static ArrayList<String> getMonthDayDescs(int year,int month){
        //日历无法处理0月份情况,下限为1月
        if(month < 1){
            // Out-of-range months are clamped to 1 or 12.
            month =1;
        }else if(month > 12){
            month =12;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() resets the day of the month to 1. Without it, the current day (for example the
        // 31st) could roll a lenient calendar into the following month before the maximum is read.
        calendar.clear();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month-1);
        ArrayList<String> ret = new ArrayList<String>();
        // getActualMaximum uses the real month length, so a leap-year February gives 29 entries
        // "01".."29".
        for(int i=1,end = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);i<=end;i++){
            ret.add(String.format("%02d",i));
        }
        return ret;
    }

    //年列表
    public static ArrayList<String> getYearDescs(int beginYear,int endYear){
        ArrayList<String> ret = new ArrayList<String>();
        // Inclusive at both ends. beginYear above endYear gives an empty list.
        for(int i=beginYear;i<=endYear;i++){
            ret.add(String.format("%d",i));
        }
        return ret;
    }
    //判断是否是同一天
    public static boolean isSameDay(int time1,int time2){
        // Both times are formatted as yyyy-MM-dd in the default time zone, so two instants on the
        // same local calendar date compare equal even if they are less than a second apart across
        // UTC midnight, and differ otherwise. The shared formatter is left on FORMAT_DAY.
        simpleDateFormat.applyPattern(FORMAT_DAY);
        String date1 = simpleDateFormat.format(new Date(((long) time1) *1000L));
        String date2 = simpleDateFormat.format(new Date(((long) time2) *1000L));
        return date1.equals(date2);
    }


    public static String weekBooleanToStr(boolean[] week,Context context) {
        // Order is Monday first and Sunday last, matching the boolean arrays made by
        // weekStrToBoolean, not the Sunday-at-bit-0 int masks. A week array longer than seven
        // entries would index past this array.
        String[] arr = {context.getString(R.string.timer_week_mon),
                context.getString(R.string.timer_week_tues),
                context.getString(R.string.timer_week_wed),
                context.getString(R.string.timer_week_thur),
                context.getString(R.string.timer_week_fri),
                context.getString(R.string.timer_week_sat),
                context.getString(R.string.timer_week_sun)};
        String weekStr = "";
        for(int i = 0 ; i < week.length ; i++)
        {
            if(week[i]) {
                weekStr += arr[i];
            }
        }
        weekStr = weekStr.trim();
        // The joined day names are compared against whole-week, workday and weekend resource
        // strings and replaced by their short labels. No selected day gives the no-day label.
        if (weekStr.equals(context.getString(R.string.timer_week_every_day1))) {
            weekStr = context.getString(R.string.timer_week_every_day);
        } else if (weekStr.equals(context.getString(R.string.timer_week_workday1))) {
            weekStr = context.getString(R.string.timer_week_workday);
        } else if ( weekStr.equals(context.getString(R.string.timer_week_weekend1))) {
            weekStr = context.getString(R.string.timer_week_weekend);
        } else if (weekStr.equals("")) {
            weekStr = context.getString(R.string.timer_week_no_day);
        }
        return weekStr;
    }

    /**
     * 周选择转换成字符串格式如:
     * 一二三四五六日
     * 每天
     * 工作日（周一至周五）
     * 周末（周六周日）
     * 此规则要和getWeekInt和 weekStrToBoolean-week功能相反
     * @param week
     * @param context
     * @return
     */

    public static String getWeek(int week,Context context) {
        String weekStr = "";
        // -128 is 0x80 read as a signed byte: bit 7 set with no day bits, so it is treated like 0.
        if (week == 0 || week == -128) {
            weekStr = context.getString(R.string.timer_week_no_day);
        }
        else {
            switch (week) {
                case 127:
                // Each negative case is the positive mask with bit 7 set after byte sign
                // extension: -1 is 0xFF (all days), -66 is 0xBE (62, Monday to Friday), -63 is
                // 0xC1 (65, Saturday and Sunday).
                case -1:
                    weekStr = context.getString(R.string.timer_week_every_day);
                    break;

                case 62:
                case -66:
                    weekStr = context.getString(R.string.timer_week_workday);
                    break;
                case 65:
                case -63:
                    weekStr = context.getString(R.string.timer_week_weekend);
                    break;

                default: {
                    String sunStr = "";
                    String monStr = "";
                    String tuesStr = "";
                    String wedStr = "";
                    String thurStr = "";
                    String friStr = "";
                    String satStr = "";
                    // weekToArray gives Sunday as index 0. Each day's name is held in its own slot
                    // so the concatenation below can put Sunday last.
                    int[] weeks = weekToArray(week);
                    for(int i = 0 ; i < weeks.length ; i++)
                    {
                        switch (weeks[i]) {
                            case 0:
                                sunStr = context.getString(R.string.timer_week_sun);
                                break;
                            case 1:
                                monStr = context.getString(R.string.timer_week_mon);
                                break;
                            case 2:
                                tuesStr = context.getString(R.string.timer_week_tues);
                                break;
                            case 3:
                                wedStr = context.getString(R.string.timer_week_wed);
                                break;
                            case 4:
                                thurStr = context.getString(R.string.timer_week_thur);
                                break;
                            case 5:
                                friStr = context.getString(R.string.timer_week_fri);
                                break;
                            case 6:
                                satStr = context.getString(R.string.timer_week_sat);
                                break;
                            default:
                                break;
                        }
                    }
                    //处理翻转起来了的问题
                    weekStr = monStr + tuesStr + wedStr + thurStr + friStr + satStr + sunStr;
                }
            }
        }

        return weekStr;
    }

    public static String getWeekShort(int week,Context context) {
        String weekStr = "";
        // Same mask handling as getWeek, except an empty mask shows the once label and the default
        // branch uses short names joined by "、" under a header.
        if (week == 0 || week == -128) {
            weekStr = context.getString(R.string.cuslink_week_once);
        }
        else {
            switch (week) {
                case 127:
                case -1:
                    weekStr = context.getString(R.string.timer_week_every_day);
                    break;

                case 62:
                case -66:
                    weekStr = context.getString(R.string.timer_week_workday);
                    break;
                case 65:
                case -63:
                    weekStr = context.getString(R.string.timer_week_weekend);
                    break;

                default: {
                    String sunStr = "";
                    String monStr = "";
                    String tuesStr = "";
                    String wedStr = "";
                    String thurStr = "";
                    String friStr = "";
                    String satStr = "";
                    int[] weeks = weekToArray(week);
                    for(int i = 0 ; i < weeks.length ; i++)
                    {
                        switch (weeks[i]) {
                            case 0:
                                sunStr = context.getString(R.string.timer_week_sun_short) + "、";
                                break;
                            case 1:
                                monStr = context.getString(R.string.timer_week_mon_short) + "、";
                                break;
                            case 2:
                                tuesStr = context.getString(R.string.timer_week_tues_short) + "、";
                                break;
                            case 3:
                                wedStr = context.getString(R.string.timer_week_wed_short) + "、";
                                break;
                            case 4:
                                thurStr = context.getString(R.string.timer_week_thur_short) + "、";
                                break;
                            case 5:
                                friStr = context.getString(R.string.timer_week_fri_short) + "、";
                                break;
                            case 6:
                                satStr = context.getString(R.string.timer_week_sat_short) + "、";
                                break;
                            default:
                                break;
                        }
                    }
                    weekStr = monStr + tuesStr + wedStr + thurStr + friStr + satStr + sunStr;
                    // Removes the trailing "、" from the last day. This needs at least one of bits
                    // 0..6 set, because with no day bits weekStr is empty and substring(0, -1)
                    // throws.
                    weekStr = context.getResources().getString(R.string.timer_week_header)+weekStr.substring(0, weekStr.length() - 1);
                }
            }
        }

        return weekStr;
    }

    //周选择转int
    /**
     * Name of the weekday that lies dayOffset days after today (0 is today), e.g. "Wed ".
     * Timer summaries use it for a next action two or more days ahead.
     */
    public static String getWeekDay(Context context, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls across month and year ends.
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        // Calendar counts Sunday as 1; getWeek takes a mask with Sunday in bit 0.
        int weekIndex = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        return getWeek(1 << weekIndex, context);
    }

    public static int getWeekInt(String weekStr,Context context) {
        int week = 0x0000;

        // Bits follow the Sunday-in-bit-0 mask: 127 is every day, 62 is Monday to Friday, 65 is
        // Saturday and Sunday. The no-day label leaves week at 0.
        if (weekStr.equals(context.getString(R.string.timer_week_every_day))) {
            week = 127;
        } else if ( weekStr.equals(context.getString(R.string.timer_week_no_day))) {

        } else {
            if (weekStr.equals(context.getString(R.string.timer_week_workday))) {
                week = 62;
            }
            else if (weekStr.equals(context.getString(R.string.timer_week_weekend))) {
                week = 65;
            }else {
                // Splits on the space resource string and matches each trimmed token against the
                // short-day resources. Unknown tokens add nothing, and repeated days set the same
                // bit once.
                String[] arr = weekStr.split(context.getString(R.string.space));
                for (int i = 0; i < arr.length; i++) {
                    if ( arr[i].trim().equals(context.getString(R.string.timer_week_sun1)) ) {
                        week |= 0x0001;
                    }
                    else if (arr[i].trim().equals(context.getString(R.string.timer_week_mon1)) ) {
                        week |= 0x0002;
                    }
                    else if ( arr[i].trim().equals(context.getString(R.string.timer_week_tues1)) ) {
                        week |= 0x0004;
                    }
                    else if ( arr[i].trim().equals(context.getString(R.string.timer_week_wed1)) ) {
                        week |= 0x0008;
                    }
                    else if ( arr[i].trim().equals(context.getString(R.string.timer_week_thur1)) ) {
                        week |= 0x0010;
                    }
                    else if ( arr[i].trim().equals(context.getString(R.string.timer_week_fri1)) ) {
                        week |= 0x0020;
                    }
                    else if ( arr[i].trim().equals(context.getString(R.string.timer_week_sat1)) ) {
                        week |= 0x0040;
                    }

                }
            }
        }
        return week;
    }

    //周选择转boolean
    public static boolean[] weekStrToBoolean(String weekStr,Context context) {
        // Index 0 is Monday and index 6 is Sunday, the same order weekBooleanToStr reads.
        boolean[] week = {false,false,false,false,false,false,false};
        if (weekStr.equals(context.getString(R.string.timer_week_every_day))) {
            week = new boolean[]{true, true, true, true, true, true, true};
        } else if (weekStr.equals(context.getString(R.string.timer_week_workday))) {
            week = new boolean[]{true, true, true, true, true, false, false};
        } else if (weekStr.equals(context.getString(R.string.timer_week_weekend))) {
            week = new boolean[]{false, false, false, false, false, true, true};
        } else if (weekStr.equals(context.getString(R.string.timer_week_no_day))) {
            week = new boolean[]{false, false, false, false, false, false, false};
        } else {
            // Custom selections split on the space resource string and each trimmed token sets its
            // day. A fresh all-false array is built first, so an unmatched token leaves every day
            // false.
            String[] arr = weekStr.split(context.getString(R.string.space));
            week = new boolean[]{false, false, false, false, false, false, false};
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].trim().equals(context.getString(R.string.timer_week_mon1))) {
                    week[0] = true;
                }
                if (arr[i].trim().equals(context.getString(R.string.timer_week_tues1))) {
                    week[1] = true;
                }
                if (arr[i].trim().equals(context.getString(R.string.timer_week_wed1))) {
                    week[2] = true;
                }
                if (arr[i].trim().equals(context.getString(R.string.timer_week_thur1))) {
                    week[3] = true;
                }
                if (arr[i].trim().equals(context.getString(R.string.timer_week_fri1))) {
                    week[4] = true;
                }
                if (arr[i].trim().equals(context.getString(R.string.timer_week_sat1))) {
                    week[5] = true;
                }
                if (arr[i].trim().equals(context.getString(R.string.timer_week_sun1))) {
                    week[6] = true;
                }
            }
        }
        return week;
    }

    //周选择转int数组，0x01：周日,0x02：周一,0x04：周二,0x08：周三,0x10：周四,0x20：周五,0x40：周六
    public static int[] weekToArray(int week) {
        int[] day = new int[7];
        int idx = 0;
        int m = 0x01;
        // Collects the indices of set bits 0..6 in ascending order. For example, 0x22 gives [1, 5]
        // (Monday, Friday). Bit 7 and higher bits are ignored.
        for (int i = 0; i < 7; i++) {
            if ((week & (m << i)) != 0) {
                day[idx++] = i;
            }
        }

        // The scratch array is trimmed to the count of set bits, so a mask with no day bits
        // returns an empty array.
        int[] retArr = new int[idx];
        for (int i = 0; i < retArr.length; i++) {
            retArr[i] = day[i];
        }

        return retArr;
    }
    //格式：HH:mm
    public static String formatTime(int timeOftimeDay) {
        // Splits minutes of the day into hour and minute. 1440 gives hour 24, and a negative value
        // gives a negative part, and either returns "".
        return formatTime(timeOftimeDay/60,timeOftimeDay%60);
    }
    public static String formatTime(int hour,int minute) {
        String time = "";
        // Only 00:00 to 23:59 is formatted. Anything else returns the empty string.
        if (hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
            StringBuffer timeBuffer = new StringBuffer();
            if (hour < 10) {
                timeBuffer.append("0");
            }
            timeBuffer.append(hour).append(":");
            if (minute < 10) {
                timeBuffer.append("0");
            }
            timeBuffer.append(minute);
            time = timeBuffer.toString();
        }
        return time;
    }

    public static String formatTime(int time, boolean isNextDay) {
        String date = "";
        date = formatTime(time);
        if (isNextDay) {
            Context context = CLibApplication.getAppContext();
            // The next-day resource string is placed before the HH:mm text.
            date = context.getString(R.string.intell_temp_nextday) + date;
        }
        return date;
    }


    public static String durationFormat(Context context,int duration_min,boolean with_days) {
        String timeStr1 = "";
        if(duration_min == 0){
            timeStr1 += 0;
            timeStr1 += context.getString(R.string.timeformat_min);
        }else {
            int min,hour,day;
            // Example: 1565 minutes gives min 5, hour 26, day 1. With with_days the hours drop to
            // 2 and the text reads 1, 2 and 5 with their unit strings. Without it the 26 hours
            // stay whole.
            min=duration_min%60;
            hour= duration_min/60;
            day = hour/24;

            // Day counts above one use timeformat_day and exactly one uses timeformat_days. Hours
            // and minutes follow the same pattern with their own resources.
            if(with_days){
                if(day > 1) {
                    timeStr1 += day;
                    timeStr1 += context.getString(R.string.timeformat_day);
                    hour -= day*24;
                }else  if(day == 1){
                    timeStr1 += day;
                    timeStr1 += context.getString(R.string.timeformat_days);
                    hour -= day*24;
                }
            }

            // Zero parts are left out. A negative duration leaves every part at zero or below, so
            // it returns the empty string.
            if (hour > 1) {
                timeStr1 += hour;
                timeStr1 +=context.getString(R.string.timeformat_hour);
            }else  if(hour == 1){
                timeStr1 += hour;
                timeStr1 += context.getString(R.string.timeformat_hours);
            }

            if (min > 1) {
                timeStr1 += min;
                timeStr1 += context.getString(R.string.timeformat_min) ;
            }else  if(min == 1){
                timeStr1 += min;
                timeStr1 += context.getString(R.string.timeformat_mins);
            }
        }
        return timeStr1;
    }

    /**
     * 将秒转换成x天y小时z分钟t秒
     * @param context
     * @return
     */

    public static String durationFormatSecond(Context context, int second ) {
        String timeStr1 = "";
        if(second == 0){
            timeStr1 += 0;
            timeStr1 += context.getString(R.string.timeformat_second);
        }else {
            int min=0,sec=0,hour=0,day=0;
            // Only values above 3600 are split into days and hours. Exactly 3600 falls to the else
            // branch and is shown as 60 minutes and 0 seconds.
            if (second>3600) {
                // Example: 90061 seconds gives sec 61, day 25/24 = 1, hour 25 - 24 = 1, and then
                // min 1, sec 1.
                sec = second%3600;
                day = (second/3600)/24;
                hour = second/3600-(day*24);
                if (sec != 0 ) {
                    if (sec >= 60) {
                        min = sec/60;
                        if (sec%60 != 0 ) {
                            sec = sec%60;
                        }else {
                            sec = 0;
                        }
                    }else {
                        min = 0;
                        sec = sec;
                    }
                }else {
                    min = 0;
                    sec = 0;
                }

            }else {
                min = second/60;
                if (second%60 != 0 ) {
                    sec = second%60;
                }
            }


            if(day > 0) {
                if (day > 1) {
                    timeStr1 = timeStr1 + day + context.getString(R.string.timeformat_days) + " ";
                }else {
                    timeStr1 = timeStr1 + day + context.getString(R.string.timeformat_day) + " ";
                }

            }else  {
                timeStr1 = timeStr1 + "";
            }

            // Once a larger unit is shown, the smaller ones are shown even when zero, so one day
            // and 5 seconds still prints 0 hours and 0 minutes.
            if (day > 0 || hour >0) {
                if (hour > 1) {
                    timeStr1 = timeStr1 +  hour +context.getString(R.string.timeformat_hours) + " ";
                }else {
                    timeStr1 = timeStr1 +  hour +context.getString(R.string.timeformat_hour) + " ";
                }

            }else  {
                timeStr1 = timeStr1 + "";
            }

            if (day > 0 || hour >0 || min >0) {
                if (min > 1) {
                    timeStr1 = timeStr1 + min + context.getString(R.string.timeformat_mins) + " " ;
                }else {
                    timeStr1 = timeStr1 + min + context.getString(R.string.timeformat_min) + " " ;
                }

            }else  {
                timeStr1 = timeStr1 + "";
            }


            // Seconds are always appended, using the plural resource above one and the singular
            // for 0 or 1.
            if (sec > 1) {
                timeStr1 = timeStr1 + sec + context.getString(R.string.timeformat_seconds) ;
            }else {
                timeStr1 = timeStr1 + sec + context.getString(R.string.timeformat_second) ;
            }
        }
        return timeStr1;
    }



    public static void setWeekSelectorWhiteStyle(View view, Activity activity) {
        // Expects a view that contains the cancel and ok containers and the eight week buttons
        // named below. Each findViewById result is cast straight to the expected widget type.
        view.setBackgroundColor(activity.getResources().getColor(R.color.white));
        ((RelativeLayout) view.findViewById(R.id.cancel_container))
                .setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView) view.findViewById(R.id.bt_cancel)).setTextColor(activity.getResources().getColor(R.color.main_color));

        ((RelativeLayout) view.findViewById(R.id.ok_container))
                .setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView) view.findViewById(R.id.bt_ok)).setTextColor(activity.getResources().getColor(R.color.main_color));

        int[] btids = {R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed
                , R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day};
        for (int id : btids) {
            ((Button) view.findViewById(id)).setBackgroundResource(R.drawable.week_bt_bg_gray);
            ColorStateList colorstate = activity.getResources().getColorStateList(R.color.color_state_white_or_black);
            ((Button) view.findViewById(id)).setTextColor(colorstate);

            // The all-day button text is set to 8sp only when LanguageManager reports LANG_PL.
            if (id == R.id.bt_all_day) {
                if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                    ((Button) view.findViewById(id)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                }
            }
        }
    }


    public static void checkSelectWeekAllDay(List<View> weekBtArr, int weekMask) {

        // The list is indexed by WeekBtTags ordinal, and the size check keeps the all-day index in
        // range.
        if (weekBtArr != null && weekBtArr.size() > CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
            // Only the exact value 127 selects all-day. The sign-extended form -1 leaves it
            // unselected.
            if (weekMask == 127) {
                weekBtArr.get(CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal()).setSelected(true);
            } else {
                weekBtArr.get(CustomSlidDialog.WeekBtTags.WEEK_BT_ALL_DAY.ordinal()).setSelected(false);
            }
        }

    }

    public static int getNextDayWeek(int mask) {
        // Moves every selected day one later. Example: 0x41 (Saturday, Sunday) gives (0x82 & 0x7f)
        // = 0x02, and the Saturday bit then adds 0x01, giving 0x03 (Sunday, Monday).
        int dayWeek = ((mask << 1) & 0x7f);
        if ((mask & 0x40) != 0) {
            dayWeek |= 0x01;//周六设置下一天为周日
        }
        return dayWeek;
    }

    //创建小时适配器
    public static StringWheelAdapter getHourAdapter(int min_sec, int max_sec, int step_sec) {
        // The list may be null when the range holds a single hour.
        ArrayList<String> hours = getHourStrings(min_sec, max_sec, step_sec);
        return new StringWheelAdapter(hours, 0);
    }

    //创建小时描述列表
    public static ArrayList<String> getHourDescs() {
        ArrayList<String> hours = new ArrayList<>();
        int i;
        for (i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        return hours;
    }

    //获取小时间隔字符串
    public static ArrayList<String> getHourStrings(int min_sec, int max_sec, int step_sec) {
        ArrayList<String> ret;

        HashSet<String> list;
        list = new HashSet<>();
        // Walks from min_sec to max_sec inclusive, recording the hour of each step. The step is
        // raised to at least 3600 inside the loop, so min 0, max 7200, step 1800 gives "00", "01",
        // "02".
        for (int i = min_sec; i <= max_sec; ) {
            String item = String.format("%02d", i / 3600);
            list.add(item);
            // The HashSet drops repeats, and the walk stops once all 24 hours are present.
            if (list.size() == 24) {
                break;
            }
            if (step_sec < 3600) {
                step_sec = 3600;
            }
            i += step_sec;
        }
        // A single option returns null. An empty range (min above max) returns an empty list.
        if (list.size() == 1) {
            ret = null;//只有一个选项不显示
        } else {
            ret = new ArrayList<>(list);
            // Sorting the zero-padded strings matches numeric order for two-digit values.
            Collections.sort(ret);
        }
        return ret;
    }

    //创建分钟适配器
    public static StringWheelAdapter getMinAdapter(int min_sec, int max_sec, int step_sec) {
        // The list may be null when the range holds a single minute.
        ArrayList<String> hours = getMinStrings(min_sec, max_sec, step_sec);
        return new StringWheelAdapter(hours, 0);
    }

    //创建分钟描述列表
    public static ArrayList<String> getMinDescs() {
        ArrayList<String> hours = new ArrayList<>();
        int i;
        for (i = 0; i < 60; i++) {
            hours.add(String.format("%02d", i));
        }
        return hours;
    }

    //获取分钟间隔字符串
    public static ArrayList<String> getMinStrings(int min_sec, int max_sec, int step_sec) {
        ArrayList<String> ret;

        HashSet<String> list;
        list = new HashSet<>();
        for (int i = min_sec; i <= max_sec; ) {
            // Keeps the minute within the hour. Example: min 0, max 3600, step 900 visits 0, 900,
            // 1800, 2700 and 3600, giving "00", "15", "30", "45" once each after de-duplication.
            String item = String.format("%02d", i % 3600 / 60);
            list.add(item);
            if (list.size() == 60) {
                break;
            }
            // Steps below a minute are raised to 60, so each step can reach a new minute value.
            if (step_sec < 60) {
                step_sec = 60;
            }
            i += step_sec;
        }
        if (list.size() == 1) {
            ret = null;//只有一个选项不显示
        } else {
            ret = new ArrayList<>(list);
            Collections.sort(ret);
        }
        return ret;
    }

    //创建秒适配器
    public static StringWheelAdapter getSecAdapter(int min_sec, int max_sec, int step_sec) {
        // The list may be null when the range holds a single second value.
        ArrayList<String> adapter = getSecStrings(min_sec, max_sec, step_sec);
        return new StringWheelAdapter(adapter, 0);
    }

    //获取秒间隔字符串
    public static ArrayList<String> getSecStrings(int min_sec, int max_sec, int step_sec) {
        ArrayList<String> ret;

        HashSet<String> list;
        list = new HashSet<>();
        for (int i = min_sec; i <= max_sec; ) {
            // Keeps the second within the minute. Unlike the hour and minute versions, there is no
            // minimum step, and only a zero step is replaced by 1.
            String item = String.format("%02d", i % 60);
            list.add(item);
            if (list.size() == 60) {
                break;
            }
            i += step_sec == 0 ? 1 : step_sec;
        }
        if (list.size() == 1) {
            ret = null;//只有一个选项不显示
        } else {
            ret = new ArrayList<>(list);
            Collections.sort(ret);
        }
        return ret;
    }


    public static int getLocalTime(){
        //获取当前时区与格林威治的时间差,并转换为S为单位
        int time_offset = getTimeZoneOffset();
        // Epoch seconds shifted by the current zone offset, so the value reads as local wall-clock
        // time.
        return (int) (System.currentTimeMillis() / 1000 + time_offset);
    }
    public static int getLocalUtcTime(){
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static int getTimeZoneOffset(){
        //获取当前时区与格林威治的时间差,并转换为S为单位
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
