/*
 * Scene row built on the image-array base. The holder shows the description of the current value
 * and a horizontal list with one item per description, taking map value, description and image at
 * the same index. The item whose value equals the current value is marked selected. Tapping an
 * item sets the row's value to that item's value and asks for a refresh so the selection follows
 * it, and SceneItemDecoration adds spacing between the items.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 简述：场景 UI 类型的 item data 数据
 */
public class CmtyTpUiTypeSceneData extends CmtyTpBaseUiTypeImageArrayData {

    public CmtyTpUiTypeSceneData(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_scene;
    }

    public static class CmtyTpUiTypeSceneHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeSceneData>
            implements IItemClickListener<BaseHolderData> {
        /** 描述 */
        private TextView mTvDesc;
        /** 横滚列表 */
        private RecyclerView mRecyclerView;
        private BaseRecyclerAdapter mAdapter;
        /** item 列表, 切换图片时使用 */
        private List<CmtyTpUiTypeSceneItemData> mItems;

        public CmtyTpUiTypeSceneHolder(View itemView) {
            super(itemView);

            //初始化控件
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
            mRecyclerView = (RecyclerView) findViewById(R.id.cmty_tp_list);
            // Each holder gets its own adapter, so item lists of different rows never share one.
            mAdapter = SimpleAdapterHelper.recyclerAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new SceneItemDecoration());
        }

        @Override
        public void onBindView(CmtyTpUiTypeSceneData data, int position) {
            super.onBindView(data, position);

            //得到描述
            mTvDesc.setText(data.getCurrentMapDesc()[0]);

            //更新数组
            if (data.mMapDesc == null
                    || data.mMapDesc.length <= 0) {
                // Without descriptions the horizontal list is left empty.
                mItems = new ArrayList<>();
                mAdapter.updateAndNotifyData(mItems);
                return;
            }

            mItems = new ArrayList<>();
            int currentValue = data.getValue()[0];
            // Bounded by the descriptions; setMapValues keeps the values the same length, while a
            // shorter image array just gives empty paths.
            for (int idx=0; idx<data.mMapDesc.length; ++idx) {
                CmtyTpUiTypeSceneItemData item = new CmtyTpUiTypeSceneItemData();
                item.mValue = data.getMapValueByIdx(idx);
                item.mTitle = data.getMapDescByIdx(idx);
                item.mImgPath = data.getImageByIdx(idx);
                // Selection is by equality with the first value, so two equal map values would
                // both show as selected.
                item.mSelected = item.mValue == currentValue;
                // The holder itself handles item taps, so a tap reaches the row currently bound
                // here.
                item.mItemClickListener = this;
                mItems.add(item);
            }
            mAdapter.updateAndNotifyData(mItems);
        }

        @Override
        public void onItemClick(View itemView, BaseHolderData itemData) {
            CmtyTpUiTypeSceneItemData sceneItem = (CmtyTpUiTypeSceneItemData)itemData;
            // A tap while no row is bound is ignored.
            CmtyTpUiTypeSceneData data = getBindData();
            if (data == null) {
                return;
            }

            //更新选中数据
            data.setValue(sceneItem.mValue);
            notifyDataChanged();
        }
    }




    private static class SceneItemDecoration extends RecyclerView.ItemDecoration {

        /** 水平方向间距 */
        private int mSize;

        SceneItemDecoration() {
            // The spacing size is read once when the decoration is created.
            mSize = ThemeManager.getDimens(R.dimen.fmwk_dimen_1);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            //首项左右都留间距，其余只留右间距
            int pos = parent.getChildAdapterPosition(view);
            // Every item gets a right gap and only the first also gets a left gap, so with size s
            // the first item has s on both sides and neighbours are s apart; an unknown position
            // (-1) is treated as not first.
            outRect.set(0, 0, mSize, 0);
            if (pos == 0) {
                outRect.set(mSize, 0, mSize, 0);
            }
        }
    }
}
