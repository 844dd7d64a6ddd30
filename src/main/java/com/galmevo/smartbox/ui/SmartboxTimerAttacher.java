/*
 * Drives a row of up to four line buttons plus an All button inside a fixed kit layout, keeping
 * their selection as a bit mask where bit i is line i. A click updates the mask, refreshes
 * selection and visibility, then passes the mask to the optional listener. setOnOffRoad loads a
 * mask and line count from outside, and unused buttons are hidden only when it or a click runs.
 * Colours set by setStyle or setStyleColor reach the buttons only through buildAttacher, so the
 * style must be set before that call to take effect.
 */
package com.galmevo.smartbox.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.smartbox.R;

/**
 * 智能排插一键编辑布局
 *
 */

public class SmartboxTimerAttacher implements View.OnClickListener {
    private ViewGroup mRootContainer;
    private View mRoadOne;
    private View mRoadTwo;
    private View mRoadThree;
    private View mRoadFour;
    private View mRoadAll;

    /**
     * Stroke width used for every circle background; it has no setter.
     */
    private float mStrokeSize = 0.5f;
    private int mStrokeColor;
    private int mMainColor;
    private int mBackgroudColor;
    /**
     * Bit mask of selected lines: bit 0 is line one, up to bit 3 for line four.
     */
    private int onoffRoad = 0; //开关状态
    private int RoadNum = 0;
    /**
     * Mask with one bit per visible line, meaning every line is on; refreshAllView recomputes it
     * from RoadNum.
     */
    private int AllFlag = 0x0F;
    private SmartboxItemClickListener listener;

    /**
     * 管理界面的样式
     */
    public enum SboxLayoutStyle {
        WHITE,
        BLACK
    }

    /**
     * 构造函数 使用默认配置
     *
     * @param rootContainer
     */
    public SmartboxTimerAttacher(ViewGroup rootContainer) {
        this.mRootContainer = rootContainer;
        int id = mRootContainer.getId();
        // The container must be the kit layout, because initView looks up the buttons inside it by
        // fixed ids.
        if (id != R.id.sbox_line_kit_layout) {
            throw new IllegalArgumentException("need layout_timer_week_kit xml");
        }
        initView();
        setStyle(SboxLayoutStyle.WHITE);
    }

    /**
     * 构造函数 定制路数
     *
     * @param rootContainer
     * @param mRoadNum
     */
    public SmartboxTimerAttacher(ViewGroup rootContainer, int mRoadNum) {
        this.mRootContainer = rootContainer;
        int id = mRootContainer.getId();
        if (id != R.id.sbox_line_kit_layout) {
            throw new IllegalArgumentException("need layout_timer_week_kit xml");
        }
        // Only stored here; lines are hidden the first time refreshAllView runs, on a click or on
        // setOnOffRoad.
        this.RoadNum = mRoadNum;
        initView();
        setStyle(SboxLayoutStyle.WHITE);
    }


    private void initView() {
        mRoadOne = bindOnClickEvent(R.id.sbox_tv_timer_line_one, 0);
        mRoadTwo = bindOnClickEvent(R.id.sbox_tv_timer_line_two, 1);
        mRoadThree = bindOnClickEvent(R.id.sbox_tv_timer_line_three, 2);
        mRoadFour = bindOnClickEvent(R.id.sbox_tv_timer_line_four, 3);
        // Tag -1 marks the All button; its clicks are told apart by view id, and setRoadStatus is
        // never called on it, so this tag is never used as a shift.
        mRoadAll = bindOnClickEvent(R.id.sbox_tv_timer_line_all, -1);
    }

    /**
     * 刷新ALL全选按属
     */
    private void refreshAllView() {
        AllFlag = 0x0F;
        // Counts 1 to 3 hide the higher buttons; 4 and any other count keep mask 0x0F with all
        // four buttons shown. For example, RoadNum 2 hides lines three and four and gives mask
        // 0x03.
        if (RoadNum == 1) {
            mRoadFour.setVisibility(View.GONE);
            mRoadTwo.setVisibility(View.GONE);
            mRoadThree.setVisibility(View.GONE);
            AllFlag = 0x01;
        } else if (RoadNum == 2) {
            mRoadThree.setVisibility(View.GONE);
            mRoadFour.setVisibility(View.GONE);
            AllFlag = 0x03;
        } else if (RoadNum == 3) {
            mRoadFour.setVisibility(View.GONE);
            AllFlag = 0x07;
        } else if (RoadNum == 4) {
            AllFlag = 0x0F;
        }

        // All shows as selected when the mask is outside 0 to AllFlag minus one. With AllFlag
        // 0x03, a mask of 3 selects it and a mask of 1 does not.
        mRoadAll.setSelected(!(onoffRoad >= 0 && onoffRoad < AllFlag));
        setRoadStatus(mRoadOne);
        setRoadStatus(mRoadTwo);
        setRoadStatus(mRoadThree);
        setRoadStatus(mRoadFour);
    }

    private View bindOnClickEvent(int viewId, int tag) {
        View view = mRootContainer.findViewById(viewId);
        view.setOnClickListener(this);
        view.setTag(tag);
        return view;
    }

    private void setItemBackgroudDrawable(View view) {
        GradientDrawable circlePressDrawable = UiUtils.View.buildShapeStrokeCircleDrawable(
                mMainColor, mMainColor, mStrokeSize);
        GradientDrawable circleUpDrawable = UiUtils.View.buildShapeStrokeCircleDrawable(
                mStrokeColor, mMainColor, mStrokeSize);
        GradientDrawable circleDisabledDrawable = UiUtils.View.buildShapeStrokeCircleDrawable(
                mStrokeColor, mBackgroudColor, mStrokeSize);
        // Combines the three circles, built from the current colours and stroke width, into one
        // state-list background; the first argument is passed as null.
        Drawable d = UiUtils.View.buildStateListDrawable(null, circlePressDrawable, circleUpDrawable, circleDisabledDrawable);
        view.setBackgroundDrawable(d);
    }



    private void setRoadStatus(View view) {
        // Shifts 1 by the view's tag, so tag 2 tests the bit worth 4.
        int tag = (int) view.getTag();
        view.setSelected((onoffRoad & (1 << tag)) != 0);
    }

    public void buildAttacher() {
        setItemBackgroudDrawable(mRoadOne);
        setItemBackgroudDrawable(mRoadTwo);
        setItemBackgroudDrawable(mRoadThree);
        setItemBackgroudDrawable(mRoadFour);
        setItemBackgroudDrawable(mRoadAll);
    }




    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (R.id.sbox_tv_timer_line_all == viewId) {
            //全选按钮: 未全选时全部选中，否则清零
            onoffRoad = (onoffRoad >= 0 && onoffRoad < AllFlag) ? AllFlag : 0;

        } else {
            //其余按钮点击状态  二级制选择状态  状态按位与
            int tag = (int) v.getTag();
            // Example: tag 2 gives flag 4, so turning it on with mask 1 makes 5, and turning it
            // off again returns 1.
            int flag = 1 << tag;
            v.setSelected(!v.isSelected());
            onoffRoad = v.isSelected() ? (onoffRoad | flag) : (onoffRoad & ~flag);
        }
        // Recomputed from the new mask so the All button and every line button agree with it,
        // whichever button was clicked.
        refreshAllView();

        if (listener != null) listener.itemClick(onoffRoad);

    }

    /**
     * 刷新开关组件状态位
     *
     * @param onoffRoadInit
     */
    public void setOnOffRoad(int onoffRoadInit, int lineNum) {
        // Replaces both the mask and the line count, then refreshes visibility and selection; the
        // listener is not called here.
        this.onoffRoad = onoffRoadInit;
        this.RoadNum = lineNum;
        refreshAllView();
    }

    public void setSmartboxItemClickListener(SmartboxItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 内部接口
     */
    public interface SmartboxItemClickListener {
        void itemClick(int onoffRoad);
    }

    /**
     * 设置配置
     *
     * @param style
     */
    public void setStyle(SboxLayoutStyle style) {
        // The fields are only written through setStyleColor.
        int mainColor = 0;
        int strokeColor = 0;
        int backgroundColor = 0;
        switch (style) {
            case WHITE:
                mainColor = ThemeManager.getColor(R.color.comm_main);
                strokeColor = ThemeManager.getColor(R.color.comm_black_15);
                backgroundColor = ThemeManager.getColor(R.color.comm_black_10);
                break;
            case BLACK:
                mainColor = ThemeManager.getColor(R.color.comm_main);
                strokeColor = ThemeManager.getColor(com.galmevo.base.R.color.comm_week_set_stroke);
                backgroundColor = ThemeManager.getColor(com.galmevo.base.R.color.comm_week_set_bg);
                break;
            default:
                return;
        }

        // Only stores the colours; the buttons keep their old backgrounds until buildAttacher runs
        // again.
        setStyleColor(mainColor, strokeColor, backgroundColor);
    }

    /**
     * 自定义配置
     *
     * @param mainColor
     * @param strokeColor
     * @param backgroundColor
     */
    public void setStyleColor(int mainColor, int strokeColor, int backgroundColor) {
        this.mMainColor = mainColor;
        this.mStrokeColor = strokeColor;
        this.mBackgroudColor = backgroundColor;
    }

}
