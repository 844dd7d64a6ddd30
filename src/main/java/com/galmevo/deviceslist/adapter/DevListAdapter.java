/*
 * Binds a two-level list of DevLabelItem groups and their children to rows of one inflated layout,
 * where each row can carry up to four side-swipe buttons. Groups chosen by isShowEmptyGroup get a
 * hidden, zero-size header and are kept expanded, so their children appear as top-level rows.
 * Other groups show a full header row and stay collapsed. notifyDataSetChanged re-applies this
 * expand/collapse state after the inherited refresh. Every bound row passes its swipe-button width
 * to setSlideWidth, with childPosition -1 for group rows. DevViewHolder caches a row's views and
 * fills and wires the swipe buttons, either from fixed group actions or from a device's action bit
 * set.
 */
package com.galmevo.deviceslist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.data.SlipItemData;
import com.galmevo.linkage.label.BaseSwipeAdapter;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.BitSet;
import java.util.List;

/**
 * <p>Description : 设备列表适配器，支持侧滑操作</p>
 */
public class DevListAdapter extends BaseSwipeAdapter<DevLabelItem, DevLabelItem> {
    /**
     * Groups of the kinds tested in isShowEmptyGroup lose their header row when they have fewer
     * children than this. For example, a group with 2 children is shown without a header, while a
     * group with 3 or more keeps it.
     */
    public static final int THRESHOLD_SHOW_GROUP = 3;
    /**
     * Values for setFrom; they change which groups isShowEmptyGroup shows without a header.
     */
    public static final int FROM_DEV_LIST = 1;//来自设备列表
    public static final int FROM_GW_BELONG = 2;//来自网关所属列表
    public static final int FROM_SINGLE_LIST = 3;//来自单设备列表

    /**
     * Both listeners are optional; while one is null, this adapter attaches no click handler to
     * the matching right-side image or text.
     */
    private OnItemRightTextClickListener mRightTxtClickListener = null;
    private OnItemRightImgClickListener mRightImgClickListener = null;
    //标识来自哪个页面
    private int fromWhere = 0;

    /**
     * 是否需要展开分组
     */
    private void checkGroupNeedExpand() {
        // Nothing can be synced until there is group data and the inherited mSwipeListView is set.
        if (mGroupList == null || mGroupList.isEmpty() || mSwipeListView == null) {
            return;
        }

        int count = mGroupList.size();

        // Each group is driven to the same state that getGroupView forces: groups with an empty
        // header are expanded so their children show, and the rest are collapsed. The current
        // state is checked first, so no group is expanded or collapsed twice.
        for (int i = 0; i < count; i++) {

            if (isShowEmptyGroup(mGroupList.get(i), i)) {//创建空分组视图
                if (!mSwipeListView.isGroupExpanded(i)) {
                    mSwipeListView.expandGroup(i);
                }
            } else {
                if (mSwipeListView.isGroupExpanded(i)) {
                    mSwipeListView.collapseGroup(i);
                }
            }
        }

    }

    /**
     * 是否使用空分组视图
     */
    private boolean isShowEmptyGroup(DevLabelItem devLabelItem, int groupPosition) {
        // devType 5 groups and every group in the single-device list are shown headerless before
        // any child count is checked.
        if (devLabelItem.devType == 5 || fromWhere == FROM_SINGLE_LIST) {//直接展开
            return true;
        }
        // Multiplier for the GROUP_AIRPLUG_ENH child threshold: with IS_SUPPORT_WUKONG_PANEL the
        // group loses its header below 6 children, otherwise below 3.
        int wukongCount = 1;
        if (Config.IS_SUPPORT_WUKONG_PANEL) {
            wukongCount = 2;
        }
        //高小空气盒子特殊处理
        if (
                (devLabelItem.wuDev != null && devLabelItem.wuDev.getDevGroup() == WuGroup.GROUP_AIRPLUG_ENH
                        && getChildrenCount(groupPosition) < 3 * wukongCount)
                        //大棚空气盒子特殊处理
                        || (devLabelItem.wuDev != null && devLabelItem.wuDev.getDevGroup() == WuGroup.GROUP_SENSOR_6IN1
                        && getChildrenCount(groupPosition) < 6)
                        || (fromWhere == FROM_GW_BELONG && devLabelItem.devType == 2)
                        || devLabelItem.devType == 4
                        || (getChildrenCount(groupPosition) < THRESHOLD_SHOW_GROUP
                                && (devLabelItem.devType == 1
                                || (fromWhere == FROM_DEV_LIST
                                && (devLabelItem.devType == 0
                                || devLabelItem.devType == 2)
                        )))
                ) {
            // Worked case: from FROM_DEV_LIST, a devType 0 group with 2 children meets the last
            // clause (2 < 3) and has no header; with 3 children it falls through to false and
            // keeps its header. devType 4 is headerless at any count, and devType 2 always is when
            // fromWhere is FROM_GW_BELONG.
            return true;
        }
        return false;
    }

    public DevListAdapter(Context context, boolean hasHeader,List<DevLabelItem> groupList, List<List<DevLabelItem>> childList) {
        super(context, groupList, childList);
        // hasHeader is stored in the inherited mIndexOffset as 1 with a header and 0 without.
        if (hasHeader) {
            mIndexOffset = 1;
        } else {
            mIndexOffset = 0;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DevViewHolder holder;
        // A view tagged with a String is the "EmptyView" placeholder made by getGroupView. It has
        // no DevViewHolder, so a new row is inflated instead of casting its tag.
        if (convertView == null || (convertView.getTag() instanceof String)) {
            convertView = View.inflate(mContext, R.layout.item_list_new_dev, null);
            holder = new DevViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DevViewHolder) convertView.getTag();
        }

        AppStyleManager.setListItemClickSelectorStyle(mContext, holder.bar);
        // Child data is read from the inherited mChildList by group index and then child index.
        final DevLabelItem devLabelItem = mChildList.get(groupPosition).get(childPosition);

        holder.imgIcon.setImageRid(devLabelItem.devBigIcon);
        // When devIconColor is 0 no colors are applied here, so the icon keeps the colors it
        // already had.
        if (devLabelItem.devIconColor!=0){
            holder.imgIcon.setColors(devLabelItem.devIconColor,devLabelItem.devIconColor);
        }

        // 隐藏多余的项目
        holder.imgVLine1.setVisibility(View.GONE);

        // The text is cleared explicitly when empty, so a recycled row does not keep an earlier
        // device's name.
        if (!TextUtils.isEmpty(devLabelItem.devMainContent)) {
            holder.txtLine1.setText(devLabelItem.devMainContent);
        } else {
            holder.txtLine1.setText("");
        }

        // 设备状态处理, 如果有自定义状态视图, 添加到对应容器中, 显示对应容器
        if (devLabelItem.customDevStateView != null) {
            // With a custom state view, the plain status line is hidden and replaced by the
            // container that holds that view.
            holder.txtLine2.setVisibility(View.GONE);
            holder.customViewContainer.setVisibility(View.VISIBLE);
            // 容器中所有已经留在的视图全部移除
            holder.customViewContainer.removeAllViews();
            // 容器布局方式
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            /*
             * 自定义状态视图可能已有父视图,
             * 需先将其在父视图中移除掉，再添加到自身的容器中
             */
            if (devLabelItem.customDevStateViewParent != null) {
                // A view can have only one parent, and adding a view that still has one throws. So
                // the view is removed from the previous container first.
                devLabelItem.customDevStateViewParent.removeView(devLabelItem.customDevStateView);
            }
            // The new parent is recorded on the item, so the next bind, possibly into a different
            // row, can detach the view first.
            devLabelItem.customDevStateViewParent = holder.customViewContainer;
            holder.customViewContainer.addView(devLabelItem.customDevStateView, params);
        } else {
            holder.customViewContainer.setVisibility(View.GONE);
            holder.txtLine2.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(devLabelItem.devDescState)) {
                // An empty status text falls back to the connecting string.
                holder.txtLine2.setText(mContext.getString(R.string.sys_connecting));
            } else {
                holder.txtLine2.setText(devLabelItem.devDescState);
            }
        }

        // 竖线显示处理
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.vLine.getLayoutParams();
        // The separator starts at the left edge only for the very first row of the list; every
        // other row indents it by 16 dp. The existing params object is changed in place.
        if (groupPosition == 0 && childPosition == 0) {
            lp.leftMargin = 0;
        } else {
                lp.leftMargin = ScreenUtil.dp2px(mContext, 16);
        }

        // Label 处理
        if (devLabelItem.devExistLabel) {
            // When the item has a label, the label icon is shown and tinted label_icon_color,
            // replacing the black_20 tint set when the holder was created.
            holder.imgvLabel.setVisibility(View.VISIBLE);
            holder.imgvLabel.setColorFilter(mContext.getResources().getColor(R.color.label_icon_color));
        } else {
            holder.imgvLabel.setVisibility(View.GONE);
        }

        // 实时状态显示处理
        if (TextUtils.isEmpty(devLabelItem.devRealTimeState)) {
            holder.txtLine3.setVisibility(View.GONE);
        } else {
            holder.txtLine3.setVisibility(View.VISIBLE);
            holder.txtLine3.setText(devLabelItem.devRealTimeState);
        }

        // 右边图片
        if (devLabelItem.devRightIconRid != 0) {
            // A non-zero resource id shows the right-side icon, tinted with the color chosen by
            // DevLabelItem.getRightImgColor.
            holder.imgVRight.setVisibility(View.VISIBLE);
            holder.imgVRight.setImageResource(devLabelItem.devRightIconRid);
            holder.imgVRight.setColorFilter(DevLabelItem.getRightImgColor(mContext,devLabelItem));
        } else {
            holder.imgVRight.setVisibility(View.GONE);
        }

        // 右边文字
        if (TextUtils.isEmpty(devLabelItem.devRightDesc)) {
            holder.txtRight.setVisibility(View.GONE);
        } else {
            holder.txtRight.setVisibility(View.VISIBLE);
            holder.txtRight.setText(devLabelItem.devRightDesc);
        }

        // 右箭头显示处理
        if (devLabelItem.devRightArrowExist) {
            holder.imgVArrow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            holder.imgVArrow.setVisibility(View.INVISIBLE);
        }

        // 处理右侧滑item可用性显示, 更新侧滑宽度
        int slideWidth = holder.initSlideItemWidth(mContext, devLabelItem);
        // The swipe width is the sum of this row's visible swipe buttons, or 0 when there are
        // none, and is stored in the base class by group and child position.
        setSlideWidth(groupPosition, childPosition, slideWidth);

        // 设置侧滑item点击事件
        holder.setSlideItemClick(mChildSwipeItemClickListener, devLabelItem);

        // 设置列表右边点击事件
        if (mRightImgClickListener != null && devLabelItem.devRightIconRid != 0) {
            // The handler passes groupPosition, not childPosition, so a child row reports the
            // group it belongs to.
            holder.imgVRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRightImgClickListener.onItemRightImgClick(devLabelItem, groupPosition);
                }
            });
        }

        // A click handler is attached only when the right text is non-empty and a listener is
        // registered.
        if (mRightTxtClickListener != null && !TextUtils.isEmpty(devLabelItem.devRightDesc)) {
            holder.txtRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The text listener receives only the item, with no position.
                    mRightTxtClickListener.onItemRightTextClick(devLabelItem);
                }
            });
        }

        //设置描述容器文字的颜色
        holder.txtLine2.setTextColor(devLabelItem.devDescStateColor);

        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final DevLabelItem devLabelItem = mGroupList.get(groupPosition);
        if (isShowEmptyGroup(devLabelItem, groupPosition)) {
            // A headerless group gets a fresh zero-size, GONE placeholder instead of a header row.
            // Its String tag stops this method and getChildView from reusing it as a row.
            convertView = new View(mContext);
            convertView.setTag("EmptyView");
            convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
            convertView.setVisibility(View.GONE);

            if (mSwipeListView != null) {
                // The group is expanded here as well as in checkGroupNeedExpand, so its children
                // show even before the next notifyDataSetChanged.
                mSwipeListView.expandGroup(groupPosition);
            }

            // childPosition -1 addresses the group row itself; a width of 0 means the hidden
            // header has no swipe buttons.
            setSlideWidth(groupPosition, -1, 0);

            Log.Activity.e("zzzzzz" + " create empty view,groupPosition = " + groupPosition);

        } else {

            DevViewHolder holder;
            // Only views that carry a DevViewHolder are reused, so a placeholder View is always
            // replaced.
            if (convertView == null || !(convertView.getTag() instanceof DevViewHolder)) {
                convertView = View.inflate(mContext, R.layout.item_list_new_dev, null);
                holder = new DevViewHolder(mContext, convertView);
                convertView.setTag(holder);
            } else {
                holder = (DevViewHolder) convertView.getTag();
            }
            AppStyleManager.setListItemClickSelectorStyle(mContext, holder.bar);

            // 隐藏多余的项目
            holder.imgVLine1.setVisibility(View.GONE);
            // Header rows never show the real-time line or the label icon.
            holder.txtLine3.setVisibility(View.GONE);
            holder.imgvLabel.setVisibility(View.GONE);

            //头像显示
            holder.imgIcon.setImageRid(devLabelItem.devBigIcon);
            if (devLabelItem.devIconColor!=0){
                holder.imgIcon.setColors(devLabelItem.devIconColor,devLabelItem.devIconColor);
            }

            // 右边箭头显示
            if(devLabelItem.devRightArrowExist)
                holder.imgVArrow.setVisibility(View.VISIBLE);
            else
                holder.imgVArrow.setVisibility(View.INVISIBLE);

            // 右边图片
            if (devLabelItem.devRightIconRid != 0) {
                holder.imgVRight.setVisibility(View.VISIBLE);
                holder.imgVRight.setImageResource(devLabelItem.devRightIconRid);
                holder.imgVRight.setColorFilter(DevLabelItem.getRightImgColor(mContext,devLabelItem));
            } else {
                holder.imgVRight.setVisibility(View.GONE);
            }

            // 右边文字显示
            if (TextUtils.isEmpty(devLabelItem.devRightDesc))
                holder.txtRight.setVisibility(View.GONE);
            else {
                holder.txtRight.setVisibility(View.VISIBLE);
                holder.txtRight.setText(devLabelItem.devRightDesc);
            }


            // 设置列表右边点击事件
            if (mRightImgClickListener != null && devLabelItem.devRightIconRid != 0) {
                holder.imgVRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mRightImgClickListener.onItemRightImgClick(devLabelItem, groupPosition);
                    }
                });
            }

            if (mRightTxtClickListener != null && !TextUtils.isEmpty(devLabelItem.devRightDesc)) {
                holder.txtRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mRightTxtClickListener.onItemRightTextClick(devLabelItem);
                    }
                });
            }

            // 收起分组
            if (mSwipeListView != null){
                // A group with a visible header is kept collapsed, matching checkGroupNeedExpand,
                // so only the header row shows.
                mSwipeListView.collapseGroup(groupPosition);
            }

            // 侧滑条目的显示, 更新侧滑宽度
            int slideWidth = holder.initSlideItemWidth(mContext, devLabelItem);
            // Group rows report their swipe width with childPosition -1, and their buttons go to
            // the group swipe listener rather than the child one.
            setSlideWidth(groupPosition, -1, slideWidth);
            // 设置侧滑item点击事件
            holder.setSlideItemClick(mGroupSwipeItemClickListener, devLabelItem);

            // 设备名显示
            if (!TextUtils.isEmpty(devLabelItem.devMainContent)) {
                // Unlike getChildView, an empty name leaves the current text unchanged.
                holder.txtLine1.setText(devLabelItem.devMainContent);
            }

            holder.txtLine2.setTextColor(devLabelItem.devDescStateColor);
            // Group names are colored main_color.
            holder.txtLine1.setTextColor(mContext.getResources().getColor(R.color.main_color));

            // 竖线的显示
            holder.vLine.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.vLine.getLayoutParams();
            if (groupPosition == 0) {
                lp.leftMargin = 0;
            } else {
                lp.leftMargin = ScreenUtil.dp2px(mContext, 16);
            }

            // For devType 0 or 3, an isAlarm of 0 or 1 shows the online count. For example,
            // onlineDevNum 2 and totalDevNum 5 give the online string followed by " 2/5". Any
            // other isAlarm shows devDescState if it is non-empty and otherwise leaves the line as
            // it was.
            if (devLabelItem.devType == 0 || devLabelItem.devType == 3) {//处理报警
                if (devLabelItem.isAlarm != 1 && devLabelItem.isAlarm != 0) {
                    if (!TextUtils.isEmpty(devLabelItem.devDescState)) {
                        holder.txtLine2.setText(devLabelItem.devDescState);
                    }
                } else {
                    holder.txtLine2.setText(
                            mContext.getString(R.string.sys_dev_state_online) + " "
                                    + devLabelItem.onlineDevNum + "/"
                                    + devLabelItem.totalDevNum
                    );
                }
            } else if (devLabelItem.devType == 3) {//遥控器的处理
                DevInfo devInfo = devLabelItem.devInfo;
                if (devInfo !=null){
                    RFDevGwInfo.buildRmtCtrlDevInfo(devInfo);
                }
                holder.txtLine2.setText(
                        mContext.getString(R.string.sys_dev_state_online) + " "
                                + devLabelItem.onlineDevNum + "/"
                                + devLabelItem.totalDevNum
                );
            } else if (devLabelItem.devType == 1) {//处理未绑定设备
                // The count and the suffix are joined directly: totalDevNum 4 gives "4" followed
                // at once by the f_list_unbind_num text.
                holder.txtLine2.setText(String.valueOf(devLabelItem.totalDevNum + mContext.getString(R.string.f_list_unbind_num)));
            } else if (devLabelItem.devType == 2) {//处理未入网设备
                // devType 2 headers use the same form with the f_list_scan_num suffix.
                holder.txtLine2.setText(String.valueOf(devLabelItem.totalDevNum + mContext.getString(R.string.f_list_scan_num)));
            }

            // 文字为空时显示默认字符串
            if (TextUtils.isEmpty(holder.txtLine2.getText().toString())) {
                // Any header that still has no status text at this point shows the connecting
                // string.
                holder.txtLine2.setText(mContext.getString(R.string.sys_connecting));
            }
        }

        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        // The inherited refresh runs first, so getChildrenCount sees the new data before the
        // expand/collapse state is re-applied.
        super.notifyDataSetChanged();
        checkGroupNeedExpand();
    }

    /**
     * 设置从哪儿进来的，以便于控制设备的分组
     * @param from 修饰常量
     */
    public void setFrom(int from) {
        // The new value is used by later binds and by the next notifyDataSetChanged; calling this
        // does not refresh the list by itself.
        fromWhere = from;
    }

    /**
     * 列表右边点击事件
     */
    public interface OnItemRightImgClickListener {
        /**
         * position is the group position for group rows and child rows alike.
         */
        public void onItemRightImgClick(DevLabelItem item, int position);
    }

    public void setRightImgClickListener(OnItemRightImgClickListener listener) {
        mRightImgClickListener = listener;
    }

    public interface OnItemRightTextClickListener {
        public void onItemRightTextClick(DevLabelItem item);
    }

    public void setRightTextClickListener(OnItemRightTextClickListener listener) {
        mRightTxtClickListener = listener;
    }

    /**
     * DevViewHolder
     * 设备列表item 包含实时状态
     */
    static class DevViewHolder {

        /**
         * This view gets the list-item click selector style on every bind.
         */
        public View bar = null;

        /**
         * rootView
         */
        public View rootView = null;
        /**
         * 竖线
         */
        public View vLine = null;
        /**
         * 左边图片
         */
        public BaseButton imgIcon = null;
        /**
         * 隐藏多余的项目
         */
        public BaseButton imgVLine1 = null;

        /**
         * 第一行
         */
        public TextView txtLine1 = null;

        /**
         * 第二行
         */
        public TextView txtLine2 = null;

        /**
         * 第三行
         */
        public TextView txtLine3 = null;

        /**
         * 标签是否存在
         */
        public ImageView imgvLabel = null;

        /**
         * 自定义状态显示容器
         */
        public LinearLayout customViewContainer = null;

        /**
         * 右边图片
         */
        public ImageView imgVRight = null;

        /**
         * 右边文字
         */
        public TextView txtRight = null;

        /**
         * 右箭头
         */
        public ImageView imgVArrow = null;

        /**
         * 侧滑item
         */
        public LinearLayout slideLlContainer1 = null;
        /**
         * The four containers, each with its own icon and text, hold at most four swipe buttons;
         * any action past the fourth is not shown.
         */
        public ImageView slideImgVItem1 = null;
        public TextView slideTxtItem1 = null;

        public LinearLayout slideLlContainer2 = null;
        public ImageView slideImgVItem2 = null;
        public TextView slideTxtItem2 = null;

        public LinearLayout slideLlContainer3 = null;
        public ImageView slideImgVItem3 = null;
        public TextView slideTxtItem3 = null;

        public LinearLayout slideLlContainer4 = null;
        public ImageView slideImgVItem4 = null;
        public TextView slideTxtItem4 = null;

        public DevViewHolder(Context context ,View view) {
            rootView = view;

            bar = rootView.findViewById(R.id.lin_list_new_bar);
            imgIcon = (BaseButton) rootView.findViewById(R.id.baseBtn_newlist_left_img);
            // This is the default icon color for a new holder; binds change the icon colors only
            // when devIconColor is non-zero.
            imgIcon.setColor(context.getResources().getColor(R.color.read_gray));

            RelativeLayout.LayoutParams rlpLeft = (RelativeLayout.LayoutParams) imgIcon.getLayoutParams();
            // The width is copied from the height, so the icon is square whatever width the layout
            // gives it.
            rlpLeft.width = rlpLeft.height;
            rlpLeft.leftMargin = ScreenUtil.dp2px(context, 16);
            rlpLeft.topMargin = ScreenUtil.dp2px(context, 10);
            rlpLeft.bottomMargin = ScreenUtil.dp2px(context, 10);
            imgIcon.setLayoutParams(rlpLeft);

            // The shape and style codes are passed to BaseButton as given. The icon is made
            // non-clickable so it does not take the row's taps.
            imgIcon.setShape(3);
            imgIcon.setStyle(2);
            imgIcon.setClickable(false);

            vLine = rootView.findViewById(R.id.v_new_dev_line);

            imgVLine1 = (BaseButton) rootView.findViewById(R.id.img_newlist_line1);
            txtLine1 = (TextView) rootView.findViewById(R.id.txt_newlist_line1);
            txtLine2 = (TextView) rootView.findViewById(R.id.txt_newlist_mid_line2);
            txtLine3 = (TextView) rootView.findViewById(R.id.txt_newlist_mid_line3);
            imgvLabel = (ImageView) rootView.findViewById(R.id.imgv_newlist_label_exist);
            customViewContainer = (LinearLayout) rootView.findViewById(R.id.ll_custom_state_view_container);
            imgVRight = (ImageView) rootView.findViewById(R.id.img_newlist_right);
            txtRight = (TextView) rootView.findViewById(R.id.txt_newlist_right);
            imgVArrow = (ImageView) rootView.findViewById(R.id.img_newlist_right_arrow);

            slideLlContainer1 = (LinearLayout) rootView.findViewById(R.id.slide_container_1);
            slideImgVItem1 = (ImageView) rootView.findViewById(R.id.slide_img1);
            slideTxtItem1 = (TextView) rootView.findViewById(R.id.slide_text1);

            slideLlContainer2 = (LinearLayout) rootView.findViewById(R.id.slide_container_2);
            slideImgVItem2 = (ImageView) rootView.findViewById(R.id.slide_img2);
            slideTxtItem2 = (TextView) rootView.findViewById(R.id.slide_text2);

            slideLlContainer3 = (LinearLayout) rootView.findViewById(R.id.slide_container_3);
            slideImgVItem3 = (ImageView) rootView.findViewById(R.id.slide_img3);
            slideTxtItem3 = (TextView) rootView.findViewById(R.id.slide_text3);

            slideLlContainer4 = (LinearLayout) rootView.findViewById(R.id.slide_container_4);
            slideImgVItem4 = (ImageView) rootView.findViewById(R.id.slide_img4);
            slideTxtItem4 = (TextView) rootView.findViewById(R.id.slide_text4);

            // 标签的 tint 处理
            int labelTintColor = context.getResources().getColor(R.color.black_20);
            // Default label tint; getChildView replaces it with label_icon_color when it shows the
            // label.
            imgvLabel.setColorFilter(labelTintColor);
        }

        /**
         * 初始化侧滑的item
         * @param context
         * @param devLabelItem
         * @return width of the slide item layout
         */
        private int initSlideItemWidth(Context context, DevLabelItem devLabelItem){
            int slideWidth = 0;
            // 初始状态侧滑按钮为不可见状态
            slideLlContainer1.setVisibility(View.GONE);
            slideLlContainer2.setVisibility(View.GONE);
            slideLlContainer3.setVisibility(View.GONE);
            slideLlContainer4.setVisibility(View.GONE);
            // 无slide item
            if (devLabelItem.devType == 2 ||
                    devLabelItem.devType == 1){
                // devType 1 and 2 rows get no swipe buttons and width 0, matching
                // setSlideItemClick, which wires nothing for them.
                return slideWidth;
            }

            // 各个侧滑item图标的处理
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devLabelItem.devInfo);

            // 设置侧滑item个数
            if(devLabelItem.groupType == 1){
                int action1 = 0;
                int action2 = 0;
                // Group rows use fixed action pairs: devAttr 2 or 3 maps to actions 1 and 2, and
                // devAttr 1 maps to actions 8 and 9. Any other devAttr leaves both at 0, so no
                // buttons are shown.
                if(devLabelItem.devAttr == 2 ||
                        devLabelItem.devAttr == 3) {
                    action1 = 1;
                    action2 = 2;
                }else if (devLabelItem.devAttr == 1){
                    action1 = 8;
                    action2 = 9;
                }

                // 侧滑不需要显示时，直接返回
                if(action1 == 0 || action2 == 0){
                    return slideWidth;
                }

                // 左侧滑动按钮处理
                SlipItemData slipItem = wuDev.getGroupSlipItemByAction(context, action1);
                LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) slideLlContainer1.getLayoutParams();
                // Each button is 70 dp wide, so the two group buttons add 140 dp, converted to
                // pixels, to the width.
                lllp.width = ScreenUtil.dp2px(context, 70);
                slideLlContainer1.setLayoutParams(lllp);
                // 更新item显示
                slideLlContainer1.setBackgroundResource(slipItem.mBgColor);
                slideLlContainer1.setVisibility(View.VISIBLE);
                slideImgVItem1.setImageResource(slipItem.mImgId);
                slideImgVItem1.setColorFilter(Color.WHITE);
                slideTxtItem1.setText(slipItem.mDesc);
                // Running total of the visible button widths, returned to the caller as the row's
                // swipe width.
                slideWidth = slideWidth  + lllp.width;

                // 右侧滑动按钮处理
                slipItem = wuDev.getGroupSlipItemByAction(context, action2);
                lllp = (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
                lllp.width = ScreenUtil.dp2px(context, 70);
                slideLlContainer2.setLayoutParams(lllp);
                // 更新item显示
                slideLlContainer2.setBackgroundResource(slipItem.mBgColor);
                slideLlContainer2.setVisibility(View.VISIBLE);
                slideImgVItem2.setImageResource(slipItem.mImgId);
                slideImgVItem2.setColorFilter(Color.WHITE);
                slideTxtItem2.setText(slipItem.mDesc);
                slideWidth = slideWidth  + lllp.width;

            }else if(wuDev != null){
                // Each set bit in the device's BitSet is one swipe action number.
                BitSet actions = wuDev.getSlideActions(devLabelItem.devInfo);
                // The array is sized by the number of set bits. Bits are collected from 16 down to
                // 0 and then reversed, so the actions end up in ascending order.
                int [] actionNums = new int [actions.cardinality()];
                int count = 0;
                // 读取个数，提取每一位action值
                for(int i = 16; i >= 0; i--){
                    if(actions.get(i)){
                        actionNums[count] = i;
                        count ++;
                    }
                }
                // 交换位置
                int temp = 0;
                // Reversal example: set bits 3, 7 and 12 are collected as [12, 7, 3] and become
                // [3, 7, 12], so the lowest action goes to the first container.
                for (int i=0; i<actionNums.length/2; i++) {
                    temp = actionNums[i];
                    actionNums[i] = actionNums[actionNums.length - 1 - i];
                    actionNums[actionNums.length - 1 - i] = temp;
                }

                // 判断侧滑按钮
                for(int i = 0; i < actionNums.length; i++){
                    LinearLayout slideLl = null;
                    ImageView slideImgv = null;
                    TextView slideTxt = null;
                    // Position i fills container i+1, and the fifth and later actions are skipped.
                    if(i == 0){
                        slideLl = slideLlContainer1;
                        slideImgv = slideImgVItem1;
                        slideTxt = slideTxtItem1;
                    }else if(i == 1){
                        slideLl = slideLlContainer2;
                        slideImgv = slideImgVItem2;
                        slideTxt = slideTxtItem2;
                    }else if(i == 2){
                        slideLl = slideLlContainer3;
                        slideImgv = slideImgVItem3;
                        slideTxt = slideTxtItem3;
                    }else if(i == 3){
                        slideLl = slideLlContainer4;
                        slideImgv = slideImgVItem4;
                        slideTxt = slideTxtItem4;
                    }else {
                        continue;
                    }
                    SlipItemData slipItem = wuDev.getSlipItemByAction(context, devLabelItem.devInfo , actionNums[i]);
                    // A null slip item leaves its container hidden and adds no width; the later
                    // actions still use their own containers and are not shifted left.
                    if(slipItem != null) {
                        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) slideLl.getLayoutParams();
                        lllp.width = ScreenUtil.dp2px(context, 70);
                        slideLl.setLayoutParams(lllp);

                        // 更新item显示
                        slideLl.setBackgroundResource(slipItem.mBgColor);

                        slideImgv.setImageResource(slipItem.mImgId);
                        slideImgv.setColorFilter(Color.WHITE);

                        slideTxt.setText(slipItem.mDesc);
                        slideTxt.setTextColor(Color.WHITE);

                        // bg, img, txt均设置后再显示，
                        slideLl.setVisibility(View.VISIBLE);

                        // Each resolved action adds 70 dp, converted by ScreenUtil.dp2px; three
                        // resolved actions give a total of 3 × 70 dp.
                        slideWidth = slideWidth + lllp.width;
                    }
                }
            }
            return slideWidth;
        }

        /**
         * 设置侧滑的item的点击事件
         * @param listener
         * @param devLabelItem
         */
        private void setSlideItemClick(final BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> listener, final DevLabelItem devLabelItem){
            // With no listener nothing is wired; devType 1 and 2 rows have no buttons, as in
            // initSlideItemWidth.
            if(listener == null || devLabelItem.devType == 2 ||
                    devLabelItem.devType == 1){
                return;
            }
            
            if(devLabelItem.groupType == 1){
                slideLlContainer1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 编辑click click事件处理
                        String actionName = slideTxtItem1.getText().toString().trim();
                        // The action name is read from the button text at click time, so it is the
                        // trimmed label set by the latest initSlideItemWidth; the index is the
                        // button's position.
                        listener.onItemClick(devLabelItem, 0 , actionName );
                    }
                });


                slideLlContainer2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 编辑click click事件处理
                        String actionName = slideTxtItem2.getText().toString().trim();
                        // The second group button reports index 1, matching the action2 container
                        // filled in initSlideItemWidth.
                        listener.onItemClick(devLabelItem, 1 , actionName );
                    }
                });
            }else {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devLabelItem.devInfo);
                if(wuDev != null){
                    BitSet actions = wuDev.getSlideActions(devLabelItem.devInfo);
                    // This uses the same bit extraction and ascending order as initSlideItemWidth,
                    // so slide_index matches the container each action was drawn in.
                    int [] actionNums = new int [actions.cardinality()];
                    int count = 0;
                    // 读取个数，提取每一位action值
                    for(int i = 16; i >= 0; i--){
                        if(actions.get(i)){
                            actionNums[count] = i;
                            count ++;
                        }
                    }
                    // 交换位置
                    int temp = 0;
                    for (int i=0; i<actionNums.length/2; i++) {
                        temp = actionNums[i];
                        actionNums[i] = actionNums[actionNums.length - 1 - i];
                        actionNums[actionNums.length - 1 - i] = temp;
                    }

                    // 判断侧滑按钮
                    for(int  i = 0; i < actionNums.length; i++){
                        LinearLayout slideLl = null;
                        TextView slideTxt = null;
                        // A final copy of the index, so the anonymous listener below can capture
                        // it.
                        final int slide_index;
                        if(i == 0){
                            slideLl = slideLlContainer1;
                            slideTxt = slideTxtItem1;
                            slide_index = 0;
                        }else if(i == 1){
                            slideLl = slideLlContainer2;
                            slideTxt = slideTxtItem2;
                            slide_index = 1;
                        }else if(i == 2){
                            slideLl = slideLlContainer3;
                            slideTxt = slideTxtItem3;
                            slide_index = 2;
                        }else if(i == 3){
                            slideLl = slideLlContainer4;
                            slideTxt = slideTxtItem4;
                            slide_index = 3;
                        }else {
                            continue;
                        }

                        // 编辑的click事件
                        final TextView textView = slideTxt;
                        // Handlers are attached even to containers whose slip item was null; those
                        // containers stay GONE from initSlideItemWidth and so receive no taps.
                        slideLl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 编辑click click事件处理
                                String actionName = textView.getText().toString().trim();
                                listener.onItemClick(devLabelItem, slide_index , actionName );
                            }
                        });
                    }
                }
            }
        }
    }
}
