/*
 * Handles an enhanced variant of the parent device type that also shows humidity. It replaces the
 * icons, group, names and real device type (1), and extends the more-info and label texts with
 * `temp_humidity`. Everything else, including power control and the JSON snapshot, is inherited.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 升级版悟空设备, 需要显示湿度
 */

public class WukongENHDev extends WukongDev {
    public WukongENHDev(final int[] types, final int[][] extTypes,
                        final ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG_ENH;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_enh_list_icon;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wukong_enh;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wukong_enh1;
    }


    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wukong_enh;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_wukong_enhance;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_wukong_enhance;
    }

    @Override
    public int getRealDeviceType() {
        return 1;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {
        SpannableString desc = null;
        // A null device returns an empty text early, before the application context is fetched.
        if (dev == null) {
            desc = new SpannableString(""); // NPE proof
            return desc;
        }
        Context ctx = CLibApplication.getAppContext();
        if (dev.is_online && dev.airPlug != null) {
            int colorId = ctx.getResources().getColor(R.color.black_20);
            // For example, a room temperature of 25 and humidity of 60 give "room " + 25 converted
            // + unit + "  hum60%".
            String moreDesc = "room "+MyUtils.getDisplayTemp(ctx, dev.airPlug.room_temp) + MyUtils.getTempUintString(ctx) + "  hum" +
                    (int) dev.airPlug.temp_humidity + "%";
            desc = new SpannableString(moreDesc);
            Drawable room = ctx.getResources().getDrawable(
                    R.drawable.list_roomteper_icon);
            room = DrawableCompat.wrap(room);
            DrawableCompat.setTintList(room, ColorStateList.valueOf(colorId));
            room.setBounds(0, 0, MyUtils.dip2px(ctx, 14f),
                    MyUtils.dip2px(ctx, 14f));

            Drawable hum = ctx.getResources().getDrawable(
                    R.drawable.list_hum_icon);
            hum = DrawableCompat.wrap(hum);
            DrawableCompat.setTintList(hum, ColorStateList.valueOf(colorId));
            hum.setBounds(0, 0, MyUtils.dip2px(ctx, 14f),
                    MyUtils.dip2px(ctx, 14f));

            desc.setSpan(new ImageSpan(room), 0, "room".length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The humidity icon covers exactly "hum". The start is the total length minus the
            // length of "hum60%", and the end is the total length minus the length of "60%". The
            // room icon covers the first four characters.
            desc.setSpan(new ImageSpan(hum), moreDesc.length()-("hum"+(int)dev.airPlug.temp_humidity+"%").length(), moreDesc.length()-(((int)dev.airPlug.temp_humidity+"%")).length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Offline devices and devices without data get an empty text.
            desc = new SpannableString("");
        }
        return desc;
    }

    @Override
    public SpannableString getLabelDevDesc(final Context ctx, final DevInfo dev) {
        SpannableString msg = null;
        // A null device gives empty text. An offline or data-less device gets the parent's label.
        // Otherwise the parent's label is followed by four spaces and the humidity text. The
        // result is rebuilt from a plain string, so any spans in the parent's label are dropped.
        if (dev == null) {
            msg = new SpannableString("");
        } else if (!dev.isDevOnline() || dev.airPlug == null) {
            msg = super.getLabelDevDesc(ctx, dev);
        } else {
            SpannableStringBuilder spd = new SpannableStringBuilder(super.getLabelDevDesc(ctx,dev));
            spd.append("    ").append(MyUtils.getDisplayHum(ctx, dev.airPlug.temp_humidity));
            msg = new SpannableString(spd.toString());
        }
        return msg;
    }

    @Override
    @DrawableRes
    public int getLauncherDrawableRes(int index) {
        // The `index` argument is ignored.
        return R.drawable.ic_launcher_upper_wukong_drawable;
    }
}
