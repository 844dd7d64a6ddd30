/*
 * Represents a lamp remote as a virtual device that can be known to several gateways. Static
 * getRmtDev collects a ClibMcbRmtInfo for each matching remote entry on the chosen gateways,
 * merges those that mergeDevInfo accepts, and wraps the first merged record. LightRmtInfoGenerator
 * instead yields one info per non-null remote of a single gateway, without merging. The display
 * name lives in a shared-preferences store keyed by remote id; the swipe edit action opens a
 * rename dialog that writes to that key. getRmtLightSlaveList gathers the light slaves on this
 * remote's gateways that list its id, and isSupportDelay checks them.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbIInfoGenerator;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbRmtInfo;
import com.galmevo.mcblight.ui.rmt.McbLightRemoteFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯遥控器
 */

public class McbLightRmtDev extends MacbeeSlave {

    /**
     * Taken from the info at construction; getLampRemote returns it as non-null and getRemoteId
     * reads its id.
     */
    private ClibLampRemote mRmt;
    /**
     * Looked up once by handle in the constructor; if it is null, isAuthorized returns false.
     */
    private BaseDev mGwDev;
    /**
     * Prefix for saved nickname keys: getRmtKey appends the remote id, so remote 12 gives
     * "rf_rmt_id_12".
     */
    public static final String SAVE_DATA_KEY = "rf_rmt_id_";
    private ClibMcbRmtInfo mRmtInfo;
    private static final String SF_SHARE_PRE = "com.utils.LocalInfoStoreUtils";
    /**
     * Opened once when the class loads and shared by all instances for name storage.
     */
    public static final ISharedPrf sSharePre = StoreManager.getInstance().getCustomSharedPrfInterface(SF_SHARE_PRE);
    public static final String BRANCH_MCB_LIGHT_RMT_ID = "branch.mcb.light.rmt";

    public McbLightRmtDev(@NonNull ClibMcbRmtInfo rmtInfo) {
        super(rmtInfo);
        mRmtInfo = rmtInfo;
        mRmt = mRmtInfo.getRemoteInfo();
        mGwDev = UiShareData.sApiFactory.getDev(mRmtInfo.getHandle());
    }

    /**
     * Keeps only gateway devices from the full device list; other device types are dropped.
     */
    private static List<McbGwDev> getAllGwDev() {
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        List<McbGwDev> gwDevs = new ArrayList<>();
        for (BaseDev dev : devs) {
            if (dev instanceof McbGwDev) {
                gwDevs.add((McbGwDev) dev);
            }
        }
        return gwDevs;
    }

    public static McbGwDev getGwDev(int handle) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        // Null when the handle is unknown or belongs to a device that is not a gateway.
        return dev instanceof McbGwDev ? (McbGwDev) dev : null;
    }

    /**
     * 根据 rmtId 获取合并后的遥控器设备
     */
    public static McbLightRmtDev getRmtDev(int remoteId) {
        // Searches every gateway currently in the device list.
        List<McbGwDev> gwDevs = getAllGwDev();
        return getRmtDev(gwDevs, remoteId);
    }

    /**
     * 在给定网关中根据 rmtId 获取合并后的遥控器设备
     */
    private static McbLightRmtDev getRmtDev(@NonNull List<McbGwDev> gwDevs, int remoteId) {
        List<ClibMcbRmtInfo> rmtInfos = new ArrayList<>();
        for (McbGwDev dev : gwDevs) {
            McbGwInfo gwInfo = dev.getMcbGwInfo();
            // Gateways with no info or no remote array are skipped.
            if (gwInfo == null || gwInfo.mGwInfo == null || gwInfo.mGwInfo.mLampRemote == null) {
                continue;
            }
            ClibLampRemote[] lampRemotes = gwInfo.mGwInfo.mLampRemote;
            for (ClibLampRemote remote : lampRemotes) {
                // Adds one info for each matching entry, so several gateways holding the same id
                // each contribute one.
                if (remote != null && remote.mRemoteId == remoteId) {
                    rmtInfos.add(new ClibMcbRmtInfo(gwInfo.getHandle(), gwInfo.isOnline(), remote));
                }
            }
        }
        // 合并相同的遥控器
        List<ClibMcbRmtInfo> setRmtInfos = new ArrayList<>();
        // Each info is offered to the groups built so far; the first group whose mergeDevInfo
        // accepts it absorbs it, otherwise it starts a new group.
        for (ClibMcbRmtInfo rmtInfo : rmtInfos) {
            boolean added = false;
            for (ClibMcbRmtInfo setRmtInfo : setRmtInfos) {
                added = setRmtInfo.mergeDevInfo(rmtInfo);
                if (added) {
                    break;
                }
            }
            if (!added) {
                setRmtInfos.add(rmtInfo);
            }
        }
        // Only the first group is wrapped and returned; null when no gateway holds the id.
        if (setRmtInfos.size() > 0) {
            return new McbLightRmtDev(setRmtInfos.get(0));
        }
        return null;
    }

    public static McbLightRmtDev getRmtDev(int[] handles, int rmtId) {
        List<McbGwDev> gwDevs = new ArrayList<>();
        // A null array gives null; handles that do not resolve to a gateway are skipped.
        if (handles == null) {
            return null;
        }
        for (int handle : handles) {
            McbGwDev gwDev = getGwDev(handle);
            if (gwDev != null) {
                gwDevs.add(gwDev);
            }
        }
        return getRmtDev(gwDevs, rmtId);
    }

    /**
     * 获取对应 rmt 设备的名称存储标志。
     *
     * @param sn    主机 sn
     * @param rmtId 遥控器 id
     * @return key
     */
    public static String getRmtKey(long sn, int rmtId) {
        // The key uses only rmtId, not sn, so the same remote id under different masters shares
        // one saved name.
        return SAVE_DATA_KEY + rmtId;
    }

    @NonNull
    public ClibLampRemote getLampRemote() {
        return mRmt;
    }

    @Override
    public String branchId() {
        return BRANCH_MCB_LIGHT_RMT_ID;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_rmt_def_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_rmt_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mlgt_rmt_icon;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public boolean isAuthorized() {
        return mGwDev != null && mGwDev.isAuthorized();
    }

    @Override
    public boolean isVirtualDev() {
        return true;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return null;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int commRid = getCommDevStatusRes(false);
        // A status resource of 0 is shown as the online text; any other value is shown as that
        // string.
        ssb.append(ThemeManager.getString(commRid == 0 ? R.string.bsvw_comm_online : commRid));
        return ssb;
    }

    @Override
    public int getMasterHandle() {
        return mRmtInfo.getHandle();
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment baseFragment, int attrId, int value) {
        return 0;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment baseFragment, int actionId) {
        // Only the edit action is handled, and 0 is returned whatever the action id.
        if (actionId == EnhBitSet.ACTION_EDIT) {
            doEditAction(baseFragment);
        }
        return 0;
    }

    @Override
    public int upgrade() {
        return 0;
    }

    @Override
    public int getUpgradeProgress() {
        return 0;
    }

    @Override
    public boolean canMcbSlaveUpgrade() {
        return false;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.NONE;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return null;
    }

    @Override
    public long getSn() {
        return super.getSn();
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Offers only the edit action in the swipe menu.
        EnhBitSet deleteSet = new EnhBitSet();
        deleteSet.set(EnhBitSet.ACTION_EDIT);
        return deleteSet;
    }

    @Override
    public int modifyDevName(String newName) {
        // Returns 0 when the store reports a successful save and -1 otherwise.
        return sSharePre.save(getRmtKey(getSn(), getRemoteId()), newName) ? 0 : -1;
    }

    @Override
    public String getNickName() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // An empty stored name falls back to the default remote name followed by the formatted
        // remote id.
        String nickName = sSharePre.take(getRmtKey(getSn(), getRemoteId()), "");
        if (SysUtils.Text.isEmpty(nickName)) {
            ssb.append(ThemeManager.getString(getNameRid()));
            ssb.append(UiUtils.Dev.getFormatNum(getRemoteId()));
            return ssb.toString();
        } else {
            return nickName;
        }
    }

    @Override
    public boolean gotoControlPage(Context context, boolean open) {
        if (open) {
            McbLightRemoteFragment.showThisPage(context, this);
        }
        // Returns true even when open is false, unlike lights that return open.
        return true;
    }

    @NonNull
    public List<Integer> getHandles() {
        return mRmtInfo.getHandles();
    }

    public int getRemoteId() {
        return mRmt.mRemoteId;
    }

    public List<McbLightSlave> getRmtLightSlaveList() {
        List<McbLightSlave> lampSlaves = new ArrayList<>();
        List<MacbeeSlave> slaves = new ArrayList<>();
        // Only gateways still resolvable from this remote's handles are searched.
        for (int handle : getHandles()) {
            McbGwDev gwDev = getGwDev(handle);
            if (gwDev != null) {
                slaves.addAll(gwDev.getAllMacbeeSlaves());
            }
        }
        for (MacbeeSlave slave : slaves) {
            if (slave instanceof McbLightSlave) {
                McbLightSlave mcbLight = (McbLightSlave) slave;
                // Keeps only light slaves that list this remote id, drawn from all gateways the
                // remote is known to.
                if (mcbLight.containRemoteId(getRemoteId())) {
                    lampSlaves.add(mcbLight);
                }
            }
        }
        return lampSlaves;
    }

    protected void doEditAction(@NonNull final BaseFragment fragment) {
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(), new OnDefaultSwipeEditListener() {
            @Override
            public List<SwipeEditItem> getEditItems(int curId) {
                List<SwipeEditItem> itemList = new ArrayList<>();
                // The menu has a single rename item that opens the name dialog on the outer
                // fragment.
                itemList.add(buildModifyName(curId).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseFragment baseFragment, @NonNull BaseDev dev) {
                        doModifyName(fragment);
                    }
                }));
                return itemList;
            }});
    }

    protected void doModifyName(@NonNull final BaseFragment fragment) {
        DialogFactory.showModifyNameDialog(fragment, "", ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = (String) v.getTag();
                // An empty name shows a toast and leaves the stored name unchanged; a non-empty
                // name is saved, and the save result is not checked.
                if (SysUtils.Text.isEmpty(newName)) {
                    AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_name_not_empty));
                    return;
                }
                modifyDevName(newName);
            }
        });
    }

    boolean mergeRmtDev(@NonNull McbLightRmtDev addDev) {
        // Delegates to the info merge; McbLightRmtBranch relies on the result to decide whether to
        // list addDev as a separate entry.
        return mRmtInfo.mergeDevInfo(addDev.mRmtInfo);
    }

    /**
     * True as soon as one light on this remote supports power delay; false when none do, including
     * when there are no lights.
     */
    public boolean isSupportDelay() {
        List<McbLightSlave> lightSlaves = getRmtLightSlaveList();
        for (MacbeeSlave slave : lightSlaves) {
            if (slave instanceof McbLightSlave) {
                McbLightSlave mcbLight = (McbLightSlave) slave;
                if (mcbLight.getMcbLight().isSupportPowerDelay()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class LightRmtInfoGenerator implements McbIInfoGenerator {
        @Override
        public List<DevInfoInterface> getDevInfoInterfaces(McbGwInfo macbeeInfo) {
            List<DevInfoInterface> infos = new ArrayList<>();
            if (macbeeInfo == null || macbeeInfo.mGwInfo == null ||
                    macbeeInfo.mGwInfo.mLampRemote == null) {
                return infos;
            }
            ClibLampRemote[] lampRemotes = macbeeInfo.mGwInfo.mLampRemote;
            for (ClibLampRemote remote : lampRemotes) {
                if (remote != null) {
                    infos.add(new ClibMcbRmtInfo(macbeeInfo.getHandle(), macbeeInfo.isOnline(), remote));
                }
            }
            return infos;
        }
    }
}
