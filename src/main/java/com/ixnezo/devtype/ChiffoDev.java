/*
 * Deprecated device type for a ChiffoWall unit. It supplies fixed icons and strings and reads
 * on/off state from the device's ChiffoWall data. Its description turns green when the wall is on
 * and online, and a tap opens ChiffoWallControl. Power is switched through CLib.ClChiffoCtrlOnoff,
 * while isDevOpen and setDevOpen return false without acting. Two static helpers format a
 * temperature value for display and test whether it or its decimal part shows as "F1".
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.chiffoWall.ChiffoWallControl;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

@Deprecated
public class ChiffoDev extends WuDev
{
    public ChiffoDev(int[] types, ArrayList<String> headers)
    {
        super(types, headers);
    }
    
    public ChiffoDev(int[] types, int[][] extTypes, ArrayList<String> headers)
    {
        super(types, extTypes, headers);
    }
    
    @Override
    public int getLauncherDrawableRes(int type)
    {
        return R.drawable.ic_launcher_qianfeng_drawable;
    }
    
    @Override
    public int getDevIconRid()
    {
        return R.drawable.dev_chiffo;
    }
    
    /**
     * Returns 0 instead of a resource id, as getDevIconNewRid, getGroupNameRid and getGroupIconRid
     * do, and this type reports no group support.
     */
    @Override
    public int getDevBigIconNewRid()
    {
        return 0;
    }
    
    @Override
    public int getDevIconNewRid()
    {
        return 0;
    }

    @Override
    public int getGroupNameRid() {
        return 0;
    }
    
    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;
    }
    
    @Override
    public int getGroupIconRid()
    {
        return 0;
    }
    
    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_chiffo;
    }
    
    @Override
    public int getDevListTabColorRid()
    {
        return R.color.tab_color_tmc_yl;
    }
    
    @Override
    public boolean isSubDevInfoValid(DevInfo dev)
    {
        return dev != null;
    }
    
    @Override
    public boolean isSupportGroup()
    {
        return false;
    }
    
    @Override
    public int getPowerStat(DevInfo dev)
    {
        // dev.com_udp_info.device_info is read directly, so dev and com_udp_info must be non-null.
        // The result is 0 when the wall is on and 1 when it is off. It is 2 when the info is not a
        // ChiffoWall, including when it is null, since instanceof is false for null.
        if(dev.com_udp_info.device_info instanceof ChiffoWall){
            return ((ChiffoWall)dev.com_udp_info.device_info).is_on ? 0 : 1;
        }else{
            return 2;
        }
        
    }
    
    @Override
    public int getLnkgType()
    {
        return 0;
    }
    
    @Override
    public int getDevDescColor(Context context, DevInfo dev)
    {
        // 0 marks that no colour has been picked yet. Green is chosen only when the device is
        // logged in and online and its sub-device info reports is_on. Every other case, including
        // a null dev, falls back to getDevCommStatusColor.
        int colorRid = 0;
        if(dev != null && dev.is_login && dev.is_online){
            // The cast assumes getSubDevInfo returns a ChiffoWall or null for this device.
            ChiffoWall cw = (ChiffoWall)getSubDevInfo(dev);
            if(cw != null && cw.is_on){
                colorRid = R.color.green;
            }
        }
        if(colorRid == 0){
            colorRid = getDevCommStatusColor(dev);
        }
        return context.getResources().getColor(colorRid);
    }
    
    @Override
    public String getDevDescText(Context context, DevInfo dev)
    {
        return super.getDevDescText(context, dev);
    }
    
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
    {
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
        if(ssb != null)
            return ssb;
        
        StringBuffer sb = new StringBuffer();
        sb.append(getDevDescText(context, dev));
        
        int start = 0;
        int end = sb.length();
        
        ssb = new SpannableStringBuilder(sb);
        
        CharacterStyle cs = new ForegroundColorSpan(getDevDescColor(context, dev));
        ssb.setSpan(cs, start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    
    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo mdev, Bundle extras)
    {
        return false;
    }
    
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle extras)
    {
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(activity, ChiffoWallControl.class);
        activity.startActivity(intent);
    }
    
    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle extras)
    {
        // Writes the control class name and the localised device name into the caller's own bundle
        // before it is copied into the intent.
        extras.putString("class_name", ChiffoWallControl.class.getName());
        extras.putString("slave_dev_name", activity.getString(R.string.slave_chiffo));
        Intent intent = new Intent(activity, EplugModInfoActivity.class);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }
    
    @Override
    public WuGroup getDevGroup()
    {
        // Returns null, so this type belongs to no WuGroup.
        return null;
    }
    
    @Override
    public int getAppliType()
    {
        return 0;
    }
    
    @Override
    public boolean checkData(DevInfo dev)
    {
        // This check is stricter than isSubDevInfoValid: the device must also yield non-null
        // sub-device data.
        return getSubDevInfo(dev) != null;
    }
    
    @Override
    public boolean isDevOpen(DevInfo dev)
    {
        return false;
    }
    
    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen)
    {
        return false;
    }
    
    @Override
    public boolean setPower(DevInfo dev, boolean open)
    {
        // Sends the switch through the native library using the device handle; a return of 0
        // counts as success. dev must not be null.
        return (0 == CLib.ClChiffoCtrlOnoff(dev.handle, open));
    }
    
    @Override
    public int getDevAttribute()
    {
        return 0;
    }

    public static boolean isF1Temper(int value, int dot){

        // Both the value and its decimal part are formatted, and the result is true if either
        // reads F1 in either case. For example, 151 gives 15 as "F" and 1 as "1", so "F1" matches.
        String sValue = getTemperBCDShow(value);
        String sValueDot = getTemperBCDShow(dot);

        return  (sValue != null && (sValue.equals("F1") || sValue.equals("f1"))) || (sValueDot != null && (sValueDot.equals("F1") || sValueDot.equals("f1")));
    }

    // Shows values of 10 and above as two hex digits (tens, units)
    public static String getTemperBCDShow(int value){
        // The tens part is value/10 written in hex, so 100 to 159 lead with a letter: 125 gives
        // "C5", while 42 gives "42". Values below 10, negatives included, stay decimal, so 7 gives
        // "7".
        String sTemp = null;
        if(value >= 10){
        	sTemp = Integer.toHexString(value / 10).toUpperCase();
        	sTemp += Integer.toHexString(value % 10).toUpperCase();
        }else{
            sTemp = value + "";
        }
        return sTemp;
    }
}
