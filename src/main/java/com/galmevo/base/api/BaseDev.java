/*
 * Common device base that forwards handle, serial and online state to a DevInfoInterface and
 * reaches status, event and upgrade services through ShareData. Type and authorization queries
 * read the digest a subclass supplies and fall back to fixed defaults when there is none. The UI
 * helpers choose icon colours and control-page navigation from alarm, upgrade, online and
 * authorization state.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDev implements DevFastCtrlInterface,
                                DevUiInterface, DevUpgradeInterface, DevInterface {
    /**
     * May be null (BranchDev passes null); only getDevAppliType checks for that.
     */
    protected DevInfoInterface mDevInfoInterface;
    public BaseDev(DevInfoInterface devInfoInterface) {
        mDevInfoInterface = devInfoInterface;
    }

    @Override
    public int getHandle() {
        return mDevInfoInterface.getHandle();
    }

    @Override
    public long getSn() {
        return mDevInfoInterface.getSn();
    }

    public DevAppliType getDevAppliType() {
        if (mDevInfoInterface != null) {
            return mDevInfoInterface.getDevAppliType();
        }
        // NONE when no info interface is present.
        return DevAppliType.NONE;
    }

    public List<DevUiInterface> getDevUIInterface() {
        List<DevUiInterface> devUiInterfaces = new ArrayList<>(1);
        devUiInterfaces.add(this);
        return devUiInterfaces;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        return null;
    }

    public boolean hasNickName() {
        return false;
    }

    public boolean isCareHandle(int handle) {
        return mDevInfoInterface.isCareHandle(handle);
    }

    @Override
    public boolean isOnline() {
        return mDevInfoInterface.isOnline();
    }

    @Override
    public boolean isSupportLnkg() {
        return mDevInfoInterface.isSupportLnkg();
    }

    public boolean isSupportLnkgValid() {
        return mDevInfoInterface.isSupportLnkgValid();
    }

    @Override
    public DevStateInfo getStateInfo() {
        // Looked up by handle on every call, not cached.
        return ShareData.sDataManager.getDevStatInfo(this.getHandle());
    }

    /**
     * 获取设备摘要信息
     */
    protected abstract ClibDevDigest getDigest();

    /**
     * 获取子类型
     */
    public int getSubType() {
        ClibDevDigest digest = getDigest();
        if (digest != null) {
            return digest.getSubtype();
        }
        // 255 is the fallback when no digest exists; getExtraType falls back to 0 instead.
        return 255;
    }

    /**
     * 获取扩展类型
     */
    public int getExtType() {
        ClibDevDigest digest = getDigest();
        if (digest != null) {
            return digest.getExttype();
        }
        return 255;
    }

    /**
     * 获取额外类型
     */
    public int getExtraType() {
        ClibDevDigest digest = getDigest();
        if (digest != null) {
            return digest.getExtratype();
        }
        return 0;
    }

    /**
     * 是否已经授权
     */
    @Override
    public boolean isAuthorized() {
        ClibDevDigest digest = getDigest();
        // Treated as unauthorized when no digest exists.
        return digest != null && digest.isAuthorized();
    }

    /**
     * 更改设备昵称
     *
     * @param nickName 需要设置的昵称
     * @return 0-成功，负数-失败
     */
    public int modifyDevName(String nickName) {
        // Always -2, the failure code, in this base implementation.
        return -2;
    }

    /**
     * 根据handle操作不同的控制界面
     * @param fragment 目标Fragment
     * @return 是否成功跳转到控制界面
     */
    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isCheckStatus) {
        if (fragment != null) {
            // With status checking on, an unauthorized device shows a toast and returns true: the
            // tap counts as handled although no page opens.
            if (isCheckStatus && !isAuthorized()) {
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
                return true;
            }
            // Delegates to the Context overload, which subclasses implement.
            return gotoControlPage(fragment.getContext(), isCheckStatus);
        }
        // false only when there is no fragment to navigate from.
        return false;
    }

    /**
     * 获取界面展示的标题内容
     */
    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        return getMajorDesc(context);
    }

    /**
     * 获取界面展示的辅助内容
     */
    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        return null;
    }

    /**
     *
     * @return 获取界面展示的左侧Icon的颜色资源ID
     */
    @Override
    public int getIconColorRid() {
        // Priority is alarm, then upgradable, then online, else offline; e.g. an online device
        // with an upgrade pending gets the upgrade colour.
        if (this instanceof AlarmDev && ((AlarmDev) this).hasAlarm() != AlarmDev.ALARM_NONE) {
            return R.color.comm_alarm_color;
        } else if (canUpgrade()) {
            return R.color.comm_upgrade_color;
        } else if (isOnline()) {
            return R.color.comm_main;
        } else {
            return R.color.comm_offline_color;
        }
    }

    /**
     * 是不是虚拟设备
     */
    public boolean isVirtualDev() {
        return false;
    }

    /**
     * 获取设备说明书链接，String url
     */
    @Override
    public String getFaqUrl() {
        // UiShareData.sPrivProvider must be set before this is called.
        return UiShareData.sPrivProvider.getDevFaqUrl(this);
    }

    /**
     * 查询状态信息
     */
    public void queryStateInfo() {
        // Forces event 10001 for this handle through the shared dispatcher; nothing is returned to
        // the caller.
        ShareData.sClibEventDispatcher.forceEvent(10001, getHandle(), 0);
    }

    @Override
    public boolean canUpgrade() {
        // The upgrade manager is consulted only when checkDataValid passes.
        return checkDataValid() && ShareData.sUpgradeManager.canUpgrade(getHandle());
    }

    @Override
    public boolean canMcbSlaveUpgrade() {
        return false;
    }

    @Override
    public int upgrade() {
        return ShareData.sUpgradeManager.upgrade(getHandle());
    }

    @Override
    public boolean onClickUpgrade() {
        // Without ADMIN permission no upgrade is attempted and false is returned.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return false;
        }
        // true only when upgrade reports 0.
        return upgrade() == 0;
    }

    @Override
    public int getUpgradeProgress() {
        return ShareData.sUpgradeManager.getUpgradeProgress(getHandle());
    }
}
