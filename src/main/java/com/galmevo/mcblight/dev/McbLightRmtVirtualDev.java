/*
 * Presents a gateway's virtual remote as a Wi-Fi device entry in the device list, built from the
 * gateway info and the gateway's virtual-remote record. Its display name lives in McbLightRmtDev's
 * shared preferences under a key made from a serial number and the remote id: renaming writes that
 * key, and getNickName reads it back with a default string. The swipe edit dialog offers rename,
 * clear-code (a native call on getHandle()) and a delete item that only shows a reminder. The
 * nested generator yields at most one instance per gateway, and only when its virtual remote is
 * present, valid and enabled.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbIDevUiGenerator;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.ui.opt.McbOptRmtFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightRmtVirtualDev extends WifiDev {
    /**
     * Prefix of the preference key; getRmtKey appends the serial and remote id to it directly,
     * with no separator.
     */
    public static final String SAVE_DATA_KEY = "rf_gw_vir_rmt_id_";
    private McbGwInfo mInfo;
    private McbGwDev mGwDev;
    private ClibGwVirtualRmt mRmt;
    /**
     * One instance reused by every getSwipeActions call, so each caller gets the same set, rebuilt
     * in place.
     */
    private EnhBitSet mSwipeBitSet;

    public McbLightRmtVirtualDev(McbGwInfo info, @NonNull ClibGwVirtualRmt vivRmt) {
        super(info);
        mSwipeBitSet = new EnhBitSet();
        mInfo = info;
        // 从网关信息中获得网关操作句柄并保存
        mGwDev = (McbGwDev) mInfo.createDevInterface();
        mRmt = vivRmt;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return null;
    }

    @Override
    public String branchId() {
        return null;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_rmt_virtual_dev;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return null;
    }

    @Override
    public boolean isAuthorized() {
        // With no gateway handle the remote counts as unauthorized; otherwise the gateway's own
        // authorization decides.
        return mGwDev != null && mGwDev.isAuthorized();
    }

    @Override
    public boolean isVirtualDev() {
        return true;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int devAttr, int value) {
        return 0;
    }

    @Override
    public boolean canUpgrade() {
        return false;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isStartFromDevList) {
        // The control page opens only when launched from the device list, yet true is returned
        // either way, so callers treat the request as handled.
        if (isStartFromDevList) {
            McbOptRmtFragment.showThisPage(context, getHandle());
        }
        return true;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_rmt_icon;
    }

    @Override
    public int getIconColorRid() {
        // Online, or display state 1, gives the main color; anything else gives the offline color.
        return isOnline() ? R.color.comm_main
                :(getDisplayStat() == 1 ? R.color.comm_main
                : R.color.comm_offline_color);
    }

    @Override
    public int getMajorColorRid() {
        // A result of 0 means no status color applies, so the fallback is black while gateway info
        // is set, else the offline color.
        int major = getCommDevStatusRes(true);
        if(major == 0){
            major = (mInfo != null ? R.color.comm_black_85 : R.color.comm_offline_color);
        }
        return major;
    }

    @Override
    public String getNickName(){
        // mRmt is non-null from the constructor, so only mGwDev can be null here, and
        // getVirtualRmtName covers that case.
        return getVirtualRmtName(mGwDev, mRmt.mRemoteId);
    }

    public static String getVirtualRmtName(McbGwDev gwDev, int remoteId){
        // Without a gateway the default name is always returned; with one, the stored name for
        // gateway serial plus remote id is used, falling back to the same default.
        return gwDev != null ? McbLightRmtDev.sSharePre.take(getRmtKey(gwDev.getSn(), remoteId),
                ThemeManager.getString(R.string.mlgt_rmt_virtual_dev))
                : ThemeManager.getString(R.string.mlgt_rmt_virtual_dev);
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder major = new SpannableStringBuilder();
        if (mGwDev != null) {
            // With a gateway the text reads "belongs to" plus the gateway's display name;
            // otherwise it shows the common status text.
            major.append(ThemeManager.getString(R.string.mlgt_rmt_virtual_dev_belong))
                    .append(UiUtils.Dev.getDevShowName(mGwDev));
        } else {
            major.append(parseCommDevStatusText(getCommDevStatusRes(false)));
        }
        // The whole text, from 0 to its length, takes the major color.
        major.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, major.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return major;
    }

    @Override
    public int modifyDevName(String name) {
        // Returns 0 when the preference save succeeds and -1 otherwise; the key uses this device's
        // getSn() with the remote id.
        return McbLightRmtDev.sSharePre.save(getRmtKey(getSn(), mRmt.mRemoteId), name) ? 0 : -1;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first drops the previous call's actions; offline devices end up with an empty
        // set, so no swipe action is offered.
        mSwipeBitSet.clear();
        if (isOnline()) {
            mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        }
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionSegment) {
        // Only the edit action is handled; any other segment is ignored and 0 is returned in every
        // case.
        switch (actionSegment) {
            case EnhBitSet.ACTION_EDIT:
                doEditAction(fragment);
                break;

            default:
                break;
        }
        return 0;
    }

    /**
     * 编辑设备
     */
    private void doEditAction(@NonNull final BaseFragment fragment){
        // The listener builds the dialog items in this order: rename, clear code, delete; the last
        // two use the alarm color.
        SwipeItemHelper.getInstance().showCustomSwipeEditDialog(fragment, getHandle(), new OnDefaultSwipeEditListener() {
            @Override
            public List<SwipeEditItem> getEditItems(int devHandle) {
                List<SwipeEditItem> list = new ArrayList<>();
                list.add(buildModifyName(devHandle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                        doModifyName(fragment);
                    }
                }));
                list.add(new SwipeEditItem(ThemeManager.getString(R.string.mlgt_rmt_virtual_dev_clear_code),
                        ThemeManager.getColor(R.color.comm_alarm_color))
                        .setHandle(devHandle).setLevel(1)
                        .setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                doClearCode();
                            }
                        }));

                list.add(new SwipeEditItem(ThemeManager.getString(R.string.bsvw_comm_delete),
                        ThemeManager.getColor(R.color.comm_alarm_color)).setHandle(devHandle)
                        .setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev dev) {
                                doDelVirtualDev(fragment);
                            }
                        }));
                return list;
            }
        });
    }

    /**
     * 修改备注名称
     */
    private void doModifyName(@NonNull final BaseFragment fragment) {
        // The dialog starts empty; the entered name comes back as the tag of the clicked view.
        DialogFactory.showModifyNameDialog(fragment, "",
                ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String modifiedName = (String)v.getTag();
                        // An empty name triggers a toast instead of a save; the result of
                        // modifyDevName is not checked.
                        if(!SysUtils.Text.isEmpty(modifiedName)){
                            modifyDevName(modifiedName);
                        }else{
                            AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_name_not_empty));
                        }
                    }
                });
    }

    private void doClearCode() {
        // The native result is mapped by KitRs.clibRsMap to the common result code, and 0 after
        // mapping shows the success toast.
        int ret = McbLightSlave.jniMcbVirtualRmtClearCode(getHandle(), true);
        ret = KitRs.clibRsMap(ret);
        Log.Fragment.d("virtual rmt clear all code ret = %d", ret);
        AlertToast.showAlert(ThemeManager.getString(ret == 0 ? R.string.bsvw_comm_apply_success_tips : R.string.bsvw_comm_fail));
    }

    private void doDelVirtualDev(BaseFragment fragment) {
        // The delete item does not remove anything: it shows a reminder message whose single
        // positive button just dismisses the dialog.
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.mlgt_rmt_virtual_dev_del_remind),
                0);
        dialog.setTitle(R.string.bsvw_comm_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show((fragment));
    }

    private static String getRmtKey(long sn, int remoteId) {
        // For example, serial 12 and remote 3 give "rf_gw_vir_rmt_id_123".
        return SAVE_DATA_KEY + String.valueOf(sn) + String.valueOf(remoteId);
    }

    public static class LightVirtualRmtGenerator implements McbIDevUiGenerator {
        @Override
        public List<DevUiInterface> getDevUiInterfaces(McbGwInfo mcbInfo) {
            // Capacity 1 because at most one virtual remote is added per gateway.
            List<DevUiInterface> mcbVirtualRmtDevs = new ArrayList<>(1);
            // Each link in the chain is checked for null before the remote's valid and enabled
            // flags are read.
            if (mcbInfo != null && mcbInfo.mGwInfo != null
                    && mcbInfo.mGwInfo.mVirtualRmt != null
                    && mcbInfo.mGwInfo.mVirtualRmt.isValid()
                    && mcbInfo.mGwInfo.mVirtualRmt.isEnable()) {
                mcbVirtualRmtDevs.add(new McbLightRmtVirtualDev(mcbInfo, mcbInfo.mGwInfo.mVirtualRmt));
            }
            return mcbVirtualRmtDevs;
        }

    }

}
