/*
 * Lists the scene notification-bar settings from the scene manager as checkable items.
 * prepareListData makes this fragment each item's check listener. Each check toggles that scene's
 * notification and then saves the whole list.
 */
package com.galmevo.lnkg.ui.scene;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.scene.data.SceneNotiBarSetData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏设置界面
 */
public class CmtySceneNotiBarSetFragment extends BaseListFragment implements ICheckListener {

    /** 列表数据 */
    private List<SceneNotiBarSetData> mListData;


    @Override
    protected boolean initDatas() {
        // Needs no setup, so it always reports success.
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        super.initView();

        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmty_scene_title_noti_set));
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onChecked(@NonNull ICheckStateSet data) {
        if (data instanceof SceneNotiBarSetData) {
            SceneNotiBarSetData setData = (SceneNotiBarSetData) data;
            // The item's checked state decides whether its notification is shown or removed.
            if (setData.isChecked()) {
                LnkgShareData.sSceneManager.showSceneNoti(setData);
            } else {
                LnkgShareData.sSceneManager.removeSceneNoti(setData);
            }

            // After each toggle the whole list is saved, not only the changed item.
            LnkgShareData.sSceneManager.saveSceneNotiSetResult(mListData);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        prepareListData();
        updateListDatas(mListData);
    }

    /**
     * 准备列表数据结构
     */
    private void prepareListData() {
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }

        List<SceneNotiBarSetData> srcList = LnkgShareData.sSceneManager.getSceneNotiSetData();
        // An empty or missing source leaves the list empty.
        if (SysUtils.Arrays.isEmpty(srcList)) {
            return;
        }

        for (SceneNotiBarSetData data : srcList) {
            data.setCheckListener(this);
            mListData.add(data);
        }
    }
}
