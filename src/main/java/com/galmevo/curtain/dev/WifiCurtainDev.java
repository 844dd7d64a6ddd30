/*
 * Models a Wi-Fi curtain for the app's device list, control pages, timers, scenes, launcher
 * shortcuts and speech. Displayed state is read from the WifiCurtainInfo held in mInfo, and every
 * getter returns null or an offline text when that info or its curtain data is missing. Commands
 * go through static native methods keyed by getHandle(), and their return codes are passed through
 * KitRs.clibRsMap. Detail, setting, timer-extra and speech helpers are built on first request and
 * then reused. Limit setting and the location and full queries are not supported and throw
 * DevNotSupportException.
 */
package com.galmevo.curtain.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.exception.DevNotSupportException;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.WifiCurtainInfo;
import com.galmevo.curtain.impl.CurtainDetailInfoImpl;
import com.galmevo.curtain.impl.CurtainDevSettingImpl;
import com.galmevo.curtain.impl.CurtainSpeechController;
import com.galmevo.curtain.impl.CurtainTimerExtraImpl;
import com.galmevo.curtain.impl.CurtainTimerParser;
import com.galmevo.curtain.ui.CurtainControlFragment;
import com.galmevo.curtain.ui.CurtainSetTypeFragment;
import com.galmevo.curtain.ui.CurtainTabFragment;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.Log;

public class WifiCurtainDev extends WifiDev implements CurtainDev, TimerDev, SceneDev, LauncherInterface,
        WuSpeechController {
    /**
     * Public so other code can read it directly; the same object is also handed to the superclass
     * constructor.
     */
    public WifiCurtainInfo mInfo; // 数据

    /*************
     * 本地属性, 每个插件可能都不一样.
     * 比如swipe操作, 如果另一个插件不支持swipe操作, 它就会重写它的swipe方法
     ***********/
    private EnhBitSet mSwipeActions = new EnhBitSet();
    /**
     * This and the three fields below stay null until their getter first runs, and each getter
     * then returns the same instance.
     */
    private DetailInfoInterface mDevInfoImpl;
    private DefaultDevSettingImpl mDevSettingImpl;
    private TimerExtraInterface mTimerExtraImpl;
    private CurtainSpeechController mCurtainSpeechCtrller;

    public WifiCurtainDev(WifiCurtainInfo info) {
        super(info);
        this.mInfo = info;
    }

    //---------------- 接口实现, 可能被修改--------------------
    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        // Tolerates a missing info object so common-info lookups in the superclass get null
        // instead of failing.
        return mInfo == null ? null : mInfo.mCommonInfo;
    }

    @Override
    public int getIconRid() {
        return R.drawable.crtn_dev_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.crtn_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero resource means a shared device status, such as an offline state, decides the
        // color; zero falls back to the normal black.
        int commStatusRid = getCommDevStatusRes(true);
        return commStatusRid == 0 ? R.color.comm_black_85 : commStatusRid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Precedence is a shared status text first, then the curtain position when online with
        // curtain data, and otherwise the offline text.
        int commStatusRid = getCommDevStatusRes(false);
        String stateDesc;
        if (commStatusRid != 0) {
            stateDesc = parseCommDevStatusText(commStatusRid);
            ssb.append(stateDesc);
        } else if (mInfo != null && mInfo.isOnline() && mInfo.mCurtain != null) {
            Log.Activity.d(mInfo.mCurtain.toString());
            // Position percent: 0 shows the closed text, 100 the fully open text, and any other
            // value such as 45 shows the open text followed by "45%".
            int percent = mInfo.mCurtain.getPercent();
            if (percent == 0) {
                stateDesc = ThemeManager.getString(R.string.crtn_dev_desc_close);
                ssb.append(stateDesc);
            } else if (percent == 100) {
                stateDesc = ThemeManager.getString(R.string.crtn_dev_desc_full_open);
                ssb.append(stateDesc);
            } else {
                ssb.append(ThemeManager.getString(R.string.crtn_dev_desc_open))
                        .append(String.valueOf(percent)).append("%");
            }
        } else {
            stateDesc = ThemeManager.getString(R.string.bsvw_comm_offline);
            ssb.append(stateDesc);
        }

        // Colors the whole text with getMajorColorRid, so the description and the major color
        // follow the same status rule.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo == null ? null : mInfo.mDigest;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared on each call so only the edit action is ever offered, whatever was set before.
        mSwipeActions.clear();
        mSwipeActions.set(EnhBitSet.ACTION_EDIT);
        return mSwipeActions;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        if (mDevInfoImpl == null) {
            mDevInfoImpl = new CurtainDetailInfoImpl(this);
        }
        return mDevInfoImpl;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new CurtainDevSettingImpl();
        }
        // The cached setting object gets the current handle on every call, so it never acts on a
        // stale one.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo == null || mInfo.mCurtainTimer == null) {
            return null;
        }
        // The timer object lives in mInfo; its device handle is set before it is handed out.
        mInfo.mCurtainTimer.setDevHandle(getHandle());
        return mInfo.mCurtainTimer;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on every call rather than cached.
        return new CurtainTimerParser();
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new CurtainTimerExtraImpl();
        }
        return mTimerExtraImpl;
    }

    @Override
    public boolean isSupportScene() {
        return true;
    }

    @Override
    public SceneDevJson getSceneData() {
        ClibCurtain curtainInfo = getCurtainData();
        if (curtainInfo == null) {
            return null;
        }

        SceneDevJson dev = new SceneDevJson();
        // Scene entries use a fixed device name and store only the current position percent under
        // "percent".
        dev.setDeviceName("ZH curtain");
        dev.setSn(getSn());
        dev.setConfigs(SceneDevJson.buildConfig("percent", curtainInfo.getPercent()));
        return dev;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isMainDev) {
        // 第一步: 初始化页面参数
        Bundle args = new Bundle();
        // The control fragments read the device handle from this key.
        args.putInt("bf.k.handle", getHandle());
        args.putBoolean("bf.k.st", true);
        // 第二步: 选择跳转的页面
        Class fragment = null;
        // From the main device entry, a curtain whose type data is missing or invalid opens the
        // type setup page instead of the tabbed control page.
        if (isMainDev) {
            UserAnalysisAgent.Dev.camera(context);
            ClibCurtain curtain = getCurtainData();
            boolean isValid = curtain != null && curtain.isTypeDataValid();
            fragment = isValid ? CurtainTabFragment.class : CurtainSetTypeFragment.class;
        } else {
            fragment = CurtainControlFragment.class;
        }
        // 第三步: 执行页面跳转逻辑
        SimpleActivity.startFragmentSingleTop(context, fragment, args);
        // The result only reports whether the main-device path was taken, not whether the page
        // started.
        return isMainDev;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment pf, int action) {
        switch (action) {
            /* 设备开关 */
            case EnhBitSet.ACTION_OPEN_ALL: {
                // Status 0 is sent for open-all and 1 for close-all; ctrlDevAttr uses the same
                // mapping.
                return curtainSetStatus((byte) 0);
            }
            case EnhBitSet.ACTION_CLOSE_ALL: {
                return curtainSetStatus((byte) 1);
            }
            default: {
                // 上面处理不了的交给父类处理
                return super.doSwipeAction(pf, action);
            }
        }
    }

    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_WIFI_CURTAIN;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        if (mCurtainSpeechCtrller == null) {
            // The speech controller is created once, but updateController runs on every call so it
            // always acts on this device.
            mCurtainSpeechCtrller = new CurtainSpeechController(ExecutorType.EXE_WIFI_CURTAIN);
        }
        mCurtainSpeechCtrller.updateController(this, this);
        mCurtainSpeechCtrller.speechControl(data);
    }

    //---------------- 接口实现, 一般不需要被修改--------------------
    @Override
    public String branchId() {
        return "branch.curtaindev";
    }

    @Override
    public void createLauncher(@NonNull String title) {
        // The shortcut is keyed by the device serial, and loadLauncher later opens the main
        // control page for it.
        LauncherHelper helper = new LauncherHelper(title,
                R.drawable.crtn_ic_launcher_drawable,
                new LauncherHelper.Builder().setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public void loadLauncher(Context context) {
        gotoControlPage(context, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int curtainTypeSet(byte curtainType, byte curtainTypeNumber) {
        // Every native command in this class returns a raw result code that clibRsMap converts
        // into the app's result code.
        return KitRs.clibRsMap(jniWifiTypeSet(getHandle(), curtainType, curtainTypeNumber));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int curtainSetLocation(byte percent) {
        return KitRs.clibRsMap(jniWifiSetLocation(getHandle(), percent));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int curtainSetStatus(byte status) {
        return KitRs.clibRsMap(jniWifiSetStatus(getHandle(), status));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ClibCurtain getCurtainData() {
        return mInfo == null ? null : mInfo.mCurtain;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDevAttr() {
        // Attribute 1 means open and 2 means closed, including when there is no curtain data.
        ClibCurtain curtain = getCurtainData();
        boolean isOpen = curtain != null && curtain.isOpen();
        return isOpen ? 1 : 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment bf, int attr, int value) {
        byte state;
        // Attribute 1 sends status 0 and attribute 2 sends status 1, the same codes the open-all
        // and close-all swipe actions use.
        switch (attr) {
            case 1: {
                state = 0;
                break;
            }
            case 2: {
                state = 1;
                break;
            }
            default:
                // Any other attribute returns -1 without sending a command.
                return -1;
        }

        return curtainSetStatus(state);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurtainMaxSupportRmt() {
        // -1 is returned because no remote count applies to this device.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int curtainBind(int action, byte index, byte flag) {
        return KitRs.clibRsMap(jniWifiBind(getHandle(), action, index, flag));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int curtainDirSet(byte direction) {
        return KitRs.clibRsMap(jniWifiDirSet(getHandle(), direction));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int curtainLimitSet(byte highLimit, byte lowLimit) {
        // Callers must avoid this method and the two query methods below, because all three throw
        // instead of returning a result.
        throw new DevNotSupportException("curtainLimitSet() is not supported in " + WifiCurtainDev.class.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int curtainQueryLocation() {
        throw new DevNotSupportException("curtainQueryLocation() is not supported in " + WifiCurtainDev.class.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int curtainQueryAll() {
        throw new DevNotSupportException("curtainQueryAll() is not supported in " + WifiCurtainDev.class.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ClibMcbCommRemote[] getCurtainRemotes() {
        // No remotes are listed for this device, so callers get null rather than an empty array.
        return null;
    }

    //---------------- 私有方法--------------------
    private static native int jniWifiSetLocation(int handle, byte percent);
    private static native int jniWifiSetStatus(int handle, byte status);
    private static native int jniWifiTypeSet(int handle, byte curtainType, byte curtainTypeExNum);
    private static native int jniWifiBind(int handle, int bindType, byte bindIndex, byte remoteIndex);
    private static native int jniWifiDirSet(int handle, byte direction);
}
