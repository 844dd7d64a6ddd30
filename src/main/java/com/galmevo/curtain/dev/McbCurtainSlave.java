/*
 * Wraps a curtain slave device on a Macbee gateway and exposes it through the app's launcher,
 * timer, scene, speech and device-list interfaces. Read accessors pull from the McbCurtainInfo
 * snapshot and return null, 0 or -1 when it or a sub-object is missing. Control calls pass
 * getHandle() to static native methods and map the raw code through KitRs.clibRsMap. Helper
 * objects are created on first use and cached in fields, with the current handle re-applied where
 * needed. UI codes from list actions are translated into the status byte given to
 * curtainSetStatus.
 */
package com.galmevo.curtain.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.McbCurtainInfo;
import com.galmevo.curtain.impl.CurtainDetailInfoImpl;
import com.galmevo.curtain.impl.CurtainDevSettingImpl;
import com.galmevo.curtain.impl.CurtainSpeechController;
import com.galmevo.curtain.impl.CurtainTimerExtraImpl;
import com.galmevo.curtain.impl.CurtainTimerParser;
import com.galmevo.curtain.ui.CurtainControlFragment;
import com.galmevo.curtain.ui.CurtainSetTypeFragment;
import com.galmevo.curtain.ui.CurtainTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.Log;

/**
 * 窗帘从设备数据类
 */
public class McbCurtainSlave extends MacbeeSlave implements LauncherInterface,
                                                            CurtainDev, TimerDev, SceneDev,WuSpeechController {
    /**
     * Same object handed to the superclass; every data read goes through it and checks it for null
     * first.
     */
    private McbCurtainInfo mInfo;
    private DefaultDevSettingImpl mDevSettingImpl;
    private DetailInfoInterface mDevInfoImpl;
    private TimerExtraInterface mTimerExtraImpl;
    /**
     * One instance is reused: getSwipeActions clears and refills it, so every caller gets the same
     * object back.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Built on the first speechControl call and kept afterwards.
     */
    private CurtainSpeechController mCurtainSpeechCtrller;

    public McbCurtainSlave(McbCurtainInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getNameRid() {
        return R.string.crtn_dev_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.crtn_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.crtn_dev_icon_in_gw;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_CURTAIN;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    /**
     * Returns 0 when there is no info or no common info.
     */
    @Override
    public int getMasterHandle() {
        if (mInfo == null || mInfo.mCommonInfo == null) {
            return 0;
        }
        return mInfo.mCommonInfo.getMasterHandle();
    }

    @Override
    public String branchId() {
        // Unbound slaves get a different branch id from bound curtains.
        return isUnBound() ? "branch.MacbeeUnbindSlave"
                : "branch.curtaindev";
    }

    @Override
    public int getDevAttr() {
        ClibCurtain curtain = getCurtainData();
        // 打开返回1，否则返回2
        boolean isOpen = curtain != null ? curtain.isOpen() : false;
        return isOpen ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int msToTimeMs) {
        int ctrlVal;
        // Attr 1 sends status byte 0 and attr 2 sends 1, the same bytes doSwipeAction sends for
        // open-all and close-all; any other attr returns -1 without a native call.
        switch (attr) {
            case 1:
                ctrlVal = 0;
                break;
            case 2:
                ctrlVal = 1;
                break;
            default:
                return -1;
        }
        return curtainSetStatus((byte) ctrlVal);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A nonzero resource means a common status text applies, and it is shown as is; zero falls
        // through to curtain-specific text.
        int resId = getCommDevStatusRes(false);
        if (resId == 0) {
            // 没有离线或无法控制时，根据状态返回相应的字符串
            if (mInfo != null && mInfo.isOnline() && mInfo.mCurtain != null) {
                Log.Activity.d(mInfo.mCurtain.toString());
                // Example: percent 0 shows the closed text, 100 the fully open text, and 45 the
                // open text followed by "45%".
                int percent = mInfo.mCurtain.getPercent();
                if (percent == 0) {
                    resId = R.string.crtn_dev_desc_close;
                    builder.append(ThemeManager.getString(resId));
                } else if (percent == 100) {
                    resId = R.string.crtn_dev_desc_full_open;
                    builder.append(ThemeManager.getString(resId));
                } else {
                    builder.append(ThemeManager.getString(R.string.crtn_dev_desc_open))
                            .append(String.valueOf(percent))
                            .append("%");
                }
            } else {
                // Also reached when the device is online but has no curtain data, so the offline
                // text is shown in that case too.
                resId = R.string.bsvw_comm_offline;
                builder.append(ThemeManager.getString(resId));
            }
        } else {
            builder.append(ThemeManager.getString(resId));
        }
        // The span covers the whole text, so the status word and the percentage share the color
        // from getMajorColorRid.
        ForegroundColorSpan span = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public int getMajorColorRid() {
        // Passing true asks for a color resource rather than a text one; zero falls back to
        // comm_main.
        int resId = getCommDevStatusRes(true);
        return resId == 0 ? R.color.comm_main : resId;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean fromMain) {
        Bundle args = new Bundle();
        // The target fragment receives this device's handle under this key.
        args.putInt("bf.k.handle", getHandle());
        Class<? extends BaseFragment> fragmentClazz;
        if (fromMain) {
            //如果是主页，需要根据窗帘类型是否正确展示窗帘setType页面或者窗帘控制页面
            UserAnalysisAgent.Dev.mcbCurtin(context);

            boolean isValid;
            ClibCurtain curtain = getCurtainData();
            // A missing snapshot or invalid type data sends the user to the set-type page instead
            // of the tab page.
            isValid = curtain != null && curtain.isTypeDataValid();

            fragmentClazz = isValid?CurtainTabFragment.class : CurtainSetTypeFragment.class;
        } else {
            //非主页跳到控制页面
            fragmentClazz = CurtainControlFragment.class;
        }

        SimpleActivity.startFragment(context, fragmentClazz, args);
        // Returns true only when the page was opened from the main page.
        return fromMain;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new CurtainDevSettingImpl();
        }
        // The cached impl gets the handle set again on each fetch so it targets the current
        // handle.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public void createLauncher(@NonNull String customName) {
        Master master = UiShareData.sApiFactory.tryGetMaster(McbCurtainSlave.this);
        // Uses serial number 0 when no master is found for this slave.
        long masterSerialNumber = master != null ? master.getSn() : 0L;
        int iconRes = R.drawable.crtn_ic_launcher_drawable;
        LauncherHelper helper = new LauncherHelper(customName, iconRes,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())
                        .setMasterDeviceSn(masterSerialNumber));
        boolean createResult = helper.create();

        // The toast reports whether the shortcut was created.
        LauncherHelper.showCreateToast(createResult);
    }

    @Override
    public void loadLauncher(Context context) {
        // Opening from a shortcut behaves like opening from the main page, so the curtain type
        // check applies.
        gotoControlPage(context, true);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        mSwipeBitSet.clear();
        // Only the edit action is offered, even though doSwipeAction also handles open-all and
        // close-all.
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionId) {
        int status;
        switch (actionId) {
            case EnhBitSet.ACTION_OPEN_ALL:
                status = 0;
                break;
            case EnhBitSet.ACTION_CLOSE_ALL:
                status = 1;
                break;
            default:
                // Other action ids go to the MacbeeSlave handling.
                return super.doSwipeAction(fragment, actionId);
        }
        return curtainSetStatus((byte) status);
    }

    @Override
    public ClibCurtain getCurtainData() {
        return mInfo != null ? mInfo.mCurtain : null;
    }

    @Override
    public int getCurtainMaxSupportRmt() {
        // -1 means no info or no remote support; otherwise the maximum number of remotes is
        // returned.
        if (mInfo == null || !mInfo.mSupportRemote) {
            return -1;
        }
        return mInfo.mMaxRemoteNum;
    }

    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo != null && mInfo.mCurtainTimer != null) {
            // The handle is written onto the shared timer object before it is returned, so timer
            // calls act on this device.
            mInfo.mCurtainTimer.setDevHandle(getHandle());
            return mInfo.mCurtainTimer;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new CurtainTimerExtraImpl();
        }
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is built on every call; it is not cached.
        return new CurtainTimerParser();
    }

    @Override
    public SceneDevJson getSceneData() {
        McbGwDev mcb = getMaster();
        ClibCurtain curtain = getCurtainData();
        // Both the master, for its serial number, and the curtain data are needed; without either
        // no scene data is built.
        if (mcb == null || curtain == null) {
            return null;
        }
        SceneDevJson devJson = new SceneDevJson();
        devJson.setDeviceName("ZH curtain");
        devJson.setSn(mcb.getSn(), getSn());
        // The scene stores the current opening percent under "percent", so the scene uses the
        // position read at this moment.
        devJson.setConfigs(SceneDevJson.buildConfig("percent", curtain.getPercent()));
        return devJson;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        if (mDevInfoImpl == null) {
            mDevInfoImpl = new CurtainDetailInfoImpl(this);
        }
        return mDevInfoImpl;
    }

    @Override
    public ClibMcbCommRemote[] getCurtainRemotes() {
        return mInfo != null ? mInfo.mRemotes : null;
    }

    /**
     * The natives take the raw device handle and return an unmapped code. The instance wrappers
     * below supply getHandle() and map the result. The public natives without a wrapper here
     * (remote set and delete, hand pull, move type, speed) return the raw code to their callers.
     */
    private static native int jniMcbQueryAll(int devHandle);
    private static native int jniMcbSetStatus(int devHandle, byte curtainstatus);
    private static native int jniMcbSetLocation(int devHandle, byte percent);
    private static native int jniMcbQueryLocation(int devHandle);
    public static native int jniMcbSetRemote(int devHandle, int appHandle, byte type);
    private static native int jniMcbBind(int devHandle, int appHandle, byte type, byte opt);
    public static native int jniMcbDelRemote(int devHandle, int appHandle, byte type);
    private static native int jniMcbLimitSet(int devHandle, byte fullopen, byte fullclose);
    public static native int jniMcbCtrlHandPull(int devHandle, byte oper);
    private static native int jniMcbDirSet(int devHandle, byte dirStatus);
    public static native int jniMcbCtrlMoveType(int devHandle, byte mvType);
    private static native int jniMcbTypeSet(int devHandle, byte curtainType, byte opt);
    public static native int jniMcbCtrlSpeed(int devHandle, byte speed);

    /** 窗帘查询所有 */
    @Override
    public int curtainQueryAll() {
        return KitRs.clibRsMap(jniMcbQueryAll(getHandle()));
    }

    /** 窗帘设置状态 */
    @Override
    public int curtainSetStatus(byte curtainstatus) {
        // ctrlDevAttr and doSwipeAction send 0 for attr 1 and open-all, and 1 for attr 2 and
        // close-all.
        return KitRs.clibRsMap(jniMcbSetStatus(getHandle(), curtainstatus));
    }

    /** 窗帘设置开度 */
    @Override
    public int curtainSetLocation(byte percent) {
        // The percent travels as a Java byte; values from 0 to 100 fit without sign issues.
        return KitRs.clibRsMap(jniMcbSetLocation(getHandle(), percent));
    }

    /** 窗帘查询位置 */
    @Override
    public int curtainQueryLocation() {
        return KitRs.clibRsMap(jniMcbQueryLocation(getHandle()));
    }

    /** 窗帘绑定遥控 */
    @Override
    public int curtainBind(int appHandle, byte type, byte opt) {
        return KitRs.clibRsMap(jniMcbBind(getHandle(), appHandle, type, opt));
    }

    /** 窗帘设置打开和关闭限制 */
    @Override
    public int curtainLimitSet(byte fullopen, byte fullclose) {
        // Both limit bytes go out in one native call.
        return KitRs.clibRsMap(jniMcbLimitSet(getHandle(), fullopen, fullclose));
    }

    /** 窗帘设置方向 */
    @Override
    public int curtainDirSet(byte dirStatus) {
        return KitRs.clibRsMap(jniMcbDirSet(getHandle(), dirStatus));
    }

    /** 窗帘设置类型 */
    @Override
    public int curtainTypeSet(byte curtainType, byte opt) {
        // opt is passed through to the native call together with the type byte.
        return KitRs.clibRsMap(jniMcbTypeSet(getHandle(), curtainType, opt));
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MCB_CURTAIN;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // The controller is tied to the Macbee curtain executor type, matching
        // getSpeechExecutorType.
        if (mCurtainSpeechCtrller == null)
            mCurtainSpeechCtrller = new CurtainSpeechController(ExecutorType.EXE_MCB_CURTAIN);

        // Rebinds the cached controller to this instance on every call before the command is
        // dispatched.
        mCurtainSpeechCtrller.updateController(this,this);
        mCurtainSpeechCtrller.speechControl(data);
    }
}
