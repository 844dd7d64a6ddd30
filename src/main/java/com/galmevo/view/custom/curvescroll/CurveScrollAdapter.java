package com.galmevo.view.custom.curvescroll;

/**
 * 滚动列表数据源适配器
 *
 */
public abstract class CurveScrollAdapter {
    
    private CurveScrollView mCurveScroll;

    /**
     * 获取滚动列表的开关数目
     * @return 开关数目
     */
    public abstract int getCount();
    
    /**
     * <p>
     *  子控件位置(position)：
     *  用来表示子控件在适配器中的位置,position 0表示第一个具体子控件，1表示第二个具体子控件，
     * 以此类推。
     * </p>
     * @param position 子控件位置(position)
     * @return 对应位置的开灯数据
     */
    public abstract CurveScrollData getItemData(int position);

    /**
     * 通知控件数据适配器内容已经修改
     */
    public void notifyDataSetChanged(){
        // Does nothing until a view has been attached with setCurveScrollView, so changes made
        // before then are only seen when that view first notifies itself.
        if(mCurveScroll != null){
            mCurveScroll.notifyChanged();
        }
    }
    
    /**
     * 设置滚动控件的开灯数据适配器
     * @param curveVSeekBarView 滚动控件
     */
    public void setCurveScrollView(CurveScrollView curveVSeekBarView) {
        // Only the most recently attached view is notified; CurveScrollView.setCurveScrollAdapter
        // calls this for you.
        mCurveScroll = curveVSeekBarView;
    }

}
