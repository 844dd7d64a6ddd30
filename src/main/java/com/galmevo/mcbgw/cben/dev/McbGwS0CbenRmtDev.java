/*
 * Presents each created sub-device of an S0CbenGwInfo gateway as its own virtual device in the
 * device list. The nested generator builds one instance per created, non-hidden ClibScmCb2Dev;
 * each instance reads its name and state from that entry and from the gateway interface it builds
 * at construction. Most wifi-device queries are stubbed, while naming, rename and delete go
 * through CbenHelper, CbenConfigHelper and the native delete, keyed by gateway plus sub-device id.
 */
package com.galmevo.mcbgw.cben.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.ui.CbenGwLightFragment;
import com.galmevo.mcbgw.cben.ui.helper.CbenConfigHelper;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbIDevUiGenerator;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbGwS0CbenRmtDev extends WifiDev {

    // 缓存到本地的key
    public static final String SAVE_DATA_KEY = "rf_gw_vir_rmt_id_";

    private S0CbenGwInfo mCbenInfo; // Cben网关信息
    private ClibScmCb2Dev mCbenRmt; // Cben网关虚拟设备信息

    // 左滑菜单项
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    private McbGwS0CbenDev mCbenGwDev;

    public McbGwS0CbenRmtDev(S0CbenGwInfo info, @NonNull ClibScmCb2Dev cb2Dev) {
        super(info);
        mCbenInfo = info;
        // The cast needs the info's current generator to produce a McbGwS0CbenDev, as the default
        // does when the sub-device block is valid; any other result throws ClassCastException.
        mCbenGwDev = (McbGwS0CbenDev) mCbenInfo.createDevInterface();
        mCbenRmt = cb2Dev;
    }

    @Override
    public String branchId() {
        return null;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return null;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public boolean canUpgrade() {
        return false;
    }

    @Override
    public int getIconColorRid() {
        // The icon stays in the main color when the gateway is online or its display state is 1,
        // else it uses the offline color.
        if (isOnline()){
            return R.color.comm_main;
        }
        if (getDisplayStat() == 1){
            return R.color.comm_main;
        }
        return R.color.comm_offline_color;
    }

    @Override
    public int getMajorColorRid() {
        int res = getCommDevStatusRes(true);
        // A zero from getCommDevStatusRes means no status color matched, so it falls back to black
        // when gateway info is present and to the offline color otherwise.
        if (res == 0) {
            // 没找到对应的状态资源
            res = mCbenInfo != null ? R.color.comm_black_85
                    : R.color.comm_offline_color;
        }
        return res;
    }

    @Override
    public int getNameRid() {
        return R.string.cbgw_dev_zk_name;
    }

    @Override
    public String getNickName() {
        // The name is looked up by the gateway's serial plus this sub-device's id.
        return CbenHelper.getZkName(mCbenGwDev.getSn(), mCbenRmt.getId());
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Uses the sub-device's own online bit, which can differ from the gateway online state
        // used for the icon color.
        if (mCbenRmt != null){
            sb.append(ThemeManager.getString(mCbenRmt.isOnline() ?
                    R.string.bsvw_comm_online : R.string.bsvw_comm_offline));
        }
        return sb;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // The same bit set is reused and cleared on every call, so a caller holding an earlier
        // result sees it change; edit (17) is offered only while online.
        mSwipeBitSet.clear();
        if (isOnline()) {
            // 17: 编辑
            mSwipeBitSet.set(17);
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Only 17 (edit) does anything; every action returns 0.
        switch (action) {
            case 17:
                doEditAction(fragment);
            default:break;
        }
        return 0;
    }

    @Override
    public int getIconRid() {
        return R.drawable.cbgw_rf_light_rmt_icon;
    }

    /**
     * No attributes are controllable here; every request returns 0 without acting.
     */
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int attrId, int attrVal) {
        return 0;
    }

    @Override
    public boolean isVirtualDev() {
        return true;
    }

    @Override
    public boolean isAuthorized() {
        // Authorization follows the gateway's interface.
        return mCbenGwDev != null && mCbenGwDev.isAuthorized();
    }

    @Override
    public boolean gotoControlPage(Context context, boolean start) {
        // Opens the light page for this sub-device when start is set; true is returned in both
        // cases.
        if (start) {
            CbenGwLightFragment.showThisPage(context, getHandle(), mCbenRmt.getId());
        }
        return true;
    }

    @Override
    public int modifyDevName(String nickName) {
        // Stores the name in CbenHelper under this device's serial and the sub-device id,
        // returning its result.
        return CbenHelper.setZkName(getSn(), mCbenRmt.getId(), nickName);
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    /** 左滑编辑 */
    private void doEditAction(@NonNull final BaseFragment fragment) {
        // The dialog lists two items for the handle: rename, then delete in the alarm color.
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment,
                getHandle(), new OnDefaultSwipeEditListener() {
            @Override
            public List<SwipeEditItem> getEditItems(int devHandle) {
                List<SwipeEditItem> items = new ArrayList<>();

                SwipeEditItem swipeEditItem = buildModifyName(devHandle).setOnClickListener
                        (new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment f, @NonNull BaseDev dev) {
                                doModifyName(f);
                            }
                        });
                items.add(swipeEditItem);

                items.add(new SwipeEditItem(ThemeManager.getString(R.string.bsvw_comm_delete),
                        ThemeManager.getColor(R.color.comm_alarm_color))
                        .setHandle(devHandle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment f, @NonNull BaseDev dev) {
                                doDelVirtualDev(f);
                            }
                        }));
                return items;
            }
        });
    }

    /** 修改名称 */
    private void doModifyName(@NonNull final BaseFragment fragment) {
        DialogFactory.showModifyNameDialog(fragment, "",
                ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entered name comes back as the view's tag; an empty one shows an
                        // alert and skips the rename.
                        String newName = (String) v.getTag();
                        if (SysUtils.Text.isEmpty(newName)) {
                            AlertToast.showAlert(fragment,
                                    ThemeManager.getString(R.string.bsvw_name_not_empty));
                            return ;
                        }
                        modifyDevName(newName);
                    }
                });
    }

    /** 删除虚拟设备 */
    private void doDelVirtualDev(final BaseFragment fragment) {
        // Delete runs only after the user confirms in this dialog; cancel just closes it.
        MsgDialogFragment msgDialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.bsvw_del_normal_device_tip),
                0);
        msgDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        // On confirm, the gateway handle and sub-device id go to the native delete, then the pair
        // is marked hidden so the generator stops listing it even if its created bit stays set.
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行删除操作
                S0CbenGwInfo.jniDeleteCbenDev(mCbenGwDev.getHandle(), mCbenRmt.getId());
                // 当前设备配置永远不显示
                CbenConfigHelper.getInstance().setCbZkNotShow(McbGwS0CbenRmtDev.this.getSn(),
                        McbGwS0CbenRmtDev.this.mCbenRmt.getId());
                msgDialogFragment.dismiss();
            }
        });
        msgDialogFragment.show(fragment);
    }

    /** Cben虚拟设备产生器 */
    public static class LightVirtualRmtGenerator implements McbIDevUiGenerator {
        @Override
        public List<DevUiInterface> getDevUiInterfaces(McbGwInfo gwInfo) {
            // Example: entries with flags 0x01 (shown), 0x00 and 0x07 (hidden) yield one
            // interface, since the second isn't created and the third is hidden.
            List<DevUiInterface> uiInterfaces = new ArrayList<>(1);
            // A gateway that isn't an S0CbenGwInfo, or one without a device array, yields an empty
            // list.
            if (gwInfo != null && gwInfo instanceof S0CbenGwInfo) {
                S0CbenGwInfo info = (S0CbenGwInfo) gwInfo;
                if (info != null && info.mScmCb2Info != null && info.mScmCb2Info.mDevs != null) {
                    for (ClibScmCb2Dev dev : info.mScmCb2Info.mDevs) {
                        boolean showZk = CbenConfigHelper.getInstance().getCbZkIsShow(gwInfo.getSn(), dev.mId);
                        if (dev.isCreated() && showZk) {
                            // 只显示已创建且未被隐藏的子设备
                            uiInterfaces.add(new McbGwS0CbenRmtDev(info, dev));
                        }
                    }
                }
            }
            return uiInterfaces;
        }
    }
}
