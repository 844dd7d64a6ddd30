/*
 * Fills a two-level swipeable list for editing a custom linkage. Group rows are section titles:
 * group 1 is styled as the IF bubble, group 2 as the THEN bubble with a sort arrow, and a title of
 * type 0 collapses to an invisible empty view. Child rows are either regular condition or action
 * entries, or the add rows of types 4 and 5 that show only a prompt. Each child bind reports its
 * slide width to the base adapter through setSlideWidth and attaches the shared swipe listener to
 * its slide area. The sort listener given to setOnSortClickListener only reaches the THEN arrow
 * when group views are next bound, so it should be set before the list is shown or followed by a
 * refresh.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItem;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkEditItemTitle;

import java.util.List;

/**
 * CustomLinkage编辑页面的Adapter
 * 说明： 继承自BaseSwipeAdapter
 *
 */

public class CustomLinkageEditAdapter extends BaseSwipeAdapter<CuslnkEditItemTitle, CuslnkEditItem> {

    private BitmapUtils bitmapUtils = null;
    private View.OnClickListener mOnSortClickListener = null;

    public CustomLinkageEditAdapter(@NonNull Context context, List<CuslnkEditItemTitle> groupData,
                                    @NonNull List<List<CuslnkEditItem>> childData) {
        super(context, groupData, childData);
        mIndexOffset = 1;
        // Gives asynchronous loading of device icons from a path; it is used only when an item has
        // a non-empty icon_path.
        bitmapUtils = BitmapUtils.getInstance(context);
    }

    /**
     * 检查是否显示二级文字信息
     */
    private boolean checkLin2Show(CuslnkEditItem dataItem) {
        // Decides the second text line. Timer rows (type 1) always show it. Type 2 rows show it
        // only when rule_item exists and isConfigSingleDevice() is false. For example, a type 2
        // row with a null rule_item hides the line, and a type 8 row always hides it.
        return (dataItem.itemType == 2
                && dataItem.rule_item != null && !dataItem.rule_item.isConfigSingleDevice())
                || dataItem.itemType == 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Standard holder reuse: a new row is inflated once, and its ChildHolderView is stored in
        // the view tag for later reuse.
        ChildHolderView holderView = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.cuslink_edit_child_item, null);
            holderView = new ChildHolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (ChildHolderView) convertView.getTag();
        }
        // A null child list for the group leaves the recycled row as it was, with no rebind.
        if (mChildList.get(groupPosition) != null) {
            CuslnkEditItem dataItem = mChildList.get(groupPosition).get(childPosition);
            if (dataItem != null) {
                showChildViews(groupPosition, childPosition, holderView, dataItem);
            }
        }
        return convertView;
    }

    /**
     * 说明： 显示childItem内部各个View的内容
     *
     * @param groupPosition
     * @param childPosition
     * @param holderView    组件Holder
     * @param dataItem      当前显示的数据Item
     */
    private void showChildViews(int groupPosition, int childPosition, ChildHolderView holderView,
                                CuslnkEditItem dataItem) {
        //0. 填充图标
        //0-1. 填充默认图标
        holderView.mImgbtnIcon.setImageResource(R.drawable.dev_icon_gws31);
        //1. 填充第一行文字
        if (!TextUtils.isEmpty(dataItem.name)) {
            holderView.mTxtLine1.setText(String.valueOf(dataItem.name));
        }

        //3. 填充右侧文字
        if (!TextUtils.isEmpty(dataItem.set_value)) {
            holderView.mTxtRight.setText(String.valueOf(dataItem.set_value));
        } else {
            holderView.mTxtRight.setText("");
        }
        // Runs after set_value has been written, so a rule item of type 1 blanks the right text
        // even when set_value is present.
        if (dataItem.rule_item != null
                && dataItem.rule_item.getItemType() == 1) {
            holderView.mTxtRight.setText(""); //右侧显示为空
        }

        //2. 填充图标
        //2-1. 填充设备图标
        if (!TextUtils.isEmpty(dataItem.icon_path)) {
            // The default icon set at the top stays in place when there is no path and the type is
            // neither 1 nor 8. This keeps a recycled row from showing the previous item's icon.
            bitmapUtils.display(holderView.mImgbtnIcon, dataItem.icon_path);
        } else if (dataItem.itemType == 1) { //定时
            holderView.mImgbtnIcon.setImageResource(R.drawable.dev_icon_timer);
        } else if (dataItem.itemType == 8) { //执行场景
            holderView.mImgbtnIcon.setImageResource(R.drawable.cuslink_exec_scene_mode);
            // Scene execution rows never show right-side text, and this overrides any set_value
            // applied above.
            holderView.mTxtRight.setText("");
        }

        //2. 填充第二行文字
        if (checkLin2Show(dataItem)) { //需要显示第二行
            holderView.mTxtLine2.setVisibility(View.VISIBLE);
            // Timer rows take their second line from line2. The other rows that pass checkLin2Show
            // take it from relation.
            if (dataItem.itemType == 1) {
                if (!TextUtils.isEmpty(dataItem.line2)) {
                    holderView.mTxtLine2.setText(String.valueOf(dataItem.line2));
                }
            } else {
                if (!TextUtils.isEmpty(dataItem.relation)) {
                    holderView.mTxtLine2.setText(String.valueOf(dataItem.relation));
                }
            }
        } else { //不显示第二行
            holderView.mTxtLine2.setVisibility(View.GONE);
        }

        //4. 填充点击添加项
        if (dataItem.itemType == 4) { //if添加项			        	
            holderView.mTxtAdd.setText(mContext.getString(R.string.cuslink_edit_if_add_desc));
            //显示添加项外部的view
            holderView.mViewAdd.setVisibility(View.VISIBLE);
            //隐藏mainitem view
            holderView.mViewMain.setVisibility(View.GONE);
            //隐藏侧滑view
            holderView.mLinSlide.setVisibility(View.GONE);
        } else if (dataItem.itemType == 5) { //then添加项
            holderView.mTxtAdd.setText(mContext.getString(R.string.cuslink_edit_then_add_desc));
            //显示添加项外部的view
            holderView.mViewAdd.setVisibility(View.VISIBLE);
            //隐藏mainitem view
            holderView.mViewMain.setVisibility(View.GONE);
            //隐藏侧滑view
            holderView.mLinSlide.setVisibility(View.GONE);
        } else { //非添加item         		
            //隐藏添加项外部的view
            holderView.mViewAdd.setVisibility(View.GONE);
            //显示mainitem view
            holderView.mViewMain.setVisibility(View.VISIBLE);
            //显示侧滑view
            holderView.mLinSlide.setVisibility(View.VISIBLE);

            // The right text is capped at half the screen width for timer rows, for example 540 px
            // on a 1080 px wide screen. Other rows are capped at 120 dp converted to pixels.
            if (dataItem.itemType == 1) { //定时执行的item
                holderView.mTxtRight.setMaxWidth(ScreenUtil.getScreenWidth() / 2);
            } else {
                holderView.mTxtRight.setMaxWidth(MyUtils.dip2px(mContext, 120));
            }
        }
        // Must follow the visibility changes for this item. The width computed here is passed to
        // the base adapter per child position, so add rows and timer rows report 0.
        int itemWidth = holderView.initSlideItemWidth(mContext, dataItem); //初始化侧滑item宽度
        setSlideWidth(groupPosition, childPosition, itemWidth);
        holderView.setSlideItemClick(mChildSwipeItemClickListener, dataItem); //添加监听器
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupHolderView holderView = null;
        // The empty view returned for a type 0 title carries the String tag "GroupEmpty" and has
        // no GroupHolderView. If the list hands that view back as convertView, a real group row is
        // inflated instead of casting the tag.
        if (convertView == null || convertView.getTag() instanceof String) {
            convertView = View.inflate(mContext, R.layout.cuslink_edit_group_item, null);
            holderView = new GroupHolderView(convertView);
            convertView.setTag(holderView);
        } else {
            holderView = (GroupHolderView) convertView.getTag();
        }

        CuslnkEditItemTitle titleItem = mGroupList.get(groupPosition);
        if (titleItem != null) {
            // Group rows report a slide width of 0, with -1 in place of a child position.
            setSlideWidth(groupPosition, -1, 0); //设置侧滑宽度为0

            // The returned view is 0×0 and GONE, so a type 0 group takes no space. The convertView
            // passed in is left unused.
            if (titleItem.type == 0) { //事件类别为0，返回空布局
                View emptyView = new View(mContext);
                emptyView.setTag("GroupEmpty");
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(0, 0);
                emptyView.setLayoutParams(layoutParams);
                emptyView.setVisibility(View.GONE);
                return emptyView;
            } else {
                //设置分组名称
                holderView.mTxtAction.setText(String.valueOf(titleItem.title));
                //波兰语时加宽组名称按钮
                if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                    // The group name button is 80 sp wide in Polish and 45 sp otherwise, converted
                    // to pixels through the application context.
                    holderView.mBtnGroupName.getLayoutParams().width
                            = (int) ScreenUtil.sp2px(CLibApplication.getAppContext(), 80);
                } else {
                    holderView.mBtnGroupName.getLayoutParams().width
                            = (int) ScreenUtil.sp2px(CLibApplication.getAppContext(), 45);
                }

                // Groups are styled by position and not by title type. Position 1 gets the IF
                // selector background and visible triangle, with the right area hidden. Every
                // other position gets the plain group colour and a hidden triangle.
                if (groupPosition == 1) { //设置IF的气泡状态
                    holderView.mBar.setBackgroundResource(R.drawable.selector_list_black15towhite);
                    holderView.mingTringle.setVisibility(View.VISIBLE);
                    holderView.mLlRight.setVisibility(View.GONE);
                    holderView.mBtnGroupName.setText(CLibApplication.getAppContext().getString(R.string.cuslink_edit_group_if));
                } else {
                    holderView.mBar.setBackgroundColor(mContext.getResources().getColor(R.color.cuslink_edit_group));
                    if (groupPosition == 2) { //设置THEN的气泡状态
                        holderView.mBtnGroupName.setText(CLibApplication.getAppContext().getString(R.string.cuslink_edit_group_then));
                        holderView.mLlRight.setVisibility(View.VISIBLE);
                        holderView.mImgVArrow.setImageResource(R.drawable.icon_comm_sort_point);
                        holderView.mImgVArrow.setColorFilter(mContext.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
                        // Tags the arrow with its group position as an Integer, so the shared sort
                        // listener can read which group was tapped from the view it receives.
                        holderView.mImgVArrow.setTag(Integer.valueOf(groupPosition));
                        if (mOnSortClickListener != null) {
                            holderView.mImgVArrow.setOnClickListener(mOnSortClickListener);
                        }
                    }
                    holderView.mingTringle.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the title row's subviews once per inflated group layout; mBar is the whole row.
     */
    private class GroupHolderView {
        public View mBar;               //标题区域View    
        public Button mBtnGroupName;    //按钮-组名称
        public TextView mTxtAction;     //文本view,显示当前分组为满足条件还是执行动作
        public ImageView mingTringle;   //小箭头
        public LinearLayout mLlRight;
        public ImageView mImgVArrow;

        //将组件加入HolderView中
        public GroupHolderView(View bar) {
            mBar = bar;
            mBtnGroupName = (Button) bar.findViewById(R.id.btn_group_name);
            mTxtAction = (TextView) bar.findViewById(R.id.txt_group_action);
            mingTringle = (ImageView) bar.findViewById(R.id.img_group_tringle);
            mLlRight = (LinearLayout) bar.findViewById(R.id.lin_cuslink_right);
            mImgVArrow = (ImageView) bar.findViewById(R.id.img_cuslink_right_arrow);
        }
    }

    /**
     * Caches one child row's subviews, so each bind only updates content and visibility.
     */
    private class ChildHolderView {
        //child单项中的组件
        public View mViewBar;                           //child的初始View
        public View mViewAdd;                           //添加项(if或then)的view
        public View mViewMain;                          //child item主体内容view
        public LinearLayout mLinSlide;                  //侧滑删除区域父ViewGroup
        public TextView mSlideTxtItem1;                 //侧滑处文字
        public ImageButton mImgbtnIcon;                 //子级图标
        public TextView mTxtLine1;                      //文本view,显示设备name，等
        public TextView mTxtLine2;                      //文本view,显示设备confirm，等
        public TextView mTxtRight;                      //文本view，右侧文字内容
        public TextView mTxtAdd;                        //文本view,点击添加文字        

        //将组件加入HolderView中
        public ChildHolderView(View barr) {
            mViewBar = barr;
            mViewAdd = barr.findViewById(R.id.rel_cuslink_main_add);
            mViewMain = barr.findViewById(R.id.rel_cuslink_main);
            mLinSlide = (LinearLayout) barr.findViewById(R.id.slide_container_1);
            mSlideTxtItem1 = (TextView) barr.findViewById(R.id.slide_text1);
            mImgbtnIcon = (ImageButton) barr.findViewById(R.id.btn_child_name);
            mTxtLine1 = (TextView) barr.findViewById(R.id.txt_cuslink_mid_line1);
            mTxtLine2 = (TextView) barr.findViewById(R.id.txt_cuslink_mid_line2);
            mTxtRight = (TextView) barr.findViewById(R.id.txt_cuslinkright);
            mTxtAdd = (TextView) barr.findViewById(R.id.txt_cuslink_add);
        }

        /**
         * 说明： 初始化侧滑的item宽度
         *
         * @param context 上下文环境  
         * @param uikitem
         */
        private int initSlideItemWidth(Context context, CuslnkEditItem uikitem) {
            //初始化宽度，添加条不显示侧滑删除
            int itemWidth = 0;
            // Types 4, 5 and 1 get a width of 0, so add rows and timer rows report no slide area.
            // Every other type gets 75 dp converted to pixels, for example 150 px at a density of
            // 2.0.
            if ((uikitem.itemType != 4)
                    && (uikitem.itemType != 5)
                    && (uikitem.itemType != 1)) {
                itemWidth = ScreenUtil.dp2px(context, 75);
            } else {
                itemWidth = 0;
            }
            return itemWidth;
        }

        /**
         * 说明： 设置侧滑删除或修改监听 
         *
         * @param listener   侧滑删除或修改监听
         * @param chilldItem childitem的内容数据
         */
        private void setSlideItemClick(final OnSwipeItemClickListener<CuslnkEditItem> listener,
                                       final CuslnkEditItem chilldItem) {
            // With a null listener the slide area gets no new click handler. With a listener, a
            // tap passes the bound item, a fixed 0, and the trimmed text currently shown in the
            // slide label.
            if (listener != null) {
                //侧滑删除的监听
                mLinSlide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String childText = mSlideTxtItem1.getText().toString().trim();
                        listener.onItemClick(chilldItem, 0, childText);
                    }
                });
            }
        }
    }

    /**
     * 说明： 外部调用，为排序按钮设置监听
     */
    public void setOnSortClickListener(View.OnClickListener listener) {
        // Only stored here. It is applied to the THEN arrow in getGroupView, and only when the
        // listener is non-null at bind time.
        mOnSortClickListener = listener;
    }
}
