/*
 * Hosts the device page as two tabs, control and custom keys, and changes the title bar's
 * right-hand buttons and title for each tab. initDatas caches the slave found for mHandle, and
 * addMoreMenu later reads it. On each tab selection the right-hand buttons are cleared before
 * adding either an add-key button or a "more" menu with help, details and code-matching items.
 */
package com.galmevo.irrt.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.irrt.R;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.irrt.ui.learn.McbIrrtLearnFragment;
import com.galmevo.irrt.utils.IrrtUtils;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调主页，控制界面
 * <p>
 */

public class McbIrrtTabFragment extends BaseTabFragment {

    /**
     * Set only in initDatas; addMoreMenu calls methods on it directly.
     */
    private McbIrrtSlave mSlave;

    public static void showThisPage(Context context, int handle) {
        // Opens this fragment in a SimpleActivity for the given device handle.
        SimpleActivity.startFragment(context, McbIrrtTabFragment.class, handle);
    }

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        // List order sets tab order; the custom tab's text resource is what onTabItemSelected
        // checks.
        List<TabItemData> datas = new ArrayList<>();
        datas.add(new TabItemData(McbIrrtCtrlFragment.class, R.drawable.bsvw_comm_tab_aircon,
                R.string.bsvw_tab_aircon));
        datas.add(new TabItemData(McbIrrtCustomKeyFragment.class, R.drawable.bsvw_comm_tab_custom,
                R.string.bsvw_tab_custom));
        return datas;
    }

    @Override
    protected boolean initDatas() {
        McbIrrtSlave slave = IrrtUtils.findIrrtSlave(mHandle);
        // A failed lookup keeps any slave already cached, and the return value reflects that.
        if (slave != null) {
            mSlave = slave;
        }
        return mSlave != null;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemView) {
        // Clearing first stops buttons from piling up when the user switches tabs back and forth.
        getBarHelper().clearRightAdded();
        // Tabs are told apart by their text, and any tab other than the custom one is handled as
        // the control tab.
        if (itemView.isTabText(R.string.bsvw_tab_custom)) {
            addCustomKeyBtn();
            setTitle(R.string.irrt_tab_custom_title);
        } else {
            addMoreMenu();
            setTitle(UiUtils.Dev.getDevShowName(mHandle));
        }
    }

    /**
     * 添加学习新按键的按钮
     */
    private void addCustomKeyBtn() {
        getBarHelper().addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the learn page for a new key, with the same id 0 and flag true that the
                // custom key grid's add cell uses.
                McbIrrtLearnFragment.showThisPage(getContext(), mHandle, 0, true);
            }
        });
    }

    /**
     * 添加更多的按钮
     */
    private void addMoreMenu() {
        PopMenuHelper popMenuHelper = PopMenuHelper.buildInstance(this);
        // 检查帮助文档是否存在, 存在则添加
        if(mSlave.getFaqUrl() != null) {
            popMenuHelper.addMenuItem(PopMenuHelper.MenuType.HELP);
        }
        // 添加设备信息按钮
        popMenuHelper.addMenuItem(PopMenuHelper.MenuType.DETAIL_INFO);
        // 根据是否已有码库显示不同的匹配菜单名称
        String matchName = mSlave.hasIrtCode() ? getStringSafely(R.string.irrt_match) : getStringSafely(R.string.cmac_retry_match);
        // Without ADMIN permission the click returns without opening the matching page.
        popMenuHelper.addMenuItem(R.drawable.bsvw_ic_more_menu_re_match, matchName, new PopMenuHelper.ItemClickListener() {
            @Override
            public void click(String s) {
                // 权限检查
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) return;

                // 跳转匹配界面
                CmacCodeMatchFragment.showThisPage(getContext(), McbIrrtTabFragment.this.getHandle());
            }
        });
        // Called after every item has been added, so the menu is attached with its full contents.
        popMenuHelper.bindToFragment();
    }
}
