/*
 * Supplies the list and label text for this RF device type, built on RFWuKongDev. getDevDescText
 * and getLabelDevDesc first look up the device's RfWukongStat by handle. If there is no stat or
 * the room temperature is invalid, they fall back to a plain string. Otherwise they call
 * resetModeValue and then WukongDev.buildListStatusDesc. getDevMoreDesc builds a separate
 * room-temperature line, with an icon drawn over its leading word.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFWuKongGLDev extends RFWuKongDev{
    public   int getDevBigIconNewRid() {
        return R.drawable.dev_icon_mini_wukong1;
    }

    public RFWuKongGLDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFWuKongGLDev(int[] types, int[][] extTypes, ArrayList<String> headers)
    {
        super(types, extTypes, headers);
    }

    public boolean isSupportAutoMode() {
        return false;
    }

    /**
     * Changes the passed stat in place, turning mode 0 into 1 and leaving every other mode alone.
     * Both description methods call it right before buildListStatusDesc, so the status text is
     * never built with mode 0.
     */
    @Override
    public void  resetModeValue(@NonNull RfWukongStat rfStat)
    {
        switch (rfStat.mode)
        {
            case 0:
                rfStat.mode=1;
                break;
        }
    }

    public String getDevDescText(Context context, DevInfo dev)
    {
        // A non-null text from the parent is returned unchanged; only a null result falls through
        // to the stat-based text below.
        String ssid_desc=super.getDevDescText(context, dev);
        if(ssid_desc==null)
        {
            RfWukongStat rfStat;
            rfStat =getRfWukongStat(dev.handle);
            // With no stat, or a stat whose room temperature is flagged invalid, the device is
            // shown only as online, with no temperature.
            if(rfStat==null || rfStat.isRoomtempInvalid() ) {
                ssid_desc = context.getString(R.string.sys_dev_state_online);
            }else {
                resetModeValue(rfStat);
                // The last argument is false here, while getLabelDevDesc passes true; everything
                // else it passes matches.
                ssid_desc=WukongDev.buildListStatusDesc(context, rfStat.isPowerOn(), rfStat.mode, rfStat.temp, rfStat.room_temp, false);
            }
        }
        return ssid_desc;
    }
    public boolean isSupportBattery() {
        return false;
    }

    public SpannableString getDevMoreDesc(DevInfo dev){
        Context context= CLibApplication.getAppContext();
        SpannableString ssText;
        String ssid_desc="";
        // Only an online device with obj_status 2 and a stat gets the temperature text; every
        // other case, including a null dev, returns an empty SpannableString.
        if(dev!=null&&dev.is_online&&dev.obj_status==2)
        {
            RfWukongStat rfStat;
            rfStat =getRfWukongStat(dev.handle);
            if(rfStat!=null)
            {
                int iconColor=context.getResources().getColor(R.color.black_20);
                String name = "room";
                // The text is the four letters "room" followed by the display temperature and the
                // unit string, so the icon span below can cover exactly the first four characters.
                ssid_desc=name + MyUtils.getDisplayTemp(context,rfStat.room_temp) + MyUtils.getTempUintString(context);
                ssText = new SpannableString(ssid_desc);
                Drawable drawable = DrawableCompat.wrap(context.getResources().getDrawable(R.drawable.list_roomteper_icon));
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(iconColor));
                // An ImageSpan needs bounds on its drawable to have a size; here it is a 14dp
                // square converted to pixels for the current screen.
                drawable.setBounds(0, 0, MyUtils.dip2px(context,14), MyUtils.dip2px(context,14));
                ImageSpan imageSpan = new ImageSpan(drawable);
                // The span runs from 0 to name.length(), so the tinted icon is drawn in place of
                // "room" and the temperature stays visible after it.
                ssText.setSpan(imageSpan, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return ssText;
            }
        }
        ssText = new SpannableString(ssid_desc);
        return ssText;
    }
    public SpannableString getLabelDevDesc(Context context, DevInfo dev)
    {
        // The stat-based label is used only when the device is online, has a stat and has a valid
        // room temperature; every other case returns getDevMainDesc(dev).
        if(dev!=null&& dev.isDevOnline())
        {
            RfWukongStat rfStat=getRfWukongStat(dev.handle);
            if(rfStat!=null&&!rfStat.isRoomtempInvalid()) {
                resetModeValue(rfStat);
                String ssid_desc = WukongDev.buildListStatusDesc(context, rfStat.isPowerOn(), rfStat.mode, rfStat.temp, rfStat.room_temp, true);
                return new SpannableString(ssid_desc);
            }
            else
            {
                return getDevMainDesc(dev);
            }
        }
        else
        {
            return getDevMainDesc(dev);
        }
    }

    public boolean isSupportAddrSet()
    {
        return true;
    }
    public boolean isSupportOrientation() {
        return false;
    }

    public boolean isSupportOnoffCheck()
    {
        return false;
    }

    public boolean isSupportLedOpenMode() {
        return true;
    }
    public boolean isSupportLedSmartMode() {
        return false;
    }

    public boolean isSupportGroup() {
        return true;
    }
}
