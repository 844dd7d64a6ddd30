/*
 * Abstract base for slave devices reached through a MacBee gateway master. Subclasses supply the
 * slave type, the gateway-page icon, the master handle and a ClibMcbCommInfo snapshot. Most status
 * queries here (nickname, unbound, binding, gateway membership, abilities, upgrade type) read that
 * snapshot and treat a null snapshot as false or empty. Online state combines the base check with
 * the master's display state, and that result feeds checkDataValid, the swipe menu and the
 * status-resource chooser. Renaming, control and bind/unbind go through native calls or McbGwDev
 * static calls.
 */
package com.galmevo.mcbgw.dev;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.cmpg.CmpgModifyNameFragment;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.helper.NickNameHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.impl.DefaultMcbSlaveDetailInfoImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MacBee从设备基类
 */
public abstract class MacbeeSlave extends BaseDev implements Slave {

    public static final String sUnBindBranchId = "branch.MacbeeUnbindSlave";

    public MacbeeSlave(DevInfoInterface info) {
        super(info);
    }

    /**
     * Native entry points that return raw int codes. modifyDevName returns jniModifySlaveName's
     * code unmapped, while the private jniCtrlSimpleSlave is reached only through ctrlSimpleSlave,
     * which maps its code.
     */
    public native static int jniMacbeeSlaveCommCtrl(int handle, byte mode, byte slaveType, byte sn, byte snLow);
    public native static int jniModifySlaveName(int handle, String nickName);
    public native static int jniMacbSetShortcutPower(int handle, boolean carryNet, boolean carrySubDev, int enable);

    private native static int jniCtrlSimpleSlave(int handle, byte buttonGroup, long[] flags);

    @NonNull
    public abstract McbSlaveType getSlaveType();
    @DrawableRes
    public abstract int getIconRidInGwPage();
    @Override
    public abstract int getMasterHandle();

    /**
     * Declared final so no subclass can enable the shared upgrade path; slave upgrades are gated
     * by canMcbSlaveUpgrade instead.
     */
    @Override
    public final boolean canUpgrade() {
        //不使用统一的升级方式
        return false;
    }

    /**
     * Looks up the master in the global device factory by getMasterHandle(). Returns null when
     * that handle maps to nothing or to a device that is not a McbGwDev.
     */
    public McbGwDev getMaster() {
        BaseDev dev = UiShareData.sApiFactory.getDev(getMasterHandle());
        if (dev instanceof McbGwDev) {
            return (McbGwDev) dev;
        }
        return null;
    }

    /** 获取MacBee从设备共同的信息 */
    public abstract ClibMcbCommInfo getCommMcbInfo();

    /**
     * 获取设备的昵称，优先使用从设备的昵称，否则使用本地保存的昵称
     * @return 设备昵称
     */
    @Override
    public String getNickName() {
        // A missing info snapshot returns null, so the local-database fallback applies only when
        // info exists but its nickname is empty.
        ClibMcbCommInfo info = getCommMcbInfo();
        if (info == null) {
            return null;
        }
        String nickName = info.mNickName;
        return SysUtils.Text.isEmpty(nickName) ?
                (ShareData.sLocalDBManager.getNickName(getSn())) : nickName;
    }

    @Override
    public int modifyDevName(String devName) {
        return jniModifySlaveName(getHandle(), devName);
    }

    @Override
    public boolean checkDataValid() {
        return isOnline();
    }

    @Override
    public boolean hasNickName() {
        // Without info this defers to BaseDev. Otherwise a nickname counts only if it is non-empty
        // and differs from the decimal SN; for example, SN 12345 with nickname "12345" returns
        // false.
        ClibMcbCommInfo info = getCommMcbInfo();
        if (info == null) {
            return super.hasNickName();
        }
        String nickName = info.mNickName;
        return !SysUtils.Text.isEmpty(nickName) && !nickName.equals(String.valueOf(getSn()));
    }

    @Override
    public boolean bound2Master(int masterHandle) {
        // Any slave without info, or whose info does not report the unbound state, returns false
        // without any call.
        if (!isUnBound()) {
            return false;
        }

        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return true;
        }

        // The raw result is compared with 0. On success the nickname configuration is rerun and
        // this device's extension data is cleared before returning true.
        int ret = McbGwDev.joinSlave(masterHandle, getSn());
        if (ret == 0) {
            /** 重新配置从设备昵称 */
            NickNameHelper.getHelper().smartConfigDev();
            /** 清理扩展信息 */
            ShareData.sExtDataManager.cleanUpDev(this);
            return true;
        }
        return false;
    }

    /**
     * Removes this slave by passing a one-element handle array to McbGwDev.jniDeleteSlave on the
     * master. Success is judged on the KitRs-mapped code, and only then is extension data cleared.
     */
    private boolean unBoundMaster() {
        if (isUnBound()) {
            return false;
        }

        int ret = McbGwDev.jniDeleteSlave(getMasterHandle(), new int[]{getHandle()});
        if (KitRs.clibRsMap(ret) == 0) {
            /** 清理扩展信息 */
            ShareData.sExtDataManager.cleanUpDev(this);
            return true;
        }
        return false;
    }

    /** MacBee从设备是否在灯网里 */
    public boolean isBelongGw() {
        ClibMcbCommInfo info = getCommMcbInfo();
        return info != null && info.isBelongStat();
    }

    @Override
    public boolean isOnline() {
        // Requires both the base online check and a master display-state byte of 1 or 2; any other
        // state byte makes the slave offline.
        if (!super.isOnline()) {
            return false;
        }
        byte state = ShareData.sDataManager.getWifiDevDisplayState(getMasterHandle());
        return state == 1 || state == 2;
    }

    @Override
    public boolean isUnBound() {
        ClibMcbCommInfo info = getCommMcbInfo();
        return info != null && info.isUnbindStat();
    }

    @Override
    public boolean isBinding() {
        ClibMcbCommInfo info = getCommMcbInfo();
        return info != null && info.isBindingStat();
    }

    /**
     * Control is sent through the master's handle, not this slave's, and the native code is mapped
     * by KitRs.clibRsMap.
     */
    public int ctrlSimpleSlave(byte buttonGroup, long[] flags) {
        int rs = jniCtrlSimpleSlave(getMasterHandle(), buttonGroup, flags);
        return KitRs.clibRsMap(rs);
    }

    public boolean isSupportAbility(byte type) {
        ClibMcbCommInfo info = getCommMcbInfo();
        return info != null && info.isAbilityEnable(type);
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        return new DefaultMcbSlaveDetailInfoImpl(this);
    }

    /**
     * 获取设备状态的文本资源，color为true时获取对应的颜色资源
     */
    protected int getCommDevStatusRes(boolean color){
        // Checks run in fixed priority: no network, unbound, binding, offline, unauthorized, then
        // active alarm. Each returns a colour resource when color is true and a string resource
        // otherwise. An online, authorized slave with no alarm gets comm_black_85 or string id 0,
        // so callers must read 0 as no status text.
        if (SysUtils.Net.getNetState() == NetUtil.NetState.DISABLE) {
            return color? R.color.comm_black_60 : R.string.bsvw_comm_net_err;
        }

        if (isUnBound()) {
            return color? R.color.comm_black_60 : R.string.bsvw_comm_unbind;
        }

        if (isBinding()) {
            return color? R.color.comm_black_60 : R.string.bsvw_comm_binding;
        }

        if (!isOnline()) {
            return color? R.color.comm_black_60 : R.string.bsvw_comm_connecting;
        }

        if (!isAuthorized()) {
            return color? R.color.comm_black_85 : R.string.bsvw_comm_not_auth;
        }

        // Only subclasses that also implement AlarmDev reach this branch; a nonzero alarm code
        // selects red and the alarm's description string.
        if (this instanceof AlarmDev) {
            int alarm = ((AlarmDev) this).hasAlarm();
            if (alarm != 0) {
                return color? R.color.comm_red : UiUtils.Dev.getAlarmDescRid(alarm);
            }
        }

        return color? R.color.comm_black_85 : 0;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Returns null, so settings callers must handle a slave with no settings implementation.
        return null;
    }

    /**
     * Falls back to 0 without info; the value goes unchanged to the upgrade manager in
     * canMcbSlaveUpgrade.
     */
    public int getUpgradeType() {
        ClibMcbCommInfo info = getCommMcbInfo();
        if (info != null) {
            return info.mUpgradeType;
        }
        return 0;
    }

    @Override
    public boolean canMcbSlaveUpgrade() {
        return checkDataValid() && ShareData.sUpgradeManager.canMcbSlaveUpgrade(getMasterHandle(), getUpgradeType());
    }

    @Override
    public int doSwipeAction(@NonNull final BaseFragment fragment, int action) {
        // Action 17 opens the shared swipe-edit dialog and action 5 goes straight to the unbind
        // confirmation; both return 0, and any other action returns -2.
        switch (action) {
            // 设置
            case 17:
                SwipeItemHelper.getInstance().showCommSwipeEditDialog(fragment, getHandle(), new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int position) {
                        // The item list is rebuilt from current state on each request. An unbound
                        // slave gets only the bind item; otherwise an online slave gets rename,
                        // and a slave that is not binding gets unbind. For example, an online
                        // bound slave shows rename and unbind, while an offline binding slave gets
                        // an empty list.
                        List<SwipeEditItem> sei = new ArrayList<>();
                        if (isUnBound()) {
                            sei.add(buildBindSlave(position).setOnClickListener(
                                    new SwipeEditItem.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(@NonNull final BaseFragment fragment, @NonNull final BaseDev baseDev) {
                                            // Permission is checked before the master-picker
                                            // dialog opens. The chosen handle comes from the
                                            // clicked view's tag, and the binding toast appears
                                            // only when bound2Master returns true.
                                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                                return;
                                            }
                                            DialogFactory.showBindSlaveDialog(fragment, baseDev, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    int slaveHandle = (Integer) v.getTag();
                                                    if (baseDev instanceof Slave && ((Slave) baseDev).bound2Master(slaveHandle)) {
                                                        AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_comm_binding));
                                                    }
                                                }
                                            });
                                        }
                                    }));
                            return sei;
                        }

                        if (isOnline()) {
                            sei.add(buildModifyName(position).setOnClickListener(
                                    new SwipeEditItem.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(@NonNull final BaseFragment fragment, @NonNull final BaseDev baseDev) {
                                            // Virtual devices rename inline through a dialog that
                                            // rechecks admin permission on confirm and rejects an
                                            // empty name. Other devices open the dedicated rename
                                            // page by handle.
                                            if(baseDev.isVirtualDev()) {
                                                DialogFactory.showModifyNameDialog(fragment, "", "",
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                                                    return;
                                                                }
                                                                String newName = (String) v.getTag();
                                                                if (!SysUtils.Text.isEmpty(newName)) {
                                                                    baseDev.modifyDevName(newName);
                                                                } else {
                                                                    AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                                }
                                                            }
                                                        });
                                            } else {
                                                CmpgModifyNameFragment.showThisPage(fragment, baseDev.getHandle());
                                            }
                                        }
                                    }));
                        }

                        // A slave that is still binding stops here, so it never offers unbind.
                        if (isBinding()) {
                            return sei;
                        }
                        // Unbind acts on the clicked device, which need not be this one, and does
                        // nothing for devices that are not MacbeeSlave.
                        sei.add(buildUnBindSlave(position).setOnClickListener(
                                new SwipeEditItem.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev baseDev) {
                                        if (baseDev instanceof MacbeeSlave) {
                                            showUnbindDialog(fragment, (MacbeeSlave) baseDev);
                                        }
                                    }
                                }));
                        return sei;
                    }
                });
                return 0;
            // 解绑
            case 5:
                showUnbindDialog(fragment, this);
                return 0;
            default:
                break;
        }

        return -2;
    }

    protected void showUnbindDialog(@NonNull BaseFragment fragment, final MacbeeSlave dev) {
        // Without admin permission no dialog is shown. On confirm, unBoundMaster runs on the
        // passed device, and a failure toast appears only when it returns false.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        String content = ThemeManager.getString(R.string.bsvw_comm_unbind_tips, UiUtils.Dev.getDevShowName(dev));
        DialogFactory.showSimpleTipsDialog(fragment, ThemeManager.getString(R.string.bsvw_unbind_slave), content,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!dev.unBoundMaster()) {
                            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        }
                    }
                });
    }
}
