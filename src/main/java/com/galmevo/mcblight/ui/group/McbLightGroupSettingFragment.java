/*
 * Settings list for a light group, driven by a McbLightGroupCtrlHelper passed in the page extras.
 * initField reads the helper, and initDatas builds its data and creates a McbLightGroupSettingImpl
 * bound to the group's master handle and to the command handler. refreshPageUi asks that impl for
 * items, removes stacked title rows and shows the list. The command handler sends each action to
 * the impl and refreshes at once when the impl does not take it; pausing releases pending work of
 * both.
 */
package com.galmevo.mcblight.ui.group;

import android.view.KeyEvent;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.api.impl.DevSettingItemDecoration;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.mcblight.impl.McbLightGroupSettingImpl;
import com.galmevo.mcblight.impl.helper.McbLightGroupCtrlHelper;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 灯光群组设置页
 */
public class McbLightGroupSettingFragment extends BaseListFragment {

    private McbLightGroupCtrlHelper mCtrlHelper;            // 灯光控制辅助类
    private DefaultDevSettingImpl mDevSetInterface = null;  // 设备设置接口

    @Override
    protected boolean initDatas() {
        // Without a helper in the extras the page has no data source.
        if (mCtrlHelper == null) {
            return false;
        }

        // Helper data is created first; the group device and the title name are read from the
        // helper after that.
        mCtrlHelper.createData();

        McbLightGroup groupDev = mCtrlHelper.getGroupDev();
        mDevSetInterface = new McbLightGroupSettingImpl(mCtrlHelper, groupDev);
        // Setting commands address the group's master device handle.
        mDevSetInterface.setHandle(groupDev.getMasterHandle());
        mDevSetInterface.setCmdHandler(mCmdHandler);

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(mCtrlHelper.getName());
        }
        return true;
    }

    @Override
    protected void initField() {
        // Gives null when the extra is absent, which initDatas then rejects.
        mCtrlHelper = (McbLightGroupCtrlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new DevSettingItemDecoration(getContext()));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if (mDevSetInterface != null) {
            mDevSetInterface.releaseAll();
        }
        mCmdHandler.releaseAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the setting impl exists, it alone decides key handling and the base class is not
        // asked.
        if (mDevSetInterface != null) {
            return mDevSetInterface.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> datas = mDevSetInterface.provideItemData(null);
        // An empty item list leaves the currently shown list unchanged.
        if (!SysUtils.Arrays.isEmpty(datas)) {
            checkRepeatTitleItem(datas);
            updateListDatas(datas);
        }
    }

    /**
     * Sends each command result to the setting impl; a false return means the impl did not handle
     * it, so the page refreshes at once.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int action, boolean finished, Object userData) {
            if (mDevSetInterface != null
                    && !mDevSetInterface.doCmdAction(action, userData)) {
                mCmdHandler.doRefreshNow();
            }
        }

        @Override
        public void doRefresh() {
            refreshPageUi();
        }
    };

    /**
     * 过滤掉重复的title设置项
     * 如果有两个title那么删除前面那个留后面的那个
     *
     * @param datas 需要被过滤的数据列表
     */
    private void checkRepeatTitleItem(List<BaseHolderData> datas) {
        // A row counts as a title when it is a SimpleTextData whose extraObj is Boolean true. For
        // rows T1, T2, item: at i = 0 both are titles, so T1 is removed, and i-- makes the loop
        // compare T2 with the next row again; three titles in a row shrink to the last one.
        for (int i = 0; i < datas.size() - 1; i++) {
            BaseHolderData curItem = datas.get(i);
            BaseHolderData nextItem = datas.get(i + 1);
            if (curItem instanceof SimpleTextData
                    && nextItem instanceof SimpleTextData) {
                boolean curTitle = curItem.extraObj instanceof Boolean
                        && (Boolean) curItem.extraObj;
                boolean nextTitle = nextItem.extraObj instanceof Boolean
                        && (Boolean) nextItem.extraObj;
                if (curTitle && nextTitle) {
                    datas.remove(i);
                    i--;
                }
            }
        }
    }
}
