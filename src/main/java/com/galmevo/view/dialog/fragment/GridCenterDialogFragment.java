/*
 * Shows a centred dialog whose body is a grid of icon-and-text cells in mGridNum columns. The
 * argument bundle holds the column count and optional texts, while icons come only from the
 * setters and are not stored in the bundle. getContentView builds the grid and fills it through
 * updateItems, which makes one cell per icon and takes the text at the same index, or an empty
 * string. Cell clicks reach OnItemClickListener with the cell's text and position.
 */
package com.galmevo.view.dialog.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格的对话框，可以显示图标和文字,图标为必传
 * <p>默认列数是{@code 3}</p>
 */
public class GridCenterDialogFragment extends BaseDialogFragment{
    private static final String KEY_GRID_NUM = "key.gdf.grid_num";
    private static final String KEY_TEXTS = "key_gdf.text";

    /**
     * Only an initial value: initArguments replaces it with the count stored by newInstance.
     */
    private static final int DEF_GRID_NUM = 3;

    private BaseRecyclerAdapter mRecvAdapter;
    private Drawable[] mIcons = null;
    private String[] mTexts = null;
    private int mGridNum = DEF_GRID_NUM;

    /**
     * 指定获取文字说明
     * @param position 位置
     * @return 如果没有指定文字, 默认返回空串
     */
    private String getItemText(int position) {
        // 不指定文字的时候, 不显示文字
        if(SysUtils.Arrays.isEmpty(mTexts)){
            // With no texts at all, every cell gets an empty label.
            return "";
        }

        // 添加统一保护, 非法下标, 返回空串
        if(0 <= position && position < mTexts.length){
            return mTexts[position];
        }

        return "";
    }

    /**
     * 构造函数
     * @param gridNum 网格布局个数
     * @param texts 文字数组
     * @return {@link GridCenterDialogFragment}对象
     */
    static GridCenterDialogFragment newInstance(int gridNum, String[] texts) {
        GridCenterDialogFragment fragment = new GridCenterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_GRID_NUM, gridNum);
        // Null or empty text arrays are not stored, so getStringArray later returns null and the
        // labels stay empty.
        if (null != texts && texts.length > 0) {
            bundle.putStringArray(KEY_TEXTS, texts);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public GridCenterDialogFragment() {
        setContentGravity(Gravity.CENTER);
        setAutoHandleLayout(true);
        setAutoPadding(true);
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        mGridNum = bundle.getInt(KEY_GRID_NUM);
        // Texts set through setTexts before the arguments are read take priority over the bundle's
        // texts.
        if (null == mTexts || mTexts.length == 0) {
            mTexts = bundle.getStringArray(KEY_TEXTS);
        }
        return true;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();
        // Styles 0 and 1 use a white background and style 2 a black one. Any other style keeps the
        // background resource set by the base class.
        switch (getStyle()) {
            case 0:
            case 1:
                mColorBgRid = R.color.comm_item_white;
                break;

            case 2:
                mColorBgRid = R.color.comm_item_black;
                break;

            default:
                break;
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        //创建内容视图
        RecyclerView view = new RecyclerView(getContext());
        // mGridNum becomes the span count, and GridLayoutManager needs it to be at least 1.
        view.setLayoutManager(new GridLayoutManager(getContext(), mGridNum));
        mRecvAdapter = SimpleAdapterHelper.recyclerAdapter();
        view.setAdapter(mRecvAdapter);
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(mColorLineRid));
        view.addItemDecoration(decoration);
        // Must run after mRecvAdapter is created just above, because updateItems passes the data
        // to it. Calling updateItems before the content view exists would find no adapter.
        updateItems();

        // 设置背景色, 以便能看到padding部分
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        layout.setPadding(0,0, 0, ThemeManager.getDimens(R.dimen.fmwk_dimen_5));
        layout.addView(view, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    /**
     * 设置Item的图片
     * @param icons 图片集合
     */
    public void setDrawables(@NonNull Drawable[] icons) {
        // Icons decide how many cells there are. Set them before the content view is built, or
        // call updateItems afterwards to redraw.
        this.mIcons = icons;
    }

    /**
     * 设置Item图片
     * @param icons 图片集合
     */
    public void setDrawables(@NonNull List<Drawable> icons) {
        this.mIcons = icons.toArray(new Drawable[icons.size()]);
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * 设置Item的点击事件
     * @param listener 点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    public interface OnItemClickListener{
        void onItemClick(String text, int position);
    }
    /**
     * Ignores clicks when no listener is set or when the data is not a GridItemData, then forwards
     * the cell's title and bound position.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (mOnItemClickListener == null || !(data instanceof GridItemData)) {
                return;
            }

            GridItemData grid = (GridItemData) data;
            mOnItemClickListener.onItemClick(grid.title, grid.mBindPosition);
        }
    };

    public void setTexts(@NonNull List<String> texts) {
        mTexts = texts.toArray(new String[texts.size()]);
    }

    /**
     *  更新所有items
     */
    public void updateItems() {
        List<BaseHolderData> dataList = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mIcons)) {
            // Cell count follows the icons only: extra texts are ignored, and missing texts become
            // empty labels.
            for (int i = 0; i < mIcons.length; i++) {
                GridItemData data = new GridItemData();
                data.mIcon = mIcons[i];
                data.title = getItemText(i);
                data.mItemStyle = getStyle();
                data.mBindPosition = i;
                data.mItemClickListener = mItemClickListener;
                dataList.add(data);
            }
        }
        mRecvAdapter.updateAndNotifyData(dataList);
    }
}
