/*
 * Builds the text lists that fill time pickers (years, months, days of a month, hours, minutes,
 * seconds, stepped floats) and turns timestamps, weekday bitmasks and durations into display
 * strings. Timestamps are seconds since the epoch, compared against local midnight of the current
 * day taken from Calendar. Weekday sets are seven-bit masks, and weekToArray splits them into
 * indexes 0 (Sunday) to 6 (Saturday) for the week formatters. Ranged pickers collect values in a
 * HashSet and sort the copy with mIntNumComparator, because the set keeps no order. Localised
 * words come from ThemeManager.getString, and instances are made only through newInstance, which
 * UiUtils calls once for its TimeEnh field.
 */
package com.galmevo.base.ui.utils;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * &#x5C55;&#x793A;&#x65F6;&#x95F4;&#x65F6;&#x4ECB;&#x9762;&#x5143;&#x7D20;&#x7684;&#x586B;&#x5145;&#x5DE5;&#x5177;<br/>
 * &#x5305;&#x542B;&#x5BF9;&#x65F6;&#x95F4;&#x5BF9;&#x8C61;&#x7684;&#x7F16;&#x89E3;&#x8F6C;&#x6362;
 */
public final class TimeEnhUtil {

    //--------------------------------------------------- Wheel [ &#x6ED1;&#x8F6E;
    // ] ---------------------------------------------------

    /**
     * &#x83B7;&#x5F97;&#x5E74;&#x4EFD;&#x5217;&#x8868;
     *
     * @param min &#x8D77;&#x59CB;&#x5E74;&#x4EFD;
     * @param max &#x622A;&#x6B62;&#x5E74;&#x4EFD;
     * @param format &#x5E74;&#x4EFD;&#x5B57;&#x7B26;&#x4E32;&#x683C;&#x5F0F;, like "&#x5E74;"
     * @return &#x5E74;&#x4EFD;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;
     */
    public List<String> getYears(int min, int max, String format) {
        // Both bounds are inclusive, so 2020 to 2022 gives three entries and min greater than max
        // gives an empty list; each year is passed to SysUtils.Text.format with the caller's
        // format string.
        List<String> years = new ArrayList<>();
        for (int y = min; y <= max; y++) {
            years.add(SysUtils.Text.format(format, y));
        }
        return years;
    }

    /**
     * &#x83B7;&#x5F97;&#x6708;&#x4EFD;&#x5217;&#x8868;
     *
     * @param byZero &#x662F;&#x5426;&#x9700;&#x8981;&#x5C0F;&#x4E8E;10&#x65F6;&#x7684;&#x524D;&#x7F00;&#x52A0;0
     * @return &#x6708;&#x4EFD;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;
     */
    public List<String> getMonths(boolean byZero) {
        // Always twelve entries, 1 to 12; with byZero set, months 1 to 9 become "01" to "09"
        // through getFormatNumber.
        List<String> months = new ArrayList<>(12);
        for (int m = 1; m <= 12; m++) {
            months.add(getFormatNumber(m, byZero));
        }
        return months;
    }

    /**
     * &#x83B7;&#x5F97;&#x67D0;&#x6708;&#x4EFD;&#x7684;&#x5929;&#x6570;&#x96C6;&#x5408;, &#x5224;&#x65AD;&#x95F0;&#x5E74;
     *
     * @param year &#x5E74;&#x4EFD;
     * @param month &#x6708;&#x4EFD;
     * @param format &#x5929;&#x6570;&#x5B57;&#x7B26;&#x4E32;&#x683C;&#x5F0F;, like "&#x65E5;"
     * @return &#x5929;(&#x65E5;)&#x6570;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;
     */
    public List<String> getDays(int year, int month, String format) {
        List<String> days = new ArrayList<>();
        // The month goes through limitValue with bounds 1 and 12 before it is used as a 1-based
        // month below.
        month = BsLogicUtils.Business.limitValue(1, 12, month).intValue();

        // &#x5F97;&#x5230;&#x672C;&#x6708;&#x5929;&#x6570;
        int mDays;
        Calendar date = Calendar.getInstance();
        // clear() wipes every field taken from the current moment, so getActualMaximum depends
        // only on year and month: year 2024, month 2 gives 29 days and year 2023 gives 28.
        date.clear();
        date.set(Calendar.YEAR, year);
        // Calendar months are 0-based, hence month - 1.
        date.set(Calendar.MONTH, month - 1);
        mDays = date.getActualMaximum(Calendar.DAY_OF_MONTH);

        // One entry per day, each formatted like the years in getYears.
        for (int d = 1; d <= mDays; d++) {
            days.add(SysUtils.Text.format(format, d));
        }

        return days;
    }

    /**
     * &#x83B7;&#x5F97;&#x5C0F;&#x65F6;&#x5217;&#x8868;
     *
     * @param start &#x8D77;&#x59CB;&#x5C0F;&#x65F6;&#x4F4D;&#x7F6E;(&#x4EE5;&#x79D2;&#x4E3A;&#x5355;&#x4F4D;)
     * @param end &#x622A;&#x6B62;&#x5C0F;&#x65F6;&#x4F4D;&#x7F6E;(&#x4EE5;&#x79D2;&#x4E3A;&#x5355;&#x4F4D;)
     * @param gap &#x5C0F;&#x65F6;&#x95F4;&#x9694;, &#x4E14;&#x4E0D;&#x80FD;&#x5C0F;&#x4E8E;1&#x5C0F;&#x65F6;(3600)
     * @param byZero &#x662F;&#x5426;&#x9700;&#x8981;&#x5C0F;&#x4E8E;10&#x65F6;&#x7684;&#x524D;&#x7F00;&#x52A0;0
     * @return &#x5C0F;&#x65F6;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;&#xFF08;&#x6709;&#x5E8F;&#xFF09;
     */
    public List<String> getHours(int start, int end, int gap, boolean byZero) {
        Set<String> hours = new HashSet<String>();
        // Steps below one hour are raised to 3600, so with integer division each step moves h /
        // 3600 up by at least one hour.
        if (gap < 3600) gap = 3600;
        for (int h = start; h <= end; h += gap) {
            // start and end are in seconds and h / 3600 is the hour: start 0, end 7200, gap 3600
            // gives 0, 1, 2, or "00", "01", "02" with byZero; values past 86399 yield hours of 24
            // and above, and the set drops repeats.
            hours.add(getFormatNumber(h / 3600, byZero));
            // Stops early once 24 distinct strings are collected, however far end lies.
            if (hours.size() == 24) {
                break;
            }
        }
        // The HashSet has no order, so the copy is sorted numerically before it is returned.
        ArrayList<String> list = new ArrayList<String>(hours);
        Collections.sort(list, mIntNumComparator);
        return list;
    }

    /**
     * &#x83B7;&#x5F97;&#x5C0F;&#x65F6;&#x5217;&#x8868;
     * (&#x4E00;&#x5929;&#x4E2D;&#x6240;&#x6709;&#x7684;&#x5C0F;&#x65F6;)
     *
     * @param byZero &#x662F;&#x5426;&#x9700;&#x8981;&#x5C0F;&#x4E8E;10&#x65F6;&#x7684;&#x524D;&#x7F00;&#x52A0;0
     * @return &#x5C0F;&#x65F6;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;&#xFF08;&#x6709;&#x5E8F;&#xFF09;
     */
    public List<String> getHours(boolean byZero) {
        // Fixed list 0 to 23, already in order, so no set or sort is needed.
        List<String> hours = new ArrayList<>(24);
        for (int h = 0; h < 24; h++) {
            hours.add(getFormatNumber(h, byZero));
        }
        return hours;
    }

    /**
     * &#x83B7;&#x5F97;&#x5206;&#x949F;&#x5217;&#x8868;
     *
     * @param start &#x8D77;&#x59CB;&#x5206;&#x949F;&#x4F4D;&#x7F6E;(&#x4EE5;&#x79D2;&#x4E3A;&#x5355;&#x4F4D;)
     * @param end &#x622A;&#x6B62;&#x5206;&#x949F;&#x4F4D;&#x7F6E;(&#x4EE5;&#x79D2;&#x4E3A;&#x5355;&#x4F4D;)
     * @param gap &#x5206;&#x949F;&#x95F4;&#x9694;, &#x4E14;&#x4E0D;&#x80FD;&#x5C0F;&#x4E8E;1&#x5206;&#x949F;
     * @param byZero &#x662F;&#x5426;&#x9700;&#x8981;&#x5C0F;&#x4E8E;10&#x65F6;&#x7684;&#x524D;&#x7F00;&#x52A0;0
     * @return &#x5206;&#x949F;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;&#xFF08;&#x6709;&#x5E8F;&#xFF09;
     */
    public List<String> getMinutes(int start, int end, int gap, boolean byZero) {
        Set<String> minutes = new HashSet<String>();
        // Steps below a minute are raised to 60, so every step can reach a different minute.
        if (gap < 60) gap = 60;
        for (int m = start; m <= end; m += gap) {
            // m % 3600 / 60 takes the minute within its hour and wraps at each hour: start 3900,
            // end 5400, gap 600 gives 5, 15, 25; after wrapping, the set removes repeats.
            minutes.add(getFormatNumber(m % 3600 / 60, byZero));
            // Stops once all 60 minutes are present.
            if (minutes.size() == 60) {
                break;
            }
        }
        // Sorted numerically, because the HashSet iteration order is arbitrary.
        ArrayList<String> list = new ArrayList<String>(minutes);
        Collections.sort(list, mIntNumComparator);
        return list;
    }

    /**
     * &#x83B7;&#x5F97;&#x5206;&#x949F;&#x5217;&#x8868;
     * (&#x4E00;&#x5C0F;&#x65F6;&#x4E2D;&#x6240;&#x6709;&#x7684;&#x5206;)
     *
     * @param byZero &#x662F;&#x5426;&#x9700;&#x8981;&#x5C0F;&#x4E8E;10&#x65F6;&#x7684;&#x524D;&#x7F00;&#x52A0;0
     * @return &#x5206;&#x949F;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;&#xFF08;&#x6709;&#x5E8F;&#xFF09;
     */
    public List<String> getMinutes(boolean byZero) {
        List<String> minutes = new ArrayList<>(60);
        for (int m = 0; m < 60; m++) {
            minutes.add(getFormatNumber(m, byZero));
        }
        return minutes;
    }

    /**
     * &#x83B7;&#x5F97;&#x79D2;&#x949F;&#x5217;&#x8868;
     *
     * @param start &#x8D77;&#x59CB;&#x79D2;&#x949F;&#x4F4D;&#x7F6E;
     * @param end &#x622A;&#x6B62;&#x79D2;&#x949F;&#x4F4D;&#x7F6E;
     * @param gap &#x79D2;&#x949F;&#x95F4;&#x9694;
     * @param byZero &#x662F;&#x5426;&#x9700;&#x8981;&#x5C0F;&#x4E8E;10&#x65F6;&#x7684;&#x524D;&#x7F00;&#x52A0;0
     * @return &#x79D2;&#x949F;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;&#xFF08;&#x6709;&#x5E8F;&#xFF09;
     */
    public List<String> getSeconds(int start, int end, int gap, boolean byZero) {
        Set<String> seconds = new HashSet<String>();
        // Zero or negative steps become 1 second; positive steps are kept as given, with no lower
        // limit unlike hours and minutes.
        if (gap <= 0) gap = 1;
        for (int s = start; s <= end; s += gap) {
            // s % 60 wraps into 0 to 59: start 50, end 70, gap 10 gives 50, 0, 10, which sorts to
            // 0, 10, 50.
            seconds.add(getFormatNumber(s % 60, byZero));
            // Stops once all 60 seconds are present.
            if (seconds.size() == 60) {
                break;
            }
        }
        ArrayList<String> list = new ArrayList<String>(seconds);
        Collections.sort(list, mIntNumComparator);
        return list;
    }

    /**
     * &#x83B7;&#x5F97;&#x79D2;&#x949F;&#x5217;&#x8868;
     * (&#x4E00;&#x5206;&#x949F;&#x4E2D;&#x6240;&#x6709;&#x7684;&#x79D2;)
     *
     * @param byZero &#x662F;&#x5426;&#x9700;&#x8981;&#x5C0F;&#x4E8E;10&#x65F6;&#x7684;&#x524D;&#x7F00;&#x52A0;0
     * @return &#x79D2;&#x949F;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;&#xFF08;&#x6709;&#x5E8F;&#xFF09;
     */
    public List<String> getSeconds(boolean byZero) {
        List<String> seconds = new ArrayList<>(60);
        for (int s = 0; s < 60; s++) {
            seconds.add(getFormatNumber(s, byZero));
        }
        return seconds;
    }

    /**
     * &#x83B7;&#x5F97;&#x6307;&#x5B9A;&#x8303;&#x56F4;&#x5185;&#x7684;&#x6D6E;&#x70B9;&#x6570;&#x5217;&#x8868;
     *
     * @param min &#x8D77;&#x59CB;&#x6D6E;&#x70B9;&#x6570;
     * @param max &#x622A;&#x6B62;&#x6D6E;&#x70B9;&#x6570;
     * @param gap &#x6D6E;&#x70B9;&#x6570;&#x95F4;&#x9694;
     * @param fmt &#x6D6E;&#x70B9;&#x5B57;&#x7B26;&#x4E32;&#x683C;&#x5F0F;
     * @return &#x6D6E;&#x70B9;&#x6570;&#x5B57;&#x7B26;&#x4E32;&#x96C6;&#x5408;&#xFF08;&#x6709;&#x5E8F;&#xFF09;
     */
    public List<String> getNumbers(float min, float max, float gap, String fmt) {
        List<String> numbers = new LinkedList<String>();
        // Only a gap of exactly zero is replaced by 1.
        if (gap == 0) gap = 1f;
        // The do-while adds min before any check, so the list holds at least one entry even when
        // min is greater than max; min 0.5, max 1.5, gap 0.5 gives 0.5, 1.0, 1.5, each formatted
        // with fmt.
        do {
            numbers.add(SysUtils.Format.formatFloat(fmt, min));
            min += gap;
        } while (min <= max);
        return numbers;
    }

    /**
     * &#x83B7;&#x5F97;&#x5F53;&#x524D;&#x65E5;&#x671F;&#x8303;&#x56F4;&#x4E14;&#x683C;&#x5F0F;&#x5316;&#x540E;&#x7684;&#x5B57;&#x7B26;&#x4E32;
     *
     * @param date &#x65E5;&#x671F;&#x65F6;&#x95F4;&#x6233;
     * @return &#x683C;&#x5F0F;&#x5316;&#x540E;&#x7684;&#x5B57;&#x7B26;&#x4E32;
     */
    public String getLongDate(int date) {
        String longDate;
        // now becomes today's local midnight; milliseconds are left as they are, but the division
        // by 1000 drops them, so each compare is in whole seconds like date.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);       // &#x8BBE;&#x5B9A;&#x5F53;&#x524D;&#x7684;&#x5206;
        now.set(Calendar.SECOND, 0);       // &#x8BBE;&#x5B9A;&#x5F53;&#x524D;&#x7684;&#x79D2;

        // &#x683C;&#x5F0F;&#x5316;&#x5931;&#x8D25;&#x65F6;, &#x65E5;&#x671F;&#x518D;&#x524D;&#x79FB;&#x4E24;&#x5929;&#x91CD;&#x8BD5;
        do {
            // Checks run newest first: at or after today's midnight shows HH:mm, the day before
            // shows the yesterday string, two days back the day-before string, and anything older
            // MM-dd.
            if (date >= now.getTimeInMillis() / 1000) { //&#x4ECA;&#x5929;
                longDate = SysUtils.Time.getFormatTime("HH:mm", date);
                return longDate;
            }
            // now is changed in place, so each later check compares against a midnight one day
            // earlier.
            now.add(Calendar.DATE, -1);      //&#x6628;&#x5929;
            if (date >= now.getTimeInMillis() / 1000) {
                longDate = ThemeManager.getString(R.string.fmwk_time_day_yesterday);
                return longDate;
            }
            now.add(Calendar.DATE, -1);   //&#x524D;&#x5929;
            // A null text repeats the loop, and since now is not reset, the next pass starts its
            // cutoffs two days further back.
            if (date >= now.getTimeInMillis() / 1000) {
                longDate = ThemeManager.getString(R.string.fmwk_time_day_before);
            } else {
                longDate = SysUtils.Time.getFormatTime("MM-dd", date);
            }
        } while (longDate == null);

        // Reached only from the two-days-back or older branch, once its text is not null.
        return longDate;
    }

    /**
     * &#x83B7;&#x5F97;&#x5468;&#x4E2D;&#x67D0;&#x5929;(&#x4ECA;&#x5929;&#x4E4B;&#x540E;&#x7684;&#x67D0;&#x5929;)
     *
     * @param offset &#x76F8;&#x5BF9;&#x4E8E;&#x4ECA;&#x5929;&#x7684;&#x504F;&#x79FB;&#x91CF;
     * @return &#x5468;&#x51E0;
     */
    public String getWeekNextDay(int offset) {
        // offset may be negative or span weeks, since Calendar.add rolls months and years; offset
        // 1 gives tomorrow's weekday.
        Calendar date = Calendar.getInstance();
        // &#x83B7;&#x53D6;&#x76F8;&#x9694;&#x5929;&#x6570;&#x4E4B;&#x540E;&#x7684;&#x65E5;&#x671F;
        date.add(Calendar.DATE, offset);

        String week;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the seven cases below.
        switch (date.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                week = ThemeManager.getString(R.string.fmwk_timer_week_sun1);
                break;
            case Calendar.MONDAY:
                week = ThemeManager.getString(R.string.fmwk_timer_week_mon1);
                break;
            case Calendar.TUESDAY:
                week = ThemeManager.getString(R.string.fmwk_timer_week_tues1);
                break;
            case Calendar.WEDNESDAY:
                week = ThemeManager.getString(R.string.fmwk_timer_week_wed1);
                break;
            case Calendar.THURSDAY:
                week = ThemeManager.getString(R.string.fmwk_timer_week_thur1);
                break;
            case Calendar.FRIDAY:
                week = ThemeManager.getString(R.string.fmwk_timer_week_fri1);
                break;
            case Calendar.SATURDAY:
                week = ThemeManager.getString(R.string.fmwk_timer_week_sat1);
                break;
            default:
                week = "";
                break;
        }
        return week;
    }
    //--------------------------------------------------- Wheel { &#x6ED1;&#x8F6E;
    // } ---------------------------------------------------

    //--------------------------------------------------- [ &#x957F;&#x77ED;&#x671F;&#x5904;&#x7406; ] ---------------------------------------------------

    /**
     * &#x83B7;&#x53D6;&#x77ED;&#x65E5;&#x671F;&#x5B57;&#x7B26;&#x4E32;, like: &#x4ECA;&#x5929;/&#x6628;&#x5929;/yyyy-MM-dd + HH:mm
     *
     * @param date &#x65E5;&#x671F;&#x65F6;&#x95F4;&#x6233;
     * @return &#x65E5;&#x671F;&#x77ED;&#x5B57;&#x7B26;&#x4E32;
     */
    public String getShortDate(int date) {
        StringBuilder sb = new StringBuilder();
        // Same midnight cutoff as getLongDate, but the day label is then followed by two spaces
        // and HH:mm from the same timestamp.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);       // &#x8BBE;&#x5B9A;&#x5F53;&#x524D;&#x7684;&#x5206;
        now.set(Calendar.SECOND, 0);       // &#x8BBE;&#x5B9A;&#x5F53;&#x524D;&#x7684;&#x79D2;

        // The loop ends at the return; it repeats only when an older-day branch leaves the builder
        // empty, and because now stays moved back, each retry compares against an earlier
        // midnight.
        while (true) {
            // The today branch never retries, even if its string is empty.
            if (date >= now.getTimeInMillis() / 1000) { //&#x4ECA;&#x5929;
                sb.append(ThemeManager.getString(R.string.fmwk_time_day_today));
            } else {
                now.add(Calendar.DATE, -1);      //&#x6628;&#x5929;
                if (date >= now.getTimeInMillis() / 1000) {
                    sb.append(ThemeManager.getString(R.string.fmwk_time_day_yesterday));
                } else {
                    // Older than yesterday shows the full yyyy-MM-dd date instead of a word.
                    sb.append(SysUtils.Time.getFormatTime("yyyy-MM-dd", date));
                }
                // &#x6587;&#x672C;&#x4E3A;&#x7A7A;&#x65F6;, &#x65E5;&#x671F;&#x518D;&#x524D;&#x79FB;&#x4E00;&#x5929;&#x91CD;&#x8BD5;
                if (sb.length() <= 0) {
                    continue;
                }
            }

            return sb.append(SysUtils.Time.getFormatTime("  HH:mm", date)).toString();
        }
    }

    /**
     * &#x83B7;&#x53D6;&#x77ED;&#x6708;&#x4EFD;&#x5B57;&#x7B26;&#x4E32;, like: 1&#x6708;/2&#x6708;/3&#x6708;
     *
     * @param month &#x6708;&#x4EFD;&#x503C;, &#x53D6;&#x6307;&#x8303;&#x56F4; [0,11]
     * @return &#x77ED;&#x6708;&#x4EFD;&#x5B57;&#x7B26;&#x4E32;
     */
    public String getShortMonth(int month) {
        // month is 0-based like Calendar.MONTH; values outside 0 to 11 return an empty string
        // before any resource is fetched.
        if (month < 0 || month >= 12) {
            return "";
        }
        // All twelve strings are fetched on every call and then one is picked by index.
        String[] months = new String[]{
                ThemeManager.getString(R.string.fmwk_month_short_jan),
                ThemeManager.getString(R.string.fmwk_month_short_feb),
                ThemeManager.getString(R.string.fmwk_month_short_mar),
                ThemeManager.getString(R.string.fmwk_month_short_apr),
                ThemeManager.getString(R.string.fmwk_month_short_may),
                ThemeManager.getString(R.string.fmwk_month_short_jun),
                ThemeManager.getString(R.string.fmwk_month_short_jul),
                ThemeManager.getString(R.string.fmwk_month_short_aug),
                ThemeManager.getString(R.string.fmwk_month_short_sept),
                ThemeManager.getString(R.string.fmwk_month_short_oct),
                ThemeManager.getString(R.string.fmwk_month_short_nov),
                ThemeManager.getString(R.string.fmwk_month_short_dec)
        };
        return months[month];
    }

    /**
     * &#x83B7;&#x53D6;&#x957F;&#x6708;&#x4EFD;&#x5B57;&#x7B26;&#x4E32;, like: January/February/March
     *
     * @param month &#x6708;&#x4EFD;&#x503C;, &#x53D6;&#x6307;&#x8303;&#x56F4; [0,11]
     * @return &#x957F;&#x6708;&#x4EFD;&#x5B57;&#x7B26;&#x4E32;
     */
    public String getLongMonth(int month) {
        // Same 0 to 11 check and lookup as getShortMonth, using the long month names.
        if (month < 0 || month >= 12) {
            return "";
        }
        String[] months = new String[]{
                ThemeManager.getString(R.string.fmwk_month_long_jan),
                ThemeManager.getString(R.string.fmwk_month_long_feb),
                ThemeManager.getString(R.string.fmwk_month_long_mar),
                ThemeManager.getString(R.string.fmwk_month_long_apr),
                ThemeManager.getString(R.string.fmwk_month_long_may),
                ThemeManager.getString(R.string.fmwk_month_long_jun),
                ThemeManager.getString(R.string.fmwk_month_long_jul),
                ThemeManager.getString(R.string.fmwk_month_long_aug),
                ThemeManager.getString(R.string.fmwk_month_long_sept),
                ThemeManager.getString(R.string.fmwk_month_long_oct),
                ThemeManager.getString(R.string.fmwk_month_long_nov),
                ThemeManager.getString(R.string.fmwk_month_long_dec)
        };
        return months[month];
    }

    /**
     * &#x83B7;&#x53D6;&#x77ED;&#x5468;&#x671F;&#x5B57;&#x7B26;&#x4E32;, like: &#x5468;&#x4E00;/&#x5468;&#x4E8C;/&#x5468;&#x4E09;
     *
     * @param week &#x5468;&#x671F;&#x503C;
     * @return &#x77ED;&#x5468;&#x671F;&#x5B57;&#x7B26;&#x4E32;
     */
    public String getShortWeek(int week) {
        StringBuilder builder = new StringBuilder();

        // Only the low seven bits count: a mask with no days, all days (0x7F), Monday to Friday
        // (0x3E) or Saturday plus Sunday (0x41) gets a single summary word.
        if ((week & WEEK_VALUE) == 0) {
            builder.append(ThemeManager.getString(R.string.fmwk_timer_week_no_day));

        } else if ((week & WEEK_VALUE) == WEEK_VALUE) {
            builder.append(ThemeManager.getString(R.string.fmwk_timer_week_every_day));

        } else if ((week & WEEK_VALUE) == WEEK_WORK) {
            builder.append(ThemeManager.getString(R.string.fmwk_timer_week_workday));

        } else if ((week & WEEK_VALUE) == WEEK_END) {
            builder.append(ThemeManager.getString(R.string.fmwk_timer_week_weekend));

        } else {
            // Any other mask starts with a prefix string and then lists its days.
            builder.append(ThemeManager.getString(R.string.fmwk_timer_short_week));
            String sunday = "";
            // weekToArray returns indexes in ascending order, Sunday (0) first.
            int[] weekArray = weekToArray(week);
            for (int i = 0; i < weekArray.length; i++) {
                switch (weekArray[i]) {

                    case WEEK_INDEX_MON:
                        builder.append(ThemeManager.getString(
                                R.string.fmwk_timer_short_week_mon));
                        break;

                    case WEEK_INDEX_TUE:
                        builder.append(ThemeManager.getString(
                                R.string.fmwk_timer_short_week_tues));
                        break;

                    case WEEK_INDEX_WED:
                        builder.append(ThemeManager.getString(
                                R.string.fmwk_timer_short_week_wed));
                        break;

                    case WEEK_INDEX_THU:
                        builder.append(ThemeManager.getString(
                                R.string.fmwk_timer_short_week_thur));
                        break;

                    case WEEK_INDEX_FIR:
                        builder.append(ThemeManager.getString(
                                R.string.fmwk_timer_short_week_fri));
                        break;

                    case WEEK_INDEX_SAT:
                        builder.append(ThemeManager.getString(
                                R.string.fmwk_timer_short_week_sat));
                        break;

                    // Sunday is held back and appended after Saturday so the list reads Monday
                    // first: mask 0x03 gives the Monday string, then the Sunday string.
                    case WEEK_INDEX_SUN:
                        sunday = ThemeManager.getString(
                                R.string.fmwk_timer_short_week_sun);
                        break;
                }
            }
            builder.append(sunday);
            // Cuts the last character of the joined text.
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * &#x83B7;&#x53D6;&#x957F;&#x5468;&#x671F;&#x5B57;&#x7B26;&#x4E32;, like: &#x661F;&#x671F;&#x4E00;/&#x661F;&#x671F;&#x4E8C;/&#x661F;&#x671F;&#x4E09;
     *
     * @param week &#x5468;&#x671F;&#x503C;
     * @return &#x957F;&#x5468;&#x671F;&#x5B57;&#x7B26;&#x4E32;
     */
    public String getLongWeek(int week) {
        StringBuilder builder = new StringBuilder();

        // Same summary cases as getShortWeek, but with long day strings and no prefix.
        if ((week & WEEK_VALUE) == 0) {
            builder.append(ThemeManager.getString(R.string.fmwk_timer_week_no_day));

        } else if ((week & WEEK_VALUE) == WEEK_VALUE) {
            builder.append(ThemeManager.getString(R.string.fmwk_timer_week_every_day));

        } else if ((week & WEEK_VALUE) == WEEK_WORK) {
            builder.append(ThemeManager.getString(R.string.fmwk_timer_week_workday));

        } else if ((week & WEEK_VALUE) == WEEK_END) {
            builder.append(ThemeManager.getString(R.string.fmwk_timer_week_weekend));

        } else {
            String sunday = "";
            int[] weekArray = weekToArray(week);

            for (int i = 0; i < weekArray.length; i++) {
                switch (weekArray[i]) {

                    case WEEK_INDEX_MON:
                        builder.append(ThemeManager.getString(R.string.fmwk_timer_week_mon));
                        break;

                    case WEEK_INDEX_TUE:
                        builder.append(ThemeManager.getString(R.string.fmwk_timer_week_tues));
                        break;

                    case WEEK_INDEX_WED:
                        builder.append(ThemeManager.getString(R.string.fmwk_timer_week_wed));
                        break;

                    case WEEK_INDEX_THU:
                        builder.append(ThemeManager.getString(R.string.fmwk_timer_week_thur));
                        break;

                    case WEEK_INDEX_FIR:
                        builder.append(ThemeManager.getString(R.string.fmwk_timer_week_fri));
                        break;

                    case WEEK_INDEX_SAT:
                        builder.append(ThemeManager.getString(R.string.fmwk_timer_week_sat));
                        break;

                    case WEEK_INDEX_SUN:
                        sunday = ThemeManager.getString(R.string.fmwk_timer_week_sun);
                        break;
                }
            }

            // Sunday goes last here too, and the last character is then cut.
            builder.append(sunday);
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * &#x83B7;&#x53D6;&#x5468;&#x51E0;&#x7684;&#x6587;&#x672C;&#x63CF;&#x8FF0;, like: &#x5468;&#x4E00;/&#x5468;&#x4E8C;/&#x5468;&#x4E09;
     *
     * @param day &#x5468;&#x51E0;, 1-&#x5468;&#x65E5;/2-&#x5468;&#x4E00;/3-&#x5468;&#x4E8C;/4-&#x5468;&#x4E09;/5-&#x5468;&#x56DB;/6-&#x5468;&#x4E94;/7-&#x5468;&#x516D;
     * @return &#x6587;&#x672C;&#x63CF;&#x8FF0;
     */
    public String getWeekDay(int day) {
        String weekday = "";

        // day uses Calendar DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday), not the 0 to 6 indexes
        // of weekToArray; any other value returns an empty string.
        switch (day) {

            case Calendar.SUNDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_sun1);
                break;

            case Calendar.MONDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_mon1);
                break;

            case Calendar.TUESDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_tues1);
                break;

            case Calendar.WEDNESDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_wed1);
                break;

            case Calendar.THURSDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_thur1);
                break;

            case Calendar.FRIDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_fri1);
                break;

            case Calendar.SATURDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_sat1);
                break;
        }

        return weekday;
    }

    /**
     * &#x83B7;&#x53D6;&#x5468;&#x51E0;&#x7684;&#x6587;&#x672C;&#x63CF;&#x8FF0;, like: &#x661F;&#x671F;&#x4E00;/&#x661F;&#x671F;&#x4E8C;/&#x661F;&#x671F;&#x4E09;
     *
     * @param day &#x5468;&#x51E0;, 1-&#x5468;&#x65E5;/2-&#x5468;&#x4E00;/3-&#x5468;&#x4E8C;/4-&#x5468;&#x4E09;/5-&#x5468;&#x56DB;/6-&#x5468;&#x4E94;/7-&#x5468;&#x516D;
     * @return &#x6587;&#x672C;&#x63CF;&#x8FF0;
     */
    public String getWeekFullDay(int day) {
        String weekday = "";

        // Same mapping as getWeekDay but with the second set of day strings; unmatched values give
        // an empty string.
        switch (day) {

            case Calendar.SUNDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_sun2);
                break;

            case Calendar.MONDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_mon2);
                break;

            case Calendar.TUESDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_tues2);
                break;

            case Calendar.WEDNESDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_wed2);
                break;

            case Calendar.THURSDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_thur2);
                break;

            case Calendar.FRIDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_fri2);
                break;

            case Calendar.SATURDAY:
                weekday = ThemeManager.getString(R.string.fmwk_timer_week_sat2);
                break;
        }

        return weekday;
    }
    
    //--------------------------------------------------- { &#x957F;&#x77ED;&#x671F;&#x5904;&#x7406; } ---------------------------------------------------

    //--------------------------------------------------- [ Tools &&& Variables ] ---------------------------------------------------

    public static final byte WEEK_NONE = 0;
    /**
     * Bits 0 and 6 set (1 + 64): Sunday and Saturday.
     */
    public static final byte WEEK_END = 0x41;
    /**
     * Bits 1 to 5 set (2 + 4 + 8 + 16 + 32): Monday to Friday.
     */
    public static final byte WEEK_WORK = 0x3E;

    /** &#x6BCF;&#x5468; -- <i>1111111</i> */
    private static final byte WEEK_VALUE = 0x7F;

    // &#x6BCF;&#x5468;&#x67D0;&#x5929;&#x5360;&#x636E;&#x7684;&#x4F4D;: &#x5468;&#x65E5;=1, &#x5468;&#x4E00;=2, &#x5468;&#x4E8C;=4, &#x5468;&#x4E09;=8, &#x5468;&#x56DB;=16, &#x5468;&#x4E94;=32, &#x5468;&#x516D;=64
    // &#x5BF9;&#x5E94;&#x4E0B;&#x6807;&#x4F9D;&#x6B21;&#x4E3A; 0 ~ 6
    private static final byte WEEK_INDEX_SUN = 0;

    /**
     * These indexes match the bit positions weekToArray reports and serve as case labels in
     * getShortWeek and getLongWeek.
     */
    private static final byte WEEK_INDEX_MON = 1;

    private static final byte WEEK_INDEX_TUE = 2;

    private static final byte WEEK_INDEX_WED = 3;

    private static final byte WEEK_INDEX_THU = 4;

    private static final byte WEEK_INDEX_FIR = 5;

    private static final byte WEEK_INDEX_SAT = 6;

    /**
     * Package-private factory; with the constructor private, this is the only way in, and UiUtils
     * uses it for TimeEnh.
     */
    static TimeEnhUtil newInstance() {
        return new TimeEnhUtil();
    }

    private TimeEnhUtil() {
    }

    /**
     * Orders strings by the difference of their formatInt values rather than by text order; picker
     * values stay small, so the subtraction stays inside int range.
     */
    private Comparator<String> mIntNumComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return SysUtils.Format.formatInt(lhs) - SysUtils.Format.formatInt(rhs);
        }
    };

    /**
     * &#x83B7;&#x5F97;&#x683C;&#x5F0F;&#x5316;&#x7684;&#x6570;&#x503C;&#x6587;&#x672C;
     */
    private String getFormatNumber(int number, boolean byZero) {
        // Any number below 10 gets a leading "0" when byZero is set, so 7 becomes "07" and 12
        // stays "12".
        return byZero && number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * &#x89E3;&#x5206;&#x5468;<br/>
     *
     * @param week &#x5468;&#x4F4D;&#x63CF;&#x8FF0;
     * @return &#x67D0;&#x51E0;&#x5468;&#x96C6;&#x5408;(&#x5143;&#x7D20;&#x503C;&#x7684;&#x533A;&#x95F4;&#x8303;&#x56F4;&#x662F;[0,6])
     */
    private int[] weekToArray(int week) {
        // Bit i maps to index i, so indexes come out ascending and bits above 6 are ignored: 0x22
        // (Monday plus Friday) gives [1, 5].
        int[] tempDays = new int[7];
        int count = 0;

        for (int i = 0; i < 7; i++) {
            int weekday = 1 << i;
            if ((weekday & week) != 0) tempDays[count++] = i;
        }

        // The trimmed copy's length equals the number of set days, so callers can loop over it
        // directly.
        int[] days = new int[count];
        System.arraycopy(tempDays, 0, days, 0, count);

        return days;
    }
    //--------------------------------------------------- { Tools &&& Variables } ---------------------------------------------------

    public String durationFormatMinute(int minute, boolean showDay) {
        StringBuilder sb = new StringBuilder();
        int day, hour, min;

        // Zero gives "0" with the minute string; otherwise minutes split into hours and leftover
        // minutes, so 1500 gives hour 25, min 0, day 1.
        if (minute != 0) {
            hour = minute / 60;
            min = minute % 60;

            day = hour / 24;

            // Days appear only with showDay, and then hours drop to the remainder, so 1500 reads
            // as 1 day and 1 hour; without showDay it stays 25 hours.
            if (showDay) {

                if (day > 1) {

                    sb.append(day).append(ThemeManager.getString(R.string.fmwk_timeformat_day));
                    hour = hour % 24;

                } else if (day == 1) {
                    sb.append(day).append(ThemeManager.getString(R.string.fmwk_timeformat_days));
                    hour = hour % 24;
                }
            }

            // A count above one and a count of exactly one each use their own string resource;
            // zero parts are skipped, and negative input leaves the text empty.
            if (hour > 1) {

                sb.append(hour).append(ThemeManager.getString(R.string.fmwk_timeformat_hour));

            } else if (hour == 1) {
                sb.append(hour).append(ThemeManager.getString(R.string.fmwk_timeformat_hours));
            }

            if (min > 1) {

                sb.append(min).append(ThemeManager.getString(R.string.fmwk_timeformat_min));

            } else if (min == 1) {
                sb.append(min).append(ThemeManager.getString(R.string.fmwk_timeformat_mins));
            }
        } else {
            sb.append(minute).append(ThemeManager.getString(R.string.fmwk_timeformat_min));
        }

        return sb.toString();
    }

    public String durationFormatSecond(int second) {

        StringBuilder sb = new StringBuilder();
        int day, hour, minute, sec;

        // Splits into days, hour within the day, minute within the hour and second: 90061 gives 1,
        // 1, 1, 1.
        if (second != 0) {
            day = second / (24 * 3600);
            hour = (second % (24 * 3600)) / 3600;
            minute = (second % 3600) / 60;
            sec = second % 60;

            // As in durationFormatMinute, zero parts are left out, and a count of one uses a
            // different resource from larger counts.
            if (day > 1) 
                sb.append(day).append(ThemeManager.getString(R.string.fmwk_timeformat_days));
            else if (day == 1) 
                sb.append(day).append(ThemeManager.getString(R.string.fmwk_timeformat_day));

            if (hour > 1) 
                sb.append(hour).append(ThemeManager.getString(R.string.fmwk_timeformat_hours));
            else if (hour == 1) 
                sb.append(hour).append(ThemeManager.getString(R.string.fmwk_timeformat_hour));

            if (minute > 1) 
                sb.append(minute).append(ThemeManager.getString(R.string.fmwk_timeformat_mins));
            else if (minute == 1) 
                sb.append(minute).append(ThemeManager.getString(R.string.fmwk_timeformat_min));

            if (sec > 1) 
                sb.append(sec).append(ThemeManager.getString(R.string.fmwk_timeformat_seconds));
            else if (sec == 1) 
                sb.append(sec).append(ThemeManager.getString(R.string.fmwk_timeformat_second));
            
        } else {
            // Zero seconds gives "0" with the second string instead of an empty text.
            sb.append(second).append(ThemeManager.getString(R.string.fmwk_timeformat_second));
        }

        return sb.toString();
    }

    /**
     * &#x83B7;&#x5F97;&#x6307;&#x5B9A;&#x4E00;&#x5929;&#x7684;&#x5F00;&#x59CB;&#x548C;&#x622A;&#x6B62;&#x65F6;&#x95F4;&#x6233;
     *
     * @return [0]: &#x8D77;&#x59CB;&#x65F6;&#x95F4;&#x6233; - [1]: &#x622A;&#x6B62;&#x65F6;&#x95F4;&#x6233;
     */
    public int[] getDayMinMax(int date) {
        int[] minmax = new int[2];

        Calendar calendar = Calendar.getInstance();
        // date is in seconds; 1000L makes the multiplication long so it cannot overflow int.
        calendar.setTimeInMillis(date * 1000L);
        // The same calendar moves to local midnight and then to 23:59:59; milliseconds stay as
        // set, but the division by 1000 drops them.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Seconds are cast back to int to match the int timestamp taken as input.
        minmax[0] = (int) (calendar.getTimeInMillis() / 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        minmax[1] = (int) (calendar.getTimeInMillis() / 1000);

        return minmax;
    }
    
}
