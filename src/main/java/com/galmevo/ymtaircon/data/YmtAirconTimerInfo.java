/*
 * Holds the timer list for one unit. getTimers and getTimer hand out the native-copied timers
 * after stamping each with the extended type held here. generateTimer builds a new timer prefilled
 * from the device's current status. setExtType has to be called before timers are read, otherwise
 * they are stamped with the default 0. clone() copies the array and every timer in it.
 */
package com.galmevo.ymtaircon.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.kxmaircon.data.KxmAirconTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 空调定时器信息类，
 * 继承于{@link KxmAirconTimerInfo}
 */
public class YmtAirconTimerInfo extends KxmAirconTimerInfo {

    /**
     * 空调定时器
     */
    public ClibYmtAirconTimer[] mYmrTimers;
    /**
     * 空调定时器扩展分类
     */
    private int mExtType;
    // JNI字段排列顺序定义
    public static String[] memberSequence() {
        // The first three names are inherited. mExtType is absent, so it is set only from Java
        // through setExtType.
        return new String[]{"mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mYmrTimers"};
    }

    @Override
    public YmtAirconTimerInfo clone() throws CloneNotSupportedException {
        YmtAirconTimerInfo o =  (YmtAirconTimerInfo) super.clone();
        if (mYmrTimers != null) {
            // Cloning the array alone would still share the timer objects, so each element is
            // cloned as well. A null element would make this loop throw.
            o.mYmrTimers = mYmrTimers.clone();
            for (int i = 0; i < mYmrTimers.length; i++) {
                o.mYmrTimers[i] = mYmrTimers[i].clone();
            }
        }
        return o;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // Each call returns a new list, but it holds the same timer objects as mYmrTimers, so
        // changing an element changes this object's timers.
        List<ClibYmtAirconTimer> youmiTimers = new ArrayList<>();
        if (mYmrTimers != null) {
            for (ClibYmtAirconTimer youmiTimer : mYmrTimers) {
                // Reading the timers also writes to them: every timer's extended type is
                // overwritten with the current mExtType.
                youmiTimer.setYmtExtType(getExtType());
            }
            Collections.addAll(youmiTimers, mYmrTimers);
        }
        return youmiTimers;
    }
    @Override
    public ClibTimer getTimer(short id) {
        // Returns the first timer whose id matches, and null when there is no array or no match.
        if (mYmrTimers != null) {
            for (ClibYmtAirconTimer timer : mYmrTimers) {
                if (timer.mId == id) {
                    timer.setYmtExtType(getExtType());
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public ClibTimer generateTimer(short timeType) {
        ClibTimer timer = null;
        // For an unsupported timer type the method returns null.
        if(isSupportType(timeType)){
            ClibYmtAirconTimer ymtTimer = new ClibYmtAirconTimer();
            ymtTimer.setType(timeType);
            // If no device is found for the handle, or it is not a YmtAirconDev, or it has no
            // status, the timer keeps only its type and default field values.
            BaseDev dev = UiShareData.sApiFactory.getDev(getDevHandle());
            if(dev instanceof YmtAirconDev){
                YmtAirconDev ymtDev = (YmtAirconDev) dev;
                ClibYmtAirconStat stat = ymtDev.getAirconStat();
                if(stat!=null){
                    List<Byte> modeList = ymtDev.getMode();
                    // The first entry of the device's mode list is used, falling back to the
                    // current work mode when the list is empty.
                    ymtTimer.setMode(SysUtils.Arrays.isEmpty(modeList)?stat.getWorkMode():modeList.get(0));
                    if(dev instanceof YmtAirconFreshAirDev){
                        // 新风机的温度字段保存房间内PM2.5值
                        ymtTimer.setTemp(stat.getRoomPm25());
                        // Only fresh-air units get a wind value; for the others mWind stays 0.
                        ymtTimer.setWind(stat.getFanSpeed());
                    }else{
                        // The set temperature is cast to short here and then cut to a byte inside
                        // setTemp.
                        ymtTimer.setTemp((short) stat.getSetTemp());
                    }
                    // The extended type is set only on this path, so a timer built without a
                    // device status keeps extended type 0.
                    ymtTimer.setYmtExtType(getExtType());
                }
            }
            timer = ymtTimer;
        }
        return timer;
    }

    /**
     * 设置空调定时器扩展分类
     * @param extType 扩展分类
     */
    public void setExtType(int extType) {
        this.mExtType = extType;
    }

    /**
     * 获取分类值
     * @return 扩展分类
     */
    public int getExtType() {
        return mExtType;
    }
}
