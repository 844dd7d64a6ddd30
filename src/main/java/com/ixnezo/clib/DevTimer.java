/*
 * Holds one scheduled switch entry (enable flag, weekday bitmask, hour, minute, on/off action and
 * id) and turns it into display text for a Context. The base del and modify do nothing and return
 * -1, and the on/off descriptions are empty, so subclasses override them; the edit descriptions
 * fall through to those overrides. compareTo orders by time of day, and generateMap copies every
 * field under its own name.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.HashMap;
import java.util.Map;

/*
 * 基础定时结构
 * 
 */
public class DevTimer implements Cloneable, Comparable<DevTimer>{
    public boolean enable;
    public int week;
    public int hour;
    public int minute;
    public boolean onoff;
    public int id;
    
    public DevTimer()
    {
    }
    
    /**
     * Copies all six fields; clone builds on it, so a subclass has to override clone to keep its
     * own type.
     */
    public DevTimer(DevTimer t)
    {
        id = t.id;
        enable = t.enable;
        week = t.week;
        hour = t.hour;
        minute = t.minute;
        onoff = t.onoff;
    }
    
    public String getRepeatDesc(Context context)
    {
        return TimeUtils.getWeek(week, context);
    }
    
    public String getTimerDesc(Context context)
    {
        return MyUtils.formatTxt("%02d:%02d", hour, minute);
    }
    public String getOnDesc(Context context)
    {
        return "";
    }
    public String getOffDesc(Context context)
    {
        return "";
    }
    
    public String getAction(Context context)
    {
        return onoff ? context.getString(R.string.timer_on) : context.getString(R.string.timer_off);
    }
    
    public int del(int handle)
    {
        return -1;
    }
    
    public int modify(int handle)
    {
        return -1;
    }
    
    public String getEditOnDesc(Context context)
    {
        return getOnDesc(context);
    }
    
    public String getEditOffDesc(Context context)
    {
        return getOffDesc(context);
    }
    
    @Override
    public DevTimer clone()
    {
        return new DevTimer(this);
    }

    @Override
    public int compareTo(DevTimer arg0) {
        // Compares minutes since midnight and ignores week, so 07:30 (450) sorts before 08:05
        // (485) and timers on different days at the same time compare equal.
        int t1 =(hour * 60 )+ minute;
        int t2 =(arg0.hour * 60 )+ arg0.minute;
        if (t1 > t2) return 1;
        if (t1 == t2) return 0;
        if (t1 < t2) return -1;
        return 0;
    }
    
    public String getRepeatDescV2(Context context) {

        String[] week_str = new String[] { "", "", "", "", "", "", "" };
        week_str[0] = context.getString(R.string.week_sun);
        week_str[1] = context.getString(R.string.week_mon);
        week_str[2] = context.getString(R.string.week_tues);
        week_str[3] = context.getString(R.string.week_wedn);
        week_str[4] = context.getString(R.string.week_thur);
        week_str[5] = context.getString(R.string.week_fri);
        week_str[6] = context.getString(R.string.week_sat);

        String text = null;

        // week is a seven-bit mask where bit i matches week_str[i], bit 0 being Sunday and bit 6
        // Saturday; 127 sets all bits, 62 sets bits 1 to 5 (Monday to Friday) and 65 sets bits 0
        // and 6 (Sunday and Saturday).
        if (week == 0) {
            text = context.getString(R.string.timer_week_no_day);
        } else if (week == 127) {
            text = context.getString(R.string.timer_week_every_day);
        } else if(week == 62){
            text = context.getString(R.string.timer_week_workday);
        } else if(week == 65){
            text = context.getString(R.string.timer_week_weekend);
        } else {
            text = context.getString(R.string.week);
            // 从周一开始列出，周日放在最后
            for (int i = 0; i < 7; i++) {
                // Index i+1 wraps 7 to 0 so Monday comes first and Sunday last: week 0x0B (bits 0,
                // 1, 3) appends Monday, Wednesday, then Sunday, each followed by a space.
                if ((week & (0x01 << ((i + 1) == 7 ? 0 : (i + 1)))) > 0) {
                    text += week_str[(i + 1) == 7 ? 0 : (i + 1)] + " ";
                }
            }

            // Drops the trailing space left after the last appended day.
            text = text.substring(0, text.length() - 1);
        }
        return text;

    }
 
    public Map<String, Object> generateMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hour", hour);
        map.put("minute", minute);
        map.put("week", week);
        map.put("enable", enable);
        map.put("onoff", onoff);
        map.put("id", id);
        return map;
    }
}
