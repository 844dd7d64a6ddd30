/*
 * Shows one checkbox row per scene for choosing which scenes appear in the notification bar. The
 * activity owns the list and hands the same instance to SceneModeNotificationSetAdapter, so
 * refreshData can reload it in place on each resume. When a row is toggled, the activity updates
 * that entry, shows or removes its notification through SceneUtils, and saves the whole list.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.data.LnkgSceneModeNoti;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class SceneModeNotificationBarSetActivity extends BaseActivity
        implements SceneModeNotificationSetAdapter.SceneCheckedListener{
    private RecyclerView mRvSceneList;

    private String mNamePrefix;
    private List<LnkgSceneModeNoti> mSceneData;
    private SceneModeNotificationSetAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list has to exist before initSubView builds the adapter around it.
        mSceneData = new ArrayList<>();
        setContentView(R.layout.activity_scene_mode_noti_bar_set);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        // Passed to the adapter, which puts it before each scene name.
        mNamePrefix = getString(R.string.scene_mode_title);
        setTitle(getString(R.string.scene_mode_title_noti_onoff));
        mRvSceneList = (RecyclerView) subFindViewById(R.id.rv_scene_mode_noti_set_list);
        mRvSceneList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this
                , DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_scene_mode_item_divider));
        mRvSceneList.addItemDecoration(itemDecoration);
        mAdapter = new SceneModeNotificationSetAdapter(this, mNamePrefix, mSceneData);
        mRvSceneList.setAdapter(mAdapter);
        mAdapter.setSceneCheckListener(this);
    }

    private void refreshData() {
        List<LnkgSceneModeNoti> newData = SceneUtils.getSceneNotiData();
        // An empty result leaves the rows already shown untouched.
        if(!LnkgCustomUtils.isEmpty(newData)){
            mSceneData.clear();
            mSceneData.addAll(newData);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void sceneChecked(int position, boolean checked) {
        // position comes from the row holder's getAdapterPosition.
        LnkgSceneModeNoti noti = mSceneData.get(position);
        // The entry's flag is set first, so saveResult below stores the new state.
        noti.setShowNotification(checked);
        if(checked){
            SceneUtils.showNotiScene(this, noti.data);
        }else{
            SceneUtils.removeNotiScene(this, noti.data);
        }
        // The whole list is saved after each single toggle.
        saveResult();
    }

    /**
     * 保存设置结果
     */
    private void saveResult(){
        SceneUtils.saveNotiSetResult(mSceneData);
    }
}
