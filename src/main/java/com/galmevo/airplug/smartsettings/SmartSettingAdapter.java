/*
 * Binds a list of settings items to rows of one shared layout, choosing per item type which parts
 * to show: checkbox, arrow or check icon, volume slider, sectioned slider or text field. The
 * visible list is a flattened copy kept in mDataSource by modifyDataSource: collapsed expandable
 * headers appear alone, expanded ones are followed by their child items. Row click and change
 * handlers report through each item's OnSelectedListener. Expandable handlers also flip
 * mSelectStat or update the header's selection, then call notifyDataSetChanged, which re-flattens
 * the list before redrawing. They then scroll the list back to the affected header.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSeekBarSection;
import com.ixnezo.view.CustomSeekBarSection.OnProgressChangedListener;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.SettingsItemType;
import com.galmevo.common.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用于智能配置的适配器
 */
public class SmartSettingAdapter extends BaseListAdapter<SmartSettingsItem> {
    /**
     * Builds the adapter and flattens the given items once, so rows are correct before the first
     * notifyDataSetChanged.
     */
    public SmartSettingAdapter(Context context, List<SmartSettingsItem> dataSource) {
        // Runs first because modifyDataSource reads and rewrites the inherited mDataSource.
        super(context, dataSource);
        // 首次加载，需要初始化过滤一次数据源
        modifyDataSource();
    }

    /**
     * Inflates a fresh row on every call and ignores convertView. Each row therefore starts from
     * the layout's default visibility and has no listeners left over from another item, and the
     * switch only has to set what differs from those defaults.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 初始化控件
        final SmartSettingHolder holder = new SmartSettingHolder();
        // Inflated without a parent, so the row's root layout params come from the ListView when
        // it is attached.
        View contentView = View.inflate(mContext, R.layout.item_list_smart_settings, null);
        // initView also resets the top line to visible and hides the sectioned slider, which only
        // SEEKBAR_SECTION turns back on.
        holder.initView(contentView);

        // 空白
        final SmartSettingsItem item = mDataSource.get(position);
        // The top spacer separates groups and is shown only when the item asks for it.
        holder.mTopEmpty.setVisibility(item.mShowTopEmpty ? View.VISIBLE : View.GONE);

        // The first item of a group gets a full-width top line; later items start it 16dp in.
        // Child rows may push it further to 44dp below.
        if (item.mFirstItem) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
            lp.leftMargin = ScreenUtil.dp2px(mContext, 0f);
            holder.mLineTop.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
            lp.leftMargin = ScreenUtil.dp2px(mContext, 16f);
            holder.mLineTop.setLayoutParams(lp);
        }
        // mColorLine and the other mColor fields are resource ids, resolved here through getColor.
        holder.mLineTop.setBackgroundColor(getColor(item.mColorLine));
        // Only the group's last item draws a bottom line. Expanded headers and some child rows
        // change this again inside the switch.
        if (item.mLastItem) {
            holder.mLineBotton.setVisibility(View.VISIBLE);
            holder.mLineBotton.setBackgroundColor(getColor(item.mColorLine));
        } else {
            holder.mLineBotton.setVisibility(View.GONE);
        }

        // 标题部分
        if (TextUtils.isEmpty(item.mTitleDescLeft) && TextUtils.isEmpty(item.mTitleDescRight)) {
            // The title strip is hidden only when both titles are empty; one non-empty side is
            // enough to show it.
            holder.mLlTitleContent.setVisibility(View.GONE);
        } else {
            holder.mLlTitleContent.setVisibility(View.VISIBLE);
            // 检测左边title内容是否显示
            String  leftTxt = TextUtils.isEmpty(item.mTitleDescLeft) ? null : item.mTitleDescLeft.trim();
            checkContent(leftTxt, holder.mTxtTitleLeft, item.mColorTitleLeft);

            // 检测右边title内容是否显示
            boolean rightTitleShown = checkContent(item.mTitleDescRight, holder.mTxtTitleRight, item.mColorTitleRight);
            // The right title is clickable only when it is shown and the item has a listener for
            // it. The listener receives the title view with null for both values.
            if (rightTitleShown && item.mTitleRightClickListenr != null) {
                holder.mTxtTitleRight.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.mTitleRightClickListenr.onSelected(holder.mTxtTitleRight, null, null);
                    }
                });
            }
        }

        // 是否需要设置为大主item
        if (item.mIsLargeItem) {
            // setMargins works in pixels, so these 15/5 and 15 values are raw px, not dp.
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.mTxtContentMain.getLayoutParams();
            lp1.setMargins(0, 15, 0, 5);
            holder.mTxtContentMain.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.mTxtContentDesc.getLayoutParams();
            lp2.setMargins(0, 0, 0, 15);
            holder.mTxtContentDesc.setLayoutParams(lp2);
        }

        // 内容布局左边距复位
        RelativeLayout.LayoutParams lpR = (RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
        lpR.leftMargin = ScreenUtil.dp2px(mContext, 0f);
        holder.mLlContentView.setLayoutParams(lpR);

        // 主描述部分
        checkContent(item.mContentMain, holder.mTxtContentMain, item.mColorContentMain);
        checkContent(item.mContentDesc, holder.mTxtContentDesc, item.mColorContentDesc);
        checkContent(item.mSelectDesc, holder.mTxtSelectDesc, item.mColorSelectDesc);

        // Each case sets visibility, icon, background and listeners for one item type. Types not
        // listed keep the layout defaults.
        switch (item.mItemType) {
            case SINGLE_CHOICE:{ // 单项选择
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                holder.mLlAlarm.setVisibility(View.GONE);
                holder.mImgVRightIcon.setVisibility(View.GONE);
                
                // 设置单选框状态
                holder.mChbSelect.setVisibility(View.VISIBLE);
                // The state is set before the listener is attached, so binding the row does not
                // fire a change callback.
                holder.mChbSelect.setChecked(item.mSelectStat);
                
                // 设置item背景色
                holder.mRlContentView.setBackgroundColor(getColor(item.mColorItemBg));
                
                // item单项选择事件
                if (item.mItemListener != null) {
                    // The listener receives the previous state and the new one. Unchecking passes
                    // (true, false), for example.
                    holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The item's mSelectStat is not changed here; keeping it current is
                            // left to the listener.
                            item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
                        }
                    });
                }
                break;
            }
            
            // Combines a checkbox with a clickable row, and each has its own listener. Row clicks
            // go to mExtraObj when it is an OnSelectedListener, checkbox changes go to
            // mItemListener.
            case SINGLE_CHOICE_PRO:{ // 带点击的复选按钮
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                holder.mLlAlarm.setVisibility(View.GONE);
                holder.mImgVRightIcon.setVisibility(View.GONE);
                
                // 设置单选框状态
                holder.mChbSelect.setVisibility(View.VISIBLE);
                holder.mChbSelect.setChecked(item.mSelectStat);
                
                // 设置item点击效果
                holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
                
                // item点击事件
                if (item.mExtraObj != null && item.mExtraObj instanceof OnSelectedListener) {
                    // The row click passes the main text and the selection text as the two values.
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OnSelectedListener)item.mExtraObj).onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                        }
                    });
                }
                
                // item复选框事件
                if (item.mItemListener != null) {
                    holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // 参数：改变前的状态，改变后的状态
                            item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
                        }
                    });
                }
                break;
            }
            
            // A navigation row: no checkbox, a gray-tinted arrow icon, and a click that forwards
            // the main and selection text.
            case DEFAULT_MORE:{ // 普通的跳转
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                
                // 隐藏多选按钮
                holder.mChbSelect.setVisibility(View.GONE);
                
                // 显示右边图标
                holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                
                // 右点击图
                holder.mImgVRightIcon.setImageResource(R.drawable.ic_right_next);
                // SRC_IN keeps the arrow's shape and paints it entirely in the gray color.
                holder.mImgVRightIcon.setColorFilter(mContext.getResources().getColor(R.color.black_15), Mode.SRC_IN);
                
                // 设置item点击效果
                holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
                
                
                // 显示item点击事件
                if (item.mItemListener != null) {
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                        }
                    });
                }
                break;
            }
            
            // Same as DEFAULT_MORE but the icon is hidden (GONE), so the text can use the full row
            // width.
            case DEFAULT_NONE:{ // 无右边图标的普通项
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                
                // 隐藏多选按钮
                holder.mChbSelect.setVisibility(View.GONE);
                
                // 隐藏右边图标
                holder.mImgVRightIcon.setVisibility(View.GONE);
                
                // 设置item点击效果
                holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
                
                // 显示item点击事件
                if (item.mItemListener != null) {
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                        }
                    });
                }
                break;
            }
            
            // Expandable header. Its mSelectStat means expanded, and modifyDataSource adds its
            // children right after it while it is true.
            case EXTENSIBLE_MAIN: // 可伸缩主item
            case EXTENSIBLE_MAIN_EXTRA:{
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                
                // 设置item背景为全局背景色
                holder.mRlContentView.setBackgroundColor(getColor(item.mColorItemBg));

                // item选项的标识符判断
                boolean multiple = false;
                // mExtraObj set to Boolean true selects the checkbox form. Anything else,
                // including null, selects the arrow-icon form.
                if (item.mExtraObj != null && item.mExtraObj instanceof Boolean)
                {
                    multiple = (Boolean) item.mExtraObj;
                }
                if (multiple) {
                    // 多选
                    holder.mImgVRightIcon.setVisibility(View.GONE);
                    holder.mChbSelect.setVisibility(View.VISIBLE);
                    
                    // While expanded, the bottom line is hidden because the child rows follow
                    // directly and draw their own lines.
                    if (item.mSelectStat) {
                        // 设置单选框状态
                        holder.mChbSelect.setChecked(true);
                        // item底部横线隐藏
                        holder.mLineBotton.setVisibility(View.GONE);
                    } else {
                        // 设置单选框状态
                        holder.mChbSelect.setChecked(false);
                    }
                    
                    // item单项选择事件
                    holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        // The checkbox toggles expansion. The listener sees (old, new) state, and
                        // the item is then updated and the list re-flattened and redrawn.
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (item.mItemListener != null)  {
                                item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
                            }
                            
                            // Must be set before notifyDataSetChanged, because modifyDataSource
                            // reads mSelectStat to decide whether the children are added.
                            item.mSelectStat = isChecked;
                            notifyDataSetChanged();
                            // position was captured at bind time. scrollToPos ignores it if it no
                            // longer falls inside the rebuilt list.
                            scrollToPos(position);
                        }
                    });
                } else {
                    // 只能单选
                    holder.mChbSelect.setVisibility(View.GONE);

                    // 显示图标
                    holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                    // The arrow-icon form tints the same icon with the main color when expanded
                    // and gray when collapsed.
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible);
                    
                    if (item.mSelectStat) {
                        // The one-argument setColorFilter uses SRC_ATOP, unlike the SRC_IN calls
                        // elsewhere in this file.
                        holder.mImgVRightIcon.setColorFilter(mContext.getResources().getColor(R.color.main_color));
                        
                        // item底部横线隐藏
                        holder.mLineBotton.setVisibility(View.GONE);
                        
                    } else {
                        holder.mImgVRightIcon.setColorFilter(mContext.getResources().getColor(R.color.black_15), Mode.SRC_IN);
                    }
                    
                    // A row click flips expansion. The listener gets null and the new state as the
                    // string "true" or "false", then the list is rebuilt and scrolled to this
                    // header.
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.mSelectStat = !item.mSelectStat;
                            
                            if (item.mItemListener != null) {
                                item.mItemListener.onSelected(holder.mLlRootView, null, String.valueOf(item.mSelectStat));
                            }
                            
                            notifyDataSetChanged();
                            
                            scrollToPos(position);
                        }
                    });
                }
                break;
            }
            
            // Child of an EXTENSIBLE_MAIN header. It is either a navigation row (mExtraObj Boolean
            // true) or one option of a single-choice group.
            case EXTENSIBLE_ITEM:{ // 可伸缩子项
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                
                // Children never show the checkbox; any selection is drawn with the right-hand
                // icon.
                holder.mChbSelect.setVisibility(View.GONE);
                
                // item背景
                holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
                
                // item选项的标识符判断
                boolean isNextIcon = false;
                if (item.mExtraObj != null && item.mExtraObj instanceof Boolean)
                {
                    isNextIcon = (Boolean) item.mExtraObj;
                }
                // Navigation children show the gray arrow and forward clicks like DEFAULT_MORE,
                // without touching the header.
                if (isNextIcon) {
                    holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_right_next);
                    holder.mImgVRightIcon.setColorFilter(mContext.getResources().getColor(R.color.black_15), Mode.SRC_IN);
                    
                    // item点击跳转事件
                    if (item.mItemListener != null) {
                        holder.mLlRootView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                            }
                        });
                    }
                } else {
                    // 是否显示右边的图标
                    if (item.mSelectStat) {
                        holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                        holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_selected);
                    } else {
                        holder.mImgVRightIcon.setVisibility(View.INVISIBLE);
                    }

                    // item布局靠左28dp，补上父item的位置
                    RelativeLayout.LayoutParams lpRl = (RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
                    // The 28dp indent lines the child text up under the header's content.
                    lpRl.leftMargin = ScreenUtil.dp2px(mContext, 28f);
                    holder.mLlContentView.setLayoutParams(lpRl);
                    
                    // 如果上一个item也是EXTENSIBLE_ITEM，则该item的水平线从44dp开始
                    SmartSettingsItem checkItem = mDataSource.get(position - 1);
                    // Consecutive children draw their divider from 44dp, so lines between options
                    // are indented further than the line above the first option.
                    if (checkItem.mItemType == SettingsItemType.EXTENSIBLE_ITEM) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
                        lp.leftMargin = ScreenUtil.dp2px(mContext, 44f);
                        holder.mLineTop.setLayoutParams(lp);
                    }

                    // 设置独立处理item的点击事件
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mainItem ends up as the last row examined even when no header
                            // matches, so mainPos >= 0 is what confirms a match.
                            SmartSettingsItem mainItem = null;

                            int mainPos = -1;
                            for (int i = position - 1; i >= 0; i--) {
                                mainItem = mDataSource.get(i);
                                // Only EXTENSIBLE_MAIN qualifies, so an EXTENSIBLE_MAIN_EXTRA
                                // above is skipped.
                                if (mainItem.mItemType == SettingsItemType.EXTENSIBLE_MAIN) {
                                    mainPos = i;
                                    break;
                                }
                            }

                            if (mainItem != null && mainPos >= 0) {
                                if (mainItem.mItemListener != null) {
                                    // The header's listener gets the old selection and the new
                                    // one. With selection "Low", tapping option "High" calls
                                    // onSelected(view, "Low", "High").
                                    mainItem.mItemListener.onSelected(holder.mLlRootView, mainItem.mSelectDesc, item.mContentMain);
                                }

                                // Stores the choice on the header. Collapsing drops the children
                                // now, and on the next expansion checkSelectedItem marks "High" as
                                // selected.
                                mainItem.mSelectDesc = item.mContentMain;
                                mainItem.mSelectStat = false;
                            }

                            notifyDataSetChanged();

                            // If no header was found, mainPos stays -1 and scrollToPos does
                            // nothing.
                            scrollToPos(mainPos);
                        }
                    });
                }

                // item底部线是否显示
                if ((position + 1 == getCount())
                        || (position + 1 < getCount()
                        && mDataSource.get(position + 1).mFirstItem
                        && mDataSource.get(position + 1).mItemType != SettingsItemType.EXTENSIBLE_ITEM)) {
                    holder.mLineBotton.setVisibility(View.VISIBLE);
                    holder.mLineBotton.setBackgroundColor(getColor(item.mColorLine));
                }
                break;
            }
            // Child of an EXTENSIBLE_MAIN_EXTRA header. It always looks like an option row, but
            // its own listener, if set, replaces the header-update behaviour.
            case EXTENSIBLE_ITEM_EXTRA:{ // 可伸缩子项有点击事件
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                
                holder.mChbSelect.setVisibility(View.GONE);
                
                // 设置item背景颜色效果
                holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
                
                // 是否显示右边的图标
                if (item.mSelectStat) {
                    // The check icon appears only when mSelectStat is already true.
                    // modifyDataSource does not recompute it for these children, so it keeps
                    // whatever value the item holds.
                    holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_selected);
                } else {
                    holder.mImgVRightIcon.setVisibility(View.INVISIBLE);
                }
                
                // item布局靠左28dp，补上父item的位置
                RelativeLayout.LayoutParams lpRl = (RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
                lpRl.leftMargin = ScreenUtil.dp2px(mContext, 28f);
                holder.mLlContentView.setLayoutParams(lpRl);
                
                // 如果上一个item也是EXTENSIBLE_ITEM_EXTRA，则该item的水平线从44dp开始
                SmartSettingsItem checkItem = mDataSource.get(position - 1);
                // Same 44dp divider rule as EXTENSIBLE_ITEM, but compared against this type.
                if (checkItem.mItemType == SettingsItemType.EXTENSIBLE_ITEM_EXTRA) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
                    lp.leftMargin = ScreenUtil.dp2px(mContext, 44f);
                    holder.mLineTop.setLayoutParams(lp);
                }

                // 点击事件
                holder.mLlRootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without its own listener, the child acts as an option of the nearest
                        // EXTENSIBLE_MAIN_EXTRA header above it.
                        if (item.mItemListener == null) {
                            SmartSettingsItem mainItem = null;
                            
                            int mainPos = -1;
                            for (int i = position - 1; i >= 0; i--) {
                                mainItem = mDataSource.get(i);
                                if (mainItem.mItemType == SettingsItemType.EXTENSIBLE_MAIN_EXTRA) {
                                    mainPos = i;
                                    break;
                                }
                            }
                            
                            if (mainItem != null && mainPos >= 0) {
                                if (mainItem.mItemListener != null) {
                                    // Unlike EXTENSIBLE_ITEM, this passes the child's selection
                                    // text and main text, and the header copies the child's
                                    // mSelectDesc rather than its main text.
                                    mainItem.mItemListener.onSelected(holder.mLlRootView, item.mSelectDesc, item.mContentMain);
                                }
                                
                                mainItem.mSelectDesc = item.mSelectDesc;
                                // Collapsing the header means the next rebuild leaves its children
                                // out.
                                mainItem.mSelectStat = false;
                            }
                            
                            notifyDataSetChanged();
                            
                            scrollToPos(mainPos);
                        } else {
                            // With its own listener, the click is only forwarded. The header is
                            // not changed and the list is not rebuilt.
                            item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                        }
                    }
                });
                
                // item底部线是否显示
                if ((position + 1 == getCount())  
                        || (position + 1 < getCount() 
                        && mDataSource.get(position + 1).mFirstItem 
                        && mDataSource.get(position + 1).mItemType != SettingsItemType.EXTENSIBLE_ITEM_EXTRA)) {
                    holder.mLineBotton.setVisibility(View.VISIBLE);
                    holder.mLineBotton.setBackgroundColor(getColor(item.mColorLine));
                }
                break;
            }
            // Volume row: the usual content part is hidden and the alarm block with a name row and
            // a volume slider is shown instead.
            case ALARM_VOICE:{ // 公共报警铃声
                // item布局不显示
                holder.mRlContentView.setVisibility(View.GONE);
                // 显示报警铃声布局
                holder.mLlAlarm.setVisibility(View.VISIBLE);
                
                // 设置滑动条最大值
                holder.mSkRingVolSet.setMax(Integer.valueOf(item.mExtraObj.toString()));
                // 设置滑动条当前值
                holder.mSkRingVolSet.setProgress(Integer.valueOf(item.mSelectDesc));
                
                // The arrow on the name row gets the same gray SRC_IN tint as the other navigation
                // rows.
                holder.mImgVRingRightNext.setImageResource(R.drawable.ic_right_next);
                holder.mImgVRingRightNext.setColorFilter(mContext.getResources().getColor(R.color.black_15), Mode.SRC_IN);
                
                // 声音名称
                holder.mTxtRingName.setText(item.mContentMain);
                
                // 整个父item点击事件
                if (item.mItemListener != null) {
                    // Both handlers are attached only when a listener exists. Without one, the
                    // name row and the slider raise no callbacks.
                    holder.mRlRingName.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The name row reports Integer.MIN_VALUE and Integer.MAX_VALUE rather
                            // than volumes.
                            item.mItemListener.onSelected(holder.mRlRingName, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        }
                    });
                    
                    // 滑动条事件
                    holder.mSkRingVolSet.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Reports once, when the drag ends, as (stored volume, new progress).
                            // mSelectDesc is not updated here, so the "old" value stays whatever
                            // the item holds.
                            item.mItemListener.onSelected(seekBar, Integer.valueOf(item.mSelectDesc), seekBar.getProgress());
                        }
                        
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            
                        }
                        
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }
                    });
                }
                break;
            }
            
            // Navigation row whose right icon may be replaced and animated.
            case DEFAULT_ANIMA:{ // 带动画的默认跳转
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                
                // 隐藏多选按钮
                holder.mChbSelect.setVisibility(View.GONE);
                
                // 显示图标
                holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                
                // 如果附加对象不为空，而且是资源对象，则替换右边资源icon
                if (item.mExtraObj != null && item.mExtraObj instanceof Integer) {
                    holder.mImgVRightIcon.setImageResource((Integer) item.mExtraObj);
                } else {
                    // 右点击图
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_right_next);
                    holder.mImgVRightIcon.setColorFilter(mContext.getResources().getColor(R.color.black_15), Mode.SRC_IN);
                }
                
                // 如果右边有动画，则这里开始播放
                if (item.mExtraAnimation != null) {
                    // The animation starts on every bind, because every getView call creates a new
                    // icon view.
                    holder.mImgVRightIcon.startAnimation(item.mExtraAnimation);
                }
                
                // 设置item点击事件
                if (item.mItemListener != null) {
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                        }
                    });
                }
                
                // 设置item效果
                holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
                break;
            }
            
            // Navigation row whose icon drawable is switched by image level, for drawables that
            // select content by level.
            case DEFAULT_LEVEL:{ // 跳转，带level
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                
                // 隐藏多选按钮
                holder.mChbSelect.setVisibility(View.GONE);
                
                // 显示图标
                holder.mImgVRightIcon.setVisibility(View.VISIBLE);
                
                // 如果附加对象不为空，而且是资源对象，则替换右边资源icon
                if (item.mExtraObj != null && item.mExtraObj instanceof Integer) {
                    holder.mImgVRightIcon.setImageResource((Integer) item.mExtraObj);
                } else {
                    // 右点击图
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_right_next);
                    holder.mImgVRightIcon.setColorFilter(mContext.getResources().getColor(R.color.black_15), Mode.SRC_IN);
                }
                
                // 设置图片指定Level
                if (item.mExtraValue >= 0) {
                    holder.mImgVRightIcon.setImageLevel(item.mExtraValue);
                }
                
                // 设置item点击事件
                if (item.mItemListener != null) {
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                        }
                    });
                }
                
                // 设置item效果
                holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
                break;
            }
            // Row with a trailing mark shown only when selected. INVISIBLE keeps the text width
            // the same whether or not the row is selected.
            case DEFAULT_CHECK:{ // 默认打勾跳转
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                // 隐藏多选按钮
                holder.mChbSelect.setVisibility(View.GONE);
                
                // 选中时显示图标
                holder.mImgVRightIcon.setVisibility(item.mSelectStat ? View.VISIBLE : View.INVISIBLE);
                
                // 大于0将设置指定资源图标，否则设置默认资源图标
                if (item.mExtraValue > 0) {
                    holder.mImgVRightIcon.setImageResource(item.mExtraValue);
                } else {
                    holder.mImgVRightIcon.setImageResource(R.drawable.ic_right_next);
                    holder.mImgVRightIcon.setColorFilter(mContext.getResources().getColor(R.color.black_15), Mode.SRC_IN);
                }
                
                // 设置item点击事件
                if (item.mItemListener != null) {
                    holder.mLlRootView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
                        }
                    });
                }
                
                // 设置item效果
                holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
                break;
            }
            // Sectioned slider: the normal content part is hidden, and the slider block, hidden by
            // initView, is shown.
            case SEEKBAR_SECTION:{  // 分段滑动条
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                holder.mRlContentView.setVisibility(View.GONE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                
                // 隐藏多选按钮
                holder.mChbSelect.setVisibility(View.GONE);
                
                // 分段滑动条
                holder.mLlSeekBarSection.setVisibility(View.VISIBLE);
                // 设置主描述文本
                holder.mTxtSbsMainDesc.setText(item.mContentMain);
                // 设置副描述文本
                holder.mTxtSbsSelectDesc.setText(item.mSelectDesc);
                // 设置最大进度值
                holder.mCustomSeekBarSection.setMaxProgress((Integer) item.mExtraObj);
                // 设置分段效果
                holder.mCustomSeekBarSection.setSectionEnable(item.mSelectStat);
                // 设置当前进度值
                holder.mCustomSeekBarSection.setProgress(item.mExtraValue);
                
                // 设置监听事件
                if (item.mItemListener != null) {
                    holder.mCustomSeekBarSection.setOnProgressChangedListener(new OnProgressChangedListener() {
                        @Override
                        public void onChanged(CustomSeekBarSection seekBarVideo, boolean forceUpdate, boolean fromUser) {
                            // Storing the progress on the item keeps it after
                            // notifyDataSetChanged, which inflates a fresh row.
                            item.mExtraValue = seekBarVideo.getProgress();
                            
                            // Reports (previous progress, current progress) as given by the custom
                            // slider.
                            item.mItemListener.onSelected(holder.mCustomSeekBarSection, seekBarVideo.getLastProgress(), seekBarVideo.getProgress());
                        }
                    });
                }
                break;
            }
            // Text-entry row: the selection text moves into an editable field on the right, and
            // its TextView is hidden.
            case SINGLE_EDITTEXT: 
                // 显示item
                holder.mLlRootView.setVisibility(View.VISIBLE);
                // 设置闹钟不可见
                holder.mLlAlarm.setVisibility(View.GONE);
                // 隐藏多选按钮
                holder.mChbSelect.setVisibility(View.GONE);
                // 隐藏图标
                holder.mImgVRightIcon.setVisibility(View.GONE);
                // 隐藏副描述
                holder.mTxtSelectDesc.setVisibility(View.GONE);
                
                // 显示输入框
                holder.mEtRight.setVisibility(View.VISIBLE);
                // 设置输入框内容
                holder.mEtRight.setText(item.mSelectDesc);
                // 注册文本输入监听
                holder.mEtRight.addTextChangedListener(item.mTextWatcher);

                break;
            // Any other type keeps the layout defaults.
            default:
                break;
        }
        
        return contentView;
    }
    
    /************************************************************
     * 公共部分
     ************************************************************/
    private boolean checkContent(String desc, TextView view, int descColor) {
        // Hides the view for null or "" and returns false. Otherwise shows the text in the
        // resolved color and returns true, which lets callers attach handlers only to visible
        // views.
        if (TextUtils.isEmpty(desc)) {
            view.setVisibility(View.GONE);
            return false;
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(desc);
            view.setTextColor(getColor(descColor));
            return true;
        }
    }
    
    /**
     * Marks each child selected when its main text equals mainDesc, and every other child
     * unselected. With mainDesc "High" and children [Low, High], only High is marked. An empty or
     * null mainDesc clears them all. The returned list is new but holds the same item objects.
     */
    private List<SmartSettingsItem> checkSelectedItem(String mainDesc, List<SmartSettingsItem> subItems) {
        List<SmartSettingsItem> newSubItem = new ArrayList<SmartSettingsItem>(subItems.size());
        
        for (SmartSettingsItem subItem : subItems) {
            if (!TextUtils.isEmpty(mainDesc) && mainDesc.equals(subItem.mContentMain)) {
                subItem.mSelectStat = true;
            } else {
                subItem.mSelectStat = false;
            }
            
            newSubItem.add(subItem);
        }
        
        return newSubItem;
    }
    
    /**
     * Resolves a color resource id to a color value; every mColor field passes through here.
     */
    private int getColor(int resId) {
        return mContext.getResources().getColor(resId);
    }
    
    /**
     * Builds a background that shows pressedRes while pressed and normalRes otherwise.
     */
    private StateListDrawable getItemSelector(int normalRes, int pressedRes){
        StateListDrawable listStateSelector = new StateListDrawable();
        Drawable normal = mContext.getResources().getDrawable(normalRes);
        Drawable pressed = mContext.getResources().getDrawable(pressedRes);
        // The pressed state must be added before the empty state set. The drawable uses the first
        // state that matches, and the empty set matches every state, so if it came first the
        // pressed image would never appear.
        listStateSelector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        listStateSelector.addState(new int[]{}, normal);

        return listStateSelector;
    }
    
    /**
     * Re-flattens mDataSource before the base class redraws, so changes to mSelectStat become
     * added or removed child rows.
     */
    @Override
    public void notifyDataSetChanged() {
        modifyDataSource();
        super.notifyDataSetChanged();
    }
    
    /**
     * Rebuilds the visible list from the current one. Headers are kept, and expanded headers are
     * followed by their children. Child rows already in the list are dropped, so collapsing
     * removes them and expanding re-adds them from mChildItems without duplicates. For example,
     * collapsing A in [A, Low, High, B] gives [A, B].
     */
    private void modifyDataSource() {
        List<SmartSettingsItem> newList = new ArrayList<SmartSettingsItem>();
        for (SmartSettingsItem item : mDataSource) {
            if (item.mItemType == SettingsItemType.EXTENSIBLE_MAIN) {
                // For EXTENSIBLE_MAIN, checkSelectedItem first sets each child's mSelectStat from
                // the header's current mSelectDesc.
                if (item.mSelectStat) {
                    newList.add(item);
                    List<SmartSettingsItem> subItems = checkSelectedItem(item.mSelectDesc, item.mChildItems);
                    newList.addAll(subItems);
                } else {
                    newList.add(item);
                }
            } else if (item.mItemType == SettingsItemType.EXTENSIBLE_MAIN_EXTRA) {
                if (item.mSelectStat) {
                    newList.add(item);
                    // EXTENSIBLE_MAIN_EXTRA children are added with their selection flags left as
                    // they are.
                    newList.addAll(item.mChildItems);
                } else {
                    newList.add(item);
                }
            } else if (item.mItemType == SettingsItemType.EXTENSIBLE_ITEM
                    || item.mItemType == SettingsItemType.EXTENSIBLE_ITEM_EXTRA) {
                // 子项只随展开的主项加入
            } else  {
                newList.add(item);
            }
        }
        
        // The same list object is refilled in place rather than replaced, so anything else holding
        // mDataSource sees the new contents.
        mDataSource.clear();
        mDataSource.addAll(newList);
    }

    
    /**
     * 滚动到指定位置
     */
    private void scrollToPos(int pos) {
        // mListView is inherited from the base class; when it is null, nothing scrolls.
        if (mListView != null) {
            // Out-of-range positions, including -1 from a header search that found nothing, are
            // ignored.
            if (pos < 0 || pos >= getCount()) {
                return;
            }

            mListView.smoothScrollToPosition(pos);
        }
    }
    
    /**
     * Holds the views of one inflated row. A new holder is made for every getView call and is used
     * only while that row is bound.
     */
    class SmartSettingHolder {
        // 布局
        public LinearLayout mLlRootView = null;
        /**
         * Spacer above the row, shown when the item's mShowTopEmpty is set.
         */
        public View mTopEmpty = null;
        /**
         * Holds the normal row content: texts, checkbox and right icon. It is hidden for the
         * volume and sectioned-slider rows.
         */
        public RelativeLayout mRlContentView = null;
        /**
         * Its left margin is the indent that child rows set to 28dp.
         */
        public LinearLayout mLlContentView = null;
        
        // 标题
        public TextView mTxtTitleLeft = null;
        public TextView mTxtTitleRight = null;
        /**
         * Holds both titles; hidden when both are empty.
         */
        public LinearLayout mLlTitleContent = null;
        
        // 横线
        public View mLineTop = null;
        
        // 主描述
        public TextView mTxtContentMain = null;
        /**
         * Secondary text under the main text; its margins change for large items.
         */
        public TextView mTxtContentDesc = null;
        /**
         * Selection text on the right; hidden for the text-entry row.
         */
        public TextView mTxtSelectDesc = null;
        
        // 单选框
        public CheckBox mChbSelect = null;
        // 右边图标
        public ImageView mImgVRightIcon = null;
        // 输入框
        public EditText mEtRight = null;
        
        // 横线
        public View mLineBotton = null;
        
        // 公共声音
        public LinearLayout mLlAlarm = null;
        // 音量调节器
        public SeekBar mSkRingVolSet = null;
        // 声音名称
        public TextView mTxtRingName = null;
        // 大父item
        public RelativeLayout mRlRingName = null;
        // 右边图片
        public ImageView mImgVRingRightNext = null;
        
        // 分段滑动条
        public LinearLayout mLlSeekBarSection = null;
        /**
         * Custom sectioned slider; it reports progress through OnProgressChangedListener.
         */
        public CustomSeekBarSection mCustomSeekBarSection = null;
        /**
         * Main text of the sectioned slider block.
         */
        public TextView mTxtSbsMainDesc = null;
        /**
         * Selection text of the sectioned slider block.
         */
        public TextView mTxtSbsSelectDesc = null;
        
        /**
         * Looks up every view once by id. These ids must exist in item_list_smart_settings with
         * the cast types, or the casts and calls here fail.
         */
        public void initView(View rootView) {
            mLlRootView = (LinearLayout) rootView.findViewById(R.id.ll_item_root);
            mTopEmpty = rootView.findViewById(R.id.v_item_top_empty);
            mRlContentView = (RelativeLayout) rootView.findViewById(R.id.rl_item_content);
            mLlContentView = (LinearLayout) rootView.findViewById(R.id.ll_item_content);
            
            mLlTitleContent = (LinearLayout) rootView.findViewById(R.id.ll_item_title_content);
            mTxtTitleLeft = (TextView) rootView.findViewById(R.id.txt_item_title_left);
            mTxtTitleRight = (TextView) rootView.findViewById(R.id.txt_item_title_right);

            mLineTop = rootView.findViewById(R.id.line_item_top);
            // The top line is always made visible here; getView only changes its margin and color.
            mLineTop.setVisibility(View.VISIBLE);
            mTxtContentMain = (TextView) rootView.findViewById(R.id.txt_item_content);
            mTxtContentDesc = (TextView) rootView.findViewById(R.id.txt_item_content_desc);
            mTxtSelectDesc = (TextView) rootView.findViewById(R.id.txt_item_selected_desc);
            mChbSelect = (CheckBox) rootView.findViewById(R.id.chb_item_selected);
            mImgVRightIcon = (ImageView) rootView.findViewById(R.id.imgV_item_icon);
            mEtRight = (EditText) rootView.findViewById(R.id.edt_item_desc);
            
            mLineBotton = rootView.findViewById(R.id.line_item_bottom);

            mLlAlarm = (LinearLayout) rootView.findViewById(R.id.ll_item_alarm_voice);
            mSkRingVolSet = (SeekBar) rootView.findViewById(R.id.magnet_ring_set_vol);
            mTxtRingName = (TextView) rootView.findViewById(R.id.magnet_ring_name);
            mRlRingName = (RelativeLayout) rootView.findViewById(R.id.magnet_ring_set);
            mImgVRingRightNext = (ImageView) rootView.findViewById(R.id.magnet_set_ring_right);

            mLlSeekBarSection = (LinearLayout) rootView.findViewById(R.id.ll_item_seekbar_section);
            mCustomSeekBarSection = (CustomSeekBarSection) rootView.findViewById(R.id.seekbar_section);
            mTxtSbsMainDesc = (TextView) rootView.findViewById(R.id.seekbar_section_main_desc);
            mTxtSbsSelectDesc = (TextView) rootView.findViewById(R.id.seekbar_section_select_desc);
            
            // Hidden by default so that only SEEKBAR_SECTION rows show the slider block.
            mLlSeekBarSection.setVisibility(View.GONE);
        }
    }
}
