/*
 * Presents a group of Mcb light slaves under one gateway master as a single device. It borrows its
 * icon and common Mcb info from the group's prime device and reports the group id as its serial
 * number. Control, settings and voice commands all go through a McbLightGroupCtrlHelper built from
 * the master handle and group id. ctrlDevAttr is the single action entry: 1 and 2 switch power, 64
 * opens a settings strip dialog, 128 deletes the group through JNI, and 256 opens the view page.
 * Deletion runs from the dialog's delete item through an admin check and a confirmation back into
 * ctrlDevAttr with 128.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.helper.LightSpeechController;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.McbGroupDev;
import com.galmevo.mcbgw.dev.McbGroupDevGenerator;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.impl.helper.McbLightGroupCtrlHelper;
import com.galmevo.mcblight.ui.group.GroupCreateListFragment;
import com.galmevo.mcblight.ui.group.GroupCreateNameFragment;
import com.galmevo.mcblight.ui.group.GroupLookFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbLightGroup extends McbGroupDev<McbLightSlave> implements WuSpeechController {

    /**
     * 灯组创建器
     */
    public static class LightGroupGenerator implements McbGroupDevGenerator {
        /**
         * getGroupDev wraps a gateway group record and its master handle into a McbLightGroup, for
         * groups of type 1.
         */
        @Override
        public int groupType() {
            return 1;
        }

        @Override
        public McbLightGroup getGroupDev(int masterHandle, ClibMcbGwGroup groupDev) {
            return new McbLightGroup(masterHandle, groupDev);
        }
    }

    /**
     * 父设备句柄 -- McbLightGroup创建时初始化
     */
    private int mMasterHandle;
    /**
     * 语音控制实现
     */
    private LightSpeechController mSpeechController;

    /**
     * 创建实例
     * @param masterHandle  灯组对应的父设备句柄
     * @param groupInfo     灯组信息
     */
    public McbLightGroup(int masterHandle, ClibMcbGwGroup groupInfo) {
        super(masterHandle, groupInfo);
        // The power branch of ctrlDevAttr reads this field, while the other paths call
        // getMasterHandle().
        mMasterHandle = masterHandle;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_LIGHT;
    }

    @Override
    public int getDevAttr() {
        return 451;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_group_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_group_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        // 使用主设备图标
        McbLightSlave primeDev = getPrimeDev();
        // Falls back to the generic group icon whenever getPrimeDev() returns null.
        return primeDev != null ? primeDev.getIconRidInGwPage() : R.drawable.mlgt_ic_light_group;
    }

    @Override
    public String getNickName() {
        // 无昵称时赋名为灯组
        String nickName = super.getNickName();
        // A null or empty nickname is replaced by the localized default group name, so a displayed
        // name is always present.
        return SysUtils.Text.isEmpty(nickName) ? ThemeManager.getString(R.string.mlgt_group_name)
                : nickName;
    }

    /**
     * The byte group id is widened to long and returned as the serial number, which
     * getSceneData-style callers combine with the master sn.
     */
    @Override
    public long getSn() {
        // 组ID作为子设备sn
        return getGroupId();
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment f, int swipeACtion) {
        return super.doSwipeAction(f, swipeACtion);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        return super.getSwipeActions();
    }

    @Override
    public boolean gotoControlPage(Context context, boolean checkAct) {
        // The Context overload never navigates and reports false. Only the fragment overload below
        // opens a page.
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment f, boolean checkAct) {
        // 用灯的控制辅助类跳转灯的控制页面
        return new McbLightGroupCtrlHelper(getMasterHandle(), getGroupId())
                .createData()
                .gotoControlPage(f);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment f, int attr, int val) {
        // The group id is read once and shared by the power and delete branches.
        final byte groupId = getGroupId();

        switch (attr) {
            // 开关：1为开，2为关
            case 1:
            case 2: {
                final McbLightGroupCtrlHelper ctrlHelper = new McbLightGroupCtrlHelper(mMasterHandle, groupId);
                ctrlHelper.createData();
                final LightPowerInterface powerInterface = ctrlHelper.getLightImpl(LightPowerInterface.class);
                // Attr 1 means on and 2 means off, so attr == 1 gives the power flag; for example,
                // attr 2 calls setPower(false). The result is -1 when the helper offers no
                // LightPowerInterface.
                return powerInterface != null ? powerInterface.setPower(attr == 1) : -1;
            }
            // 设置
            case 64: {
                // Modify and rename are always offered, titled with the group's nickname.
                StripDialogFragment.Builder builder = new StripDialogFragment.Builder()
                        .setTitle(getNickName())
                        .setTitleColor(ThemeManager.getColor(R.color.comm_read_gray))
                        .addItem(ThemeManager.getString(R.string.mlgt_group_modify))
                        .addItem(ThemeManager.getString(R.string.mlgt_group_rename));
                // val为2时显示删除项
                if (val == 2) {
                    // The delete item appears only when val is 2; for example, val 1 shows just
                    // two items.
                    builder.addItem(ThemeManager.getString(R.string.bsvw_comm_delete),
                            ThemeManager.getColor(R.color.comm_alarm_color));
                }
                builder.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(String str) {
                        // The clicked text is matched against the same localized strings used to
                        // build the items, so these three labels must stay distinct.
                        if (ThemeManager.getString(R.string.mlgt_group_modify)
                                .equals(str)) {
                            GroupCreateListFragment.showThisPage(f.getContext(), getMasterHandle(), getGroupId());
                        } else if (ThemeManager.getString(R.string.mlgt_group_rename)
                                .equals(str)) {
                            GroupCreateNameFragment.showThisPage(f.getContext(), getMasterHandle(), getGroupId(), null);
                        } else if (ThemeManager.getString(R.string.bsvw_comm_delete)
                                .equals(str)) {
                            // Delete goes through a confirmation dialog rather than deleting at
                            // once.
                            showDeleteGroupDialog(f);
                        }
                    }
                }).build().show(f);
                // Returns 0 as soon as the dialog is shown; the user's later choice is not
                // reported back through this value.
                return 0;
            }
            // 删除灯组
            case 128: {
                // The native delete result is converted by KitRs.clibRsMap. On the dialog path,
                // the admin check in showDeleteGroupDialog has already run before this point.
                return KitRs.clibRsMap(McbGwDev.jniMcbGroupDel(getMasterHandle(), groupId));
            }
            // 查看
            case 256: {
                GroupLookFragment.showThisPage(f.getContext(), getMasterHandle(), getGroupId());
                return 0;
            }
            default:break;
        }

        // Any attr other than 1, 2, 64, 128 or 256 returns -1.
        return -1;
    }

    @Override
    public boolean isSupportInterface(Class<?> cls) {
        return super.isSupportInterface(cls);
    }

    @Override
    public String branchId() {
        return null;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        // 灯组类型
        return ExecutorType.EXE_LIGHT_GROUP;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // With no member devices, voice commands are dropped and the controller is never created.
        if (getDevList().size() == 0) {
            // 从属子设备为空
            return;
        }
        // The controller is built lazily on the first command and cached. Later commands reuse the
        // same helper and group id.
        if (mSpeechController == null) {
            McbLightGroupCtrlHelper ctrlHelper = new McbLightGroupCtrlHelper(getMasterHandle(), getGroupId());
            ctrlHelper.createData();
            mSpeechController = new LightSpeechController(ExecutorType.EXE_LIGHT_GROUP);
            // A fresh BaseLight is paired with the group helper.
            mSpeechController.updateControlHelper(new BaseLight(), ctrlHelper);
        }
        mSpeechController.speechControl(speechData);
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        // The group has no common Mcb info of its own. It returns the prime device's info, or null
        // when there is no prime device.
        McbLightSlave primeDev = getPrimeDev();
        if (primeDev != null) {
            return primeDev.getCommMcbInfo();
        }
        return null;
    }

    /**
     * 显示删除对话框
     * @param f fragment
     */
    private void showDeleteGroupDialog(final BaseFragment f) {
        // Users below admin level are silently ignored, and no dialog appears.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        DialogFactory.showSimpleTipsDialog(f,
                ThemeManager.getString(R.string.mlgt_del_group),
                ThemeManager.getString(R.string.mlgt_del_group_desc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm button re-enters ctrlDevAttr with 128. That branch ignores
                        // val, so the 1 passed here has no effect.
                        ctrlDevAttr(f, 128, 1);
                    }
        });
    }
}
