/*
 * Shows the settings list for one remote device. showThisPage stores the device in the static
 * sRmtDev and opens the page only when the device is non-null. initDatas wraps that device in
 * McbLightRmtSettingImpl wired to mCmdHandler, and returns false when no device is held.
 * refreshPageUi pulls item data from the impl, drops adjacent duplicate divider titles and updates
 * the list. Pausing releases the impl and the handler, and onDestroy clears the static device.
 */
package com.galmevo.mcblight.ui.rmt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.api.impl.DevSettingItemDecoration;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.impl.McbLightRmtSettingImpl;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 遥控器设置页面
 *
 */
public class McbLightRmtSettingFragment extends BaseListFragment {

    /**
     * Static so showThisPage can hand the device to the fragment before it is created; it must be
     * set before the page starts.
     */
    private static McbLightRmtDev sRmtDev;

    private DefaultDevSettingImpl mDevSetInterface = null;

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int type, boolean enable, Object param) {
            if(mDevSetInterface != null){
                // When the impl reports that it showed nothing for the command, the page refreshes
                // at once.
                boolean isShow = mDevSetInterface.doCmdAction(type, param);
                if(!isShow){
                    mCmdHandler.doRefreshNow();
                }
            }
        }

        @Override
        public void doRefresh() {
            refreshPageUi();
        }
    };

    /**
     * 检查并删除重复的分割元素
     */
    private void checkRepeatTitleItem(List<BaseHolderData> datas) {
        BaseHolderData curItemData, nextItemData;
        // With a removal, i-- makes the next pass compare the new occupant of i with its next
        // neighbour. For anchors A,B,C: A is removed, then B, so only C is left, and a run of
        // anchors always keeps its last one.
        for (int i = 0; i < datas.size() - 1; i++) {
            curItemData = datas.get(i);
            nextItemData = datas.get(i + 1);
            if (curItemData instanceof SimpleTextData && nextItemData instanceof SimpleTextData) {
                // An item counts as an anchor only if extraObj is Boolean true; other text items
                // are never removed.
                boolean curIsAnchor = curItemData.extraObj instanceof Boolean && (Boolean) curItemData.extraObj;
                boolean nextIsAnchor = nextItemData.extraObj instanceof Boolean && (Boolean) nextItemData.extraObj;
                if (curIsAnchor && nextIsAnchor) {
                    datas.remove(i);
                    i--;
                }
            }
        }
    }

    public static void showThisPage(@NonNull Context context, McbLightRmtDev dev)
    {
        sRmtDev = dev;
        if(sRmtDev != null)
        {
            SimpleActivity.startFragment(context, McbLightRmtSettingFragment.class);
        }
    }

    @Override
    protected void initField() {
        // do nothing.
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new DevSettingItemDecoration(getContext()));
    }

    @Override
    protected boolean initDatas() {
        // Returning false when no device is held means the setting impl and title are never set
        // up.
        if(sRmtDev == null){
            return false;
        }
        mDevSetInterface = new McbLightRmtSettingImpl(sRmtDev);
        mDevSetInterface.setHandle(sRmtDev.getHandle());
        mDevSetInterface.setCmdHandler(mCmdHandler);

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(sRmtDev));
        }
        return true;
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pausing releases any work held by the impl and by the handler.
        if (mDevSetInterface != null) {
            mDevSetInterface.releaseAll();
        }
        mCmdHandler.releaseAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static device so it is not kept after the page is gone.
        sRmtDev = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an impl exists it alone decides how key presses are handled.
        if(mDevSetInterface != null){
            return mDevSetInterface.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> itemDatas = mDevSetInterface.provideItemData(null);
        // An empty or null list leaves the list as it was.
        if (!SysUtils.Arrays.isEmpty(itemDatas)) {
            checkRepeatTitleItem(itemDatas);
            updateListDatas(itemDatas);
        }
    }
}
