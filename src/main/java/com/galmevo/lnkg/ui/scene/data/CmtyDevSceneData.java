/*
 * Binds one list row that embeds a sideways-scrolling two-row grid of scenes next to an edit area.
 * The row's data carries two listeners. On each bind, the holder attaches the edit listener,
 * fetches the current scene list from the shared scene manager, copies the row's item-click
 * listener onto every scene item and pushes the list into the inner adapter. The inner grid, its
 * adapter, its divider decoration and its snap helper are built once per holder in the constructor
 * and reused on every bind.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;
import android.widget.LinearLayout;

import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleRecyclerView;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CmtyDevSceneData extends BaseHolderData {

    /**
     * Copied onto every nested scene item at bind time, so taps inside the grid reach whoever set
     * it on this row.
     */
    public IItemClickListener<BaseHolderData> mItemClickListener;
    public View.OnClickListener mEditClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_dev_scene;
    }

    public static final class CmtyDevSceneHolder extends BaseHolder<CmtyDevSceneData> {

        private SimpleRecyclerView recvScene;
        private BaseRecyclerAdapter mRecvAdapter;
        private LinearLayout llEdit;

        private List<BaseHolderData> mDataSource = new ArrayList<>();

        public CmtyDevSceneHolder(View itemView) {
            super(itemView);
            recvScene = findViewById(R.id.recv_item_scene);
            llEdit = findViewById(R.id.ll_item_edit);
            mRecvAdapter = SimpleAdapterHelper.recyclerAdapter();
            // Span count 2 with horizontal orientation gives two rows that scroll sideways.
            // SceneItemDecoration reads the same span count to decide where dividers go.
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 2);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recvScene.setLayoutManager(layoutManager);
            recvScene.setAdapter(mRecvAdapter);
            recvScene.addItemDecoration(new SceneItemDecoration());

            // After a fling, the item nearest the center snaps into place.
            LinearSnapHelper helper = new LinearSnapHelper();
            helper.attachToRecyclerView(recvScene);
        }

        @Override
        public void onBindView(CmtyDevSceneData holderData, int position) {
            super.onBindView(holderData, position);
            llEdit.setOnClickListener((holderData.mEditClickListener == null ? null : holderData.mEditClickListener));
            updateSceneItemDatas(holderData);
        }

        private void updateSceneItemDatas(CmtyDevSceneData holderData) {
            // Cleared first so that repeated binds replace the items instead of appending
            // duplicates.
            mDataSource.clear();
            List<BaseHolderData> sceneData = LnkgShareData.sSceneManager.getSceneData();
            for (BaseHolderData data : sceneData) {
                // The listener is written onto the element objects themselves, so the same objects
                // placed in the adapter carry it.
                data.mItemClickListener = holderData.mItemClickListener;
            }
            mDataSource.addAll(sceneData);
            mRecvAdapter.updateAndNotifyData(mDataSource);
        }
    }
}
