/*
 * Shows the device-adding screen as a list of configuration methods. On refresh it copies the
 * entries registered in CmpgSmartConfigFragment.sListData, appends one default entry, points every
 * entry's mOriData at this fragment and hands the list to the base list view. showThisPage only
 * opens the page when at least one entry has been registered.
 */
package com.galmevo.base.cmpg.config;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.cmpg.config.holder.ConfigTypeData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleSpaceDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备-配网界面.
 *
 */
public class CmpgConfigTypeFragment extends BaseListFragment {
    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.bsvw_comm_add_device);

        // 设置背景色
        setBackgroundColor(0x0D000000);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void refreshPageUi(boolean refresh) {
        super.refreshPageUi(refresh);

        if (refresh){
            // The registered list is copied, so adding the default entry below leaves the shared
            // static list unchanged.
            List<ConfigTypeData> typeDatas = new ArrayList<>(CmpgSmartConfigFragment.sListData);

            // 添加普通配网选择
            ConfigTypeData data = new ConfigTypeData();
            data.mTitle = ThemeManager.getString(R.string.bsvw_smart_config_def_title);
            data.mDesc = ThemeManager.getString(R.string.bsvw_smart_config_def_desc);
            data.mIcRes = R.drawable.bsvw_ic_dev_mcb;
            data.mItemClickListener = new IItemClickListener() {
                @Override
                public void onItemClick(View view, BaseHolderData itemData) {
                    // mOriData is set to this fragment in the loop below before the list is shown,
                    // so the cast yields the hosting fragment.
                    CmpgSmartConfigFragment.showNoConfigType((BaseFragment)itemData.mOriData);
                }
            };
            typeDatas.add(data);

            // 给显示列表设置数据
            for (ConfigTypeData typeData : typeDatas) {
                // Each item, registered or default, gets the fragment so its click handler can
                // open follow-up pages from it.
                typeData.mOriData = this;
            }
            updateListDatas(typeDatas);
        }
    }

    public static void showThisPage(@NonNull Context context) {
        // With nothing registered the page would show only the default entry, so it is not opened;
        // an error is logged instead.
        if (CmpgSmartConfigFragment.sListData == null || CmpgSmartConfigFragment.sListData.size() == 0) {
            Log.SmartConfig.e("need register first!!!");
            return;
        }

        SimpleActivity.startFragment(context, CmpgConfigTypeFragment.class);
    }

    // 重写spcae分割线
    private static class SpaceDecoration extends SimpleSpaceDecoration {
        public SpaceDecoration(int patten) {
            super(patten);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Keeps the base decoration's side and top spacing but drops the gap below each item.
            outRect.bottom = 0;
        }
    }

}
