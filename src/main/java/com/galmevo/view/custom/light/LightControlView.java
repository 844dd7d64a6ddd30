/*
 * Stacks a full-size LightPanelView under an inflated overlay that holds five bottom tab
 * ImageViews, a vertical brightness seek bar and a group of mode text items. Most public methods
 * forward to the panel or the seek bar. All tab clicks go through one shared listener, which reads
 * the LightControlTabViewAttache from the clicked view's tag and passes it to the
 * CtrlTabViewClickListener. Attaches registered through addCtrlTabItem are kept in a list so they
 * can be looked up by action and receive enabled changes. Mode text items are rebuilt by
 * initExtraView and selected by index.
 */
package com.galmevo.view.custom.light;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯控界面控件
 */
public class LightControlView extends FrameLayout {
    /**
     * 每个Tab按钮对应的枚举
     */
    public enum CtrlTab {
        /**
         * Each constant is mapped to one of the five tab ImageViews by getTabItemView.
         */
        LEFT,
        LEFT_CENTER,
        CENTER,
        RIGHT_CENTER,
        RIGHT
    }

    /**
     * tab按钮点击事件监听器
     */
    public interface CtrlTabViewClickListener {
        /**
         * Receives the attache stored as the clicked view's tag.
         */
        void onClickCtrlTab(@NonNull LightControlTabViewAttache attache);
    }
    /** 灯板 */
    private LightPanelView mLightPanel;
    /** 亮度条 */
    private LightVerticalSeekBar mVerticalSeekBar;
    /**
     * Filled only by addCtrlTabItem and searched in insertion order, so with duplicate actions the
     * first attache registered wins.
     */
    private List<LightControlTabViewAttache> mAttachList;
    /**
     * Extra mode items, rebuilt on every initExtraView call.
     */
    private List<ExtraViewAttache> mListAttaches;
    /** 底部控制的tab父布局其中一个 */
    private ViewGroup mCtrlTabGroup;
    /** 灯板模式控制父布局 */
    private ViewGroup mCtrlGroup;
    /** 手动加入的控制的父布局 */
    private ViewGroup mExtraCtrlGroup;
    /** 底部tab按钮 */
    private ImageView mIvLeft;
    private ImageView mIvLeftCenter;
    private ImageView mIvCenter;
    private ImageView mIvRightCenter;
    private ImageView mIvRight;
    /**
     * Stays null until setCtrlTabViewClickListener is called; until then, tab clicks do nothing.
     */
    private CtrlTabViewClickListener mTabViewClickListener;
    /** 底部tab点击监听 */
    private OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only tabs passed through addCtrlTabItem carry a tag, so clicks on tabs that were
            // never registered are ignored.
            LightControlTabViewAttache attache = (LightControlTabViewAttache) v.getTag();
            if (attache != null && mTabViewClickListener != null) {
                mTabViewClickListener.onClickCtrlTab(attache);
            }
        }
    };

    public LightControlView(@NonNull Context context) {
        this(context, null);
    }

    public LightControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so all child views and lists exist before any public method
        // can run.
        init();
    }

    private void init() {
        mAttachList = new ArrayList<>();
        mListAttaches = new ArrayList<>();

        mLightPanel = new LightPanelView(getContext());
        // The layout is inflated without attaching so that it can be added explicitly after the
        // panel; being the later FrameLayout child, it is drawn on top of the panel.
        mCtrlTabGroup = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.bsvw_layout_view_light_ctrl, this, false);

        addView(mLightPanel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mCtrlTabGroup, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // These lookups succeed only because the inflated group has already been added as a child
        // of this view.
        mIvLeft = findViewById(R.id.bsvw_imgv_light_left);
        mIvLeftCenter = findViewById(R.id.bsvw_imgv_light_left_center);
        mIvCenter = findViewById(R.id.bsvw_imgv_light_center);
        mIvRightCenter = findViewById(R.id.bsvw_imgv_light_right_center);
        mIvRight = findViewById(R.id.bsvw_imgv_light_right);
        // All five tabs share one listener; which tab was clicked is told apart by the tag, not by
        // the view id.
        mIvLeft.setOnClickListener(mTabClickListener);
        mIvLeftCenter.setOnClickListener(mTabClickListener);
        mIvCenter.setOnClickListener(mTabClickListener);
        mIvRightCenter.setOnClickListener(mTabClickListener);
        mIvRight.setOnClickListener(mTabClickListener);

        mCtrlGroup = findViewById(R.id.bsvw_lil_light_ctrl_group);
        mExtraCtrlGroup = findViewById(R.id.bsvw_lil_light_extra_group);

        mVerticalSeekBar = findViewById(R.id.bsvw_light_seek_bar);
        mVerticalSeekBar.setDrawProgressTextEnable(true);
        // The brightness bar is drawn in opaque white and shows its progress text.
        mVerticalSeekBar.setProgressBarColor(0xFFFFFFFF);

        // The bottom padding reserves room for the tab row and the extra row, so the panel's
        // content is not covered by them.
        mLightPanel.setPadding(0, 0, 0, getLightPanelPaddingBottom());
    }

    /**
     * 增加足够的显示外部控件的区域, 不受手动设置padding的影响
     */
    private int getLightPanelPaddingBottom() {
        // The reserve is the sum of the two heights; for example, a tab height of 48 and an item
        // height of 40 give 88 px.
        return ThemeManager.getDimens(R.dimen.bsvw_light_ctrl_tab_height)
                + ThemeManager.getDimens(R.dimen.bsvw_light_extra_item_height);
    }

    /**
     * 判断传过来的当前的模式索引是不是白光的
     *
     * @param idx 灯控模式索引
     * @return true代表是白光
     */
    public static boolean isWhiteIdx(int idx) {
        return idx == LightPanelView.IDX_WHITE;
    }

    /**
     * 判断传过来的当前的模式索引是不是暖光的
     *
     * @param idx 灯控模式索引
     * @return true代表是暖光
     */
    public static boolean isWarmIdx(int idx) {
        return idx == LightPanelView.IDX_WARM;
    }

    /**
     * 判断传过来的当前的模式索引是不是RGB的
     *
     * @param idx 灯控模式索引
     * @return true代表是RGB
     */
    public static boolean isRgbIdx(int idx) {
        return idx == LightPanelView.IDX_RGB;
    }

    /**
     * 灯控模式值改变回调接口,详见{@link LightPanelView.ValueChangeListener}
     *
     * @param modeIdx 模式值
     * @param valChangeListener 监听器
     */
    public void addValueChangeListener(int modeIdx, LightPanelView.ValueChangeListener valChangeListener) {
        // The listener is registered per mode index on the panel.
        mLightPanel.onValueChangeListener(modeIdx, valChangeListener);
    }

    public LightPanelView getLightPanelView() {
        return mLightPanel;
    }

    public int getCurrentIdx() {
        return mLightPanel.getCurrentIdx();
    }

    public void setCurrentIdx(int idx) {
        mLightPanel.setCurrentIdx(idx);
    }

    public void setCurrentValue(int value) {
        mLightPanel.setCurrentValue(value);
    }

    @Override
    public void setPadding(@Px int left, @Px int top, @Px int right, @Px int bottom) {
        // Padding goes to the children rather than to this view; the panel always gets the
        // reserved bottom space added, while the overlay gets the plain values.
        mLightPanel.setPadding(left, top, right, bottom + getLightPanelPaddingBottom());
        mCtrlTabGroup.setPadding(left, top, right, bottom);
    }

    public boolean isCurrentIdx(int idx) {
        return mLightPanel.getCurrentIdx() == idx;
    }

    public void setProgressValue(int value) {
        mVerticalSeekBar.setProgress(value);
    }

    public int getProgress() {
        return mVerticalSeekBar.getProgress();
    }

    public void setProgressVisible(boolean isVisible) {
        mVerticalSeekBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgressOppos() {
        // Toggles: a visible bar becomes INVISIBLE, and an INVISIBLE or GONE bar becomes VISIBLE.
        boolean isShow = (mVerticalSeekBar.getVisibility() != View.VISIBLE);
        setProgressVisible(isShow);
    }

    public void setExtraViewsVisible(boolean isVisible) {
        // INVISIBLE keeps the group's space, so the layout below does not shift.
        mExtraCtrlGroup.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 初始化灯控的模式选择额外的组件,比如灯控的模式选择, 这个接口中的
     * 组件, 暂不支持自定义布局
     *
     * @param extraViews 模式选择的模式ui文本
     * @param clickListener 灯控模式选中点击监听
     */
    public void initExtraView(String[] extraViews, ExtraViewClickListener clickListener) {
        // Old items are removed first, so each call replaces the previous set; passing null leaves
        // the group empty.
        mExtraCtrlGroup.removeAllViews();
        mListAttaches.clear();

        if (extraViews == null) {
            return;
        }

        // 添加子view
        for (int i = 0; i < extraViews.length; i++) {
            // The array position becomes the item's index, which is passed to the click listener
            // and matched by setExtraViewSelectedById; for {"A", "B"}, A gets 0 and B gets 1.
            ExtraViewAttache attache = new ExtraViewAttache(i, extraViews[i], clickListener);
            attache.attachToViewGroup(mExtraCtrlGroup);
            mListAttaches.add(attache);
        }
    }

    public void setExtraViewSelectedById(int modeIdx) {
        for (ExtraViewAttache attache :
                mListAttaches) {
            // Each item compares the index with its own, so only a matching item is selected; an
            // index outside the array deselects them all.
            attache.setSelectedByIdx(modeIdx);
        }
    }

    @Override
    public boolean isEnabled() {
        // The enabled state is read from the panel, not from this FrameLayout's own flag.
        return mLightPanel.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This view's own enabled flag is left as is; each registered tab applies the value under
        // its own LightControlTabUiAction rules.
        mLightPanel.setEnabled(enabled);
        // 同时修改attache
        for (LightControlTabViewAttache attache : mAttachList) {
            attache.setEnable(enabled);
        }
    }

    /**
     * 设置底部tab按钮点击监听器
     *
     * @param clickListener tab按钮点击监听器
     */
    public void setCtrlTabViewClickListener(CtrlTabViewClickListener clickListener) {
        mTabViewClickListener = clickListener;
    }

    /**
     * 亮度条拖动的回调接口设置,拖动过程中的值回调
     *
     * @param listener 滑动拖动的回调接口
     */
    public void setOnProgressChangeListener(LightVerticalSeekBar.OnProgressChangeListener listener) {
        mVerticalSeekBar.setProgressChangeListener(listener);
    }

    /**
     * 添加功能tab按钮
     */
    public void addCtrlTabItem(@NonNull CtrlTab tabItem, @NonNull LightControlTabViewAttache attache) {
        // The returned view is null only if no case in getTabItemView matches the tab.
        ImageView tabIv = getTabItemView(tabItem);
        if(tabIv == null) {
            return;
        }
        // attachIv replays the attache's own stored enable state, not this view's current enabled
        // state.
        attache.attachIv(tabIv);
        // Re-using a tab slot replaces the view's tag, but the earlier attache stays in the list,
        // so lookups and setEnabled still reach it.
        mAttachList.add(attache);
    }

    /**
     * 获取tab对应的ImageView
     *
     * @param tabItem tab名称
     * @return tab对应的ImageView
     */
    public ImageView getTabItemView(@NonNull CtrlTab tabItem) {
        ImageView tabIv;
        switch (tabItem) {
            case LEFT:
                tabIv = mIvLeft;
                break;
            case LEFT_CENTER:
                tabIv = mIvLeftCenter;
                break;
            case CENTER:
                tabIv = mIvCenter;
                break;
            case RIGHT_CENTER:
                tabIv = mIvRightCenter;
                break;
            case RIGHT:
                tabIv = mIvRight;
                break;
            default:
                // All five CtrlTab constants are mapped above.
                tabIv = null;
        }
        return tabIv;
    }

    /**
     * 查找功能对应的attache
     *
     * @param action action
     * @return {@link LightControlTabViewAttache}, 没有找到返回null
     */
    public LightControlTabViewAttache getCtrlTabItem(int action) {
        // A linear search that returns the first attache whose action id matches.
        for (LightControlTabViewAttache attache : mAttachList) {
            if (attache.isAction(action)) {
                return attache;
            }
        }
        return null;
    }

    /**
     * 设置控制Tab的图标资源
     *
     * @param action Tab的功能
     * @param resId 图标资源id
     */
    public void setControlTabViewIc(int action, @DrawableRes int resId) {
        LightControlTabViewAttache attache = getCtrlTabItem(action);
        if (attache != null) {
            attache.setIcRes(resId);
        }
    }

    /**
     * 设置控制Tab框的可见性
     *
     * @param action Tab的功能
     * @param visible 是否可见
     */
    public void setControlTabViewVisible(int action, boolean visible) {
        LightControlTabViewAttache attache = getCtrlTabItem(action);
        if (attache != null) {
            attache.setVisible(visible);
        }
    }

    public void resetSwitchPanelIc(LightControlTabViewAttache attache) {
        if (attache == null) {
            return;
        }
        // While RGB is the current mode, the tab shows the bsvw_ic_light_wc icon; in every other
        // mode it shows the RGB icon.
        int iconId = isCurrentIdx(LightPanelView.IDX_RGB) ? R.drawable.bsvw_ic_light_wc : R.drawable.bsvw_ic_light_rgb;
        attache.setIcRes(iconId);
    }

    public interface ExtraViewClickListener {
        void onClickItem(int idx, String text);
    }

    /**
     * 灯控界面模式选择父布局子组件包装类
     */
    private static class ExtraViewAttache {
        /**
         * The index is the item's position in the array given to initExtraView.
         */
        private int mIdx;
        private String mText;
        private boolean mSelected;
        private View mRootView;
        private TextView mTvText;
        private ExtraViewClickListener mOnClickListener;

        public ExtraViewAttache(int idx, String showTxt, ExtraViewClickListener clickListener) {
            // Null text is replaced by an empty string, so the TextView and the click callback
            // never receive null.
            mText = showTxt == null ? "" : showTxt;
            mIdx = idx;
            mOnClickListener = clickListener;
        }

        public void setText(String txt) {
            // Null is ignored and the previous text is kept.
            if (txt == null) {
                return;
            }
            mText = txt;
            if (null != mTvText) {
                mTvText.setText(txt);
            }
        }

        public void setSelectedByIdx(int idx) {
            setSelected(mIdx == idx);
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
            if (null != mTvText) {
                mTvText.setSelected(selected);
            }
        }

        public void attachToViewGroup(ViewGroup parentView) {
            // This guard keeps a second call from inflating and adding a duplicate view.
            if (mRootView != null) {
                return;
            }
            // Inflating with the parent supplies its layout params, and addView appends the item,
            // so items appear in array order.
            mRootView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.bsvw_layout_light_extra, parentView, false);
            parentView.addView(mRootView);

            mTvText = mRootView.findViewById(R.id.bsvw_tv_extra);
            mTvText.setText(mText);
            // A selection set before attaching is applied to the new TextView.
            mTvText.setSelected(mSelected);
            mTvText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != mTvText) {
                        return;
                    }
                    // Reports this item's index and its current text, which setText may have
                    // changed since creation.
                    mOnClickListener.onClickItem(mIdx, mText);
                }
            });
        }
    }
}
