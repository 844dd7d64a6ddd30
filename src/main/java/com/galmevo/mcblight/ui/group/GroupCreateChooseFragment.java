/*
 * Gateway chooser that begins creating a light group. showThisPage counts the gateway devices:
 * with more than one it opens this list, with exactly one it goes on directly, and with none it
 * only logs. The list is a reminder text row followed by one row per gateway, and offline gateways
 * are marked with no arrow. A click checks that the gateway has at least one light slave, then
 * either opens the member list in create mode or shows an alert. initDatas fills the gateway list
 * that refreshPageUi turns into rows.
 */
package com.galmevo.mcblight.ui.group;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选择网关页面
 */
public class GroupCreateChooseFragment extends BaseListFragment implements IItemClickListener<BaseHolderData> {

    /**
     * Filled by initDatas and read by getHolderData, so it must be set before the page refreshes.
     */
    private List<McbGwDev> mMcbGwDevs;

    /**
     * 功能：获取列表数据
     */
    private List<BaseHolderData> getHolderData(){
        // The first row is the description text; gateway rows follow in the order getDevs returns.
        List<BaseHolderData> list = new ArrayList<>();

        SimpleTextData desc = new SimpleTextData();
        desc.title = getStringSafely(R.string.mlgt_group_create_remind);
        list.add(desc);

        for (McbGwDev gwDev: mMcbGwDevs){
            SimpleNextData nextData = new SimpleNextData();
            nextData.title = UiUtils.Dev.getDevShowName(gwDev);
            // The gateway is kept on the row so that onItemClick can cast it back.
            nextData.mOriData = gwDev;
            nextData.mItemClickListener = this;
            // Offline rows still get the click listener; only their right text and arrow change.
            if (!gwDev.isOnline()){
                nextData.rightDesc = getStringSafely(R.string.bsvw_comm_offline);
                nextData.showArrow = false;
            }
            list.add(nextData);
        }


        return list;

    }

    /**
     * 功能：页面跳转
     */
    private static void gotoGroupCreateFragment(BaseFragment fragment, McbGwDev gwDev){
        // Stops at the first light slave found, since one is enough to allow a group.
        boolean hasLight = false;
        for (MacbeeSlave slave: gwDev.getAllMacbeeSlaves()){
            if (slave instanceof McbLightSlave){
                hasLight = true;
                break;
            }
        }

        if (hasLight){
            // Group id 0 opens the member list in create mode rather than edit mode.
            GroupCreateListFragment.showThisPage(fragment, gwDev.getHandle(), (byte) 0);
        }else {
            AlertToast.showAlert(fragment, ThemeManager.getString(R.string.mlgt_group_no_light));
        }
    }

    public static void showThisPage(@NonNull BaseFragment fragment) {
        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        if (null == devs) {
            Log.Fragment.e("GroupCreateChooseFragment show this page fail, no dev!");
            return;
        }

        // gwDev ends as the last gateway seen, and it is used only when exactly one gateway
        // exists. Example: two gateways open this chooser; one goes straight to the member list.
        int count = 0;
        McbGwDev gwDev = null;
        for (BaseDev dev : devs) {
            if (dev instanceof McbGwDev) {
                count++;
                gwDev = (McbGwDev) dev;
            }
        }

        if (count > 1) {
            SimpleActivity.startFragment(fragment.getContext(), GroupCreateChooseFragment.class);
        } else if (gwDev != null) {
            gotoGroupCreateFragment(fragment, gwDev);
        } else {
            Log.Fragment.e("GroupCreateChooseFragment show this page fail, no gw dev!");
        }
    }

    @Override
    protected boolean initDatas() {

        List<BaseDev> devs = UiShareData.sApiFactory.getDevs();
        mMcbGwDevs = new ArrayList<>();
        for (BaseDev dev: devs){
            if (dev instanceof McbGwDev){
                mMcbGwDevs.add((McbGwDev)dev);
            }
        }

        // Reports whether at least one gateway was found to list.
        if (mMcbGwDevs.size() > 0){
            return true;
        }else{
            return false;
        }


    }

    @Override
    protected void initField() {
        setTitle(R.string.mlgt_group_choose_gate);
    }

    @Override
    protected void initView() {
        super.initView();

        //分割线
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext() );
        setItemDecoration(decoration);
    }

    @Override
    public void onItemClick(View v, BaseHolderData data) {
        // Only gateway rows set this listener, so mOriData is always a gateway here; the
        // description row never reaches this method.
        gotoGroupCreateFragment(this, (McbGwDev) data.mOriData);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        updateListDatas(getHolderData());
    }
}
