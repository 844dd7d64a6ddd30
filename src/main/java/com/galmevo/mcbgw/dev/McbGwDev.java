/*
 * Wraps one gateway's info object as an app device. The constructor turns each slave digest into a
 * slave device. Groups and extra UI pieces come from static generator lists, and control calls go
 * to native functions whose raw codes are mapped through KitRs.clibRsMap. Binding first trims the
 * serial list against the gateway's bind limit and then binds the serials one by one. Swipe,
 * attribute and speech actions either fan out to online slaves or use the batch defence call.
 * Generators must be registered through the static add methods before groups or UI interfaces are
 * asked for, because lookups only scan those lists.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DetailInfoInterface;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibMcbBindLimit;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.impl.McbGwDetailInfoImpl;
import com.galmevo.mcbgw.impl.McbGwDevSettingImpl;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwDev extends WifiDev implements GroupMaster, Master, WuSpeechController {
    public static final int TYPE_GW_DATA_ROLE = 1;//设置角色数据
    public static final int TYPE_GW_DATA_RULE = 2;//设置规则数据

    /**
     * This list is shared by every gateway instance. ArrayList keeps duplicate registrations, and
     * each duplicate then adds a duplicate entry in getAllGroups.
     */
    private static List<McbGroupDevGenerator> sGroupGeneratorList = new ArrayList<McbGroupDevGenerator>();
    /**
     * Consulted in registration order by getDevUIInterface, where each generator receives this
     * gateway's info.
     */
    private static List<McbIDevUiGenerator> sIDevUiGeneratorList = new ArrayList<McbIDevUiGenerator>();
    /**
     * Filled only by the constructor; nothing in this class adds or removes slaves afterwards.
     */
    private ArrayList<MacbeeSlave> mSlaves = new ArrayList<>();
    /**
     * getSwipeActions hands out this single instance, so anyone holding an earlier result sees it
     * change on the next call.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Set once in the constructor, which reads mSlaveDigest from it straight away, so a null info
     * fails during construction.
     */
    protected McbGwInfo mInfo;
    /**
     * Used twice by checkGwBindLimitNum. Requests of this size or smaller skip the limit query,
     * and a remaining quota of zero or less is raised to this value so that one serial is still
     * attempted.
     */
    private static final int MIN_BIND_DEV = 1;
    /**
     * Built lazily by getDevSettingInterface and reused from then on.
     */
    protected DefaultDevSettingImpl mDevSettingImpl = null;


    public static void addGroupDevGenerator(McbGroupDevGenerator generator) {
        sGroupGeneratorList.add(generator);
    }

    public static void addIDevUiGenerator(McbIDevUiGenerator generator) {
        sIDevUiGeneratorList.add(generator);
    }

    public McbGwDev(McbGwInfo info) {
        super(info);
        mInfo = info;
        // A null digest array gives an empty slave list, not an error.
        if(mInfo.mSlaveDigest == null){
            return;
        }
        /** 加载从设备 */
        for(ClibDevDigest digest : mInfo.mSlaveDigest) {
            // A digest whose handle resolves to no info is skipped.
            DevInfoInterface slaveInfo = mInfo.getInfoInterface(digest.mHandle);
            if(slaveInfo != null) {
                DevInterface di = slaveInfo.createDevInterface();
                // Only MacbeeSlave instances are kept; any other device created here is dropped.
                if(di instanceof MacbeeSlave) {
                    mSlaves.add((MacbeeSlave)di);
                }
            }
        }
    }

    /**
     * 获取ClibMcbGw数据对象
     * @return 返回ClibMcbGw数据对象
     */
    @Nullable
    public ClibMcbGw getMcbGwData() {
        // Returns null when no info is held, and getGroup and getAllGroups treat that null as
        // having no groups.
        return mInfo != null ? mInfo.mGwInfo : null;
    }

    /**
     * 获取配置备份数据
     * @return 返回备份数据
     */
    @Nullable
    public ClibDevCfgBackup getConfigBackup() {
        return mInfo != null ? mInfo.mConfigBackup : null;
    }

    /**
     * 获取指定下标的组设备
     * @param groupIdx 下标
     * @return 若成功则返回组设备
     */
    @Override
    public McbGroupDev getGroup(int groupIdx) {
        ClibMcbGw gw = getMcbGwData();
        if(gw == null) {
            return null;
        }

        ClibMcbGwGroup group = gw.getGroup(groupIdx);
        if(group == null) {
            return null;
        }

        // The first generator whose groupType equals the group's type wins. If none matches, the
        // result is null even though the group exists.
        for(McbGroupDevGenerator generator : sGroupGeneratorList) {
            if(generator.groupType() == group.getType()) {
                return generator.getGroupDev(getHandle(), group);
            }
        }
        return null;
    }

    /**
     * 获取所有组设备
     * @return 成功返回所有组设备列表, 反之返回null
     */
    @Override
    public List<Group> getAllGroups() {
        // hasGroup is checked before the gateway data, so a gateway that reports no groups returns
        // null rather than an empty list.
        if(!mInfo.hasGroup()) {
            return null;
        }

        ClibMcbGw gw = getMcbGwData();
        if(gw == null) {
            return null;
        }

        ClibMcbGwGroup[] groups = gw.getGroup();
        if(groups == null) {
            return null;
        }

        List<Group> groupDevs = new ArrayList<Group>();
        // A group with no matching generator is left out, and a group matched by several
        // generators appears once per match. The result can therefore be shorter or longer than
        // the array.
        for(ClibMcbGwGroup group : groups) {
            for(McbGroupDevGenerator generator : sGroupGeneratorList) {
                if(generator.groupType() == group.getType()) {
                    groupDevs.add(generator.getGroupDev(getHandle(), group));
                }
            }
        }
        return groupDevs;
    }

    /**
     * 功能调用-组绑定
     * @param groupHandle [in]  组句柄
     * @param devHandle [in]  设备句柄
     * @return 错误码
     */
    public static int jniMcbRmtAdd(int groupHandle, int devHandle) {
        // Wraps the one handle in a one-element array so the native array overload does the work.
        return jniMcbRmtAdd(groupHandle, new int[]{devHandle});
    }

    /**
     * [功能调用] 组设备添加遥控器
     * @param groupHandle [in]组句柄
     * @param slaveHandle [in]从设备句柄数组
     * @return 错误码
     */
    public static native int jniMcbRmtAdd(int groupHandle, int[] slaveHandle);

    /**
     * [功能调用] 组设备删除遥控器
     * @param groupHandle [in]组句柄
     * @param slaveHandle [in]从设备句柄
     * @return 错误码
     */
    public static native int jniMcbRmtDel(int groupHandle, int slaveHandle);

    /**
     * [功能调用] 组设备搜索遥控器
     * @param groupHandle [in]组句柄
     * @param slaveHandle [in]设备句柄
     * @return 错误码
     */
    public static native int jniMcbRmtSearch(int groupHandle, int slaveHandle);

    /**
     * [函数] 设置组
     * @param gwHandle [in]  网关句柄
     * @param structName [in]  数据类名
     * @param data [in|out] 数据
     * @return 错误码
     */
    public static native int jniMcbGroupSet(int gwHandle, String structName, ClibMcbGwGroup data);

    /**
     * [函数] 删除组
     * @param gwHandle [in]  网关句柄
     * @param slaveHandle [in]  组编号
     * @return 错误码
     */
    public static native int jniMcbGroupDel(int gwHandle, byte slaveHandle);

    /**
     * 获取网关三网切换信息
     * @param handle 网关句柄
     * @return 错误码
     */
    protected static native int jniGw4GQueryInfo(int handle);

    /**
     * 控制网关切换为三网
     * @param handle 网关句柄
     * @param enable 是否使能
     * @param save 是否保存
     * @param type 模块类型
     * @return 错误码
     */
    protected static native int jniGw4GConfigNet(int handle, boolean enable, boolean save, byte type);

    /**
     * 功能调用 - 联动控制（绑定从设备）
     *
     * @param handle 设备句柄
     * @param sn     要绑定的子设备SN
     * @return 错误码
     */
    private static native int jniJoinSlave(int handle, long sn);

    /**
     * [功能调用] 修改联动规则
     *
     * @param handle   [in]设备句柄
     * @param struName [in]数据类名
     * @param rule     [in]规则数据
     * @return 错误码
     */
    protected static native int jniModifyUnionCtrlRule(int handle, String struName, ClibUnionCtrlRule rule);

    /**
     * [功能调用] 配置域名
     * @param handle [in] 设备句柄
     * @param domain 域名
     * @return 错误码
     */
    private static native int jniCtrlUserDomainName(int handle, String domain);

    /**
     * [功能调用] 控制联动告警
     * @param handle [in] 设备句柄
     * @param enable 布尔值,表示开关
     * @return 错误码
     */
    private static native int jniCtrlUnionAlarm(int handle, boolean enable);

    /**
     * [功能调用] 将子设备从网关删除
     * @param slaveHandle [in]  子设备句柄
     * @param gwHandles 网关设备句柄列表
     * @return 错误码
     */
    public static native int jniDeleteSlave(int slaveHandle, int[] gwHandles);

    /**
     * [功能调用] 开启或关闭虚拟设备
     *
     * @param handle 设备句柄
     * @param enable 是否开启虚拟设备
     */
    private native static int jniCtrlVirtualDevEnable(int handle, boolean enable);

    /**
     * [功能调用] 删除设备规则
     * @param handle      设备句柄
     * @param crlRuleHandle   规则句柄
     * @return 错误码
     */
    protected static native int jniDeleteUnionCtrlRule(int handle, byte crlRuleHandle);

    /**
     * @brief  添加备份备注
     * @param gwHandle [in] 设备句柄
     * @param index [in] 备份编号
     * @param userData [in]用户自定义数据
     * @return 错误码
     */
    private static native int jniDevBackupCommentAdd(int gwHandle, int index, String userData);

    /**
     * @brief 用户保存当前数据备份
     * @param gwHandle [in] 设备句柄
     * @param index [in] 备份编号
     * @param userData [in]用户自定义数据
     * @return 错误码
     */
    private static native int jniDevBackupAdd(int gwHandle, int index, String userData);

    /**
     * @brief 删除备份
     * @param gwHandle [in] 设备句柄
     * @param index [in] 备份编号
     * @return 错误码
     */
    private static native int jniDevBackupDel(int gwHandle, int index);

    /**
     * @brief 绑定设备备份
     * @param gwHandle [in] 设备句柄
     * @param index [in] 备份编号
     * @return 错误码
     */
    private static native int jniDevBackupBind(int gwHandle, int index);

    /**
     * @brief 导入备份数据
     * @param gwHandle [in] 设备句柄
     * @param index [in] 备份编号
     * @return 错误码
     */
    private static native int jniDevBackupImport(int gwHandle, int index);

    /**
     * @brief 取消备份绑定
     * @param gwHandle 网关句柄
     * @return 错误码
     */
    private static native int jniDevBackupCancel(int gwHandle);

    /**
     * @brief 导出备份数据
     * @param gwHandle 网关句柄
     * @param index [in] 备份编号
     * @return 错误码
     */
    private static native int jniDevBackupExport(int gwHandle, int index);

    /**
     * 控制AC模式
     * @param handle 设备句柄
     * @param acMode AC模式
     * @return 错误码
     */
    private static native int jniCtrlAcMode(int handle, byte acMode);

    /**
     * 控制AP模式
     * @param handle 设备句柄
     * @param apMode AP模式
     * @return 错误码
     */
    private static native int jniCtrlApMode(int handle, byte apMode);

    /**
     * 控制局域网用户管理
     * @param handle 设备句柄
     * @param ctrlMask 控制掩码
     * @param macMask mac列表掩码
     * @return 错误码
     */
    private native static int jniCtrlLanUserManage(int handle, byte ctrlMask, byte macMask);

    /**
     * [功能调用] 更新绑定从设备上限数量
     * @param handle [in] 设备句柄
     * @param struName [in] 数据类名
     * @param mcbBindLimit [out]绑定从设备上限信息
     * @return 错误码
     */
    private static native int jniUpdateBindLimit(int handle, String struName, ClibMcbBindLimit mcbBindLimit);

    /**
     * [功能调用] 绑定从设备
     * @param handle 设备句柄
     * @param sns    要绑定的子设备SN数组
     * @return 错误码
     */
    public static int joinSlave(int handle, long... sns) {
        // Trimming runs first. A null or empty input, or an empty trimmed list, returns -1 without
        // any native call.
        sns = checkGwBindLimitNum(handle, sns);
        if(SysUtils.Arrays.isEmpty(sns)) {
            return -1;
        }
        // The result becomes 0 once any bind succeeds. For serials A and B where only B binds, the
        // method still returns 0.
        int result = -1;
        for(long sn : sns) {
            int rs = jniJoinSlave(handle, sn);
            // Raw codes are mapped before the comparison, and slave rule checks run only for
            // serials that bound.
            if(KitRs.clibRsMap(rs) == 0){
                //检查下从设备的联动规则
                ShareData.sExtDataManager.checkSlaveRuleTrs(handle, sn);
                result = 0;
            }
        }
        return result;
    }

    /**
     * 检查网关绑定数量
     * @param handle    设备句柄
     * @param sns   要绑定的子设备SN数组
     * @return  可绑定的子设备SN数组
     */
    private static long[] checkGwBindLimitNum(int handle, long[] sns) {
        // Null and empty input both become a zero-length array, which joinSlave's emptiness check
        // then rejects.
        if (SysUtils.Arrays.isEmpty(sns)) {
            return new long[0];
        }

        if (sns.length <= MIN_BIND_DEV) {
            return sns;
        }
        // The native call fills mcbBindLimit in place. The check lets everything through when the
        // query fails, the limit is unsupported or the maximum is not positive: in each case the
        // input is returned unchanged.
        ClibMcbBindLimit mcbBindLimit = new ClibMcbBindLimit();
        int rs = jniUpdateBindLimit(handle, JniUtil.toJniClassName(ClibMcbBindLimit.class), mcbBindLimit);
        if(KitRs.clibRsMap(rs) != 0) {
            return sns;
        }
        if(!mcbBindLimit.isSupport() || mcbBindLimit.getMaxDevNum() <= 0) {
            // 不支持限制，或者最大数量不大于 0
            return sns;
        }

        // 计算已绑定设备数量, 从设备列表查找未解绑定的设备
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);

        int bindCount = 0;
        // The method is static, so the bound count comes from the device found by handle. A handle
        // that is not a Master, or one with an empty slave list, counts as zero bound.
        if (dev instanceof Master) {
            List<Slave> slaves = ((Master) dev).getAllSlaves();
            if(!SysUtils.Arrays.isEmpty(slaves)) {
                for (Slave slaveDev : slaves) {
                    if(!slaveDev.isUnBound()) {
                        bindCount++;
                    }
                }
            }
        }

        // Example: a maximum of 10 with 8 bound gives 2, so a request for 5 serials keeps the
        // first 2. A maximum of 10 with 12 bound gives -2, which is raised to 1, so only the first
        // serial is kept.
        int canBindNum = mcbBindLimit.getMaxDevNum() - bindCount;
        canBindNum = canBindNum <= 0 ? MIN_BIND_DEV : canBindNum;
        if (canBindNum >= sns.length) {
            return sns;
        }
        Log.Tools.e("cut bind slaves, from %d to %d.", sns.length, canBindNum);
        long[] bindSns = new long[canBindNum];
        // The leading serials are kept in the caller's order, and the rest are dropped without
        // being attempted.
        System.arraycopy(sns, 0, bindSns, 0, bindSns.length);
        return bindSns;
    }

    /**
     * [功能调用] 删除所有从设备
     * @param handle 设备句柄
     * @return 错误码
     */
    private static native int jniDeleteAllSlave(int handle);

    /**
     * [功能调用] 查询从设备升级标志
     * @param handle [in] 设备句柄
     * @return 错误码
     */
    public native static int jniQuerySlaveUpgrade(int handle);

    /**
     * [功能调用] 设置网关类型数据
     * @param handle [in] 设备句柄
     * @param type [in] 数据类型
     * @param data [in] 数据
     * @return 错误码
     */
    public native static int jniSetGwTypeData(int handle, int type, String data);

    /**
     * [功能调用] 更新单个Mcb子设备数据
     * @param handle [in] 从设备句柄
     * @param structName [in] 需要更新的json节点
     * @param outData [out] json节点对应的数据
     * @return 错误码
     */
    public native static int jniUpdateMcbSlave(int handle, String structName, Object outData);

    @Override
    public int getDevAttr() {
        return 28;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The object is created once, but its handle is reset on every call so that it follows the
        // current handle.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbGwDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }
    
    /**
     * 获取从设备列表
     * @return 从设备列表
     */
    @Override
    @NonNull
    public List<Slave> getAllSlaves() {
        // A fresh list is returned, so callers can change it without touching mSlaves; the slave
        // objects themselves are shared.
        List<Slave> slaves = new ArrayList<>(mSlaves.size());
        slaves.addAll(mSlaves);
        return slaves;
    }

    /**
     * 根据句柄获取从设备
     * @param handle 设备句柄
     * @return 从设备
     */
    @Override
    public MacbeeSlave getSlave(int handle) {
        // Linear scan that returns the first slave with a matching handle, or null if none
        // matches.
        for(MacbeeSlave dev : mSlaves) {
            if(dev.getHandle() == handle) {
                return dev;
            }
        }
        return null;
    }

    /**
     * 根据SN获取从设备
     * @param sn 设备SN
     * @return 从设备
     */
    @Override
    public MacbeeSlave getSlave(long sn) {
        // Same scan keyed on the serial number, returning null when no slave has it.
        for(MacbeeSlave dev : mSlaves) {
            if(dev.getSn() == sn) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Each ctrl wrapper from here on passes this gateway's handle to its native call and returns
     * the code mapped through KitRs.clibRsMap.
     */
    public int ctrlAcMode(byte acMode) {
        return KitRs.clibRsMap(jniCtrlAcMode(getHandle(), acMode));
    }

    public int ctrlApMode(byte apMode) {
        return KitRs.clibRsMap(jniCtrlApMode(getHandle(), apMode));
    }

    public int ctrlAddBackup(int index, String userData) {
        return KitRs.clibRsMap(jniDevBackupAdd(getHandle(), index, userData));
    }

    public int ctrlBackupAddComment(int index, String userData) {
        return KitRs.clibRsMap(jniDevBackupCommentAdd(getHandle(), index, userData));
    }

    public int ctrlBindBackup(int index) {
        return KitRs.clibRsMap(jniDevBackupBind(getHandle(), index));
    }

    public int ctrlCancelBackup() {
        return KitRs.clibRsMap(jniDevBackupCancel(getHandle()));
    }

    public int ctrlDelBackup(int index) {
        return KitRs.clibRsMap(jniDevBackupDel(getHandle(), index));
    }

    public int ctrlExportBackup(int index) {
        return KitRs.clibRsMap(jniDevBackupExport(getHandle(), index));
    }

    public int ctrlImportBackup(int index) {
        return KitRs.clibRsMap(jniDevBackupImport(getHandle(), index));
    }

    public int ctrlCtrlLanUserManage(byte ctrlMask, byte macMask) {
        return KitRs.clibRsMap(jniCtrlLanUserManage(getHandle(), ctrlMask, macMask));
    }

    public int ctrlCtrlModeChanel(short acModeMask, short apModeMask) {
        return KitRs.clibRsMap(jniCtrlModeChanel(getHandle(), acModeMask, apModeMask));
    }

    private static native int jniCtrlModeChanel(int handle, short acMode, short apMode);

    public int ctrlCtrlUnionAlarm(boolean enable) {
        return KitRs.clibRsMap(jniCtrlUnionAlarm(getHandle(), enable));
    }

    /**
     * Private, so within this class batch arming and disarming are reached only through
     * doSwipeAction and speechControl.
     */
    private int ctrlDefenceBatch(boolean enable) {
        return KitRs.clibRsMap(jniCtrlDefenceBatch(getHandle(), enable));
    }

    /**
     * [功能调用] 设备布防/撤防
     *
     * @param handle - 设备句柄
     * @param enable - 是否布防
     * @return 错误码
     */
    private native static int jniCtrlDefenceBatch(int handle, boolean enable);

    public int ctrlRepeatOnOff(boolean enable) {
        // Calls the shared Clib native rather than one declared in this class.
        return KitRs.clibRsMap(Clib.jniCtrlRepeatOnoff(getHandle(), enable));
    }

    public int ctrlVirtualDevEnable(boolean enable) {
        return KitRs.clibRsMap(jniCtrlVirtualDevEnable(getHandle(), enable));
    }

    public int ctrlDeleteRule(byte rule) {
        return KitRs.clibRsMap(jniDeleteUnionCtrlRule(getHandle(), rule));
    }

    public int ctrlModifyUnionRule(ClibUnionCtrlRule ruleAllInfo) {
        return KitRs.clibRsMap(jniModifyUnionCtrlRule(getHandle(),
                JniUtil.toJniClassName(ClibUnionCtrlRule.class), ruleAllInfo));
    }

    public int ctrlDeleteAllSlave() {
        return KitRs.clibRsMap(jniDeleteAllSlave(getHandle()));
    }

    public int ctrlDomainName(String str) {
        return KitRs.clibRsMap(jniCtrlUserDomainName(getHandle(), str));
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment bf, int attr, int param) {
        // -2 is returned for any attribute other than 4, 8 and 16. It is also returned for 4 or 8
        // when no online slave reports 0.
        int rs = -2;

        switch (attr) {
            // Attributes 4 and 8 are forwarded unchanged to each online slave, and offline slaves
            // are skipped. A single success makes the whole call report 0.
            case 4:
                for (MacbeeSlave slave : mSlaves) {
                    if (slave.isOnline()) {
                        if (slave.ctrlDevAttr(bf, 4, param) == 0){
                            rs = 0;
                        }
                    }
                }
                break;
            case 8:
                for (MacbeeSlave slave : mSlaves) {
                    if (slave.isOnline()) {
                        if (slave.ctrlDevAttr(bf, 8, param) == 0){
                            rs = 0;
                        }
                    }
                }
                break;
            case 16:
                // Collects the serials of slaves still marked unbound and binds them again through
                // joinSlave. The bind-limit trimming and the -1 result for an empty list therefore
                // apply here too.
                List<Long> slaveSnList = new ArrayList<>();
                for (MacbeeSlave slave : mSlaves){
                    //添加可以添加的从设备
                    if (slave.isUnBound()){
                        slaveSnList.add(slave.getSn());
                    }
                }
                rs = joinSlave(getHandle(), SysUtils.Arrays.toLongArray(slaveSnList));
                break;

            default:
                break;
        }
        return rs;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment bf, int action) {
        int rs = -1;
        switch (action){
            // Actions 8 and 9 call batch defence with true and false and never reach the base
            // class.
            case 8:
                rs = ctrlDefenceBatch(true);
                break;
            case 9:
                rs = ctrlDefenceBatch(false);
                break;
            // Action 20 goes to the base class first. Only when that returns 0 is the extension
            // data of bound slaves cleaned up and 0 reported; any other base result leaves -1.
            case 20:
                if (super.doSwipeAction(bf, action) == 0){
                    List<MacbeeSlave> allSlave = getAllMacbeeSlaves();
                    if (!SysUtils.Arrays.isEmpty(mSlaves)){
                        //清理已绑定子设备的扩展数据
                        for (MacbeeSlave slave : allSlave){
                            if (!slave.isUnBound()){
                                ShareData.sExtDataManager.cleanUpDev(slave);
                            }
                        }
                    }
                    rs = 0;
                }
                break;
            default:
                rs = super.doSwipeAction(bf, action);
                break;
        }
        return rs;
    }

    /**
     * 获取子设备列表
     * @return 子设备列表
     */
    @NonNull
    public List<MacbeeSlave> getAllMacbeeSlaves() {
        List<MacbeeSlave> slaveDevs = new ArrayList<MacbeeSlave>(mSlaves.size());
        slaveDevs.addAll(mSlaves);
        return slaveDevs;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The shared set is cleared before being refilled. Actions 8 and 9 appear only while the
        // gateway is online, and 17 is always offered.
        mSwipeBitSet.clear();
        if(isOnline()){
            //设置开关全部布撤防操作
            mSwipeBitSet.set(8);
            mSwipeBitSet.set(9);
        }
        mSwipeBitSet.set(17);
        return mSwipeBitSet;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean disable) {
        // The tab page opens only when disable is true; false returns false without navigating.
        if (disable){
            UserAnalysisAgent.Dev.gateway(context);
            Bundle budle = new Bundle();
            budle.putInt("bf.k.handle", getHandle());
            budle.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, McbGwTabFragment.class.getName(), budle);
            return true;
        }
        return false;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s1;
    }

    @Override
    public String branchId() {
        return McbGwBranchDev.sBranchId;
    }

    @Override
    public int getNameRid() {
        return R.string.mbgw_dev_name_gateway;
    }

    @Override
    public int getMajorColorRid() {
        // A color from the common status resolver takes priority. A result of 0 means no special
        // status, and then whether info is present picks the normal or the offline color.
        int colorRid = getCommDevStatusRes(true);
        // 无特殊状态时按数据是否存在选择颜色
        if(colorRid == 0) {
            if(mInfo != null) {
                colorRid  = R.color.comm_black_85;
            } else {
                colorRid  = R.color.comm_offline_color;
            }
        }
        return colorRid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String desc;
        int descrid = getCommDevStatusRes(false);
        // With no special status, a slave upgrade in progress shows the upgrading text with an
        // ellipsis. Otherwise the text is either the upgrade-available string or the online
        // string.
        if(descrid == 0) {
            if (ShareData.sUpgradeManager.isUpgradingMcbSlave(getHandle())) {
                desc = ThemeManager.getString(R.string.bsvw_upgrade_mcb_slave_can_upgrading);
                builder.append(desc).append("...");
            } else {
                descrid = canMcbSlaveUpgrade() ? R.string.bsvw_upgrade_mcb_slave_can_upgrade :
                        R.string.bsvw_comm_online;
                desc = ThemeManager.getString(descrid);
                builder.append(desc);
            }

        } else {
            desc = parseCommDevStatusText(descrid);
            builder.append(desc);
        }

        // getMajorColorRid resolves the status again, so the span color follows the same priority
        // as the text and covers the whole string.
        ForegroundColorSpan span = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // Builds a new detail object from the current info on every call.
        return new McbGwDetailInfoImpl(mInfo);
    }

    @Override
    public List<DevUiInterface> getDevUIInterface() {
        // This gateway comes first, followed by each generator's interfaces in registration order.
        // Null or empty contributions are skipped.
        List<DevUiInterface> uiInterfaces = new ArrayList<>();
        uiInterfaces.add(this);
        for (McbIDevUiGenerator generator : sIDevUiGeneratorList) {
            List<DevUiInterface> ui = generator.getDevUiInterfaces(mInfo);
            if(!SysUtils.Arrays.isEmpty(ui)) {
                uiInterfaces.addAll(ui);
            }
        }
        return uiInterfaces;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    @NonNull
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_GATEWAY;
    }

    @Override
    public void speechControl(@NonNull SpeechData data) {
        // Only the security action is handled: getPower chooses arming or disarming, and the
        // mapped code is recorded against this device. Other actions are ignored.
        if(data.hasAction(ActionType.ACTION_SECURITY)) {
            int rs = ctrlDefenceBatch(data.getPower());
            data.addResult(this, ActionType.ACTION_SECURITY, rs);
        }
    }

    /**
     * 获取网关设备信息
     */
    public McbGwInfo getMcbGwInfo() {
        return mInfo;
    }

    /**
     * 检查子设备是否可以升级
     * @return 是否可以升级
     */
    @Override
    public boolean canMcbSlaveUpgrade() {
        // An upgrade is reported as available only when the data check passes and the upgrade
        // manager agrees for this handle.
        if (checkDataValid()
                && ShareData.sUpgradeManager.canMcbSlaveUpgrade(getHandle())) {
            return true;
        }
        return false;
    }
}
