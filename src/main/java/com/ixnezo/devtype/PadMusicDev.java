/*
 * Describes a music-player device to the device list, shortcuts and control screens. It reads a
 * PadMusicInfo from com_udp_info.device_info and uses its playing state and current track to build
 * description text, colours, power state and slide actions. Play and stop requests go through
 * CLib.ClPadMusicPlayMusic. Navigation goes to MusicMainActivity. getSubDevInfo and
 * getPadMusicInfo both return the same cast device_info; only getSubDevInfo first checks it with
 * isSubDevInfoValid.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PadMusicInfo;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.music.ui.MusicMainActivity;
import com.galmevo.music.utils.PadMusicUtil;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

public class PadMusicDev extends WuDev {

    public PadMusicDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    public PadMusicDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }


    @Override
    public int getRealDeviceType() {
        return 5;
    }


    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public int getCategory() {
        return 3;
    }

    @Override
    public int getAppliType() {
        return 4;
    }

    @Override
    public int getLnkgType() {
        return 2;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_pad_music1;
    }

    @Override
    public int getDevBigIconNewRid(DevInfo devInfo) {
        return R.drawable.dev_icon_pad_music1;
    }

    @Override
    public int getLauncherDrawableRes(int index) {
        return R.drawable.ic_launcher_pad_music_drawable;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_pad_music;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    public int getDevIconRid() {
        return R.drawable.dev_eplug;
    }


    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_pad_music;
    }

    /**
     * 组件服务详情页中的标题
     */
    public int getGroupTitleRid() {
        return R.string.music_device_name;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.music_device_name;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_PAD_MUSIC;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean checkData(DevInfo devInfo) {
        return isSubDevInfoValid(devInfo);
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo devInfo) {
        if (devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null) {
            return false;
        }
        return true;
    }

    public
    @Nullable
    PadMusicInfo getPadMusicInfo(@Nullable DevInfo devInfo) {
        if (devInfo != null && devInfo.com_udp_info != null) {
            return (PadMusicInfo) devInfo.com_udp_info.device_info;
        }
        return null;
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        String descText = "";
        if(info != null && info.is_online) {
            PadMusicInfo subInfo = getSubDevInfo(info);
            if(subInfo != null && subInfo.isPlaying()){
                if(!"".equals(subInfo.current_play_music)){
                    return PadMusicUtil.getMusicDescFormat(subInfo.current_play_music);
                }else{
                    descText = super.getDevDescText(context, info);
                }
            }else{
                descText = super.getDevDescText(context, info);
            }
        }else{
            descText = super.getDevDescText(context, info);
        }
        return descText;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo info) {
        SpannableStringBuilder out = super.getDevDescTextAndColor(context, info);
        if (out == null) {
            StringBuffer descText = new StringBuffer();
            String text = getDevDescText(context, info);
            descText.append(text);
            int textLength = descText.length();
            out = new SpannableStringBuilder(descText);
            int colorRes = getDevDescColor(context, info);
            out.setSpan(new ForegroundColorSpan(colorRes), 0, textLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo info) {

        int colorRes = 0;

        // info is dereferenced without a null check. Logged-in online devices are green when sub
        // info exists, even if nothing is playing, and read_gray when it is missing.
        if (info.is_login && info.is_online) {
            PadMusicInfo subDevInfo = getSubDevInfo(info);
            if (subDevInfo != null){
                colorRes = R.color.green;
            }
            else
                colorRes = R.color.read_gray;
        }


        // Not logged in or offline leaves colorRes at 0, so the common status colour id is used.
        if (colorRes == 0)
            colorRes = getDevCommStatusColor(info);
        return context.getResources().getColor(colorRes);
    }

    @Override
    public int getPowerStat(DevInfo info) {
        PadMusicInfo padMusicInfo = getPadMusicInfo(info);
        return padMusicInfo == null ? 2 : (padMusicInfo.isPlaying() ? 0 : 1);
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open) {
        return CLib.ClPadMusicPlayMusic(devInfo.handle,open) == 0;
    }

    @Override
    public boolean setDevDefence(DevInfo devInfo, boolean defence) {
        return false;
    }

    /**
     * Maps true to 0 and false to 1.
     */
    private int mapOnoffToJson(boolean open){
        return open ? 0 : 1;
    }

    public boolean setPower(DevInfo info, boolean open) {
        return CLib.ClPadMusicPlayMusic(info.handle,open) == 0;
    }

    @Override
    public void setPowerEffect(SoundUtls sound, boolean open) {
        CommSoundHelper.getInstance().playSound(7);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public PadMusicInfo getSubDevInfo(DevInfo devInfo) {
        if (!isSubDevInfoValid(devInfo)){
            return null;
        }
        return (PadMusicInfo) devInfo.com_udp_info.device_info;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        PadMusicInfo padMusicInfo = getPadMusicInfo(devInfo);
        return padMusicInfo == null ? false : padMusicInfo.isPlaying();
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle extras) {
        return MusicMainActivity.class;
    }

    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo info) {
        String descText = ctx.getString(R.string.sys_dev_state_online);
        if(info != null && info.is_online) {
            PadMusicInfo subInfo = getSubDevInfo(info);
            if(subInfo != null && subInfo.isPlaying()){
                if(!"".equals(subInfo.current_play_music)){
                    descText =  PadMusicUtil.getMusicDescFormat(subInfo.current_play_music);
                }
            }
        }
        return new SpannableString(descText);
    }

    @Override
    public BitSet getSlideActions(DevInfo info) {
        BitSet actions = super.getSlideActions(info);
        if(info != null && info.isDevOnline() && getPadMusicInfo(info) != null){
            actions.set(5);
        }
        return actions;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity owner, Bundle extras) {
        UserAnalysisAgent.Dev.wuneng(owner);
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(owner, MusicMainActivity.class);
        owner.startActivity(intent);
    }


    /**
     * Group control is not offered here: it returns false without navigating.
     */
    public boolean gotoGroupControlPage(BaseActivity owner, DevInfo devInfo, Bundle extras) {
        return false;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity owner, Bundle extras) {
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(owner, EplugModInfoActivity.class);
        owner.startActivity(intent);
    }

    @Override
    public Class<?> getHistoryActivity() {
        return MusicMainActivity.class;
    }

    @Override
    public JSONObject toJsonObject(@NonNull DevInfo devInfo) {
        return super.toJsonObject(devInfo);
    }

}
