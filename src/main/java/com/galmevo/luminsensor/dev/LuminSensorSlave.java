/*
 * Dev-layer view of one light sensor, built around the `LuminSensorInfo` it was created with. The
 * getters read that info's reading live and return 0 when the info or the reading is null.
 * `checkDataValid` requires the reading to be present. The status text, color, alarm level, branch
 * id and control page all derive from these checks and values.
 */
package com.galmevo.luminsensor.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.luminsensor.R;
import com.galmevo.luminsensor.data.LuminSensorInfo;
import com.galmevo.luminsensor.ui.LuminControlFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;

public class LuminSensorSlave extends MacbeeSlave implements AlarmDev {

    /**
     * Same object handed to the superclass; it is read on each call, never copied, so later
     * changes to the info show up at once.
     */
    private LuminSensorInfo mInfo;

    public LuminSensorSlave(LuminSensorInfo mInfo) {
        super(mInfo);
        this.mInfo = mInfo;
    }

    /**
     * 控制设备属性，仅对属性类设备有效，实现并解析用户控制时的子页面返回值（eg:灯泡的颜色）
     *
     * @param fragment Fragment，用于调用startActivityForResult启动子页面以获取返回
     * @param value    期望控制到的值
     * @param value2   期望控制到第二参数的值
     * @return 控制结果
     * 0:控制成功
     * -1:控制失败，参考公共错误码
     */
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int value, int value2) {

        // Returns -1, the documented failure code, for any fragment and values.
        return -1;
    }

    /**
     * 获取设备属性
     *
     * @return 设备属性
     */
    @Override
    public int getDevAttr() {
        return 0;
    }

    /**
     * 获取设备名字资源id
     *
     * @return 设备名字资源id
     */
    @Override
    public int getNameRid() {
        return R.string.lumi_device_name;
    }

    /**
     * 获取设备图标资源id
     *
     * @return 设备图标资源id
     */
    @Override
    public int getIconRid() {
        return R.drawable.lumi_dev_icon;
    }

    /**
     * 设备在网关下面的 子设备列表的图标
     *
     * @return 图标资源id
     */
    @Override
    public int getIconRidInGwPage() {
        return R.drawable.lumi_dev_icon_in_gw;
    }

    /**
     * 跳转到设备详细控制页面
     *
     * @param context 上下文
     * @param hasAnim 是否显示过场动画
     * @return true：设备支持跳转控制页，跳转成功；false:设备不支持页面跳转
     */
    @Override
    public boolean gotoControlPage(Context context, boolean hasAnim) {
        // Only the animated call opens the page; `hasAnim` false returns false without navigating
        // or logging analytics.
        if (hasAnim) {
            UserAnalysisAgent.Dev.mcbLightSensor(context);
            Bundle bundle = new Bundle();
            bundle.putBoolean("bf.k.st", true);
            // The control fragment receives this device's handle under the key "bf.k.handle".
            bundle.putInt("bf.k.handle", getHandle());
            SimpleActivity.startFragment(context, LuminControlFragment.class,
                    bundle);
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_LUMIN;
    }

    /**
     * 设备数据是否有效
     *
     * @return true：数据有效
     */
    @Override
    public boolean checkDataValid() {
        // Adds the info and reading null checks to the parent's check, so status text and alarms
        // never rely on the 0 defaults returned by the getters.
        return super.checkDataValid() && mInfo != null && mInfo.mLuminSensor != null;
    }

    /**
     * One set reused across calls: each call clears it and sets only bit 17, so a caller holding
     * an earlier result sees it reset.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    /**
     * 获取主状态描述对象
     *
     * @return SpannableStringBuilder
     */
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();
        String strDesc = "";
        // A common device status string, when its resource id is nonzero, replaces any reading
        // text.
        int majorDescRid = getCommDevStatusRes(false);
        if (majorDescRid != 0) {
            strDesc = ThemeManager.getString(majorDescRid);
        } else {
            // 数据无效时，返回 正在连接...
            if (!checkDataValid()) {
                strDesc = ThemeManager.getString(R.string.bsvw_comm_connecting);
            } else {
                // For light level 3 this builds the level label, a space, then "3".
                desc.append(ThemeManager.getString(R.string.lumi_light_level))
                        .append(" ");
                strDesc = String.valueOf(getLightLevel());
            }
        }

        desc.append(strDesc);
        int majorColor = getMajorColorRid();
        // The color span covers the whole text, label included, using the same color rule as
        // `getMajorColorRid`.
        desc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(majorColor)),
                0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return desc;
    }

    /**
     * 获取底层数据
     *
     * @return ClibDevDigest
     */
    @Override
    protected ClibDevDigest getDigest() {
        // Returns null when there is no info object, like `getCommMcbInfo` below.
        return mInfo != null ? mInfo.mDigest : null;
    }

    /**
     * 获取mcb 设备公用信息
     *
     * @return ClibMcbCommInfo
     */
    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    /**
     * 获取分支ID
     *
     * @return 分支ID
     */
    @Override
    public String branchId() {
        // Unbound sensors are grouped under the generic unbind branch rather than the sensor
        // branch.
        if(isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return LuminSensorBranchSlave.sBranchId;
    }

    public short getLightValue() {
        // A missing info object or reading yields 0, the same value as a real zero reading; call
        // `checkDataValid` to tell the two apart.
        return mInfo != null && mInfo.mLuminSensor != null ? mInfo.mLuminSensor.mLightValue : 0;
    }

    public byte getLightLevel() {
        return mInfo != null && mInfo.mLuminSensor != null ? mInfo.mLuminSensor.mLightLevel : 0;
    }

    public byte getBattery() {
        return mInfo != null && mInfo.mLuminSensor != null ? mInfo.mLuminSensor.mBattery : 0;
    }

    @Override
    public int getMasterHandle() {
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.mMasterHandle : 0;
    }

    @Override
    public int hasAlarm() {
        // Level 2 only when the reading exists and the battery is low. Otherwise 0, so a missing
        // reading, whose battery getter returns 0, raises no alarm.
        if(checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getMajorColorRid() {
        // The status color wins when nonzero; otherwise `comm_main` is used.
        int majorColorRid = getCommDevStatusRes(true);
        if(majorColorRid == 0) {
            majorColorRid = R.color.comm_main;
        }
        return majorColorRid;
    }
}
