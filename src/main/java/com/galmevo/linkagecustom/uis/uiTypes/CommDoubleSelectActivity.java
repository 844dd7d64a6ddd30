/*
 * Base activity for double-select device pages. onCreate builds a RecyclerView grid in code, and
 * subclasses make row data with the build helpers and append it with addItem. Full-width rows,
 * such as divider lines, titles and empty-state text, take mGridNum spans, and
 * GridLayoutSpanLookUp reads span sizes through the adapter. Circle items set no span size. The
 * column count mGridNum is shared by the layout manager, the span lookup and every full-width
 * helper.
 */
package com.galmevo.linkagecustom.uis.uiTypes;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;
import com.galmevo.common.recycler.data.LineHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.common.recycler.layoutmanager.GridLayoutSpanLookUp;
import com.galmevo.linkagecustom.uis.uiTypes.holder.CircleDoubleSelectHolder;
import com.galmevo.linkagecustom.uis.uiTypes.holder.NoContentHolder;
import com.galmevo.linkagecustom.uis.uiTypes.holder.SingleTitleHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 双选展示设备的底层界面
 * 根据个性化需求定制圆圈表示
 */
public class CommDoubleSelectActivity extends BaseActivity{
    //一行Grid个数
    protected static final int DF_GRID_NUM = 4;
    //RV数据
    protected List<BaseHolderData> mHolderDataList;
    protected BaseRecyclerAdapter mBaseRecyclerAdapter;
    /**
     * onCreate reads this value, so a subclass that wants another column count must change it
     * before calling super.onCreate. The full-width helpers read it when each row is built.
     */
    protected int mGridNum = DF_GRID_NUM;
    /**
     * 圈子选择
     */
    protected CircleDoubleSelectHolder.CircleDoubleSelectHolderData buildItem(int index, String txtDesc,
                                                                           String txtCenter, boolean isShowTr,
                                                                           boolean isSelectCenter, boolean isSelectTr,
                                                                           IItemClickListener<CircleDoubleSelectHolder.CircleDoubleSelectHolderData> listener,
                                                                           IItemClickListener<CircleDoubleSelectHolder.CircleDoubleSelectHolderData> centerListener,
                                                                           IItemClickListener<CircleDoubleSelectHolder.CircleDoubleSelectHolderData> trListener){
        // Each circle has three separate click callbacks: the whole item, its centre, and the
        // top-right mark, which isShowTr shows or hides.
        CircleDoubleSelectHolder.CircleDoubleSelectHolderData data = new CircleDoubleSelectHolder.CircleDoubleSelectHolderData();
        data.mIndex = index;
        data.mBottomDesc = txtDesc;
        data.mCenterText = txtCenter;
        data.mIsShowTopRight = isShowTr;
        data.mIsCenterSelected = isSelectCenter;
        data.mIsTopRightSelected = isSelectTr;
        data.mItemClickListener = listener;
        data.mCenterClickListener = centerListener;
        data.mTopRightClickListener = trListener;
        return data;
    }

    /**
     * 分割线
     */
    protected LineHolderData buildHorLine(){
        // Setting the span to mGridNum makes the line fill one whole grid row.
        LineHolderData data = new LineHolderData();
        data.mItemSpanSize = mGridNum;
        return data;
    }
    /**
     * 子标题
     * 占据GRID一行
     */
    protected SingleTitleHolder.SingleTitleHolderData buildTitle(String title){
        SingleTitleHolder.SingleTitleHolderData data = new SingleTitleHolder.SingleTitleHolderData();
        data.mItemSpanSize = mGridNum;
        data.mTitleDesc = title;
        return data;
    }

    /**
     * 提示语
     * 占据GRID一行
     * @param desc
     * @return
     */
    protected NoContentHolder.NoContentHolderData buildNoContent(String desc){
        NoContentHolder.NoContentHolderData data = new NoContentHolder.NoContentHolderData();
        data.mItemSpanSize = mGridNum;
        data.mDesc = desc;
        return data;
    }

    /**
     * 添加ITEM
     * @param data
     */
    protected void addItem(BaseHolderData data){
        // mHolderDataList is created in onCreate, so calling this earlier throws a
        // NullPointerException.
        mHolderDataList.add(data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化
        mHolderDataList = new ArrayList<>();
        // The adapter is created before the layout manager because the span lookup is given the
        // adapter.
        mBaseRecyclerAdapter = new SimpleRecyclerAdapter();
        GridLayoutManager manager = new GridLayoutManager(this, mGridNum);
        manager.setSpanSizeLookup(new GridLayoutSpanLookUp(mBaseRecyclerAdapter, mGridNum));
        // The RecyclerView is the whole content view; it is created in code with a white
        // background instead of from a layout file.
        RecyclerView rv = new RecyclerView(this);
        rv.setBackgroundResource(R.color.white);
        rv.setLayoutManager(manager);
        rv.setAdapter(mBaseRecyclerAdapter);
        setContentView(rv);
    }
}
