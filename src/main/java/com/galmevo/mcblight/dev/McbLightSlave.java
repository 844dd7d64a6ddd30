/*
 * Wraps one light child device of a gateway and exposes it through the app's device, light, scene,
 * union and speech interfaces. The constructor casts the device info to ClibMcbLight and caches
 * its BaseLight, which is the state that power, flag and speech methods read and write. Power
 * changes do not call native code here: each one builds a McbLightCtrlHelper and asks it for a
 * LightPowerInterface, which this class also supplies through getLightImpl. The fenduan, jiyi and
 * lock options share one native call that always carries all three current states. The local flag
 * byte changes only when that call's mapped result is 0.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.ctrl.LightPowerCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.helper.LightSpeechController;
import com.galmevo.comm.light.impl.LightImplInterface;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.impl.LightSupportInterface;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.realize.LightTabUiImpl;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbUnionInterface;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLight;
import com.galmevo.mcblight.data.ClibMcbLightRemote;
import com.galmevo.mcblight.impl.McbLigthSettingImpl;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.mcblight.ui.data.McbLightUnionHolderData;
import com.galmevo.mcblight.ui.group.GroupCreateChooseFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.Log;

/**
 * 微蓝灯子设备
 */
public abstract class McbLightSlave extends MacbeeSlave implements LauncherInterface,
        LightImplInterface, LightPowerInterface, LightSupportInterface, McbUnionInterface,
        SceneDev, WuSpeechController {
    /**
     * Branch id reported by branchId for every bound device; unbound devices report a different
     * id.
     */
    public static final String BRANCH_MCB_LIGHT_ID = "branch.McbLightSlave";
    public static final byte SF_WC_MODE_BRI = 2;
    public static final byte SF_WC_MODE_WARM = 3;
    public static final byte SF_WC_MODE_ZX = 1;

    /**
     * Same object as the device info given to the constructor, cast to the light type; remotes,
     * support flags and common info are read from it.
     */
    protected ClibMcbLight mMcbLight;

    /**
     * Cached once at construction; getPower, the flag getters and the flag setters all use this
     * instance rather than re-reading it from mMcbLight.
     */
    protected BaseLight mBaseLight;

    /**
     * Created on first request and reused; its handle is set again on every call so it always
     * targets this device.
     */
    private DefaultDevSettingImpl mDevSetting;

    /**
     * Created on first speech command and kept for later ones.
     */
    private LightSpeechController mSpeechController;

    /**
     * The device info must be a ClibMcbLight, otherwise the cast throws ClassCastException before
     * anything else is set.
     */
    public McbLightSlave(DevInfoInterface devInfo) {
        super(devInfo);
        this.mMcbLight = (ClibMcbLight)devInfo;
        this.mBaseLight = mMcbLight.getBaseLight();
    }

    /**
     * Returns null both when no device has this handle and when the device there is some other
     * type.
     */
    public static McbLightSlave getSlaveByHandle(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        return dev instanceof McbLightSlave ? (McbLightSlave)dev : null;
    }

    @Override
    public String branchId() {
        // An unbound slave is sent to the generic unbound branch instead of the light branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return BRANCH_MCB_LIGHT_ID;
    }

    //*************************************************************************
    //**************************McbLightRemote********************************************
    //*************************************************************************

    public ClibMcbLightRemote[] getRemotes() {
        return mMcbLight.getRemotes();
    }

    public BaseLight getMcbLight() {
        return mMcbLight.getBaseLight();
    }

    /**
     * Always asks for the plain, non-RGB icon of the remote's group.
     */
    public int getRmtListIc(int remoteId) {
        return getRmtListIc(mMcbLight, remoteId, false);
    }

    /**
     * Key ids 0 to 3 select groups A to D, and isColored switches to the RGB variant; for example
     * key id 2 with isColored true gives mlgt_ic_rmt_ctrl_group_rgb_c. A missing remote or any
     * other key id keeps the plain group A icon.
     */
    protected int getRmtListIc(ClibMcbLight light, int remoteId, boolean isColored) {
        int icon = R.drawable.mlgt_ic_rmt_ctrl_group_a;
        ClibMcbLightRemote remote = light.getMcbLightRemoteById(remoteId);
        if (remote != null) {
            switch (remote.getKeyId()) {
                case 0:
                    icon = isColored ?R.drawable.mlgt_ic_rmt_ctrl_group_rgb_a :
                            R.drawable.mlgt_ic_rmt_ctrl_group_a;
                    break;
                case 1:
                    icon = isColored ?R.drawable.mlgt_ic_rmt_ctrl_group_rgb_b :
                            R.drawable.mlgt_ic_rmt_ctrl_group_b;
                    break;
                case 2:
                    icon = isColored ?R.drawable.mlgt_ic_rmt_ctrl_group_rgb_c :
                            R.drawable.mlgt_ic_rmt_ctrl_group_c;
                    break;
                case 3:
                    icon = isColored ?R.drawable.mlgt_ic_rmt_ctrl_group_rgb_d :
                            R.drawable.mlgt_ic_rmt_ctrl_group_d;
                    break;
            }
        }
        return icon;
    }

    /**
     * Example: a stored remote with id 5 and key 1 makes containRemote(5, 1) and containRemote(5,
     * 7) true, but containRemote(5, 2) false. A null remote list gives false.
     */
    public boolean containRemote(int remoteId, byte keyId) {
        ClibMcbLightRemote[] remotes = mMcbLight.mRemotes;
        if (remotes == null) {
            return false;
        }
        for (ClibMcbLightRemote remote : remotes) {
            if (remote.getRemoteId() == remoteId) {
                // key id 7 matches every key of the remote
                if (remote.getKeyId() == keyId || keyId == 7) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on remote id alone, whatever key the remote uses.
     */
    public boolean containRemoteId(int remoteId) {
        ClibMcbLightRemote[] remotes = mMcbLight.mRemotes;
        if (remotes == null) {
            return false;
        }
        for (ClibMcbLightRemote remote : remotes) {
            if (remote.getRemoteId() == remoteId) {
                return true;
            }
        }

        return false;
    }

    //*****************************************************************
    //*************************JNI接口***********************************
    //*****************************************************************
    //**********微蓝灯（R7）********************************
    public static native int jniMcbLightMatch(int handle);
    /**
     * Used by setFenduan, setOffJiyi and setLightLock; all three states go together, so each
     * caller passes the two it is not changing as they are now.
     */
    public static native int jniMcbLightSetFenduan(int handle, boolean fenduan,
                                            boolean jiyi, boolean word);
    public static native int jniMcbVirtualRmtMatch(int handle, boolean isMatch,
                                            byte modelId, byte keyId);
    public static native int jniMcbVirtualRmtOnoff(int handle, byte karMode, boolean onoff);
    public static native int jniMcbVirtualRmtWcMode(int handle, byte keySubType, byte mode);
    public static native int jniMcbVirtualRmtColdLight(int handle, byte remoteType, byte cold,
                                                byte lightNess);
    public static native int jniMcbVirtualRmtNight(int handle, byte openTime);
    public static native int jniMcbVirtualRmtClearCode(int handle, boolean isRgb);

    //**********微蓝灯（R4、普通、W、RGB）********************************
    public static native int jniMcbGroupMatch(int handle, byte groupValue);
    public static native int jniMcbGroupSetFenduan(int handle, byte groupValue, boolean support, boolean jiyi, boolean word);
    public static native int jniMcbLightRmtSetGroup(int handle, int remoteId, int groupType);

    //*****************************************************************
    //*************************WuDevInterface（通用聚合接口）***********************************
    //*****************************************************************

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_ic_light;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mlgt_ic_light_group;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mMcbLight != null ? mMcbLight.getDevDisgest() : null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mMcbLight == null ? null : mMcbLight.getMcbCommInfo();
    }

    @Override
    public int getMasterHandle() {
        ClibMcbCommInfo commInfo = getCommMcbInfo();
        return commInfo == null ? 0 : commInfo.getMasterHandle();
    }

    @Override
    public int getMajorColorRid() {
        // A result of 0 means no common status colour applies, so the main theme colour is used.
        int rid = getCommDevStatusRes(true);
        return rid == 0 ? R.color.comm_main : rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Uses the same common status lookup as the colour. When it gives 0, the text falls back
        // to the power on or off string.
        int rid = getCommDevStatusRes(false);
        rid = rid == 0 ? parsePowerState() : rid;
        builder.append(ThemeManager.getString(rid));
        // The colour span covers the whole text, from 0 to its length.
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new McbLigthSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Edit is always offered. Open or close is added only while online, and it is the opposite
        // of the current power state.
        EnhBitSet bitSet = new EnhBitSet();
        bitSet.set(EnhBitSet.ACTION_EDIT);
        if (isOnline()) {
            if (getPower()) {
                bitSet.set(EnhBitSet.ACTION_CLOSE);
            } else {
                bitSet.set(EnhBitSet.ACTION_OPEN);
            }
        }
        return bitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int doWhat) {
        boolean on;
        switch (doWhat) {
            case EnhBitSet.ACTION_OPEN:
                on = true;
                break;
            case EnhBitSet.ACTION_CLOSE:
                on = false;
                break;
            default:
                // Only open and close are handled here. Every other action goes to the parent, and
                // both handled ones end in setPower.
                return super.doSwipeAction(fragment, doWhat);
        }
        return setPower(on);
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_light_name;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_LIGHT;
    }

    @Override
    public int getDevAttr() {
        int devAttr = 0;
        // Bit 0x20 is always set, plus 1 when on or 2 when off, so the value is 0x21 when on and
        // 0x22 when off. ctrlDevAttr accepts these same codes: 1, 2 and 32.
        int powerRet = getPower() ? 0x20 | 1 : 0x20 | 2;
        devAttr |= powerRet;
        return devAttr;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attr, int parm) {
        int ret = -1;
        // Attribute 1 turns the light on, 2 turns it off and 32 opens the group creation page with
        // result 0. Any other attribute returns -1 without doing anything.
        if (attr == 1) {
            ret = setPower(true);
        } else if (attr == 2) {
            ret = setPower(false);
        } else if (attr == 32) {
            GroupCreateChooseFragment.showThisPage(fragment);
            ret = 0;
        }
        return ret;
    }

    protected int mapPowerToJson(boolean on){
        return on ? 1 : 0;
    }

    protected int mapLightAndColorToJson(int light, int color) {
        // Brightness goes in the top byte and the colour is masked to the low 24 bits. Example:
        // light 50 (0x32) with colour 0xFF8000 gives 0x32FF8000. Only the low 8 bits of light
        // survive the shift.
        return (light << 24) | (color & 0x00ffffff);
    }

    //*****************************************************************
    //*************************LauncherInterface（Launcher接口）***********************************
    //*****************************************************************

    @Override
    public void loadLauncher(Context context) {
        // 不看真实位置，直接刷新到对应设备的控制界面
        gotoControlPage(context, true);
    }

    @Override
    public void createLauncher(@NonNull String content) {
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        // A serial of 0 is stored when no master can be found for this device.
        long masterSn = master == null ? 0 : master.getSn();
        LauncherHelper helper = new LauncherHelper(
                content,
                R.drawable.mlgt_ic_launcher_drawable,
                new LauncherHelper.Builder()
                        .setDeviceSn(getSn())
                        .setMasterDeviceSn(masterSn));
        boolean ret = helper.create();
        LauncherHelper.showCreateToast(ret);
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean jumpNow) {
        // The analytics event is recorded only when the page opens at once and a fragment is
        // given; navigation itself is always left to the parent.
        if (jumpNow && fragment != null) {
            UserAnalysisAgent.Dev.mcbLight(fragment.getContext());
        }
        return super.gotoControlPage(fragment, jumpNow);
    }

    //*****************************************************************
    //*************************LightPowerInterface（电源控制接口）***********************************
    //*****************************************************************

    @Override
    public int setPower(boolean on) {
        // A new helper is built on every call. The result is -1 when the helper offers no power
        // implementation, otherwise whatever that implementation returns.
        LightPowerInterface powerInterface = new McbLightCtrlHelper(this).
                getLightImpl(LightPowerInterface.class);
        if (powerInterface != null) {
            return powerInterface.setPower(on);
        }
        return -1;
    }

    @Override
    public boolean getPower() {
        return mBaseLight.getPower();
    }

    @StringRes
    public int parsePowerState() {
        return getPower() ? R.string.cmlt_light_power_on : R.string.cmlt_light_power_off;
    }

    //*****************************************************************
    //*****************LightSupportInterface（灯具特性支持接口）********************
    //*****************************************************************

    @Override
    public boolean isSupportLightImpl(Class<?> clazz) {
        // isAssignableFrom is true when clazz is the given interface or one of its supertypes, so
        // a request for Object.class also returns true.
        if (clazz.isAssignableFrom(LightPowerInterface.class)) {
            return true;
        }
        if (clazz.isAssignableFrom(LightTabUiInterface.class)) {
            return  true;
        }
        return false;
    }

    /**
     * 是否支持延时功能
     */
    public boolean isSupportDelay() {
        return mBaseLight.isSupportPowerDelay();
    }


    //*****************************************************************
    //*************************LightImplInterface（灯具实现子接口获取）******************
    //*****************************************************************

    @Override
    public <T> T getLightImpl(@NonNull Class<T> clazz,
                              LightSendCmdInterface commCtrlInterface) {
        // Uses the same supertype test as isSupportLightImpl. A new implementation is created on
        // every call, the power one bound to the caller's command sender and the cached base
        // light. Any other type gives null.
        if (clazz.isAssignableFrom(LightPowerInterface.class)) {
            return (T)new LightPowerCmdCtrlImpl(commCtrlInterface, mBaseLight);
        }else if (clazz.isAssignableFrom(LightTabUiInterface.class)) {
            return (T)new LightTabUiImpl();
        }
        return null;
    }

    //*****************************************************************
    //*************************SceneDev（场景子设备接口）***********************************
    //*****************************************************************

    @Override
    public boolean isSupportScene() {
        return true;
    }

    public boolean isSupportNewScene() {
        return mMcbLight.mSupportNewScene;
    }


    //*****************************************************************
    //*************************LightFdJyOpt***********************************
    //*****************************************************************

    public boolean isSupportFdJy() {
        return mMcbLight.mSupportNewFd;
    }

    public boolean isOpenFenduan() {
        // Bit 0x10 of the light flag holds the fenduan state, 0x20 holds jiyi and 0x40 holds the
        // light lock.
        return (mBaseLight.getFlag() & 0x10) == 0x10;
    }

    public boolean isOpenJiyi() {
        return (mBaseLight.getFlag() & 0x20) == 0x20;
    }

    public boolean isSupportLightLock() {
        return mMcbLight.mSupportNewLightLock;
    }

    public boolean isOpenLightLock() {
        return (mBaseLight.getFlag() & 0x40) == 0x40;
    }

    public int setFenduan(boolean isOpen) {
        boolean isJiyi = isOpenJiyi();
        boolean isLightLock = isOpenLightLock();
        // The current jiyi and lock states are re-sent with the new fenduan value, so the call
        // changes only that option.
        int ret = jniMcbLightSetFenduan(getHandle(), isOpen, isJiyi, isLightLock);
        ret = KitRs.clibRsMap(ret);

        //logic: 1、将isOpen和原有的结合，根据结合的结果修改mFlag，
        //2、根据jni返回的值将修改后的mFlag替换会原有的值或者舍弃修改后的值

        byte flag = isOpen ?
                (byte) (mBaseLight.getFlag() | 0x10) :
                (byte) (mBaseLight.getFlag() & (~0x10));

        // The new flag is stored only when the mapped result is 0, so on failure the cached state
        // stays as the device last had it. Example: flag 0x20 with isOpen true becomes 0x30.
        if(ret == 0) {
            mBaseLight.setFlag(flag);
        }

        Log.Fragment.d("ctrl param:%b %b %b, ret=%d, flag=%d",
                isOpen, isJiyi, isLightLock, ret, mBaseLight.getFlag());
        return ret;
    }


    public int setOffJiyi(boolean isOpen) {
        boolean isFd = isOpenFenduan();
        boolean isLightLock = isOpenLightLock();
        // Same pattern for jiyi, bit 0x20: fenduan and lock are re-sent as they are. Example: flag
        // 0x30 with isOpen false becomes 0x10 on success.
        int ret = jniMcbLightSetFenduan(getHandle(), isFd, isOpen, isLightLock);
        ret = KitRs.clibRsMap(ret);
        byte flag = isOpen ?
                (byte) (mBaseLight.getFlag() | 0x20) :
                (byte) (mBaseLight.getFlag() & (~0x20));
        if(ret == 0) {
            mBaseLight.setFlag(flag);
        }
        Log.Fragment.d("ctrl param:%b %b %b, ret=%d, flag=%d",
                isFd, isOpen, isLightLock, ret, mBaseLight.getFlag());
        return ret;
    }

    public int setLightLock(boolean isOpen) {
        boolean isFd = isOpenFenduan();
        boolean isJiyi = isOpenJiyi();
        // Same pattern for the light lock, bit 0x40, with fenduan and jiyi re-sent unchanged.
        int ret = jniMcbLightSetFenduan(getHandle(), isFd, isJiyi, isOpen);
        ret = KitRs.clibRsMap(ret);
        byte flag = isOpen ?
                (byte) (mBaseLight.getFlag() | 0x40) :
                (byte) (mBaseLight.getFlag() & (~0x40));
        if(ret == 0) {
            mBaseLight.setFlag(flag);
        }
        Log.Fragment.d("ctrl param:%b %b %b, ret=%d, flag=%d",
                isFd, isJiyi, isOpen, ret, mBaseLight.getFlag());
        return ret;
    }

    //*****************************************************************
    //*************************WuSpeechController（语音控制功能）***********************************
    //*****************************************************************

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MCB_LIGHT;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // A fresh helper is built for every command. The kept controller is re-bound to this
        // device and the current base light before each command runs.
        McbLightCtrlHelper ctrlHelper = new McbLightCtrlHelper(this);
        if (mSpeechController == null) {
            mSpeechController = new LightSpeechController(ExecutorType.EXE_MCB_LIGHT);
        }
        mSpeechController.setSingleDevImpl(this);
        mSpeechController.updateControlHelper(mBaseLight, ctrlHelper);
        mSpeechController.speechControl(data);
    }

    //*****************************************************************
    //*************************McbUnionInterface（联动接口）***********************************
    //*****************************************************************

    @Override
    public BaseHolderData getMcbUnionHolderData(final ClibUnionCtrlDev unionCtrlDev) {
        // An existing union entry makes the item start as chosen. Without one, a default entry for
        // this device is built and the item starts unchosen.
        McbLightUnionHolderData data = new McbLightUnionHolderData();
        data.title = ThemeManager.getString(getNameRid());
        data.iconId = getIconRid();
        data.extraObj = unionCtrlDev;
        final ClibUnionCtrlDev finalUnionCtrlDev;
        if (unionCtrlDev != null) {
            data.chose = true;
            finalUnionCtrlDev = unionCtrlDev;
        } else {
            data.chose = false;
            finalUnionCtrlDev = new ClibUnionCtrlDev();
            finalUnionCtrlDev.mDevSn = getSn();
            // 微蓝灯控制默认取关
            finalUnionCtrlDev.mKey = 1;
        }
        // Each click flips chose and sets extraObj to the captured entry when chosen or to null
        // when not, so extraObj is non-null exactly while the item is chosen. The same default
        // entry is reused across toggles.
        data.mItemClickListener = new IItemClickListener() {
            @Override
            public void onItemClick(View view, BaseHolderData holderData) {
                if (holderData instanceof McbLightUnionHolderData) {
                    McbLightUnionHolderData realData = (McbLightUnionHolderData)holderData;
                    realData.chose = !realData.chose;
                    holderData.extraObj = realData.chose ? finalUnionCtrlDev : null;
                    holderData.notifyDataChanged();
                }
            }
        };
        data.sn = getSn();
        data.name = UiUtils.Dev.getDevShowName(this);
        return data;
    }

}
