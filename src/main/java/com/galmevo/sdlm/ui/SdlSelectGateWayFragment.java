/*
 * Lets the user choose which gateways take part in the light setup. When the page state is valid,
 * the list is rebuilt from all gateway devices, sorted by name, and each row is marked selected if
 * its serial was in the set read from the helper at init. Tapping a row flips its flag and at once
 * enables or disables that serial's position in the helper, with a dialog when the helper reports
 * a conflict. On every pause the selected serials are written back to the helper as its gateway
 * array.
 */
package com.galmevo.sdlm.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.sdlm.R;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.sdlm.helper.ZHLightHelper;
import com.galmevo.sdlm.ui.holder.SdlGateWayData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SdlSelectGateWayFragment extends BaseListFragment
        implements IItemClickListener<SdlGateWayData> {

    private List<SdlGateWayData> mListData = new ArrayList<>();
    /**
     * Serials read from the helper at init; used only to pre-mark rows when the list is rebuilt,
     * while clicks change the rows' isSelected flags instead.
     */
    private List<Long> mCurSelectGw = new ArrayList<>();

    @Override
    protected boolean initDatas() {
        mCurSelectGw.clear();
        mCurSelectGw.addAll(Arrays.asList(ZHLightHelper.getInstance().getZHLightGateway()));
        return true;
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // Collects serials of rows marked selected, in the list's name order; with no rows or none
        // selected an empty array is written back.
        List<Long> datas = new ArrayList<>();
        for (SdlGateWayData data : mListData) {
            if (data.isSelected) {
                datas.add(data.gwSn);
            }
        }

        Log.Fragment.i("选择的网关列表：" + datas);
        ZHLightHelper.getInstance().setZHLightGateway(datas.toArray(new Long[datas.size()]));
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void refreshPageUi(boolean vaildDevStat) {
        super.refreshPageUi(vaildDevStat);
        if (!vaildDevStat) {
            return;
        }

        setTitle(getStringSafely(R.string.mlgt_group_choose_gate));

        // Cleared first so each refresh rebuilds the rows instead of appending duplicates;
        // selection comes from mCurSelectGw, not from earlier row state.
        mListData.clear();

        List<McbGwDev> gwDevs = SdlModule.getAllGwDev();
        if (gwDevs != null && !gwDevs.isEmpty()) {

            for (McbGwDev gwDev : gwDevs) {

                SdlGateWayData data = new SdlGateWayData();
                data.gwHandle = gwDev.getHandle();
                data.gwSn = gwDev.getSn();
                data.gwName = UiUtils.Dev.getDevShowName(gwDev);
                data.mItemClickListener = this;
                if (mCurSelectGw.contains(gwDev.getSn())) {
                    data.isSelected = true;
                }

                mListData.add(data);
            }
        }

        // Sorts rows by gateway name through SdlGateWayData.compareTo.
        Collections.sort(mListData);

        updateListDatas(mListData);
    }

    @Override
    public void onItemClick(View view, SdlGateWayData data) {
        // The flag flips before the conflict check, so on conflict the row is already marked
        // selected and only the dialog's buttons redraw it.
        data.isSelected = !data.isSelected;

        if (data.isSelected) {
            if (ZHLightHelper.getInstance().checkGwSnConflict(data.gwSn)) {
                showConflictDialog(data);
                return;
            }

            ZHLightHelper.getInstance().enableGwSnPosition(data.gwSn, true);

        } else {
            ZHLightHelper.getInstance().disableGwSnPosition(data.gwSn);
        }

        data.notifyDataChanged();
    }

    /**
     * Both buttons keep the row selected and differ only in the boolean passed to
     * enableGwSnPosition; each redraws the row and closes the dialog.
     */
    private void showConflictDialog(final SdlGateWayData data) {
        final MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.sdl_light_conflict_msg), 0);
        dialog.setTitle(R.string.sdl_light_conflict_title);
        dialog.setPositiveMsg(R.string.sdl_light_conflict_override, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZHLightHelper.getInstance().enableGwSnPosition(data.gwSn, true);
                data.notifyDataChanged();
                dialog.dismiss();
            }
        });

        dialog.setNegativeMsg(R.string.sdl_light_conflict_no_override, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZHLightHelper.getInstance().enableGwSnPosition(data.gwSn, false);
                data.notifyDataChanged();
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * 启动此 Fragment
     *
     * @param context 上下文
     */
    public static void showThisPage(@NonNull Context context) {
        SimpleActivity.startFragment(context, SdlSelectGateWayFragment.class);
    }
}
