/*
 * Wraps a TempHumiInfo for a temperature-humidity slave of a Macbee gateway. Getters read fields
 * from that info and return fixed defaults when parts are missing. Whether the device is bound
 * picks the branch id. Whether the alarm range is supported picks the control page and the
 * settings object. getMajorDesc and getMajorColorRid build the list status text and its color from
 * the common status resources. getCommAlarmNotifyMessage turns the alarm info into a notification
 * text through TempHumiHelper. Two native calls configure the alarm range and query chart data,
 * and KitRs.clibRsMap maps their raw results.
 */
package com.galmevo.temphumisensor.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.temphumisensor.R;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.data.ClibChartData;
import com.galmevo.temphumisensor.data.TempHumiInfo;
import com.galmevo.temphumisensor.helper.TempHumiHelper;
import com.galmevo.temphumisensor.impl.TempHumiDevSettingImpl;
import com.galmevo.temphumisensor.ui.TempHumiControlFragment;
import com.galmevo.temphumisensor.ui.TempHumiTabFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

/**
 * 本子设备为温湿度传感器的子设备
 */
public class TempHumiSlave extends MacbeeSlave implements CommAlarmNotifyInterface {

    /**
     * The same object handed to super; every getter reads from it and null-checks it first.
     */
    private TempHumiInfo mInfo;

    /**
     * Created once in getDevSettingInterface and reused; its handle is set again on every call.
     */
    private DefaultDevSettingImpl mTempHumiDevSetting;

    /**
     * One shared instance; getSwipeActions clears and refills it on each call, so earlier callers
     * see the new contents.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    public TempHumiSlave(TempHumiInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        // 如果没有绑定则显示网关未绑定设备
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }

        return TempHumiBranchSlave.sBranchId;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int param) {
        // Returns -2 for every attrId and param without sending anything.
        return -2;
    }

    @Override
    public ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.tmhm_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.tmhm_dev_icon_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.tmhm_device_name;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isNeedAutoCache) {
        // The page opens only when isNeedAutoCache is true, which returns true; otherwise nothing
        // happens and false is returned.
        if (isNeedAutoCache) {
            // 启动用户行为分析
            UserAnalysisAgent.Dev.mcbTempHum(context);
            // 启动页面
            if (supportAlarmRange()) {
                TempHumiTabFragment.showThisPage(context, getHandle());
            } else {
                TempHumiControlFragment.showThisPage(context, getHandle());
            }
            return true;
        }
        return false;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (supportAlarmRange()) {
            if (mTempHumiDevSetting == null) {
                mTempHumiDevSetting = new TempHumiDevSettingImpl();
            }
            // The handle is set on each call because the cached setting object outlives any single
            // call.
            mTempHumiDevSetting.setHandle(getHandle());
            return mTempHumiDevSetting;
        } else {
            return super.getDevSettingInterface();
        }
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.TEMP_HUMI;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when the info or its common info is missing.
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.mMasterHandle;
        }
        return 0;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        // Exactly one action bit, 17, is offered.
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public int hasAlarm() {
        // Returns 2 only when the data is valid and the battery reads as low; otherwise it returns
        // 0.
        if (checkDataValid() && UiUtils.Dev.isLowPowerAlarm(getBattery())) {
            return 2;
        }
        return 0;
    }

    @Nullable
    @Override
    public NotificationMessage getCommAlarmNotifyMessage() {
        String msg = null;
        // When there is no alarm info, msg stays null and the builder still gets it. The
        // notification then still points to TempHumiTabFragment.
        if (mInfo != null && mInfo.mCommAlarmInfo != null) {
            // TempHumiHelper gives an empty string for alarm types it does not know.
            msg = TempHumiHelper.parseAlarmMsg(UiUtils.Dev.getDevShowName(this), mInfo.mCommAlarmInfo);
        }

        NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
        builder.setMsg(msg).setGotoPage(TempHumiTabFragment.class);
        return builder.create();
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder desc = new SpannableStringBuilder();

        // With false this returns a string resource for an abnormal status, or 0 when the status
        // is normal.
        int commDesc = getCommDevStatusRes(false);
        if (commDesc == 0) {
            // 设备状态正常时，描述 35°C | 70%
            if (isTempValid()) {
                desc.append(UiUtils.TempHum.getCentTempDesc(getCurrentTemp(), 1));
            }

            // 127 表示湿度无效
            float currentHum = getCurrentHumi();
            // The byte humidity is widened to float and compared exactly, so a stored 127 becomes
            // 127.0f and is skipped. When the info or mTempHumi is null, getCurrentHumi gives 0,
            // which is not 127 and is shown.
            if (currentHum != 127.0f) {
                // The separator is added only after a temperature, giving for example "35°C |
                // 70%". Humidity alone shows as "70%".
                if (desc.length() != 0) {
                    desc.append(" | ");
                }

                desc.append(UiUtils.TempHum.getHumDesc(currentHum));
            }

            // When neither value is shown, the connecting text fills the description.
            if (desc.length() == 0) {
                desc.append(ThemeManager.getString(R.string.bsvw_comm_connecting));
            }
        } else {
            // 设备状态异常时，直接显示异常状态文字
            desc.append(ThemeManager.getString(commDesc));
        }

        // 仅设置状态的颜色即可
        desc.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The whole text is colored with getMajorColorRid, whichever branch built it.
        return desc;
    }

    @Override
    public int getMajorColorRid() {
        // With true the same status check returns a color resource. 0 means normal and falls back
        // to comm_main.
        int commColorId = getCommDevStatusRes(true);
        if (commColorId == 0) {
            commColorId = R.color.comm_main;
        }
        return commColorId;
    }

    /** 获取温度值 */
    public float getCurrentTemp() {
        // Returns 0 when data is missing, which looks like a real 0°C; check isTempValid to tell
        // them apart.
        if (mInfo != null && mInfo.mTempHumi != null) {
            return mInfo.mTempHumi.getCurrentTemp();
        }
        return 0.f;
    }

    /** 温度是否有效 */
    public boolean isTempValid() {
        if (mInfo != null && mInfo.mTempHumi != null) {
            return mInfo.mTempHumi.isTempValid();
        }
        return false;
    }

    /** 获取湿度值 */
    public byte getCurrentHumi() {
        // Raw byte from the info; 127 marks an invalid reading, as getMajorDesc uses it.
        if (mInfo != null && mInfo.mTempHumi != null) {
            return mInfo.mTempHumi.mCurrentHumi;
        }
        return 0;
    }

    /** 获取电量值 */
    public byte getBattery() {
        if (mInfo != null && mInfo.mTempHumi != null) {
            return mInfo.mTempHumi.mBattery;
        }
        return 0;
    }

    /** 获取历史图表数据 */
    @Nullable
    public ClibChartData[] getHisDatas() {
        // Returns null unless mHisDataValid is set, even if mChartDatas holds an array.
        if (mInfo != null && mInfo.mTempHumi != null) {
            if (mInfo.mTempHumi.mHisDataValid) {
                return mInfo.mTempHumi.mChartDatas;
            }
        }
        return null;
    }

    /** 获取报警范围 */
    public ClibAlarmRange getAlarmRange() {
        return mInfo == null ? null : mInfo.mAlarmRange;
    }

    /** 判断是否支持报警范围设置 */
    public boolean supportAlarmRange() {
        // False when the info is null; this flag chooses both the control page and the settings
        // object.
        return mInfo != null && mInfo.mSupportAlarmRange;
    }

    /** jni：配置报警范围 */
    private static native int jniConfigAlarmRange(int handle, String classRoute,
            ClibAlarmRange alarm);
    /**
     * Passes the handle and the JNI class name of ClibAlarmRange with the object, and maps the
     * native result through KitRs.clibRsMap.
     */
    public int configAlarmRange(ClibAlarmRange alarm) {
        return KitRs.clibRsMap(jniConfigAlarmRange(getHandle(), JniUtil.toJniClassName(ClibAlarmRange.class), alarm));
    }

    /** jni：查询图表数据 */
    private static native int jniQueryChartData(int handle);
    public int queryChartData() {
        // Sends the native query for this handle and returns the mapped result code.
        return KitRs.clibRsMap(jniQueryChartData(getHandle()));
    }
}
