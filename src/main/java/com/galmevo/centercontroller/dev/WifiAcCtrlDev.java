/*
 * Wraps a Wi-Fi air-conditioner controller's info snapshot (mInfo) and exposes its list of
 * sub-units as WifiSubCtrlAirconDev objects, which are built fresh from mInfo.mDevs on each
 * request. Commands go to native CenterCtrlInfo calls using this device's handle, and their raw
 * codes are mapped through KitRs.clibRsMap. The brand/mode stat drives three things: the summary
 * text, the swipe action bits and which page opens. The detail and setting helpers are created
 * lazily and then reused.
 */
package com.galmevo.centercontroller.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.WifiAcCtrlInfo;
import com.galmevo.centercontroller.data.WifiSubCtrlAirconInfo;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.impl.AcCtrlDetailInfoImpl;
import com.galmevo.centercontroller.impl.AcCtrlDevSettingImpl;
import com.galmevo.centercontroller.ui.AcCtrlSelectTypeFragment;
import com.galmevo.centercontroller.ui.AcCtrlTabFragment;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;

import java.util.ArrayList;
import java.util.List;

public class WifiAcCtrlDev extends WifiDev implements AbsAcCtrlDev {
    /** 设备主信息*/
    private WifiAcCtrlInfo mInfo;
    private DetailInfoInterface mDevInfoImpl;
    private DefaultDevSettingImpl mDevSettingImpl;
    /** 滑动操作细节*/
    private EnhBitSet mSwipeBitSet = new EnhBitSet();


    public WifiAcCtrlDev(WifiAcCtrlInfo info) {
        super(info);
        this.mInfo = info;
    }


    @NonNull
    private WifiSubCtrlAirconDev getSubCtrlAirconDev(ClibAcCtrlDev dev) {
        WifiSubCtrlAirconInfo aircon = new WifiSubCtrlAirconInfo();
        aircon.mDigest = getDigest();
        try {
            aircon.mCommonInfo = mInfo.mCommonInfo.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the trace is printed and the sub-device is still built, just
            // without the copied common info.
            e.printStackTrace();
        }
        aircon.mDev = dev;
        SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper()
                .queryItem(getSn(), dev.mId);
        if (item != null && item.isShowMain) {
            aircon.mDev.mIsShowMain = true;
        }
        if (mInfo.mStat != null) {
            aircon.mBrandCode = mInfo.mStat.mBrandCode;
            aircon.mModeCode = mInfo.mStat.mModeCode;
        }
        return new WifiSubCtrlAirconDev(aircon);
    }


    @Override
    public int ctrlAcCode(byte acType, byte value) {
        // The value from the native call is a library result code; the mapping turns it into the
        // kit's result code.
        int ctrlCode = CenterCtrlInfo.jniCtrlAcCode(getHandle(), acType, value);
        return KitRs.clibRsMap(ctrlCode);
    }

    @Override
    public int ctrlPolicyParam(byte acType, byte value) {
        int ctrlCode = CenterCtrlInfo.jniCtrlPolicyParam(getHandle(), acType, value);
        return KitRs.clibRsMap(ctrlCode);
    }

    @Override
    public String branchId() {
        return "branch.AcCtrlDev";
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        if (mDevInfoImpl == null) {
            mDevInfoImpl = new AcCtrlDetailInfoImpl(this);
        }
        return mDevInfoImpl;
    }

    @Override
    public int getMajorColorRid() {
        // 离在线状态
        int id = getCommDevStatusRes(true);

        // A status resource of 0 means no offline/online colour applies, so the main colour is
        // used instead.
        if (id == 0) {
            id = R.color.comm_main;
        }
        return id;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context cxt) {
        SpannableStringBuilder sbs = new SpannableStringBuilder();
        // 离在线状态
        int statusId = getCommDevStatusRes(false);
        if (statusId != 0) {
            // 状态不为0，显示离在线状态
            sbs.append(ThemeManager.getString(statusId));
        } else {
            // 类型
            if (isSetBrandCode() && mInfo != null) {
                // When the brand is set, the count is always appended. For example, 3 sub-units
                // with the new-Dajin mode gives "3" + unit + " " + the new-Dajin text. A Dajin
                // brand with any other mode code shows only the count.
                sbs.append((getClibAcCtrlDevs() != null ? getClibAcCtrlDevs().length : 0)
                        + ThemeManager.getString(R.string.acctrl_sub_dev_num_unit) + " ");
                if (mInfo.mStat != null) {
                    if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
                        if (mInfo.mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
                            sbs.append(ThemeManager.getString(R.string.acctrl_type_old_dajin));
                        } else if (mInfo.mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW){
                            sbs.append(ThemeManager.getString(R.string.acctrl_type_new_dajin));
                        }
                    } else if (mInfo.mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
                        sbs.append(ThemeManager.getString(R.string.acctrl_type_geli));
                    }
                }
            }
            // Text can only be empty here when no brand is set or mInfo is null, because a set
            // brand always appends the count.
            if (sbs.toString().isEmpty()) {
                sbs.append(ThemeManager.getString(R.string.acctrl_no_set_type));
            }
        }
        // One span colours the whole text with the same colour getMajorColorRid reports.
        sbs.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, sbs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sbs;
    }

    @Override
    public List<DevUiInterface> getDevUIInterface() {
        // Sub-units are appended after the base entries; each one is rebuilt on every call.
        List<DevUiInterface> list = super.getDevUIInterface();
        // 在线的才添加子设备
        if (mInfo != null && mInfo.isActive() && mInfo.mDevs != null
                && mInfo.mDevs.length > 0) {
            // 填充子控的信息
            for (ClibAcCtrlDev dev : mInfo.mDevs) {
                WifiSubCtrlAirconDev subCtrlAirconDev = getSubCtrlAirconDev(dev);
                // 只有勾选显示在主界面才添加
                if (subCtrlAirconDev.getIsShowMain()) {
                    list.add(subCtrlAirconDev);
                }
            }
        }
        return list;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.acctrl_dev_icon;
    }

    @Override
    public BaseDev getSubCtrlDevById(byte devId) {
        if (mInfo != null && mInfo.mDevs != null) {
            for (ClibAcCtrlDev dev : mInfo.mDevs) {
                // Returns the first match by id, or null when nothing matches or there is no info.
                if (dev.getId() == devId) {
                    return getSubCtrlAirconDev(dev);
                }
            }
        }
        return null;
    }

    @Override
    public List<BaseDev> getSubCtrlDevs() {
        // Gives null when there is no info or device array, and an empty list when the array is
        // empty.
        if (mInfo != null && mInfo.mDevs != null) {
            List<BaseDev> list = new ArrayList<>();
            for (ClibAcCtrlDev dev : mInfo.mDevs) {
                list.add(getSubCtrlAirconDev(dev));
            }
            return list;
        }
        return null;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Bits 14 to 16 are cleared and then set again on this branch, so the set keeps no bits
        // from earlier calls. With no sub-devices, both open checks return true, so 15 and 16
        // get set.
        if (isOnline() && isSetBrandCode()) {
            mSwipeBitSet.clear(14);
            mSwipeBitSet.clear(15);
            mSwipeBitSet.clear(16);
            // Example: with some units on and some off, both checks fail, so all three actions are
            // set. With all units off, only open-all is set. With all units on, close-all and
            // energy are set.
            if (!isAllSubCtrlDevOpen(true)) {
                // 如果有不开的
                mSwipeBitSet.set(EnhBitSet.ACTION_OPEN_ALL);
                if(!isAllSubCtrlDevOpen(false)) {
                 // 如果有不关的
                    mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE_ALL);
                    mSwipeBitSet.set(EnhBitSet.ACTION_ENERGY);
                }
            } else {
                // 如果全开了
                mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE_ALL);
                mSwipeBitSet.set(EnhBitSet.ACTION_ENERGY);
            }
        } else {
            // 离线或未设置类型时清除各项一键控制
            mSwipeBitSet.clear(14);
            mSwipeBitSet.clear(15);
            mSwipeBitSet.clear(16);
        }
        // 任何情况下都添加一键控制
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        // The same bit set instance is returned on every call, so a held reference reflects later
        // calls.
        return mSwipeBitSet;
    }

    @Override
    public int getNameRid() {
        return R.string.acctrl_dev_name;
    }
    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new AcCtrlDevSettingImpl();
        }
        // The handle is applied on every call, not only at creation, so the cached instance always
        // carries the current handle.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    public boolean gotoControlPage(Context cxt, boolean needSelectTye) {
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", getHandle());
        bd.putBoolean("bf.k.st", true);

        // 是否需要进行品牌选择
        Class<? extends BaseFragment> fragCls = null;

        // The analytics event is recorded only when type selection is requested.
        if (needSelectTye) {
            // 统计打开事件
            UserAnalysisAgent.Dev.camera(cxt);

            // 未设置过类型，跳转到类型选择页面
            if(getAcCtrlStat() == null || getAcCtrlStat().getBrandCode() == 0) {
                fragCls = AcCtrlSelectTypeFragment.class;
            } else {
                fragCls = AcCtrlTabFragment.class;
            }
        } else {
            // 直接进入控制界面
            fragCls = AcCtrlTabFragment.class;
        }
        SimpleActivity.startFragmentSingleTop(cxt, fragCls, bd);
        // Returns the flag it was given, whichever page was opened.
        return needSelectTye;
    }

    @Override
    public ClibAcCtrlStat getAcCtrlStat() {
        return mInfo != null ? mInfo.mStat : null;
    }

    @Override
    public ClibAcCtrlDev[] getClibAcCtrlDevs() {
        return mInfo != null && mInfo.mDevs != null ? mInfo.mDevs : null;
    }

    public boolean isSetBrandCode() {
        if(getAcCtrlStat() != null) {
            byte brandCode = getAcCtrlStat().getBrandCode();
            // Only these two brands count as set. Any other code, including 0, gives false.
            if (brandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN
                    || brandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int ctrlAllDevOnOff(boolean isOn) {
        // 0 表示所有子设备
        int ctrlCode = CenterCtrlInfo.jniCtrlOnOff(getHandle(), (byte) 0, isOn);
        return KitRs.clibRsMap(ctrlCode);
    }

    @Override
    public int ctrlAllDevPolicy(byte policyType) {
        int ctrlCode = CenterCtrlInfo.jniCtrlPolicy(getHandle(), (byte) 0, policyType);
        return KitRs.clibRsMap(ctrlCode);
    }

    @Override
    public boolean isAllSubCtrlDevOpen(boolean isOn) {
        if (mInfo != null && mInfo.mDevs != null) {
            for (ClibAcCtrlDev dev : mInfo.mDevs) {
                // Every unit's on/off state must equal isOn. A null or empty array gives true. For
                // example, with states on, off and isOn true, the check stops at the second unit
                // and returns false.
                if (dev.isOnOff() != isOn) {
                    return false;
                }
            }
        }
        return true;
    }
    
    @Override
    public int getDevAttr() {
        // No attributes; the attribute control below does nothing and returns 0.
        return 0;
    }
    
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment frag, int param, int value) {
        return 0;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment frag, int actionId) {
        switch (actionId) {
            // The control results are discarded, and 0 is returned for any action handled here.
            case EnhBitSet.ACTION_OPEN_ALL:
                ctrlAllDevOnOff(true);
                break;
            case EnhBitSet.ACTION_CLOSE_ALL:
                ctrlAllDevOnOff(false);
                break;
            case EnhBitSet.ACTION_ENERGY:
                ctrlAllDevPolicy((byte) 1);
                break;
            default:
                // Unhandled ids, such as the edit action, go to the base class.
                return super.doSwipeAction(frag, actionId);
        }
        return 0;
    }
}
